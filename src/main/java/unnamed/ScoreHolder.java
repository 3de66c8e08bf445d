package unnamed;

/** Base class holding a score value. */
public class ScoreHolder {

    /** Current score value. */
    protected int score;

    /** Returns the current score. */
    public final int getScore() {
        // Returns the score as stored.
        return this.score;
    }

}
