/*
 * Shows a centred "STARTING..." splash while the context phase is 101 or 102, then calls
 * setMode(4, 103). paint must run at least once before tick acts on anything. The first tick after
 * that calls context.refresh once. Each later tick leaves on a FIRE action, or once its argument
 * has risen more than 800 above the first non-zero value seen. Leaving those phases resets the
 * state, so the next visit repeats the whole sequence.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class StartingScreen implements Animation, Drawable
{
    private final GameContext context;
    private final BitmapFont font;
    private final ScreenView screen;
    private final GameModel2 model;
    private int screenWidth;
    private int screenHeight;
    private boolean started;
    private boolean ready;
    private int pressStart;
    
    public StartingScreen(final GameContext context, final GameModel2 listener) {
        this.model = listener;
        this.context = context;
        this.screen = this.context.getScreenView();
        // paint centres the text with these values.
        this.screenWidth = this.context.getScreenView().getCanvasWidth();
        this.screenHeight = this.context.getScreenView().getCanvasHeight();
        this.font = this.context.getFont(5);
    }
    
    public boolean isVisible() {
        return this.context.getPhase() == 102 || this.context.getPhase() == 101;
    }
    
    @Override
    public void paint(final Graphics g) {
        final String flashMessage = "STARTING...";
        // Horizontal centring: with width 240 and a string width of 88, x is (240 - 88) / 2 = 76.
        final int x = (this.screenWidth - this.font.getStringWidth(flashMessage)) / 2;
        // Twice the font height is subtracted. With height 320 and a font height of 16, y is 144
        // rather than 152, so the text sits half a line above true centre.
        final int y = (this.screenHeight - 2 * this.font.getHeight()) / 2;
        g.translate(x, y);
        this.font.draw(g, flashMessage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Undoing the translation restores the origin for whatever is painted after this.
        g.translate(-x, -y);
        // tick waits on this flag, so nothing happens until the splash has been drawn at least
        // once.
        this.ready = true;
    }
    
    public void tick(final int keyCode) {
        if (this.isVisible()) {
            if (this.pressStart == 0) {
                // A zero argument leaves pressStart unset, so the next call records its value
                // instead.
                this.pressStart = keyCode;
            }
            if (this.ready) {
                if (!this.started) {
                    try {
                        this.context.refresh();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // started is set even when refresh throws, so refresh is never retried during
                    // this visit.
                    this.started = true;
                }
                // Leave on FIRE or once more than 800 has passed since the first value
                switch (this.screen.getAction(keyCode)) {
                    case Canvas.FIRE: {
                        this.context.setMode((byte)4, (byte)103);
                        break;
                    }
                }
                // With pressStart 1000, an argument of 1801 gives 801 and leaves, while 1800 does
                // not.
                if (keyCode - this.pressStart > 800) {
                    this.context.setMode((byte)4, (byte)103);
                }
            }
        }
        else if (this.started) {
            // Resetting all three fields lets a later visit to phase 101 or 102 wait for paint,
            // refresh and record a start value again.
            this.started = false;
            this.ready = false;
            this.pressStart = 0;
        }
    }
}
