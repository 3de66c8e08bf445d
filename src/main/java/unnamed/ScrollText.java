package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText
{
  private String[] lines;
  private int[] bounds;
  private int step = 2;
  public int scrollOffset;
  private int counter;
  public boolean scrollable;

  public final void setText(String paramString, int[] paramArrayOfInt, boolean paramBoolean)
  {
    this.scrollOffset = 0;

    this.bounds = paramArrayOfInt;
    this.lines = GameUtils.wrapTextOnChar(paramString, FontMetrics.smallFont, '/', this.bounds[2]);

    this.counter = 0;
    // Each line takes 20 pixels, and scrolling is enabled only when the lines are taller than the
    // box.
    this.scrollable = (this.lines.length * 20 > this.bounds[3]);

    if ((paramBoolean) && (this.scrollable))
      this.scrollOffset = -20;
  }

  public final void draw(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.setClip(this.bounds[0], this.bounds[1], this.bounds[2] + 5, this.bounds[3]);

    int i = this.bounds[1] - this.scrollOffset;

    for (int k = 0; k < this.lines.length; k++)
    {
      // lines starting with '#' are drawn centered, without the marker
      if (this.lines[k].charAt(0) == '#')
      {
        // Centering uses the width of the text without the marker.
        int l = this.bounds[0] + (this.bounds[2] - FontMetrics.smallFont.stringWidth(this.lines[k].substring(1)) >> 1);

        paramGraphics.drawString(this.lines[k].substring(1), l, i, 0);

      }
      else
      {
        paramGraphics.drawString(this.lines[k], this.bounds[0], i, 0);
      }

      i += 20;
    }

    // Resets the clip to the full 240x320 screen for whatever is drawn next.
    paramGraphics.setClip(0, 0, 240, 320);
  }

  public final void tick()
  {
    if (!this.scrollable) {
      return;
    }
    this.counter += 1;

    // After a 10-tick delay it moves 2 pixels on every second tick.
    if ((this.counter >= 10) && (this.counter % 2 == 0))
    {
      this.scrollOffset += this.step;

      if (this.scrollOffset > this.lines.length * 20)
      {
        // Wraps to -40 so the text re-enters from below the top edge.
        this.scrollOffset = -40;
        this.counter = 0;
      }
    }
  }

  public final void scroll(int paramInt)
  {
    if (!this.scrollable) {
      return;
    }
    if ((paramInt == -2) || (paramInt == 56))
      this.scrollOffset += 20;
    else if ((paramInt == -1) || (paramInt == 50))
      this.scrollOffset -= 20;

    // Moving past the last line returns to the top instead of stopping.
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
