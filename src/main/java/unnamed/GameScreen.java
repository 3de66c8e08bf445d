/*
 * Runs the rail-riding play screen. It loads a level's tile layers, traces the rail into an
 * ordered list of path points, moves the player along that list by a swing velocity, and draws the
 * map, actors, HUD and the end panels. update() reads sprite fields that loadAssets() fills, so
 * loadAssets() runs first. update() resets per-level state, calls buildLevel() and, when the level
 * changed, rebuilds pathPoints through the shared RouteFinder singleton before creating GameWorld
 * actors. After that the host drives nextFrame(), handleKey() and paint(): keys set pushDirection,
 * updateSwing() turns it and each point's pull into swingVelocity, and nextFrame() moves
 * currentNode by a quarter of it. Using up all three shots leads through sequence 25 and a waiting
 * prompt to a menu panel, reaching the last node leads to a result panel, and each panel opening
 * calls releaseResources().
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Widget {
   /**
    * The top HUD images are loaded lazily by loadImages() and cleared by releaseResources();
    * gamePassImage is separate, loaded in update() only for the final level and cleared only by
    * reset().
    */
   private Image topLeftImage;
   private Image topRightImage;
   private Image topCertenImage;
   private Image gamePassImage;
   private Image stagePassImage;
   private boolean isLoaded = false;
   /**
    * Switches the screen between play and an overlay panel: while true, paint(), handleKey() and
    * nextFrame() take their panel branches and the map layers are not drawn, which matters because
    * releaseResources() has already cleared them when a panel opens.
    */
   public boolean panelOpen;
   /**
    * True while the panel grows toward targetWidth by targetHeight; once both are reached
    * nextFrame() clears it and the panel shrinks to 16 pixels less in each dimension, the settled
    * size that handleKey() waits for.
    */
   private boolean expanding;
   /**
    * Set once every shot is used and the out-of-shots sequence has finished; it shows the prompt,
    * blocks play keys and makes nextFrame() count idleTicks up to 20 before opening the menu
    * panel.
    */
   private boolean waiting;
   public boolean flashing;
   /**
    * True only inside update(), so the updateCamera() call made there snaps the scroll to its
    * target instead of easing toward it.
    */
   private boolean instantMove;
   /**
    * Set when the ride clamps at the final node; on every level but the last, nextFrame() clears
    * it and opens the result panel once the end sequence 21 or 22 stops.
    */
   private boolean atEnd;
   public boolean guideForward;
   public boolean guideBack;
   /**
    * True from fireVolley() until the crash, hit and player animations have all stopped; while it
    * is true canFire() is false and both effects are drawn and advanced.
    */
   private boolean fired;
   /**
    * Set when a score went into the ranking; the game-over menu then draws the extra line and lets
    * menuIndex reach 2.
    */
   private boolean highScoreShown;
   /**
    * Set when the result rows are fully revealed; before that the result panel accepts only the
    * skip key, afterwards it draws the button bar and accepts the leave and continue keys.
    */
   private boolean endMenuShown;
   /**
    * Reset to 0 by update(); the first nextFrame() call afterwards only raises it to 1, so nothing
    * moves or animates on that frame, and paint() skips the player's current-frame draw until it
    * is 1.
    */
   private int delayTicks;
   public AnimatedSprite playerSprite;
   public AnimatedSprite[] arrowSprites;
   private AnimatedSprite crashEffect;
   private AnimatedSprite bloodEffect;
   public AnimatedSprite hitSprite;
   private AnimatedSprite bodySprite;
   public AnimatedSprite runSprite;
   private ItemSprite[] backdropItems;
   private StarItem[] effectItems;
   /**
    * Counter with two marker values: -2 while the out-of-shots sequence 25 plays, -1 once that
    * sequence has stopped, then 0 upward while waiting, with the menu panel opening at 20.
    * handleKey() ignores keys while it is -2 during sequence 25.
    */
   private int idleTicks;
   private int flashTicks;
   /**
    * Vertical offset added to the player's drawn y: 1 normally, 2 on one frame in three while the
    * hit effect plays, which shakes the figure.
    */
   private int bobOffset = 1;
   /**
    * One row per arrow sprite: x, y and an active flag in [2], 1 while flying and 0 when free;
    * fireArrow() claims the first free row and updateArrows() frees it.
    */
   public int[][] arrowState;
   /**
    * Camera offset added to map coordinates when drawing: 0 at the left or top edge and negative
    * as the view moves right or down; updateCamera() copies both into RouteFinder.scrollX and
    * RouteFinder.scrollY.
    */
   public int scrollX;
   public int scrollY;
   public int mapWidthExtra;
   public int mapHeightExtra;
   /**
    * Signed speed along pathPoints in quarter nodes per frame, clamped to -48..48. nextFrame()
    * adds swingVelocity >> 2 to currentNode, so 20 moves 5 nodes and -3 moves -1, because the
    * arithmetic shift rounds toward negative infinity.
    */
   private int swingVelocity;
   /**
    * +4 after the forward key, -4 after the back key and 0 after resetSwing(). It is held between
    * frames, and updateSwing() scales it by shifts, so it adds ±1, ±2 or ±8 depending on the
    * branch.
    */
   public int pushDirection;
   /**
    * Index into pathPoints where the player stands; nextFrame() clamps it to startNode when moving
    * back and to pathLength - 1 when moving forward.
    */
   public int currentNode;
   /**
    * Starts at 3 each level and fireVolley() takes one per call. It selects the player's drawn
    * part frame, at 0 the ride stops and the out-of-shots path begins, and whatever remains at the
    * finish multiplies shotValue for the bonus.
    */
   private int shotsLeft;
   /**
    * The rail traced in update(). Each row holds map x, map y and a pull value that updateSwing()
    * adds to swingVelocity, and segments copied in reverse store that pull negated. It is the same
    * array as RouteFinder.targets.
    */
   public short[][] pathPoints;
   /**
    * Starts from the static gold value each level and drops by 1 every tenth frame while riding,
    * down to 0; the result bonus is shotsLeft * shotValue.
    */
   private int shotValue;
   /**
    * currentNode before the latest move. Comparing its point with the current one gives the
    * direction: a smaller y at currentNode means climbing, and a larger x means moving right.
    */
   private int previousNode;
   public MessageBox helpBox;
   public boolean helpOpen;
   /**
    * Level whose path was last traced. update() retraces only when unlockedLevel differs, and
    * reset() sets it to 0 so the next update() always retraces.
    */
   private int lastLevel = -1;
   /**
    * Firework pool of 200 rows: [0] life (0 means free), [1] kind (0 burst particle, 1 trail
    * spark), [2] and [3] screen position, then x and y speed for kind 0, or a countdown and
    * palette row for kind 1.
    */
   private int[][] particles;
   /**
    * First rideable node: the path index just past the start-marker tile's points, minus 8.
    */
   public int startNode;
   /**
    * Last rideable node plus one: the index just past the end-marker tile's points, minus 8.
    * pathLength - 1 is the finish node that many branches test for.
    */
   public int pathLength;
   /**
    * Selected row of the game-over menu, 0 or 1, or up to 2 when a high score was entered; the
    * pointer image is drawn 20 pixels lower per row.
    */
   private int menuIndex;
   /**
    * Current panel size, grown and shrunk by nextFrame(); the panel is centred at ((240 - w) >> 1,
    * (320 - h) >> 1).
    */
   private int panelWidth;
   private int panelHeight;
   /**
    * Peak size the panel grows to before it settles 16 pixels smaller. Result panels use 208 by
    * 208, and the game-over menu uses 208 by 104, or 208 by 144 with the high-score line.
    */
   private int targetWidth;
   private int targetHeight = 208;
   private int listTop;
   public int score;
   /**
    * Step and position of the sweep that reveals result rows; each non-silent fireArrow() adds 3
    * to the step and then adds the step to the position.
    */
   private int slideSpeed;
   public int slideX;
   /**
    * A result row is drawn only while its y is below this limit. nextFrame() moves it down one
    * rowSpacing per finished sweep, and the skip key moves it past all four rows.
    */
   public int revealLimitY;
   private int rowSpacing;
   /**
    * Spark colours as packed RGB ints: drawFireworks() takes the row from a spark's [5], which is
    * its parent's life less 1, so 0 to 3, and the column from its countdown [4], which runs from 6
    * down to 1.
    */
   private static int[][] palette = new int[][]{
      {6684672, 10027008, 13369344, 16711680, 16724787, 16737894, 16751001},
      {6684774, 10027161, 13369548, 16711935, 16724991, 16738047, 16751103},
      {9375815, 9375815, 12002175, 12537759, 12538799, 14632895, 12020655},
      {13056, 26112, 39168, 52224, 3394560, 6750003, 6750054}
   };
   /**
    * Static, so it carries over between levels and screens. Each level starts shotValue from it,
    * and the restart key and the game-over retry each take 100, stopping at 0.
    */
   public static int gold = 500;

   /**
    * Places the result list on the 240 by 320 screen. With targetHeight 208, listTop starts at
    * (320 - 208) / 2 + 32 = 88 and rowSpacing at (160 - 64) / 3 + 16 = 48. That is over 35, so the
    * spacing becomes 35 and listTop becomes ((320 - 156) >> 1) + 28 = 110, because the shift binds
    * after the subtraction.
    */
   public GameScreen(GameCanvas canvas) {
      super(canvas);
      this.targetWidth = 208;
      this.listTop = (320 - this.targetHeight) / 2 + 32;
      this.rowSpacing = ((320 - this.listTop - (320 - this.targetHeight) / 2 - 16) - 64) / 3;
      this.rowSpacing += 16;
      if (this.rowSpacing > 35) {
         this.rowSpacing = 35;
         this.listTop = (320 - ((this.rowSpacing << 2) + 16) >> 1) + 28;
      }

   }

   /**
    * Loads each HUD image only when its field is null, so the calls from buildLevel() and update()
    * cost nothing after the first load.
    */
   private void loadImages() {
      if (this.topLeftImage == null) {
         this.topLeftImage = GameUtils.loadImage("/topLeft.png");
      }

      if (this.topRightImage == null) {
         this.topRightImage = GameUtils.loadImage("/topRight.png");
      }

      if (this.topCertenImage == null) {
         this.topCertenImage = GameUtils.loadImage("/topCerten.png");
      }

      if (this.stagePassImage == null) {
         this.stagePassImage = GameUtils.loadImage("/stagePass.png");
      }

   }

   /**
    * Drops the level's graphics: the backdrop, the decoration items with their shared static
    * image, the HUD images and both RouteFinder tile layers. The play branch of paint() needs
    * those layers, so each caller here opens a panel or changes screen with it, and buildLevel()
    * must run again before play resumes.
    */
   private void releaseResources() {
      this.host.backdrop.release();
      if (this.backdropItems != null) {
         for(int i = 0; i < this.backdropItems.length; ++i) {
            this.backdropItems[i] = null;
         }

         this.backdropItems = null;
         // The shared static image is cleared only when the item array exists, so it stays when no
         // items were built.
         ItemSprite.itemImage = null;
      }

      if (this.effectItems != null) {
         for(int i = 0; i < this.effectItems.length; ++i) {
            this.effectItems[i] = null;
         }

         this.effectItems = null;
         StarItem.starImage = null;
      }

      this.topLeftImage = null;
      this.topRightImage = null;
      this.topCertenImage = null;
      this.stagePassImage = null;
      // The layers live on the RouteFinder singleton, so clearing them here affects every reader
      // of that instance.
      RouteFinder routeFinder = RouteFinder.getInstance();
      if (routeFinder.mapLayer != null) {
         routeFinder.mapLayer.release();
         routeFinder.mapLayer = null;
      }

      if (routeFinder.baseLayer != null) {
         routeFinder.baseLayer.release();
         routeFinder.baseLayer = null;
      }
   }

   /**
    * Loads the backdrop, its decoration items and both 16-pixel tile layers for
    * host.unlockedLevel. The items are created only while their array is null, so later calls keep
    * their positions until releaseResources() drops them.
    */
   public final void buildLevel() {
      this.host.backImage = null;
      this.host.backdrop.load(this.host.unlockedLevel);
      // Levels 17 and up get twinkling StarItem decorations and lower levels get drifting
      // ItemSprite ones; drawEffects() tests the same level threshold.
      if (this.host.unlockedLevel >= 17) {
         if (this.effectItems == null) {
            this.effectItems = new StarItem[TileLayout.anchors.length];

            for(int i = 0; i < this.effectItems.length; ++i) {
               this.effectItems[i] = new StarItem(this.host);
               StarItem item = this.effectItems[i];
               item.x = TileLayout.anchors[i][0];
               item.y = TileLayout.anchors[i][1];
               // Random start phase. The shift keeps only the high bits, and any start value above
               // 20 is reset to 0 on the item's first on-screen draw, so the items twinkle out of
               // step.
               item.twinkleTick = GameUtils.nextPositiveInt() >> 20;
            }
         }
      } else if (this.backdropItems == null) {
         this.backdropItems = new ItemSprite[TileLayout.anchors.length];

         for(int i = 0; i < this.backdropItems.length; ++i) {
            this.backdropItems[i] = new ItemSprite(this.host);
            ItemSprite item = this.backdropItems[i];
            item.xPos = TileLayout.anchors[i][0];
            item.yPos = TileLayout.anchors[i][1];
            // The horizontal drift speed in nextFrame(): xPos -= driftSpeed each tick.
            item.driftSpeed = GameUtils.randomOneToThree(1, 4);
         }
      }

      this.loadImages();
      RouteFinder routeFinder = RouteFinder.getInstance();
      routeFinder.game = this.host;
      int level = routeFinder.game.unlockedLevel;
      short[][] mapTiles;
      short[][] baseTiles;
      // Level 1 reads plain short tables from its own file, while other levels decode run-length
      // data from /map/map_ plus the level number; table 0 becomes the map layer and table 1 the
      // base layer.
      if (level == 1) {
         mapTiles = ResourceUtil.loadShortTable("/map/map2010", 0);
         baseTiles = ResourceUtil.loadShortTable("/map/map2010", 1);
      } else {
         mapTiles = ResourceUtil.decodeRleShorts("/map/map_" + level, 0);
         baseTiles = ResourceUtil.decodeRleShorts("/map/map_" + level, 1);
      }

      Image railImage = GameUtils.loadImage("/rail.png");
      Image railShadowImage = GameUtils.loadImage("/rail0.png");
      routeFinder.mapLayer = new TileLayer(railImage, railShadowImage, mapTiles, 16, 16, routeFinder.game);
      routeFinder.baseLayer = new TileLayer(railImage, railShadowImage, baseTiles, 16, 16, routeFinder.game);
      // These hold the map's size beyond the 550 by 610 backdrop; updateCamera() uses them to
      // scroll the backdrop more slowly than the map.
      routeFinder.game.stageScreen.mapWidthExtra = RouteFinder.mapPixelWidth - 550;
      routeFinder.game.stageScreen.mapHeightExtra = RouteFinder.mapPixelHeight - 610;
   }

   /**
    * Prepares the current level for play: clears per-level flags, rebuilds the map, traces the
    * path when the level changed, places the player at startNode, snaps the camera and creates the
    * level's actors. Any exception is printed, and host.levelReady stays unset because it is the
    * last step in the try block.
    */
   public final void update() {
      try {
         this.fired = false;
         this.host.clampCurrentLevel();
         this.instantMove = true;
         this.panelOpen = false;
         this.delayTicks = 0;
         this.highScoreShown = false;
         this.endMenuShown = false;
         Messages.messageBuffer.append("1");
         Messages.messageBuffer.append("2");
         this.pushDirection = 0;
         this.currentNode = 0;
         this.swingVelocity = 0;
         this.waiting = false;
         this.guideBack = false;
         if (this.host.unlockedLevel == 1) {
            this.guideForward = true;
         }

         this.loadImages();
         // The arrow table and the 200-row particle pool are reallocated for every level, so
         // leftover arrows and fireworks vanish.
         this.arrowState = new int[this.arrowSprites.length][3];
         this.particles = new int[200][6];
         Messages.messageBuffer.append("3");
         this.buildLevel();
         // Setting up the same level again skips the trace, since pathPoints, startNode and
         // pathLength still hold from last time.
         if (this.host.unlockedLevel != this.lastLevel) {
            this.lastLevel = this.host.unlockedLevel;
            RouteFinder routeFinder = RouteFinder.getInstance();
            routeFinder.tileGrid = null;
            routeFinder.targets = null;
            byte[][] records = TileLayout.records;
            // Count the rail points of every tile on both layers
            int pointCount = 0;

            // A tile adds its route length when routes has an entry for its id. Base-layer tiles
            // count too, so targets has room for every point on both layers even if the trace uses
            // fewer.
            for(int row = routeFinder.mapLayer.tileMap.length - 1; row >= 0; --row) {
               for(int col = routeFinder.mapLayer.tileMap[0].length - 1; col >= 0; --col) {
                  if (routeFinder.routes[routeFinder.mapLayer.tileMap[row][col]] != null) {
                     pointCount += routeFinder.routes[routeFinder.mapLayer.tileMap[row][col]].length;
                  }

                  if (routeFinder.baseLayer != null && routeFinder.routes[routeFinder.baseLayer.tileMap[row][col]] != null) {
                     pointCount += routeFinder.routes[routeFinder.baseLayer.tileMap[row][col]].length;
                  }
               }
            }

            // tileGrid records, per visited tile, the index in targets where that tile's points
            // begin; routeFinder.level serves as the write position during the trace.
            routeFinder.targets = new short[pointCount][3];
            routeFinder.tileGrid = new short[routeFinder.mapLayer.tileMap.length][routeFinder.mapLayer.tileMap[0].length];
            routeFinder.level = 0;
            routeFinder.game.stageScreen.pathLength = 0;
            routeFinder.game.stageScreen.startNode = 0;
            // Record columns 4 and 5 name the tile the trace starts from; lastX and lastY at -1
            // mean no tile was visited before it.
            routeFinder.tileX = records[routeFinder.game.unlockedLevel - 1][4];
            routeFinder.tileY = records[routeFinder.game.unlockedLevel - 1][5];
            short startTile = routeFinder.mapLayer.tileMap[routeFinder.tileY][routeFinder.tileX];
            routeFinder.lastX = -1;
            routeFinder.lastY = -1;
            routeFinder.nearestReversed = false;

            // The start tile's points are copied in their stored order. A map coordinate is the
            // tile index times 16 plus the point's offset inside the tile, so tile 3 with offset 5
            // gives 53.
            for(int i = 0; i < routeFinder.routes[startTile].length; ++i) {
               routeFinder.targets[routeFinder.level][0] = (short)((records[routeFinder.game.unlockedLevel - 1][4] << 4) + routeFinder.routes[startTile][i][0]);
               routeFinder.targets[routeFinder.level][1] = (short)((records[routeFinder.game.unlockedLevel - 1][5] << 4) + routeFinder.routes[startTile][i][1]);
               routeFinder.targets[routeFinder.level][2] = routeFinder.routes[startTile][i][2];
               ++routeFinder.level;
            }

            routeFinder.game.stageScreen.pathPoints = routeFinder.targets;

            // Follow the rail from tile to tile, appending each tile's points in travel order
            while(routeFinder.level < pointCount) {
               // nearestDistSq starts high so that any candidate checkNeighbors() finds can win.
               // Both orientations are tried, the current one first, and a nearestRoute still at
               // -1 ends the trace.
               routeFinder.nearestRoute = -1;
               routeFinder.nearestDistSq = 1000000;
               routeFinder.checkNeighbors(routeFinder.nearestReversed);
               routeFinder.checkNeighbors(!routeFinder.nearestReversed);
               if (routeFinder.nearestRoute == -1) {
                  break;
               }

               routeFinder.lastX = routeFinder.tileX;
               routeFinder.lastY = routeFinder.tileY;
               routeFinder.tileX = routeFinder.nearestX;
               routeFinder.tileY = routeFinder.nearestY;
               int baseX = routeFinder.tileX << 4;
               int baseY = routeFinder.tileY << 4;
               routeFinder.tileGrid[routeFinder.tileY][routeFinder.tileX] = (short)routeFinder.level;
               // With nearestStep 1 the tile is entered at its first point, so its points are
               // copied in order; otherwise they are copied backwards and each pull is negated,
               // because the rider crosses that segment the other way.
               if (routeFinder.nearestStep == 1) {
                  for(int i = 0; i < routeFinder.nearestLength; ++i) {
                     routeFinder.targets[routeFinder.level][0] = (short)(baseX + routeFinder.routes[routeFinder.nearestRoute][i][0]);
                     routeFinder.targets[routeFinder.level][1] = (short)(baseY + routeFinder.routes[routeFinder.nearestRoute][i][1]);
                     routeFinder.targets[routeFinder.level][2] = routeFinder.routes[routeFinder.nearestRoute][i][2];
                     ++routeFinder.level;
                  }
               } else {
                  for(int i = routeFinder.nearestLength - 1; i >= 0; --i) {
                     routeFinder.targets[routeFinder.level][0] = (short)(baseX + routeFinder.routes[routeFinder.nearestRoute][i][0]);
                     routeFinder.targets[routeFinder.level][1] = (short)(baseY + routeFinder.routes[routeFinder.nearestRoute][i][1]);
                     routeFinder.targets[routeFinder.level][2] = (short)-routeFinder.routes[routeFinder.nearestRoute][i][2];
                     ++routeFinder.level;
                  }
               }

               // A tile with a single point shows no direction by itself, so its pull takes the
               // sign of the point before it, positive after a positive pull and negative
               // otherwise, keeping its magnitude.
               if (routeFinder.nearestLength == 1) {
                  if (routeFinder.targets[routeFinder.level - 2][2] > 0) {
                     routeFinder.targets[routeFinder.level - 1][2] = routeFinder.targets[routeFinder.level - 1][2] > 0 ? routeFinder.targets[routeFinder.level - 1][2] : (short)-routeFinder.targets[routeFinder.level - 1][2];
                  } else {
                     routeFinder.targets[routeFinder.level - 1][2] = routeFinder.targets[routeFinder.level - 1][2] < 0 ? routeFinder.targets[routeFinder.level - 1][2] : (short)-routeFinder.targets[routeFinder.level - 1][2];
                  }
               }

               // Record columns 0-1 mark the start tile and 2-3 the end tile, and the index stored
               // is the one just past that tile's points. A tile that matches both counts only as
               // the start.
               if (routeFinder.tileX == records[routeFinder.game.unlockedLevel - 1][0] && routeFinder.tileY == records[routeFinder.game.unlockedLevel - 1][1]) {
                  routeFinder.game.stageScreen.startNode = routeFinder.level;
               } else if (routeFinder.tileX == records[routeFinder.game.unlockedLevel - 1][2] && routeFinder.tileY == records[routeFinder.game.unlockedLevel - 1][3]) {
                  routeFinder.game.stageScreen.pathLength = routeFinder.level;
               }
            }

            // Both ends move back 8 points. For example, if the end tile finished at index 120,
            // pathLength becomes 112 and the finish node is 111.
            routeFinder.game.stageScreen.startNode -= 8;
            routeFinder.game.stageScreen.pathLength -= 8;
            Messages.messageBuffer.append("311");
            // The game-complete image is needed only on the final level and is kept until reset().
            if (this.host.unlockedLevel == this.host.levelCount) {
               this.gamePassImage = GameUtils.loadImage("/gamePass.png");
            }
         }

         // Every setup of level 1 creates a fresh tutorial message box.
         if (this.host.unlockedLevel == 1) {
            this.helpBox = new MessageBox(this.host);
            this.helpBox.dismissed = false;
         }

         Messages.messageBuffer.append("4");
         // Sequence 13 is the opening aim; while it plays, isAiming() makes nextFrame() return
         // before any movement.
         this.playerSprite.setSequence(13, 2);
         this.runSprite.stop();
         this.bodySprite.stop();
         // Each level starts with three shots and a shot value equal to the current gold.
         this.shotValue = gold;
         this.shotsLeft = 3;
         this.currentNode = this.startNode;
         Messages.messageBuffer.append("5");
         this.updateCamera();
         Messages.messageBuffer.append("6");
         GameWorld world = GameWorld.getInstance(this.host);
         int level = GameWorld.engine.unlockedLevel;
         world.actorEntries = TileLayout.entries;
         // Each actor takes seven consecutive entries of the level's row, so a row of 21 entries
         // gives three actors; integer division drops any trailing partial group.
         int actorCount = world.actorEntries[level - 1].length / 7;
         world.sprites = new Actor[actorCount];

         for(int i = 0; i < actorCount; ++i) {
            // An actor that fails to build is printed and its slot stays null; the loops that
            // follow skip null slots.
            try {
               world.sprites[i] = new Actor(world, GameWorld.engine, world.actorEntries[level - 1][i * 7], world.actorEntries[level - 1][i * 7 + 1], world.actorEntries[level - 1][i * 7 + 2], world.actorEntries[level - 1][i * 7 + 3], world.actorEntries[level - 1][i * 7 + 4], world.actorEntries[level - 1][i * 7 + 5], world.actorEntries[level - 1][i * 7 + 6]);
            } catch (Exception error) {
               System.out.println("error ===d =" + i);
               error.printStackTrace();
            }
         }

         world.enemies = null;
         world.bullets = null;
         // Only the first type-9 actor creates the 64-row bullet pool and supplies its animation,
         // and only the first type-5 actor creates the 21-row enemy pool with one animation copy
         // per row; [0] = -1 marks a free row.
         if (world.sprites != null) {
            for(int i = 0; i < world.sprites.length; ++i) {
               if (world.sprites[i] != null) {
                  if (world.sprites[i].type == 9) {
                     if (world.bullets == null) {
                        world.bullets = new int[64][8];

                        for(int j = 0; j < world.bullets.length; ++j) {
                           world.bullets[j][0] = -1;
                        }

                        world.animation = world.sprites[i].sprites[0];
                     }
                  } else if (world.sprites[i].type == 5 && world.enemies == null) {
                     world.enemies = new int[21][4];

                     for(int j = 0; j < world.enemies.length; ++j) {
                        world.enemies[j][0] = -1;
                     }

                     world.enemyAnimations = new AnimatedSprite[world.enemies.length];

                     for(int j = 0; j < world.enemies.length; ++j) {
                        world.enemyAnimations[j] = world.sprites[i].sprites[0].copy();
                        world.enemyAnimations[j].setSequence(2, -1);
                     }
                  }
               }
            }
         }

         Messages.messageBuffer.append("7");
         // Camera easing applies from the next updateCamera() call on.
         this.instantMove = false;
         this.host.levelReady = true;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Tears the level down. Setting lastLevel to 0 forces the next update() to retrace the path;
    * then graphics, the actor list, the enemy and bullet pools and the cached character images are
    * dropped. The image arrays themselves stay, so loadAssets() can refill their slots.
    */
   public final void reset() {
      this.lastLevel = 0;
      this.releaseResources();
      GameWorld world = GameWorld.getInstance(this.host);
      world.bullets = null;
      world.animation = null;
      world.enemies = null;
      if (world.sprites != null) {
         for(int i = 0; i < world.sprites.length; ++i) {
            world.sprites[i] = null;
         }

         world.sprites = null;
      }

      world.enemyAnimations = null;
      if (world.images != null) {
         for(int i = 0; i < world.images.length; ++i) {
            world.images[i] = null;
         }
      }

      if (world.tileImages != null) {
         for(int i = 0; i < world.tileImages.length; ++i) {
            world.tileImages[i] = null;
         }
      }

      this.gamePassImage = null;
      this.helpBox = null;
      this.panelOpen = false;
   }

   /**
    * Reads the 17 animation files /dat/0.dat to /dat/16.dat into GameWorld's tables, loads
    * character images 13 and 14 when missing, and builds the player, run, hit, arrow, body, crash
    * and blood sprites. arrowSprites, whose length update() reads, is set here only through
    * GameWorld.player.
    */
   public final void loadAssets() {
      GameWorld world = GameWorld.getInstance(this.host);
      world.frameCoords = new short[17][];
      world.partTables = new short[17][][];
      world.frames = new short[17][][];
      world.frameBoxes = new short[17][][];

      for(int i = 0; i < 17; ++i) {
         // Each cube holds frame coordinates in [0][0], a flat box list in [1][0] with eight
         // shorts per part-table entry, the part tables in [2] and the frames in [3].
         short[][][] data = ResourceUtil.readShortCube("/dat/" + i + ".dat");
         world.frameCoords[i] = data[0][0];
         short[] boxes = data[1][0];
         world.partTables[i] = data[2];
         world.frames[i] = data[3];
         int length = world.partTables[i].length;
         world.frameBoxes[i] = new short[length][4];

         // Each frame box takes the first four of eight shorts
         for(int j = length - 1; j >= 0; --j) {
            // Entry j's box starts at j * 8, so entry 2 reads boxes[16] to boxes[19].
            world.frameBoxes[i][j][0] = boxes[j << 3];
            world.frameBoxes[i][j][1] = boxes[(j << 3) + 1];
            world.frameBoxes[i][j][2] = boxes[(j << 3) + 2];
            world.frameBoxes[i][j][3] = boxes[(j << 3) + 3];
         }
      }

      if (world.images[13] == null) {
         world.images[13] = GameUtils.loadImage("/animation/charactor13.png");
      }

      if (world.images[14] == null) {
         world.images[14] = GameUtils.loadImage("/animation/charactor14.png");
      }

      if (world.tileImages[13] == null) {
         world.tileImages[13] = GameUtils.loadImage("/animation/charactor_13.png");
      }

      // The player, run and hit layers share character 13's image, tile image and tables, but each
      // is a separate object with its own sequence state.
      GameWorld.player.playerSprite = new AnimationLayer(GameWorld.engine, world.images[13], world.tileImages[13], world.frameCoords[13], world.partTables[13], world.frames[13]);
      GameWorld.player.runSprite = new AnimationLayer(GameWorld.engine, world.images[13], world.tileImages[13], world.frameCoords[13], world.partTables[13], world.frames[13]);
      GameWorld.engine.stageScreen.hitSprite = new AnimationLayer(GameWorld.engine, world.images[13], world.tileImages[13], world.frameCoords[13], world.partTables[13], world.frames[13]);
      // Ten arrow sprites share character 14; update() sizes arrowState to match this array.
      GameWorld.player.arrowSprites = new AnimatedSprite[10];

      for(int i = 0; i < GameWorld.player.arrowSprites.length; ++i) {
         GameWorld.player.arrowSprites[i] = new AnimatedSprite(GameWorld.engine, world.images[14], world.frameCoords[14], world.partTables[14], world.frames[14]);
      }

      short[][][] bodyData = ResourceUtil.readShortCube("/a.dat");
      this.bodySprite = new AnimatedSprite(this.host, GameUtils.loadImage("/a.png"), bodyData[0][0], bodyData[1], bodyData[2]);
      short[][][] crashData = ResourceUtil.readShortCube("/crash.dat");
      this.crashEffect = new AnimationLayer(this.host, GameUtils.loadImage("/crash.png"), GameUtils.loadImage("/crashShadow.png"), crashData[0][0], crashData[1], crashData[2]);
      short[][][] bloodData = ResourceUtil.readShortCube("/blood.dat");
      this.bloodEffect = new AnimatedSprite(this.host, GameUtils.loadImage("/blood.png"), bloodData[0][0], bloodData[1], bloodData[2]);
   }

   /**
    * Stops the ride at either path end and on every frame once the shots run out; the next
    * accepted direction key sets a new push.
    */
   public final void resetSwing() {
      this.swingVelocity = 0;
      this.pushDirection = 0;
   }

   /**
    * Turns the held push and each point's pull into the swingVelocity for the next move. It reads
    * the pull at previousNode, so the point just left decides the acceleration. It then applies
    * friction when nothing is pushed, clamps to -48..48 and starts or stops the run animation.
    */
   private void updateSwing() {
      if (this.pushDirection != 0) {
         // Climbing or level on a point with a pull, with the push not against the motion: under
         // 20 either way the push adds only 1 per frame; at 20 or more the pull is added, and a
         // result that falls back under 20 is set to ±20. For example, 25 with pull -8 gives 17,
         // which is raised to 20.
         if (this.pathPoints[this.previousNode][1] >= this.pathPoints[this.currentNode][1] && this.pathPoints[this.currentNode][2] != 0 && this.swingVelocity * this.pushDirection >= 0) {
            if (this.swingVelocity > -20 && this.swingVelocity < 20) {
               this.swingVelocity += this.pushDirection > 0 ? 1 : -1;
            } else {
               this.swingVelocity += this.pathPoints[this.previousNode][2];
               if (this.swingVelocity > -20 && this.swingVelocity < 20) {
                  this.swingVelocity = this.swingVelocity > 0 ? 20 : -20;
               }
            }
         } else if (this.swingVelocity == 0) {
            // From rest the push adds twice its value, ±8, plus the pull.
            this.swingVelocity += this.pathPoints[this.previousNode][2] + (this.pushDirection << 1);
         } else if (this.swingVelocity * this.pushDirection > 0) {
            // Pushing with the motion adds half the push, ±2, plus the pull.
            this.swingVelocity += this.pathPoints[this.previousNode][2] + (this.pushDirection >> 1);
         } else if (this.swingVelocity * this.pushDirection < 0) {
            // Reversing the push at high speed (24 or more either way) launches an arrow from the
            // previous node without the slide effect, when a shot can be fired.
            if (this.canFire() && (this.swingVelocity >= 24 || this.swingVelocity <= -24)) {
               this.fireArrow(this.pathPoints[this.previousNode][0], this.pathPoints[this.previousNode][1], true);
            }

            // Pushing against the motion brakes by 8 plus the pull; if that stops or reverses the
            // motion, the new speed is capped at 8 either way. For example, -2 with pull 5 and
            // push 4 gives 11, which becomes 8.
            this.swingVelocity += this.pathPoints[this.previousNode][2] + (this.pushDirection << 1);
            if (this.swingVelocity * this.pushDirection >= 0) {
               if (this.swingVelocity > 8) {
                  this.swingVelocity = 8;
               } else if (this.swingVelocity < -8) {
                  this.swingVelocity = -8;
               }
            }
         }
      } else {
         // With no push only the pull acts.
         this.swingVelocity += this.pathPoints[this.previousNode][2];
      }

      // Friction while coasting: on a point with no pull the speed moves 1 toward 0 each frame,
      // and on a point with a pull only on even frame counts.
      if (this.swingVelocity != 0 && this.pushDirection == 0) {
         if (this.pathPoints[this.previousNode][2] == 0) {
            if (this.pushDirection == 0) {
               this.swingVelocity = this.swingVelocity > 0 ? this.swingVelocity - 1 : this.swingVelocity + 1;
            }
         } else if (this.host.frameCount % 2 == 0) {
            this.swingVelocity = this.swingVelocity > 0 ? this.swingVelocity - 1 : this.swingVelocity + 1;
         }
      }

      if (this.swingVelocity > 48) {
         this.swingVelocity = 48;
      } else if (this.swingVelocity < -48) {
         this.swingVelocity = -48;
      }

      // Below 40 either way the run and body animations stop. At 40 or more, moving downward with
      // a shot available, a stopped run animation restarts: sequence 8 when heading right or
      // straight down, 7 when heading left.
      if (this.swingVelocity < 40 && this.swingVelocity > -40) {
         this.runSprite.stop();
         this.bodySprite.stop();
      } else if (this.canFire() && this.pathPoints[this.currentNode][1] > this.pathPoints[this.previousNode][1] && this.runSprite.stopped) {
         if (this.pathPoints[this.previousNode][0] <= this.pathPoints[this.currentNode][0]) {
            this.runSprite.setSequence(8, 1);
            this.bodySprite.setSequence(0, 1);
         } else {
            this.runSprite.setSequence(7, 1);
            this.bodySprite.setSequence(0, 1);
         }
      }

   }

   /**
    * Starts the first free arrow at the given point in whatever coordinates the caller uses; when
    * every slot is busy no arrow appears. A non-silent call also advances the result-panel sweep,
    * whose step grows by 3 on each call.
    */
   public final void fireArrow(int x, int y, boolean silent) {
      for(int i = 0; i < this.arrowState.length; ++i) {
         if (this.arrowState[i][2] == 0) {
            this.arrowState[i][0] = x;
            this.arrowState[i][1] = y;
            this.arrowState[i][2] = 1;
            this.arrowSprites[i].setSequence(0, -1);
            break;
         }
      }

      if (!silent) {
         this.slideSpeed += 3;
         this.slideX += this.slideSpeed;
      }

   }

   public final boolean isFlashing() {
      return this.flashing;
   }

   /**
    * Eases the view toward centring the current node on the 240 by 320 screen, then sets the
    * backdrop offset for parallax.
    */
   private void updateCamera() {
      short nodeX = this.pathPoints[this.currentNode][0];
      short nodeY = this.pathPoints[this.currentNode][1];
      // Target scroll keeps the node centred but clamped to the map edges
      int targetX;
      // For example, a node at x 300 on an 800-pixel map gives targetX -180; at x 100 the view
      // stays at 0, and from x 680 on it stops at 240 - 800 = -560.
      if (nodeX <= 120) {
         targetX = 0;
      } else if (nodeX >= RouteFinder.mapPixelWidth - 120) {
         targetX = 240 - RouteFinder.mapPixelWidth;
      } else {
         targetX = -(nodeX - 120);
      }

      int targetY;
      if (nodeY <= 160) {
         targetY = 0;
      } else if (nodeY >= RouteFinder.mapPixelHeight - 160) {
         targetY = 320 - RouteFinder.mapPixelHeight;
      } else {
         targetY = -(nodeY - 160);
      }

      if (this.scrollX != targetX) {
         int step;
         // Each call covers a quarter of the remaining gap. The shift rounds toward negative
         // infinity, so a positive gap under 4 gives 0, which is replaced by 1, while a negative
         // gap always gives at least -1; the scroll never overshoots and ends exactly on target.
         if ((step = targetX - this.scrollX >> 2) == 0) {
            if (this.scrollX > targetX) {
               step = -1;
            } else {
               step = 1;
            }
         }

         this.scrollX += step;
         if (this.instantMove) {
            this.scrollX = targetX;
         }
      }

      if (this.scrollY != targetY) {
         int step;
         if ((step = targetY - this.scrollY >> 2) == 0) {
            if (this.scrollY > targetY) {
               step = -1;
            } else {
               step = 1;
            }
         }

         this.scrollY += step;
         if (this.instantMove) {
            this.scrollY = targetY;
         }
      }

      // paint() and drawSprites() draw with these RouteFinder copies.
      RouteFinder.scrollX = this.scrollX;
      RouteFinder.scrollY = this.scrollY;
      // Since mapWidthExtra is width - 550, the backdrop moves by scrollX * 310 / (width - 240).
      // On an 800-pixel map scrolled fully to -560 this gives -560 + 250 = -310, which puts the
      // right edge of the 550-pixel backdrop on the screen's right edge.
      this.host.backdrop.offsetX = this.scrollX - this.scrollX * this.mapWidthExtra / (RouteFinder.mapPixelWidth - 240);
      this.host.backdrop.offsetY = this.scrollY - this.scrollY * this.mapHeightExtra / (RouteFinder.mapPixelHeight - 320);
   }

   /**
    * Fills the first free row of the pool and drops the particle when all 200 are in use. For
    * non-negative random values, a burst particle (kind 0) gets x speed 0 or 4 to 6 and y speed -2
    * to 7. A spark (kind 1) counts [4] down from 6 and keeps life - 1 as its palette row.
    */
   private void spawnParticle(int x, int y, int kind, int life) {
      for(int i = 0; i < this.particles.length; ++i) {
         if (this.particles[i][0] == 0) {
            this.particles[i][0] = life;
            this.particles[i][1] = kind;
            this.particles[i][2] = x;
            this.particles[i][3] = y;
            if (kind == 0) {
               this.particles[i][4] = GameUtils.nextPositiveInt() % 4;
               if (this.particles[i][4] > 0) {
                  this.particles[i][4] += 3;
               } else if (this.particles[i][4] < 0) {
                  this.particles[i][4] -= 3;
               }

               this.particles[i][5] = -2 + GameUtils.nextPositiveInt() % 10;
            } else {
               this.particles[i][4] = 6;
               this.particles[i][5] = life - 1;
            }
            break;
         }
      }

   }

   /**
    * Starts a randomly chosen one-shot attack sequence, from column 0 of attackSequences for
    * directions 1 and 3 and from column 1 for 2 and 4, and restarts the flash timer that
    * nextFrame() ends once flashTicks passes 20. Any other direction only sets flashing.
    */
   public final void playAttackAnimation(int direction) {
      this.flashing = true;
      this.flashTicks = 0;
      if (direction != 1 && direction != 3) {
         if (direction == 2 || direction == 4) {
            this.playerSprite.setSequence(ByteTables.attackSequences[GameUtils.nextPositiveInt() % 3][1], 1);
         }
      } else {
         this.playerSprite.setSequence(ByteTables.attackSequences[GameUtils.nextPositiveInt() % 3][0], 1);
      }

   }

   /**
    * Spends one shot. side is 1 when the player moved right on the last step and picks the hit
    * sequence column. The first two shots play player sequences 2 and 4 with second argument 4,
    * the last plays 6 with 1, and with no shots left only the flags change. fired then blocks
    * canFire() until nextFrame() sees all three animations stop.
    */
   public final void fireVolley() {
      int side = 0;
      if (this.pathPoints[this.previousNode][0] < this.pathPoints[this.currentNode][0]) {
         side = 1;
      }

      if (this.shotsLeft == 3) {
         --this.shotsLeft;
         this.playerSprite.setSequence(2, 4);
         this.crashEffect.setSequence(0, 3);
         this.hitSprite.setSequence(ByteTables.hitSequences[GameUtils.nextPositiveInt() % 3][side], 1);
      } else if (this.shotsLeft == 2) {
         --this.shotsLeft;
         this.playerSprite.setSequence(4, 4);
         this.crashEffect.setSequence(0, 3);
         this.hitSprite.setSequence(ByteTables.hitSequences[GameUtils.nextPositiveInt() % 3][side], 1);
      } else if (this.shotsLeft == 1) {
         --this.shotsLeft;
         this.playerSprite.setSequence(6, 1);
         this.crashEffect.setSequence(0, 1);
         this.hitSprite.setSequence(ByteTables.hitSequences[GameUtils.nextPositiveInt() % 3][side], 1);
      }

      this.fired = true;
      this.flashing = false;
      this.flashTicks = 0;
   }

   /**
    * Ends the level. Completing a level unlocks the next one and saves progress. Level 1 shows the
    * tutorial closing message instead of the panel. Other levels release the map and open a panel
    * that grows from 16x16 to 208x208 and then settles at 192x192 (see nextFrame()).
    */
   private void enterResultPanel() {
      // Progress is saved only when it rises, and the unlocked level never goes past the last
      // level.
      if (this.host.unlockedLevel < this.host.levelCount && this.host.unlockedLevel + 1 > this.host.heroLevel) {
         this.host.heroLevel = this.host.unlockedLevel + 1;
         this.host.saveProgress();
      }

      // On level 1 the score is cleared, no ranking row is marked and the tutorial's closing
      // message takes the place of the panel.
      if (this.host.unlockedLevel == 1) {
         this.score = 0;
         this.host.newScoreRow = -1;
         this.helpBox.show(9, 1);
      } else {
         this.host.createScreenParts();
         this.panelOpen = true;
         this.releaseResources();
         this.endMenuShown = false;
         this.panelWidth = 16;
         this.panelHeight = 16;
         this.expanding = true;
         this.targetHeight = 208;
         this.targetWidth = 208;
         // The sweep starts at the settled panel's left edge: 120 - (192 >> 1) = 24.
         this.slideX = 120 - (this.targetWidth - 16 >> 1);
         // Row reveal starts at the first result row. nextFrame() moves it down one rowSpacing per
         // finished sweep.
         this.revealLimitY = this.listTop + 8;
         this.slideSpeed = 2;
         // The total including the shot bonus is ranked only on the last level and only when it
         // beats slotData[9][3].
         if (this.score + this.shotsLeft * this.shotValue > this.host.slotData[9][3] && this.host.unlockedLevel >= this.host.levelCount) {
            this.highScoreShown = true;
            this.host.rankingPage.insertScore(this.host.slotData, this.score + this.shotsLeft * this.shotValue, this.host.heroInfo);
         }

      }
   }

   /**
    * Draws the sparks as 2 by 2 squares first, then the burst particles with arrowSprites[0]:
    * rising or topped-out ones ([5] <= 0) before falling ones, so the falling ones lie on top. The
    * part frame steps through 0, 1 and 2, five frames each.
    */
   private void drawFireworks(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16711680);
      int frame = this.host.frameCount % 15 / 5;

      for(int i = 0; i < this.particles.length; ++i) {
         if (this.particles[i][0] != 0 && this.particles[i][1] == 1) {
            graphics.setColor(palette[this.particles[i][5]][this.particles[i][4]]);
            graphics.fillRect(this.particles[i][2] - 1, this.particles[i][3] - 1, 2, 2);
         }
      }

      for(int i = 0; i < this.particles.length; ++i) {
         if (this.particles[i][0] != 0 && this.particles[i][1] == 0 && this.particles[i][5] <= 0) {
            this.arrowSprites[0].drawParts(graphics, this.particles[i][2], this.particles[i][3], frame);
         }
      }

      for(int i = 0; i < this.particles.length; ++i) {
         if (this.particles[i][0] != 0 && this.particles[i][1] == 0 && this.particles[i][5] > 0) {
            this.arrowSprites[0].drawParts(graphics, this.particles[i][2], this.particles[i][3], frame);
         }
      }

   }

   /**
    * Draws the top bar. The blood meter's part frame is 3 - shotsLeft, so 0 with all shots and 3
    * with none; the level is padded to two digits, so 7 draws as 07; shotValue is shown at the
    * left.
    */
   private void drawHud(Graphics graphics) {
      graphics.drawImage(this.topRightImage, 240 - this.topRightImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
      this.bloodEffect.drawParts(graphics, 203, 4, 3 - this.shotsLeft);
      graphics.drawImage(this.topCertenImage, 120, 0, Graphics.HCENTER | Graphics.TOP);
      GameUtils.drawNumber(graphics, this.host.topNumImage, this.host.unlockedLevel / 10 + "" + this.host.unlockedLevel % 10, 98, 4);
      graphics.drawImage(this.topLeftImage, 0, 0, 0);
      GameUtils.drawNumber(graphics, this.host.topNumImage, "" + this.shotValue, 15, 4);
   }

   /**
    * Draws the decorations shifted by the backdrop offset, skipping any that lie wholly outside
    * the 240-pixel width.
    */
   private void drawEffects(Graphics graphics) {
      if (this.host.unlockedLevel >= 17) {
         if (this.effectItems != null) {
            for(int i = 0; i < this.effectItems.length; ++i) {
               if (this.effectItems[i] != null) {
                  StarItem item = this.effectItems[i];
                  int screenX;
                  if ((screenX = item.x + item.game.backdrop.offsetX) > -item.width && screenX < 240) {
                     // twinkleTick cycles 0 to 20, alternating between two draws of the star image.
                     // Only items on screen advance.
                     if (item.twinkleTick > 10) {
                        GameUtils.drawImageAndResetClip(graphics, StarItem.starImage, item.x + item.game.backdrop.offsetX, item.y + item.game.backdrop.offsetY, item.width, item.topHeight, 0, 0);
                     } else {
                        GameUtils.drawImageAndResetClip(graphics, StarItem.starImage, item.x + item.game.backdrop.offsetX + 7, item.y + item.game.backdrop.offsetY + 37, item.width, item.bottomHeight, 0, item.topHeight);
                     }

                     ++item.twinkleTick;
                     if (item.twinkleTick > 20) {
                        item.twinkleTick = 0;
                     }
                  }
               }
            }
         }
      } else if (this.backdropItems != null) {
         for(int i = 0; i < this.backdropItems.length; ++i) {
            if (this.backdropItems[i] != null) {
               ItemSprite item = this.backdropItems[i];
               int screenX;
               if ((screenX = item.xPos + item.owner.backdrop.offsetX) > -ItemSprite.itemImageWidth && screenX < 240) {
                  graphics.drawImage(ItemSprite.itemImage, screenX, item.yPos + item.owner.backdrop.offsetY, 0);
               }
            }
         }
      }
   }

   public final void paint(Graphics graphics) {
      if (this.panelOpen) {
         graphics.setClip(0, 0, 240, 320);
         // The frame is centred, so a settled 192-pixel result panel starts at x 24 and y 64.
         this.host.drawFramedArea(graphics, 240 - this.panelWidth >> 1, 320 - this.panelHeight >> 1, this.panelWidth, this.panelHeight);
         // At the finish node this is the result panel; anywhere else it is the game-over menu.
         if (this.currentNode == this.pathLength - 1) {
            int rowY = this.listTop - 16;
            this.host.screenParts.drawParts(graphics, 120, rowY, 3);
            rowY += 16;
            // Rows are clipped to the panel's inside, 4 pixels in from each edge, so they stay
            // hidden while the panel is still small.
            graphics.setClip((240 - this.panelWidth >> 1) + 4, (320 - this.panelHeight >> 1) + 4, this.panelWidth - 8, this.panelHeight - 8);
            graphics.setColor(16777215);
            graphics.fillRect(45, rowY, 150, 16);
            graphics.fillRect(45, rowY + this.rowSpacing, 150, 16);
            graphics.fillRect(45, rowY + (this.rowSpacing << 1), 150, 16);
            graphics.fillRect(45, rowY + this.rowSpacing * 3, 150, 16);
            rowY += 8;
            // Each row appears once revealLimitY passes its centre. With the constructor's values
            // the rows sit at 118, 153, 188 and 223 and show the shots left, the shot value, their
            // product, and the total including score.
            if (this.revealLimitY > rowY) {
               this.host.screenParts.drawParts(graphics, 80, rowY, 5);
               this.host.screenParts.drawParts(graphics, 151, rowY, 30);
               this.host.screenParts.drawParts(graphics, 161, rowY, 31);
               GameUtils.drawNumber(graphics, this.host.topNumImage, "" + this.shotsLeft, 168, rowY - 6);
            }

            rowY += this.rowSpacing;
            if (this.revealLimitY > rowY) {
               this.host.screenParts.drawParts(graphics, 80, rowY, 6);
               // The start moves 9 pixels left per digit, so the number's right end stays put; for
               // example, 350 starts at 177 - 27 + 4 = 154.
               int numberX = 177 - 9 * ("" + this.shotValue).length() + 4;
               this.host.screenParts.drawParts(graphics, numberX - 14, rowY, 29);
               GameUtils.drawNumber(graphics, this.host.topNumImage, "" + this.shotValue, numberX - 4, rowY - 6);
            }

            rowY += this.rowSpacing;
            if (this.revealLimitY > rowY) {
               this.host.screenParts.drawParts(graphics, 80, rowY, 7);
               int numberX = 177 - 9 * ("" + this.shotsLeft * this.shotValue).length() + 4;
               this.host.screenParts.drawParts(graphics, numberX - 41, rowY, 29);
               this.host.screenParts.drawParts(graphics, numberX - 31, rowY, 31);
               this.host.screenParts.drawParts(graphics, numberX - 21, rowY, 30);
               this.host.screenParts.drawParts(graphics, numberX - 11, rowY, 32);
               GameUtils.drawNumber(graphics, this.host.topNumImage, "" + this.shotsLeft * this.shotValue, numberX, rowY - 6);
            }

            rowY += this.rowSpacing;
            if (this.revealLimitY > rowY) {
               this.host.screenParts.drawParts(graphics, 80, rowY, 8);
               String total = "" + (this.score + this.shotsLeft * this.shotValue);
               GameUtils.drawNumber(graphics, this.host.topNumImage, total, 177 - 9 * total.length() + 4, rowY - 6);
            }

            // The button bar appears with the end menu, and the last level adds fireworks behind
            // it.
            if (this.endMenuShown) {
               if (this.host.unlockedLevel <= this.host.levelCount) {
                  this.host.buttonBar.setStatesAndPaint(graphics, (byte)2, (byte)-1, (byte)4);
               }

               if (this.host.unlockedLevel >= this.host.levelCount) {
                  this.drawFireworks(graphics);
               }
            }
         } else {
            // The game-over menu shows two options at 150 and 170, raised to 130 and 150 when the
            // high-score line is drawn below them; the pointer bobs by 1 pixel on alternate
            // frames.
            int menuY = 150;
            if (this.highScoreShown) {
               menuY = 130;
               this.host.screenParts.drawParts(graphics, 120, 170, 82);
               graphics.setClip((240 - this.panelWidth >> 1) + 4, (320 - this.panelHeight >> 1) + 4, this.panelWidth - 8, this.panelHeight - 8);
               GameUtils.drawOutlinedString(graphics, "* 您已进入高分榜 *", 16711680, 16777215, 120, 190, 17, 1);
            }

            this.host.screenParts.drawParts(graphics, 120, menuY, 89);
            this.host.screenParts.drawParts(graphics, 120, menuY + 20, 86);
            graphics.drawImage(this.host.arrowImage, 160, menuY + this.menuIndex * 20 - this.host.frameCount % 2, 0);
         }

         // Result-sweep arrows are stored in screen coordinates, so on any target other than the
         // host's buffer they are drawn with no scroll offset.
         if (graphics != this.host.bufferGraphics) {
            this.host.stageScreen.drawArrows(graphics, 0, 0);
         }
      } else {
         // Play view order: backdrop, decorations, the tile layers' overlay, arrows and the
         // player; then drawSprites() draws the tiles and draws the figures again over them; then
         // the HUD and the status area.
         Messages.messageBuffer.append("L963");
         this.host.backdrop.paint(graphics);
         Messages.messageBuffer.append("L965");
         this.drawEffects(graphics);
         Messages.messageBuffer.append("L967");
         RouteFinder routeFinder = RouteFinder.getInstance();
         routeFinder.mapLayer.drawOverlay(graphics);
         routeFinder.baseLayer.drawOverlay(graphics);
         this.drawArrows(graphics, RouteFinder.scrollX, RouteFinder.scrollY);
         // The player part frame follows the shots left, 0, 8 and 10 for 3, 2 and 1, or 2 while
         // sequence 1 plays; with no shots and another sequence, nothing is drawn here.
         if (this.playerSprite.sequence == 1) {
            this.playerSprite.paintFrame(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset, 2);
         } else if (this.shotsLeft == 3) {
            this.playerSprite.paintFrame(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset, 0);
         } else if (this.shotsLeft == 2) {
            this.playerSprite.paintFrame(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset, 8);
         } else if (this.shotsLeft == 1) {
            this.playerSprite.paintFrame(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset, 10);
         }

         if (this.delayTicks >= 1) {
            this.playerSprite.paintCurrent(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset);
         }

         if (this.fired) {
            this.crashEffect.paintCurrent(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX + 5, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset - 5);
            this.hitSprite.paintCurrent(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset);
         }

         this.runSprite.paintCurrent(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY);
         GameWorld.getInstance(this.host).render(graphics);
         Messages.messageBuffer.append("L972");
         this.drawSprites(graphics);
         Messages.messageBuffer.append("L975");
         this.drawHud(graphics);
         Messages.messageBuffer.append("L978");
         // The bottom area shows the waiting prompt, the stage-clear or game-clear image once an
         // end sequence plays at the finish node, or the button bar during play.
         if (this.waiting) {
            graphics.drawImage(this.host.promptBackImage, 120, 162, Graphics.HCENTER | Graphics.VCENTER);
            this.host.screenParts.drawParts(graphics, 120, 160, 41);
         } else if (this.currentNode == this.pathLength - 1) {
            if (this.playerSprite.sequence == 21 || this.playerSprite.sequence == 22) {
               if (this.host.unlockedLevel >= this.host.levelCount) {
                  graphics.drawImage(this.gamePassImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                  this.drawFireworks(graphics);
               } else {
                  graphics.drawImage(this.stagePassImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
               }
            }
         } else {
            this.host.buttonBar.setStatesAndPaint(graphics, (byte)2, (byte)-1, (byte)3);
         }

         // Tutorial arrows appear over the player only while the aiming sequence 13 has finished.
         // guideForward takes priority over guideBack.
         if (this.playerSprite.sequence == 13 && this.playerSprite.stopped && this.host.unlockedLevel == 1) {
            if (this.guideForward) {
               this.host.screenParts.drawParts(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY - 12, 39);
               this.host.screenParts.drawParts(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX - 1, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY - 12, 49);
            } else if (this.guideBack) {
               this.host.screenParts.drawParts(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY - 12, 39);
               this.host.screenParts.drawParts(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX - 1, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY - 12, 47);
            }
         }

         if (this.helpOpen) {
            this.helpBox.paint(graphics);
         }
      }

   }

   /**
    * Draws only active arrows, adding the given offset to their stored position; play arrows are
    * stored in map coordinates and result-sweep arrows in screen coordinates.
    */
   private void drawArrows(Graphics graphics, int offsetX, int offsetY) {
      for(int i = 0; i < this.arrowState.length; ++i) {
         if (this.arrowState[i][2] == 1) {
            this.arrowSprites[i].paint(graphics, this.arrowState[i][0] + offsetX, this.arrowState[i][1] + offsetY);
         }
      }

   }

   /**
    * Second drawing pass: tiles, arrows, player parts 0, 7 or 9 by shots left, the effects, the
    * run and body sprites, then GameWorld's enemies, bullets and actors, skipping collected
    * actors.
    */
   private void drawSprites(Graphics graphics) {
      RouteFinder routeFinder = RouteFinder.getInstance();
      routeFinder.mapLayer.drawTiles(graphics);
      routeFinder.baseLayer.drawTiles(graphics);
      this.drawArrows(graphics, RouteFinder.scrollX, RouteFinder.scrollY);
      if (this.shotsLeft == 3) {
         this.playerSprite.drawParts(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset, 0);
      } else if (this.shotsLeft == 2) {
         this.playerSprite.drawParts(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset, 7);
      } else if (this.shotsLeft == 1) {
         this.playerSprite.drawParts(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset, 9);
      }

      if (this.delayTicks >= 1) {
         this.playerSprite.paint(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset);
      }

      if (this.fired) {
         this.crashEffect.paint(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX + 5, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset - 5);
         this.hitSprite.paint(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY + this.bobOffset);
      }

      this.runSprite.paint(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY);
      this.bodySprite.paint(graphics, this.pathPoints[this.currentNode][0] + RouteFinder.scrollX, this.pathPoints[this.currentNode][1] + RouteFinder.scrollY - 5);
      GameWorld world = GameWorld.getInstance(this.host);
      // Enemies are drawn when flag [3] is 1 and bullets when [7] is 1; a bullet's position is [0]
      // + [2] by [1] + [3], and [6] picks its part frame.
      if (world.enemies != null) {
         for(int i = 0; i < world.enemies.length; ++i) {
            if (world.enemies[i][3] == 1) {
               world.enemyAnimations[i].paint(graphics, world.enemies[i][0] + RouteFinder.scrollX, world.enemies[i][1] + RouteFinder.scrollY);
            }
         }
      }

      if (world.bullets != null) {
         for(int i = 0; i < world.bullets.length; ++i) {
            if (world.bullets[i][7] == 1) {
               world.animation.drawParts(graphics, world.bullets[i][0] + world.bullets[i][2] + RouteFinder.scrollX, world.bullets[i][1] + world.bullets[i][3] + RouteFinder.scrollY, world.bullets[i][6]);
            }
         }
      }

      // Each actor type draws those of its sprites whose visible flag is set: types 3 and 7 have
      // two, type 12 has four, type 11 draws itself, and types 13, 14 and any others draw nothing.
      // Positions are offset by GameWorld.player's scroll.
      for(int i = 0; i < world.sprites.length; ++i) {
         if (world.sprites[i] != null) {
            Actor actor = world.sprites[i];
            if (!actor.collected) {
               switch(actor.type) {
               case 0:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 1:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 2:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 3:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }

                  if (actor.visible[1]) {
                     actor.sprites[1].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 4:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 5:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 6:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 7:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }

                  if (actor.visible[1]) {
                     actor.sprites[1].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 8:
                  // Actors of this type ride the player's rail path
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.pathPoints[actor.progress][0] + RouteFinder.scrollX, GameWorld.player.pathPoints[actor.progress][1] + RouteFinder.scrollY);
                  }
                  break;
               case 9:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 10:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 11:
                  actor.draw(graphics);
                  break;
               case 12:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }

                  if (actor.visible[1]) {
                     actor.sprites[1].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }

                  if (actor.visible[2]) {
                     actor.sprites[2].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }

                  if (actor.visible[3]) {
                     actor.sprites[3].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 15:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               case 16:
                  if (actor.visible[0]) {
                     actor.sprites[0].paint(graphics, GameWorld.player.scrollX + actor.x, GameWorld.player.scrollY + actor.y);
                  }
                  break;
               default:
                  break;
               }
            }
         }
      }

   }

   /**
    * Routes a key press by state: the result panel, the game-over menu, the help box, then the
    * play keys that set the push or leave the level.
    */
   public final void handleKey(int key) {
      if (this.panelOpen) {
         if (this.currentNode == this.pathLength - 1) {
            if (this.endMenuShown) {
               if (this.host.unlockedLevel <= this.host.levelCount) {
                  // Key -6 leaves for screen 5. Keys -7, -5 and 5 continue to screen 17 when
                  // interviewIndex has an entry for the level, otherwise to screen 16, adding the
                  // shot bonus to score before reset().
                  if (key == -6) {
                     this.host.changeScreen(5);
                     return;
                  }

                  if (key == -7 || key == -5 || key == Canvas.KEY_NUM5) {
                     if (FontMetrics.interviewIndex[this.host.unlockedLevel - 1] != -1) {
                        this.host.changeScreen(17);
                     } else {
                        this.host.changeScreen(16);
                     }

                     this.score += this.shotsLeft * this.shotValue;
                     this.panelOpen = false;
                     this.reset();
                     return;
                  }
               }
            } else if (!this.expanding && this.panelWidth == this.targetWidth - 16 && this.panelHeight == this.targetHeight - 16 && (key == -5 || key == Canvas.KEY_NUM5)) {
               // Skip the score reveal animation
               this.revealLimitY = this.listTop + (this.rowSpacing << 2);
               if (this.host.unlockedLevel <= this.host.levelCount) {
                  this.host.buttonBar.setStatesAndPaint(this.host.bufferGraphics, (byte)2, (byte)-1, (byte)4);
               }

               this.endMenuShown = true;
            }
            return;
         }

         // Game-over menu keys act only once the panel has settled 16 pixels under its target
         // size.
         if (this.waiting) {
            if (this.panelWidth == this.targetWidth - 16 && this.panelHeight == this.targetHeight - 16) {
               // Up (key -1 or 2) wraps from row 0 to the last row, which is 2 with a high score
               // and 1 otherwise; down (key 8 or -2) wraps back to 0.
               if (key == -1 || key == Canvas.KEY_NUM2) {
                  --this.menuIndex;
                  if (this.menuIndex < 0) {
                     if (this.highScoreShown) {
                        this.menuIndex = 2;
                        return;
                     }

                     this.menuIndex = 1;
                  }
                  return;
               }

               if (key == Canvas.KEY_NUM8 || key == -2) {
                  ++this.menuIndex;
                  if (this.highScoreShown && this.menuIndex > 2 || !this.highScoreShown && this.menuIndex > 1) {
                     this.menuIndex = 0;
                  }
                  return;
               }

               // Row 0 costs 100 gold, floored at 0, and goes to screen 8; row 1 goes to screen
               // 13; row 2 sets returnScreen to 13 and goes to screen 1. Any choice then resets
               // the level.
               if (key == Canvas.KEY_NUM5 || key == -5) {
                  if (this.menuIndex == 0) {
                     if ((gold -= 100) < 0) {
                        gold = 0;
                     }

                     this.host.changeScreen(8);
                  } else if (this.menuIndex == 1) {
                     this.host.changeScreen(13);
                  } else if (this.menuIndex == 2) {
                     this.host.returnScreen = 13;
                     this.host.changeScreen(1);
                  }

                  this.reset();
               }
            }
         }
         return;
      }

      // An open help box gets the key first; when it returns false the key goes no further.
      if (this.helpOpen && !this.helpBox.handleKey(key)) {
         return;
      }

      // During the tutorial only the guided direction is accepted
      if (this.guideForward) {
         if (key != Canvas.KEY_NUM6 && key != -4) {
            return;
         }
      } else if (this.guideBack && key != Canvas.KEY_NUM4 && key != -3) {
         return;
      }

      // Keys act only when not waiting, and either the player sprite has stopped outside the
      // out-of-shots pause (idleTicks -2) or it is playing a sequence other than 25, 13, 14, 21 or
      // 22.
      boolean canAct = this.waiting && !this.panelOpen ? false
            : this.playerSprite.stopped && this.idleTicks != -2
            || this.playerSprite.sequence != 25 && this.playerSprite.sequence != 13 && this.playerSprite.sequence != 14 && this.playerSprite.sequence != 21 && this.playerSprite.sequence != 22;
      if (!canAct) {
         return;
      }

      // On the last level an accepted key at the finish node opens the result panel, since
      // nextFrame() opens it there only for earlier levels.
      if (this.host.unlockedLevel >= this.host.levelCount && this.currentNode == this.pathLength - 1) {
         this.enterResultPanel();
         return;
      }

      // Key -7 costs 100 gold, floored at 0, and switches to screen 8; key -6 switches to screen 5
      // and drops the level's graphics.
      if (key == -7) {
         if ((gold -= 100) < 0) {
            gold = 0;
         }

         this.host.changeScreen(8);
         return;
      }

      if (key == -6) {
         this.host.changeScreen(5);
         this.releaseResources();
         return;
      }

      // Key 6 or -4 pushes forward with +4 and key 4 or -3 pushes back with -4; other keys change
      // nothing. The push stays until resetSwing() clears it.
      if (key != Canvas.KEY_NUM6 && key != -4) {
         if (key == Canvas.KEY_NUM4 || key == -3) {
            this.pushDirection = -4;
         }
         return;
      }

      this.pushDirection = 4;
   }

   /**
    * Advances one tick. With a panel open it animates the panel, the row reveal, the arrows and,
    * on the last level, fireworks. Otherwise it runs, in order, the help box, the waiting
    * countdown, the player animation, the effects, movement along the path, the swing, the camera,
    * the decorations, the arrows and GameWorld.
    */
   public final void nextFrame() {
      if (this.panelOpen) {
         if (this.expanding) {
            if (this.panelWidth < this.targetWidth) {
               // The panel grows by half the remaining gap, at least 16, and is then clamped; a
               // width of 208 runs 16, 112, 160, 184, 200, 208.
               this.panelWidth += this.targetWidth - this.panelWidth >> 1 < 16 ? 16 : this.targetWidth - this.panelWidth >> 1;
               if (this.panelWidth > this.targetWidth) {
                  this.panelWidth = this.targetWidth;
               }
            }

            if (this.panelHeight < this.targetHeight) {
               this.panelHeight += this.targetHeight - this.panelHeight >> 1 < 16 ? 16 : this.targetHeight - this.panelHeight >> 1;
               if (this.panelHeight > this.targetHeight) {
                  this.panelHeight = this.targetHeight;
               }
            }

            if (this.panelWidth == this.targetWidth && this.panelHeight == this.targetHeight) {
               this.expanding = false;
            }
         } else {
            if (this.panelWidth > this.targetWidth - 16) {
               // It then shrinks by half its excess over the settled size, at least 2: 208, 200,
               // 196, 194, 192.
               this.panelWidth -= this.panelWidth - this.targetWidth + 16 >> 1 < 2 ? 2 : this.panelWidth - this.targetWidth + 16 >> 1;
               if (this.panelWidth < this.targetWidth - 16) {
                  this.panelWidth = this.targetWidth - 16;
               }
            }

            if (this.panelHeight > this.targetHeight - 16) {
               this.panelHeight -= this.panelHeight - this.targetHeight + 16 >> 1 < 2 ? 2 : this.panelHeight - this.targetHeight + 16 >> 1;
               if (this.panelHeight < this.targetHeight - 16) {
                  this.panelHeight = this.targetHeight - 16;
               }
            }

            if (this.panelWidth == this.targetWidth - 16 && this.panelHeight == this.targetHeight - 16) {
               // Once settled, the result panel fires one sweep arrow per frame. From slideX 24
               // and step 2 the positions run 29, 37, 48 and on to 244 on the eleventh frame; that
               // passes 216, ends the sweep and moves revealLimitY down one row. After four sweeps
               // it goes from 118 to 258, past listTop + 113 = 223, and the end menu shows.
               if (this.currentNode == this.pathLength - 1 && !this.endMenuShown) {
                  this.host.stageScreen.fireArrow(this.slideX, this.revealLimitY, false);
                  if (this.slideX >= 120 + (this.targetWidth - 16 >> 1)) {
                     this.slideX = 120 - (this.targetWidth - 16 >> 1);
                     this.revealLimitY += this.rowSpacing;
                     this.slideSpeed = 2;
                     if (this.revealLimitY > this.listTop + this.rowSpacing * 3 + 8) {
                        this.endMenuShown = true;
                     }
                  }
               }

               this.updateArrows();
            }
         }

         if (this.host.unlockedLevel >= this.host.levelCount) {
            this.updateParticles();
         }

      } else {
         if (this.helpOpen) {
            this.helpBox.update();
         }

         // Game-over countdown: after 20 waiting frames the menu panel opens at 208 by 104, or 144
         // high when score beats slotData[9][3], in which case the score is ranked and then
         // cleared. panelOpen sends later frames to the panel branch, so this runs once.
         if (this.waiting) {
            ++this.idleTicks;
            if (this.idleTicks >= 20) {
               this.menuIndex = 0;
               this.panelWidth = 16;
               this.panelHeight = 16;
               this.targetWidth = 208;
               this.targetHeight = this.targetWidth >> 1;
               this.host.createScreenParts();
               this.panelOpen = true;
               this.releaseResources();
               this.expanding = true;
               if (this.score > this.host.slotData[9][3]) {
                  this.slideX = 120 - (this.targetWidth - 16 >> 1);
                  this.slideSpeed = 2;
                  this.targetHeight += 40;
                  this.highScoreShown = true;
                  this.host.rankingPage.insertScore(this.host.slotData, this.score, this.host.heroInfo);
                  this.score = 0;
               }
            }
         }

         if (this.delayTicks < 1) {
            ++this.delayTicks;
         } else {
            // Once no shots remain and the out-of-shots sequence has finished (idleTicks -1),
            // waiting starts and idleTicks counts up from 0.
            if (!this.waiting && this.shotsLeft <= 0 && this.idleTicks == -1) {
               this.idleTicks = 0;
               this.host.createScreenParts();
               this.waiting = true;
            }

            this.playerSprite.nextFrame();
            // During the opening aim nothing else updates on this frame.
            if (this.isAiming()) {
               return;
            }

            // The flash timer ends after it passes 20 on stopped frames. A finished end sequence
            // opens the result panel on earlier levels, and a finished sequence 25 moves idleTicks
            // from -2 to -1.
            if (this.playerSprite.stopped) {
               if (this.flashing) {
                  this.flashTicks++;
                  if (this.flashTicks > 20) {
                     this.flashing = false;
                  }
               }

               switch(this.playerSprite.sequence) {
               case 21:
               case 22:
                  if (this.atEnd && this.host.unlockedLevel < this.host.levelCount) {
                     this.atEnd = false;
                     this.enterResultPanel();
                  }
                  break;
               case 25:
                  if (this.idleTicks == -2) {
                     this.idleTicks = -1;
                  }
                  break;
               default:
                  break;
               }
            }

            // The effects advance until crash, hit and player have all stopped; then fired clears,
            // and if that was the last shot, sequence 25 starts with idleTicks at -2.
            if (this.fired) {
               if (this.crashEffect.stopped && this.hitSprite.stopped && this.playerSprite.stopped) {
                  if (this.shotsLeft <= 0) {
                     this.playerSprite.setSequence(25, 1);
                     this.idleTicks = -2;
                  }

                  this.fired = false;
               } else {
                  this.crashEffect.nextFrame();
                  this.hitSprite.nextFrame();
               }
            }

            // The shot value drains by one point every 10 frames while riding short of the finish,
            // down to 0.
            if (this.currentNode != this.pathLength - 1 && !this.waiting && this.shotValue > 0 && this.host.frameCount % 10 == 0) {
               --this.shotValue;
            }

            // Shake the player while the hit effect plays
            if (this.fired && (!this.crashEffect.stopped || !this.hitSprite.stopped)) {
               ++this.flashTicks;
               if (this.flashTicks % 3 >= 2) {
                  this.bobOffset = 2;
               } else {
                  this.bobOffset = 1;
               }
            } else {
               this.bobOffset = 1;
            }

            // The player moves by swingVelocity >> 2 nodes, and only while shots remain.
            this.previousNode = this.currentNode;
            if (this.shotsLeft > 0) {
               this.currentNode += this.swingVelocity >> 2;
            }

            // Both ends stop the ride. Reaching the end with shots left plays the finish sequence
            // picked by record [6]; nextFrame() opens the result panel once it finishes.
            if (this.currentNode <= this.startNode && this.swingVelocity < 0) {
               this.currentNode = this.startNode;
               this.resetSwing();
            } else if (this.currentNode >= this.pathLength - 1 && this.swingVelocity > 0) {
               this.currentNode = this.pathLength - 1;
               this.resetSwing();
               this.atEnd = true;
               if (this.shotsLeft > 0) {
                  if (TileLayout.records[this.host.unlockedLevel - 1][6] == 1) {
                     this.playerSprite.setSequence(21, 2);
                  } else {
                     this.playerSprite.setSequence(22, 2);
                  }

                  this.idleTicks = 0;
               }
            }

            // With no shots left the swing stays at zero; otherwise updateSwing() sets the
            // velocity for the next move.
            if (this.shotsLeft <= 0) {
               this.resetSwing();
            } else {
               this.updateSwing();
            }

            this.runSprite.nextFrame();
            this.bodySprite.nextFrame();
            this.updateCamera();
            if (this.backdropItems != null) {
               for(int i = 0; i < this.backdropItems.length; ++i) {
                  if (this.backdropItems[i] != null) {
                     ItemSprite item = this.backdropItems[i];
                     // Backdrop items drift left by their drift speed and wrap around the 550 px
                     // backdrop width.
                     item.xPos -= item.driftSpeed;
                     if (item.xPos < -ItemSprite.itemImageWidth) {
                        item.xPos += 550 + ItemSprite.itemImageWidth;
                     }
                  }
               }
            }

            this.updateArrows();
            GameWorld.getInstance(this.host).update();
            // Tutorial prompts on level 1 in screen mode 8: once the opening aim has stopped at
            // startNode, message 2 shows while guiding forward and message 4 while guiding back,
            // unless the help box is already open.
            if (this.host.screenMode == 8 && this.host.unlockedLevel == 1 && this.playerSprite.sequence == 13 && this.playerSprite.stopped) {
               if (this.guideForward && !this.helpOpen) {
                  if (this.currentNode == this.startNode) {
                     this.helpBox.show(2, 0);
                  }
               } else if (this.currentNode == this.startNode && this.guideBack && !this.helpOpen) {
                  this.helpBox.show(4, 0);
               }
            }

            // During play fireworks run only on the last level at the finish node; the panel
            // branch runs them for the same level.
            if (this.host.unlockedLevel >= this.host.levelCount && this.currentNode == this.pathLength - 1) {
               this.updateParticles();
            }

         }
      }
   }

   /**
    * Advances each active arrow by one frame. An arrow already at its end is freed instead, so it
    * is still drawn once on the frame it reaches the end.
    */
   public final void updateArrows() {
      for(int i = 0; i < this.arrowState.length; ++i) {
         if (this.arrowState[i][2] == 1) {
            if (this.arrowSprites[i].atEnd) {
               this.arrowState[i][2] = 0;
            } else {
               this.arrowSprites[i].nextFrame();
            }
         }
      }

   }

   /**
    * Burst particles move by their speed, gain 2 of downward speed per frame and leave a spark
    * each frame while x stays within 0..240 and y at or above 320; beyond that they are freed.
    * Sparks lose 1 from [4] per frame and are freed at 0.
    */
   private void updateParticles() {
      // Launch a new burst every 15 frames
      if (this.host.frameCount % 15 == 0) {
         // For non-negative random values, a burst of 20 starts at y 80 and x 60 to 179 and shares
         // a life of 1 to 4, which later picks the sparks' palette row.
         int burstX = 60 + GameUtils.nextPositiveInt() % 120;
         int life = 1 + GameUtils.nextPositiveInt() % 4;

         for(int i = 0; i < 20; ++i) {
            this.spawnParticle(burstX, 80, 0, life);
         }
      }

      for(int i = 0; i < this.particles.length; ++i) {
         if (this.particles[i][0] != 0) {
            if (this.particles[i][1] == 0) {
               this.particles[i][2] += this.particles[i][4];
               this.particles[i][3] += this.particles[i][5];
               this.particles[i][5] += 2;
               if (this.particles[i][2] >= 0 && this.particles[i][2] <= 240 && this.particles[i][3] <= 320) {
                  // Leave a trail spark behind the moving particle
                  this.spawnParticle(this.particles[i][2], this.particles[i][3], 1, this.particles[i][0]);
               } else {
                  this.particles[i][0] = 0;
               }
            } else {
               --this.particles[i][4];
               if (this.particles[i][4] <= 0) {
                  this.particles[i][0] = 0;
               }
            }
         }
      }

   }

   /**
    * True while the opening aim sequence 13 is still playing; nextFrame() returns early while it
    * is.
    */
   public final boolean isAiming() {
      return this.playerSprite.sequence == 13 && !this.playerSprite.stopped;
   }

   /**
    * A shot is possible only when the last volley's effects have finished and shots remain;
    * updateSwing() also uses this to gate the reversal arrow and the run animation.
    */
   public final boolean canFire() {
      return !this.fired && this.shotsLeft > 0;
   }
}
