/*
 * Shows a scrollable list of mail entries inside a rectangle held in bounds as x, y, width and
 * height. setItems must run before paint, selectedItem or the move methods, because they read
 * items, bounds and visibleCount, which it sets. moveUp and moveDown keep selected inside a window
 * that starts at scrollOffset and spans visibleCount rows. paint draws that window one row at a
 * time through drawItem, then steps animFrame, which drawItem uses to nudge the arrow on the
 * selected row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MailList {
    /**
     * Rectangle as {x, y, width, height}; every row uses x and width, and index 3 limits how many
     * rows fit.
     */
    public int[] bounds;
    public int count;
    public int selected;
    public int scrollOffset;
    public int itemHeight;
    public NewsEntry[] items;
    public int visibleCount;
    /**
     * Counts 0 to 8 and wraps, one step per paint call; the selected row's arrow is shifted 2
     * pixels while it is 3 or less.
     */
    public int animFrame;
    /**
     * Shared by every instance and loaded only by the first constructor that finds them null.
     */
    private static Image openIcon;
    private static Image closedIcon;
    public GameCanvas canvas;
    { // instance initializer
        itemHeight = 70;
    }

    public MailList(GameCanvas canvas) {
        if (openIcon == null) {
            openIcon = GameUtils.loadImage("/mail1.png");
        }
        if (closedIcon == null) {
            closedIcon = GameUtils.loadImage("/mail0.png");
        }
        this.canvas = canvas;
    }

    public final void clear() {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            items = null;
        }
    }

    /**
     * Takes the entries of the vector and shows as many whole rows as fit the bounds' height.
     */
    public final void setItems(int[] bounds, Vector entries) {
        this.bounds = bounds;
        count = entries.size();
        items = new NewsEntry[count];
        entries.copyInto(items);
        selected = 0;
        scrollOffset = 0;
        // Each row takes itemHeight plus a 6-pixel gap, so a 250-pixel-high area fits 250 / 76 = 3
        // rows; with fewer entries than that, only the entries are shown.
        visibleCount = Math.min(count, bounds[3] / (itemHeight + 6));
    }

    public final NewsEntry selectedItem() {
        return items[selected];
    }

    public final void paint(Graphics graphics, int y0) {
        if (count == 0) {
            return;
        }
        int x = bounds[0] + 47;
        int y = bounds[1] + 8;
        // Only one scroll hint is drawn: the part at the bottom while rows remain below the
        // window, otherwise the part at the top once the list has scrolled.
        if (visibleCount + scrollOffset < count) {
            canvas.screenParts.drawParts(graphics, 120, bounds[1] + bounds[3] - 15,
                    36);
        } else if (scrollOffset > 0) {
            canvas.screenParts.drawParts(graphics, 120, y - 2, 35);
        }
        for (int i = 0; i < visibleCount; i++) {
            int index = i + scrollOffset;
            if (index == selected) {
                drawItem(items[index], x, y, graphics, true, index);
            } else {
                drawItem(items[index], x, y, graphics, false, index);
            }
            y += itemHeight + 6;
        }
        // drawItem leaves the clip narrowed to the last row, so it is widened back to the full 240
        // by 320 screen.
        graphics.setClip(0, 0, 240, 320);
        if (animFrame >= 8) {
            animFrame = 0;
        } else {
            animFrame++;
        }
    }

    public void drawItem(NewsEntry item, int x, int y, Graphics graphics,
            boolean selected, int index) {
        if (item == null) {
            return;
        }
        // The panel fills the whole row, then icon and text are clipped 4 pixels short of its
        // right edge.
        graphics.setClip(bounds[0], y, bounds[2], itemHeight);
        GameCanvas.drawPanel(graphics, bounds[0], y, bounds[2], itemHeight,
                false);
        graphics.setClip(bounds[0], y, bounds[2] - 4, itemHeight);
        if (item.read) {
            graphics.drawImage(openIcon, bounds[0] + 5, y + 5, 0);
        } else {
            graphics.drawImage(closedIcon, bounds[0] + 5, y + 5, 0);
        }
        graphics.setColor(0);
        // The position label is 1-based, so the third of five entries reads 3/5.
        drawShadowText(graphics, (index + 1) + "/" + count, bounds[0] + 5,
                y + 25, 0);
        graphics.setColor(0);
        drawShadowText(graphics, item.title, x, y, 0);
        y += FontMetrics.lineHeight;
        graphics.drawString(item.context, x, y, 0);
        y += FontMetrics.lineHeight;
        graphics.setColor(0xff0000);
        // Time goes on the third line, anchored by its right edge 10 pixels inside the row.
        graphics.drawString(item.time, bounds[0] + bounds[2] - 10, y, Graphics.RIGHT | Graphics.TOP);
        y += -3;
        if (selected) {
            if (animFrame > 3) {
                graphics.drawImage(canvas.arrowImage, bounds[0] + bounds[2]
                        - 30, y, 0);
            } else {
                graphics.drawImage(canvas.arrowImage,
                        bounds[0] + bounds[2] - 30 + 2, y + 2, 0);
            }
        }
    }

    private static void drawShadowText(Graphics graphics, String text, int x,
            int y, int anchor) {
        // Drawing the string twice, one pixel apart horizontally, thickens the text.
        graphics.drawString(text, x, y, 0);
        graphics.drawString(text, x + 1, y, 0);
    }

    public void moveUp() {
        if (count == 0) {
            return;
        }
        if (selected > 0) {
            selected--;
            // Scroll up only when the selection moves above the first visible row.
            if (selected < scrollOffset) {
                scrollOffset--;
            }
        }
    }

    public void moveDown() {
        if (count == 0) {
            return;
        }
        // Moves the selection down one entry and scrolls when it passes the bottom. At the last
        // entry nothing changes.
        if (selected < count - 1) {
            selected++;
            if (selected >= scrollOffset + visibleCount) {
                scrollOffset++;
            }
        }
    }
}
