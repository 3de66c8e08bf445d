/*
 * Shows tutorial messages in a box that grows from 16 by 16 pixels to the full 240-pixel width and
 * the text's height, waits for a key, then shrinks back. show picks a message, wraps its text and
 * sets the stage screen's guide and helpOpen flags. update, called each frame, animates the size,
 * and paint draws the box at its current size. handleKey accepts keys only once the box is fully
 * open and sets dismissed to start the shrink. When message 9 finishes shrinking, the game changes
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    private GameCanvas game;
    private GameScreen state;
    /**
     * Set by handleKey to start shrinking; show reads the previous box's value before clearing it.
     */
    public boolean dismissed;
    private int messageIndex;
    /**
     * Scratch rectangle used only inside paint, reset to the full 240 by 320 screen at its end.
     */
    private int panelX = 0;
    private int panelY = 0;
    private int panelWidth = 0;
    private int panelHeight = 0;
    private String[] lines;
    private int targetHeight;
    private int boxHeight;
    private int boxWidth;
    private int centerY;
    /**
     * Header style from the message's leading digit: 0 draws none, while 1 and 2 draw a header
     * part and push the text one row down.
     */
    private int style;
    private byte phase = 0;

    private static byte STATE_IDLE = 0;
    private static byte STATE_ACTIVE = 1;

    /**
     * Each message begins with a digit that show reads as its style; the rest is the text.
     */
    private String[] MESSAGES = new String[] { "", "",
            "1嗯……我叫囧囧，主人叫我坐着缆车去旅游，顺便采访一下沿途遇到的家伙~~~现在是缆车教学，首先，按⑥键前进。",
            "2太棒了！现在按④键倒车试试看。",
            "0不错，按键的时间决定飞车的速度和动力，切记哦，小命都在你手里了。那么，开始旅游喽！顺便来采访一下那些家伙！",
            "0囧……我怎么觉得这些家伙这么不友好啊？喂！那只青蛙！不要挡着我的路啊！", "0哎，请不要随地下，下，下炸弹……（- -b），还是直接冲过去吧……",
            "0又不是万圣节，你吓不到我！不过为了缆车安全我还是躲过去吧。",
            "0嗯，一条蛇在空中飞舞……会飞！？算你厉害，你先！", "0哈哈，胜利过关！我已经是驾车高手了，开始旅行吧！" };

    public MessageBox(GameCanvas game) {
        this.game = game;
        this.game.createScreenParts();
    }

    public final void show(int index, int side) {
        state = game.stageScreen;
        phase = STATE_IDLE;
        state.guideBack = false;
        // If the player was on a forward-key step and the previous box was closed, this box asks
        // for the back key instead.
        if (state.guideForward && dismissed) {
            state.guideBack = true;
            state.guideForward = false;
        }
        messageIndex = index;
        dismissed = false;
        style = MESSAGES[index].charAt(0) - '0';
        // Wraps the text after the style digit to 224 pixels, leaving 8 pixels of the 240-pixel
        // box on each side.
        lines = ResourceUtil.splitByWidth(MESSAGES[index].substring(1), 224,
                0, FontMetrics.smallFont);
        // The target height is the rows plus 8 pixels of padding at each end. For example, 3 lines
        // with a lineHeight of 14 give 42 + 16 = 58.
        targetHeight = (lines.length * FontMetrics.lineHeight + 8) + 8;
        if (style != 0) {
            targetHeight += FontMetrics.lineHeight;
        }
        // Starts small; update grows it toward 240 by targetHeight.
        boxHeight = 16;
        boxWidth = 16;
        // Side 0 puts the box's top 16 pixels below the screen top; any other value puts its
        // bottom 17 pixels above the 320-pixel bottom. With targetHeight 58, centerY is 45 or 274.
        if (side == 0) {
            centerY = (targetHeight >> 1) + 16;
        } else {
            centerY = 320 - (targetHeight >> 1) - 17;
        }
        state.helpOpen = true;
    }

    public final void paint(Graphics graphics) {
        // The box is centred across the 240-pixel width.
        panelX = (240 - boxWidth) >> 1;
        panelY = centerY - (boxHeight >> 1);
        panelWidth = boxWidth;
        panelHeight = boxHeight;
        game.drawTiledArea(graphics, panelX, panelY, panelWidth, panelHeight,
                false);
        panelX += 4;
        panelY += 4;
        panelWidth -= 8;
        panelHeight -= 8;
        graphics.setColor(0);
        int offset = 0;
        if (style == 1) {
            // The header part sits 15 pixels below the box's final top edge.
            game.screenParts.drawParts(graphics, 120, centerY - (targetHeight >> 1)
                    + 15, 39);
            game.screenParts.drawParts(graphics, 119, centerY - (targetHeight >> 1)
                    + 15, 49);
            offset = FontMetrics.lineHeight;
        } else if (style == 2) {
            game.screenParts.drawParts(graphics, 120, centerY - (targetHeight >> 1)
                    + 15, 39);
            game.screenParts.drawParts(graphics, 119, centerY - (targetHeight >> 1)
                    + 15, 47);
            offset = FontMetrics.lineHeight;
        }
        // Text is laid out for the fully open box but clipped to the current inner rectangle, so
        // it is revealed as the box grows.
        graphics.setClip(panelX, panelY, panelWidth, panelHeight);
        for (int row = 0; row < lines.length; row++) {
            graphics.drawString(lines[row], 4 + 4, centerY - (targetHeight >> 1)
                    + 4 + 4 + row * FontMetrics.lineHeight + offset, 0);
        }
        panelX = 0;
        panelY = 0;
        panelWidth = 240;
        panelHeight = 320;
        if (phase == STATE_ACTIVE) {
            game.buttonBar.setStatesAndPaint(graphics, (byte) 0, (byte) -1, (byte) 1);
        }
    }

    public final boolean handleKey(int key) {
        // Ignore keys until the grow animation has finished.
        if (boxWidth != 240 || boxHeight != targetHeight) {
            return false;
        }
        if (phase == STATE_ACTIVE) {
            if (key == -6) {
                return true;
            }
            if (key == -7) {
                return false;
            }
        }
        // Outside the guided steps, any of the keys 4, 5 and 6 or the codes -3, -4 and -5 closes
        // the box.
        if (!state.guideBack && !state.guideForward) {
            if (key == '4' || key == -3 || key == '6' || key == -4 || key == '5'
                    || key == -5) {
                dismissed = true;
                return true;
            }
            return false;
        }
        // Guided steps accept only their own key, 6 or -4 going forward and 4 or -3 going back;
        // returning true means the box was dismissed.
        if (state.guideForward) {
            if (key == '6' || key == -4) {
                dismissed = true;
            } else {
                return false;
            }
        } else if (state.guideBack) {
            if (key == '4' || key == -3) {
                dismissed = true;
            } else {
                return false;
            }
        }
        return true;
    }

    public final void update() {
        if (dismissed) {
            if (boxWidth > 16) {
                // Each step removes half the remaining gap but at least 8 pixels, then clamps; a
                // 240-wide box shrinks by 112, 56, 28, 14, 8 and 8 and ends clamped at 16.
                int delta = (boxWidth - 16) >> 1;
                if (delta < 8) {
                    delta = 8;
                }
                boxWidth -= delta;
                if (boxWidth <= 16) {
                    boxWidth = 16;
                }
            }
            if (boxHeight > 16) {
                int delta = (boxHeight - 16) >> 1;
                if (delta < 8) {
                    delta = 8;
                }
                boxHeight -= delta;
                if (boxHeight <= 16) {
                    boxHeight = 16;
                }
            }
            if (boxWidth == 16 && boxHeight == 16) {
                state.helpOpen = false;
                // Closing message 9 changes the game to screen 16 and skips the rest of this
                // update.
                if (messageIndex == 9) {
                    game.changeScreen(16);
                    return;
                }
            }
        } else {
            if (boxWidth < 240) {
                // Growing mirrors the shrink: the width goes 16, 128, 184, 212, 226, 234 and is
                // clamped to 240 on the next step.
                int delta = (240 - boxWidth) >> 1;
                if (delta < 8) {
                    delta = 8;
                }
                boxWidth += delta;
                if (boxWidth >= 240) {
                    boxWidth = 240;
                }
            }
            // The grow step stops at targetHeight, which is the same value handleKey waits for.
            if (boxHeight < targetHeight) {
                int delta = (targetHeight - boxHeight) >> 1;
                if (delta < 8) {
                    delta = 8;
                }
                boxHeight += delta;
                if (boxHeight >= targetHeight) {
                    boxHeight = targetHeight;
                }
            }
        }
    }
}
