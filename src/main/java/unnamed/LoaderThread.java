/*
 * Loads game data on a background thread: it runs GameCanvas's setup steps in a fixed order, then
 * fills RouteFinder's tile index and route tables, and last sets assetsLoaded so the canvas can
 * tell loading has finished.
 */
package unnamed;

final class LoaderThread extends Thread {

    private final GameCanvas game;

    LoaderThread(GameCanvas gameCanvas) {
        game = gameCanvas;
    }

    public final void run() {
    	GameCanvas.initScreens(game);
        GameCanvas.loadImages(game);
        GameCanvas.initBuffers(game);
        GameCanvas.resetScreens(game);
        GameCanvas.loadProgress(game);
        GameCanvas.loadSaveData(game);
        RouteFinder routefinder = RouteFinder.getInstance();
        // Tiles 0 to 63 map to themselves, and each code in TileLayout.codes maps to 64 plus its
        // position, so codes[2] gets 66; every code must be below 240.
        routefinder.tileIndex = new short[240];
        short codes[] = TileLayout.codes;
        for (short i = 63; i >= 0; i--) {
            routefinder.tileIndex[i] = i;
        }

        for (short j = 0; j < codes.length; j++) {
            routefinder.tileIndex[codes[j]] = (short) (j + 64);
        }

        byte segments[][][] = TileLayout.segments;
        int segmentCount = segments.length;
        // four orientations per segment: original plus three mirrored copies
        routefinder.routes = new byte[segmentCount << 2][][];
        for (int k = 0; k < segmentCount; k++) {
            int pointCount;
            // Empty segments are skipped, leaving null in their own slot and in all three mirrored
            // slots.
            if ((pointCount = segments[k].length) == 0 || segments[k][0].length == 0) {
                continue;
            }
            routefinder.routes[k] = segments[k];
            // Segments are placed as rows of 8. This copy keeps the row, reverses the column and
            // sets x to 15 - x, keeping y and the third value; k = 10 (row 1, column 2) lands at
            // segmentCount + 8 + 5.
            int mirrorIndex = segmentCount + (k / 8 << 3) + (7 - k % 8);
            routefinder.routes[mirrorIndex] = new byte[pointCount][3];
            for (int n = 0; n < pointCount; n++) {
                routefinder.routes[mirrorIndex][n][0] = (byte) (15 - routefinder.routes[k][n][0]);
                routefinder.routes[mirrorIndex][n][1] = routefinder.routes[k][n][1];
                routefinder.routes[mirrorIndex][n][2] = routefinder.routes[k][n][2];
            }

            // This copy reverses both row and column, flips x and y and negates the third value; k
            // = 10 lands at 2 * segmentCount + 48 + 5.
            mirrorIndex = (segmentCount << 1) + (7 - k / 8 << 3) + (7 - k % 8);
            routefinder.routes[mirrorIndex] = new byte[pointCount][3];
            for (int n = 0; n < pointCount; n++) {
                routefinder.routes[mirrorIndex][n][0] = (byte) (15 - routefinder.routes[k][n][0]);
                routefinder.routes[mirrorIndex][n][1] = (byte) (15 - routefinder.routes[k][n][1]);
                routefinder.routes[mirrorIndex][n][2] = (byte) -routefinder.routes[k][n][2];
            }

            // This copy reverses the row, keeps the column, flips y and negates the third value; k
            // = 10 lands at 3 * segmentCount + 48 + 2.
            mirrorIndex = segmentCount * 3 + (7 - k / 8 << 3) + k % 8;
            routefinder.routes[mirrorIndex] = new byte[pointCount][3];
            for (int n = 0; n < pointCount; n++) {
                routefinder.routes[mirrorIndex][n][0] = routefinder.routes[k][n][0];
                routefinder.routes[mirrorIndex][n][1] = (byte) (15 - routefinder.routes[k][n][1]);
                routefinder.routes[mirrorIndex][n][2] = (byte) -routefinder.routes[k][n][2];
            }

        }

        // Asks for garbage collection before setting the finished flag.
        System.gc();
        game.assetsLoaded = true;
    }
}
