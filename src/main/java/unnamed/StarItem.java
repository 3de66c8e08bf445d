package unnamed;

import javax.microedition.lcdui.Image;

public final class StarItem {

    public static Image starImage;

    public int offsetX;

    public int offsetY;

    public int offsetZ;

    public int angle;

    public int state;

    public int frame;

    public GameCanvas game;

    public StarItem(GameCanvas gameCanvas) {
        // Every new item starts at the same fixed offsets.
        offsetX = 37;
        offsetY = 19;
        offsetZ = 30;
        game = gameCanvas;
        // The star image is shared by all instances and loaded only once, by the first item
        // constructed.
        if (starImage == null) {
            starImage = GameUtils.loadImage("/item/star.png");
        }
    }
}
