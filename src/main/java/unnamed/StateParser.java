/*
 * Parses server replies into a RankingPage. readCore reads the rank, the player's id and score,
 * and a list of score entries. readEntries reads three type-and-length sections that fill player
 * info, the score list or a batch of news items. Along the way it stores player info, a timestamp
 * and each news item in record stores. Both methods return false as soon as a count or length
 * would run past the buffer, which can leave the page partly filled.
 */
package unnamed;

public final class StateParser {
    /**
     * The layout is rank, userId and score at four bytes each, then a two-byte count, then that
     * many pairs of four-byte userId and score.
     */
    public static boolean readCore(ByteReader reader, Widget screen) {
        RankingPage page = (RankingPage) screen;
        page.rank = reader.readInt(4);
        page.playerInfo.userId = reader.readInt(4);
        page.playerInfo.score = reader.readInt(4);
        AppSingleton.getInstance();
        page.playerInfo.toString();
        int entryCount = reader.readInt(2);
        // Each entry takes 8 bytes. With 40 bytes left, a count of 5 passes and a count of 6 is
        // rejected.
        if (!fits(reader, entryCount, 8)) {
            return false;
        }
        page.entries = new ScoreEntry[entryCount];

        for (int i = 0; i < entryCount; ++i) {
            page.entries[i] = new ScoreEntry();
            page.entries[i].userId = reader.readInt(4);
            page.entries[i].score = reader.readInt(4);
        }

        return true;
    }

    public static boolean readEntries(ByteReader reader, Widget screen) {
        RankingPage page = (RankingPage) screen;
        RecordStoreHelper userStore = new RecordStoreHelper(Config.imsiTag);

        for (int section = 0; section < 3; ++section) {
            // each section: type, length, then the body; reading resumes after the body
            int sectionType = reader.readInt(2);
            int sectionLength = reader.readInt(2);
            int sectionStart = reader.position;
            // A section may not claim more bytes than remain. For example, with 10 bytes after the
            // header, a length of 11 fails the whole parse.
            if (sectionLength < 0 || sectionLength > reader.data.length - sectionStart) {
                return false;
            }

            // A zero-length section is skipped without moving the reader. An unknown type with a
            // nonzero length is skipped by the jump below.
            if (sectionLength != 0) {
                switch (sectionType) {
                    case 1:
                        page.playerInfo.userId = reader.readInt(4);
                        // Province and city arrive as strings. A non-numeric string throws
                        // NumberFormatException out of this method.
                        page.playerInfo.province = Integer.parseInt(reader.readString());
                        page.playerInfo.city = Integer.parseInt(reader.readString());
                        page.playerInfo.phoneNum = reader.readString();
                        page.playerInfo.score = reader.readInt(4);
                        page.playerInfo.userName = reader.readString();
                        userStore.setRecord(page.playerInfo.getRecordId(), page.playerInfo.toBytes());
                        break;
                    case 2:
                        int entryCount = reader.readInt(2);
                        if (!fits(reader, entryCount, 8)) {
                            return false;
                        }
                        page.entries = new ScoreEntry[entryCount];

                        for (int i = 0; i < entryCount; ++i) {
                            page.entries[i] = new ScoreEntry();
                            page.entries[i].userId = reader.readInt(4);
                            page.entries[i].score = reader.readInt(4);
                        }
                        break;
                    case 3:
                        page.lastTimestamp = GameUtils.urlEncode(reader.readString());
                        // The encoded timestamp is kept as record 3 in the same store as the
                        // player info.
                        userStore.setRecord(3, GameUtils.stringToBytes(page.lastTimestamp));
                        int newsCount = reader.readInt(2);
                        // Each news item needs at least one byte, so newsCount can be no larger
                        // than the bytes left.
                        if (!fits(reader, newsCount, 1)) {
                            return false;
                        }
                        byte[][] records = new byte[newsCount][];
                        page.unreadCount += newsCount;
                        RecordStoreHelper newsStore = new RecordStoreHelper(Config.dataTag);

                        for (int i = 0; i < newsCount; ++i) {
                            // The entry takes the id the store will assign to its record, so it
                            // must be created right before addRecord and not reordered with it.
                            NewsEntry entry = new NewsEntry(newsStore.nextRecordId());
                            entry.title = reader.readString();
                            entry.context = reader.readString();
                            entry.time = reader.readString();
                            entry.linkUrl = reader.readString();
                            // Each item is inserted at the front, so the last item in the section
                            // ends up first in page.items.
                            page.items.insertElementAt(entry, 0);
                            records[i] = entry.serialize();
                            newsStore.addRecord(records[i]);
                        }
                }

                // Jumping to the section's end skips any bytes the case did not read, which keeps
                // the reader aligned with the next section header.
                reader.position = sectionStart + sectionLength;
            }
        }

        return true;
    }

    /**
     * Checks that count items of size bytes fit in the rest of the buffer. Dividing remaining by
     * size, instead of multiplying count by size, avoids int overflow for huge counts.
     */
    private static boolean fits(ByteReader reader, int count, int size) {
        int remaining = reader.data.length - reader.position;
        return count >= 0 && remaining >= 0 && count <= remaining / size;
    }
}
