/*
 * Contract for drawables that are started, stopped and updated by game time.
 */
package unnamed;

public interface Updatable2 extends Drawable
{

    public void start();
    public boolean isActive();
    public void stop();
    public void update(long gameTime);
}
