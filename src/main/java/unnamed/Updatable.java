/*
 * Frame contract; GameScreen calls tick with the elapsed time.
 */
package unnamed;

public interface Updatable {
	void update(int elapsed, int delta, int state);

	void tick(int delta);
}
