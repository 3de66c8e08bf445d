/*
 * Holds a title label with rank and count values for the ranking page, and draws the title through
 * the page's text helper.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Slot {

	int rank;

	int count;

	String title;

	public Slot(RankingPage rankingPage, String rankLabel) {
		owner = rankingPage;
		rank = 0;
		count = 0;
		title = rankLabel;
	}

	final RankingPage owner;

	/**
	 * Draws the title in bold text.
	 */
	public final void paint(Graphics g, int x, int y) {
		RankingPage.drawText(owner, g, title, x, y, 0);
	}

}
