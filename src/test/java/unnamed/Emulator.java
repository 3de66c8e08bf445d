package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the game once per test run the way MicroEmulator loads it (in-memory RMS, 240x320), and
 * reaches the game's classes through the MIDlet's class loader, where its resources are found. The
 * JVM runs with reflection inflation off: MicroEmulator's loader can't host generated accessors.
 */
final class Emulator {

	private static MIDlet midlet;

	static synchronized MIDlet midlet() {
		if (midlet == null) {
			// Starts the MIDlet with a headless 240x320 device. getCurrentMIDlet then returns the
			// running instance.
			Headless.main(new String[] { "--resizableDevice", "240", "320", "com.velvalia.game.CarMidlet" });
			midlet = MIDletBridge.getCurrentMIDlet();
			// The test classes' folder holds the test's own data files.
			((MIDletClassLoader) midlet.getClass().getClassLoader()).addURL(Emulator.class.getResource("/"));
		}
		return midlet;
	}

	static Class type(String name) throws Exception {
		// Goes through the MIDlet's class loader so the class is the one the game runs, with its
		// static state, not a second copy from the test classpath.
		return Class.forName("unnamed." + name, true, midlet().getClass().getClassLoader());
	}

	/** The game's canvas, once the loader thread has finished. */
	static Object canvas() throws Exception {
		Object canvas = get(midlet(), "gameCanvas");
		// After 20 seconds the canvas is returned even if loading has not finished.
		long end = System.currentTimeMillis() + 20000;
		while (!((Boolean) get(canvas, "assetsLoaded")).booleanValue() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return canvas;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Polls while the game's own loop runs, for up to 20 seconds. */
	static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// A condition that never holds fails the test with an AssertionError after 20 seconds.
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the canvas shows screen mode `mode` with no fade running. */
	static void waitForMode(final int mode) throws Exception {
		final Object canvas = canvas();
		waitFor("screen mode " + mode, new Condition() {
			public boolean holds() throws Exception {
				// Both conditions must hold, because keys sent during a fade may not reach the new
				// screen.
				return ((Integer) get(canvas, "screenMode")).intValue() == mode && !((Boolean) get(canvas, "fading")).booleanValue();
			}
		});
	}

	/** Presses and releases a key on the canvas, as the phone's keypad does. */
	static void press(int key) throws Exception {
		Object canvas = canvas();
		call(canvas, "keyPressed", Integer.valueOf(key));
		call(canvas, "keyReleased", Integer.valueOf(key));
	}

	static Object get(Object target, String name) throws Exception {
		// A Class target means a static field.
		Field field = field(target instanceof Class ? (Class) target : target.getClass(), name);
		return field.get(target instanceof Class ? null : target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		Field field = field(target instanceof Class ? (Class) target : target.getClass(), name);
		field.set(target instanceof Class ? null : target, value);
	}

	/** Calls the one method of that name, static when target is a Class. */
	static Object call(Object target, String name, Object... args) throws Exception {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		// Also searches superclasses, so private inherited methods are found.
		for (; type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				// Matches by name and argument count only; the first one found, starting from the
				// most derived class, wins.
				if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
					method.setAccessible(true);
					return method.invoke(target instanceof Class ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class type, String name) throws NoSuchFieldException {
		for (; type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
