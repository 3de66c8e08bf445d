package unnamed;

final class MenuListener implements KeyListener {

    private final RankingPage owner;

    MenuListener(RankingPage rankingPage) {
        owner = rankingPage;
    }

    /**
     * Keys -6 and -5 confirm; -7 only closes the dialog.
     */
    public final void onCommand(int keyCode) {
        switch (keyCode) {
        case -6:
        case -5:
            RankingPage.getDialog(owner).pendingAction = false;
            owner.restoreState();
            // State is restored before the selected entry is deleted.
            RankingPage.deleteSelected(owner);
            break;
        case -7:
            RankingPage.getDialog(owner).pendingAction = false;
            break;
        default:
            break;
        }
    }
}
