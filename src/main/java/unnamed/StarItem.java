/*
 * Holds position, size and tick fields for a star item; the star image is loaded into a static
 * field on the first construction and shared by every later instance.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class StarItem {

    public static Image starImage;

    public int topHeight;

    public int bottomHeight;

    public int width;

    public int twinkleTick;

    public int x;

    public int y;

    public GameCanvas game;

    public StarItem(GameCanvas gameCanvas) {
        // Every new item has the same fixed sizes.
        topHeight = 37;
        bottomHeight = 19;
        width = 30;
        game = gameCanvas;
        if (starImage == null) {
            starImage = GameUtils.loadImage("/item/star.png");
        }
    }
}
