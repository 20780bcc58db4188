/*
 * Shows the game rules in a scrolling text panel the size of the canvas, with an animated logo and
 * one BACK item, and only while the context phase is 9. Like AboutScreen, it listens to the
 * context so it can remember which mode and phase were active before help opened, and FIRE
 * switches back to them. UP or LEFT moves the text up one line, and DOWN or RIGHT moves it down
 * one line. Unlike AboutScreen, it does not call layoutLines, so the panel keeps its full-canvas
 * bounds and items stay where the OptionList constructor placed them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//------------------------------------------------------------------
// HelpScreen
//------------------------------------------------------------------
public class HelpScreen implements Animation, Drawable, MessageHandler {
    //Dependencies
    private final TouchState input;
    private final GameContext context;
    private final TextPanel menu;
    /**
     * Both stay 0 until a mode 2, phase 9 message arrives.
     */
    private byte backMode;
    private byte backPhase;
    //Animated logo
    private AnimatedSprite logo;

    //--------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------
    public HelpScreen(GameContext context, TouchState inputState) {
        super();
        this.input = inputState;
        this.context = context;
        // Registration lets onMessage see every mode and phase change, including the one that
        // opens help.
        this.context.addListener(this);
        // The panel covers the canvas, as in AboutScreen.
        int menuW = this.context.getScreenView().getCanvasWidth();
        int menuH = this.context.getScreenView().getCanvasHeight();
        // Padding is 0, spacing 3, and there is no border or fill. Item text uses colour 0 and is
        // measured with font 1, while the help lines are drawn in 0x888888 with font 5.
        this.menu = new TextPanel(0, 0, menuW, menuH,
                0, 3, false, 0, false, 0, 0,
                this.context.getFont(1), 0x888888,
                this.context.getFont(5));
        // FIRE acts regardless of which item is selected, so this label is the only visible cue
        // for going back.
        this.menu.addItem(201, 0, "BACK");
        // setText wraps to the panel width minus twice the padding minus the 8-pixel scrollbar, so
        // a 176-pixel canvas gives lines at most 168 pixels wide. It also resets the scroll to the
        // first line.
        this.menu.setText("THE GOAL OF THE GAME IS TO CAPTURE MORE " +
                "TERRITORY THAN YOUR OPPONENT. THE BOARD CONSISTS OF " +
                "SMALL COLORED DIAMONDS WITH THE VARIATION OF 4-8 " +
                "DIFFERENT COLORS. YOU HAVE TO FILL A BOARD STARTING " +
                "FROM YOUR CORNER BY CHOOSING ONE FROM THE COLORS " +
                "PRESENTED AT THE TOP OF THE BOARD. THE COLOR YOU " +
                "CHOOSE DETERMINES WHICH DIAMONDS YOU WILL GAIN.\n\n" +
                "AT THE BEGINNING OF THE GAME, \"HOME\" DIAMONDS OF THE " +
                "PLAYERS ARE SITUATED ON THE OPPOSITE CORNERS OF " +
                "THE FIELD: BOTTOM-LEFT CORNER OF THE BOARD FOR THE " +
                "PLAYER1 AND UPPER-RIGHT CORNER FOR THE PLAYER2. " +
                "PLAYER1 STARTS THE GAME. TO MAKE A MOVE, PLAYER " +
                "SHOULD CHOOSE ONE OF THE COLORS PRESENTED AT " +
                "THE TOP OF THE BOARD (OR POINT OUT WITH THE STYLUS). " +
                "WHEN YOUR TERRITORY ACQUIRES THE CHOSEN COLOR ALL " +
                "THE NEARBY-LOCATED SMALL DIAMONDS OF THE SAME " +
                "COLOR WILL BE CAPTURED. THUS, YOUR TERRITORY WILL " +
                "BE CONSTANTLY ENLARGING. \n\n" +
                "CONTROLS:\n\n" +
                "USE LEFT, RIGHT AND FIRE KEYS TO SELECT THE NEXT COLOR OR " +
                "SWITCH TO THE SCROLLING MODE BY PRESSING KEY 7. THE " +
                "SCROLLING MODE MAKES POSSIBLE TO SEE THE WHOLE GAME’S " +
                "FIELD EVEN IF IT IS TOO LARGE FOR THE SCREEN. TO RETURN " +
                "TO THE SELECTION MODE, PRESS KEY 7 ONE MORE TIME. \n" +
                " DEPENDING ON THE SCREEN SIZE OF THE DEVICE YOU MAY " +
                "WISH TO ZOOM IN/OUT THE GAME AREA. PRESS KEY 9 " +
                "SEVERAL TIMES TO CHOOSE THE BEST VIEW OF THE GAME " +
                "FIELD.\n\n" +
                "EACH PLAYER HAS A CERTAIN AMOUNT OF TIME TO MAKE HIS " +
                "OR HER TURN. THE TIMER IN THE TOP RIGHT CORNER SHOWS " +
                "THE NUMBER OF SECONDS LEFT. IF THE PLAYER DOESN'T MANAGE " +
                "TO MAKE THE CHOICE WHEN THE TIME EXPIRES, THE CURRENT COLOR " +
                "WILL BE TAKEN AS THE SELECTION. THE TIMEOUT TIME CAN BE " +
                "ADJUSTED IN OPTIONS.\n" +
                "IF EACH PLAYER SELECTS THE SAME COLOR FOR TWO TURNS IN A " +
                "ROW, THE GAME ENDS, AND THE PLAYER HAVING THE MOST " +
                "TERRITORY COVERED WINS. IN THE CASE OF A DRAW, THE PLAYER " +
                "STARTED LAST WINS. \n\n" +
                "STRATEGY: \n\n" +
                "TIP 1: TRY TO LIMIT THE CAPABILITY OF YOUR COMPETITOR TO " +
                "SELECT HIS MOST ADVANTAGEOUS COLOR. \n\n" +
                "TIP 2: FIRST TRY TO CAPTURE THE TERRITORY SITUATED " +
                "BETWEEN YOUR TERRITORY AND THE COMPETITOR'S TERRITORY.\n\n");
        // The logo advances only in tick while help is visible.
        logo = this.context.createSprite(0);
        menu.setIcon(logo, true);
        return;
    }

    public boolean isVisible() {
        // Only the phase is checked; the mode plays no part in visibility.
        return context.getPhase() == 9;
    }

    public void paint(Graphics g) {
        menu.paintAll(g);
    }

    public void tick(int delta) {
        if (!isVisible()) {
            return;
        }
        logo.tick(delta);
        // consumeKey clears the pending key, so a press is acted on once; 0 selects no case.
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
                // Restores the pair captured by onMessage, or 0 and 0 if none was captured.
                context.setMode(backMode, backPhase);
                break;
        }
        return;
    }

    public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase) {
        // Only mode 2 with phase 9 is stored. This is what lets the BACK key return to the screen
        // that opened help.
        if (mode == 2 && phase == 9) {
            backMode = previousMode;
            backPhase = previousPhase;
        }
        return;
    }

    public void onText(String name, String value, String previousValue) {
        return;
    }
}
