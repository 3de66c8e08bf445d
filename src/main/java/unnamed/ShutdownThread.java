package unnamed;

final class ShutdownThread extends Thread {

    private final GameCanvas game;

    ShutdownThread(GameCanvas gameCanvas) {
        game = gameCanvas;
    }

    public final void run() {
        // Runs the stage screen disposal off the calling thread.
        game.stageScreen.dispose();
    }
}
