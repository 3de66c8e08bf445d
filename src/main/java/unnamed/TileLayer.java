/*
 * Draws a grid of tiles from its own sheet, limited to the rows and columns that the map scroll
 * brings onto the 240 by 320 screen. The constructor fixes 16 by 16 tiles and passes the map to
 * TileMap, whose tileMap, destPositions and srcPositions fields drawOverlay reads. drawOverlay
 * clamps the range, skips empty cells and copies each cell's source rectangle to its destination
 * plus the scroll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile layer drawn from its own tile sheet.
 */
public final class TileLayer extends TileMap {

    private Image tileSheet;

    public TileLayer(Image image, Image tileSheet, short[][] map, int mapWidth, int mapHeight, GameCanvas game) {
        // Tile size is fixed at 16 by 16 here, which sends drawOverlay down the tileIndex branch.
        super(image, map, 16, 16, game);
        this.tileSheet = tileSheet;
    }

    /**
     * Draws the visible part of the tile layer.
     */
    public final void drawOverlay(Graphics g) {
        // Calculate visible tile range based on current scroll position
        int startY = -RouteFinder.scrollY / this.tileHeight;
        // A positive scroll would give a negative row, so the row is clamped to 0.
        if (startY < 0) {
            startY = 0;
        }

        int startX = -RouteFinder.scrollX / this.tileWidth;
        if (startX < 0) {
            startX = 0;
        }

        // Example with scrollY = -40 and 16-pixel tiles: startY = 2, plus 320/16 = 20 rows. One
        // more row is added because 40 % 16 = 8 leaves a partly shown row, so endY = 23.
        int endY = startY + 320 / this.tileHeight;
        if (RouteFinder.scrollY % this.tileHeight != 0) {
            endY++;
        }
        if (320 % this.tileHeight != 0) {
            endY++;
        }
        // Clamped to the row count.
        if (endY > super.tileMap.length) {
            endY = super.tileMap.length;
        }

        int endX = startX + 240;
        if (RouteFinder.scrollX % this.tileWidth != 0) {
            endX++;
        }
        if (240 % this.tileWidth != 0) {
            endX++;
        }
        // Clamped to the column count of the first row, which sets the limit for every row.
        if (endX > super.tileMap[0].length) {
            endX = super.tileMap[0].length;
        }

        // Draw visible tiles
        for (int row = startY; row < endY; row++) {
            // destPositions is a flat per-cell table, so a cell's index is row * mapWidth + col.
            int rowOffset = row * super.mapWidth;

            for (int col = startX; col < endX; col++) {
                // A cell value of 0 means empty. Other values are 1-based, hence the - 1 when
                // indexing srcPositions.
                if (super.tileMap[row][col] != 0) {
                    // 16-pixel tiles are remapped through the tile index table
                    if (this.tileWidth == 16) {
                        // Drawn 10 pixels below its stored destination plus scroll.
                        GameUtils.drawImageClipped(
                            g,
                            this.tileSheet,
                            this.destPositions[0][rowOffset + col] + RouteFinder.scrollX,
                            this.destPositions[1][rowOffset + col] + RouteFinder.scrollY + 10,
                            this.srcPositions[0][RouteFinder.getInstance().tileIndex[super.tileMap[row][col]] - 1],
                            this.srcPositions[1][RouteFinder.getInstance().tileIndex[super.tileMap[row][col]] - 1],
                            this.tileWidth,
                            this.tileHeight
                        );
                    } else {
                        GameUtils.drawImageClipped(
                            g,
                            this.tileSheet,
                            this.destPositions[0][rowOffset + col] + RouteFinder.scrollX,
                            this.destPositions[1][rowOffset + col] + RouteFinder.scrollY + 10,
                            this.srcPositions[0][super.tileMap[row][col] - 1],
                            this.srcPositions[1][super.tileMap[row][col] - 1],
                            this.tileWidth,
                            this.tileHeight
                        );
                    }
                }
            }
        }

        // Resets the clip to the full screen once all tiles are drawn.
        g.setClip(0, 0, 240, 320);
    }
}
