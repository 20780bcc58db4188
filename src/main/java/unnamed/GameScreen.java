/*
 * Builds and runs one game session. init creates a Game model and, bound to it, a board view, a
 * computer player, message, chat, map, game-over and starting screens. The drawable ones go into
 * two DrawableGroups, and all of them plus the model go into a list of animations. update ticks
 * each of these with the time since construction, resets the shared ScreenView, and then ticks the
 * model's move listener. stop empties the groups and the list, so isActive is false until start
 * runs init again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameScreen implements Updatable2 {
    private final GameContext context;
    private final ScreenView board;
    private final DrawableGroup background;
    private final DrawableGroup overlay;        //Game drawables
    private final Vector layers;
    private GameModel2 scene;
    private Updatable moveListener;        //Game move input
    private long startTime;

    public GameScreen(GameContext context) {
        this.context = context;
        board = this.context.getScreenView();
        layers = new Vector(10);
        overlay = new DrawableGroup();
        background = new DrawableGroup();
        startTime = System.currentTimeMillis();
        return;
    }

    public void paint(Graphics g) {
        // The overlay, which holds only the map, is drawn 22 pixels down and before the background
        // group, so background items paint over it where they overlap.
        overlay.drawAt(g, 0, 22);
        background.drawAt(g, 0, 0);
        return;
    }

    public boolean isVisible() {
        return true;
    }

    //Updates elements
    public void update(long currentTime) {
        // Time is measured from construction, not from start or the last frame. The int cast wraps
        // once more than 2^31 ms (about 24.8 days) have passed.
        int elapsed = (int) (currentTime - startTime);
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            ((Animation) layers.elementAt(i)).tick(elapsed);
        }
        board.reset();
        // moveListener is set only in init, so calling update before start throws a
        // NullPointerException.
        moveListener.tick(elapsed);
        return;
    }

    public void start() {
        init();
        return;
    }

    public void stop() {
        overlay.clear();
        background.clear();
        layers.removeAllElements();
        return;
    }

    public boolean isActive() {
        return layers.size() > 0;
    }

    private void init() {
        overlay.clear();
        background.clear();
        layers.removeAllElements();
        // Each start creates a fresh model, so a restarted session shares no state with the
        // previous one.
        scene = new Game(context);
        moveListener = scene.getMoveListener();
        GameView2 boardView = new GameView2(context, scene, overlay);
        ComputerPlayer computer = new ComputerPlayer(context, scene);
        MessageScreen messages = new MessageScreen(context, scene);
        ChatScreen chat = new ChatScreen(context, scene);
        MapView map = new MapView(context, scene);
        GameOverPanel overPanel = new GameOverPanel(context, scene);
        StartingScreen gameState = new StartingScreen(context, scene);
        overlay.add(map);
        background.add(boardView);
        background.add(overPanel);
        background.add(gameState);
        background.add(messages);
        background.add(chat);
        // Ticks run in insertion order, so the model is ticked before the views and players built
        // on it.
        layers.addElement(scene);
        layers.addElement(boardView);
        layers.addElement(computer);
        layers.addElement(map);
        layers.addElement(overPanel);
        layers.addElement(gameState);
        layers.addElement(messages);
        layers.addElement(chat);
        return;
    }
}
