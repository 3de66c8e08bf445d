/*
 * Singleton that finds the tile route nearest to a target point. It shares map scroll offsets and
 * pixel size through static fields that TileMap writes and reads. checkNeighbors probes the eight
 * tiles around (tileX, tileY). For each tile, checkNode measures the distance from target level -
 * 1 to the first and last points of that tile's route, and keeps the closest result in the nearest
 * fields.
 */
package unnamed;

public final class RouteFinder {
    public GameCanvas game;
    private static RouteFinder instance;
    public TileMap mapLayer;
    public TileMap baseLayer;
    public short[][] tileGrid;
    public short[] tileIndex;
    /**
     * Scroll offsets are added to map pixel positions when drawing, so they are usually zero or
     * negative.
     */
    public static int scrollX;
    public static int scrollY;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public short[][] targets;
    public byte[][][] routes;
    public boolean nearestReversed;

    public int nearestX = 0;
    public int nearestY = 0;
    public int nearestRoute = -1;
    /**
     * 1 means the route is walked from its first point; -1 means it is walked backwards from its
     * last point.
     */
    public int nearestStep = 1;
    public int nearestDistSq = 0;
    public int nearestLength = 0;
    public int lastX;
    public int lastY;
    public int level;
    public int tileX;
    public int tileY;

    public static RouteFinder getInstance() {
        if (instance == null) {
            instance = new RouteFinder();
        }
        return instance;
    }

    public void checkNeighbors(boolean reversed) {
        // Probing stops once a match lies within √2 px. Because the field starts at 0, the caller
        // must raise nearestDistSq first, or no neighbour is checked. Neighbours are checked in
        // this order: left column top to bottom, above, below, then right column. A strict <
        // comparison means ties keep the earlier neighbour.
        if (nearestDistSq > 2) {
            this.checkNode(tileX - 1, tileY - 1, level - 1, reversed);
        }
        if (nearestDistSq > 2) {
            this.checkNode(tileX - 1, tileY, level - 1, reversed);
        }
        if (nearestDistSq > 2) {
            this.checkNode(tileX - 1, tileY + 1, level - 1, reversed);
        }
        if (nearestDistSq > 2) {
            this.checkNode(tileX, tileY - 1, level - 1, reversed);
        }
        if (nearestDistSq > 2) {
            this.checkNode(tileX, tileY + 1, level - 1, reversed);
        }
        if (nearestDistSq > 2) {
            this.checkNode(tileX + 1, tileY - 1, level - 1, reversed);
        }
        if (nearestDistSq > 2) {
            this.checkNode(tileX + 1, tileY, level - 1, reversed);
        }
        if (nearestDistSq > 2) {
            this.checkNode(tileX + 1, tileY + 1, level - 1, reversed);
        }
    }

    private void checkNode(int tx, int ty, int targetIndex, boolean reversed) {
        // Bounds come from mapLayer even when baseLayer is read, so both layers are assumed to be
        // the same size.
        if (tx < 0 || tx >= mapLayer.tileMap[0].length || ty < 0 || ty >= mapLayer.tileMap.length) {
            return;
        }
        // Skips the tile recorded in lastX/lastY.
        if (lastX == tx && lastY == ty) {
            return;
        }
        short tile;
        // reversed reads the tile from mapLayer; otherwise it reads from baseLayer, and a missing
        // baseLayer ends the check.
        if (reversed) {
            tile = mapLayer.tileMap[ty][tx];
        } else {
            if (baseLayer == null) return;
            tile = baseLayer.tileMap[ty][tx];
        }
        // Tiles with no route entry are ignored.
        if (routes[tile] == null) return;

        int routeLen;
        if (routes[tile] != null && routes[tile].length > 0) {
            routeLen = routes[tile].length;
            // squared distance from the target to the route's first point (tiles are 16 px)
            int distSq = (targets[targetIndex][0] - routes[tile][0][0] - (tx << 4)) *
                    (targets[targetIndex][0] - routes[tile][0][0] - (tx << 4)) +
                    (targets[targetIndex][1] - routes[tile][0][1] - (ty << 4)) *
                    (targets[targetIndex][1] - routes[tile][0][1] - (ty << 4));
            // The route point is offset from the tile's pixel origin. For example, tile x 2 with
            // first point (5,3) and target (40,40) gives dx = 40 - 5 - 32 = 3, dy = 5, distSq =
            // 34.
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearestRoute = tile;
                nearestStep = 1;
                nearestX = tx;
                nearestY = ty;
                nearestLength = routeLen;
                nearestReversed = reversed;
            }

            // The last point is only tried when the first point is not already within distance 2.
            if (distSq >= 3) {
                // squared distance to the route's last point, walked backwards
                distSq = (targets[targetIndex][0] - routes[tile][routeLen - 1][0] - (tx << 4)) *
                        (targets[targetIndex][0] - routes[tile][routeLen - 1][0] - (tx << 4)) +
                        (targets[targetIndex][1] - routes[tile][routeLen - 1][1] - (ty << 4)) *
                        (targets[targetIndex][1] - routes[tile][routeLen - 1][1] - (ty << 4));
                if (distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    nearestRoute = tile;
                    nearestStep = -1;
                    nearestX = tx;
                    nearestY = ty;
                    nearestLength = routeLen;
                    nearestReversed = reversed;
                }
            }
        }
    }
}
