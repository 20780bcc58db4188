/*
 * Shows a version line and an animated logo in a scrolling text panel the size of the canvas, with
 * a single BACK item, and only while the context phase is 11. The screen registers with the
 * context so that onMessage can record the mode and phase in force before the switch to mode 2,
 * phase 11. FIRE in tick then restores that pair. Keys come from the TouchState shared with the
 * other menu screens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AboutScreen implements Animation, Drawable, MessageHandler {
    private final TouchState input;
    private final GameContext context;
    private final TextPanel menu;
    /**
     * Both fields stay 0 until a matching message arrives.
     */
    private byte backMode;
    private byte backPhase;
    private AnimatedSprite logo;

    public AboutScreen(GameContext context, TouchState inputState) {
        this.input = inputState;
        this.context = context;
        this.context.addListener(this);
        // The panel covers the canvas, as in HelpScreen.
        int menuW = this.context.getScreenView().getCanvasWidth();
        int menuH = this.context.getScreenView().getCanvasHeight();
        this.menu = new TextPanel(0, 0, menuW, menuH,
                0, 3, false, 0, false, 0, 0,
                this.context.getFont(1), 0x888888,
                this.context.getFont(5));
        this.menu.addItem(201, 0, "BACK");
        this.menu.setText("V1.0 BRIGHTLEAF GAMES, 2005");
        this.logo = this.context.createSprite(0);
        this.menu.setIcon(logo, true);
        // Must follow setText, since it reads the wrapped lines and visibleLines that setText
        // produced. When the text fits, the panel shrinks and is centred around it.
        this.menu.layoutLines();
        return;
    }

    public boolean isVisible() {
        return context.getPhase() == 11;
    }

    public void paint(Graphics g) {
        menu.paintAll(g);
    }

    public void tick(int delta) {
        if (!isVisible()) {
            return;
        }
        logo.tick(delta);
        // consumeKey returns the pending key and resets it to 0, so each press is handled once. 0
        // matches none of the Canvas cases, so no key means no action.
        int pressed = input.consumeKey();
        switch (pressed) {
            case Canvas.UP:
            case Canvas.LEFT:
                menu.scrollUp();
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                menu.scrollDown();
                break;
            case Canvas.FIRE:
                // Goes back to the mode and phase captured from the message that opened this
                // screen.
                context.setMode(backMode, backPhase);
                break;
        }
        return;
    }

    public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase) {
        // Only messages with mode 2 and phase 11 update the back target. All other messages are
        // ignored.
        if (mode == 2 && phase == 11)
        {
            backMode = previousMode;
            backPhase = previousPhase;
        }
        return;
    }

    public void onText(String name, String value, String previousValue) {
        return;
    }
}
