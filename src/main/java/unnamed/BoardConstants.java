package unnamed;

/**
 * Cell values of the board: colours 0 to 7, plus COLOR_BASE while a cell animates.
 */
public interface BoardConstants {
    /**
     * An animating cell holds its colour plus 8, so cell values run from 0 to 15.
     */
    int COLOR_BASE = 8;

    int COLOR_COUNT = 8;

    /**
     * TiledLayer tile for each cell value 0 to 15.
     */
    int[] tileIndices = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
}
