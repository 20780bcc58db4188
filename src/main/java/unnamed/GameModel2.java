/*
 * Read-only view of a game board, per-side colours and scores, and a mode.
 */
package unnamed;

public interface GameModel2 {
	byte getCell(int x, int y);

	byte getColor(int side);

	int getScore(int side);

	byte getMode();

	Updatable getMoveListener();

	boolean isChanged();
}
