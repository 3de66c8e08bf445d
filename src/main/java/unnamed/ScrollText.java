/*
 * Holds text wrapped into a box given as x, y, width and height, and draws it at 20 pixels per
 * line, shifted up by scrollOffset. setText must come first; tick then scrolls the text on its
 * own, and scroll moves it by whole lines on key presses.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollText
{
  private String[] lines;
  private int[] bounds;
  private int step = 2;
  public int scrollOffset;
  private int counter;
  public boolean scrollable;

  public final void setText(String text, int[] bounds, boolean startOneLineDown)
  {
    this.scrollOffset = 0;

    this.bounds = bounds;
    this.lines = GameUtils.wrapTextOnChar(text, FontMetrics.smallFont, '/', this.bounds[2]);

    this.counter = 0;
    // Example: 8 lines need 160 pixels, so a box 140 high is scrollable and one 160 high is not.
    this.scrollable = (this.lines.length * 20 > this.bounds[3]);

    if ((startOneLineDown) && (this.scrollable))
      this.scrollOffset = -20;
  }

  public final void draw(Graphics g)
  {
    g.setColor(0);
    g.setClip(this.bounds[0], this.bounds[1], this.bounds[2] + 5, this.bounds[3]);

    int y = this.bounds[1] - this.scrollOffset;

    for (int line = 0; line < this.lines.length; line++)
    {
      // lines starting with '#' are drawn centered, without the marker
      if (this.lines[line].charAt(0) == '#')
      {
        // Centering uses the width of the text without the marker.
        String text = this.lines[line].substring(1);
        // Shift binds looser than minus, so this adds half the free width: a 100-pixel line in a
        // 200-wide box starts 50 pixels in.
        int x = this.bounds[0] + (this.bounds[2] - FontMetrics.smallFont.stringWidth(text) >> 1);

        g.drawString(text, x, y, 0);

      }
      else
      {
        g.drawString(this.lines[line], this.bounds[0], y, 0);
      }

      y += 20;
    }

    g.setClip(0, 0, 240, 320);
  }

  public final void tick()
  {
    if (!this.scrollable) {
      return;
    }
    this.counter += 1;

    // After a 10-tick pause the text moves 2 pixels on every even tick, about 1 pixel per tick.
    if ((this.counter >= 10) && (this.counter % 2 == 0))
    {
      this.scrollOffset += this.step;

      if (this.scrollOffset > this.lines.length * 20)
      {
        // Once the whole text has passed the top, it restarts two lines below the top and pauses
        // again.
        this.scrollOffset = -40;
        this.counter = 0;
      }
    }
  }

  public final void scroll(int key)
  {
    if (!this.scrollable) {
      return;
    }
    if ((key == -2) || (key == Canvas.KEY_NUM8))
      this.scrollOffset += 20;
    else if ((key == -1) || (key == Canvas.KEY_NUM2))
      this.scrollOffset -= 20;

    // Moving down onto the last line's start wraps to the top: with 8 lines, 120 plus 20 reaches
    // 140 and resets to 0.
    if ((this.scrollOffset >= 20 * (this.lines.length - 1)))
      this.scrollOffset = 0;
    else
      if (this.scrollOffset < 0)
        this.scrollOffset = 0;
  }

  public final boolean canScroll()
  {
    if ((!this.scrollable) || (this.scrollOffset >= 20 * (this.lines.length - 1))) {
      return false;
    }
    return true;
  }
}
