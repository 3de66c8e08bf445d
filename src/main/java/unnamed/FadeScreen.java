/*
 * Animates a screen transition in two halves. While fading in, nextFrame grows offsetX each frame,
 * and paint draws nested rectangle outlines over the buffered image from the edges inward. At
 * frameCount frames it switches the host to targetScreen, repaints that screen into the buffer,
 * and shrinks offsetX until frame reaches twice frameCount. It then clears the host's fading flag,
 * and update restarts the sequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FadeScreen extends Widget
{
  private int stepX;
  private int stepY;
  private int frameCount = 8;
  private int offsetX;
  private int offsetY;
  private boolean fadingIn;
  private int frame;
  
  public FadeScreen(GameCanvas canvas)
  {
    super(canvas);
    // With 8 frames, stepX is 240 / 8 / 2 = 15, so offsetX peaks at 120, the horizontal center of
    // the screen.
    this.stepX = (240 / this.frameCount / 2);
    this.stepY = (320 / this.frameCount / 2);
  }

  public final void paint(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.drawImage(this.host.bufferImage, 0, 0, 0);

    g.setColor(3355443);

    for (int i = 0; i <= this.offsetX; i += 2)
      g.drawRect(i, i, 240 - (i << 1), 320 - (i << 1));

    // This holds only while the fade waits at full cover for a level to be ready, since nextFrame
    // returns early in that state.
    if ((this.frame == this.frameCount) && (this.fadingIn) && (this.host.screenMode == 8) && (this.host.targetScreen == 8))
    {
      g.setFont(FontMetrics.smallFont);
      GameUtils.drawOutlinedString(g, new StringBuffer().append("\u52a0\u8f7d\u7b2c<").append(this.host.currentLevel).append(">\u5173").toString(), 16777215, 8421504, 120, 150, 17, 2);
    }
  }

  public final void reset()
  {
  }

  public final void update() {
    this.offsetX = (this.offsetY = 0);
    this.frame = 0;
    this.fadingIn = true;
  }

  public final void handleKey(int keyCode) {
  }

  public final void nextFrame()
  {
    Messages.messageBuffer.append("L72");

    if ((this.frame == this.frameCount) && (this.fadingIn))
    {
      switch (this.host.targetScreen) {
      case 5:
        this.host.menuScreen.update();
        break;
      case 8:
        // wait at full cover until the level is ready
        if (!this.host.levelReady)
          return;
        break;
      }

      Messages.messageBuffer.append("L88");
      // Repainting the new screen into the buffer makes paint show it beneath the shrinking
      // rectangles.
      this.host.switchScreen(this.host.targetScreen);
      Messages.messageBuffer.append("L90");
      this.host.paintCurrentScreen(this.host.bufferGraphics);
      Messages.messageBuffer.append("L91");
      // The same call then takes the fade-out branch below, so frame goes from 8 to 9 at once.
      this.fadingIn = false;
    }
    else if (this.frame == this.frameCount << 1) {
      this.host.fading = false;
      this.host.frameCount = 0;
    }

    if (this.fadingIn)
    {
      if (this.frame < this.frameCount) {
        this.frame += 1;
        this.offsetX += this.stepX;
        this.offsetY += this.stepY;
      }
    }
    else if (this.frame < this.frameCount << 1) {
      this.frame += 1;
      this.offsetX -= this.stepX;
      this.offsetY -= this.stepY;
    }
  }
}
