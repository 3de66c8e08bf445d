package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen component driven by the owning GameCanvas through update, paint and key handling, with reset
 * and dispose for its lifecycle.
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

  public abstract void dispose();
}
