/*
 * Handles keys for a MainMenu dialog. Keys -6 and -5 close the dialog and ask the host to open a
 * fixed web address. Key -7 only closes it, and other keys are ignored.
 */
package unnamed;

final class PromptListener implements KeyListener {
    private final MainMenu host;

    PromptListener(MainMenu host) {
        this.host = host;
    }

    public final void onKey(int key) {
        switch (key) {
            case -6:
            case -5:
                MainMenu.dialogOf(host).active = false;
                host.host.openUrl("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel", true);
                break;
            case -7:
                MainMenu.dialogOf(host).active = false;
        }
    }
}
