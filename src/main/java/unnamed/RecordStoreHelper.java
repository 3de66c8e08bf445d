/*
 * Wraps one named RMS record store. The record calls open the store by name, creating it if it is
 * missing, do one operation and then close it again, so no handle is kept between calls. Failures
 * are printed and turned into a code in lastError: 1 for store not found, 2 for not open, 3 for
 * full, 5 for an invalid record id and 7 for any other store error. The class is also the
 * comparator readAllRecords uses, ordering records by their leading two-byte integer.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper implements RecordComparator {
    private String storeName;
    /**
     * addRecord, setRecord, deleteRecord and deleteStore reset this to 0. readRecord,
     * readAllRecords and nextRecordId do not, so after those calls it may still hold an older
     * code.
     */
    private byte lastError;

    public RecordStoreHelper(String s) {
        this.storeName = "";
        this.lastError = 0;
        this.storeName = s;
    }

    /**
     * Appends data as a new record and returns 0 or an error code. The id the store picks is not
     * returned, so callers that need it call nextRecordId first.
     */
    public final byte addRecord(byte[] data) {
        RecordStore store = null;
        this.lastError = 0;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            store.addRecord(data, 0, data.length);
        } catch (RecordStoreFullException e) {
            this.lastError = 3;
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            this.lastError = 1;
            e.printStackTrace();
        } catch (RecordStoreException e) {
            this.lastError = 7;
            e.printStackTrace();
        } finally {
            close(store);
        }

        // lastError is cleared at the start of each call, so it tells of this call alone.
        return this.lastError;
    }

    /**
     * Replaces the bytes of an existing record id. An unknown id raises InvalidRecordIDException,
     * which has no catch of its own here and so gives code 7, not 5 as in deleteRecord.
     */
    public final byte setRecord(int recordId, byte[] recData) {
        RecordStore store = null;
        this.lastError = 0;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            store.setRecord(recordId, recData, 0, recData.length);
        } catch (RecordStoreFullException e) {
            this.lastError = 3;
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            this.lastError = 1;
            e.printStackTrace();
        } catch (RecordStoreException e) {
            this.lastError = 7;
            e.printStackTrace();
        } finally {
            close(store);
        }

        return this.lastError;
    }

    /**
     * Removes one record, and an unknown id gives code 5.
     */
    public final byte deleteRecord(int recordId) {
        RecordStore store = null;
        this.lastError = 0;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            store.deleteRecord(recordId);
        } catch (InvalidRecordIDException e) {
            this.lastError = 5;
            e.printStackTrace();
        } catch (RecordStoreFullException e) {
            this.lastError = 3;
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            this.lastError = 1;
            e.printStackTrace();
        } catch (RecordStoreException e) {
            this.lastError = 7;
            e.printStackTrace();
        } finally {
            close(store);
        }

        return this.lastError;
    }

    /**
     * Deletes the whole store by name without opening it first. A missing store gives code 1.
     */
    public final byte deleteStore() {
        this.lastError = 0;
        try {
            RecordStore.deleteRecordStore(this.storeName);
        } catch (RecordStoreFullException e) {
            this.lastError = 3;
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            this.lastError = 1;
            e.printStackTrace();
        } catch (RecordStoreException e) {
            this.lastError = 7;
            e.printStackTrace();
        }

        return this.lastError;
    }

    /**
     * Returns the record's bytes, or null with lastError set if any step fails.
     */
    public final byte[] readRecord(int recordId) {
        byte[] record = null;
        RecordStore store = null;
        try {
            // On an exception null is returned; the store is closed either way.
            store = RecordStore.openRecordStore(this.storeName, true);
            record = store.getRecord(recordId);
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
            this.lastError = 5;
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            this.lastError = 2;
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
            this.lastError = 1;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            this.lastError = 7;
        } finally {
            close(store);
        }

        return record;
    }

    /**
     * Reads every record, sorted ascending by compare. The array is sized from getNumRecords
     * before the enumeration, and an empty store gives an empty array. If a read fails partway,
     * the array comes back with its unread slots null. If the failure comes before the array
     * exists, null comes back.
     */
    public final byte[][] readAllRecords() {
        byte[][] records = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            int cnt = store.getNumRecords();
            records = new byte[cnt][];
            RecordEnumeration enumeration = store.enumerateRecords(null, this, true);
            for (int i = 0; i < cnt; i++) {
                records[i] = store.getRecord(enumeration.nextRecordId());
            }
            enumeration.destroy();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
            this.lastError = 5;
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            this.lastError = 2;
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
            this.lastError = 1;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            this.lastError = 7;
        } finally {
            close(store);
        }

        return records;
    }

    /**
     * Closes a store that one of the calls above opened; a failure to close is printed.
     */
    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders records by their leading two-byte integer. For example, keys 3 and 7 give -1, so the
     * record with key 3 comes first.
     */
    public final int compare(byte[] r1, byte[] r2) {
        int key1 = sortKey(r1);
        int key2 = sortKey(r2);
        return key1 > key2 ? 1 : key1 < key2 ? -1 : 0;
    }

    /**
     * Reads the first two bytes of a record as an integer, the same width NewsEntry.serialize uses
     * for its id.
     */
    private static int sortKey(byte[] b) {
        return new ByteReader(b).readInt(2);
    }

    /**
     * Returns the id the store will give to the next added record, or 0 if the store cannot be
     * opened.
     */
    public final int nextRecordId() {
        int rc = 0;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.storeName, true);
            rc = store.getNextRecordID();
        } catch (RecordStoreFullException e) {
            this.lastError = 3;
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            this.lastError = 1;
            e.printStackTrace();
        } catch (RecordStoreException e) {
            this.lastError = 7;
            e.printStackTrace();
        } finally {
            close(store);
        }

        return rc;
    }

    /**
     * Returns the number of records, or 0 on any failure. Unlike the other calls, it closes the
     * store inline rather than through close and never sets lastError.
     */
    public final int recordCount() {
        int rc = 0;
        try {
            RecordStore store = RecordStore.openRecordStore(this.storeName, true);
            rc = store.getNumRecords();
            store.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        return rc;
    }
}
