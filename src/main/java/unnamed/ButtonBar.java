/*
 * Draws a bottom bar of up to three soft-key buttons for a 240-by-320 screen, each topped by a
 * label cut from a strip image. Callers set one state per slot with setStates, and paint then
 * draws every slot whose state is not -1. The state is used as the row index into the footer
 * strip, which is split into 13 rows of equal height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonBar
{
  private Image footerImage = GameUtils.loadImage("/footertxt.png");

  private Image leftButtonImage = GameUtils.loadImage("/leftButton.png");

  private Image rightButtonImage = GameUtils.loadImage("/rightButton.png");

  public Image centerButtonImage = GameUtils.loadImage("/centerButtom.png");

  /**
   * Slots 0, 1 and 2 are left, centre and right; -1 hides a slot, and any other value picks a
   * label row.
   */
  private byte[] buttonStates = new byte[3];

  public int barHeight = this.leftButtonImage.getHeight();

  public final void paint(Graphics graphics)
  {
    if (this.buttonStates == null)
      return;
    for (int i = 0; i < this.buttonStates.length; i++)
    {
      if (this.buttonStates[i] == -1)
      {
        continue;
      }
      int barTop = 320 - this.barHeight;
      int imageWidth = this.footerImage.getWidth();
      // Label row height: a 260-pixel-tall strip gives rows 20 pixels high, so state 3 draws from
      // source y 60.
      int imageHeight = this.footerImage.getHeight() / 13;
      switch (i)
      {
      case 0:
        graphics.drawImage(this.leftButtonImage, 0, barTop, 0);
        GameUtils.drawImageAndResetClip(graphics, this.footerImage, 0, barTop + 4, imageWidth, imageHeight, 0, imageHeight * this.buttonStates[i]);
        break;
      case 1:
        graphics.drawImage(this.centerButtonImage, 120, barTop, Graphics.HCENTER | Graphics.TOP);
        // Minus binds tighter than shift, so this is (240 - imageWidth) >> 1, which centres the
        // label.
        GameUtils.drawImageAndResetClip(graphics, this.footerImage, 240 - imageWidth >> 1, barTop + 4, imageWidth, imageHeight, 0, imageHeight * this.buttonStates[i]);
        break;
      case 2:
        graphics.drawImage(this.rightButtonImage, 240 - this.rightButtonImage.getWidth(), barTop, 0);
        GameUtils.drawImageAndResetClip(graphics, this.footerImage, 240 - this.rightButtonImage.getWidth(), barTop + 4, imageWidth, imageHeight, 0, imageHeight * this.buttonStates[i]);
        break;
      }
    }
  }

  public final void setStates(byte leftState, byte centerState, byte rightState)
  {
    this.buttonStates[0] = leftState;
    this.buttonStates[1] = centerState;
    this.buttonStates[2] = rightState;
  }

  public final void setStatesAndPaint(Graphics graphics, byte leftState, byte centerState, byte rightState)
  {
    setStates(leftState, (byte)-1, rightState);
    paint(graphics);
  }
}
