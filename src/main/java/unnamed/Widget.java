package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen component driven by the owning GameCanvas: update when it is entered, paint, key
 * handling and nextFrame once each frame, and reset when it is left.
 */
public abstract class Widget
{
  protected GameCanvas host;

  public Widget(GameCanvas host)
  {
    this.host = host;
  }

  public abstract void update();

  public abstract void reset();

  public abstract void paint(Graphics g);

  public abstract void handleKey(int key);

  public abstract void nextFrame();
}
