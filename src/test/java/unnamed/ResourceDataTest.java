/*
 * Writes handmade binary files into the test-classes root so the game's ResourceUtil can load them
 * as resources, then checks its RLE and short-table decoders chunk by chunk. It also rebuilds each
 * of the 21 levels through the stage screen and checks the route and actors, and round-trips the
 * 45-value progress record through RMS.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The map decoders, as the game loads its files through MicroEmulator, and the progress record.
 */
public class ResourceDataTest {

	/** Writes a file where the game's class loader finds it, under the test classes. */
	private static String resource(String name, byte[] data) throws Exception {
		// getResource("/") is the test-classes directory, so the returned "/name" can be found as
		// a resource by the game's class loader.
		File file = new File(ResourceDataTest.class.getResource("/").toURI().getPath(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return "/" + name;
	}

	private static byte[] bytes(int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low eight bits, so unsigned test values such as 0xFE and 0x80
			// become -2 and -128.
			data[i] = (byte) values[i];
		}
		return data;
	}

	private static short[][] call(String method, String path, int chunk) throws Exception {
		return (short[][]) Emulator.call(Emulator.type("ResourceUtil"), method, path, Integer.valueOf(chunk));
	}

	@Test
	public void rleChunksDecodeEveryRunKindInFixedAndVariableRows() throws Exception {
		byte[] fixed = bytes(0, 2, 0, 3, // 2 rows of 3
				5, // a literal
				-128, 0x20, 0x02, 7, // a byte repeated twice
				-128, 0x10, 0x01, 0x12, 0x34, // one raw short
				-128, 0x00, 0x02, 0xFE, 0xD4); // a short (-300) repeated twice
		byte[] variable = bytes(0, 2, 0x80, 3, // 2 rows, their lengths first, then 3 values
				1, 2, 9, 8, 7);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The header holds 3, then the offsets 0, fixed.length and the total, each as three
		// little-endian bytes, so chunk 0 is the fixed block and chunk 1 the variable one.
		file.write(bytes(3, 0, 0, 0, 0, 0, fixed.length, 0, 0, fixed.length + variable.length, 0, 0));
		file.write(fixed);
		file.write(variable);
		String path = resource("rle.bin", file.toByteArray());

		// Chunk 1 is decoded before chunk 0, so the decoder has to find each chunk from the header
		// and cannot depend on the order of reads.
		short[][] second = call("decodeRleShorts", path, 1);
		short[][] first = call("decodeRleShorts", path, 0);

		assertArrayEquals(new short[] { 5, 7, 7 }, first[0]);
		// Inside a run the short is read high byte first: 0x12, 0x34 gives 0x1234, and 0xFE, 0xD4
		// gives -300, repeated twice.
		assertArrayEquals(new short[] { 0x1234, -300, -300 }, first[1]);
		// With 0x80 set, the row lengths 1 and 2 come before the values, so 9, 8, 7 split into [9]
		// and [8, 7].
		assertArrayEquals(new short[] { 9 }, second[0]);
		assertArrayEquals(new short[] { 8, 7 }, second[1]);
	}

	@Test
	public void shortTableSkipsEarlierChunksByTheirLength() throws Exception {
		// Chunk 0 is a 4-byte length of 4 followed by four bytes. Chunk 1 has length 18, a row
		// count of 2, and for each row a 4-byte count and little-endian shorts, so 0xFF 0xFF gives
		// -1 and 3,0,4,0 give 3 and 4.
		String path = resource("table.bin", bytes(
				4, 0, 0, 0, 9, 9, 9, 9,
				18, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 0xFF, 0xFF, 2, 0, 0, 0, 3, 0, 4, 0));

		short[][] table = call("loadShortTable", path, 1);

		assertEquals(2, table.length);
		assertArrayEquals(new short[] { -1 }, table[0]);
		assertArrayEquals(new short[] { 3, 4 }, table[1]);
	}

	@Test
	public void everyLevelHasARideFromStartToEnd() throws Exception {
		Object canvas = Emulator.canvas();
		Object screen = Emulator.get(canvas, "stageScreen");
		for (int level = 1; level <= 21; level++) {
			// Setting the level and clearing levelReady makes update build that level. The reset
			// after the checks clears the screen for the next pass.
			Emulator.set(canvas, "unlockedLevel", Integer.valueOf(level));
			Emulator.set(canvas, "levelReady", Boolean.FALSE);
			Emulator.call(screen, "update");

			assertTrue("level " + level + " built", ((Boolean) Emulator.get(canvas, "levelReady")).booleanValue());
			int start = ((Integer) Emulator.get(screen, "startNode")).intValue();
			int end = ((Integer) Emulator.get(screen, "pathLength")).intValue() - 1;
			// The start node must lie before the last path node, so every level has a ride of at
			// least one step.
			assertTrue("level " + level + ": " + start + " < " + end, 0 <= start && start < end);
			Object[] actors = (Object[]) Emulator.get(Emulator.get(Emulator.type("GameWorld"), "instance"), "sprites");
			for (int i = 0; i < actors.length; i++) {
				assertTrue("level " + level + " actor " + i, actors[i] != null);
			}
			Emulator.call(screen, "reset");
		}
	}

	@Test
	public void progressRecordKeepsFortyFiveValues() {
		Emulator.midlet();
		int[] values = new int[45];
		for (int i = 0; i < values.length; i++) {
			// The values run from -7 up to 43993, so negative numbers and numbers that need
			// several bytes are both covered.
			values[i] = i * 1000 - 7;
		}
		ResourceUtil.writeRecord(ResourceUtil.writeIntArray(values), "progressTest");
		// Writing twice means the read-back also covers a store that already held the record.
		ResourceUtil.writeRecord(ResourceUtil.writeIntArray(values), "progressTest");

		assertArrayEquals(values, ResourceUtil.readIntArray(ResourceUtil.readRecord("progressTest"), 45));
		// A null record reads back as 45 zeros.
		assertArrayEquals(new int[45], ResourceUtil.readIntArray(null, 45));
	}
}
