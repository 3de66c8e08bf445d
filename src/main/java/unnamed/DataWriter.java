/*
 * Builds a byte array in little-endian order: integers of a chosen width, strings with a length
 * prefix, and booleans as single bytes. All writes append to one in-memory buffer. finish hands
 * back the bytes and drops the buffer, so a writer serves exactly one record.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class DataWriter {
    private ByteArrayOutputStream buffer = null;

    public DataWriter() {
        this.buffer = new ByteArrayOutputStream();
    }

    /**
     * Writes the low byteCount bytes, lowest first. For example, writeInt(0x1234, 2) gives 0x34,
     * 0x12.
     */
    public final void writeInt(int val, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            this.buffer.write((val >> (i << 3)) & 0xFF);
        }
    }

    // two-byte length prefix (in bytes), then the chars as little-endian 16-bit values
    public final void writeString(String str) {
        if (str == null) {
            this.writeInt(0, 2);
            return;
        }
        // The prefix counts bytes, not chars, so "AB" is written as 04 00 41 00 42 00.
        int len = str.length() << 1;
        this.writeInt(len, 2);
        try {
            byte[] bytes;
            if (str != null) {
                bytes = new byte[str.length() << 1];
                for (int i = 0; i < str.length(); i++) {
                    char ch = str.charAt(i);
                    // Low byte first, then high byte, for each UTF-16 char.
                    bytes[i << 1] = (byte) ch;
                    bytes[(i << 1) + 1] = (byte) (ch >> 8);
                }
            } else {
                bytes = new byte[0];
            }
            int actualLen = bytes.length;
            for (int i = 0; i < len; i++) {
                if (i >= actualLen) {
                    this.buffer.write(0);
                } else {
                    this.buffer.write(bytes[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void writeBoolean(boolean flag) {
        if (flag) {
            this.buffer.write(1);
        } else {
            this.buffer.write(0);
        }
    }

    /**
     * Once this runs the buffer is null, so any later write throws NullPointerException.
     */
    public final byte[] finish() {
        byte[] data = this.buffer.toByteArray();
        try {
            this.buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.buffer = null;
        return data;
    }
}
