package unnamed;

final class ShutdownThread extends Thread {

    private final GameCanvas game;

    ShutdownThread(GameCanvas gameCanvas) {
        game = gameCanvas;
    }

    public final void run() {
        // Builds the level off the key thread; update() ends by setting levelReady.
        game.stageScreen.update();
    }
}
