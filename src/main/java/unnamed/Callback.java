/*
 * Declares start and stop hooks that may throw, plus an event callback.
 */
package unnamed;

public interface Callback {
    void start() throws Exception;

    void stop() throws Exception;

    void onEvent(int event, int arg);
}
