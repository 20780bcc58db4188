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
    
    int getWidth2();
    
    int getHeight2();
    
    void setOffset(final int offset);
    
    boolean hasPointerEvents();
    
    int[] getCellsAt(final int index);
    
    void setBounds(final int x, final int y, final int width, final int height);
    
    void setDirection(final int direction);
    
    void setScreen(final Screen screen);
}
