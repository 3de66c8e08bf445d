package unnamed;

/**
 * Pairs a user id with a score; toString renders both as text.
 */
public final class ScoreEntry {
    public int userId;
    public int score;

    public final String toString() {
        return new StringBuffer().append("userId = ").append(this.userId).append(", score = ").append(this.score).toString();
    }
}
