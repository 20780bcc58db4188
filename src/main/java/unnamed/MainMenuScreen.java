/*
 * Draws the main menu while the context phase is 2, with a cursor sprite beside the selected
 * entry. Arrow keys move the selection, and FIRE maps the selected item's command id to a phase
 * change or to a new mode and phase on the context. A RESUME item is added when a message reports
 * arrival at mode 2, phase 2 from mode 4, phase 103. It is removed when the game is resumed or a
 * new game is started.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MainMenuScreen implements Animation, Drawable, MessageHandler
{
    private final TouchState keys;
    private final GameContext context;
    private final int width;
    private final int height;
    private OptionList menu;
    private final int color;
    private byte pendingArg;
    private AnimatedSprite cursor;

    public MainMenuScreen(GameContext context, TouchState keys)
    {
        color = 0x400FF;
        this.keys = keys;
        this.context = context;
        this.context.addListener(this);
      
        this.width = this.context.getScreenView().getCanvasWidth();
        this.height = this.context.getScreenView().getCanvasHeight();

        menu = new OptionList(
            0, 0, width, height, 
            0, 0, false, 0, false, 0, color, this.context.getFont(1) );
        menu.padX = 2;

        cursor = this.context.createSprite(0);
        menu.setIcon(cursor, true);

        menu.addItem(101, 1, "NEW GAME");
        menu.addItem(104, 4, "OPTIONS");
        menu.addItem(107, 5, "ABOUT");
        menu.addItem(105, 5, "HELP");
        menu.addItem(106, 6, "QUIT");
      
        // NEW GAME starts out selected.
        menu.selectItem(101);
    }

    public boolean isVisible()
    {
        return context.getPhase() == 2;
    }

    public void paint(Graphics g)
    {
        menu.paintAll(g);
    }

    public void tick(int key)
    {
        if (isVisible()) {
            cursor.tick(key);
            // Keys come from TouchState rather than from the tick argument, which only drives the
            // cursor.
            switch (keys.consumeKey()) {
                case Canvas.UP:
                case Canvas.LEFT:
                    menu.selectPrevious();
                    break;
                case Canvas.DOWN:
                case Canvas.RIGHT:
                    menu.selectNext();
                    break;
                case Canvas.FIRE:
                    activateSelection();
                    break;
            }
        }
    }

    public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase)
    {
        if (mode == 2
            && phase == 2
            && previousMode == 4 
            && previousPhase == 103) {
            // The condition above fixes this at 103, so RESUME returns to mode 4, phase 103.
            pendingArg = previousPhase;
            menu.addItem(100, 0, "RESUME");
        }
    }

    public void onText(String name, String value, String previousValue) {}

    private void activateSelection()
    {
        InfoBox item = menu.getSelectedItem();
        // With nothing selected, FIRE does nothing.
        if (item != null) {
            switch (item.commandId) {
                case 100:
                    menu.removeItem(100);
                    context.setMode((byte) 4, pendingArg);
                    break;
                case 101:
                    // Drops any RESUME item before mode 4, phase 101 is set.
                    menu.removeItem(100);
                    context.setMode((byte) 4, (byte) 101);
                    break;
                case 104:
                    context.setPhase((byte) 7);
                    break;
                case 107:
                    context.setPhase((byte) 11);
                    break;
                case 105:
                    context.setPhase((byte) 9);
                    break;
                case 102:
                    context.setMode((byte) 6, (byte) 60);
                    break;
                case 106:
                    context.setPhase((byte) 10);
                    break;
            }
        }
    }

}
