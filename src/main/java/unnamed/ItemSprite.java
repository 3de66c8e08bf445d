/*
 * Holds a position, a speed value and the owning game for one item; the first constructor call
 * loads the item image into static fields shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemSprite
{
  public int driftSpeed;
  public int xPos;
  public int yPos;
  public static Image itemImage = null;
  public static int itemImageWidth;
  public GameCanvas owner;

  public ItemSprite(GameCanvas game)
  {
    if (itemImage == null)
    {
      itemImage = GameUtils.loadImage("/item/yun.png");
      itemImageWidth = itemImage.getWidth();
    }
    this.owner = game;
  }
}
