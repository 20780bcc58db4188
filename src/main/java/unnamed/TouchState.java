/*
 * Holds the latest key action and the latest pointer array handed over by MainScreen each frame.
 * consumeKey returns the key and resets it to 0, so a press is read once. The delta and long
 * arguments are ignored, and tick does nothing.
 */
package unnamed;

//------------------------------------------------------------------
// Class: Pending input state
//------------------------------------------------------------------
public class TouchState implements Animation, PointerListener {
    private GameContext context;
    private int pendingKey;
    private int[] pendingKeys;

    public TouchState(GameContext context) {
        this.context = context;
        return;
    }

    public void setPendingKey(int action, int delta, long cell) {
        // The pending key is overwritten every call, even when the old one was never consumed.
        this.pendingKey = action;
    }

    public void setPendingKeys(int[] keys, int delta, long state) {
        this.pendingKeys = keys;
        return;
    }

    public int consumeKey() {
        int value = this.pendingKey;
        this.pendingKey = 0;
        return value;
    }

    public void tick(int delta) {
        return;
    }
}
