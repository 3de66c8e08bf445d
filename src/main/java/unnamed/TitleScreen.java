/*
 * Shows two animated welcome pages in turn and then the title logo with a bobbing prompt, moving
 * to screen 13 on any key once the title is showing. update must run first to load the pages and
 * images, and it jumps straight to the title when the intro is skipped. nextFrame advances the
 * active page and, when it stops, calls reset to release it before moving to the next stage. After
 * that it only drives the prompt counter used by drawTitle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// game title / intro screen
public final class TitleScreen extends Widget {
	private boolean onFirstPage;
	private boolean titleReady;
	private int blinkCounter;
	private Image anyKeyImage;
	private Image titleImage;
	private AnimatedSprite page1; // for welcome1.dat
	private AnimatedSprite page2; // for welcome2.dat

	public TitleScreen(GameCanvas host) {
		super(host);
		onFirstPage = true;
		titleReady = false;
		blinkCounter = 0;
	}

	public final void paint(Graphics g) {
		if (titleReady) {
			drawTitle(g, 0);
			return;
		}
		g.setClip(0, 0, 240, 320);
		if (onFirstPage)
			page1.paint(g, 120, 160);
		else
			page2.paint(g, 120, 160);
		g.setClip(0, 0, 240, 320);
	}

	public final void reset() {
		if (titleReady) {
			anyKeyImage = null;
			titleImage = null;
			return;
		}
		if (onFirstPage) {
			page1.release();
			page1 = null;
		} else {
			page2.release();
			page2 = null;
		}
	}

	/**
	 * With skipIntro neither welcome page loads, so paint, reset and nextFrame must keep to the
	 * title branch.
	 */
	public final void update() {
		if (Config.skipIntro) {
			titleReady = true;
		} else {
			short[][][] ds = ResourceUtil.readShortCube("/welcome1.dat");
			page1 = new AnimatedSprite(host, GameUtils.loadImage("/welcome1.png"), ds[0][0], ds[1], ds[2]);
			page1.setSequence(0, 1);
			ds = ResourceUtil.readShortCube("/welcome2.dat");
			page2 = new AnimatedSprite(host, GameUtils.loadImage("/welcome2.png"), ds[0][0], ds[1], ds[2]);
			page2.setSequence(0, 1);
		}
		anyKeyImage = GameUtils.loadImage("/anykey.png");
		titleImage = GameUtils.loadImage("/title.png"); // Main title logo.
	}

	/**
	 * Keys are ignored until the welcome pages have finished.
	 */
	public final void handleKey(int key) {
		if (titleReady) {
			host.switchScreen(13);
		}
	}

	// draws the title logo and the bobbing "any key" prompt, shifted left by offsetX
	public final void drawTitle(Graphics graphics, int offsetX) {
		host.drawBackground(graphics);
		// The logo is centred and drawn 10 pixels from the top: a 200-pixel-wide image lands at x
		// = 20 - offsetX.
		graphics.drawImage(titleImage, (240 - (titleImage.getWidth()) >> 1)
				- offsetX, 10, Graphics.TOP | Graphics.LEFT);
		// The prompt alternates between y 258 and 253 every 5 frames of blinkCounter.
		if ((blinkCounter % 10) >= 5)
			graphics.drawImage(anyKeyImage, ((240 - (anyKeyImage.getWidth())) >> 1)
					- offsetX, 320 - 62, Graphics.TOP | Graphics.LEFT);
		else {
            graphics.drawImage(anyKeyImage, (240 - (anyKeyImage.getWidth()) >> 1)
                    - offsetX, 320 - 67, Graphics.TOP | Graphics.LEFT);
        }
	}

	public final void nextFrame() {
		if (titleReady) {
			blinkCounter++;
			return;
		}
		if (onFirstPage) {
			page1.nextFrame();
		} else {
			page2.nextFrame();
		}
		// reset picks the page to release from onFirstPage, so it must run before the flag
		// changes.
		if (onFirstPage) {
			if (page1.stopped) {
				reset();
				onFirstPage = false;
			}
		} else {
			if (page2.stopped) {
				reset();
				titleReady = true;
			}
		}
	}

}
