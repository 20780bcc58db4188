/*
 * Runs the menu side of the program. init creates one TouchState and the main menu, options,
 * splash, help and about screens that share it. All five screens draw through one DrawableGroup
 * and are ticked each frame along with the TouchState. update first hands the ScreenView's current
 * action and pointer data to the TouchState, then ticks every layer, then resets the ScreenView.
 * AboutScreen and HelpScreen check the context phase themselves, so several screens can be in the
 * group while only the one matching the phase draws or reads keys.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//------------------------------------------------------------------
// Screen:        Main screen
//------------------------------------------------------------------
public class MainScreen implements Updatable2 {
    private final GameContext context;
    private final ScreenView board;
    private final DrawableGroup background;
    private final Vector layers;
    private TouchState input;
    private long startTime;

    public MainScreen(GameContext context) {
        this.context = context;
        board = this.context.getScreenView();
        layers = new Vector(10);
        background = new DrawableGroup();
        startTime = System.currentTimeMillis();
        return;
    }

    public void paint(Graphics g) {
        background.drawAt(g, 0, 0);
        return;
    }

    public boolean isVisible() {
        return true;
    }

    //Updates elements
    public void update(long currentTime) {
        // Elapsed time counts from construction, not from the previous frame.
        int elapsed = (int) (currentTime - startTime);
        // Input is forwarded before the layers tick, so screens see this frame's key.
        // setPendingKey overwrites unconditionally, so a key no screen consumed is replaced by
        // whatever getAction returns next frame.
        forwardKey(board.getAction(elapsed), elapsed, currentTime);
        // A null pointer array is skipped, leaving the previously stored array in place.
        forwardKeys(board.getPointer(elapsed), elapsed, currentTime);
        for (int i = 0; i < layers.size(); i++) {
            ((Animation) layers.elementAt(i)).tick(elapsed);
        }
        board.reset();
        return;
    }

    public void start() {
        init();
        return;
    }

    public void stop() {
        background.clear();
        layers.removeAllElements();
        return;
    }

    public boolean isActive() {
        return layers.size() > 0;
    }

    /**
     * update needs start first, because input is null until this runs.
     */
    private void init() {
        background.clear();
        layers.removeAllElements();
        //Create the input state
        this.input = new TouchState(context);
        //Create animations
        MainMenuScreen mainMenu = new MainMenuScreen(context, input);
        OptionsScreen options = new OptionsScreen(context, input);
        SplashScreen splash = new SplashScreen(context, input);
        HelpScreen help = new HelpScreen(context, input);
        AboutScreen about = new AboutScreen(context, input);
        //Add to background
        background.add(mainMenu);
        background.add(options);
        background.add(splash);
        background.add(help);
        background.add(about);
        //Register animations
        layers.addElement(this.input);
        layers.addElement(mainMenu);
        layers.addElement(options);
        layers.addElement(splash);
        layers.addElement(help);
        layers.addElement(about);
        return;
    }

    //Handles events from keypad and touchscreen
    private void forwardKey(int action, int delta, long state) {
        this.input.setPendingKey(action, delta, state);
        return;
    }

    //Forwards a batch of events, if any
    private void forwardKeys(int[] cell, int delta, long state) {
        if (cell != null) {
            this.input.setPendingKeys(cell, delta, state);
        }
        return;
    }
}
