package unnamed;

/** Base class holding the id of the record an entry is stored under. */
public class ScoreHolder {

    /** The record id. */
    protected int recordId;

    /** Returns the record id. */
    public final int getRecordId() {
        // Returns the id as stored.
        return this.recordId;
    }

}
