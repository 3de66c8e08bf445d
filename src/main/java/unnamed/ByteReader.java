/*
 * Reads little-endian integers and length-prefixed strings of 16-bit little-endian characters from
 * a byte array, advancing one shared position after each read. readString takes a 2-byte length,
 * decodes character pairs up to the first 0,0 pair, and still moves past the full length.
 */
package unnamed;

public final class ByteReader
{
  public byte[] data = null;

  public int position = 0;

  public ByteReader(byte[] data)
  {
    this.data = data;
    this.position = 0;
  }

  public final int readInt(int bytesCount)
  {
    // Past the end it returns 0 and leaves position unchanged.
    if (this.position + bytesCount > this.data.length)
      return 0;
    int result = 0;
    for (int shift = 0; shift < bytesCount; shift++)
    {
      // Byte k fills bits 8k upward: bytes 0x34, 0x12 with a count of 2 give 0x1234.
      result |= ((0xFF & this.data[(this.position + shift)]) << (shift << 3));
    }this.position += bytesCount;
    return result;
  }

  public final String readString()
  {
    return readStringOfLength(readInt(2));
  }

  private String readStringOfLength(int length)
  {
    if (length == 0)
      return "";
    if (this.position + length > this.data.length)
      throw new ArrayIndexOutOfBoundsException(new StringBuffer().append("getString() outLen = ").append(this.position + length - this.data.length).toString());
    try
    {
      int validLength = 0;
      for (int i = 0; i < length; i += 2)
      {
        if (this.position + i + 1 > this.data.length)
        {
          break;
        }
        if ((this.data[(this.position + i)] == 0) && (this.data[(this.position + i + 1)] == 0))
          break;
        validLength += 2;
      }
      if (validLength == 0)
      {
        this.position += length;
        // Text whose first pair is 0,0 gives null, not "".
        return null;
      }
      String result = decodeChars(this.data, this.position, validLength);
      this.position += length;
      return result;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return null;
  }

  private static String decodeChars(byte[] data, int offset, int length)
  {
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < length; i++)
    {
      if (i % 2 != 0)
        stringBuffer.append((char)((data[(i + offset)] & 0xFF) << 8 | data[(i + offset - 1)] & 0xFF));
    }
    return stringBuffer.toString();
  }
}
