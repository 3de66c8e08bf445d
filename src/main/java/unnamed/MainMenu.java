/*
 * Runs the main menu: a short intro animation, then a column of seven items where one animated
 * sprite shows the selected item and the others are drawn as still frames. update loads the sprite
 * and dialog and must run before paint or nextFrame; reset releases them. nextFrame counts intro
 * ticks, then advances the sprite, and when a confirm sequence started by handleKey reaches its
 * end it performs the selected item's screen change. While the dialog is active it receives every
 * key and is painted over the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends Widget {
    /**
     * Intro tick counter, raised by nextFrame from 0 up to introFrames * frameDivisor and then
     * left at that value.
     */
    private int ticks;
    /**
     * True from a confirming key press until nextFrame runs the item's action; handleKey ignores
     * keys meanwhile.
     */
    private boolean confirming;
    private int frameDivisor;
    private int introFrames;
    private boolean introPlaying;
    private int selectedIndex;
    private AnimatedSprite sprite;
    /**
     * Per item, the idle sequence start and the confirm sequence start; for the sound toggle the
     * second value is also its idle look while sound is off.
     */
    private int[][] itemFrameRanges;
    /**
     * Still-frame part numbers indexed by item id, with the extra last entry used for the sound
     * toggle while sound is on.
     */
    private int[] frameOffsets;
    private static byte ITEM_TOGGLE = 3;
    private static byte ITEM_MORE_GAMES = 2;
    /**
     * Maps display slot to item id; it is the identity here, so slot i shows item i.
     */
    private static byte[] itemOrder = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
    private static final int ITEM_COUNT = itemOrder.length;
    private int[][] itemPositions = new int[][] { { 13, 10 }, { 50, 50 },
            { 21, 97 }, { 92, 140 }, { 41, 187 }, { 69, 235 }, { 41, 282 } };
    private MessageBox2 dialog;

    { // instance initializer
        frameDivisor = 1;
        introFrames = 4;
        introPlaying = true;
        selectedIndex = 0;
        itemFrameRanges = new int[][] { { 1, 2 }, { 8, 9 }, { 20, 21 },
                { 5, 6 }, { 11, 12 }, { 14, 15 }, { 17, 18 } };
        frameOffsets = new int[] { 0, 11, 31, 6, 21, 16, 26, 5 };
    }

    public MainMenu(GameCanvas game) {
        super(game);
    }

    private void drawItems(Graphics graphics, int offsetX, int offsetY,
            int skip) {
        for (int i = 0; i < ITEM_COUNT; i++) {
            // Passing -1 draws every item; otherwise the given slot is left out because the
            // animated sprite paints it.
            if (skip == -1 || i != skip) {
                if (itemOrder[i] == ITEM_TOGGLE && host.soundPlayer.soundOn) {
                    sprite.drawParts(graphics,
                            itemPositions[i][0] + offsetX, itemPositions[i][1],
                            frameOffsets[frameOffsets.length - 1]);
                } else {
                    sprite.drawParts(graphics,
                            itemPositions[i][0] + offsetX, itemPositions[i][1],
                            frameOffsets[itemOrder[i]]);
                }
            }
        }
    }

    public final void paint(Graphics graphics) {
        if (introPlaying) {
            // Intro phases by tick: 0 shows the title at 20, 1 the title at 175 with items shifted
            // 80 pixels right, 2 and 3 the background with items shifted 20 left; with
            // frameDivisor 1 this lasts four frames.
            if (ticks / frameDivisor == 0) {
                host.introScreen.drawTitle(graphics, 20);
            } else if (ticks / frameDivisor == 1) {
                host.introScreen.drawTitle(graphics, 175);
                drawItems(graphics, 80, 0, -1);
            } else if (ticks / frameDivisor == 2 || ticks / frameDivisor == 3) {
                host.drawBackground(graphics);
                drawItems(graphics, -20, 0, -1);
            }
        } else {
            host.drawBackground(graphics);
            drawItems(graphics, 0, 0, selectedIndex);
            sprite.paint(graphics, itemPositions[selectedIndex][0],
                    itemPositions[selectedIndex][1]);
        }
        if (dialog != null && dialog.active) {
            dialog.draw(graphics);
        }
    }

    public final void reset() {
        if (sprite != null) {
            sprite.release();
            sprite = null;
        }
        dialog = null;
    }

    public final void update() {
        // The score is zeroed every time the menu is loaded.
        host.stageScreen.score = 0;
        short[][][] cube = ResourceUtil.readShortCube("/mainmenu.dat");
        sprite = new AnimatedSprite(host, GameUtils.loadImage("/mainmenu.png"),
                cube[0][0], cube[1], cube[2]);
        dialog = new MessageBox2(host);
    }

    public final void handleKey(int key) {
        if (dialog != null && dialog.active) {
            dialog.onKey(key);
            return;
        }
        // Keys do nothing until the intro has finished, and nothing while a confirm sequence
        // plays.
        if (ticks < introFrames * frameDivisor || confirming) {
            return;
        }
        switch (key) {
        case -1: // up
            // Up wraps from slot 0 to slot 6 and down wraps from 6 to 0; the idle sequence then
            // switches to the new item.
            selectedIndex = (selectedIndex - 1 == -1) ? ITEM_COUNT - 1
                    : selectedIndex - 1;
            refreshSprite();
            break;
        case -2: // down
            selectedIndex = (selectedIndex + 1 == ITEM_COUNT) ? 0
                    : selectedIndex + 1;
            refreshSprite();
            break;
        case -5: // fire
        case -6: // left soft key
            // The sound toggle and more-games items act at once and never set confirming, so the
            // switch in nextFrame has no cases for them.
            if (itemOrder[selectedIndex] == ITEM_TOGGLE) {
                host.soundPlayer.soundOn = !host.soundPlayer.soundOn;
                // Turning sound off also stops playback; refreshSprite then picks the on or off
                // look.
                if (!host.soundPlayer.soundOn) {
                    host.soundPlayer.stop();
                }
                refreshSprite();
            } else if (itemOrder[selectedIndex] == ITEM_MORE_GAMES) {
                PromptListener prompt = new PromptListener(this);
                dialog.show("进入“更多游戏”会退出游戏，是否退出？", 1, prompt);
            } else {
                // Plays the selected item's confirm sequence once. The action runs in nextFrame
                // after the sequence reaches its end.
                confirming = true;
                sprite.setSequence(itemFrameRanges[itemOrder[selectedIndex]][1],
                        1);
            }
            break;
        default:
            break;
        }
    }

    public final void nextFrame() {
        if (introPlaying) {
            // After introFrames * frameDivisor ticks the intro ends, and the intro screen is
            // released. Its reference is cleared so it is not painted again.
            if (ticks < introFrames * frameDivisor) {
                ticks++;
            } else if (ticks == introFrames * frameDivisor) {
                introPlaying = false;
                sprite.setSequence(
                        itemFrameRanges[itemOrder[selectedIndex]][0], -1);
                host.introScreen.nextFrame();
                host.introScreen = null;
            }
            return;
        }
        // Until a confirm sequence has reached its end the sprite just advances; on the frame that
        // runs the action it does not advance.
        if (!confirming || !sprite.atEnd) {
            sprite.nextFrame();
            return;
        }
        switch (itemOrder[selectedIndex]) {
        case 0:
            host.changeScreen(6);
            break;
        case 1:
            // Items 1, 4 and 5 record the current screen in returnScreen before switching, and 4
            // and 5 also set the help screen's variant.
            host.newScoreRow = -1;
            host.returnScreen = host.screenMode;
            host.changeScreen(1);
            break;
        case 4:
            host.returnScreen = host.screenMode;
            host.helpScreen.variant = 2;
            host.changeScreen(3);
            break;
        case 5:
            host.returnScreen = host.screenMode;
            host.helpScreen.variant = 1;
            host.changeScreen(4);
            break;
        case 6:
            host.saveProgress();
            // With Config.useExitScreen, a new LevelScreen is created instead of switching to screen 10.
            if (Config.useExitScreen) {
                host.setCurrentScreen(new LevelScreen(host));
                refreshSprite();
            } else {
                host.switchScreen(10);
            }
            break;
        }
        // Cleared after any action so keys are accepted again.
        confirming = false;
    }

    private void refreshSprite() {
        int frame = 0;
        // The sound toggle with sound off uses the second value of its range; every other case
        // uses the first.
        if (itemOrder[selectedIndex] == ITEM_TOGGLE && !host.soundPlayer.soundOn) {
            frame = itemFrameRanges[itemOrder[selectedIndex]][1];
        } else {
            frame = itemFrameRanges[itemOrder[selectedIndex]][0];
        }
        sprite.setSequence(frame, -1);
    }

    public final void resetSprite() {
        // Unlike refreshSprite, always picks the first value, even for the sound toggle with sound
        // off.
        sprite.setSequence(itemFrameRanges[itemOrder[selectedIndex]][0], -1);
    }

    /**
     * Static accessor for the private dialog, for package code that holds a menu reference.
     */
    static MessageBox2 dialogOf(MainMenu menu) {
        return menu.dialog;
    }
}
