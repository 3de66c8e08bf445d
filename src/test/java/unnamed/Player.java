package unnamed;

import static unnamed.Emulator.call;
import static unnamed.Emulator.get;
import static unnamed.Emulator.set;

import javax.microedition.lcdui.Display;

/**
 * Drives the one running game as a player does: the keys go to the displayed canvas and every wait
 * is on the game's own loop.
 */
final class Player {

	/** The game canvas, past the logo and the sound prompt (answered "off", there is no audio). */
	static Object game() throws Exception {
		// The canvas is fetched before the splash check; the caller gets this same object back
		// whether or not the splash was still running.
		final Object canvas = Emulator.canvas();
		// Screen mode 0 is the logo and sound prompt. Any other mode means the game is already
		// past it, so later calls skip the waits.
		if (mode() == 0) {
			final Class splash = Emulator.type("SplashCanvas");
			Emulator.waitFor("the sound prompt", new Emulator.Condition() {
				public boolean holds() throws Exception {
					return !((Boolean) get(splash, "splashPhase")).booleanValue();
				}
			});
			// The displayed screen is read again here because the game may have left the splash on
			// its own. Key -7 is sent only while the splash is still shown.
			Object current = Display.getDisplay(Emulator.midlet()).getCurrent();
			if (splash.isInstance(current)) {
				call(current, "keyPressed", Integer.valueOf(-7));
			}
			Emulator.waitFor("the title", new Emulator.Condition() {
				public boolean holds() throws Exception {
					return mode() != 0;
				}
			});
		}
		return canvas;
	}

	static int mode() throws Exception {
		return ((Integer) get(Emulator.canvas(), "screenMode")).intValue();
	}

	static Object screen() throws Exception {
		return get(game(), "currentScreen");
	}

	/** The main menu, its intro over, from wherever the game is. */
	static Object menu() throws Exception {
		Object game = game();
		set(game, "paused", Boolean.FALSE);
		// From mode 15 fire leads to the menu. Any other mode that is not already the main menu is
		// switched to screen 13 directly.
		if (mode() == 15) {
			key(-5);
		} else if (mode() != 13 || !Emulator.type("MainMenu").isInstance(screen())) {
			Emulator.waitForMode(mode());
			call(game, "changeScreen", Integer.valueOf(13));
		}
		Emulator.waitForMode(13);
		final Object menu = get(game, "mainMenu");
		Emulator.waitFor("the menu's intro", new Emulator.Condition() {
			public boolean holds() throws Exception {
				return !((Boolean) get(menu, "introPlaying")).booleanValue();
			}
		});
		return menu;
	}

	/** Moves the menu to item `item` and chooses it. */
	static void choose(int item) throws Exception {
		Object menu = menu();
		// This stops after 7 presses, so an item the menu never reaches cannot hang the test. Fire
		// is then pressed on whatever is selected.
		for (int i = 0; i < 7 && ((Integer) get(menu, "selectedIndex")).intValue() != item; i++) {
			key(-2);
		}
		key(-5);
	}

	static void key(int key) throws Exception {
		Emulator.press(key);
	}

	/** Holds a key down until release(key). */
	static void hold(int key) throws Exception {
		// Unlike key(), this sends no release. The caller must call release() or the key stays
		// down for later tests.
		call(Emulator.canvas(), "keyPressed", Integer.valueOf(key));
	}

	static void release(int key) throws Exception {
		call(Emulator.canvas(), "keyReleased", Integer.valueOf(key));
	}

	/** Lets the game loop run `n` frames. */
	static void ticks(int n) throws Exception {
		Object game = game();
		for (int i = 0; i < n; i++) {
			int frame = ((Integer) get(game, "frameCount")).intValue();
			// Each frame waits at most 5 seconds. A stalled loop makes this return late but never
			// fail.
			long end = System.currentTimeMillis() + 5000;
			while (((Integer) get(game, "frameCount")).intValue() == frame && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
		}
	}

	static int intOf(Object target, String field) throws Exception {
		return ((Integer) get(target, field)).intValue();
	}

	static boolean is(Object target, String field) throws Exception {
		return ((Boolean) get(target, field)).booleanValue();
	}
}
