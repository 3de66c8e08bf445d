package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game's fonts and lookup tables: sine and cosine by whole degree 0..360 scaled by 10000, and
 * per level (index level - 1) the narration group shown before it, the interview shown after it
 * and that interview's /dramaIcon number; -1 where a level has none.
 */
public final class FontMetrics {

	/**
	 * Both fonts and the line height are fixed once, when the class loads.
	 */
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final int lineHeight = smallFont.getHeight();

	public static final int[] sineTable = new int[361];
	public static final int[] cosineTable = new int[361];

	static {
		// Index 360 is filled as well, so a full turn reads a table entry without wrapping to 0.
		for (int degree = 0; degree <= 360; degree++) {
			double radians = Math.toRadians(degree);
			// Rounds half up, so sin 45° is 7071 and cos 90° comes out as exactly 0.
			sineTable[degree] = (int) Math.floor(Math.sin(radians) * 10000 + 0.5);
			cosineTable[degree] = (int) Math.floor(Math.cos(radians) * 10000 + 0.5);
		}
	}

	/**
	 * There are 21 entries, indexed by level - 1, matching the two tables below.
	 */
	public static final int[] narrationGroup = {
		0, -1, -1, -1, 1, -1, -1, -1, 2, -1, -1, -1, 3, -1, -1, -1, 4, -1, -1, -1, -1
	};

	public static final int[] interviewIndex = {
		-1, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 34, -1, -1, 33
	};

	public static final int[] interviewIcon = {
		-1, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 34, -1, -1, 33
	};
}
