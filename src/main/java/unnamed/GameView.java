/*
 * A game canvas that turns key and pointer callbacks into state polled by the game loop, paints a
 * background fill plus one drawable, and tells a listener when it is hidden or shown. Keys become
 * one stored game action. getAction hands it out subject to a repeat delay and clears one-shot
 * actions after one report, while keyReleased defers clearing until a press has been read. Pointer
 * presses are kept in a shared array with a double-tap flag. When setScreen shows another Screen,
 * the resulting hide and show callbacks do not reach the listener.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.game.GameCanvas;

public class GameView extends GameCanvas implements ScreenView {

    private final Graphics graphics;
    private final BooleanListener controller;
    /**
     * Holds x, y and a double-tap flag of 1 or 0.
     */
    private final int[] pointerData = new int[3];
    private final Display display;
    private final Drawable content;
    private int gameAction;
    private boolean pointerPending;
    private int lastActionTime;
    private long lastPointerTime;
    private boolean clipEnabled;
    private int backgroundColor;
    private int regionX;
    private int regionY;
    private int regionWidth;
    private int regionHeight;
    private int canvasHeight;
    private int canvasWidth;
    private Screen screen;
    private long repeatDelay;
    private long doubleTapTime;
    private boolean screenSwitching;
    private boolean noKeyHeld;
    private boolean releasePending;

    public GameView(Drawable content, Display display, BooleanListener controller) {
        // Defaults are a black background, a 130 ms repeat delay and a 400 ms double-tap window.
        this(content, 0x0, 130, 400, display, controller);
    }

    public GameView(Drawable content, int color, long delayMs, long doubleTapMs, Display display, BooleanListener controller) {
        // Passing false keeps key events flowing to keyPressed and the other key callbacks.
        super(false);
        this.display = display;
        this.content = content;
        this.graphics = getGraphics();
        this.backgroundColor = color;
        this.repeatDelay = delayMs;
        this.doubleTapTime = doubleTapMs;
        this.clipEnabled = false;
        this.noKeyHeld = true;
        this.releasePending = false;
        this.controller = controller;
        this.screenSwitching = false;
        // Canvas size takes the largest of the clip size, the stored value and the reported size,
        // so it only grows. sizeChanged and showNotify repeat this and ignore any passed sizes.
        this.canvasHeight = Math.max(graphics.getClipHeight(), Math.max(canvasHeight, getHeight()));
        this.canvasWidth = Math.max(graphics.getClipWidth(), Math.max(canvasWidth, getWidth()));
    }

    public void keyPressed(int key)
    {
        this.gameAction = getGameAction(key);
        // Unmapped keys are stored as -1 so that 0 can mean no pending action.
        if (gameAction == 0)
            gameAction = -1;
        this.noKeyHeld = false;
    }

    public void keyRepeated(int key)
    {
        this.gameAction = getGameAction(key);
        if (gameAction == 0)
            gameAction = -1;                            
    }

    public void keyReleased(int key)
    {
        // If getAction has already read the press, the action clears now. Otherwise releasePending
        // keeps it until the next getAction call.
        if (noKeyHeld) {
            this.gameAction = 0;
        } else {
            this.releasePending = true;
        }
    }

    public void pointerPressed(int x, int y)
    {
        pointerData[0] = x;
        pointerData[1] = y;
        long now = System.currentTimeMillis();
        // Example: presses at 5000 and 5300 ms are 300 ms apart, under the 400 ms default, so the
        // second press is flagged as a double tap.
        if (now - lastPointerTime < doubleTapTime) {
            pointerData[2] = 1;
        } else {
            pointerData[2] = 0;
        }
        pointerPending = true;
        lastPointerTime = now;
    }

    public void pointerDragged(int x, int y)
    {
        // A drag only re-arms the pending flag; the coordinates remain those of the last press.
        pointerPending = true;
    }

    /**
     * Returns the shared pointer array once per press or drag, then null until the next one; time
     * is ignored and callers must not keep the array.
     */
    public int[] getPointer(int time)
    {
        int[] result = null;

        if(pointerPending) {
            result = pointerData;
            pointerPending = false;
        } 

        return result;
    }

    public int getAction(int currentTime) {
        int action = gameAction;

        if (action != 0) {
            // Within the delay the call returns 0 but the action stays stored. With a 130 ms delay
            // and a last report at 1000, a call at 1100 gets 0 and a call at 1140 gets the action.
            if (currentTime - lastActionTime < repeatDelay) {
                action = 0;
            } else {
                lastActionTime = currentTime;
            }
            if (action == FIRE
                    || action == GAME_A
                    || action == GAME_B
                    || action == GAME_C
                    || action == GAME_D
                    || action == -1) {
                // One-shot actions are cleared after a report, and resetting the time lets the
                // next press pass the delay at once.
                gameAction = 0;
                lastActionTime = 0;
            }
            // A release recorded before this call clears the action here, even on a call that the
            // delay suppressed.
            if (releasePending) {
                gameAction = 0;
                lastActionTime = 0;
                releasePending = false;
            }
            // Marks the press as seen, so a later keyReleased clears it directly.
            noKeyHeld = true;
        }
        return action;
    }

    public void reset() {
        paint(graphics);
        flushGraphics();
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public void setRepeatDelay(int delay) {
        this.repeatDelay = delay;
    }

    public void setDoubleTapTime(int time) {
        this.doubleTapTime = time;
    }

    public void setBounds(int x, int y, int width, int height) {
        // Fills the whole canvas once; after that, paint fills only the region.
        graphics.setColor(backgroundColor);
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        regionX = x;
        regionY = y;
        regionWidth = width;
        regionHeight = height;
        clipEnabled = true;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // Moving to a Screen marks the switch, so hideNotify and the next showNotify skip the
        // listener. A null screen, or this canvas not being current, shows this canvas instead.
        if (display.getCurrent() == this && this.screen != null) {
            screenSwitching = true;
            display.setCurrent(this.screen);
        } else {
            display.setCurrent(this);
        }
    }

    public void paint(Graphics graphics) {
        graphics.setColor(backgroundColor);
        if (clipEnabled) {
            graphics.setClip(regionX, regionY, regionWidth, regionHeight);
            graphics.fillRect(regionX, regionY, regionWidth, regionHeight);
        } else {
            graphics.setClip(0, 0, canvasWidth, canvasHeight);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        }
        content.paint(graphics);
    }

    public void sizeChanged(int width, int height) {
        this.canvasHeight = Math.max(graphics.getClipHeight(), Math.max(canvasHeight, getHeight()));
        this.canvasWidth = Math.max(graphics.getClipWidth(), Math.max(canvasWidth, getWidth()));
    }
    
    public void showNotify() {
        this.canvasHeight = Math.max(graphics.getClipHeight(), Math.max(canvasHeight, getHeight()));
        this.canvasWidth = Math.max(graphics.getClipWidth(), Math.max(canvasWidth, getWidth()));
        if (!screenSwitching) {
            try {
                // Being shown reports false and being hidden reports true; listener exceptions are
                // printed and do not propagate.
                controller.onChanged(false);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        } else {
            screenSwitching = false;
        }
    }

    public void hideNotify() {
        if (!screenSwitching) {
            try {
                controller.onChanged(true);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

}
