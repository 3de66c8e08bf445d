/*
 * Handles keys for a ranking-page dialog: codes -6 and -5 close the dialog and delete the selected
 * entry, -7 only closes it, and any other key does nothing.
 */
package unnamed;

final class BackMenuListener implements KeyListener {

    private final RankingPage owner;

    BackMenuListener(RankingPage rankingPage) {
        owner = rankingPage;
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
        default:
            break;

        case -6:
        case -5:
            RankingPage.getDialog(owner).active = false;
            RankingPage.deleteSelected(owner);
            break;

        case -7:
            RankingPage.getDialog(owner).active = false;
            break;
        }
    }
}
