/*
 * Stand-in for MicroEmulator 2.0.4's TiledLayer, put ahead of MicroEmulator on the class path of
 * the tests and of the README's start commands. MicroEmulator's setStaticTileSet never takes the
 * new image (it assigns its own field to itself) and checks the old image against the new tile
 * size, so the game's zoom throws IllegalArgumentException from the second change on and draws the
 * board with the wrong tiles. This one follows the MIDP 2.0 contract for the members the game
 * calls: the constructor, getColumns, setCell, setStaticTileSet and paint; it has no animated tiles.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledLayer extends Layer {
    private final int columns;
    private final int rows;
    private final int[][] cells;
    private Image image;
    private int tileWidth;
    private int tileHeight;
    private int tileCount;

    public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight) {
        // Columns or rows below 1 are not refused here, unlike MIDP 2.0's TiledLayer, which throws
        // IllegalArgumentException for them.
        super(0, 0, columns * tileWidth, rows * tileHeight, true);
        this.columns = columns;
        this.rows = rows;
        this.cells = new int[rows][columns];
        setStaticTileSet(image, tileWidth, tileHeight);
    }

    /** Takes the new tiles; the cells are emptied when the new set has fewer tiles than the old. */
    public void setStaticTileSet(Image image, int tileWidth, int tileHeight) {
        if (tileWidth < 1 || tileHeight < 1 || image.getWidth() % tileWidth != 0
                || image.getHeight() % tileHeight != 0) {
            throw new IllegalArgumentException();
        }
        int count = (image.getWidth() / tileWidth) * (image.getHeight() / tileHeight);
        if (count < tileCount) {
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    cells[row][column] = 0;
                }
            }
        }
        this.image = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileCount = count;
        setSize(columns * tileWidth, rows * tileHeight);
    }

    public final int getColumns() {
        return columns;
    }

    /** Tile 0 leaves the cell empty; tiles are numbered from 1, row by row of the image. */
    public void setCell(int column, int row, int tileIndex) {
        if (column < 0 || column >= columns || row < 0 || row >= rows || tileIndex < 0 || tileIndex > tileCount) {
            throw new IndexOutOfBoundsException();
        }
        cells[row][column] = tileIndex;
    }

    public final void paint(Graphics g) {
        if (!isVisible()) {
            return;
        }
        int perRow = image.getWidth() / tileWidth;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int tile = cells[row][column] - 1;
                if (tile >= 0) {
                    g.drawRegion(image, (tile % perRow) * tileWidth, (tile / perRow) * tileHeight, tileWidth,
                            tileHeight, Sprite.TRANS_NONE, getX() + column * tileWidth, getY() + row * tileHeight,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
