/*
 * Drives the game's screens outside the ride on the one shared emulator instance: menus, help and
 * about, the exit prompt, the save record and the local high-score table. Tests press keys and
 * read or set the game's fields by reflection, so each test changes live state that the next test
 * sees. Values a test swaps, such as a screen's host, newScoreRow or the progress record, are put
 * back in a finally block. Exit and link actions are pointed at a spare canvas that is built but
 * never started, so the running game keeps going while the test checks the fields those keys set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.call;
import static unnamed.Emulator.get;
import static unnamed.Emulator.set;
import static unnamed.Emulator.type;
import static unnamed.Emulator.waitForMode;
import static unnamed.Player.choose;
import static unnamed.Player.game;
import static unnamed.Player.is;
import static unnamed.Player.key;
import static unnamed.Player.menu;
import static unnamed.Player.mode;
import static unnamed.Player.screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The game's screens outside the ride, driven with the keys a player presses.
 */
public class OfflineJobsTest {

	/** A canvas of the game's own class that runs no loop: what the exit keys do shows on it. */
	private static Object spareCanvas() throws Exception {
		Object midlet = Emulator.midlet();
		// The class comes from the MIDlet's loader through type(), so the spare canvas shares the
		// game's static state and resources.
		return type("GameCanvas").getConstructor(midlet.getClass()).newInstance(midlet);
	}

	/** The links MicroEmulator is asked to open (it only reports them). */
	private static List<String> links() {
		final List<String> links = new ArrayList<String>();
		// Each call adds another listener that is never removed, so the list is made just before
		// the one action whose link it must catch. Only messages whose text mentions a URL are
		// kept.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				if (text.contains("URL")) {
					links.add(text);
				}
			}
		});
		return links;
	}

	/** Chooses the main menu's exit and returns the prompt it shows. */
	private static Object exitPrompt() throws Exception {
		// The last of the seven menu items is exit; the prompt is a LevelScreen, and the wait
		// covers the delay before it becomes the current screen.
		choose(6);
		Emulator.waitFor("the exit prompt", new Emulator.Condition() {
			public boolean holds() throws Exception {
				return type("LevelScreen").isInstance(screen());
			}
		});
		return screen();
	}

	@Test
	public void startHandsOverToTheTitleWhichAnyKeyLeavesForTheMenu() throws Exception {
		Object game = game();
		Class splash = type("SplashCanvas");
		assertFalse(is(splash, "animating"));
		assertEquals(34, Player.intOf(splash, "frameIndex"));
		assertSame(game, Display.getDisplay(Emulator.midlet()).getCurrent());
		assertEquals(get(splash, "soundOn"), get(get(game, "soundPlayer"), "soundOn"));
		// An earlier test may have left the game past the title; a fresh TitleScreen is then
		// updated once and installed, so that the key path below always starts from mode 15.
		if (mode() != 15) {
			menu();
			Object title = type("TitleScreen").getConstructor(game.getClass()).newInstance(game);
			call(title, "update");
			set(game, "introScreen", title);
			call(game, "switchScreen", Integer.valueOf(15));
		}
		// Code 49 is the keypad's 1 key, an ordinary key rather than a soft key, which shows that
		// any key leaves the title.
		key(49);
		waitForMode(13);
		assertTrue(type("MainMenu").isInstance(screen()));
	}

	@Test
	public void mainMenuWrapsOverSevenItemsTogglesSoundAndConfirmsMoreGames() throws Exception {
		Object menu = menu();
		Object game = game();
		// The wrap is checked from a known start: pressing up from item 0 gives 6, then down gives
		// 0 again, which makes seven items.
		while (Player.intOf(menu, "selectedIndex") != 0) {
			key(-1);
		}
		key(-1);
		assertEquals(6, Player.intOf(menu, "selectedIndex"));
		key(-2);
		assertEquals(0, Player.intOf(menu, "selectedIndex"));

		Object sound = get(game, "soundPlayer");
		boolean on = is(sound, "soundOn");
		// Item 3 flips the sound flag; choosing it a second time puts the setting back for later
		// tests.
		choose(3);
		assertEquals(!on, is(sound, "soundOn"));
		choose(3);

		choose(2);
		Object dialog = get(menu, "dialog");
		assertTrue(is(dialog, "active"));
		// The right soft key closes item 2's confirm dialog without opening anything.
		key(-7);
		assertFalse(is(dialog, "active"));
		choose(2);
		List<String> links = links();
		// The confirm's exit runs on the spare canvas; the finally block puts the real host back
		// even if the key throws.
		Object spare = spareCanvas();
		set(menu, "host", spare);
		try {
			key(-5);
		} finally {
			set(menu, "host", game);
		}
		assertEquals(10, Player.intOf(spare, "screenMode"));
		assertFalse(is(spare, "running"));
		// Gives the emulator time to report the platform request before the links are counted.
		Thread.sleep(200);
		assertTrue(links.toString(), links.size() == 1 && links.get(0).contains("spchannel.do"));

		choose(0);
		waitForMode(6);
	}

	@Test
	public void helpAndAboutScrollAndGoBackToTheMenu() throws Exception {
		Object game = game();
		choose(4);
		waitForMode(3);
		Object text = get(get(game, "helpScreen"), "textBox");
		assertTrue(is(text, "scrollable"));
		// Each scroll key moves the offset by 20: two downs give 40, then one up gives 20.
		key(-2);
		key(-2);
		assertEquals(40, Player.intOf(text, "scrollOffset"));
		key(-1);
		assertEquals(20, Player.intOf(text, "scrollOffset"));
		key(-7);
		waitForMode(13);
		choose(5);
		waitForMode(4);
		String[] lines = (String[]) get(get(get(game, "helpScreen"), "textBox"), "lines");
		assertTrue(lines.length > 1 && !lines[0].startsWith("#"));
		key(-7);
		waitForMode(13);
		assertTrue(type("MainMenu").isInstance(screen()));
	}

	@Test(timeout = 20000)
	public void aCharacterWiderThanTheLineIsWrappedOntoALineOfItsOwn() throws Exception {
		Object font = get(type("FontMetrics"), "smallFont");
		// A width of 1 is narrower than any character, so both wrappers must still move on and put
		// each character on a line of its own; the timeout catches a wrapper that would loop
		// instead.
		Integer narrow = Integer.valueOf(1);
		assertEquals(Arrays.asList("a", "b"), Arrays.asList((Object[]) call(type("GameUtils"), "wrapText", "ab", font, narrow)));
		assertEquals(Arrays.asList("a", "b"), Arrays.asList((Object[]) call(type("GameUtils"), "wrapTextOnChar", "ab", font, Character.valueOf('/'), narrow)));
	}

	private static int[] progressRecord() throws Exception {
		// The record stored under Config.channelCode is decoded as 45 ints.
		return (int[]) call(type("ResourceUtil"), "readIntArray", call(type("ResourceUtil"), "readRecord", Config.channelCode), Integer.valueOf(45));
	}

	@Test
	public void savedProgressIsWhatTheNextStartLoads() throws Exception {
		Object game = game();
		set(game, "heroLevel", Integer.valueOf(Math.max(7, Player.intOf(game, "heroLevel"))));
		int[] letters = (int[]) get(game, "heroInfo");
		letters[0] = 60;
		letters[2] = 77;
		int[][] table = (int[][]) get(game, "slotData");
		String id = (String) get(type("Config"), "playerId");
		// Entering the exit prompt and backing out with the right soft key comes before the
		// reload, and the spare canvas must then load the values set above from the store.
		exitPrompt();
		key(-7);

		Object next = spareCanvas();
		Class canvas = type("GameCanvas");
		call(canvas, "loadProgress", next);
		call(canvas, "loadSaveData", next);
		assertEquals(get(game, "heroLevel"), get(next, "heroLevel"));
		assertEquals(Arrays.toString(letters), Arrays.toString((int[]) get(next, "heroInfo")));
		assertEquals(Arrays.deepToString(table), Arrays.deepToString((int[][]) get(next, "slotData")));
		// Loading must leave the player id as it was.
		assertEquals(id, get(type("Config"), "playerId"));
	}

	@Test
	public void progressRecordLayoutAndItsDefaults() throws Exception {
		Object game = game();
		call(game, "saveProgress");
		int[] values = progressRecord();
		int[] letters = (int[]) get(game, "heroInfo");
		int[][] table = (int[][]) get(game, "slotData");
		// The layout is heroLevel at index 1, the letters from index 2, then the ten four-int slot
		// rows from index 5, so row r, column c sits at 5 + 4r + c: row 2 column 0 is 13, row 9
		// column 3 is 44.
		assertEquals(Player.intOf(game, "heroLevel"), values[1]);
		assertEquals(letters[1], values[3]);
		assertEquals(table[9][3], values[44]);
		assertEquals(table[2][0], values[13]);

		// With an all-zero record, loading falls back to the defaults checked below.
		call(type("ResourceUtil"), "writeRecord", call(type("ResourceUtil"), "writeIntArray", new int[45]), Config.channelCode);
		try {
			Object fresh = spareCanvas();
			call(type("GameCanvas"), "loadProgress", fresh);
			assertEquals(1, Player.intOf(fresh, "heroLevel"));
			assertEquals("[53, 53, 53]", Arrays.toString((int[]) get(fresh, "heroInfo")));
			assertEquals("[53, 53, 53, 0]", Arrays.toString(((int[][]) get(fresh, "slotData"))[9]));
		} finally {
			// Writes the live game's progress back over the zeroed record.
			call(game, "saveProgress");
		}
	}

	@Test
	public void highScoreGoesBelowEqualScoresAndPushesTheLastOut() throws Exception {
		Object game = game();
		Object page = get(game, "rankingPage");
		int pressed = Player.intOf(game, "newScoreRow");
		int[][] table = new int[10][];
		// Scores run 100, 100, 90, 90, 80, 80, 70, 70, 60, 60.
		for (int i = 0; i < 10; i++) {
			table[i] = new int[] { i, i, i, 100 - 10 * (i / 2) };
		}
		try {
			// 90 goes below both earlier 90s, into row 4. The old row 4 moves to row 5, and the
			// old row 9 drops out, leaving the old row 8 at the bottom.
			call(page, "insertScore", table, Integer.valueOf(90), new int[] { 60, 61, 62 });
			assertEquals(4, Player.intOf(game, "newScoreRow"));
			assertEquals("[60, 61, 62, 90]", Arrays.toString(table[4]));
			assertEquals("[4, 4, 4, 80]", Arrays.toString(table[5]));
			assertEquals("[8, 8, 8, 60]", Arrays.toString(table[9]));
			// A 60 ranks below the two 60s already in rows 8 and 9, so it doesn't place and the
			// table is unchanged.
			call(page, "insertScore", table, Integer.valueOf(60), new int[] { 70, 71, 72 });
			assertEquals("[8, 8, 8, 60]", Arrays.toString(table[9]));
		} finally {
			set(game, "newScoreRow", Integer.valueOf(pressed));
		}
	}

	@Test
	public void exitAsksThenReturnsToTheMenuOrShowsMoreGamesWhoseKeysExit() throws Exception {
		Object game = game();
		exitPrompt();
		key(-7);
		assertTrue(type("MainMenu").isInstance(screen()));
		assertEquals(13, mode());

		Object page = exitPrompt();
		Object spare = spareCanvas();
		List<String> links = links();
		set(page, "host", spare);
		try {
			// The left soft key moves the prompt to state 1, where both soft keys exit: each key
			// sets the spare canvas to mode 10 and stops it, so screenMode is reset to 0 between
			// the two checks.
			key(-6);
			assertEquals(1, ((Byte) get(page, "state")).intValue());
			key(-7);
			assertEquals(10, Player.intOf(spare, "screenMode"));
			assertFalse(is(spare, "running"));
			set(spare, "screenMode", Integer.valueOf(0));
			key(-6);
			assertEquals(10, Player.intOf(spare, "screenMode"));
		} finally {
			set(page, "host", game);
			// The prompt was left on screen, so the game is sent back to the menu for the next
			// test.
			call(game, "switchScreen", Integer.valueOf(13));
		}
		Thread.sleep(200);
		assertTrue(links.toString(), links.size() == 1 && links.get(0).contains("spchannel.do"));
	}
}
