package unnamed;

/**
 * Something advanced once a frame with the screen's time in milliseconds.
 */
public interface Animation {
    /**
     * The time is the screen's clock in milliseconds, not a step since the last call.
     */
    void tick(int time);
}
