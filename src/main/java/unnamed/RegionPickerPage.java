package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * The player's info page (RankingPage state 2): province and city pickers and the phone number,
 * typed on a Form. The left soft key confirms and uploads, the right soft key goes back.
 */
final class RegionPickerPage {

	private static final String[] provinces = { "北京", "上海", "广东", "江苏" };

	private static final String[][] cities = {
		{ "北京" },
		{ "上海" },
		{ "广州", "深圳", "珠海" },
		{ "南京", "苏州", "无锡" }
	};

	/** Set when an upload waits for the player to register first. */
	public boolean active;

	/** The focused row: 0 province, 1 city, 2 phone. */
	public int mode;

	final GameCanvas canvas;
	final GameCanvas previousScreen;
	TextField textField;
	Command okCommand;
	Command cancelCommand;
	private Form form;
	private final RankingPage page;
	private final OptionField provinceField;
	private final OptionField cityField;

	RegionPickerPage(RankingPage page) {
		this.page = page;
		this.canvas = page.host;
		this.previousScreen = page.host;
		this.provinceField = new OptionField(canvas, provinces);
		this.cityField = new OptionField(canvas, cities[0]);
	}

	/**
	 * The pickers and the phone take the player's stored values.
	 */
	public final void setupLists() {
		PlayerInfo info = page.playerInfo;
		// A stored province index at or beyond the list falls back to the first province.
		int province = info.province < provinces.length ? info.province : 0;
		provinceField.setSelected((byte) province);
		// The city list must be swapped before the stored city is selected, because that city is
		// checked against this province's list.
		cityField.setItems(cities[province]);
		// A city index from a longer list of another province falls back to 0.
		cityField.setSelected((byte) (info.city < cities[province].length ? info.city : 0));
		canvas.menuScreen.phoneNumber = info.phoneNum;
	}

	public final void paint(Graphics g) {
		canvas.drawFramedArea(g, page.bounds[0], page.bounds[1], page.bounds[2] + 5, page.bounds[3]);
		page.drawHeader(g, 33, 0);
		String[] labels = { "省份", "城市", "手机" };
		for (int row = 0; row < labels.length; row++) {
			g.setColor(row == mode ? 0xFF0000 : 0);
			g.drawString(labels[row], 36, 118 + row * 40, 0);
		}
		String phone = canvas.menuScreen.phoneNumber == null ? "" : canvas.menuScreen.phoneNumber;
		// Sits on the third row: y 195 against the label at 198.
		GameCanvas.drawPanel(g, 82, 155 + 40, 98, 22, mode == 2);
		g.setColor(0);
		g.drawString(phone, 86, 158 + 40, 0);
		// The open picker is painted last so that its list lies over the other rows; paint moves
		// a field's stored position, so it is set again every time.
		cityField.setPosition(80, 113 + 40);
		provinceField.setPosition(80, 113);
		if (provinceField.open) {
			cityField.paint(g, mode == 1);
			provinceField.paint(g, true);
		} else {
			provinceField.paint(g, mode == 0);
			cityField.paint(g, mode == 1);
		}
		// The button bar is set on every paint, so no other page's states stay on it.
		canvas.buttonBar.setStates((byte) 0, (byte) -1, (byte) 1);
	}

	public final void handleKeyInput(int key) {
		if (provinceField.open) {
			int before = provinceField.selectedIndex;
			// Reloads the cities only when the open province list actually changed its choice.
			if (provinceField.handleKey(key) != before) {
				cityField.setItems(cities[provinceField.selectedIndex]);
			}
			return;
		}
		if (cityField.open) {
			cityField.handleKey(key);
			return;
		}
		switch (key) {
		case -1:
			// Adding 2 instead of subtracting 1 keeps the value non-negative, so up from row 0
			// wraps to row 2.
			mode = (mode + 2) % 3;
			break;
		case -2:
			mode = (mode + 1) % 3;
			break;
		case -5:
			if (mode == 0) {
				provinceField.open(true);
			} else if (mode == 1) {
				cityField.open(true);
			} else {
				showForm();
			}
			break;
		// The left soft key stores the picks and uploads. pendingAction is 1 when an upload waits
		// for registration, and 2 otherwise.
		case -6:
			PlayerInfo info = page.playerInfo;
			info.province = provinceField.selectedIndex;
			info.city = cityField.selectedIndex;
			// With no number typed, the stored phone number stays as it is.
			if (canvas.menuScreen.phoneNumber != null) {
				info.phoneNum = canvas.menuScreen.phoneNumber;
			}
			page.pendingAction = (byte) (active ? 1 : 2);
			page.submitScore();
			break;
		case -7:
		case -11:
			page.restoreState();
			break;
		}
	}

	private void showForm() {
		form = new Form("手机");
		// Holds at most 11 characters, with the phone-number input constraint.
		textField = new TextField("手机号码", canvas.menuScreen.phoneNumber, 11, TextField.PHONENUMBER);
		okCommand = new Command("确定", Command.OK, 1);
		cancelCommand = new Command("取消", Command.CANCEL, 1);
		form.append(textField);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(new FormListener(this));
		// Showing the Form hides the canvas; that hide must not pause the game.
		Config.ignoreNextHide = true;
		canvas.showDisplayable(form);
	}

	/**
	 * Drops the Form and its parts once it has been closed.
	 */
	static void releaseFields(RegionPickerPage page) {
		page.form = null;
		page.textField = null;
		page.okCommand = null;
		page.cancelCommand = null;
	}
}
