/*
 * Plays levels in the running emulator through Player's keys and waits, and reaches into game
 * objects by field name to set up a case (unlocked levels, score, actor position, gold) and to
 * read the result. The helpers build on each other: stageSelect goes from the menu through the
 * initials to the stage list, pick moves its cursor, ride enters a level and waits in seated, and
 * crash or rideToTheEnd lead on to the closing panel. Tests share the game between them, so state
 * such as heroLevel, which the helpers only raise, carries over from one test to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;
import static unnamed.Emulator.set;
import static unnamed.Emulator.type;
import static unnamed.Emulator.waitFor;
import static unnamed.Emulator.waitForMode;
import static unnamed.Player.choose;
import static unnamed.Player.game;
import static unnamed.Player.hold;
import static unnamed.Player.intOf;
import static unnamed.Player.is;
import static unnamed.Player.key;
import static unnamed.Player.mode;
import static unnamed.Player.release;
import static unnamed.Player.ticks;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Levels as a player rides them: new game, narration, the ride and its end, the tutorial, crashes,
 * the in-ride menu, the final level and the pause.
 */
public class RideJobsTest {

	/** Keeps the strings a screen draws. */
	static final class Strings extends Graphics {
		/**
		 * Each drawString appends its string and a newline. The other overrides do nothing, so
		 * painting into this object collects only the text.
		 */
		final StringBuffer text = new StringBuffer();

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s).append('\n');
		}

		public void setClip(int x, int y, int w, int h) {
		}

		public void drawImage(Image image, int x, int y, int anchor) {
		}

		public void setColor(int color) {
		}

		public void drawRect(int x, int y, int w, int h) {
		}

		public void setFont(Font font) {
		}
	}

	/** From the main menu through the initials to the stage select, with `level` unlocked. */
	static Object stageSelect(int level) throws Exception {
		// heroLevel is raised to level but never lowered. choose(0) opens mode 6, where heroInfo
		// and nameEntryScreen are used, and -5 goes on to mode 2, the stage list.
		Object game = game();
		set(game, "heroLevel", Integer.valueOf(Math.max(level, intOf(game, "heroLevel"))));
		choose(0);
		waitForMode(6);
		key(-5);
		waitForMode(2);
		return get(game, "stageSelectScreen");
	}

	/** Moves the stage select to `level`. */
	static void pick(Object select, int level) throws Exception {
		// Moves one slot per key toward the 0-based index level - 1: -4 raises the index and -3
		// lowers it.
		while (intOf(select, "selectedIndex") != level - 1) {
			key(intOf(select, "selectedIndex") < level - 1 ? -4 : -3);
		}
	}

	/** Into level `level` as a new game, past its narration. */
	static Object ride(int level) throws Exception {
		pick(stageSelect(level), level);
		key(-5);
		// A level whose narrationGroup entry is not -1 shows the narration screen, mode 11, which
		// needs a key before the ride starts in mode 8.
		if (FontMetrics.narrationGroup[level - 1] != -1) {
			waitForMode(11);
			key(-5);
		}
		waitForMode(8);
		Object game = game();
		assertEquals(level, intOf(game, "unlockedLevel"));
		if (level > 1) {
			// A level 1 that another test built without riding leaves its tutorial guide set.
			set(get(game, "stageScreen"), "guideForward", Boolean.FALSE);
		}
		return seated(get(game, "stageScreen"));
	}

	/** Waits until the car's opening animation has played and it takes keys. */
	static Object seated(final Object screen) throws Exception {
		waitFor("the car to take its seat", new Emulator.Condition() {
			public boolean holds() throws Exception {
				// isAiming stays true while the car's opening animation plays, and keys sent
				// before it turns false would not steer the car.
				return !((Boolean) call(screen, "isAiming")).booleanValue();
			}
		});
		return screen;
	}

	static void until(String what, final String field, final Object screen, final int value) throws Exception {
		waitFor(what, new Emulator.Condition() {
			public boolean holds() throws Exception {
				return intOf(screen, field) == value;
			}
		});
	}

	/** Rides forward until the car stops at the end of the route. */
	static void rideToTheEnd(final Object screen) throws Exception {
		// The key is held, not pressed, so the car keeps moving. The finally block releases it
		// even if the wait fails, so a held key cannot carry into the next test.
		hold(-4);
		try {
			until("the end of the route", "currentNode", screen, intOf(screen, "pathLength") - 1);
		} finally {
			release(-4);
		}
	}

	/** Waits until the panel that ends a ride has opened to its size. */
	static void panel(final Object screen) throws Exception {
		waitFor("the panel", new Emulator.Condition() {
			public boolean holds() throws Exception {
				// The panel counts as open only once it has stopped expanding and its height has
				// reached targetHeight less 16.
				return is(screen, "panelOpen") && !is(screen, "expanding") && intOf(screen, "panelHeight") == intOf(screen, "targetHeight") - 16;
			}
		});
	}

	/** Puts the level's first actor at the car (dx = 0) or beside it, once. */
	static Object actorAt(Object screen, int dx) throws Exception {
		// Moves the actor to the car's current path point, shifted dx horizontally and with 17
		// added to y. It is set only once, so the game can move it again on later frames.
		Object actor = ((Object[]) get(get(type("GameWorld"), "instance"), "sprites"))[0];
		short[] point = ((short[][]) get(screen, "pathPoints"))[intOf(screen, "currentNode")];
		set(actor, "x", Integer.valueOf(point[0] + dx));
		set(actor, "y", Integer.valueOf(point[1] + 17));
		return actor;
	}

	/** Keeps an actor on the car until its three shots are used up and the retry panel opens. */
	static void crash(final Object screen) throws Exception {
		waitFor("the crash", new Emulator.Condition() {
			public boolean holds() throws Exception {
				// The actor is placed again on every check, so it keeps touching the car until the
				// ride is waiting with its panel open.
				actorAt(screen, 0);
				return is(screen, "waiting") && is(screen, "panelOpen");
			}
		});
		assertEquals(0, intOf(screen, "shotsLeft"));
		panel(screen);
	}

	@Test
	public void newGamePicksInitialsAndAStageThenFadesIntoTheLevel() throws Exception {
		Object game = game();
		set(game, "heroLevel", Integer.valueOf(Math.max(3, intOf(game, "heroLevel"))));
		choose(0);
		waitForMode(6);
		// heroInfo holds the initials as codes. Known codes go into the first two slots so the
		// swap made by the keys below can be checked.
		int[] letters = (int[]) get(game, "heroInfo");
		letters[0] = 78;
		letters[1] = 53;
		// Keys -2, then -4 and -1, then -3 twice, with frames run between them, leave the two
		// codes swapped and the cursor on slot 2.
		key(-2);
		ticks(3);
		key(-4);
		key(-1);
		ticks(3);
		key(-3);
		key(-3);
		assertEquals(53, letters[0]);
		assertEquals(78, letters[1]);
		assertEquals(2, intOf(get(game, "nameEntryScreen"), "selectedIndex"));
		key(-5);
		waitForMode(2);
		Object select = get(game, "stageSelectScreen");
		pick(select, 1);
		// -3 at the first stage keeps the index at 0. Thirty presses of -4 stop at the highest
		// unlocked stage, index heroLevel - 1.
		key(-3);
		assertEquals(0, intOf(select, "selectedIndex"));
		for (int i = 0; i < 30; i++) {
			key(-4);
		}
		assertEquals(intOf(game, "heroLevel") - 1, intOf(select, "selectedIndex"));
		// -7 leaves the stage list for the main menu, mode 13.
		key(-7);
		waitForMode(13);

		pick(stageSelect(3), 3);
		key(-5);
		waitForMode(8);
		assertEquals(3, intOf(game, "unlockedLevel"));
	}

	@Test
	public void narrationBeforeALevelWaitsForAnyKey() throws Exception {
		pick(stageSelect(5), 5);
		key(-5);
		waitForMode(11);
		Object game = game();
		Object story = get(game, "storyScreen");
		// Level 5 uses narration group narrationGroup[4]. Its first shown line only has to be a
		// prefix of that narration, since the text box may break it.
		assertFalse(is(story, "unlocked"));
		String line = ((String[]) get(get(story, "textBox"), "lines"))[0];
		assertTrue(line, ((String[]) get(story, "narration"))[FontMetrics.narrationGroup[4]].startsWith(line));
		// Five frames with no key leave mode 11 in place. Key 49, a code other than the -5 used
		// elsewhere, still ends it.
		ticks(5);
		assertEquals(11, mode());
		key(49);
		waitForMode(8);
		assertEquals(5, intOf(game, "unlockedLevel"));
	}

	@Test
	public void rideToTheEndOfALevelThroughTheResultPanelAndInterviewToTheNext() throws Exception {
		final Object screen = ride(2);
		Object game = game();
		// shotValue and scrollX are read first. Holding -4 for 20 frames must push swingVelocity
		// past 20 and lower scrollX.
		int value = intOf(screen, "shotValue");
		int x = intOf(screen, "scrollX");
		hold(-4);
		ticks(20);
		assertTrue(intOf(screen, "swingVelocity") > 20);
		assertTrue(intOf(screen, "scrollX") < x);
		release(-4);
		rideToTheEnd(screen);
		// Reaching the end without a hit keeps all 3 shots, and shotValue has fallen during the
		// ride.
		assertEquals(3, intOf(screen, "shotsLeft"));
		panel(screen);
		assertTrue(intOf(screen, "shotValue") < value);
		assertFalse(is(screen, "endMenuShown"));
		// The first -5 shows the end menu. The second leads to mode 17, then 16, and then the next
		// level in mode 8.
		key(-5);
		assertTrue(is(screen, "endMenuShown"));
		key(-5);
		waitForMode(17);
		key(-5);
		waitForMode(16);
		waitForMode(8);
		assertEquals(3, intOf(game, "unlockedLevel"));
		assertTrue(intOf(game, "heroLevel") >= 3);
	}

	/** Waits for the help box to open at full size and returns the message it shows. */
	static int helpBox(final Object screen) throws Exception {
		final Object box = get(screen, "helpBox");
		waitFor("a help box", new Emulator.Condition() {
			public boolean holds() throws Exception {
				// Full size means a width of 240 and a height equal to targetHeight, with the box
				// not dismissed.
				return is(screen, "helpOpen") && !is(box, "dismissed") && intOf(box, "boxWidth") == 240 && intOf(box, "boxHeight") == intOf(box, "targetHeight");
			}
		});
		return intOf(box, "messageIndex");
	}

	/** Closes the open help box with fire, as free riding allows, and returns its message. */
	static int closeBox(final Object screen) throws Exception {
		int message = helpBox(screen);
		key(-5);
		waitFor("the box to close", new Emulator.Condition() {
			public boolean holds() throws Exception {
				// Also stops once the mode leaves 8, since closing the last box can end the level.
				return !is(screen, "helpOpen") || mode() != 8;
			}
		});
		return message;
	}

	@Test
	public void tutorialLeadsForwardThenBackThenFreeAndUnlocksLevelTwo() throws Exception {
		final Object screen = ride(1);
		final Object game = game();
		int start = intOf(screen, "startNode");
		// The tutorial shows message 2 at the start. It shows 3 once -4 is held, with the car
		// moved forward and guideBack set, and 4 once -3 brings the car back to startNode.
		assertEquals(2, helpBox(screen));
		hold(-4);
		assertEquals(3, helpBox(screen));
		release(-4);
		assertTrue(is(screen, "guideBack") && intOf(screen, "currentNode") > start);
		hold(-3);
		assertEquals(4, helpBox(screen));
		release(-3);
		assertEquals(start, intOf(screen, "currentNode"));
		// After message 4 is closed the ride is free. The loop holds -4 whenever the car stands
		// still and closes each box that opens, so messages 5 to 9 must appear in order before the
		// level leaves mode 8 within 60 seconds.
		closeBox(screen);
		StringBuffer boxes = new StringBuffer();
		for (long end = System.currentTimeMillis() + 60000; mode() == 8; Thread.sleep(20)) {
			assertTrue("the end of level 1", System.currentTimeMillis() < end);
			if (is(screen, "helpOpen")) {
				boxes.append(closeBox(screen));
			} else if (intOf(screen, "swingVelocity") == 0) {
				hold(-4);
			}
		}
		release(-4);
		assertEquals("56789", boxes.toString());
		// Both guide flags are cleared at the end. The game then enters mode 8 again with level 2
		// unlocked.
		assertFalse(is(screen, "guideForward") || is(screen, "guideBack"));
		waitForMode(8);
		assertEquals(2, intOf(game, "unlockedLevel"));
		assertTrue(intOf(game, "heroLevel") >= 2);
	}

	@Test
	public void actorTouchingTheCarCostsAShotAndOneNearItPlaysTheDodge() throws Exception {
		Object screen = ride(2);
		// Thirty frames let the car settle first. An actor 25 pixels to the side starts the flash
		// without costing a shot, and on the car it costs one shot and ends the flash.
		ticks(30);
		actorAt(screen, 25);
		ticks(2);
		assertTrue(is(screen, "flashing"));
		assertEquals(3, intOf(screen, "shotsLeft"));
		actorAt(screen, 0);
		ticks(2);
		assertEquals(2, intOf(screen, "shotsLeft"));
		assertFalse(is(screen, "flashing"));
	}

	@Test
	public void crashOffersRetryAtAHundredLessFlooredAtZero() throws Exception {
		Object screen = ride(2);
		Object game = game();
		int[][] table = (int[][]) get(game, "slotData");
		set(screen, "score", Integer.valueOf(table[9][3] + 1));
		crash(screen);
		assertTrue(is(screen, "highScoreShown"));
		// -1 from the first item wraps to index 2, and -2 wraps back to 0.
		key(-1);
		assertEquals(2, intOf(screen, "menuIndex"));
		key(-2);
		assertEquals(0, intOf(screen, "menuIndex"));
		set(type("GameScreen"), "gold", Integer.valueOf(60));
		Object fade = get(game, "fadeScreen");
		Strings drawn = new Strings();
		key(-5);
		// The fade is painted into Strings once, at frame 8 while it fades in. The caption with
		// the level number 2 appears twice in that one paint.
		while (drawn.text.length() == 0 && is(game, "fading")) {
			if (intOf(fade, "frame") == 8 && is(fade, "fadingIn")) {
				call(fade, "paint", drawn);
			}
			Thread.sleep(2);
		}
		assertEquals("\u52a0\u8f7d\u7b2c<2>\u5173\n\u52a0\u8f7d\u7b2c<2>\u5173\n", drawn.text.toString());
		waitForMode(8);
		ticks(5);
		// After the retry, gold is 0, shotValue is 0 and all 3 shots are back.
		assertEquals(0, intOf(type("GameScreen"), "gold"));
		assertEquals(0, intOf(screen, "shotValue"));
		assertEquals(3, intOf(screen, "shotsLeft"));
		set(type("GameScreen"), "gold", Integer.valueOf(500));

		// The second crash has no new high score. After three -2 presses, -5 on the chosen item
		// returns to the main menu.
		crash(screen);
		assertFalse(is(screen, "highScoreShown"));
		key(-2);
		key(-2);
		assertEquals(0, intOf(screen, "menuIndex"));
		key(-2);
		key(-5);
		waitForMode(13);
	}

	@Test
	public void newHighScoreGoesInAtItsPlaceIsSweptByArrowsAndSaved() throws Exception {
		Object screen = ride(2);
		final Object game = game();
		int[][] table = (int[][]) get(game, "slotData");
		int score = table[9][3] + 1;
		int place = 0;
		// Rows are ordered by score in column 3, highest first, so the first row whose score is
		// below the new one is its place.
		while (table[place][3] >= score) {
			place++;
		}
		set(screen, "score", Integer.valueOf(score));
		crash(screen);
		key(-1);
		key(-5);
		waitForMode(1);
		assertEquals(place, intOf(game, "newScoreRow"));
		int[] letters = (int[]) get(game, "heroInfo");
		// The new row holds the three initial codes and then the score.
		assertEquals("[" + letters[0] + ", " + letters[1] + ", " + letters[2] + ", " + score + "]", Arrays.toString(table[place]));
		int[] saved = (int[]) call(type("ResourceUtil"), "readIntArray", call(type("ResourceUtil"), "readRecord", Config.channelCode), Integer.valueOf(45));
		// The saved record has 5 values before the table and 4 per row, 5 + 10 × 4 = 45, so the
		// score sits at 5 + place × 4 + 3: index 8 for place 0.
		assertEquals(score, saved[5 + place * 4 + 3]);
		final int[][] arrows = (int[][]) get(screen, "arrowState");
		final Object swept = screen;
		waitFor("arrows sweeping the new row", new Emulator.Condition() {
			public boolean holds() throws Exception {
				// The sweep has reached the row once the first arrow's state is 1 and slideX is at
				// least 208.
				return arrows[0][2] == 1 && intOf(swept, "slideX") >= 208;
			}
		});
		key(-7);
		waitForMode(13);
	}

	@Test
	public void inRideMenuContinuesRestartsAtAHundredLessShowsHelpAndConfirmsTheWayBack() throws Exception {
		Object screen = ride(2);
		Object game = game();
		Object menu = get(game, "menuScreen");
		hold(-4);
		ticks(10);
		release(-4);
		// Waiting for swingVelocity 0 fixes currentNode, so it can be compared after the menu
		// closes.
		until("the car to stop", "swingVelocity", screen, 0);
		int node = intOf(screen, "currentNode");
		// -6 opens the in-ride menu, mode 5. -5 on its first item continues at the same node, with
		// the route's map layer still loaded.
		key(-6);
		waitForMode(5);
		key(-5);
		waitForMode(8);
		assertEquals(node, intOf(screen, "currentNode"));
		assertNotNull(get(call(type("RouteFinder"), "getInstance"), "mapLayer"));

		key(-6);
		waitForMode(5);
		// Three -2 presses reach item 3, which opens mode 3. -7 returns to the menu still on item
		// 3, and two -1 presses reach item 1, which restarts at startNode for 100 gold, floored at
		// 0.
		for (int i = 0; i < 3; i++) {
			key(-2);
		}
		key(-5);
		waitForMode(3);
		key(-7);
		waitForMode(5);
		assertEquals(3, intOf(menu, "selectedIndex"));
		key(-1);
		key(-1);
		int gold = intOf(type("GameScreen"), "gold");
		key(-5);
		waitForMode(8);
		assertEquals(Math.max(0, gold - 100), intOf(type("GameScreen"), "gold"));
		assertEquals(intOf(screen, "startNode"), intOf(screen, "currentNode"));

		// Waits for the restarted car to be seated before -6 is sent.
		seated(screen);
		key(-6);
		waitForMode(5);
		// Item 5 asks first: -5 shows the popup and -7 closes it. Two -5 presses then confirm and
		// reach the main menu.
		while (intOf(menu, "selectedIndex") != 5) {
			key(-1);
		}
		key(-5);
		Object popup = get(menu, "popup");
		assertTrue(is(popup, "active"));
		key(-7);
		assertFalse(is(popup, "active"));
		key(-5);
		key(-5);
		waitForMode(13);
	}

	@Test
	public void finalLevelShowsTheGamePassWithFireworksThenTheResultAndTheHighScore() throws Exception {
		Object screen = ride(21);
		Object game = game();
		int[][] table = (int[][]) get(game, "slotData");
		set(screen, "score", Integer.valueOf(table[0][3]));
		rideToTheEnd(screen);
		// The game-pass image is loaded once the end is reached. After the car stops, at least one
		// particle has a nonzero first value.
		assertNotNull(get(screen, "gamePassImage"));
		final Object car = get(screen, "playerSprite");
		waitFor("the finish", new Emulator.Condition() {
			public boolean holds() throws Exception {
				return is(car, "stopped");
			}
		});
		int sparks = 0;
		for (int[] particle : (int[][]) get(screen, "particles")) {
			sparks += particle[0] != 0 ? 1 : 0;
		}
		assertTrue(sparks > 0);
		key(-5);
		panel(screen);
		assertTrue(is(screen, "highScoreShown"));
		assertEquals(0, intOf(game, "newScoreRow"));
		assertEquals(intOf(screen, "score") + intOf(screen, "shotsLeft") * intOf(screen, "shotValue"), table[0][3]);
		// Two -5 presses lead from the result to mode 17, where a further -5 leaves the mode
		// unchanged and only -7 returns to the main menu.
		key(-5);
		key(-5);
		waitForMode(17);
		key(-5);
		ticks(5);
		assertEquals(17, mode());
		key(-7);
		waitForMode(13);
	}

	@Test
	public void hiddenGamePausesUntilTheRightSoftKey() throws Exception {
		Object screen = ride(2);
		Object game = game();
		// After hideNotify, 25 frames pass without shotValue falling and -6 does not open the
		// menu. The painted frame shows the expected colour at (120, 125).
		call(game, "hideNotify");
		int value = intOf(screen, "shotValue");
		ticks(25);
		key(-6);
		assertEquals(8, mode());
		assertEquals(value, intOf(screen, "shotValue"));
		Image frame = Image.createImage(240, 320);
		call(game, "paint", frame.getGraphics());
		int[] pixel = new int[1];
		frame.getRGB(pixel, 0, 1, 120, 125, 1, 1);
		assertEquals(16759552, pixel[0] & 0xFFFFFF);
		// -7 resumes the ride, and shotValue falls again.
		key(-7);
		ticks(25);
		assertTrue(intOf(screen, "shotValue") < value);
	}
}
