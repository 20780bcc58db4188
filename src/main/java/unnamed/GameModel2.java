package unnamed;

/**
 * Read-only view of the game board and its current mode.
 */
public interface GameModel2 {
	byte getCell(int x, int y);

	byte getTileAt(int index);

	int getCount(int row);

	byte getMode();

	Updatable getState();

	boolean isActive();
}
