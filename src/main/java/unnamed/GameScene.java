package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene extends Widget {

	private int selectedIndex;

	private int scrollOffset;

	private byte cursorDirection;

	public GameScene(GameCanvas paramGame) {
		super(paramGame);
	}

	public final void paint(Graphics paramGraphics) {
		paramGraphics.setClip(0, 0, 240, 320);
		host.drawFramedArea(paramGraphics, 16, 40, 208, 220);
		paramGraphics.drawImage(host.promptBackImage, 120, 80, 17);
		host.screenParts.drawParts(paramGraphics, 120, 88, 2);

		paramGraphics.setColor(16777215);
		paramGraphics.fillRoundRect(80, 152, 80, 16, 8, 8);

		int i = 0;
		if (cursorDirection == 2)
			i = -2;
		host.screenParts.drawParts(paramGraphics, 95 + 25 * selectedIndex, i + 150, 35);
		int heroFrame = 0;
		if (cursorDirection == 1)
			heroFrame = 2;
		host.screenParts.drawParts(paramGraphics, 95 + 25 * selectedIndex, heroFrame + 170, 36);

		// Three slots 25 pixels apart, starting at x=95; e.g. slot 2 is drawn at x=145.
		for (int x = 0; x < 3; x++) {
			if ((x == selectedIndex) && (scrollOffset != 0)) {
				int h = super.host.heroInfo[x];
				// The neighbour index is computed locally with the same 53..78 wrap as handleKey,
				// so the outgoing value is drawn beside the current one.
				if (scrollOffset < 0) {
					h--;
					if (h == 52)
						h = 78;
					host.screenParts.drawParts(paramGraphics, 95 + x * 25, 160 - scrollOffset, host.heroInfo[x]);
					host.screenParts.drawParts(paramGraphics, 95 + x * 25, 160 - (16 + scrollOffset), h);
					// Offset is clamped at zero so the animation ends exactly at rest.
					scrollOffset += 8;
					if (scrollOffset > 0)
						scrollOffset = 0;
				} else {
					h++;
					if (h == 79)
						h = 53;
					host.screenParts.drawParts(paramGraphics, 95 + x * 25, 160 - scrollOffset, host.heroInfo[x]);
					host.screenParts.drawParts(paramGraphics, 95 + x * 25, 176 - scrollOffset, h);
					scrollOffset -= 8;
					if (scrollOffset < 0)
						scrollOffset = 0;
				}
			} else {
				host.screenParts.drawParts(paramGraphics, 95 + x * 25, 160, host.heroInfo[x]);
			}
		}
		host.buttonBar.setStatesAndPaint(paramGraphics, (byte)0, (byte)-1, (byte)1);
	}

	public final void reset() {
	}

	public final void update() {
		host.createScreenParts();
		selectedIndex = 0;
	}

	public final void handleKey(int paramInt) {
		// Keys are ignored while a value change is still sliding, so the roll animation always
		// finishes before the next change.
		if (scrollOffset != 0)
			return;
		switch (paramInt) {
			case -7:
			case -11:
				super.host.changeScreen(13);
				break;
			case -2:
			case 56:
				if (scrollOffset == 0) {
					// Sprite indices for each slot wrap within 53..78; stepping past 78 returns to
					// 53.
					super.host.heroInfo[selectedIndex] += 1;
					if (host.heroInfo[selectedIndex] > 78)
						super.host.heroInfo[selectedIndex] = 53;
					// Negative offset slides the new value in from below; paint moves it 8 pixels
					// per frame, so a change takes two frames.
					scrollOffset = -16;
				}
				break;
			case -1:
			case 50:
				if (scrollOffset == 0) {
					super.host.heroInfo[selectedIndex] -= 1;
					if (host.heroInfo[selectedIndex] < 53)
						super.host.heroInfo[selectedIndex] = 78;
					scrollOffset = 16;
				}
				break;
			case -3:
			case 52:
				selectedIndex -= 1;
				if (selectedIndex < 0)
					selectedIndex = 2;
				break;
			case -4:
			case 54:
				selectedIndex += 1;
				if (selectedIndex > 2)
					selectedIndex = 0;
				break;
			case -5:
			case 53:
			case -6:
				super.host.changeScreen(2);
				super.host.newScoreRow = -1;
				break;
		}

		// Remembers the last vertical key so paint nudges the matching arrow by 2 pixels as press
		// feedback.
		if ((paramInt == -2) || (paramInt == 56)) {
			cursorDirection = 1;
		} else if ((paramInt == -1) || (paramInt == 50)) {
			cursorDirection = 2;
		} else {
			cursorDirection = 0;
		}
	}
	public final void nextFrame() {
	}

}
