/*
 * Draws a grid of tile ids from a tileset image, offset by RouteFinder's shared scroll position.
 * Pixel positions of every map cell and every tileset cell are computed once in the constructor,
 * so drawTiles only needs lookups. The constructor also stores the map's pixel size in
 * RouteFinder's static fields, so the most recently built map sets those values. release drops the
 * image and all tables, after which drawTiles can no longer be called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    public short[][] tileMap;
    protected int tileWidth;
    protected int tileHeight;
    /**
     * Row 0 holds x and row 1 holds y for each map cell, indexed by row * mapWidth + col.
     */
    protected int[][] destPositions;
    /**
     * Row 0 holds x and row 1 holds y for each tileset cell, counted left to right and then top to
     * bottom. Tile id n uses index n - 1.
     */
    protected int[][] srcPositions;
    protected int mapWidth;
    private int mapHeight;
    private Image tileset;

    TileMap(Image tileset, short[][] map, int tileW, int tileH, GameCanvas game) {
        this.tileset = tileset;
        this.tileWidth = tileW;
        this.tileHeight = tileH;
        this.tileMap = map;
        // The map must have at least one row, and every row is taken to be as long as row 0.
        this.mapWidth = map[0].length;
        this.mapHeight = map.length;

        RouteFinder.mapPixelWidth = this.mapWidth * this.tileWidth;
        RouteFinder.mapPixelHeight = this.mapHeight * this.tileHeight;

        this.initDestPositions();
        this.initSrcPositions();
    }

    public final void release() {
        this.tileset = null;
        this.tileMap = null;
        this.srcPositions = null;
        this.destPositions = null;
    }

    private void initDestPositions() {
        this.destPositions = new int[2][this.mapHeight * this.mapWidth];
        int y = 0;
        for (int row = 0; row < this.mapHeight; row++) {
            int x = 0, rowOff = row * this.mapWidth;
            for (int col = 0; col < this.mapWidth; col++) {
                // With 16 px tiles, column 3 of row 2 is placed at (48, 32).
                this.destPositions[0][rowOff + col] = x;
                this.destPositions[1][rowOff + col] = y;
                x += this.tileWidth;
            }
            y += this.tileHeight;
        }
    }

    private void initSrcPositions() {
        // Partial tiles at the image edges are dropped. For example, a 70 px wide sheet of 16 px
        // tiles yields 4 per row, and id 6 then maps to index 5 at (16, 16).
        int tilesPerRow = this.tileset.getWidth() / this.tileWidth;
        int tilesPerCol = this.tileset.getHeight() / this.tileHeight;
        this.srcPositions = new int[2][tilesPerRow * tilesPerCol];

        int y = 0;
        for (int row = 0; row < tilesPerCol; row++) {
            int x = 0, rowOff = row * tilesPerRow;
            for (int col = 0; col < tilesPerRow; col++) {
                this.srcPositions[0][rowOff + col] = x;
                this.srcPositions[1][rowOff + col] = y;
                x += this.tileWidth;
            }
            y += this.tileHeight;
        }
    }

    public final void drawTiles(Graphics g) {
        // The first visible row comes from how far the map has scrolled up, clamped at 0. For
        // example, scrollY -40 with 16 px tiles gives row 2.
        int row0 = (-RouteFinder.scrollY) / this.tileHeight;
        if (row0 < 0) row0 = 0;
        int col0 = (-RouteFinder.scrollX) / this.tileWidth;
        if (col0 < 0) col0 = 0;

        // Covers a full screen of rows, plus one row when the scroll is not tile-aligned and one
        // more when 320 is not a multiple of the tile height. For scrollY -40 with 16 px tiles
        // that is 2 + 20 + 1 = 23, then clamped to the map height.
        int row1 = row0 + 320 / this.tileHeight;
        if (RouteFinder.scrollY % this.tileHeight != 0) row1++;
        if (320 % this.tileHeight != 0) row1++;
        if (row1 > this.tileMap.length) row1 = this.tileMap.length;

        int col1 = col0 + 240;
        if (RouteFinder.scrollX % this.tileWidth != 0) col1++;
        if (240 % this.tileWidth != 0) col1++;
        if (col1 > this.tileMap[0].length) col1 = this.tileMap[0].length;

        for (int row = row0; row < row1; row++) {
            int rowOff = row * this.mapWidth;
            for (int col = col0; col < col1; col++) {
                // Id 0 means an empty cell and is not drawn.
                if (this.tileMap[row][col] != 0) {
                    // For 16 px wide tiles the id is first mapped through RouteFinder's tileIndex
                    // before choosing the tileset cell; other widths use the id directly.
                    if (this.tileWidth == 16) {
                        GameUtils.drawImageClipped(g, this.tileset,
                                this.destPositions[0][rowOff + col] + RouteFinder.scrollX,
                                this.destPositions[1][rowOff + col] + RouteFinder.scrollY,
                                this.srcPositions[0][RouteFinder.getInstance().tileIndex[this.tileMap[row][col]] - 1],
                                this.srcPositions[1][RouteFinder.getInstance().tileIndex[this.tileMap[row][col]] - 1],
                                this.tileWidth, this.tileHeight);
                    } else {
                        GameUtils.drawImageClipped(g, this.tileset,
                                this.destPositions[0][rowOff + col] + RouteFinder.scrollX,
                                this.destPositions[1][rowOff + col] + RouteFinder.scrollY,
                                this.srcPositions[0][this.tileMap[row][col] - 1],
                                this.srcPositions[1][this.tileMap[row][col] - 1],
                                this.tileWidth, this.tileHeight);
                    }
                }
            }
        }
        // Restores the full-screen clip once all tiles are drawn.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Empty in this class; the class is not final, so a subclass can draw on top here.
     */
    public void drawOverlay(Graphics g) {
    }
}
