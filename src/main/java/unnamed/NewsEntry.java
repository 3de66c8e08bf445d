/*
 * A news item that turns into a byte record and back. serialize writes the record id in two bytes,
 * then title, context, linkUrl, time and the read flag. deserialize reads the same fields in the
 * same order, so the two methods must change together. The two-byte id at the front is also the
 * key RecordStoreHelper sorts records by.
 */
package unnamed;

public final class NewsEntry extends ScoreHolder {
    public String title;
    public String context;
    public String linkUrl;
    public String time;
    public boolean read;

    public NewsEntry(int recordId) {
        super.recordId = recordId;
    }

    public final byte[] serialize() {
        DataWriter writer = new DataWriter();
        writer.writeInt(this.recordId, 2);
        writer.writeString(this.title);
        writer.writeString(this.context);
        writer.writeString(this.linkUrl);
        writer.writeString(this.time);
        writer.writeBoolean(this.read);
        return writer.finish();
    }

    public final void deserialize(byte[] data) {
        ByteReader reader = new ByteReader(data);
        this.recordId = reader.readInt(2);
        this.title = reader.readString();
        this.context = reader.readString();
        this.linkUrl = reader.readString();
        this.time = reader.readString();
        // The read flag is read as one raw byte and is true only when that byte equals 1.
        this.read = reader.data[reader.position++] == 1;
    }

    public final String toString() {
        return "m_nRMSID = " + this.recordId + ",title = " + this.title + ",context = " + this.context + ",linkUrl = " + this.linkUrl + "time = " + this.time;
    }
}
