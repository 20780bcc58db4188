package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Everything the game and screens ask of their host: board size, images, fonts, options, state and
 * events.
 */
public interface GameContext {
    int getCols();

    int getRows();

    int getColorCount();

    int getWidth();

    /**
     * Game uses this as the number of colors; cell colors are 0 to this value minus one.
     */
    int getMaxColor();

    int getHeight();

    int getTimeout();

    Image getImage();

    Image getBackground();

    

    Image getFrame(int index);

    BitmapFont getFont(int type);

    AnimatedSprite createSprite(int index);

    ScreenView getScreenView();

    ServerWorker getWorker();

    void startWorker(java.lang.Runnable target);

    void refresh();

    byte getState();

    void setMode(byte step, byte value);

    void setPhase(byte phase);

    /**
     * Game sends dispatch(3, 0) after each turn change, and 1 or 2 when that side moves.
     */
    void dispatch(int a, int b);

    String getOption(String tag);

    void setOption(String tag, String value);

    void addListener(MessageHandler listener);

}
