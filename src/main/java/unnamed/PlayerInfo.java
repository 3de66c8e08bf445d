/*
 * Player profile record that serializes itself for storage. toBytes writes the record id (2
 * bytes), then user id, name, province, city, phone number and score, with ints as 4 bytes.
 * fromBytes reads the fields back in that same order, so the two methods must change together.
 * copy makes a field-by-field duplicate that shares the same string objects.
 */
package unnamed;

public final class PlayerInfo extends ScoreHolder
{
  public int userId;
  public String userName = "";
  public int province = 0;
  public int city = 0;
  public String phoneNum = "";
  public int score = -1;

  public PlayerInfo()
  {
    // This id goes out as the record's first two bytes.
    this.recordId = 2;
  }

  public final byte[] toBytes()
  {
    DataWriter dataWriter = new DataWriter();
    dataWriter.writeInt(this.recordId, 2);
    dataWriter.writeInt(this.userId, 4);
    dataWriter.writeString(this.userName);
    dataWriter.writeInt(this.province, 4);
    dataWriter.writeInt(this.city, 4);
    dataWriter.writeString(this.phoneNum);
    dataWriter.writeInt(this.score, 4);
    return dataWriter.finish();
  }

  public final void fromBytes(byte[] data)
  {
    ByteReader byteReader = new ByteReader(data);
    this.recordId = byteReader.readInt(2);
    this.userId = byteReader.readInt(4);
    // readString gives "" for a zero length but null when the first character is 0, so userName
    // can come back null.
    this.userName = byteReader.readString();
    this.province = byteReader.readInt(4);
    this.city = byteReader.readInt(4);
    this.phoneNum = byteReader.readString();
    // readInt with 4 bytes fills all 32 bits, so a stored -1 reads back as -1.
    this.score = byteReader.readInt(4);
  }

  public final PlayerInfo copy()
  {
    PlayerInfo newPlayerInfo = new PlayerInfo();
    newPlayerInfo.recordId = this.recordId;
    newPlayerInfo.userId = this.userId;
    newPlayerInfo.userName = this.userName;
    newPlayerInfo.province = this.province;
    newPlayerInfo.city = this.city;
    newPlayerInfo.phoneNum = this.phoneNum;
    newPlayerInfo.score = this.score;
    return newPlayerInfo;
  }

  public final String toString()
  {
    return new StringBuffer().append("m_nRMSID = ").append(this.recordId).append(", userId = ").append(this.userId).append(", userName = ").append(this.userName).append(", province = ").append(this.province).append(",city = ").append(this.city).append(",phoneNum = ").append(this.phoneNum).append(",score = ").append(this.score).toString();
  }
}
