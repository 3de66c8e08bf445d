/*
 * Runs the game's single full-screen canvas: one thread loops at a fixed frame rate, advancing and
 * painting whichever screen widget is current, and it also drives looping MIDI music and key
 * auto-repeat. Screens change in two ways. switchScreen swaps the widget at once, while
 * changeScreen paints the old screen into the back buffer, raises a fade overlay and prepares the
 * target screen. Static helpers build the screens, images and buffers and load saved progress onto
 * a canvas, and startGame waits until another thread sets assetsLoaded. Progress is kept as a flat
 * 45-int record.
 */
package unnamed;

import com.velvalia.game.CarMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

	public int textBoxWidth;
	public int textBoxX;
	private static int lastKey;
	private static long lastKeyTime;
	public static boolean keyHeld;
	public int[] heroInfo;
	public int targetScreen;
	public int screenMode;
	public int returnScreen;
	public int newScoreRow;
	public int currentLevel;
	public int unlockedLevel;
	public int[][] slotData;
	public int frameCount;
	public int heroLevel;
	public final int levelCount;
	public boolean fading;
	public static boolean networkDenied = false;
	public boolean assetsLoaded;
	public boolean levelReady;
	private static boolean paused;
	private boolean running;
	private Image dialogImage;
	public Image topNumImage;
	private Image noteBackImage;
	public Image backImage;
	public Image promptBackImage;
	public Image arrowImage;
	public Image bufferImage;
	private CarMidlet midlet;
	public Graphics bufferGraphics;
	public ButtonBar buttonBar;
	public BackgroundStrip backdrop;
	public AnimatedSprite screenParts;
	private Widget currentScreen;
	public MainCanvas menuScreen;
	public HelpScreen helpScreen;
	private StoryScreen storyScreen;
	private GameScene nameEntryScreen;
	public RankingPage rankingPage;
	private OptionScreen optionScreen;
	private MainMenu mainMenu;
	public TitleScreen introScreen;
	private StageSelectScreen stageSelectScreen;
	public GameScreen stageScreen;
	private FadeScreen fadeScreen;
	public AudioPlayer soundPlayer;


	/**
	 * Starts on level 1 with 1 unlocked, 10 save slots of 4 ints each, no new score row (-1) and
	 * 21 levels; screens and images stay null until the static init helpers fill them.
	 */
	public GameCanvas(CarMidlet midlet) {
		textBoxX = 54;
		textBoxWidth = 162;
		screenMode = 0;
		newScoreRow = -1;
		currentLevel = 1;
		unlockedLevel = 1;
		slotData = new int[10][4];
		fading = false;
		running = true;
		frameCount = 0;
		this.midlet = midlet;
		setFullScreenMode(true);
		levelCount = 21;
		soundPlayer = new AudioPlayer();
	}

	private int musicTrack() {
		// Mode 8 plays track 0 and every other mode plays track 1.
		return this.screenMode == 8 ? 0 : 1;
	}

	public void startGame() {
		// Polls in 100 ms sleeps. If no other thread ever sets assetsLoaded, this method never
		// returns and the frame thread is never started.
		while (!this.assetsLoaded) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (Config.firstRun) {
			switchScreen(15);
		} else {
			this.currentScreen = new SplashScreen(this);
			this.currentScreen.update();
		}
		// The frame thread starts only after a screen is chosen, so its first nextFrame call
		// already has a current widget.
		Thread t = new Thread(this);
		t.start();
	}

	public void clampCurrentLevel() {
		// Raises unlockedLevel to at least 1 and then copies it into currentLevel. For example, 0
		// becomes 1 and 7 stays 7.
		if (this.unlockedLevel < 1) {
			this.unlockedLevel = 1;
		}
		this.currentLevel = this.unlockedLevel;
	}

	public void startLoading() {
		LoaderThread lt = new LoaderThread(this);
		lt.start();
	}

	protected void pointerPressed(int x, int y) {
	}

	public void drawNotePage(Graphics graphics, int shortenBy) {
		graphics.setColor(13679530);
		graphics.fillRect(0, 0, 240, 320);
		// A notebook page 300 px high, less shortenBy: the binding, at most 10 ring images 40 px
		// apart, the paper and one ruled line per 20 px.
		int pageHeight = 300 - shortenBy;
		graphics.setColor(9144711);
		graphics.fillRect(12, 10, 5, pageHeight);
		int ringY = 18;
		// With shortenBy 0 the page is 300 high, so rings are drawn at 18, 58, …, 298, which is 8
		// rings because 338 fails ringY < 300. lineCount is 1 + 290/20 = 15 rules, placed at y 20
		// to 300.
		for (int j = 0; (j < 10) && (ringY < pageHeight); j++) {
			graphics.drawImage(this.noteBackImage, 0, ringY, 0);
			ringY += 40;
		}
		graphics.setColor(16643020);
		graphics.fillRect(40, 10, 190, pageHeight);
		graphics.setColor(13084793);
		int lineCount = 1 + (pageHeight - 10) / 20;
		for (int j = 0; j < lineCount; j++) {
			graphics.fillRect(50, 20 + j * 20, 170, 1);
		}
	}

	protected void paint(Graphics g) {
		// During a fade only the overlay is painted, not the current screen.
		if (this.fading) {
			this.fadeScreen.paint(g);
		} else {
			paintCurrentScreen(g);
		}
		// The pause box is drawn last, over whatever was painted, after resetting the clip to the
		// full 240×320 so a screen's own clip cannot cut it off. It shows two centred lines of
		// text.
		if (GameCanvas.paused) {
			g.setFont(FontMetrics.smallFont);
			g.setClip(0, 0, 240, 320);
			g.setColor(16759552);
			g.fillRoundRect(60, 125, 120, 70, 20, 20);
			g.setColor(0);
			g.fillRoundRect(61, 126, 118, 68, 20, 20);
			g.setColor(16777215);
			g.drawString("游戏暂停中", 120, 155, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString("按右软键继续", 120, 165, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void setCurrentScreen(Widget w) {
		this.currentScreen = w;
	}

	public void showDisplayable(Displayable d) {
		Display.getDisplay(this.midlet).setCurrent(d);
	}

	public void switchScreen(int index) {
		// The mode is stored before the switch, so an index with no case still changes screenMode,
		// and with it music and key handling, while keeping the old widget. Modes 2 and 16, 3 and
		// 4, and 11 and 17 share one widget each. Mode 10 clears running, so the frame loop ends
		// after its current frame.
		this.screenMode = index;
		switch (index) {
			case 16:
			case 2:
				this.currentScreen = this.stageSelectScreen;
				break;
			case 5:
				this.currentScreen = this.menuScreen;
				break;
			case 1:
				this.currentScreen = this.rankingPage;
				break;
			case 15:
				this.currentScreen = this.introScreen;
				break;
			case 8:
				this.currentScreen = this.stageScreen;
				break;
			case 13:
				this.currentScreen = this.mainMenu;
				break;
			case 3:
			case 4:
				this.currentScreen = this.helpScreen;
				break;
			case 14:
				this.currentScreen = this.optionScreen;
				break;
			case 6:
				this.currentScreen = this.nameEntryScreen;
				break;
			case 11:
			case 17:
				this.currentScreen = this.storyScreen;
				break;
			case 10:
				this.running = false;
		}
	}

	public void paintCurrentScreen(Graphics graphics) {
		// Resets clip and font before every screen paint, so nothing set by an earlier painter
		// leaks into the next one.
		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(FontMetrics.smallFont);
		this.currentScreen.paint(graphics);
	}

	public static void drawPanel(Graphics graphics, int x, int y, int w, int h,
								 boolean isSelected) {
		// The 1 px shadow lines fall just outside the w×h box, at row y+h and column x+w, so the
		// panel takes (w+1)×(h+1) pixels.
		if (isSelected)
			graphics.setColor(15842377);
		else {
			graphics.setColor(16777215);
		}
		graphics.fillRect(x, y, w, h);
		graphics.setColor(6645606);
		graphics.fillRect(x, y + h, w, 1);
		graphics.fillRect(x + w, y, 1, h);
	}

	public void drawBackground(Graphics graphics) {
		// Reloads the background when it is null, so this also works before loadImages has run.
		if (this.backImage == null) {
			this.backImage = GameUtils.loadImage("/back.png");
		}
		graphics.drawImage(this.backImage, 0, 0, 0);
	}

	public void drawTiledArea(Graphics graphics, int x, int y,
							  int w, int h, boolean drawBackground) {
		if (drawBackground) {
			drawBackground(graphics);
		}
		// Tiles sit on a 16 px grid. For x=20, y=30, w=100, h=50: firstCol 1, firstRow 1, endCol
		// 6+1 then +1 for x%16 and +1 for w%16 giving 9, endRow 3+1 then +1 and +1 giving 6.
		// Columns 1–8 cover px 16–143, which is past the right edge at 120.
		int firstCol = x / 16;
		int firstRow = y / 16;
		int endCol = w / 16 + firstCol;
		int endRow = h / 16 + firstRow;
		if (x % 16 != 0) endCol++;
		if (w % 16 != 0) endCol++;
		if (y % 16 != 0) endRow++;
		if (h % 16 != 0) endRow++;
		// The clip trims the whole tiles to the box. It is reset to the full screen at the end, so
		// callers get an unclipped context back.
		graphics.setClip(x, y, w, h);
		graphics.setColor(8839413);
		for (int row = firstRow; row < endRow; row++)
			for (int col = firstCol; col < endCol; col++)
				graphics.drawImage(this.dialogImage, col << 4, row << 4, 0);
		graphics.setColor(9598528);
		graphics.fillRect(x, y, w, 3);
		graphics.fillRect(x, y, 3, h);
		// The right and bottom bars start 3 px in, so they do not paint again over the top and
		// left bars.
		graphics.fillRect(x + w - 3, y + 3, 3, h - 3);
		graphics.fillRect(x + 3, y + h - 3, w - 3, 3);
		graphics.setClip(0, 0, 240, 320);
	}

	public void drawFramedArea(Graphics graphics, int x, int y, int w, int h) {
		drawTiledArea(graphics, x, y, w, h, true);
	}

	public void openUrl(String url, boolean exitAfter) {
		try {
			this.midlet.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Because this is in finally, a failed platform request still ends the game when
			// exitAfter is set.
			if (exitAfter)
				switchScreen(10);
		}
	}

	public void createScreenParts() {
		// Loaded lazily and freed by changeScreen when it leaves a non-GameScreen screen, so any
		// code using screenParts must call this first.
		if (screenParts == null) {
			short[][][] data = ResourceUtil.readShortCube("/screen1.dat");
			screenParts = new AnimatedSprite(this, GameUtils.loadImage("/screen1.png"), data[0][0], data[1], data[2]);
		}
	}

	public void run() {
		while (this.running) {
			// One frame: optional key repeat, update of the fade or the current screen, a
			// synchronous repaint, music upkeep, then sleep out the rest of the frame time. Any
			// exception in a frame is caught and ignored, and the loop goes on.
			long startTime = System.currentTimeMillis();
			this.frameCount += 1;
			try {
				// Each frame starts a fresh Messages.messageBuffer and appends a marker after each
				// step, so the buffer shows how far the last frame got.
				Messages.messageBuffer = new StringBuffer().append("L660--");
				// Auto-repeat: once one of codes -1 to -4 has been the last key for over 1000 ms
				// without a release, it is sent again on every frame, about every 80 ms.
				// keyReleased sets lastKey to 0, which stops it.
				if (((lastKey == -2) || (lastKey == -1) || (lastKey == -3) || (lastKey == -4)) &&
						(System.currentTimeMillis() > lastKeyTime + 1000L) &&
						(!keyHeld)) {
					dispatchKey(lastKey);
				}

				Messages.messageBuffer.append("L539--");

				// While paused, nothing advances, but painting still happens, so the pause box
				// stays on screen.
				if (!paused) {
					if (this.fading)
						fadeScreen.nextFrame();
					else {
						Messages.messageBuffer.append((this.currentScreen instanceof StageSelectScreen) ? "关卡" : "剧情");
						this.currentScreen.nextFrame();
					}
				}
				Messages.messageBuffer.append("L554");
				repaint();
				serviceRepaints();
				// Music is touched only when not paused, not fading and sound is enabled.
				// Modes 11, 15, 17, 13, 8 and 5 have a looping track; any other mode stops the
				// track that is playing.
				if ((!paused) && (!this.fading) && (this.soundPlayer.soundOn)) {
					if ((this.screenMode == 11) || (this.screenMode == 15) || (this.screenMode == 17) || (this.screenMode == 13) || (this.screenMode == 8) || (this.screenMode == 5)) {
						// fading was already tested false just above, so this branch cannot
						// run.
						if (this.fading) {
							int track = musicTrack();
							if ((track != musicTrack()) &&
									(this.soundPlayer.trackId != -1))
								this.soundPlayer.stop();
						} else {
							int track = musicTrack();
							// musicTrack gives track 0 in mode 8 and track 1 otherwise, so
							// /sound/0.mid or /sound/1.mid is loaded. The player is started again
							// only when the wanted track differs from the one playing.
							if (this.soundPlayer.trackId != track) {
								// start the looping MIDI track that belongs to this screen
								try {
									this.soundPlayer.stop();
									// A player is created only while soundPlayer.player is null:
									// it is realized, set to loop without end (-1) and given the
									// stored volume. When a player already exists it is just
									// started again.
									if (this.soundPlayer.player == null) {
										this.soundPlayer.player = Manager.createPlayer(this.soundPlayer.getClass()
												.getResourceAsStream(new StringBuffer().append("/sound/").append(track)
												.append(".mid").toString()), "audio/midi");
										this.soundPlayer.player.realize();
										this.soundPlayer.player.setLoopCount(-1);
										VolumeControl control = (VolumeControl) this.soundPlayer.player.getControl("VolumeControl");
										control.setLevel(this.soundPlayer.volume);
									}
									this.soundPlayer.player.start();
									// trackId is set only after start succeeds. If creation or
									// start throws, the error is printed and the next frame tries
									// again.
									this.soundPlayer.trackId = track;
								} catch (Exception e) {
									System.out.println(new StringBuffer().append("playSoundErro").append(e.toString())
											.toString());
								}
							}
						}
					} else if (this.soundPlayer.trackId != -1) {
						this.soundPlayer.stop();
					}
				}
				// Frame length is 80 ms normally, and during a fade it is 100 ms when heading to
				// mode 8 or 50 ms otherwise. For example, a 30 ms frame while fading toward mode 8
				// then sleeps 70 ms.
				long maxDelay = this.targetScreen == 8 ? 100 : 50;
				long waitTime = (this.fading ? maxDelay : 80L) - (System.currentTimeMillis() - startTime);
				if (waitTime > 0L)
					try {
						Thread.sleep(waitTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			} catch (Exception e) {
			}
		}
		// Runs on the frame thread once running is false, which only switchScreen(10) does in this
		// code.
		this.soundPlayer.stop();
		this.midlet.exitApp();
	}

	public void exitGame() {
		switchScreen(10);
	}

	/**
	 * Paints the outgoing screen into the back buffer, then raises the fade overlay and sets
	 * fading. While fading is set, key dispatch and screen updates stop. The new screen is
	 * prepared below; targetScreen records where the fade should land.
	 */
	public void changeScreen(int index) {
		// The buffer must be drawn before fading is set and before the current screen is reset, so
		// the overlay has the outgoing picture to fade from.
		paintCurrentScreen(this.bufferGraphics);

		this.fadeScreen.update();
		this.fading = true;

		// Leaving any screen other than the GameScreen releases the shared screen parts sprite.
		// createScreenParts loads it again when it is needed.
		if ((this.currentScreen != null) && (!(this.currentScreen instanceof GameScreen))) {
			this.currentScreen.reset();
			if (this.screenParts != null) {
				this.screenParts.release();
				this.screenParts = null;
			}
		}
		// Each target gets its own setup before the fade finishes. Modes 2 and 16 share the stage
		// select screen with selecting true or false, and 17 and 11 share the story screen with
		// unlocked true or false.
		switch (index) {
			case 2:
				this.stageSelectScreen.selecting = true;
				this.stageSelectScreen.update();
				break;
			case 16:
				Messages.messageBuffer.append("L789");
				this.stageSelectScreen.selecting = false;
				Messages.messageBuffer.append("L791");
				this.stageSelectScreen.update();
				Messages.messageBuffer.append("L793");
				break;
			case 17:
				this.storyScreen.unlocked = true;
				this.storyScreen.update();
				break;
			case 11:
				this.storyScreen.unlocked = false;
				this.storyScreen.update();
				break;
			case 1:
				this.rankingPage.update();
				break;
			case 3:
			case 4:
				this.helpScreen.update();
				break;
			case 13:
				this.mainMenu.update();
				this.mainMenu.resetSprite();
				break;
			case 8:
				// Coming from mode 5 with menuState other than 1 either builds a fresh level or
				// only restores the screen parts when a panel is open. Any other route runs
				// ShutdownThread and keeps unlockedLevel equal to currentLevel.
				if ((this.screenMode == 5) && (this.menuScreen.selectedIndex != 1)) {
					if (!this.stageScreen.panelOpen) {
						this.stageScreen.buildLevel();
					} else {
						createScreenParts();
					}
				} else {
					this.unlockedLevel = this.currentLevel;
					this.levelReady = false;
					ShutdownThread st = new ShutdownThread(this);
					st.start();
				}
				break;
			case 6:
				this.nameEntryScreen.update();
				break;
		}
		// Recorded last. run uses it to pick the fade frame length.
		this.targetScreen = index;
	}

	public void enterLevel() {
		// Gold is reset to 500 on every level entry.
		GameScreen.gold = 500;
		// Levels are 1-based here. A level whose narrationGroup entry is not -1 shows the
		// story/result screen (mode 11) before play.
		if (FontMetrics.narrationGroup[(currentLevel - 1)] != -1) {
			changeScreen(11);
		} else {
			changeScreen(8);
		}
	}

	public void nextLevel() {
		// Moves to the level after the highest unlocked one. With all 21 levels unlocked it does
		// nothing.
		if (this.unlockedLevel < this.levelCount) {
			this.currentLevel = (1 + this.unlockedLevel);
			enterLevel();
		}
	}

	protected void keyPressed(int keyCode) {
		// Key code -10 is dropped before anything else, including the repeat record.
		if (keyCode == -10) {
			return;
		}
		// Digit keys 2, 8, 4, 6 and 5 are folded into codes -1 to -5, so screens and the
		// auto-repeat check only see one code for each of them.
		if (keyCode == Canvas.KEY_NUM2) {
			keyCode = -1;
		} else if (keyCode == Canvas.KEY_NUM8) {
			keyCode = -2;
		} else if (keyCode == Canvas.KEY_NUM4) {
			keyCode = -3;
		} else if (keyCode == Canvas.KEY_NUM6) {
			keyCode = -4;
		} else if (keyCode == Canvas.KEY_NUM5) {
			keyCode = -5;
		}
		// Remembered for the auto-repeat check in run. The press time starts the 1000 ms delay.
		lastKey = keyCode;
		lastKeyTime = System.currentTimeMillis();
		dispatchKey(keyCode);
	}

	private void dispatchKey(int keyCode) {
		// While paused, only code -7 does anything: it clears the pause and is not passed to the
		// screen. During a fade all keys are dropped.
		if (paused) {
			if (keyCode == -7)
				paused = false;
		} else if (!this.fading)
			this.currentScreen.handleKey(keyCode);
	}

	protected void keyReleased(int keyCode) {
		// Clearing lastKey here ends auto-repeat. The release time is stored too.
		GameCanvas.keyHeld = false;
		lastKeyTime = System.currentTimeMillis();
		lastKey = 0;

		// Only the game screen has a push direction to cancel, and only when mode 8 is active.
		if (this.screenMode == 8) {
			this.stageScreen.pushDirection = 0;
		}
	}

	public void hideNotify() {
		// One hide can be skipped by setting Config.ignoreNextHide; the flag is used up by that
		// hide. Any other hide pauses the game and stops the music.
		if (Config.ignoreNextHide) {
			Config.ignoreNextHide = false;
			return;
		}
		GameCanvas.paused = true;
		this.soundPlayer.stop();
	}

	public void showNotify() {
		super.showNotify();
	}

	public void saveProgress() {
		// Record layout: [0]=0, [1]=heroLevel, [2..4]=heroInfo, [5..44]=10 slots of 4 ints, so 5 +
		// 40 = 45. loadProgress reads the same offsets.
		int[] values = new int[45];
		values[0] = 0;
		values[1] = this.heroLevel;
		values[2] = this.heroInfo[0];
		values[3] = this.heroInfo[1];
		values[4] = this.heroInfo[2];
		int i = 5;
		for (int j = 0; j < 10; j++) {
			values[(i++)] = this.slotData[j][0];
			values[(i++)] = this.slotData[j][1];
			values[(i++)] = this.slotData[j][2];
			values[(i++)] = this.slotData[j][3];
		}
		byte[] data = ResourceUtil.writeIntArray(values);
		ResourceUtil.writeRecord(data, Config.channelCode);
	}

	public void getSoundPath(int soundId) {
		StringBuffer sb = new StringBuffer();
		sb.append("/sound/").append(soundId).append(".amr");
	}

	static void initScreens(GameCanvas game) {
		// Creates every screen widget. Each takes the canvas, so the canvas fields must be set
		// before switchScreen or changeScreen can pick them.
		game.fadeScreen = new FadeScreen(game);
		game.stageScreen = new GameScreen(game);
		game.introScreen = new TitleScreen(game);
		game.menuScreen = new MainCanvas(game);
		game.helpScreen = new HelpScreen(game);
		game.storyScreen = new StoryScreen(game);
		game.nameEntryScreen = new GameScene(game);
		game.rankingPage = new RankingPage(game);
		game.mainMenu = new MainMenu(game);
		game.optionScreen = new OptionScreen(game);
		game.stageSelectScreen = new StageSelectScreen(game);
	}

	static void loadImages(GameCanvas game) {
		game.noteBackImage = GameUtils.loadImage("/noteBack.png");
		game.backImage = GameUtils.loadImage("/back.png");
		game.promptBackImage = GameUtils.loadImage("/promptBack.png");
		game.arrowImage = GameUtils.loadImage("/jiantou.png");
		game.topNumImage = GameUtils.loadImage("/topNum.png");
		game.dialogImage = GameUtils.loadImage("/dialogBack.png");
	}

	static void initBuffers(GameCanvas game) {
		// The 240×320 back buffer receives the outgoing screen in changeScreen.
		game.bufferImage = Image.createImage(240, 320);
		game.bufferGraphics = game.bufferImage.getGraphics();
		game.backdrop = new BackgroundStrip();
		game.buttonBar = new ButtonBar();
	}

	static void resetScreens(GameCanvas game) {
		// Needs initScreens to have run first, since it calls methods on the stageScreen, mainMenu
		// and introScreen widgets.
		game.stageScreen.loadAssets();
		game.mainMenu.update();
		game.introScreen.update();
		game.createScreenParts();
	}

	static void loadProgress(GameCanvas game) {
		game.heroInfo = new int[3];
		byte[] data = ResourceUtil.readRecord(Config.channelCode);
		int[] values = ResourceUtil.readIntArray(data, 45);
		game.heroLevel = values[1];
		// A stored heroLevel of 0 means there is no save. Slots and heroInfo are then filled with
		// 53, slot field 3 with 0, and heroLevel starts at 1. values[0] is never read.
		if (game.heroLevel == 0) {
			for (int i = 9; i >= 0; i--) {
				game.slotData[i][0] = 53;
				game.slotData[i][1] = 53;
				game.slotData[i][2] = 53;
				game.slotData[i][3] = 0;
			}
			game.heroLevel = 1;
			game.heroInfo[0] = 53;
			game.heroInfo[1] = 53;
			game.heroInfo[2] = 53;
		} else {
			game.heroInfo[0] = values[2];
			game.heroInfo[1] = values[3];
			game.heroInfo[2] = values[4];
			int i = 5;
			for (int j = 0; j < 10; j++) {
				game.slotData[j][0] = values[(i++)];
				game.slotData[j][1] = values[(i++)];
				game.slotData[j][2] = values[(i++)];
				game.slotData[j][3] = values[(i++)];
			}
		}
	}

	static void loadSaveData(GameCanvas game) {
		RecordStoreHelper rs = new RecordStoreHelper(Config.imsiTag);
		int recordCount = rs.recordCount();
		// On the first run, a new id is generated and stored in an empty record store. Later runs
		// read it back from record 1, which is where the first added record lands.
		if (recordCount == 0) {
			Config.playerId = GameUtils.generateId();
			rs.addRecord(GameUtils.stringToBytes(Config.playerId));
		} else {
			Config.playerId = GameUtils.bytesToString(rs.readRecord(1));
		}
	}
}
