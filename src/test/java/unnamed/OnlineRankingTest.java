/*
 * Runs the online ranking's key flows against a score server started as a separate JVM on a free
 * loopback port; the game reaches it through the JVM-wide http.proxyHost and http.proxyPort
 * properties. Most tests start at the high-score table, often as a new player made by setting
 * Config.playerId to a fresh value and userId to 0. They then press keys, wait for the page's
 * loading flag to clear, and check its state code, dialog text and the records kept by
 * RecordStoreHelper. Some tests point the proxy at a local ServerSocket that stays silent, is
 * answered by hand or has nothing listening on the port. After every test the proxy and the game's
 * own player id are put back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The online ranking's jobs, driven by the player's keys against the score-server stand-in
 * (stubs/ScoreServer.java), which this class starts on a free loopback port. The game reaches it
 * through the JVM's HTTP proxy setting, as the README's start command points it there.
 */
public class OnlineRankingTest {

	/**
	 * Server process, its port, and the game's player id as it was before the current test.
	 */
	private static Process server;
	private static int port;
	private Object playerId;

	@BeforeClass
	public static void startServer() throws Exception {
		// Two messages, one per line with " | " between fields, written as UTF-8 and passed to the
		// server by path; these are the two GM messages that freshNews expects.
		File messages = new File("target/gm-messages.txt");
		FileOutputStream out = new FileOutputStream(messages);
		out.write(("一 | 正文一 | 2010-05-01 09:00 |\n二 | 正文二 | 2010-05-02 09:00 | http://wap.example/b\n").getBytes("UTF-8"));
		out.close();
		port = freePort();
		// The server source is run directly by this JDK's java launcher, with its output kept in a
		// log file under target.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java",
				String.valueOf(port), messages.getPath()).redirectErrorStream(true)
				.redirectOutput(new File("target/score-server.log")).start();
		// Tries to connect every 100 ms. The last connect error is rethrown once the process has
		// died or 60 seconds have passed.
		for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(100)) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (IOException e) {
				if (!server.isAlive() || System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
		proxy(port);
	}

	@AfterClass
	public static void stopServer() {
		// Clearing the properties keeps later test classes from sending HTTP to the stopped
		// server.
		server.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The tests play new players under their own imsi; the game's own one is put back after. */
	@Before
	public void keepPlayerId() throws Exception {
		// Waits for the loader thread so that Config's player id is read only after the game has
		// set it up.
		Emulator.canvas();
		playerId = Emulator.get(Emulator.type("Config"), "playerId");
	}

	@After
	public void restorePlayerId() throws Exception {
		// A test may have moved the proxy to one of its own sockets.
		proxy(port);
		Emulator.set(Emulator.type("Config"), "playerId", playerId);
	}

	private static int freePort() throws IOException {
		// Port 0 takes a port the OS chooses; the socket is closed at once so that the server can
		// bind it, or, in noServerGivesTheConnectionError, so that nothing listens there.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Brings the game to the high-score table from wherever it is, by the main menu's item. */
	private static Object table() throws Exception {
		final Object canvas = Emulator.canvas();
		// Mode 0 is the splash: once its phase flag clears, the right soft key answers the sound
		// prompt shown by the current Displayable.
		if (mode() == 0) {
			final Class splash = Emulator.type("SplashCanvas");
			Emulator.waitFor("the sound prompt", () -> !((Boolean) Emulator.get(splash, "splashPhase")).booleanValue());
			Emulator.call(Display.getDisplay(Emulator.midlet()).getCurrent(), "keyPressed", Integer.valueOf(-7));
			Emulator.waitFor("the title", () -> mode() != 0);
		}
		// A pause left over from an earlier test would stop the fade that is waited on next.
		Emulator.set(canvas, "paused", Boolean.FALSE);
		Emulator.waitFor("no fade", () -> !((Boolean) Emulator.get(canvas, "fading")).booleanValue());
		// On the title, fire leads to the menu; from any other mode the screen is switched to the
		// menu directly.
		if (mode() == 15) {
			Emulator.press(-5);
		} else if (mode() != 13) {
			Emulator.call(canvas, "changeScreen", Integer.valueOf(13));
		}
		Emulator.waitForMode(13);
		final Object menu = Emulator.get(canvas, "mainMenu");
		// Keys pressed during the intro or a confirm would not move the selection.
		Emulator.waitFor("the main menu", () -> !((Boolean) Emulator.get(menu, "introPlaying")).booleanValue()
				&& !((Boolean) Emulator.get(menu, "confirming")).booleanValue());
		// Item 1 of the main menu opens the ranking page, screen mode 1.
		while (((Integer) Emulator.get(menu, "selectedIndex")).intValue() != 1) {
			Emulator.press(-2);
		}
		Emulator.press(-5);
		Emulator.waitForMode(1);
		return Emulator.get(canvas, "rankingPage");
	}

	private static int mode() throws Exception {
		return ((Integer) Emulator.get(Emulator.canvas(), "screenMode")).intValue();
	}

	/** A first-run player: an imsi the server has not seen and no user id. */
	private static Object newPlayer() throws Exception {
		Object page = table();
		// nanoTime gives an imsi the server has not seen before.
		Emulator.set(Emulator.type("Config"), "playerId", "t" + System.nanoTime());
		Emulator.set(Emulator.get(page, "playerInfo"), "userId", Integer.valueOf(0));
		return page;
	}

	/** A new player registered by an upload through the info page, back on the table. */
	private static Object registered() throws Exception {
		Object page = newPlayer();
		// For a player with no user id, the first left soft key opens the info page and the second
		// one uploads. Fire then closes the result dialog, and the right soft key goes from the
		// rank list back to the table.
		Emulator.press(-6);
		Emulator.press(-6);
		answer(page);
		Emulator.press(-5);
		Emulator.press(-7);
		return page;
	}

	/** Fire on the info page's phone row shows the Form: the number typed, then its command. */
	private static void phone(Object page, String number, String command) throws Exception {
		Emulator.press(-5);
		final Display display = Display.getDisplay(Emulator.midlet());
		Emulator.waitFor("the phone form", () -> display.getCurrent() instanceof Form);
		Form form = (Form) display.getCurrent();
		((TextField) form.get(0)).setString(number);
		// The Form's command listener is called directly with the info page's own Command object,
		// found by its field name, in place of pressing a soft key on the Form.
		Emulator.call(Emulator.get(form, "listener"), "commandAction", Emulator.get(Emulator.get(page, "infoForm"), command), form);
		final Object canvas = Emulator.canvas();
		Emulator.waitFor("the game again", () -> display.getCurrent() == canvas);
	}

	/** Waits for the request's answer or error. */
	private static void answer(final Object page) throws Exception {
		// loading clears on an answer and on an error alike.
		Emulator.waitFor("the answer", () -> !((Boolean) Emulator.get(page, "loading")).booleanValue());
	}

	private static int state(Object page) throws Exception {
		return ((Byte) Emulator.get(page, "state")).intValue();
	}

	private static int userId(Object page) throws Exception {
		return ((Integer) Emulator.get(Emulator.get(page, "playerInfo"), "userId")).intValue();
	}

	/** The text of the page's dialog, or null when it is closed. */
	private static String dialog(Object page) throws Exception {
		Object box = Emulator.get(page, "dialog");
		if (!((Boolean) Emulator.get(box, "active")).booleanValue()) {
			return null;
		}
		StringBuffer text = new StringBuffer();
		String[] lines = (String[]) Emulator.get(box, "lines");
		for (int i = 0; i < lines.length; i++) {
			text.append(lines[i]);
		}
		return text.toString();
	}

	/** Fire on the table (the fetch), then the net menu's row. */
	private static void netMenu(Object page, int row) throws Exception {
		// A player with a user id gets the net menu, state 1, after the fetch; the row index
		// counts down presses from the top.
		Emulator.press(-5);
		answer(page);
		assertEquals(1, state(page));
		for (int i = 0; i < row; i++) {
			Emulator.press(-2);
		}
		Emulator.press(-5);
	}

	/** The left soft key's menu on the GM list, its row chosen. */
	private static void listMenu(Object page, int row) throws Exception {
		Object menu = Emulator.get(page, "buttonMenu");
		// The left soft key opens the GM list's menu, and down is pressed until the wanted row is
		// selected.
		Emulator.press(-6);
		while (((Integer) Emulator.get(menu, "selected")).intValue() != row) {
			Emulator.press(-2);
		}
		Emulator.press(-5);
	}

	/** A registered player whose next fetch brings the two GM messages as new. */
	private static Object freshNews() throws Exception {
		// Dropping the message store, and then setting lastTimestamp to "-1", makes the next fetch
		// bring both server messages as new.
		new RecordStoreHelper(Config.dataTag).deleteStore();
		Object page = registered();
		Emulator.set(page, "lastTimestamp", "-1");
		return page;
	}

	/** Another player's upload, straight to the stand-in. */
	private static void otherPlayer(int score) throws Exception {
		// Proxy.NO_PROXY sends the upload straight to the server, past the proxy properties that
		// the game uses.
		HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ScoreUpload.aspx?appid=a&imsi=o"
				+ System.nanoTime() + "&ua=u&score=" + score + "&name=b&province=0&city=0&phone=").openConnection(Proxy.NO_PROXY);
		assertEquals(200, other.getResponseCode());
		other.disconnect();
	}

	private static int messageCount(Object page) throws Exception {
		return ((Integer) Emulator.get(Emulator.get(page, "pagedList"), "count")).intValue();
	}

	@Test
	public void uploadRegistersANewPlayerThroughTheInfoPage() throws Exception {
		Object page = newPlayer();
		int[] top = ((int[][]) Emulator.get(Emulator.canvas(), "slotData"))[0];
		// The best local score is raised to 1000000 for the upload, and the finally block puts the
		// old score back.
		int score = top[3];
		top[3] = 1000000;
		try {
			Emulator.press(-6);
			// No user id yet, so the left soft key opens the info page instead of uploading.
			assertEquals(2, state(page));
			// Two downs move from province to phone, the third row.
			Emulator.press(-2);
			Emulator.press(-2);
			phone(page, "13800000000", "okCommand");
			Emulator.press(-6);
			answer(page);
		} finally {
			top[3] = score;
		}

		int id = userId(page);
		int rank = ((Integer) Emulator.get(page, "rank")).intValue();
		assertTrue(id > 0);
		// The dialog names the rank and the id the server gave, and entries[rank - 1] must be this
		// player's row.
		assertEquals("上传成功，恭喜您获得排行榜第" + rank + "名，系统给您分配的id为：" + id, dialog(page));
		assertEquals(5, state(page));
		assertEquals(Integer.valueOf(id), Emulator.get(((Object[]) Emulator.get(page, "entries"))[rank - 1], "userId"));
		PlayerInfo saved = new PlayerInfo();
		// Record 2 of the imsi store keeps the player's info, including the new id and phone.
		saved.fromBytes(new RecordStoreHelper(Config.imsiTag).readRecord(2));
		assertEquals(id, saved.userId);
		assertEquals("13800000000", saved.phoneNum);
		Emulator.press(-5);
		Emulator.press(-7);
		assertEquals(0, state(page));
	}

	@Test
	public void rankListScrollsToThePlayersRowBelowTheFirstPage() throws Exception {
		for (int i = 1; i <= 7; i++) {
			// Seven players with scores from 2000000001 to 2000000007 rank above the 2000000000
			// used below, so the player comes 8th. That is index 7, which the scroll must bring
			// into the visible rows.
			otherPlayer(2000000000 + i);
		}
		Object page = newPlayer();
		int[] top = ((int[][]) Emulator.get(Emulator.canvas(), "slotData"))[0];
		int score = top[3];
		top[3] = 2000000000;
		try {
			Emulator.press(-6);
			Emulator.press(-6);
			answer(page);
		} finally {
			top[3] = score;
		}

		assertEquals(Integer.valueOf(8), Emulator.get(page, "rank"));
		int first = ((Integer) Emulator.get(page, "scrollOffset")).intValue();
		assertTrue(first <= 7 && 7 < first + ((Integer) Emulator.get(page, "visibleRows")).intValue());
	}

	@Test
	public void fetchShowsTheNetMenuWithTheUnreadCount() throws Exception {
		Object page = freshNews();
		Emulator.press(-5);
		answer(page);

		assertEquals(1, state(page));
		assertEquals(null, dialog(page));
		assertEquals(Integer.valueOf(2), Emulator.get(page, "unreadCount"));
		assertEquals(2, messageCount(page));
	}

	@Test
	public void netMenuEditsAndSavesTheInfoAndEveryRowGoesBack() throws Exception {
		Object page = registered();
		netMenu(page, 0);
		assertEquals(2, state(page));
		final Object province = Emulator.get(Emulator.get(page, "infoForm"), "provinceField");
		Emulator.press(-5);
		// The test waits until the province picker has been open for more than three frames before
		// the down key and fire pick province 1.
		Emulator.waitFor("the province list", () -> ((Integer) Emulator.get(province, "openFrames")).intValue() > 3);
		Emulator.press(-2);
		Emulator.press(-5);
		// On the info page the left soft key saves, and the answer's dialog is checked, then the
		// saved province is read back from the store.
		Emulator.press(-6);
		answer(page);
		assertEquals("保存成功", dialog(page));
		Emulator.press(-5);
		PlayerInfo saved = new PlayerInfo();
		saved.fromBytes(new RecordStoreHelper(Config.imsiTag).readRecord(2));
		assertEquals(1, saved.province);
		Emulator.press(-7);
		assertEquals(1, state(page));

		// Rows 1, 2 and 3 of the net menu open states 5, 7 and 6, and the right soft key returns
		// from each to the menu.
		int[] states = { 5, 7, 6 };
		for (int i = 0; i < states.length; i++) {
			Emulator.press(-2);
			Emulator.press(-5);
			assertEquals(states[i], state(page));
			Emulator.press(-7);
			assertEquals(1, state(page));
		}
		Emulator.press(-7);
		assertEquals(0, state(page));
	}

	@Test
	public void gmMessagesAreReadAndDeletedAndStaySoAfterLeaving() throws Exception {
		Object page = freshNews();
		netMenu(page, 2);
		assertEquals(7, state(page));
		assertEquals(2, messageCount(page));
		// Fire opens the first message in state 4; the right soft key returns to the list, and
		// down selects the second message.
		Emulator.press(-5);
		assertEquals(4, state(page));
		Emulator.press(-7);
		Emulator.press(-2);
		// List menu row 1 deletes the selected message after a confirm; row 2 deletes all of them.
		listMenu(page, 1);
		assertEquals("确定删除？", dialog(page));
		Emulator.press(-5);
		assertEquals(1, messageCount(page));

		// Coming back through the main menu reloads the list, which shows that the delete and the
		// read mark were stored.
		page = table();
		netMenu(page, 2);
		assertEquals(1, messageCount(page));
		Object kept = Emulator.get(page, "items");
		assertEquals("二", Emulator.get(Emulator.call(kept, "elementAt", Integer.valueOf(0)), "title"));
		assertEquals(Boolean.TRUE, Emulator.get(Emulator.call(kept, "elementAt", Integer.valueOf(0)), "read"));
		assertEquals(Integer.valueOf(0), Emulator.get(page, "unreadCount"));
		listMenu(page, 2);
		assertEquals("全部删除成功？", dialog(page));
		Emulator.press(-5);
		assertEquals(0, messageCount(page));

		page = table();
		netMenu(page, 2);
		assertEquals(0, messageCount(page));
		// After deleting all, the message store holds no records.
		assertEquals(0, new RecordStoreHelper(Config.dataTag).recordCount());
	}

	@Test
	public void messageIsDeletedFromItsOwnPageOnlyOnTheConfirm() throws Exception {
		Object page = freshNews();
		netMenu(page, 2);
		Emulator.press(-5);
		// The left soft key on a message's own page asks first; the right soft key cancels and
		// keeps both messages, while fire confirms and goes back to the list.
		Emulator.press(-6);
		assertEquals("确定删除？", dialog(page));
		Emulator.press(-7);
		assertEquals(4, state(page));
		assertEquals(2, messageCount(page));
		Emulator.press(-6);
		Emulator.press(-5);
		assertEquals(7, state(page));
		assertEquals(1, messageCount(page));
		assertEquals(1, new RecordStoreHelper(Config.dataTag).recordCount());
	}

	@Test
	public void rightSoftKeyCancelsTheRequest() throws Exception {
		final Object page = table();
		// The socket is never accepted, so the request gets no answer and the page stays loading.
		ServerSocket silent = new ServerSocket(0);
		proxy(silent.getLocalPort());
		try {
			Emulator.press(-5);
			assertEquals("正在连接...", dialog(page));
			final Object connection = Emulator.get(page, "connection");
			// The right soft key is pressed only once the connection's worker has started, so the
			// cancel meets a request that is already running.
			Emulator.waitFor("the request", () -> Emulator.get(connection, "worker") != null);
			Emulator.press(-7);
			assertFalse(((Boolean) Emulator.get(page, "loading")).booleanValue());
			assertEquals(null, dialog(page));
			// The unanswered request no longer holds the connection: the next one is answered.
			Emulator.waitFor("the request dropped", () -> !((Boolean) Emulator.get(connection, "pending")).booleanValue());
			proxy(port);
			Emulator.press(-5);
			answer(page);
			// The answer depends on whether the table's player has a user id: state 1 with an id,
			// state 5 without one.
			assertTrue(state(page) == 1 || state(page) == 5);
		} finally {
			silent.close();
		}
	}

	/** Takes one request at `socket` as the score server would, and keeps its request line. */
	private static Socket take(ServerSocket socket, List<String> requests) throws IOException {
		Socket client = socket.accept();
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		// Only the request line is kept; the header lines are read up to the blank line that ends
		// them.
		requests.add(in.readLine());
		while (in.readLine().length() > 0) {
			// the rest of the request's head
		}
		return client;
	}

	/** Answers a taken request with `packet`, then hangs up. */
	private static void reply(Socket client, int... packet) throws IOException {
		OutputStream out = client.getOutputStream();
		// A status line and an empty header, then each int is written as one raw byte, and closing
		// the socket ends the body.
		out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes("UTF-8"));
		for (int i = 0; i < packet.length; i++) {
			out.write(packet[i]);
		}
		client.close();
	}

	@Test
	public void busyServerGetsTheSameRequestAgainAndAPacketCutShortIsAnError() throws Exception {
		Object page = newPlayer();
		ServerSocket stub = new ServerSocket(0);
		proxy(stub.getLocalPort());
		try {
			List<String> requests = new ArrayList<String>();
			Emulator.press(-5);
			Socket first = take(stub, requests);
			// While the first request is unanswered, the connection turns down another submit.
			assertEquals(Boolean.FALSE, Emulator.call(Emulator.get(page, "connection"), "submit", "http://scores.example/other", ""));
			// A one-byte reply of 1 makes the game send the same request again, which the second
			// request line shows.
			reply(first, 1);
			// 10 bytes announced, 6 sent: an empty rank list, then the end of the stream
			reply(take(stub, requests), 0, 10, 0, 0, 0, 2, 0, 2, 0, 0, 0);
			answer(page);
			assertEquals(requests.get(0), requests.get(1));
			assertEquals("连接网络失败，请重试！", dialog(page));
			// Fire closes the error dialog.
			Emulator.press(-5);
		} finally {
			stub.close();
		}
	}

	@Test
	public void noServerGivesTheConnectionError() throws Exception {
		Object page = table();
		// Nothing listens on the closed port, so the connection is refused.
		proxy(freePort());
		Emulator.press(-5);
		answer(page);
		assertEquals("连接网络失败，请重试！", dialog(page));
		Emulator.press(-5);
		assertEquals(0, state(page));
	}

	@Test
	public void fetchWithoutUserIdGoesToTheRankListAndBackToTheTable() throws Exception {
		Object page = newPlayer();
		Emulator.press(-5);
		answer(page);
		// Without a user id the fetch goes straight to the rank list, state 5, and the right soft
		// key returns to the table.
		assertEquals(5, state(page));
		Emulator.press(-7);
		assertEquals(0, state(page));
	}

	@Test
	public void registeredPlayerUploadsAtOnceAndAScoreUnderTheTopTenDoesNotPlace() throws Exception {
		Object page = registered();
		int score = ((int[][]) Emulator.get(Emulator.canvas(), "slotData"))[0][3];
		// Ten scores above the player's best fill the top ten.
		for (int i = 1; i <= 10; i++) {
			otherPlayer(score + i);
		}
		Emulator.press(-6);
		// A player who already has a user id uploads at once, without stopping at the info page.
		assertTrue(state(page) != 2);
		answer(page);
		assertEquals("您没能进入排行榜，请再接再厉。", dialog(page));
		assertEquals(5, state(page));
	}

	@Test
	public void infoPageCancelAndBackChangeNothing() throws Exception {
		Object page = newPlayer();
		Object main = Emulator.get(Emulator.canvas(), "menuScreen");
		Object phone = Emulator.get(main, "phoneNumber");
		Emulator.press(-6);
		// Up from row 0 selects row (0 + 2) % 3 = 2, the phone row.
		Emulator.press(-1);
		phone(page, "999", "cancelCommand");
		assertEquals(phone, Emulator.get(main, "phoneNumber"));
		// Leaving with the right soft key uploads nothing, so userId stays 0.
		Emulator.press(-7);
		assertEquals(0, state(page));
		assertFalse(((Boolean) Emulator.get(page, "loading")).booleanValue());
		assertEquals(0, userId(page));
	}
}
