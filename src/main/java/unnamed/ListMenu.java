/*
 * Draws a pop-up list of strings in a 75 px wide panel above the button bar and tracks the
 * highlighted row. selectByKey moves the highlight with wrap-around and reports a pick or a
 * dismissal by changing visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu {
    public String[] items;
    public boolean visible;
    public int selected;
    public int count;
    public GameCanvas game;

    public ListMenu(GameCanvas game, String[] items) {
        this.items = items;
        this.count = items.length;
        this.game = game;
    }

    public final void draw(Graphics g) {
        // The box height is one line per item plus 2 px. It sits so its bottom meets the button
        // bar; for example, with 4 items, 14 px lines and a 30 px bar, boxY = 320 - 56 - 30 - 2 =
        // 232.
        int boxY = 320 - FontMetrics.lineHeight * this.count - this.game.buttonBar.barHeight - 2;
        g.setColor(0xFFFFFF);
        g.fillRect(0, boxY, 75, FontMetrics.lineHeight * this.count + 2);
        GameCanvas.drawPanel(g, 0, boxY, 75, FontMetrics.lineHeight * this.count + 2, false);

        int ty = boxY + 2;
        for (int i = 0; i < this.items.length; i++) {
            if (i == this.selected) {
                g.setColor(0xEDCAAA);
                g.fillRect(0, ty, 75, FontMetrics.lineHeight);
            }
            g.setColor(0);
            // Subtraction binds before the shift, so this is (75 - width) / 2. A 35 px string
            // starts at x 20, centered in the box.
            int tx = 75 - FontMetrics.smallFont.stringWidth(this.items[i]) >> 1;
            g.drawString(this.items[i], tx, ty, 0);
            ty += FontMetrics.lineHeight;
        }
    }

    /**
     * Up and down move the selection; fire or the left soft key hides the menu and returns the
     * chosen row, the right soft key hides it and returns -1. Any other key returns -1.
     */
    public final int selectByKey(int key) {
        switch (key) {
            case -1:
                // Adding count before the modulo keeps the result non-negative, so moving up from
                // row 0 of 4 goes to row 3.
                this.selected = (this.selected + this.count - 1) % this.count;
                break;
            case -2:
                this.selected = (this.selected + 1) % this.count;
                break;
            case -5:
            case -6:
                this.visible = false;
                return this.selected;
            case -7:
            case -11:
                this.visible = false;
                break;
        }
        return -1;
    }
}
