/*
 * Feeds StateParser answers built with DataWriter and read through ByteReader into a RankingPage
 * that setUp prepares. readCore takes an upload answer: rank, id, score and a counted top list.
 * readEntries takes numbered, length-prefixed sections and also writes the player's store and the
 * news store. Further tests check ByteReader's little-endian ints and its length-prefixed strings,
 * and the byte round trips of PlayerInfo and NewsEntry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The score server's answers as StateParser reads them, and the records the game keeps of them.
 */
public class ScoreProtocolTest {

	/**
	 * A new page for each test, built with null and given an empty playerInfo and items, so the
	 * parser has somewhere to write.
	 */
	private RankingPage page;

	@Before
	public void setUp() throws Exception {
		// The game has written record 1 of the player's store by the time its assets are loaded.
		Emulator.canvas();
		page = new RankingPage(null);
		page.playerInfo = new PlayerInfo();
		page.items = new Vector();
		RecordStoreHelper store = new RecordStoreHelper(Config.imsiTag);
		// Padding with "-1" makes sure records 2 and 3 exist before a test reads what the parser
		// stored there. Deleting the news store starts each test with no messages.
		while (store.recordCount() < 3) {
			store.addRecord(GameUtils.stringToBytes("-1"));
		}
		new RecordStoreHelper(Config.dataTag).deleteStore();
	}

	/**
	 * A 2-byte count, then a 4-byte id and a 4-byte score for each entry.
	 */
	private static void writeTop(DataWriter out, int[][] top) {
		out.writeInt(top.length, 2);
		for (int i = 0; i < top.length; i++) {
			out.writeInt(top[i][0], 4);
			out.writeInt(top[i][1], 4);
		}
	}

	@Test
	public void uploadAnswerGivesRankIdAndTopList() {
		DataWriter out = new DataWriter();
		out.writeInt(2, 4);
		out.writeInt(77, 4);
		out.writeInt(1500, 4);
		writeTop(out, new int[][] { { 5, 2000 }, { 77, 1500 } });

		// Read in order: rank, user id, score, then the top list.
		assertTrue(StateParser.readCore(new ByteReader(out.finish()), page));
		assertEquals(2, page.rank);
		assertEquals(77, page.playerInfo.userId);
		assertEquals(1500, page.playerInfo.score);
		assertEquals(2, page.entries.length);
		assertEquals(5, page.entries[0].userId);
		assertEquals(1500, page.entries[1].score);
	}

	@Test
	public void uploadAnswerWithMoreEntriesThanBytesIsRejected() {
		DataWriter out = new DataWriter();
		out.writeInt(1, 4);
		out.writeInt(1, 4);
		out.writeInt(10, 4);
		// The count says 3 entries but only one follows, so readCore returns false and entries
		// stays null instead of holding a partial list.
		out.writeInt(3, 2);
		out.writeInt(1, 4);
		out.writeInt(10, 4);

		assertFalse(StateParser.readCore(new ByteReader(out.finish()), page));
		assertNull(page.entries);
	}

	@Test
	public void downloadAnswerStoresProfileTimestampAndMessages() {
		DataWriter profile = new DataWriter();
		profile.writeInt(42, 4);
		profile.writeString("2");
		profile.writeString("1");
		profile.writeString("13800000000");
		profile.writeInt(900, 4);
		profile.writeString("abc");
		DataWriter top = new DataWriter();
		writeTop(top, new int[][] { { 42, 900 } });
		DataWriter news = new DataWriter();
		news.writeString("2010-05-03 10:30");
		// The news section is the newest timestamp, a 2-byte message count, and then title, body,
		// time and link for each message.
		news.writeInt(2, 2);
		String[][] messages = { { "一", "正文一", "2010-05-01 09:00", "" }, { "二", "正文二", "2010-05-03 10:30", "http://a/b" } };
		for (int i = 0; i < messages.length; i++) {
			for (int j = 0; j < 4; j++) {
				news.writeString(messages[i][j]);
			}
		}
		DataWriter out = new DataWriter();
		byte[][] sections = { profile.finish(), top.finish(), news.finish() };
		// Each section is written as its 2-byte number (1 profile, 2 top list, 3 news), its 2-byte
		// length, and then its bytes one at a time.
		for (int i = 0; i < sections.length; i++) {
			out.writeInt(i + 1, 2);
			out.writeInt(sections[i].length, 2);
			for (int j = 0; j < sections[i].length; j++) {
				out.writeInt(sections[i][j], 1);
			}
		}

		assertTrue(StateParser.readEntries(new ByteReader(out.finish()), page));
		assertEquals(42, page.playerInfo.userId);
		assertEquals(2, page.playerInfo.province);
		assertEquals(1, page.playerInfo.city);
		assertEquals("13800000000", page.playerInfo.phoneNum);
		assertEquals(1, page.entries.length);
		// The newest message comes first in the list and every new message counts as unread.
		assertEquals(2, page.items.size());
		assertEquals("二", ((NewsEntry) page.items.elementAt(0)).title);
		assertEquals(2, page.unreadCount);

		RecordStoreHelper store = new RecordStoreHelper(Config.imsiTag);
		PlayerInfo saved = new PlayerInfo();
		saved.fromBytes(store.readRecord(2));
		assertEquals(42, saved.userId);
		assertEquals(page.lastTimestamp, GameUtils.bytesToString(store.readRecord(3)));
		// The timestamp is kept URL-encoded, both on the page and in record 3.
		assertEquals(GameUtils.urlEncode("2010-05-03 10:30"), page.lastTimestamp);

		byte[][] kept = new RecordStoreHelper(Config.dataTag).readAllRecords();
		assertEquals(2, kept.length);
		NewsEntry first = new NewsEntry(0);
		first.deserialize(kept[0]);
		assertEquals("正文一", first.context);
		// The store keeps the older message first, the reverse of the page list. Its empty link
		// reads back as "".
		assertEquals("", first.linkUrl);
	}

	@Test
	public void sectionLongerThanTheAnswerIsRejected() {
		DataWriter out = new DataWriter();
		out.writeInt(2, 2);
		out.writeInt(100, 2);
		// Section 2 claims 100 bytes but only 2 follow, so the whole answer is rejected.
		out.writeInt(0, 2);

		assertFalse(StateParser.readEntries(new ByteReader(out.finish()), page));
	}

	@Test
	public void unknownAndEmptySectionsAreSkipped() {
		DataWriter out = new DataWriter();
		// Section 9 is unknown and its 3 bytes are skipped. Section 1 has length 0 and sets
		// nothing, so userId stays 0, and section 2 is still parsed.
		out.writeInt(9, 2);
		out.writeInt(3, 2);
		out.writeInt(0x7F7F7F, 3);
		out.writeInt(1, 2);
		out.writeInt(0, 2);
		out.writeInt(2, 2);
		out.writeInt(10, 2);
		writeTop(out, new int[][] { { 8, 300 } });

		assertTrue(StateParser.readEntries(new ByteReader(out.finish()), page));
		assertEquals(0, page.playerInfo.userId);
		assertEquals(8, page.entries[0].userId);
	}

	@Test
	public void readerIsLittleEndianAndStopsAtTheEnd() {
		ByteReader reader = new ByteReader(new byte[] { 0x34, 0x12, (byte) 0xFF });
		// 0x34, 0x12 reads as 0x1234. A 2-byte read with one byte left returns 0 without moving
		// position, so the last byte still reads as 0xFF.
		assertEquals(0x1234, reader.readInt(2));
		assertEquals(0, reader.readInt(2));
		assertEquals(2, reader.position);
		assertEquals(0xFF, reader.readInt(1));
	}

	@Test
	public void stringEndsAtTheFirstZeroCharButSkipsItsWholeLength() {
		// A string is a 2-byte length and then 2-byte chars. "h" stops at the zero char but all 6
		// bytes are skipped, and length 0 gives "". Length 2 holding only a zero char gives null,
		// yet its bytes are skipped, so 7 follows.
		ByteReader reader = new ByteReader(new byte[] { 6, 0, 'h', 0, 0, 0, 'x', 0, 0, 0, 2, 0, 0, 0, 7 });
		assertEquals("h", reader.readString());
		assertEquals("", reader.readString());
		assertNull(reader.readString());
		assertEquals(7, reader.readInt(1));
	}

	@Test
	public void playerAndNewsRecordsKeepEveryField() {
		PlayerInfo info = new PlayerInfo();
		info.userId = 123456;
		info.userName = "abc";
		info.province = 3;
		info.city = 2;
		info.phoneNum = "手机13800000000";
		info.score = 4321;
		PlayerInfo back = new PlayerInfo();
		back.fromBytes(info.toBytes());
		assertEquals(info.toString(), back.toString());
		// The copy reports record id 2, the slot the player's store uses for this record.
		assertEquals(2, back.getRecordId());

		NewsEntry entry = new NewsEntry(5);
		entry.title = "标题";
		entry.context = "a\nb";
		entry.linkUrl = "";
		entry.time = "2010-05-01 09:00";
		entry.read = true;
		NewsEntry copy = new NewsEntry(0);
		copy.deserialize(entry.serialize());
		// Comparing toString covers the fields together, and read is also checked on its own.
		assertEquals(entry.toString(), copy.toString());
		assertTrue(copy.read);
	}
}
