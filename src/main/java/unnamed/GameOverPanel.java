/*
 * Shows a centred "GAME OVER" message while the game phase is 104 and waits for FIRE to leave.
 * tick fills the line list the first time it runs while visible, then, once paint has set painted,
 * calls game.refresh a single time and sets finished, which unlocks input. When the phase changes
 * away, tick empties the lines and clears both flags, so the next showing starts the same sequence
 * again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameOverPanel implements Animation, Drawable {

    public GameOverPanel(GameContext game, GameModel2 controller) {
        this.controller = controller;
        this.game = game;
        this.display = game.getScreenView();
        lines = new Vector<String>();
        screenWidth = game.getScreenView().getCanvasWidth();
        screenHeight = game.getScreenView().getCanvasHeight();
        textRenderer = game.getFont(5);
    }

    public boolean isVisible() {
        return game.getPhase() == 104;
    }

    @Override
    public void paint(Graphics g) {
        // Centres the text block vertically; e.g. screen height 320 with one 16px line gives y =
        // (320 - 16) / 2 = 152.
        int y = (screenHeight - textRenderer.getHeight() * lines.size()) / 2;
        int count = lines.size();
        for (int i = 0; i < count; i++) {
            String line = lines.elementAt(i).toString();

            int width = textRenderer.getStringWidth(line);
            int x = (display.getCanvasWidth() - width) / 2;
            textRenderer.draw(g, line, x, y, Graphics.TOP | Graphics.LEFT);
            y += textRenderer.getHeight();
        }
        painted = true;
    }

    @Override
    public void tick(int key) {
        if (isVisible()) {
            if (lines.size() == 0) {
                lines.addElement("GAME OVER");
            }
            // Runs only after at least one paint, and only once per showing; finished is set even
            // when refresh throws, so a failure never blocks the FIRE key.
            if (painted && !finished) {
                try {
                    game.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finished = true;
            }
            if (finished) {
                // Input is ignored until handling has run; FIRE then leaves for scene 2.
                switch (display.getAction(key)) {
                    case Canvas.FIRE:
                        game.setMode((byte) 2, (byte) 2);
                        return;
                }
            }
        } else {
            // Resets only when the lines are non-empty, so this cleanup runs once after the panel
            // stops being visible.
            if (lines.size() > 0) {
                lines.removeAllElements();
                finished = false;
                painted = false;
            }
        }
    }
    private final GameModel2 controller;
    private final GameContext game;
    private final ScreenView display;
    private final BitmapFont textRenderer;
    private Vector lines;
    private int screenWidth;
    private int screenHeight;
    private boolean painted;
    private boolean finished;
}
