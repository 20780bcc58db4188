/*
 * Drives the MIDlet end to end through Host. Each test reaches the main menu or a running game,
 * sends key presses and taps, and polls fields read by reflection until the game reaches the state
 * it checks. The static helpers read the game object behind the play screen and replace its board;
 * GameRulesTest uses them as well. install and rig write the grid, the stamps and both sides'
 * colours together. Tests that race the game loop wait with Host.await rather than a fixed sleep,
 * and the @After hook destroys the MIDlet each test started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** J8 to J15: playing a game. */
public class GameTest {
    /**
     * Set by every test, since tearDown uses it without a null check.
     */
    private Host host;

    @After
    public void tearDown() throws Exception {
        host.destroy();
    }

    static Object game(Host host) {
        // The game is the scene of the loop's play screen, so it can be read only once a play
        // screen exists.
        return Host.get(Host.get(host.loop, "playScreen"), "scene");
    }

    /** Whose turn it is in the game: 1 or 2, 3 or 4 while that side's colour spreads. */
    static byte turn(Host host) {
        return Host.call(game(host), "getMode");
    }

    static int score(Host host, int side) {
        return Host.call(game(host), "getScore", side);
    }

    static byte colour(Host host, int side) {
        return Host.call(game(host), "getColor", side);
    }

    /** A board of that size in one colour. */
    static byte[][] board(int cols, int rows, int colour) {
        // Indexed [column][row], the same way install reads the game's grid.
        byte[][] board = new byte[cols][rows];
        for (byte[] column : board) {
            java.util.Arrays.fill(column, (byte) colour);
        }
        return board;
    }

    /** Puts the board in the game, with no cell animating, each side taking its corner's colour. */
    static void install(Host host, byte[][] grid) {
        Object game = game(host);
        int cols = grid.length;
        int rows = grid[0].length;
        Host.set(game, "grid", grid);
        // A new int array is all zeros, which install's own doc comment treats as no cell
        // animating.
        Host.set(game, "stamps", new int[cols][rows]);
        // Side 1's corner is the bottom-left cell and side 2's the top-right, so each side's
        // colour follows whatever the new grid holds there.
        Host.set(game, "color1", grid[0][rows - 1]);
        Host.set(game, "color2", grid[cols - 1][0]);
    }

    /** Paints the board in colour 3 but for the two cells of each corner: 0 for side 1, 1 for side 2. */
    static void rig(Host host) {
        // Holds the loop's monitor, as GameRulesTest does, so the board is swapped between the
        // loop's frames.
        synchronized (host.loop) {
            // Only the live grid's size is used, so the rigged board matches the field chosen in
            // the options.
            byte[][] live = Host.get(game(host), "grid");
            int cols = live.length;
            int rows = live[0].length;
            byte[][] grid = board(cols, rows, 3);
            grid[0][rows - 1] = grid[0][rows - 2] = 0;
            grid[cols - 1][0] = grid[cols - 2][1] = 1;
            install(host, grid);
        }
    }

    @Test
    public void humanPlaysAColourAndTheComputerAnswers() throws Exception {
        host = Host.atMainMenu();
        host.press(Canvas.FIRE);
        // FIRE on the main menu starts a game. The model passes phase 101 and then reaches 103,
        // the phase Host.playing also waits for.
        host.await(() -> host.phase() == 101);
        host.await(() -> host.phase() == 103);
        byte[][] grid = Host.get(game(host), "grid");
        assertEquals(13, grid.length);
        assertEquals(21, grid[0].length);
        for (byte[] column : grid) {
            for (byte cell : column) {
                // cell % 8 drops the COLOR_BASE an animating cell carries, so every cell must be
                // one of colours 0 to 4.
                assertTrue(cell % 8 < 5);
            }
        }
        assertEquals(1, turn(host));
        int before = Host.call(game(host), "countRegion", 1);
        // RIGHT then FIRE is expected to play colour 1, or colour 2 when side 2 holds colour 0 or
        // 1.
        int chosen = 1 >= colour(host, 2) ? 2 : 1;
        host.press(Canvas.RIGHT);
        host.press(Canvas.FIRE);
        // prevMove1 turns non-negative once side 1 has moved, and turn 3 lasts while its colour
        // spreads; both must pass before the region is counted.
        host.await(() -> Host.<Integer>get(game(host), "prevMove1") >= 0 && turn(host) != 3);
        assertEquals(chosen, colour(host, 1));
        int region = Host.call(game(host), "countRegion", 1);
        assertTrue(region >= before);
        int total = Host.get(game(host), "totalCells");
        // The score is the region's share of the real cells in percent, truncated.
        assertEquals(region * 100 / total, score(host, 1));
        host.await(() -> turn(host) == 1);
        // Once side 1's turn comes back the computer has answered, so prevMove2 must no longer
        // read -4.
        assertNotEquals(-4, (int) Host.<Integer>get(game(host), "prevMove2"));

    }

    @Test
    public void computerAgainstComputerPlaysToTheEnd() throws Exception {
        host = Host.playing("PLAYER1", "COMPUTER", "PLAYER2", "COMPUTER", "FIELD", "SMALL");
        // Two computers on the small field get 60 s to reach phase 104. There, turn 5 or 6 names
        // the sweeping side.
        host.await(() -> host.phase() == 104, 60000);
        assertTrue(turn(host) == 5 || turn(host) == 6);
    }

    @Test
    public void computerOpensAsPlayerOneAgainstAHuman() throws Exception {
        host = Host.playing("PLAYER1", "COMPUTER", "PLAYER2", "HUMAN");
        host.await(() -> Host.<Integer>get(game(host), "prevMove1") >= 0);
        host.await(() -> turn(host) == 2);
        // Only side 1 has moved, so prevMove2 still reads -4, and the play view is in mode 2.
        assertEquals(-4, (int) Host.<Integer>get(game(host), "prevMove2"));
        assertEquals(2, (int) Host.<Integer>get(host.layer("GameView2"), "mode"));
    }

    @Test
    public void easyComputerTakesTheColourThatGrowsItsRegionMost() throws Exception {
        host = Host.playing("DIFFICULTY", "EASY");
        // Every cell but the two corners becomes colour 3, the colour this test expects the easy
        // computer to take.
        rig(host);
        // FIRE plays side 1's first offered colour and hands the turn to the computer.
        host.press(Canvas.FIRE);
        host.await(() -> Host.<Integer>get(game(host), "prevMove2") >= 0);
        assertEquals(3, (int) Host.<Integer>get(game(host), "prevMove2"));
    }

    @Test
    public void expertComputerLooksAheadWithinTheTurnTime() throws Exception {
        host = Host.playing("DIFFICULTY", "EXPERT", "FIELD", "SMALL", "COLORS", "6");
        rig(host);
        host.press(Canvas.FIRE);
        long start = System.currentTimeMillis();
        host.await(() -> Host.<Integer>get(game(host), "prevMove2") >= 0, 60000);
        assertTrue(System.currentTimeMillis() - start < 60000);
        int move = Host.get(game(host), "prevMove2");
        // 0 and 1 are the rigged corners' colours, and with six colours any move stays below 6.
        assertTrue("move " + move, move != 0 && move != 1 && move < 6);
    }

    @Test
    public void timerPlaysTheHumansCurrentColourWhenItRunsOut() throws Exception {
        host = Host.playing("TIMEOUT", "30 SEC");
        Object view = host.layer("GameView2");
        byte current = colour(host, 1);
        // After 2.5 s the 30-second countdown must be at 28 or less, while side 1 still has not
        // moved.
        Host.sleep(2500);
        assertTrue(Host.<Integer>get(view, "timeLeft") <= 28);
        assertEquals(-2, (int) Host.<Integer>get(game(host), "prevMove1"));
        // The wait allows 35 s, past the 30-second timeout, for the timer to make the move.
        host.await(() -> Host.<Integer>get(game(host), "prevMove1") >= 0, 35000);
        // The move made for the human is the colour side 1 held when the test began.
        assertEquals(current, (int) Host.<Integer>get(game(host), "prevMove1"));
    }

    @Test
    public void key7ScrollsTheBoardAndKey9Zooms() throws Exception {
        host = Host.playing("FIELD", "LARGE");
        Object view = host.layer("GameView2");
        Object viewport = Host.get(view, "viewport");
        assertEquals(2, (int) Host.<Integer>get(view, "mode"));
        // Key 7 switches the play view from mode 2 to 1. In mode 1 each arrow press moves the
        // viewport's clip by 10 pixels.
        host.key(Canvas.KEY_NUM7);
        assertEquals(1, (int) Host.<Integer>get(view, "mode"));
        int x = Host.get(viewport, "clipX");
        int y = Host.get(viewport, "clipY");
        host.press(Canvas.RIGHT);
        host.press(Canvas.UP);
        assertEquals(x + 10, (int) Host.<Integer>get(viewport, "clipX"));
        assertEquals(y - 10, (int) Host.<Integer>get(viewport, "clipY"));

        Object map = host.layer("MapView");
        // Each press of key 9 moves the resolution on through 8, 20 and 12. Both map layers then
        // take the model's image and a tile width of that size.
        for (int size : new int[] {8, 20, 12}) {
            host.key(Canvas.KEY_NUM9);
            assertEquals(size, (int) Host.<Integer>call(host.model, "getResolution"));
            for (String name : new String[] {"evenLayer", "oddLayer"}) {
                Object layer = Host.get(map, name);
                assertSame(Host.call(host.model, "getImage"), Host.get(layer, "image"));
                assertEquals(size, (int) Host.<Integer>get(layer, "tileWidth"));
            }
        }
        // After these keys the loop thread still runs and the game stays in phase 103.
        assertNotNull(Host.get(host.loop, "thread"));
        assertEquals(103, host.phase());
    }

    @Test
    public void inGameMenuOpensOptionsAndHelpAndStops() throws Exception {
        host = Host.playing();
        int soft = -6;
        host.key(soft);
        // The first soft key press opens phase 105, and a second returns to play.
        assertEquals(105, host.phase());
        host.key(soft);
        assertEquals(103, host.phase());
        host.key(soft);
        host.press(Canvas.FIRE);
        // FIRE on the menu's first entry reaches phase 7; from there, UP and FIRE lead back to the
        // game in mode 4.
        assertEquals(7, host.phase());
        host.press(Canvas.UP);
        host.press(Canvas.FIRE);
        host.await(() -> host.phase() == 103);
        assertEquals(4, host.mode());
        host.key(soft);
        host.press(Canvas.DOWN);
        host.press(Canvas.FIRE);
        // DOWN then FIRE shows mode 2 in phase 9 until FIRE returns to the game.
        assertEquals(2, host.mode());
        assertEquals(9, host.phase());
        host.press(Canvas.FIRE);
        host.await(() -> host.phase() == 103);
        assertEquals(4, host.mode());
        host.key(soft);
        host.press(Canvas.DOWN);
        host.press(Canvas.FIRE);
        // This time the same keys end the game in phase 104.
        assertEquals(104, host.phase());
    }

    @Test
    public void repeatedMovesEndTheGameAndANewOneStartsAfresh() throws Exception {
        host = Host.playing("PLAYER2", "HUMAN");
        // Two humans alternate moves, and the test expects the fourth move to end the game on
        // repeated moves.
        for (int move = 0; move < 4; move++) {
            // A new variable each pass, because the lambdas passed to await can only capture an
            // effectively final value.
            int side = move % 2 + 1;
            host.await(() -> turn(host) == side);
            if (move == 0) {
                // A tap on the first colour shown selects it, a second tap within the STYLUS
                // window plays it, as FIRE on the first colour does.
                host.tap(50, 16);
                // The first tap only selects colour 0; the second tap plays it.
                assertEquals(0, (int) Host.<Integer>get(host.layer("GameView2"), "selection"));
                host.tap(50, 16);
            } else {
                host.press(Canvas.FIRE);
            }
            // Waiting for the turn to leave that side lets the spread finish before the next move.
            host.await(() -> turn(host) != side);
        }
        host.await(() -> host.phase() == 104);
        assertTrue(turn(host) == 5 || turn(host) == 6);
        // At game over the map view shows, and the game-over panel finishes with "GAME OVER" as
        // its first line.
        assertTrue(Host.<Boolean>call(host.layer("MapView"), "isVisible"));
        Object panel = host.layer("GameOverPanel");
        host.await(() -> Host.<Boolean>get(panel, "finished"));
        assertEquals("GAME OVER", Host.<Vector<?>>get(panel, "lines").elementAt(0));
        host.press(Canvas.FIRE);
        // FIRE leads to mode 2 and phase 2, the main menu that Host.atMainMenu waits for.
        assertEquals(2, host.mode());
        assertEquals(2, host.phase());
        host.press(Canvas.FIRE);
        host.await(() -> host.phase() == 103);
        // A new game starts with side 1 to move and both scores at 0.
        assertEquals(1, turn(host));
        assertEquals(0, score(host, 1));
        assertEquals(0, score(host, 2));
    }

    @Test
    public void pauseStopsTheLoopAndResumeCarriesOn() throws Exception {
        host = Host.playing("PLAYER2", "HUMAN");
        Object view = host.layer("GameView2");
        // pauseApp through MicroEmulator stops the loop, whose thread field then reads null. The
        // turn timer stands still while the game is paused.
        MIDletBridge.getMIDletAccess(host.midlet).pauseApp();
        host.await(() -> Host.get(host.loop, "thread") == null);
        int time = Host.get(view, "timeLeft");
        Host.sleep(1500);
        assertEquals(time, (int) Host.<Integer>get(view, "timeLeft"));
        // startApp resumes the same game: the timer counts down again, play stays in phase 103
        // with side 1 to move, and FIRE still passes the turn.
        MIDletBridge.getMIDletAccess(host.midlet).startApp();
        host.await(() -> Host.<Integer>get(view, "timeLeft") < time);
        assertEquals(103, host.phase());
        assertEquals(1, turn(host));
        host.press(Canvas.FIRE);
        host.await(() -> turn(host) == 2);
    }
}
