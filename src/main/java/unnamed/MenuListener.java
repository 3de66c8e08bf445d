/*
 * Handles keys for a ranking-page dialog like BackMenuListener, except that codes -6 and -5 also
 * call owner.restoreState before the selected entry is deleted; -7 only closes the dialog.
 */
package unnamed;

final class MenuListener implements KeyListener {

    private final RankingPage owner;

    MenuListener(RankingPage rankingPage) {
        owner = rankingPage;
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
        case -6:
        case -5:
            RankingPage.getDialog(owner).active = false;
            owner.restoreState();
            RankingPage.deleteSelected(owner);
            break;
        case -7:
            RankingPage.getDialog(owner).active = false;
            break;
        default:
            break;
        }
    }
}
