/*
 * Keeps one shared world of level actors, falling enemies and bullets, and each tick moves, draws
 * and hit-tests them against the player. getInstance creates the single instance and binds the
 * static engine and player. update advances each non-collected sprite by its type, then moves
 * bullets and enemies and flags which ones overlap the 240 by 320 screen, and finally runs
 * updateCollisions. render reads those on-screen flags, so it shows the state the last update
 * left. Hit tests place per-type, per-frame boxes from frameBoxes against two boxes around the
 * player's current path point. A hit either triggers fireVolley with a sound or
 * playAttackAnimation with the returned side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton holding the level's actors, projectiles and sprite data.
 * Draws and updates them and checks their collisions with the player.
 */
public final class GameWorld {

    /**
     * Set only by the first getInstance call, so later calls with another canvas leave it
     * unchanged. It supplies the frame counter and the sound lookups.
     */
    public static GameCanvas engine;
    /**
     * The stage screen whose path point, scroll and flags drive the drawing offsets and every
     * collision test. getInstance fills it from the passed canvas whenever it is still null.
     */
    public static GameScreen player;
    /**
     * Level actors, whose type selects the drawing, movement and hit-test case. render and update
     * skip null and collected entries.
     */
    public Actor[] sprites;
    /**
     * One animation per enemy slot, at the same index as the enemies array.
     */
    public AnimatedSprite[] enemyAnimations;
    /**
     * Bullet slots: [0],[1] are the origin, and x = -1 marks a free slot. [2],[3] hold the offset
     * travelled and [4],[5] the offset added each tick. [6] is a frame in frameBoxes[9], and [7]
     * is set to 1 by update while the bullet is on screen, which render needs before drawing it.
     */
    public int[][] bullets;
    /**
     * Enemy slots: [0] is x, and -1 marks a free slot. [1] is y, [2] is a fall counter that grows
     * each tick, and [3] is an on-screen flag that update writes and render reads.
     */
    public int[][] enemies;
    public short[][] frameCoords;
    public short[][][] partTables;
    public short[][][] frames;
    /**
     * Hit boxes per actor type and frame, stored as left, top, right and bottom offsets from the
     * owner's position. Enemies use the boxes of type 5 and bullets those of type 9.
     */
    public short[][][] frameBoxes;
    public AnimatedSprite animation;
    public byte[][] actorEntries;
    public Image[] images = new Image[17];
    public Image[] tileImages = new Image[16];
    private static GameWorld instance;

    /**
     * Returns the singleton game world instance
     */
    public static GameWorld getInstance(GameCanvas gameCanvas) {
        // The first call fixes engine and creates the instance.
        if (instance == null) {
            engine = gameCanvas;
            instance = new GameWorld();
        }
        // The player check runs on every call, so player is filled from this canvas's stageScreen
        // even when the instance already existed.
        if (player == null) {
            player = gameCanvas.stageScreen;
        }
        return instance;
    }

    /**
     * Renders all game world elements including sprites, enemies, and projectiles
     */
    public final void render(Graphics g) {
        // Render enemies
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; i++) {
                // Flag [3] is set by update only while the enemy's box overlaps the screen and is
                // cleared when the slot is freed, so off-screen and removed enemies are skipped.
                if (this.enemies[i][3] == 1) {
                    // Enemies and bullets are offset by RouteFinder's map scroll, while most
                    // actors below use the player's scrollX and scrollY.
                    this.enemyAnimations[i].paintCurrent(g, RouteFinder.scrollX + this.enemies[i][0], RouteFinder.scrollY + this.enemies[i][1]);
                }
            }
        }

        // Render bullets
        if (this.bullets != null) {
            for (int i = 0; i < this.bullets.length; i++) {
                if (this.bullets[i][7] == 1) {
                    // Drawn at origin plus travelled offset, using frame [6] of the shared bullet
                    // animation.
                    this.animation.paintFrame(g, RouteFinder.scrollX + this.bullets[i][0] + this.bullets[i][2], RouteFinder.scrollY + this.bullets[i][1] + this.bullets[i][3], this.bullets[i][6]);
                }
            }
        }

        // Render sprites
        for (int i = 0; i < this.sprites.length; i++) {
            // Collected actors are neither drawn here nor updated.
            if (this.sprites[i] != null && !this.sprites[i].collected) {
                Actor actor = this.sprites[i];

                // Types 13 and 14, and any value without a case, draw nothing. Most types draw
                // part 0, types 3 and 7 draw two parts and type 12 draws four, each part only
                // while its visible flag is set.
                switch (actor.type) {
                case 0:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 1:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 2:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 3:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    if (actor.visible[1]) {
                        actor.sprites[1].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 4:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 5:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 6:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 7:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    if (actor.visible[1]) {
                        actor.sprites[1].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 8:
                    // Drawn at a path point instead of its own position
                    if (actor.visible[0]) {
                        // Coordinates come from the player's path table at actor.progress and use
                        // the map scroll, not the player's scroll.
                        actor.sprites[0].paintCurrent(g, RouteFinder.scrollX + player.pathPoints[actor.progress][0], RouteFinder.scrollY + player.pathPoints[actor.progress][1]);
                    }
                    break;
                case 9:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 10:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 11:
                    // Head frame on the circle, followed by a trail of frame 48 pieces
                    int frameIndex = actor.angle / 15 % 24 + 24 * (engine.frameCount % 2);
                    // A point on a circle of the given radius around the actor's x and y, where
                    // the radius times the table value is divided by 10000 to give pixels.
                    int x = player.scrollX + actor.x + actor.radius * FontMetrics.cosineTable[actor.angle] / 10000;
                    // Sine is subtracted because screen y grows downward, so positive sines move
                    // the point up.
                    int y = player.scrollY + actor.y - actor.radius * FontMetrics.sineTable[actor.angle] / 10000;
                    // The head is drawn only if its frame box, placed at the computed point,
                    // overlaps the 240 by 320 screen. The visible flag is not consulted for this
                    // type.
                    if (GameUtils.rectsOverlap(actor.world.frameBoxes[actor.type][frameIndex][0] + x, actor.world.frameBoxes[actor.type][frameIndex][1] + y, actor.world.frameBoxes[actor.type][frameIndex][2] + x, actor.world.frameBoxes[actor.type][frameIndex][3] + y, 0, 0, 240, 320)) {
                        actor.sprites[0].paintFrame(g, x, y, frameIndex);
                    }
                    // Draws copies - 1 trail pieces, because the head counts as the first copy.
                    for (int i1 = 1; i1 < actor.copies; i1++) {
                        // Each trail piece lags the head by step * i1 degrees, against the
                        // direction of travel; adding 360 keeps the index non-negative before the
                        // modulo, and % 360 wraps it to 0 to 359.
                        int x2 = player.scrollX + actor.x + actor.radius * FontMetrics.cosineTable[(360 + actor.angle + actor.spacing * i1 * (actor.speed > 0 ? -1 : 1)) % 360] / 10000;
                        // Example: with angle 10, spacing 20 and a positive speed, piece 2 uses
                        // (360 + 10 - 40) % 360 = 330.
                        int y2 = player.scrollY + actor.y - actor.radius * FontMetrics.sineTable[(360 + actor.angle + actor.spacing * i1 * (actor.speed > 0 ? -1 : 1)) % 360] / 10000;
                        // Trail pieces are all frame 48 and are culled against the screen the same
                        // way as the head.
                        if (GameUtils.rectsOverlap(actor.world.frameBoxes[actor.type][48][0] + x2, actor.world.frameBoxes[actor.type][48][1] + y2, actor.world.frameBoxes[actor.type][48][2] + x2, actor.world.frameBoxes[actor.type][48][3] + y2, 0, 0, 240, 320)) {
                            actor.sprites[0].paintFrame(g, x2, y2, 48);
                        }
                    }
                    break;
                case 12:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    if (actor.visible[1]) {
                        actor.sprites[1].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    if (actor.visible[2]) {
                        actor.sprites[2].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    if (actor.visible[3]) {
                        actor.sprites[3].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 15:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                case 16:
                    if (actor.visible[0]) {
                        actor.sprites[0].paintCurrent(g, player.scrollX + actor.x, player.scrollY + actor.y);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Updates game world state, sprite animations, and collision detection
     */
    public final void update() {
        // Read once, so every hit test this tick, including updateCollisions, uses the same player
        // path point.
        int playerPathIndex = player.currentNode;
        short[][] pathPoints = player.pathPoints;

        // Update all sprites
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; i++) {
                if (this.sprites[i] != null && !this.sprites[i].collected) {
                    Actor actor = this.sprites[i];

                    // Each type runs its own per-tick behaviour on the Actor; types without a case
                    // only get updateVisibility.
                    switch (actor.type) {
                    case 0:
                        actor.sprites[0].nextFrame();
                        break;
                    case 1:
                        // Scrolls left and wraps around past the map's right edge
                        actor.sprites[0].nextFrame();
                        actor.x -= 2;
                        // Example: at x = -13 the actor is moved to mapPixelWidth + 12 and comes
                        // back in from the right.
                        if (actor.x < -12) {
                            actor.x = RouteFinder.mapPixelWidth + 12;
                        }
                        break;
                    case 2:
                        actor.animate();
                        break;
                    case 3:
                        actor.driftDown();
                        break;
                    case 4:
                        actor.driftUp();
                        break;
                    case 5:
                        actor.fireAtPlayer();
                        break;
                    case 6:
                        actor.patrol();
                        break;
                    case 7:
                        actor.animatePair();
                        break;
                    case 8:
                        actor.advance();
                        break;
                    case 9:
                        actor.spawnItems();
                        break;
                    case 10:
                        actor.idle();
                        break;
                    case 11:
                        actor.step();
                        break;
                    case 12:
                        actor.animateQuad();
                        break;
                    case 15:
                        actor.pulse();
                        break;
                    case 16:
                        actor.collect();
                        break;
                    }

                    // Runs for every non-collected actor after its type step, whatever the type.
                    actor.updateVisibility();
                }
            }
        }

        // Update bullets
        if (this.bullets != null) {
            for (int i = 0; i < this.bullets.length; i++) {
                // Free slots, where x = -1, are skipped entirely.
                if (this.bullets[i][0] != -1) {
                    // The origin in [0],[1] stays fixed, so the range check below measures the
                    // distance from where the bullet started.
                    this.bullets[i][2] = this.bullets[i][2] + this.bullets[i][4];
                    this.bullets[i][3] = this.bullets[i][3] + this.bullets[i][5];

                    // Bullets that travelled more than 200 pixels are dropped
                    if (this.bullets[i][2] * this.bullets[i][2] + this.bullets[i][3] * this.bullets[i][3] > 40000) {
                        this.bullets[i][0] = -1;
                    }

                    // The on-screen test adds the map scroll to the world position. A bullet that
                    // expired just above also falls to the else branch, which clears flag [7] so
                    // render stops drawing it.
                    if (this.bullets[i][0] != -1 && GameUtils.rectsOverlap(this.frameBoxes[9][this.bullets[i][6]][0] + this.bullets[i][0] + this.bullets[i][2] + RouteFinder.scrollX, this.frameBoxes[9][this.bullets[i][6]][1] + this.bullets[i][1] + this.bullets[i][3] + RouteFinder.scrollY, this.frameBoxes[9][this.bullets[i][6]][2] + this.bullets[i][0] + this.bullets[i][2] + RouteFinder.scrollX, this.frameBoxes[9][this.bullets[i][6]][3] + this.bullets[i][1] + this.bullets[i][3] + RouteFinder.scrollY, 0, 0, 240, 320)) {
                        this.bullets[i][7] = 1;
                        // Hits are tested only for on-screen bullets, and only while
                        // player.canFire() is true.
                        if (player.canFire()) {
                            // Tests the lower box around the player's path point first, spanning x
                            // - 10 to x + 10 and y + 11 to y + 24, in world coordinates without
                            // scroll.
                            int side = GameUtils.collisionSide(player.flashing, this.frameBoxes[9][this.bullets[i][6]][0] + this.bullets[i][0] + this.bullets[i][2], this.frameBoxes[9][this.bullets[i][6]][1] + this.bullets[i][1] + this.bullets[i][3], this.frameBoxes[9][this.bullets[i][6]][2] + this.bullets[i][0] + this.bullets[i][2], this.frameBoxes[9][this.bullets[i][6]][3] + this.bullets[i][1] + this.bullets[i][3], pathPoints[playerPathIndex][0] - 10, pathPoints[playerPathIndex][1] + 11, pathPoints[playerPathIndex][0] + 10, pathPoints[playerPathIndex][1] + 24);
                            if (side == 0) {
                                // The smaller upper box, spanning x - 4 to x + 3 and y - 4 to y +
                                // 10, is tried only when the lower box returns 0, so any lower-box
                                // result takes precedence.
                                side = GameUtils.collisionSide(player.flashing, this.frameBoxes[9][this.bullets[i][6]][0] + this.bullets[i][0] + this.bullets[i][2], this.frameBoxes[9][this.bullets[i][6]][1] + this.bullets[i][1] + this.bullets[i][3], this.frameBoxes[9][this.bullets[i][6]][2] + this.bullets[i][0] + this.bullets[i][2], this.frameBoxes[9][this.bullets[i][6]][3] + this.bullets[i][1] + this.bullets[i][3], pathPoints[playerPathIndex][0] - 4, pathPoints[playerPathIndex][1] - 4, pathPoints[playerPathIndex][0] + 3, pathPoints[playerPathIndex][1] + 10);
                            }

                            // A result of -1 calls fireVolley and plays sound 9; any other nonzero
                            // side plays the attack animation for that side; 0 does nothing.
                            if (side == -1) {
                                player.fireVolley();
                                GameWorld.engine.getSoundPath(9);
                            } else if (side != 0) {
                                player.playAttackAnimation(side);
                            }
                        }
                    } else {
                        this.bullets[i][7] = 0;
                    }
                }
            }
        }

        // Update enemies
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; i++) {
                if (this.enemies[i][0] != -1) {
                    // Falls by half the counter, which grows by one each tick, so the drop speeds
                    // up. Counters 0 and 1 move 0 pixels, 2 and 3 move 1 pixel, and 4 moves 2.
                    this.enemies[i][1] = this.enemies[i][1] + (this.enemies[i][2] >> 1);
                    this.enemies[i][2]++;

                    // Once the enemy is more than 10 pixels below the map bottom, its slot is
                    // freed and hidden.
                    if (this.enemies[i][1] > RouteFinder.mapPixelHeight + 10) {
                        this.enemies[i][0] = -1;
                        this.enemies[i][3] = 0;
                    }

                    if (this.enemies[i][0] != -1) {
                        this.enemyAnimations[i].nextFrame();
                        // A frameIndex of -1 is read as frame 0, so the box lookup stays in range.
                        int frameIndex = this.enemyAnimations[i].frameIndex == -1 ? 0 : this.enemyAnimations[i].frameIndex;

                        // The box comes from frameBoxes[5] for the sprite frame that the enemy's
                        // current sequence shows.
                        if (GameUtils.rectsOverlap(this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][0] + this.enemies[i][0] + RouteFinder.scrollX, this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][1] + this.enemies[i][1] + RouteFinder.scrollY, this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][2] + this.enemies[i][0] + RouteFinder.scrollX, this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][3] + this.enemies[i][1] + RouteFinder.scrollY, 0, 0, 240, 320)) {
                            this.enemies[i][3] = 1;
                            if (player.canFire()) {
                                int side = GameUtils.collisionSide(player.flashing, this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][0] + this.enemies[i][0], this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][1] + this.enemies[i][1], this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][2] + this.enemies[i][0], this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][3] + this.enemies[i][1], pathPoints[playerPathIndex][0] - 10, pathPoints[playerPathIndex][1] + 11, pathPoints[playerPathIndex][0] + 10, pathPoints[playerPathIndex][1] + 24);
                                if (side == 0) {
                                    side = GameUtils.collisionSide(player.flashing, this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][0] + this.enemies[i][0], this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][1] + this.enemies[i][1], this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][2] + this.enemies[i][0], this.frameBoxes[5][this.enemyAnimations[i].sequences[this.enemyAnimations[i].sequence][frameIndex]][3] + this.enemies[i][1], pathPoints[playerPathIndex][0] - 4, pathPoints[playerPathIndex][1] - 4, pathPoints[playerPathIndex][0] + 3, pathPoints[playerPathIndex][1] + 10);
                                }

                                if (side == -1) {
                                    player.fireVolley();
                                    // Same two-box test as for bullets, but a -1 result plays
                                    // sound 5.
                                    GameWorld.engine.getSoundPath(5);
                                } else if (side != 0) {
                                    player.playAttackAnimation(side);
                                }
                            }
                        } else {
                            this.enemies[i][3] = 0;
                        }
                    }
                }
            }
        }

        // Runs after all movement, so actor hits use this tick's positions.
        updateCollisions(playerPathIndex, pathPoints);
    }

    /**
     * Checks the player's hitboxes against the visible parts of each sprite
     * and applies the result to the player.
     */
    private void updateCollisions(int playerPathIndex, short[][] pathPoints) {
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; i++) {
                // Types 5, 9, 11 and 15, and any value without a case, are never hit-tested here.
                switch (this.sprites[i].type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 10:
                case 12:
                case 16:
                    // Up to four parts per actor are tested, each only if it exists and its
                    // visible flag is set.
                    for (int j = 0; j < 4; j++) {
                        if (this.sprites[i].sprites[j] != null && this.sprites[i].visible[j]) {
                            // Type 16 is tested even while the player cannot fire; every other
                            // type needs canFire().
                            if (player.canFire() || this.sprites[i].type == 16) {
                                int rightInset = 0;

                                // Part 0 of kind 7 has its right edge pulled in by 15 pixels
                                if (this.sprites[i].type == 7 && j == 0) {
                                    rightInset = -15;
                                }
                                int frameIndex = this.sprites[i].sprites[j].frameIndex == -1 ? 0 : this.sprites[i].sprites[j].frameIndex;
                                // Actor boxes are in world coordinates, with rightInset added to
                                // the right edge.
                                int side = GameUtils.collisionSide(player.flashing, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[j].sequences[this.sprites[i].sprites[j].sequence][frameIndex]][0] + this.sprites[i].x, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[j].sequences[this.sprites[i].sprites[j].sequence][frameIndex]][1] + this.sprites[i].y, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[j].sequences[this.sprites[i].sprites[j].sequence][frameIndex]][2] + this.sprites[i].x + rightInset, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[j].sequences[this.sprites[i].sprites[j].sequence][frameIndex]][3] + this.sprites[i].y, pathPoints[playerPathIndex][0] - 10, pathPoints[playerPathIndex][1] + 11, pathPoints[playerPathIndex][0] + 10, pathPoints[playerPathIndex][1] + 24);

                                if (side == 0) {
                                    side = GameUtils.collisionSide(player.flashing, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[j].sequences[this.sprites[i].sprites[j].sequence][frameIndex]][0] + this.sprites[i].x, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[j].sequences[this.sprites[i].sprites[j].sequence][frameIndex]][1] + this.sprites[i].y, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[j].sequences[this.sprites[i].sprites[j].sequence][frameIndex]][2] + this.sprites[i].x + rightInset, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[j].sequences[this.sprites[i].sprites[j].sequence][frameIndex]][3] + this.sprites[i].y, pathPoints[playerPathIndex][0] - 4, pathPoints[playerPathIndex][1] - 4, pathPoints[playerPathIndex][0] + 3, pathPoints[playerPathIndex][1] + 10);
                                }

                                // Type 16 reacts only to a -1 result while it is not collected. It
                                // moves part 0 from sequence 0 to 1 once, resets the player's
                                // swing, sets keyHeld and plays the sound for its type; other
                                // sides are ignored.
                                if (this.sprites[i].type == 16) {
                                    if (side == -1 && !this.sprites[i].collected) {
                                        if (this.sprites[i].sprites[0].sequence == 0) {
                                            this.sprites[i].sprites[0].setSequence(1, -1);
                                        }
                                        player.resetSwing();
                                        GameCanvas.keyHeld = true;
                                        GameWorld.engine.getSoundPath(this.sprites[i].type);
                                    }
                                } else if (side == -1) {
                                    player.fireVolley();
                                    GameWorld.engine.getSoundPath(this.sprites[i].type);
                                } else if (side != 0) {
                                    player.playAttackAnimation(side);
                                }
                            }
                        }
                    }
                    break;
                case 8:
                    // Positioned at a path point instead of its own coordinates
                    if (player.canFire()) {
                        // Tested only while part 0 is visible and still in sequence 0.
                        if (this.sprites[i].visible[0] && this.sprites[i].sprites[0].sequence == 0) {

                            int frameIndex = this.sprites[i].sprites[0].frameIndex == -1 ? 0 : this.sprites[i].sprites[0].frameIndex;
                            // The box is placed at pathPoints[progress], in the same path table
                            // the player walks, instead of at the actor's x and y.
                            int side = GameUtils.collisionSide(player.flashing, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[0].sequences[this.sprites[i].sprites[0].sequence][frameIndex]][0] + pathPoints[this.sprites[i].progress][0], this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[0].sequences[this.sprites[i].sprites[0].sequence][frameIndex]][1] + pathPoints[this.sprites[i].progress][1], this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[0].sequences[this.sprites[i].sprites[0].sequence][frameIndex]][2] + pathPoints[this.sprites[i].progress][0], this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[0].sequences[this.sprites[i].sprites[0].sequence][frameIndex]][3] + pathPoints[this.sprites[i].progress][1], pathPoints[playerPathIndex][0] - 10, pathPoints[playerPathIndex][1] + 11, pathPoints[playerPathIndex][0] + 10, pathPoints[playerPathIndex][1] + 24);
                            if (side == 0) {
                                side = GameUtils.collisionSide(player.flashing, this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[0].sequences[this.sprites[i].sprites[0].sequence][frameIndex]][0] + pathPoints[this.sprites[i].progress][0], this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[0].sequences[this.sprites[i].sprites[0].sequence][frameIndex]][1] + pathPoints[this.sprites[i].progress][1], this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[0].sequences[this.sprites[i].sprites[0].sequence][frameIndex]][2] + pathPoints[this.sprites[i].progress][0], this.frameBoxes[this.sprites[i].type][this.sprites[i].sprites[0].sequences[this.sprites[i].sprites[0].sequence][frameIndex]][3] + pathPoints[this.sprites[i].progress][1], pathPoints[playerPathIndex][0] - 4, pathPoints[playerPathIndex][1] - 4, pathPoints[playerPathIndex][0] + 3, pathPoints[playerPathIndex][1] + 10);
                            }

                            if (side == -1) {
                                player.fireVolley();
                                GameWorld.engine.getSoundPath(this.sprites[i].type);
                            } else if (side != 0) {
                                player.playAttackAnimation(side);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }
}
