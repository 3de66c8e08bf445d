/*
 * A multi-view score and messaging screen, switched by the state byte: a local top-ten table (0),
 * a four-item menu (1), a region form (2), a message detail (4), an online rank list (5), a
 * wrapped text page (6) and a message list (7). setState prepares each view's text, row count and
 * scroll window, and paint and handleKey then dispatch on the same state. Network calls go through
 * requestUrl, and onResponse or onError answers them, choosing a branch by pendingAction.
 * Persistent data lives in two record stores: player id, player info and timestamp under imsiTag,
 * and messages under dataTag. update must run before painting or key handling, and reset releases
 * what it built.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankingPage extends Widget {
	/**
	 * Current view. paint and handleKey handle the values 0, 1, 2, 4, 5, 6 and 7; any other value
	 * draws only the dialog and button bar and ignores keys.
	 */
	private byte state;
	/**
	 * Written by setState and read back by restoreState; it holds one level only, so a second
	 * restore returns to the same state.
	 */
	private byte previousState;
	private int[][] scores;
	/**
	 * Picks the onResponse branch (1, 2 or 3) and, in the rank list, whether going back lands on
	 * the table (1) or the previous state.
	 */
	public byte pendingAction;
	public ScoreEntry[] entries;
	private String[] textLines;
	private NewsEntry selectedItem;
	public int rank;
	/**
	 * Sent as the time parameter of the fetch request and stored as record 3 of the imsiTag store.
	 */
	public String lastTimestamp = "-1";
	public PlayerInfo playerInfo;
	/**
	 * Scroll window shared by every scrolling view: rows scrollOffset to
	 * scrollOffset+visibleRows-1 of rowCount are drawn, and canScroll is true only when rowCount
	 * exceeds visibleRows.
	 */
	private int visibleRows;
	private int rowCount;
	private int scrollOffset;
	private boolean canScroll;
	/**
	 * Advanced by nextFrame. Arrows blink on frame%4 and the selected menu row bobs on frame%8;
	 * setState resets it to 0.
	 */
	private int frame;
	private Image netMenuImage;
	private Image menuBackImage;
	private int menuBackWidth;
	private int menuBackHalfHeight;
	private int iconWidth;
	private int iconFrameHeight;
	private int selectedIndex;
	public int unreadCount;
	public Vector items;
	private MessageBox2 dialog;
	private RegionPickerPage infoForm;
	private Slot scrollText;
	private Image highScoreImage;
	private ListMenu buttonMenu;
	private MailList pagedList;
	private RequestThread connection;
	/**
	 * Panel x, y, width and height used by every view.
	 */
	public int[] bounds = { 16, 20, 208, 280 };
	private int topOffset = 83;
	private static String[] buttonLabels = { "个人信息", "网络排行", "GM消息", "游戏声明" };
	private static String[] menuActions = { "查看", "删除", "全部删除" };
	/**
	 * Icon frame drawn for each menu row. The netMenu strip holds five frames, and drawHeader uses
	 * frames 1 to 4 as view titles.
	 */
	private static byte[] rowOffsets = { 0, 1, 3, 4 };
	private boolean loading;

	public RankingPage(GameCanvas canvas) {
		super(canvas);
	}

	/**
	 * Draws at most one arrow, centred at x 120. The down arrow (part 36) below the last row wins
	 * over the up arrow (part 35) above the first row. frame is reduced modulo 4 in place, so it
	 * stays in 0..3 while an arrow shows, and the arrow lifts 2 px on frames 2 and 3.
	 */
	private void drawArrows(Graphics g, int y, int y2) {
		if (this.hasNext()) {
			this.frame %= 4;
			if (this.frame >= 2) {
				host.screenParts.drawParts(g, 120, y2 - 2, 36);
			} else {
				host.screenParts.drawParts(g, 120, y2, 36);
			}
		} else if (this.hasPrevious()) {
			this.frame %= 4;
			if (this.frame >= 2) {
				host.screenParts.drawParts(g, 120, y - 6, 35);
			} else {
				host.screenParts.drawParts(g, 120, y - 4, 35);
			}
		}
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		int y;
		switch (state) {
		case 0:
			y = this.bounds[1];
			g.setClip(0, 0, 240, 320);
			host.drawFramedArea(g, this.bounds[0], this.bounds[1],
					this.bounds[2] + 5, this.bounds[3]);

			y += 13;
			this.drawHeader(g, y, 2);

			// Rows start at 85 and are 22 px apart; with topOffset 83, setState gives (288-83)/22
			// = 9 visible rows.
			y = this.topOffset + 2;

			for (int i = this.scrollOffset, x = 48; i < this.rowCount
					&& i < this.scrollOffset + this.visibleRows; ++i, y += 22) {
				// newScoreRow is the row insertScore just filled; -1 means none.
				if (i == host.newScoreRow) {
					g.setColor(0xEDC948);
				} else {
					g.setColor(0xFFFFFF);
				}
				g.fillRoundRect(45, y - 2, 150, 16, 18, 18);
				// Rank is printed as two digits, e.g. index 4 gives "05" and index 9 gives "10".
				GameUtils.drawNumber(g, host.topNumImage,
						String.valueOf((i + 1) / 10) + (i + 1) % 10, x,
						y);
				// Columns 0 to 2 hold screen-part ids for the three name characters.
				host.screenParts.drawParts(g, x + 36, y + 6, this.scores[i][0]);
				host.screenParts.drawParts(g, x + 47, y + 6, this.scores[i][1]);
				host.screenParts.drawParts(g, x + 58, y + 6, this.scores[i][2]);
				// The score is right-aligned at x 175 at 9 px a digit, so 1234 starts at x 139.
				GameUtils.drawNumber(
						g,
						host.topNumImage,
						String.valueOf(this.scores[i][3]),
						175 - (String.valueOf(this.scores[i][3]).length()*9), y);
			}
			this.drawArrows(g, this.topOffset, y);
			// The arrow sprites follow the new row through scrolling: newScoreRow 3 at offset 0
			// puts them at y 83+66+8 = 157.
			if (g != host.bufferGraphics) {
				if (host.newScoreRow != -1) {
					for (int i = 0; i < host.stageScreen.arrowState.length; ++i) {
						if (host.stageScreen.arrowState[i][2] == 1) {
							host.stageScreen.arrowSprites[i].paint(g,
									host.stageScreen.arrowState[i][0], this.topOffset
											+ (host.newScoreRow - this.scrollOffset) * 22 + 8);
						}
					}
				}
			}
			// Subtraction binds tighter than >>, so this centres the image: (240 - width) / 2.
			g.drawImage(this.highScoreImage, 240 - this.highScoreImage.getWidth() >> 1, 299, 0);
			host.buttonBar.setStates((byte) 6, (byte) -1, (byte) 1);
			break;
		case 1:
			this.drawMenu(g);
			break;
		case 2:
			this.infoForm.paint(g);
			break;
		case 4:
			this.drawDetail(g);
			break;
		case 5:
			this.drawRankList(g);
			break;
		case 6:
			this.drawTextList(g);
			break;
		case 7:
			host.drawFramedArea(g, this.bounds[0], this.bounds[1] - 15,
					this.bounds[2], this.bounds[3] + 15);
			this.drawHeader(g, 15, 3);

			// An empty list shows a centred notice and a single-button bar instead of the list.
			if (this.pagedList.count > 0) {
				this.pagedList.paint(g, 47);
				if (this.buttonMenu.visible) {
					this.buttonMenu.draw(g);
					host.buttonBar.setStates((byte) 0, (byte) -1, (byte) 7);
				} else {
					host.buttonBar.setStates((byte) 11, (byte) 0, (byte) 1);
				}
			} else {
				g.setColor(0);
				g.setFont(FontMetrics.largeFont);
				g.drawString(
						"暂无GM消息",
						240 - FontMetrics.largeFont.stringWidth("暂无GM消息") >> 1,
						80, Graphics.LEFT | Graphics.TOP);
				g.setFont(FontMetrics.smallFont);
				host.buttonBar.setStates((byte) -1, (byte) -1, (byte) 1);
			}
			break;
		}

		// Drawn after the view so the dialog overlays it, and before buttonBar.paint so the
		// cancel-only state set here is the one painted.
		if (this.loading) {
			dialog.draw(g);
			host.buttonBar.setStates((byte) -1, (byte) -1, (byte) 7);
		} else if (dialog.active) {
			dialog.draw(g);
		}
		host.buttonBar.paint(g);
		if (this.state == 1) {
			g.setColor(0xff0000);
			g.drawString(unreadCount + "封未读", 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	/**
	 * Draws the header at y 33, column panels at 78 and rows from 118. The row whose userId
	 * matches the player's is highlighted.
	 */
	private void drawRankList(Graphics g) {
		int[] xPos = {30, 100, 170};
		int y = bounds[1];
		g.setClip(0, 0, 240, 320);
		host.drawFramedArea(g, bounds[0], bounds[1], bounds[2] + 5, bounds[3]);
		y += 13;
		drawHeader(g, y, 1);
		y += 45;
		GameCanvas.drawPanel(g, xPos[0], y, 40, 20, false);
		GameCanvas.drawPanel(g, xPos[1], y, 40, 20, false);
		GameCanvas.drawPanel(g, xPos[2], y, 40, 20, false);
		g.setColor(0);
		drawBoldText(g, "排名", xPos[0] + 3, y, Graphics.LEFT | Graphics.TOP);
		drawBoldText(g, "ID", xPos[1] + 3, y, Graphics.LEFT | Graphics.TOP);
		drawBoldText(g, "积分", xPos[2] + 3, y, Graphics.LEFT | Graphics.TOP);
		y += 40;

		int tmp = y;
		for (int index = scrollOffset; index < rowCount
				&& index < scrollOffset + visibleRows; ++index) {
			if (entries[index].userId == playerInfo.userId) {
				g.setColor(0xEDC948);
			} else {
				g.setColor(0xFFFFFF);
			}
			g.fillRoundRect(20, tmp - 2, 200, 16, 8, 8);
			GameUtils.drawNumber(
					g,
					host.topNumImage,
					(String.valueOf((index + 1) / 10) + (index + 1) % 10),
					xPos[0], tmp);
			GameUtils.drawNumber(g, host.topNumImage,
					String.valueOf(entries[index].userId), xPos[1] - 30, tmp);
			GameUtils.drawNumber(g, host.topNumImage,
					String.valueOf(entries[index].score), xPos[2] - 10, tmp);
			tmp += 22;
		}
		drawArrows(g, y, tmp);
		host.buttonBar.setStates((byte) -1, (byte) -1, (byte) 1);
	}

	/**
	 * Shows the scrolling title at y 60 and body rows from y 87, clipped to the panel. The last
	 * textLines entry is the time, drawn red and right-aligned.
	 */
	private void drawDetail(Graphics g) {
		host.drawFramedArea(g, this.bounds[0], this.bounds[1] - 15,
				this.bounds[2], this.bounds[3] + 15);
		this.drawHeader(g, 15, 3);
		g.setColor(0);
		g.setClip(this.bounds[0] + 5, this.bounds[1], this.bounds[2] - 10, this.bounds[3] - 5);
		int y = this.bounds[1] + 40;
		this.scrollText.paint(g, this.bounds[0] + 5, y);
		y += 27;
		int listTop = y;
		g.setColor(0);
		for (int i = this.scrollOffset; i < this.textLines.length && i < this.scrollOffset + this.visibleRows; ++i) {
			if (i == this.textLines.length - 1) {
				g.setColor(0xff0000);
				g.drawString(this.selectedItem.time, 210, y, Graphics.RIGHT | Graphics.TOP);
			} else {
				g.drawString(this.textLines[i], this.bounds[0] + 5, y,
						Graphics.LEFT | Graphics.TOP);
			}
			y += 22;
		}
		g.setClip(0, 0, 240, 320);
		drawArrows(g, listTop + 2, y);
		// The middle button (12) appears only when linkUrl has non-blank text.
		if ((this.selectedItem.linkUrl == null) || (this.selectedItem.linkUrl.trim().length() <= 0)) {
			host.buttonBar.setStates((byte) 10, (byte) -1, (byte) 1);
		} else {
			host.buttonBar.setStates((byte) 10, (byte) 12, (byte) 1);
		}
	}

	// draws the text twice, one pixel apart, for a bold look
	private static void drawBoldText(Graphics g, String text, int x, int y,
			int anchor) {
		g.drawString(text, x, y, anchor);
		g.drawString(text, x + 1, y, anchor);
	}

	/**
	 * Draws four rows 55 px apart from y 48, alternating x 50 and 65, and each uses one half of
	 * the two-part menuBack image. The selected row drops 3 px on frames where frame%8 is 5, 6 or
	 * 7 and gets an arrow beside its icon.
	 */
	private void drawMenu(Graphics g) {
		host.drawFramedArea(g, this.bounds[0], this.bounds[1],
				this.bounds[2] + 5, this.bounds[3]);
		int bob = 0;
		if(frame % 8 > 4) {
			bob = 3;
		}
		int y = this.bounds[1] + 28;
		int[] rowX = {50, 65};
		for (int li = 0; li <= 3; ++li) {
			int x = rowX[li % 2];
			if (li == this.selectedIndex) {
				GameUtils.drawImageAndResetClip(g, this.menuBackImage, x,
						y + bob, this.menuBackWidth, this.menuBackHalfHeight, 0, (li % 2) * this.menuBackHalfHeight);
				GameUtils.drawImageAndResetClip(g, this.netMenuImage,
						x + 26, y + 10 + bob, this.iconWidth,
						this.iconFrameHeight, 0, rowOffsets[li]
								* this.iconFrameHeight);
				g.drawImage(host.arrowImage, x + 26 + this.iconWidth + 5, y + 10, 0);
			} else {
				GameUtils.drawImageAndResetClip(g, this.menuBackImage, x, y,
						this.menuBackWidth, this.menuBackHalfHeight, 0, (li % 2) * this.menuBackHalfHeight);
				GameUtils.drawImageAndResetClip(g, this.netMenuImage,
						x + 26, y + 10, this.iconWidth,
						this.iconFrameHeight, 0, rowOffsets[li]
								* this.iconFrameHeight);
			}
			y += 55;
		}
		host.buttonBar.setStates((byte) 0, (byte) 127, (byte) 1);
	}

	/**
	 * Rows start at bounds[1]+65 = 85, the same top as the score table, so topOffset serves as the
	 * arrow anchor.
	 */
	private void drawTextList(Graphics g) {
		int headerY = this.bounds[1];
		host.drawFramedArea(g, this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
		headerY += 28;
		this.drawHeader(g, headerY - 15, 4);
		g.setColor(0);
		g.setClip(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
		int y = this.bounds[1] + 65;
		for (int i = this.scrollOffset; (i < this.textLines.length) && (i < this.scrollOffset + this.visibleRows); i++, y += 22) {
			g.drawString(this.textLines[i], this.bounds[0] + 10, y, Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(0, 0, 240, 320);
		drawArrows(g, this.topOffset, y);
		host.buttonBar.setStates((byte) -1, (byte) -1, (byte) 1);
	}

	/**
	 * Order matters here. The images load before their frame sizes are derived, and playerInfo and
	 * items exist before loadRankings reads and fills them. scores is set before setState(0),
	 * which reads its length.
	 */
	public final void update() {
		host.createScreenParts();

		this.scrollOffset = 0;
		this.lastTimestamp = "-1";
		unreadCount = 0;
		this.loading = false;

		this.dialog = new MessageBox2(host);

		this.connection = new RequestThread(this);
		this.highScoreImage = GameUtils.loadImage("/highScore.png");
		this.netMenuImage = GameUtils.loadImage("/netMenu.png");
		this.menuBackImage = GameUtils.loadImage("/menuBack.png");
		this.menuBackWidth = this.menuBackImage.getWidth();
		this.menuBackHalfHeight = this.menuBackImage.getHeight() >> 1;
		this.iconWidth = this.netMenuImage.getWidth();
		// netMenu is split into five equal frames and menuBack into two halves.
		this.iconFrameHeight = this.netMenuImage.getHeight() / 5;
		this.pagedList = new MailList(host);
		this.playerInfo = new PlayerInfo();
		
		this.buttonMenu = new ListMenu(host, menuActions);
		this.infoForm = new RegionPickerPage(this);
		
		this.scores = host.slotData;
		this.items = new Vector();
		this.loadRankings();
		this.setState((byte) 0);
	}

	/**
	 * The worker is stopped and detached before the reference is dropped; after reset, update must
	 * run again before the page is used.
	 */
	public final void reset() {
		this.dialog = null;
		this.highScoreImage = null;
		this.connection.running = false;
		this.connection.detachWorker();
		this.connection = null;
		this.netMenuImage = null;
		this.menuBackImage = null;
		this.playerInfo = null;
		this.pagedList = null;
		this.entries = null;
		this.buttonMenu = null;
		this.infoForm = null;
		this.items.removeAllElements();
		this.items = null;
	}

	/**
	 * If the imsiTag store has fewer than 3 records, defaults are appended (player id only when it
	 * is empty, then player info and timestamp); otherwise records 2 and 3 are read. dataTag
	 * records are loaded newest first: with 3 records, items[0] comes from data[2]. Each unread
	 * entry raises unreadCount.
	 */
	private void loadRankings() {
		byte[][] data;
		int i;
		NewsEntry entry;

		final RecordStoreHelper rs = new RecordStoreHelper(Config.imsiTag);
		if (rs.recordCount() < 3) {
			if (rs.recordCount() == 0) {
				rs.addRecord(GameUtils.stringToBytes(Config.playerId));
			}
			rs.addRecord(playerInfo.toBytes());
			rs.addRecord(GameUtils.stringToBytes(lastTimestamp));
		} else {
			playerInfo.fromBytes(rs.readRecord(2));
			lastTimestamp = GameUtils.bytesToString(rs.readRecord(3));
		}
		final RecordStoreHelper rs2 = new RecordStoreHelper(Config.dataTag);
		data = rs2.readAllRecords();
		for (i = 0; i < data.length; i++) {
			entry = new NewsEntry(i);
			entry.deserialize(data[(data.length - 1) - i]);
			items.addElement(entry);
			if (!entry.read) {
				++unreadCount;
			}
		}
	}

	private boolean hasPrevious() {
		return this.canScroll && this.scrollOffset > 0;
	}

	/**
	 * Example: with rowCount 12 and visibleRows 9, this holds while scrollOffset < 3, so the
	 * offset stops at 3.
	 */
	private boolean hasNext() {
		return this.canScroll
				&& this.visibleRows + this.scrollOffset < this.rowCount;
	}

	/**
	 * Centres promptBack at x 120 and draws netMenu frame iconFrame centred over it.
	 */
	public final void drawHeader(Graphics g, int y, int iconFrame) {
		g.drawImage(host.promptBackImage, 120, y, Graphics.HCENTER | Graphics.TOP);
		GameUtils.drawImageAndResetClip(g, this.netMenuImage,
				240 - this.iconWidth >> 1, y + 5, this.iconWidth,
				this.iconFrameHeight, 0, iconFrame * this.iconFrameHeight);
	}

	/**
	 * Precedence runs loading, then an active dialog, then the view. While loading, only key -7
	 * acts: it clears loading, hides the dialog and cancels the request.
	 */
	public final void handleKey(int key) {
		if (this.loading) {
			if (key == -7) {
				this.loading = false;
				dialog.active = false;
				if (this.connection != null) {
					this.connection.cancel();
				}
			}
		} else if (this.dialog == null || !this.dialog.active) {
			switch (this.state) {
			case 0:
				this.handleKeyInSlots(key);
				break;
			case 1:
				this.handleKeyInMenu(key);
				break;
			case 2:
				this.infoForm.handleKeyInput(key);
				break;
			case 4:
				this.handleKeyInText(key);
				break;
			case 5:
				this.handleKeyInRankList(key);
				break;
			case 6:
				this.handleKeyInPlain(key);
				break;
			case 7:
				this.handleKeyInList(key);
				break;
			}
		} else {
			this.dialog.onKey(key);
		}
	}

	private void handleKeyInSlots(int key) {
		switch (key) {
		case -7:
		case -11:
			host.changeScreen(host.returnScreen);
			break;
		case -6:
			// A userId of 0 means no id has been issued yet, so the form opens active to register
			// before any upload.
			if (this.playerInfo.userId == 0) {
				this.infoForm.active = true;
				this.setState((byte) 2);
			} else {
				this.pendingAction = 1;
				this.submitScore();
			}
			break;
		// Fetches messages since lastTimestamp; the reply arrives in onResponse under
		// pendingAction 3.
		case -5:
			this.pendingAction = 3;
			final StringBuffer buf = new StringBuffer(Config.downloadUrl);
			buf.append("?appid=");
			buf.append("YOUR_APP_ID");
			buf.append("&imsi=");
			buf.append(Config.playerId);
			buf.append("&ua=");
			buf.append("Nokia_N73");
			buf.append("&time=");
			buf.append(this.lastTimestamp);
			this.requestUrl(buf.toString());
			break;
		case -1:
			if (this.hasPrevious()) {
				--this.scrollOffset;
			}
			break;
		case -2:
			if (this.hasNext()) {
				++this.scrollOffset;
			}
			break;
		}
	}

	private void handleKeyInMenu(int key) {
		switch (key) {
		case -7:
		case -11:
			// 返回
			this.setState((byte) 0);
			break;
		case -6:
		case -5:
			// Index 0 opens the form inactive (view only); indexes 1, 2 and 3 open the rank list,
			// message list and text page.
			if (this.selectedIndex == 0) {
				this.infoForm.active = false;
				this.setState((byte) 2);
			} else if (this.selectedIndex == 1) {
				this.setState((byte) 5);
			} else if (this.selectedIndex == 2) {
				this.setState((byte) 7);
			} else if (this.selectedIndex == 3) {
				this.setState((byte) 6);
			}
			break;
		case -1:
			// Selection wraps over 0..3 in both directions.
			this.selectedIndex--;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 3;
			}
			break;
		case -2:
			this.selectedIndex++;
			if (this.selectedIndex > 3) {
				this.selectedIndex = 0;
			}
			break;
		}
	}

	private void handleKeyInRankList(int key) {
		switch (key) {
		case -7:
		case -11:
			if (this.pendingAction == 1) {
				this.setState((byte) 0);
			} else {
				this.restoreState();
			}
			break;
		case -1:
			if (this.hasPrevious()) {
				--this.scrollOffset;
			}
			break;
		case -2:
			if (this.hasNext()) {
				++this.scrollOffset;
			}
			break;
		}
	}

	private void handleKeyInText(int key) {
		switch (key) {
		case -7:
			this.restoreState();
			break;
		case -5:
			if (this.selectedItem.linkUrl != null && this.selectedItem.linkUrl.length() > 0) {
				host.openUrl(this.selectedItem.linkUrl, false);
			}
			break;
		case -1:
			if (this.hasPrevious()) {
				--this.scrollOffset;
			}
			break;
		case -2:
			if (this.hasNext()) {
				++this.scrollOffset;
			}
			break;
		case -6:
			// Deletion runs only after the dialog confirms through the listener.
			MenuListener listener = new MenuListener(this);
			dialog.show("确定删除？", 1, listener);
			break;
		}
	}

	/**
	 * Saves the old state, then fills the scroll window for the new one. States that set neither
	 * visibleRows nor rowCount keep earlier values for canScroll.
	 */
	public final void setState(byte state) {
		this.previousState = this.state;
		this.state = state;
		if (this.state == 6) {
			this.textLines = GameUtils
					.wrapTextOnChar(
							"《囧囧飞车》是由示例游戏工作室为玩家量身打造的娱乐项目，通过《囧囧飞车》举办的所有比赛活动最终解释权归本公司所有。|客服：|400-0000000",
							FontMetrics.smallFont, '|', this.bounds[2] - 20);
			this.visibleRows = (288 - this.topOffset) / 22;
			this.rowCount = this.textLines.length;
		} else if (this.state == 1) {
			this.selectedIndex = 0;
		} else if (this.state == 0) {
			this.visibleRows = (288 - this.topOffset) / 22;
			this.rowCount = this.scores.length;
		} else if (this.state == 5) {
			this.visibleRows = 7;
			this.rowCount = this.entries.length;
		} else if (this.state == 4) {
			this.visibleRows = (288 - this.topOffset) / 22;
			this.selectedItem = this.pagedList.selectedItem();
			// The entry is marked read and unreadCount drops only on the first open; the entry is
			// then written back to its dataTag record either way.
			if (!this.selectedItem.read) {
				this.selectedItem.read = true;
				--this.unreadCount;
			}
			final RecordStoreHelper rs2 = new RecordStoreHelper(Config.dataTag);
			rs2.setRecord(this.selectedItem.getRecordId(), this.selectedItem.serialize());
			final String[] bodyLines = GameUtils.wrapTextOnChar(this.selectedItem.context, FontMetrics.smallFont, '\n', this.bounds[2] - 12);
			(this.textLines = new String[bodyLines.length + 1])[bodyLines.length] = this.selectedItem.time;
			System.arraycopy(bodyLines, 0, this.textLines, 0, bodyLines.length);
			this.rowCount = this.textLines.length;
			this.scrollText = new Slot(this, this.selectedItem.title);
		} else if (this.state == 2) {
			this.infoForm.mode = 0;
		}
		this.canScroll = this.visibleRows < this.rowCount;
		this.scrollOffset = 0;
		this.frame = 0;
		
		// scroll the rank list so that the player's own entry is visible
		if (this.state == 5) {
			int ownRow = 0;
			findOwnRow: {
				if (this.entries == null) {
					break findOwnRow;
				}
				for (int i = 0; i < this.entries.length; ++i) {
					if (this.entries[i].userId == this.playerInfo.userId) {
						ownRow = i;
						break findOwnRow;
					}
				}
			}
			// Example: with 7 visible rows and the player at row 10, the offset is 4, so rows 4 to
			// 10 show and the player's row is last. If the player is not found, ownRow stays 0.
			if (this.canScroll && ownRow >= this.visibleRows) {
				this.scrollOffset = ownRow - this.visibleRows + 1;
			}
		}
	}

	/**
	 * Only the state byte is restored; scroll offset, text and counts stay as the left view set
	 * them.
	 */
	public final void restoreState() {
		this.state = this.previousState;
	}

	public final void submitScore() {
		// the name is sent as three characters offset by 44
		final StringBuffer name = new StringBuffer();
		// Only row 0 of the table, the top score, is sent, and its score is copied into playerInfo
		// first.
		name.append((char) (44 + this.scores[0][0]));
		name.append((char) (44 + this.scores[0][1]));
		name.append((char) (44 + this.scores[0][2]));
		final StringBuffer url = new StringBuffer(Config.uploadUrl);
		url.append("?appid=");
		url.append("YOUR_APP_ID");
		url.append("&imsi=");
		url.append(Config.playerId);
		url.append("&ua=");
		url.append("Nokia_N73");
		url.append("&score=");
		this.playerInfo.score = this.scores[0][3];
		url.append(this.playerInfo.score);
		url.append("&name=");
		this.playerInfo.userName = name.toString();
		url.append(this.playerInfo.userName);
		url.append("&province=");
		url.append(this.playerInfo.province);
		url.append("&city=");
		url.append(this.playerInfo.city);
		url.append("&phone=");
		// Only the phone number is URL-encoded; name, province and city are appended as they are.
		url.append(GameUtils.urlEncode(this.playerInfo.phoneNum));
		this.requestUrl(url.toString());
	}

	public final void nextFrame() {
		++this.frame;

		// frame always advances, but the arrow animation runs only while a new score row is being
		// shown.
		if (host.newScoreRow == -1) {
			return;
		}

		// Arrows keep firing until slideX reaches 208.
		if (host.stageScreen.slideX < 208) {
			host.stageScreen.fireArrow(host.stageScreen.slideX, host.stageScreen.revealLimitY, false);
		}

		host.stageScreen.updateArrows();
	}

	public final void insertScore(int[][] table, int score, int[] name) {
		// Assumes table holds at least ten rows sorted by descending score in column 3. A score
		// equal to an existing one goes below it, and a score no higher than all ten changes
		// nothing but still saves.
		for (int i = 0; i < 10; ++i) {
			if (table[i][3] < score) {
				// Swapping from row 9 upward carries the old last row's array up to index i, where
				// it is overwritten, so the lowest score drops out and its array is reused.
				for (int j = 9; j > i; --j) {
					final int[] row = table[j];
					table[j] = table[j - 1];
					table[j - 1] = row;
				}
				host.newScoreRow = i;
				table[i][0] = name[0];
				table[i][1] = name[1];
				table[i][2] = name[2];
				table[i][3] = score;
				break;
			}
		}
		host.saveProgress();
	}
	
	private void handleKeyInPlain(int key) {
		switch (key) {
		case -7:
			this.restoreState();
			break;
		case -1:
			if (this.hasPrevious()) {
				--this.scrollOffset;
			}
			break;
		case -2:
			if (this.hasNext()) {
				++this.scrollOffset;
			}
			break;
		}
	}

	/**
	 * While the popup is open, keys go to it. Its choices 0, 1 and 2 view, delete one or delete
	 * all, and any other result does nothing. Key -7 writes state directly, so previousState and
	 * selectedIndex are not touched.
	 */
	private void handleKeyInList(final int key) {
		if (this.buttonMenu.visible) {
			int choice = this.buttonMenu.selectByKey(key);
			switch (choice) {
			case 0:
				if (this.pagedList.count > 0) {
					this.setState((byte) 4);
				}
				break;
			case 1:
				this.selectedItem = this.pagedList.selectedItem();
				BackMenuListener listener = new BackMenuListener(this);
				dialog.show("确定删除？", 1, listener);
				break;
			case 2:
				DeleteAction deleteAction = new DeleteAction(this);
				dialog.show("全部删除成功？", 1, deleteAction);
				break;
			}
		} else {
			switch (key) {
			case -1:
				this.pagedList.moveUp();
				break;
			case -2:
				this.pagedList.moveDown();
				break;
			case -7:
			case -11:
				state = 1;
				break;
			case -6:
				if (this.pagedList.count > 0) {
					this.buttonMenu.visible = true;
				}
				break;
			case -5:
				if (this.pagedList.count > 0) {
					this.setState((byte) 4);
				}
				break;
			}
		}
	}

	/**
	 * Closes the gap in the list array and moves the cursor up. It then drops selectedItem from
	 * items and the store, so selectedItem must be set before the call, as the list menu and the
	 * detail view do.
	 */
	static void deleteSelected(RankingPage page) {
		int i;
		if (page.pagedList.count > 0) {
			i = page.pagedList.selected;
			while (i < page.pagedList.count - 1) {
				page.pagedList.items[i] = page.pagedList.items[i + 1];
				++i;
			}
			page.pagedList.items[page.pagedList.count - 1] = null;
			--page.pagedList.count;
			page.pagedList.moveUp();
		}
		
		RecordStoreHelper rs2 = new RecordStoreHelper(Config.dataTag);
		if (!page.selectedItem.read) {
			--page.unreadCount;
		}
		page.items.removeElement(page.selectedItem);
		rs2.deleteRecord(page.selectedItem.getRecordId());
		page.selectedItem = null;
	}

	/**
	 * Static accessors that give listeners and helpers reach into private fields.
	 */
	static MessageBox2 getDialog(RankingPage page) {
		return page.dialog;
	}

	static MailList getPagedList(RankingPage page) {
		return page.pagedList;
	}

	static MailList setPagedList(RankingPage page, MailList list) {
		page.pagedList = list;
		return list;
	}

	static void drawText(RankingPage page, Graphics g, String text, int x, int y,
			int anchor) {
		drawBoldText(g, text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Clearing loading lets keys reach the views again; the error dialog takes no listener.
	 */
	public final void onError(Exception ex) {
		this.loading = false;
		AppSingleton.getInstance();
		ex.getMessage();
		this.dialog.show("连接网络失败，请重试！", 0, null);
	}

	public final void onSignal(String sign) {
		System.out.println("联网信号：" + sign);		
	}

	public final void onResponse(ByteReader br) {
		final RecordStoreHelper rs = new RecordStoreHelper(Config.imsiTag);
		if (this.pendingAction == 1) {
			StateParser.readCore(br, this);
			// A rank no greater than the list length means the upload made the list.
			if (rank <= entries.length) {
				this.dialog.show("上传成功，恭喜您获得排行榜第" + rank + "名，系统给您分配的id为：" + playerInfo.userId);
			} else {
				this.dialog.show("您没能进入排行榜，请再接再厉。", 0, null);
			}
			this.setState((byte) 5);
			// The updated player info, including any new userId, is persisted to its imsiTag
			// record.
			rs.setRecord(playerInfo.getRecordId(), playerInfo.toBytes());
		} else if (pendingAction == 2) {
			StateParser.readCore(br, this);
			dialog.show("保存成功");
			rs.setRecord(playerInfo.getRecordId(), playerInfo.toBytes());
		} else if (pendingAction == 3) {
			StateParser.readEntries(br, this);
			// With no id yet, the fetch leads into the upload flow and shows the rank list instead
			// of the menu.
			if (this.playerInfo.userId == 0) {
				this.pendingAction = 1;
				this.setState((byte) 5);
			} else {
				// Loads the stored messages into the list box at x 28, y 51, width 190, height
				// 250.
				this.pagedList.setItems(new int[] { 28, 51, 190, 250 }, this.items);
				
				this.infoForm.setupLists();
				this.setState((byte) 1);
			}
			dialog.active = false;
		}
		// Cleared after every branch, so keys and the normal dialog handling resume.
		this.loading = false;
	}

	/**
	 * When networkDenied is set no request is sent and loading stays false.
	 */
	private void requestUrl(String url) {
		if (GameCanvas.networkDenied) {
			dialog.show("您取消了联网或者没有选择联网方式，请重新进入程序，允许联网并正确选择联网方式后尝试！", 0, null);
			return;
		} else {
			System.out.println("url = " + url);
		}
		// loading is set before submit, so that an answer or error that comes at once clears it;
		// while it is true paint draws the dialog and handleKey accepts only cancel.
		this.loading = true;
		dialog.show("正在连接...", 0, null);
		this.connection.submit(url, "");
	}

}
