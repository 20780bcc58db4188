/*
 * Host services the game objects rely on: board size and settings, images, fonts and sprites,
 * screen view and worker, mode and phase control, event dispatch, string options, and registration
 * of MessageHandler listeners.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface GameContext {
    int getCols();

    int getRows();

    int getCellSize();

    int getResolution();

    int getColorCount();

    int getDifficulty();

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

    byte getPhase();

    void setMode(byte mode, byte phase);

    void setPhase(byte phase);

    void dispatch(int event, int arg);

    String getOption(String tag);

    void setOption(String tag, String value);

    void addListener(MessageHandler listener);

}
