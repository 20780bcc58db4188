/*
 * Shows a one-button message panel while the context phase is 106. Text arrives through onText
 * under GAME_CHAT_MESSAGE, and the mode and phase to return to arrive through onMessage. FIRE in
 * tick posts them back to the context, while the arrow keys scroll the panel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ChatScreen implements Animation, Drawable, MessageHandler
{
    private final GameModel2 config;
    private final GameContext context;
    private final ScreenView view;
    private TextPanel messageBox;
    /**
     * replyCode and replyArg stay 0 until a (4, 106) message arrives, so FIRE before that posts
     * mode 0, phase 0.
     */
    private byte replyCode;
    private byte replyArg;

    public ChatScreen(GameContext context, GameModel2 config)
    {
        this.config = config;
        this.context = context;
        this.view = this.context.getScreenView();
        this.context.addListener(this);

        int width = context.getScreenView().getCanvasWidth();
        int height = context.getScreenView().getCanvasHeight();
        BitmapFont font0 = context.getFont(1);
        int color0 = 0xffff00;        
        BitmapFont font1 = context.getFont(5);
        int color1 = 0xffff00;        
        int paddingX = 5;
        int paddingY = 5;
        int bgColor = 0x888888;
        int border = 0x111111;
        int align = 2;
        // The box is placed from the canvas height and width crosswise, e.g. 176 by 220 gives x
        // 55, y 166 and width 110.
        int textX = height / 4;
        int textY = width - 10;
        int textWidth = (height / 4) * 2;

        messageBox = new TextPanel(align, textX, textY, textWidth, paddingX, paddingY, true, bgColor, true, border, color0, font0, color1, font1);
        // The panel's only item, labelled Ok, with id 201.
        messageBox.addItem(201, 1, "Ok");
    }

    public boolean isVisible()
    {
        return context.getPhase() == 106;
    }

    public void paint(Graphics graphics)
    {
        messageBox.paintAll(graphics);
    }

    public void tick(int key)
    {
        if (isVisible()) {
            // The tick argument is handed to getAction. GameView's version treats it as the
            // current time for its repeat delay and returns 0 while the delay runs, which matches
            // no case here.
            switch (view.getAction(key)) {
                case Canvas.UP:
                case Canvas.LEFT:
                    messageBox.scrollUp();
                    break;
                case Canvas.DOWN:
                case Canvas.RIGHT:
                    messageBox.scrollDown();
                    break;
                case Canvas.FIRE:
                    {
                        // Only a plain message kind posts the stored reply event
                        String mode = context.getOption("GAME_CHAT_MESSAGE_KIND");
                  
                        if (mode == null || mode.equals("GAME_CHAT_MESSAGE_KIND_PLAIN")) {
                            context.setMode(replyArg, replyCode);
                        }
                        else {
                            // Any other message kind returns to mode 4, phase 104 instead of the
                            // stored pair.
                            context.setMode((byte) 4, (byte) 104);
                        }
                    }
                    break;
            }
        }
    }

    public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase)
    {
        // Only the (4, 106) message updates the reply; previousMode becomes the event's first
        // argument and previousPhase its second.
        if (mode == 4 && phase == 106) {
            replyCode = previousPhase;
            replyArg = previousMode;
        }
    }

    public void onText(String name, String value, String previousValue)
    {
        if (name.equals("GAME_CHAT_MESSAGE")) {
            if (value != null) {
                // A null value clears the panel to an empty string rather than passing null on.
                messageBox.setText(value);
            }
            else {
                messageBox.setText("");
            }
        }
    }
}
