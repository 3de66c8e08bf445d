package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's backdrop behind the rails, a 550x610 picture drawn at the parallax offset that
 * GameScreen.updateCamera sets.
 */
public final class BackgroundStrip {

	public int offsetX;
	public int offsetY;
	private Image backdrop;

	/**
	 * Loads the backdrop of the given level.
	 */
	public final void load(int level) {
		this.backdrop = GameUtils.loadImage("/bg/" + level + ".png");
	}

	public final void paint(Graphics g) {
		// Nothing is drawn before load or after release, while the backdrop is null.
		if (this.backdrop != null) {
			// Anchor 0 puts the picture's top-left corner at the offset.
			g.drawImage(this.backdrop, this.offsetX, this.offsetY, 0);
		}
	}

	/**
	 * Drops the backdrop so it can be reclaimed.
	 */
	public final void release() {
		this.backdrop = null;
	}
}
