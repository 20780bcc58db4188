/*
 * Callback with one flag; GameLoop treats true as pause, false as resume.
 */
package unnamed;

public abstract interface BooleanListener
{
  public abstract void onChanged(boolean paused);
}
