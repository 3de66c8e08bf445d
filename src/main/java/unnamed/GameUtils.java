package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
	private static boolean initialized = false;
	private static Random random = new Random();

	public static String generateId() {
		// Unsigned shift clears the sign bit so the modulo gives a single digit 0..9, appended
		// after the millisecond timestamp; ids made in the same millisecond can collide.
		int randomNum = (new Random().nextInt() >>> 1) % 10;
		long currentTime = System.currentTimeMillis();
		return new String("j" + currentTime + randomNum);
	}

	/**
	 * Decodes two bytes per char, low byte first (inverse of stringToBytes). An odd-length array
	 * throws ArrayIndexOutOfBoundsException on the last index; null input returns null.
	 */
	public static String bytesToString(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int len = b.length;
		for (int i = 0; i < len; i += 2) {
			int z = (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
			sb.append((char) z);
		}
		return sb.toString();
	}

	/**
	 * Writes each char as two bytes, low byte first, so "AB" becomes 4 bytes: 0x41 0x00 0x42 0x00.
	 * A null string throws NullPointerException.
	 */
	public static byte[] stringToBytes(String s) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char z = s.charAt(i);
			byte low = (byte) (z & 0xff);
			byte high = (byte) ((z >> 8) & 0xff);
			bos.write(low);
			bos.write(high);
		}
		try {
			bytes = bos.toByteArray();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Draws a region of an image with the given transform. Mode 0 draws the region untransformed through
	 * drawImageClipped and leaves that clip set.
	 */
	public static final void drawAnimFrame(Graphics g, Image img, int screenX, int screenY, int x, int y, int width,
			int height, int animMode) {
		// Resets the clip to the full 240x320 screen so a clip left by an earlier drawImageClipped
		// does not cut off this region.
		g.setClip(0, 0, 240, 320);
		if (animMode == 0) {
			drawImageClipped(g, img, screenX, screenY, x, y, width, height);
			return;
		} else {
			int drawAnchor = 0;
			if (animMode == 1) {
				drawAnchor = Graphics.BOTTOM | Graphics.LEFT;
			} else if (animMode == 2) {
				drawAnchor = Graphics.TOP | Graphics.RIGHT;
			} else if (animMode == 3) {
				drawAnchor = Graphics.BOTTOM | Graphics.RIGHT;
			} else if (animMode == 4) {
				drawAnchor = Graphics.TOP | Graphics.LEFT;
			} else if (animMode == 5) {
				drawAnchor = Graphics.TOP | Graphics.RIGHT;
			} else if (animMode == 6) {
				drawAnchor = Graphics.BOTTOM | Graphics.LEFT;
			} else if (animMode == 7) {
				drawAnchor = Graphics.BOTTOM | Graphics.RIGHT;
			}
			// animMode is passed straight through as the drawRegion transform, so it must be one
			// of the Sprite TRANS_ constants 0..7.
			g.drawRegion(img, x, y, width, height, animMode, screenX, screenY, drawAnchor);
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws a string horizontally centred on screen with an outline or shadow in outlineColor behind the main text;
	 * x and outlineWidth are not used
	 */
	public static final void drawOutlinedString(Graphics g, String str, int color, int outlineColor, int x, int y,
			int outlineWidth, int numOutlinePixels) {
		int horizontalCenter = 120;
		// outline passes first, then the main text on top
		g.setColor(outlineColor);
		if (numOutlinePixels == 0) {
			g.drawString(str, horizontalCenter + 2, y + 1, Graphics.TOP | Graphics.HCENTER);
		} else if (numOutlinePixels == 1) {
			g.drawString(str, horizontalCenter + 1, y, Graphics.TOP | Graphics.HCENTER);
			g.drawString(str, horizontalCenter - 1, y, Graphics.TOP | Graphics.HCENTER);
			g.drawString(str, horizontalCenter, y - 1, Graphics.TOP | Graphics.HCENTER);
			g.drawString(str, horizontalCenter, y + 1, Graphics.TOP | Graphics.HCENTER);
		} else if (numOutlinePixels == 2) {
			g.drawString(str, horizontalCenter + 1, y, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(color);
		g.drawString(str, horizontalCenter, y, Graphics.TOP | Graphics.HCENTER);
	}

	/** draws an image isolating some part of the image to display */
	public static void drawImageClipped(Graphics g, Image img, int screenX, int screenY, int x, int y, int w, int h) {
		// The clip is left at the region; callers drawing afterwards must reset it themselves.
		g.setClip(screenX, screenY, w, h);
		g.drawImage(img, screenX - x, screenY - y, Graphics.TOP | Graphics.LEFT);
	}

	/** Converts little-endian bytes to an integer value */
	public static int bytesToInt(byte[] b) {
		int result = 0;
		for (int index = 0; index < b.length; index++) {
			// Byte index is shifted by 8*index bits, so {0x01, 0x02} gives 0x0201 = 513. Arrays
			// longer than 4 bytes wrap the shift and OR into the low bytes again.
			result = result | ((0xFF & b[index]) << (index * 8));
		}
		return result;
	}

	/** Random number between 1 and 3 */
	public static int randomOneToThree(int x, int y) {
		// Math.abs keeps the remainder in 0..2 before adding 1; the x and y arguments are not
		// used.
		return Math.abs(random.nextInt() % 3) + 1;
	}

	/** Returns a non-negative random integer */
	public static int nextPositiveInt() {
		return random.nextInt() >>> 1;
	}

	/** draws an image isolating some part of the image to display and resets the clip to the full screen */
	public static void drawImageAndResetClip(Graphics g, Image img, int clipX, int clipY, int clipW, int clipH,
			int imgX, int imgY) {
		g.setClip(clipX, clipY, clipW, clipH);
		g.drawImage(img, clipX - imgX, clipY - imgY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}

	/** Splits text into lines narrower than maxWidth; returns null when there are none */
	public static String[] wrapText(String text, Font font, int maxWidth) {
		Vector v = new Vector();
		String line = null;

		int start = 0;
		for (int end = 1; end <= text.length(); end++) {
			// Strict less-than means a line must be narrower than maxWidth. A single character that
			// is already too wide gets a line of its own.
			if (font.stringWidth(text.substring(start, end)) < maxWidth) {
				if (end == text.length()) {
					v.addElement(text.substring(start, end));
				}
			} else {
				// width exceeded.. return line
				if (end - 1 > start) {
					end--;
				}
				v.addElement(text.substring(start, end));
				start = end;
			}
		}
		if (v.size() > 0) {
			String[] s = new String[v.size()];
			for (int i = 0; i < s.length; i++) {
				s[i] = (String) v.elementAt(i);
			}
			return s;
		} else {
			return null;
		}
	}

	/** Splits text into lines narrower than maxWidth and also at each occurrence of the given character */
	public static String[] wrapTextOnChar(String text, Font font, char c, int maxWidth) {
		Vector v = new Vector();
		String line = null;

		int start = 0;
		for (int end = 1; end <= text.length(); end++) {
			// A separator char ends the current line and is dropped; start moves past it, so two
			// separators in a row yield an empty line.
			if (text.charAt(end - 1) == c && start <= end - 1) {
				v.addElement(text.substring(start, end - 1));
				start = end;
			} else {
				if (font.stringWidth(text.substring(start, end)) < maxWidth) {
					if (end == text.length()) {
						v.addElement(text.substring(start, end));
					}
				} else {
					// width exceeded.. return line; a single too-wide character keeps its own line
					if (end - 1 > start) {
						end--;
					}
					v.addElement(text.substring(start, end));
					start = end;
				}
			}
		}
		if (v.size() > 0) {
			String[] s = new String[v.size()];
			for (int i = 0; i < s.length; i++) {
				s[i] = (String) v.elementAt(i);
			}
			return s;
		} else {
			return null;
		}
	}

	/** Loads a png image using given filename (with extension) */
	public static Image loadImage(String filename) {
		Image rawImage = null;
		try {
			rawImage = Image.createImage(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rawImage;
	}

	/** Checks whether two rectangles given by their edges overlap */
	public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2,
			int bottom2) {
		// Check to see if they don't overlap
		if (left1 >= right2) {
			return false;
		} else if (right1 <= left2) {
			return false;
		} else if (top1 >= bottom2) {
			return false;
		} else if (bottom1 <= top2) {
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 if the first rect overlaps the second; otherwise, unless moveEnt is set, returns 4 or 3 when the
	 * second rect is near the first (by which side it lies on), else 0
	 */
	public static int collisionSide(boolean moveEnt, int left1, int top1, int right1, int bottom1, int left2,
			int top2, int right2, int bottom2) {
		if (rectsOverlap(left1, top1, right1, bottom1, left2, top2, right2, bottom2)) {
			return -1;
		} else {
			if (!moveEnt) {
				// The first rect is widened by 20 on each side horizontally and 10 vertically;
				// comparing summed edges compares the centres, giving 4 when the second rect lies
				// to the right.
				if (rectsOverlap(left1 - 20, top1 - 10, right1 + 20, bottom1 + 10, left2, top2, right2, bottom2)) {
					if (left2 + right2 > left1 + right1) {
						return 4;
					} else {
						return 3;
					}
				}
			}
		}
		return 0;
	}

	/** Draws a number using an image strip of the ten digits */
	public static int drawNumber(Graphics g, Image numberImg, String score, int xpos, int y) {
		int numDigits = 10;
		// The strip must hold the digits 0..9 left to right in equal-width cells; a 100-wide image
		// gives 10-pixel digits.
		int digitW = (numberImg.getWidth() / numDigits);
		int digitH = numberImg.getHeight() + 1;
		int digitX = 0;
		int digitY = 0;
		for (int i = 0; i < score.length(); i++) {
			// Any non-digit character in score makes parseInt throw NumberFormatException.
			digitX = Integer.parseInt(String.valueOf(score.charAt(i))) * digitW;
			drawImageAndResetClip(g, numberImg, xpos + (digitW * i), y, digitW, digitH, digitX, digitY);
		}
		return 0;
	}

	public static String urlEncode(String str) {
		StringBuffer sb = new StringBuffer();
		String temp;
		byte[] rawdata = null;
		try {
			rawdata = str.getBytes("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		int i;
		// Every byte is percent-encoded, letters and digits included, so "a" becomes "%61".
		for (i = 0; i < rawdata.length; i++) {
			// toHexString of a negative byte sign-extends, e.g. byte 0xE9 gives "ffffffe9", so
			// only the last two digits are kept; values below 0x10 give one digit and get a
			// leading zero.
			temp = Integer.toHexString(rawdata[i]);
			if (temp.length() > 2)
				temp = temp.substring(temp.length() - 2, temp.length());
			if (temp.length() == 1)
				temp = "0" + temp;
			sb.append("%");
			sb.append(temp);
		}
		return sb.toString();
	}
}
