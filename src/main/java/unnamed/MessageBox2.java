package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A modal message box in two modes. Mode 0 shows wrapped text and closes on any key; mode 1 shows
 * text with two choices and sends keys to a listener. show sets the text, mode and layout. draw
 * paints the box only while active, and onKey closes it or hands keys on, depending on the mode.
 */
public final class MessageBox2 {
    private GameCanvas game;
    private int mode;
    public boolean active;
    /**
     * Counts draw calls in mode 0; it only advances when duration is not -1.
     */
    private long elapsed;
    private String[] lines;
    private int boxHeight;
    private int boxY;
    private long duration;
    /**
     * Horizontal inset of the mode 0 box on each side, which gives a box 196 px wide on a 240 px
     * screen.
     */
    private int margin = 22;
    private KeyListener callback;

    public MessageBox2(GameCanvas game) {
        this.game = game;
        this.active = false;
    }

    public final void onKey(int key) {
        if (!this.active) return;
        // Mode 0 closes on any key.
        if (this.mode == 0) {
            this.active = false;
            return;
        }
        if (this.mode == 1) {
            // In mode 1 the listener gets the key and is responsible for closing the box; with no
            // listener, any key closes it.
            if (this.callback != null) {
                this.callback.onKey(key);
            } else {
                this.active = false;
            }
        }
    }

    public final void show(String msg) {
        this.show(msg, 0, null);
    }

    public final void show(String msg, int mode, KeyListener listener) {
        this.active = true;
        this.callback = listener;
        // Text is wrapped to 180 px using the small font.
        this.lines = GameUtils.wrapText(msg, FontMetrics.smallFont, 180);
        this.mode = mode;
        // One extra line of padding above and below the text. For example, 3 lines at 16 px give
        // height 80 and, since the subtraction happens before the shift, boxY = (320 - 80) / 2 =
        // 120.
        this.boxHeight = (this.lines.length + 2) * FontMetrics.lineHeight;
        this.boxY = 320 - this.boxHeight >> 1;
        this.elapsed = 0L;
        // -1 turns off the timed close that draw checks.
        this.duration = -1L;
    }

    public final void draw(Graphics g) {
        if (!this.active) return;
        switch (this.mode) {
            case 0:
                this.game.drawTiledArea(g, this.margin, this.boxY, 240 - (this.margin << 1), this.boxHeight, false);
                g.setColor(0);
                for (int i = 0; i < this.lines.length; i++) {
                    g.drawString(this.lines[i], this.margin + 8, this.boxY + FontMetrics.lineHeight * (i + 1), 0);
                }
                // When a duration is set, the box closes on the first draw after elapsed passes
                // it, and nothing is drawn that frame.
                if (this.duration != -1L) {
                    this.elapsed++;
                    if (this.elapsed > this.duration) {
                        this.active = false;
                        return;
                    }
                }
                break;

            case 1:
                this.game.drawTiledArea(g, 20, this.boxY, 200, this.boxHeight, false);
                g.setColor(0);

                int ty = this.boxY + FontMetrics.lineHeight;
                for (int i = 0; i < this.lines.length; i++) {
                    g.drawString(this.lines[i], this.margin + 8, ty, 0);
                    ty += FontMetrics.lineHeight;
                }
                // Two red choice labels are drawn on the line after the text, at the left and
                // right edges of the box.
                g.setColor(0xFF0000);
                g.drawString("是", 30, ty, 0);
                g.drawString("否", 190, ty, 0);
                this.game.buttonBar.setStates((byte)0, (byte)-1, (byte)7);
                break;
        }
    }
}
