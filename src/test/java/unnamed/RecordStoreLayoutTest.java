/*
 * Checks what the game keeps in RMS, through RecordStoreHelper. After the ranking page's update,
 * the player's store must hold exactly three records that match the page's own state. A scratch
 * store shows that record ids stay fixed through set and delete, and that readAllRecords returns
 * the remaining records in id order. A last store shows that one call's failure code does not
 * carry into the next call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * What the game keeps in RMS: the player's store (id, info, news timestamp) and the news store.
 */
public class RecordStoreLayoutTest {

	@Test
	public void playerStoreHoldsIdThenInfoThenTimestamp() throws Exception {
		Object canvas = Emulator.canvas();
		Object page = Emulator.get(canvas, "rankingPage");
		// Running update before the store is opened lets each record be compared with the page's
		// state after that update.
		Emulator.call(page, "update");

		RecordStoreHelper store = new RecordStoreHelper(Config.imsiTag);
		assertEquals(3, store.recordCount());
		assertEquals(Emulator.get(Emulator.type("Config"), "playerId"), GameUtils.bytesToString(store.readRecord(1)));
		PlayerInfo info = new PlayerInfo();
		info.fromBytes(store.readRecord(2));
		assertEquals(2, info.getRecordId());
		assertEquals(Emulator.call(Emulator.get(page, "playerInfo"), "toString"), info.toString());
		assertEquals(Emulator.get(page, "lastTimestamp"), GameUtils.bytesToString(store.readRecord(3)));
	}

	@Test
	public void newsRecordsAreKeptByIdAndComeBackInIdOrder() {
		Emulator.midlet();
		RecordStoreHelper store = new RecordStoreHelper("newsLayoutTest");
		for (int i = 0; i < 3; i++) {
			// nextRecordId is taken before each add, so on an empty store the entries get ids 1, 2
			// and 3 and the titles t1, t2 and t3.
			NewsEntry entry = new NewsEntry(store.nextRecordId());
			entry.title = "t" + entry.getRecordId();
			store.addRecord(entry.serialize());
		}
		NewsEntry second = new NewsEntry(0);
		second.deserialize(store.readRecord(2));
		second.read = true;
		store.setRecord(second.getRecordId(), second.serialize());
		// Record 2 is rewritten with read set and record 1 is removed, so the two left come back
		// as t2, marked read, then id 3.
		store.deleteRecord(1);

		byte[][] records = store.readAllRecords();
		assertEquals(2, records.length);
		NewsEntry first = new NewsEntry(0);
		first.deserialize(records[0]);
		assertEquals("t2", first.title);
		assertTrue(first.read);
		NewsEntry last = new NewsEntry(0);
		last.deserialize(records[1]);
		assertEquals(3, last.getRecordId());

		store.deleteStore();
		assertEquals(0, store.recordCount());
	}

	@Test
	public void aFailedCallLeavesNeitherItsCodeNorAnOpenStoreToTheNext() {
		Emulator.midlet();
		RecordStoreHelper store = new RecordStoreHelper("errorTest");
		// Deleting from an empty store returns 5, and the add right after it still returns 0.
		assertEquals(5, store.deleteRecord(1));
		assertEquals(0, store.addRecord(new byte[] { 0, 1 }));
		assertEquals(null, store.readRecord(2));
		// A store left open could not be deleted.
		assertEquals(0, store.deleteStore());
	}
}
