/*
 * Holds the sound settings and the current media Player; stop closes that player, drops it and
 * resets trackId to -1, the same no-track value the constructor sets.
 */
package unnamed;

import javax.microedition.media.Player;

public final class AudioPlayer {
    public boolean soundOn;
    public int volume;
    public int trackId;
    public Player player;

    public AudioPlayer() {
        this.volume = 80;
        this.trackId = -1;
    }

    public final void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
                this.trackId = -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
