package unnamed;

/**
 * Takes the input a screen collects each frame: the key action and the pointer data.
 */
public interface PointerListener {
    /**
     * A screen calls this once a frame with the key action and pointer data it collected.
     */
    void setPendingKey(int action, int delta, long cell);

    void setPendingKeys(int[] keys, int delta, long state);
}
