package unnamed;

/**
 * Lifecycle for an object that is initialised, advanced with the game time until isDone, then
 * finished.
 */
public interface Updatable2 extends Drawable
{

    public void init();
    public boolean isDone();
    public void finish();
    public void advance(long gameTime);
}
