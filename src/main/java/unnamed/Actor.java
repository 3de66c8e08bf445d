/*
 * Builds one world object from a type code and tile position, then moves, animates, culls and
 * hit-tests it each frame according to that type. The constructor loads and caches the type's
 * images in the shared world tables, turns tile coordinates into pixel anchors (16-pixel tiles
 * plus a per-type offset), and starts the sprite layers on their first sequences. The per-type
 * update methods (drifting, patrolling, firing, path following, spawning, collecting, orbiting)
 * change position, state and sprite sequence. Some of them write shots into the world's shared
 * enemies or bullets slot arrays, where a first element of -1 marks a free slot. updateVisibility
 * and draw then decide what lies inside the 240x320 screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// animated world object; its behaviour depends on type
public final class Actor {
	public AnimatedSprite[] sprites;
	public boolean collected;
	public boolean[] visible;
	public int type;
	public int x;
	public int y;
	private int direction;
	private int variant;
	private int maxCount;
	private int countdown;
	private int stepSize;
	private boolean turning;
	private int kind;
	private int slot;
	int copies;
	int angle;
	int speed;
	int spacing = 10;
	int radius;
	GameCanvas game;
	GameWorld world;

	/**
	 * Tile coordinates become pixels by shifting left 4 and adding an offset, so tile (3,5) with
	 * +8 anchors at (56,88), the tile centre; type 8 keeps raw tile coordinates and is placed by
	 * path progress instead.
	 */
	public Actor(GameWorld gameWorld, GameCanvas canvas, int actorType, int mode, int value, int option, int extra, int tileX, int tileY) {
		game = canvas;
		world = gameWorld;
		x = tileX;
		y = tileY;
		type = actorType;
		collected = false;
		visible = new boolean[4];
		sprites = new AnimatedSprite[4];
		// Images are cached per type in the world, so only the first actor of a type loads them
		// from resources.
		if (world.images[type] == null)
			world.images[type] = GameUtils.loadImage((new StringBuffer("/animation/charactor")).append(type).append(".png").toString());
		if (type == 16)
			sprites[0] = new AnimatedSprite(game, world.images[type], world.frameCoords[type], world.partTables[type], world.frames[type]);
		else {
			if (world.tileImages[type] == null)
				world.tileImages[type] = GameUtils.loadImage((new StringBuffer("/animation/charactor_")).append(type).append(".png").toString());
			sprites[0] = new AnimationLayer(game, world.images[type], world.tileImages[type], world.frameCoords[type], world.partTables[type], world.frames[type]);
		}

		switch (type) {
		default:
			break;

		case 7:
			x = (x << 4) + 8;
			y = (y << 4) + 8;
			// The two layers share one image set and play paired sequences: mode 2 gives sequences
			// 4 and 5.
			sprites[0].play(mode << 1);
			sprites[1] = new AnimationLayer(game, world.images[type], world.tileImages[type], world.frameCoords[type], world.partTables[type], world.frames[type]);
			sprites[1].play((mode << 1) + 1);
			break;

		case 8:
			speed = value;
			sprites[0].play(mode);
			// Type 8 starts 8 path steps past the value stored for its tile, and speed is the
			// number of steps per advance call.
			progress = RouteFinder.getInstance().tileGrid[y][x] + 8;
			break;

		case 11:
			// orbiting chain: radius, angular speed, start angle and number of links
			option *= 10;
			extra *= 10;
			x = (x << 4) + 16;
			y = y << 4;
			radius = mode;
			speed = value;
			angle = option;
			// Both values were scaled by 10, so copies equals the original extra: extra 3 gives 30
			// / 10 = 3.
			copies = extra / spacing;
			break;

		case 15:
			x = (x << 4) + 8;
			y = (y << 4) + 8;
			sprites[0].play(mode);
			break;

		case 3:
			x = (x << 4) + 24;
			y = (y << 4) + 32;
			sprites[0].play(0);
			sprites[1] = new AnimationLayer(game, world.images[type], world.tileImages[type], world.frameCoords[type], world.partTables[type], world.frames[type]);
			sprites[1].play(1);
			break;

		case 4:
			x = (x << 4) + 24;
			y = (y << 4) + 8;
			sprites[0].play(0);
			break;

		case 5:
			x = (x << 4) + 8;
			y = (y << 4) + 8;
			sprites[0].play(0);
			break;

		case 9:
			x = (x << 4) + 8;
			y = (y << 4) + 16;
			sprites[0].play(0);
			break;

		case 10:
			x = (x << 4) + 8;
			y = (y << 4) + 16;
			sprites[0].play(mode);
			break;

		case 2:
			x = (x << 4) + 16;
			y = (y << 4) + 16;
			sprites[0].play(0);
			if (mode == 1)
				sprites[0].frameIndex = (world.frames[type][sprites[0].sequence].length / 2);
			break;

		case 0:
			direction = value;
			variant = mode;
			if (variant == 0) {
				x = (x << 4) + 8;
				y = (y << 4) + 8;
				sprites[0].play(8);
			} else {
				if (direction == 0) {
					x = (x << 4) + 8;
					y = (y << 4) + 24;
				} else if (direction == 1) {
					x = (x << 4) + 8;
					y = (y << 4) - 8;
				} else if (direction == 2) {
					x = (x << 4) + 24;
					y = (y << 4) + 8;
				} else if (direction == 3) {
					x = (x << 4) - 8;
					y = (y << 4) + 8;
				}
				// Variant 1 maps directions to sequences 0..3 and variant 2 to 4..7; variant 2
				// with direction 3 gives 8 - 4 + 3 = 7.
				sprites[0].play(((variant << 2) - 4) + direction);
				if (option == 1)
					sprites[0].frameIndex = (world.frames[type][sprites[0].sequence].length / 2);
			}
			break;

		case 1:
			x = (x << 4) + 8;
			y = (y << 4) + 8;
			sprites[0].play(0);
			break;

		case 16:
			x = (x << 4) + 8;
			y = (y << 4) + 8;
			kind = mode;
			slot = value;
			sprites[0].play(0);
			break;

		case 6:
			x = (x << 4) + 8;
			y = (y << 4) + 16;
			sprites[0].play(0);
			// Direction is a sign multiplier, countdown counts walk cycles before a reversal, and
			// stepSize is the pixels moved per frame.
			direction = mode;
			countdown = value;
			maxCount = value;
			stepSize = option;
			turning = false;
			break;

		case 12:
			x = (x << 4) + 8;
			y = y << 4;
			sprites[0].play(0);
			sprites[1] = new AnimationLayer(game, world.images[type], world.tileImages[type], world.frameCoords[type], world.partTables[type], world.frames[type]);
			sprites[1].play(1);
			sprites[2] = new AnimationLayer(game, world.images[type], world.tileImages[type], world.frameCoords[type], world.partTables[type], world.frames[type]);
			sprites[2].play(2);
			sprites[3] = new AnimationLayer(game, world.images[type], world.tileImages[type], world.frameCoords[type], world.partTables[type], world.frames[type]);
			sprites[3].play(3);
			break;
		}
		// A frameIndex of -1 would break the frame lookups in updateVisibility and drawing, so
		// every created layer starts at frame 0.
		for (int i = 0; i < 4; i++)
			if (sprites[i] != null && sprites[i].frameIndex == -1)
				sprites[i].frameIndex = 0;

		updateVisibility();
	}
	public int progress;

	final void animate() {
		sprites[0].nextFrame();
	}

	final void driftDown() {
		sprites[0].nextFrame();
		sprites[1].nextFrame();
		y += 3;
		// Falls 3 pixels per call and wraps from 33 pixels below the map back to 33 above it, so
		// the object cycles endlessly.
		if (y > RouteFinder.mapPixelHeight + 33)
			y = -33;
	}

	final void driftUp() {
		sprites[0].nextFrame();
		y -= 2;
		if (y < -20)
			y = RouteFinder.mapPixelHeight + 20;
	}

	final void fireAtPlayer() {
		sprites[0].nextFrame();
		// Fires only while idle in sequence 0, when the player's current path point is within 18
		// pixels horizontally and less than 80 pixels below; the sequence guard blocks a repeat
		// shot during the firing animation.
		if (x - GameWorld.player.pathPoints[GameWorld.player.currentNode][0] > -18 && x - GameWorld.player.pathPoints[GameWorld.player.currentNode][0] < 18 && GameWorld.player.pathPoints[GameWorld.player.currentNode][1] - y < 80 && GameWorld.player.pathPoints[GameWorld.player.currentNode][1] > y && sprites[0].sequence == 0) {
			sprites[0].setSequence(1, -1);
			// The shot goes into the first free enemies slot; if all slots are in use, no shot is
			// made.
			for (int n = 0; n < world.enemies.length; n++)
				if (world.enemies[n][0] == -1) {
					world.enemies[n][0] = x;
					world.enemies[n][1] = y;
					world.enemies[n][2] = 0;
					world.enemies[n][3] = 0;
					break;
				}
		}
		if (sprites[0].sequence == 1 && sprites[0].atEnd)
			sprites[0].setSequence(0, -1);
	}

	final void patrol() {
		sprites[0].nextFrame();
		if (!turning) {
			// Frames 12..23 of a cycle move the object, and past frame 23 it counts one cycle and
			// waits for the sequence end; with value 2 the direction flips every second cycle.
			if (sprites[0].frameIndex > 23) {
				turning = true;
				countdown--;
				if (countdown <= 0) {
					countdown = maxCount;
					direction = -direction;
				}
			} else if (sprites[0].frameIndex > 11)
				x += direction * stepSize;
		} else if (sprites[0].atEnd)
			turning = false;
	}

	final void animatePair() {
		sprites[0].nextFrame();
		sprites[1].nextFrame();
	}

	/**
	 * Follows the player's path in three sequences: 0 runs forward, 2 plays once the path end is
	 * reached, and 1 restarts from step 8 before returning to 0.
	 */
	final void advance() {
		// Progress halts while the player's sprite is in sequence 25 and still playing.
		if (sprites[0].sequence == 0 && (GameWorld.player.playerSprite.sequence != 25 || GameWorld.player.playerSprite.stopped))
			progress += speed;
		if (progress >= GameWorld.player.pathLength - 1 && sprites[0].sequence == 0) {
			progress = GameWorld.player.pathLength - 1;
			sprites[0].setSequence(2, -1);
		}
		// The restart animation in sequence 1 is frozen while the player is aiming, which also
		// delays the return to sequence 0.
		if (sprites[0].sequence != 1 || !GameWorld.player.isAiming())
			sprites[0].nextFrame();
		if (sprites[0].atEnd)
			if (sprites[0].sequence == 1) {
				sprites[0].setSequence(0, -1);
			} else if (sprites[0].sequence == 2) {
				progress = 8;
				sprites[0].setSequence(1, -1);
			}
	}

	final void spawnItems() {
		sprites[0].nextFrame();
		// On frame 32 one bullet is launched for each offsets row, taking the first free bullet
		// slot; a row finds no slot when all are busy and then launches nothing.
		if (sprites[0].frameIndex == 32) {
			int startY = y - 6;
			for (int n = 0; n < TileLayout.offsets.length; n++) {
				int j = 0;
				do {
					if (j >= world.bullets.length)
						break;
					if (world.bullets[j][0] == -1) {
						world.bullets[j][0] = x;
						world.bullets[j][1] = startY;
						world.bullets[j][2] = 0;
						world.bullets[j][3] = 0;
						world.bullets[j][4] = TileLayout.offsets[n][0];
						world.bullets[j][5] = TileLayout.offsets[n][1];
						world.bullets[j][6] = TileLayout.offsets[n][2];
						break;
					}
					j++;
				} while (true);
			}

		}
	}

	final void idle() {
		sprites[0].nextFrame();
	}

	public final void draw(Graphics g) {
		// Frame = angle/15 for 24 directions, plus 24 on an odd game.frameCount for a second frame
		// set; angle 90 picks frame 6 or 30.
		int n = angle / 15 % 24 + 24 * (game.frameCount % 2);
		// The trig tables are scaled by 10000 and indexed by whole degrees, and the sine term is
		// subtracted because screen y grows downward.
		int sx = GameWorld.player.scrollX + x + (radius * FontMetrics.cosineTable[angle]) / 10000;
		int sy = GameWorld.player.scrollY + y - (radius * FontMetrics.sineTable[angle]) / 10000;
		if (GameUtils.rectsOverlap(sx + world.frameBoxes[type][n][0], sy + world.frameBoxes[type][n][1], sx + world.frameBoxes[type][n][2], sy + world.frameBoxes[type][n][3], 0, 0, 240, 320)) {
			sprites[0].drawParts(g, sx, sy, n);
			// While the player flashes, the wide box at the player's path point is tested first
			// and the small box only on a miss; -1 fires a volley with sound 11, any other nonzero
			// side plays the attack animation.
			if (GameWorld.player.isFlashing()) {
				int collisionSide = 0;
				// Screen coordinates are converted back to world space by subtracting the scroll,
				// to match the world-space path points.
				if ((collisionSide = GameUtils.collisionSide(GameWorld.player.flashing, (sx + world.frameBoxes[type][n][0]) - GameWorld.player.scrollX, (sy + world.frameBoxes[type][n][1]) - GameWorld.player.scrollY, (sx + world.frameBoxes[type][n][2]) - GameWorld.player.scrollX, (sy + world.frameBoxes[type][n][3]) - GameWorld.player.scrollY, GameWorld.player.pathPoints[GameWorld.player.currentNode][0] - 10, GameWorld.player.pathPoints[GameWorld.player.currentNode][1] + 11, GameWorld.player.pathPoints[GameWorld.player.currentNode][0] + 10, GameWorld.player.pathPoints[GameWorld.player.currentNode][1] + 24)) == 0)
					collisionSide = GameUtils.collisionSide(GameWorld.player.flashing, (sx + world.frameBoxes[type][n][0]) - GameWorld.player.scrollX, (sy + world.frameBoxes[type][n][1]) - GameWorld.player.scrollY, (sx + world.frameBoxes[type][n][2]) - GameWorld.player.scrollX, (sy + world.frameBoxes[type][n][3]) - GameWorld.player.scrollY, GameWorld.player.pathPoints[GameWorld.player.currentNode][0] - 4, GameWorld.player.pathPoints[GameWorld.player.currentNode][1] - 4, GameWorld.player.pathPoints[GameWorld.player.currentNode][0] + 3, GameWorld.player.pathPoints[GameWorld.player.currentNode][1] + 10);
				if (collisionSide == -1) {
					GameWorld.player.fireVolley();
					game.getSoundPath(11);
				} else if (collisionSide != 0)
					GameWorld.player.playAttackAnimation(collisionSide);
			}
		}
		// Link k = 0 is the head drawn above, so copies 3 draws the head and two frame-48 links;
		// with angle 20, spacing 10 and a positive speed, link 3 sits at (360 + 20 - 30) % 360 =
		// 350.
		for (int k = 1; k < copies; k++) {
			// Each further link trails the head by spacing*k degrees against the turn direction;
			// 360 added keeps the index non-negative, and %360 wraps it to 0..359.
			sx = GameWorld.player.scrollX + x + (radius * FontMetrics.cosineTable[(360 + angle + spacing * k * (( speed > 0) ? -1 : 1)) % 360]) / 10000;
			sy = GameWorld.player.scrollY + y - (radius * FontMetrics.sineTable[(360 + angle + spacing * k * (( speed > 0) ? -1 : 1)) % 360]) / 10000;
			n = 48;
			if (GameUtils.rectsOverlap(sx + world.frameBoxes[type][n][0], sy + world.frameBoxes[type][n][1], sx + world.frameBoxes[type][n][2], sy + world.frameBoxes[type][n][3], 0, 0, 240, 320)) {
				sprites[0].drawParts(g, sx, sy, n);
				if (GameWorld.player.isFlashing()) {
					int side = 0;
					if ((side = GameUtils.collisionSide(GameWorld.player.flashing, (sx + world.frameBoxes[type][n][0]) - GameWorld.player.scrollX, (sy + world.frameBoxes[type][n][1]) - GameWorld.player.scrollY, (sx + world.frameBoxes[type][n][2]) - GameWorld.player.scrollX, (sy + world.frameBoxes[type][n][3]) - GameWorld.player.scrollY, GameWorld.player.pathPoints[GameWorld.player.currentNode][0] - 10, GameWorld.player.pathPoints[GameWorld.player.currentNode][1] + 11, GameWorld.player.pathPoints[GameWorld.player.currentNode][0] + 10, GameWorld.player.pathPoints[GameWorld.player.currentNode][1] + 24)) == 0)
						side = GameUtils.collisionSide(GameWorld.player.flashing, (sx + world.frameBoxes[type][n][0]) - GameWorld.player.scrollX, (sy + world.frameBoxes[type][n][1]) - GameWorld.player.scrollY, (sx + world.frameBoxes[type][n][2]) - GameWorld.player.scrollX, (sy + world.frameBoxes[type][n][3]) - GameWorld.player.scrollY, GameWorld.player.pathPoints[GameWorld.player.currentNode][0] - 4, GameWorld.player.pathPoints[GameWorld.player.currentNode][1] - 4, GameWorld.player.pathPoints[GameWorld.player.currentNode][0] + 3, GameWorld.player.pathPoints[GameWorld.player.currentNode][1] + 10);
					if (side == -1) {
						GameWorld.player.fireVolley();
						game.getSoundPath(11);
					} else if (side != 0)
						GameWorld.player.playAttackAnimation(side);
				}
			}
		}

	}

	/**
	 * Keeps angle in 0..359 for any speed sign: 355 + 10 = 365 gives 5; -5 gives 355.
	 */
	final void step() {
		angle += speed;
		angle %= 360;
		angle = (360 + angle) % 360;
	}

	final void animateQuad() {
		sprites[0].nextFrame();
		sprites[1].nextFrame();
		sprites[2].nextFrame();
		sprites[3].nextFrame();
	}

	final void pulse() {
		sprites[0].nextFrame();
	}

	final void collect() {
		sprites[0].nextFrame();
		if (sprites[0].sequence == 1 && sprites[0].atEnd) {
			collected = true;
			// Kinds 5 to 8 also play a one-shot player sequence, while the help box is shown for
			// every kind.
			if (kind == 5)
				GameWorld.player.playerSprite.setSequence(15, 1);
			else if (kind == 6)
				GameWorld.player.playerSprite.setSequence(10, 1);
			else if (kind == 7)
				GameWorld.player.playerSprite.setSequence(20, 1);
			else if (kind == 8)
				GameWorld.player.playerSprite.setSequence(19, 1);
			GameWorld.player.helpBox.show(kind, slot);
		}
	}

	// flags which sprites lie inside the 240x320 screen
	final void updateVisibility() {
		// All layers use the first layer's frame index, mapped through each layer's own sequence
		// to a frame box id.
		int n = sprites[0].frameIndex == -1 ? 0 : sprites[0].frameIndex;
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 12:
		case 15:
		case 16:
			for (int i = 0; i < 4; i++)
				if (sprites[i] != null)
					visible[i] = GameUtils.rectsOverlap(world.frameBoxes[type][sprites[i].sequences[sprites[i].sequence][n]][0] + GameWorld.player.scrollX + x, world.frameBoxes[type][sprites[i].sequences[sprites[i].sequence][n]][1] + GameWorld.player.scrollY + y, world.frameBoxes[type][sprites[i].sequences[sprites[i].sequence][n]][2] + GameWorld.player.scrollX + x, world.frameBoxes[type][sprites[i].sequences[sprites[i].sequence][n]][3] + GameWorld.player.scrollY + y, 0, 0, 240, 320);

			break;

		case 8:
			// Type 8 is placed at the player path point indexed by progress, shifted by the route
			// finder's scroll, instead of at x and y.
			visible[0] = GameUtils.rectsOverlap(world.frameBoxes[type][sprites[0].sequences[sprites[0].sequence][n]][0] + GameWorld.player.pathPoints[progress][0] + RouteFinder.scrollX, world.frameBoxes[type][sprites[0].sequences[sprites[0].sequence][n]][1] + GameWorld.player.pathPoints[progress][1] + RouteFinder.scrollY, world.frameBoxes[type][sprites[0].sequences[sprites[0].sequence][n]][2] + GameWorld.player.pathPoints[progress][0] + RouteFinder.scrollX, world.frameBoxes[type][sprites[0].sequences[sprites[0].sequence][n]][3] + GameWorld.player.pathPoints[progress][1] + RouteFinder.scrollY, 0, 0, 240, 320);
			break;
		}
		// In sequence 0 type 10 also counts as visible when an 80 by 9 pixel strip just above its
		// anchor reaches the screen.
		if (type == 10 && sprites[0].sequence == 0)
			visible[0] = visible[0] || GameUtils.rectsOverlap((GameWorld.player.scrollX + x) - 40, ((GameWorld.player.scrollY + y) - 9), GameWorld.player.scrollX + x + 40, GameWorld.player.scrollY + y, 0, 0, 240, 320);
	}
}
