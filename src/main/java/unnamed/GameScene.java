/*
 * Shows a picker of three slots, each holding a host.heroInfo value that stays in the range 53 to
 * 78 and is drawn as a screen part. handleKey moves the selected slot or steps its value with
 * wrap-around, and a step sets scrollOffset to 16 or -16. Each paint then draws the old and new
 * values shifted by that offset and moves it 8 toward zero, so a step slides in over two frames.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScene extends Widget {

	/**
	 * Slot being edited, from 0 to 2, wrapping on left and right.
	 */
	private int selectedIndex;

	private int scrollOffset;

	/**
	 * Set to 1 after a down step and 2 after an up step, otherwise 0; paint nudges the matching
	 * arrow 2 pixels outward.
	 */
	private byte cursorDirection;

	public GameScene(GameCanvas game) {
		super(game);
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		host.drawFramedArea(g, 16, 40, 208, 220);
		g.drawImage(host.promptBackImage, 120, 80, Graphics.HCENTER | Graphics.TOP);
		host.screenParts.drawParts(g, 120, 88, 2);

		g.setColor(16777215);
		g.fillRoundRect(80, 152, 80, 16, 8, 8);

		int upArrowDy = 0;
		if (cursorDirection == 2)
			upArrowDy = -2;
		host.screenParts.drawParts(g, 95 + 25 * selectedIndex, upArrowDy + 150, 35);
		int downArrowDy = 0;
		if (cursorDirection == 1)
			downArrowDy = 2;
		host.screenParts.drawParts(g, 95 + 25 * selectedIndex, downArrowDy + 170, 36);

		for (int slot = 0; slot < 3; slot++) {
			// Down-step example: 60 becomes 61 with offset -16, so 61 is drawn at 176 and 60 at
			// 160, then at 168 and 152, then 61 alone at 160.
			if ((slot == selectedIndex) && (scrollOffset != 0)) {
				int neighbour = super.host.heroInfo[slot];
				if (scrollOffset < 0) {
					neighbour--;
					// Undoes handleKey's wrap so that, after 78 stepped to 53, the outgoing part
					// still shows 78.
					if (neighbour == 52)
						neighbour = 78;
					host.screenParts.drawParts(g, 95 + slot * 25, 160 - scrollOffset, host.heroInfo[slot]);
					host.screenParts.drawParts(g, 95 + slot * 25, 160 - (16 + scrollOffset), neighbour);
					scrollOffset += 8;
					if (scrollOffset > 0)
						scrollOffset = 0;
				} else {
					neighbour++;
					if (neighbour == 79)
						neighbour = 53;
					host.screenParts.drawParts(g, 95 + slot * 25, 160 - scrollOffset, host.heroInfo[slot]);
					host.screenParts.drawParts(g, 95 + slot * 25, 176 - scrollOffset, neighbour);
					scrollOffset -= 8;
					if (scrollOffset < 0)
						scrollOffset = 0;
				}
			} else {
				host.screenParts.drawParts(g, 95 + slot * 25, 160, host.heroInfo[slot]);
			}
		}
		host.buttonBar.setStatesAndPaint(g, (byte)0, (byte)-1, (byte)1);
	}

	public final void reset() {
	}

	public final void update() {
		host.createScreenParts();
		selectedIndex = 0;
	}

	public final void handleKey(int key) {
		// While a slide is running, every key is ignored, including the screen changes.
		if (scrollOffset != 0)
			return;
		switch (key) {
			case -7:
			case -11:
				super.host.changeScreen(13);
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if (scrollOffset == 0) {
					super.host.heroInfo[selectedIndex] += 1;
					if (host.heroInfo[selectedIndex] > 78)
						super.host.heroInfo[selectedIndex] = 53;
					scrollOffset = -16;
				}
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if (scrollOffset == 0) {
					super.host.heroInfo[selectedIndex] -= 1;
					if (host.heroInfo[selectedIndex] < 53)
						super.host.heroInfo[selectedIndex] = 78;
					scrollOffset = 16;
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				selectedIndex -= 1;
				if (selectedIndex < 0)
					selectedIndex = 2;
				break;
			case -4:
			case Canvas.KEY_NUM6:
				selectedIndex += 1;
				if (selectedIndex > 2)
					selectedIndex = 0;
				break;
			case -5:
			case Canvas.KEY_NUM5:
			case -6:
				super.host.changeScreen(2);
				super.host.newScoreRow = -1;
				break;
		}

		// Set after the switch, so any key other than up or down clears the arrow nudge.
		if ((key == -2) || (key == Canvas.KEY_NUM8)) {
			cursorDirection = 1;
		} else if ((key == -1) || (key == Canvas.KEY_NUM2)) {
			cursorDirection = 2;
		} else {
			cursorDirection = 0;
		}
	}
	public final void nextFrame() {
	}

}
