/*
 * Handles keys for the ranking page's delete confirmation dialog. Keys -5 and -6 delete the whole
 * record store named by Config.dataTag, close the dialog and empty the page's counter and lists,
 * while -7 only closes the dialog.
 */
package unnamed;

final class DeleteAction implements KeyListener {

	private final RankingPage owner;

	DeleteAction(RankingPage rankingPage) {
		owner = rankingPage;
	}

	public final void onKey(int key) {
		switch (key) {
		case -6:
		case -5:
			RecordStoreHelper recordStoreHelper = new RecordStoreHelper(Config.dataTag);

			System.out.println((new StringBuffer()).append("\u5220\u9664\u524d = ").append(recordStoreHelper.recordCount()).toString());
			RankingPage.getDialog(owner).active = false;
			recordStoreHelper.deleteStore();
			System.out.println((new StringBuffer()).append("\u5220\u9664\u540e = ").append(recordStoreHelper.recordCount()).toString());
			owner.unreadCount = 0;

			RankingPage.getPagedList(owner).clear();
			owner.items.removeAllElements();
			// After the old list is cleared, a new list bound to the same host replaces it.
			RankingPage.setPagedList(owner, new MailList(owner.host));
			break;
		case -7:
			RankingPage.getDialog(owner).active = false;
			break;
		}
	}

}
