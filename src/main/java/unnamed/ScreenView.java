package unnamed;

import javax.microedition.lcdui.Screen;

/**
 * Screen abstraction used by game views for size, key mapping and layout.
 */
public interface ScreenView
{
    void reset();
    
    /**
     * Maps a raw key code to an action number; StartingScreen treats FIRE as leave.
     */
    int getAction(final int keyCode);
    
    int getCanvasHeight();
    
    int getCanvasWidth();
    
    void setRepeatDelay(final int delay);
    
    boolean hasPointerEvents();
    
    int[] getPointer(final int time);
    
    void setBounds(final int x, final int y, final int width, final int height);
    
    void setDoubleTapTime(final int time);
    
    void setScreen(final Screen screen);
}
