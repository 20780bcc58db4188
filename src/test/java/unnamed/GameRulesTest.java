/*
 * Checks single rules of a running game by reaching into it through Host's reflection: the flood
 * count on hand-built boards, the score split, the game-over check and the sweeping side, the
 * computer's choice and evaluation, the canvas's key reading, and FrameSequence timing. Most tests
 * start a game through Host. They then hold the game loop's monitor while they install boards, set
 * fields and call private methods, so the loop's own frames cannot interleave with them. The
 * @After hook destroys whichever MIDlet the test started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The rules a game rests on: the flood fill, the score, game over, the computer, the keys, the animation. */
public class GameRulesTest {
    /**
     * Stays null in a test that starts no MIDlet, as the FrameSequence test does, which is why
     * tearDown checks it.
     */
    private Host host;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.destroy();
        }
    }

    @Test
    public void floodFillTakesTheFourDiagonalNeighboursAndSkipsTheMissingCells() throws Exception {
        host = Host.playing("PLAYER2", "HUMAN");
        Object game = GameTest.game(host);
        // Held for the whole test so the running game loop, which shares these game objects,
        // cannot step the game between the test's writes and calls.
        synchronized (host.loop) {
            // Boards are indexed [column][row]. From (2,4) on an even row the fill reaches (2,3),
            // (2,5), (1,3) and (1,5), five cells with the start.
            byte[][] buf = GameTest.board(13, 21, 1);
            buf[2][4] = buf[1][3] = buf[2][3] = buf[1][5] = buf[2][5] = 0;
            assertEquals(5, (int) Host.<Integer>call(game, "floodCount", buf, 2, 4, (byte) 0));
            buf = GameTest.board(13, 21, 1);
            // Cells side by side in a row are not neighbours, so only the start counts.
            buf[1][4] = buf[2][4] = buf[3][4] = 0;
            assertEquals(1, (int) Host.<Integer>call(game, "floodCount", buf, 2, 4, (byte) 0));
            buf = GameTest.board(13, 21, 1);
            buf[2][5] = buf[2][4] = buf[3][4] = buf[2][6] = buf[3][6] = 0;
            buf[1][4] = buf[1][6] = 0;
            // From (2,5) on an odd row the fill reaches (2,4), (2,6), (3,4) and (3,6), while (1,4)
            // and (1,6) stay out, so the count is 5.
            assertEquals(5, (int) Host.<Integer>call(game, "floodCount", buf, 2, 5, (byte) 0));
            buf = GameTest.board(13, 21, 0);
            // On a one-colour 13 by 21 board the fill reaches 263 cells, ten fewer than 273, the
            // same number the game keeps in totalCells.
            assertEquals(13 * 21 - 10, (int) Host.<Integer>call(game, "floodCount", buf, 0, 20, (byte) 0));
            assertEquals(13 * 21 - 10, (int) Host.<Integer>get(game, "totalCells"));
            buf = GameTest.board(13, 21, 1);
            buf[12][1] = buf[12][0] = 0;
            // (12,1) is not reached from (12,0), although it lies just below it in the same
            // column.
            assertEquals(1, (int) Host.<Integer>call(game, "floodCount", buf, 12, 0, (byte) 0));
        }
    }

    @Test
    public void fiftyFiftyScoresAreSplitByTheRealCellCounts() throws Exception {
        host = Host.playing("PLAYER2", "HUMAN");
        Object game = GameTest.game(host);
        synchronized (host.loop) {
            // Side 1 takes columns 0 to 5 and six cells of column 6: 132 of 263 cells, 50%.
            byte[][] grid = GameTest.board(13, 21, 4);
            for (int x = 0; x < 6; x++) {
                Arrays.fill(grid[x], (byte) 3);
            }
            for (int y = 15; y <= 20; y++) {
                grid[6][y] = 3;
            }
            grid[0][20] = grid[0][19] = 0;
            grid[12][0] = grid[11][1] = 1;
            GameTest.install(host, grid);
            Host.set(game, "score2", 50);
            Host.call(game, "applyMove", 1, (byte) 3, 0);
            // Turn 3 lasts while side 1's colour spreads, so processState is stepped until that is
            // done.
            while (GameTest.turn(host) == 3) {
                Host.call(game, "processState", 0);
            }
            // lastScore1 holds the region's cell count, not a percentage.
            assertEquals(132, (int) Host.<Integer>get(game, "lastScore1"));
            // 132 * 100 / 263 truncates to 50, equal to side 2's score set above. The real counts
            // decide instead: 132 is more than half of 263, giving 51 against 49.
            assertEquals(51, GameTest.score(host, 1));
            assertEquals(49, GameTest.score(host, 2));
        }
    }

    /** Sets the last two moves and region sizes of both sides, and tells whether the game is over. */
    private boolean over(Object game, int score1, int score2, int move1, int previous1, int move2, int previous2) {
        Host.set(game, "lastScore1", score1);
        Host.set(game, "lastScore2", score2);
        Host.set(game, "lastMove1", move1);
        Host.set(game, "prevMove1", previous1);
        Host.set(game, "lastMove2", move2);
        Host.set(game, "prevMove2", previous2);
        return Host.call(game, "isGameOver");
    }

    /** Ends the game and tells which side sweeps the board: 1 or 2. */
    private int sweeper(Object game) {
        Host.call(game, "endGame");
        // endGame leaves turn 5 when side 1 sweeps and 6 when side 2 does, hence the minus 4.
        return GameTest.turn(host) - 4;
    }

    @Test
    public void gameEndsOnAMajorityAnEvenSplitOrRepeatedMovesAndTheRightSideSweeps() throws Exception {
        host = Host.playing("PLAYER2", "HUMAN");
        Object game = GameTest.game(host);
        synchronized (host.loop) {
            // A region larger than halfCells ends the game, and both regions at exactly halfCells
            // count as an even split.
            int half = Host.get(game, "halfCells");
            assertFalse(over(game, half, half - 1, 1, 2, 3, 4));
            // Side 1 repeats colour 2 but side 2 does not, so play goes on.
            assertFalse(over(game, half, half - 1, 2, 2, 3, 4));
            assertTrue(over(game, half + 1, 10, 1, 2, 3, 4));
            assertEquals(1, sweeper(game));
            assertTrue(over(game, 10, half + 1, 1, 2, 3, 4));
            assertEquals(2, sweeper(game));
            // An even split ends the game and is swept by side 2.
            assertTrue(over(game, half, half, 1, 2, 3, 4));
            assertEquals(2, sweeper(game));
            // Both sides repeating their last move ends the game. The larger region sweeps, here
            // side 1's 30 cells, while a tie goes to side 2.
            assertTrue(over(game, 30, 20, 2, 2, 3, 3));
            assertEquals(1, sweeper(game));
            assertTrue(over(game, 20, 20, 2, 2, 3, 3));
            assertEquals(2, sweeper(game));
            // 104 is the phase endGame leaves the model in.
            assertEquals(104, host.phase());
        }
    }

    @Test
    public void computerNeverTakesACornersColourAndScoresBothRegionsAhead() throws Exception {
        host = Host.playing();
        Object game = GameTest.game(host);
        Object computer = host.layer("ComputerPlayer");
        synchronized (host.loop) {
            // Side 1's colour 0 covers the board; side 2 (the computer) can gain one cell of
            // colour 2 beside its corner.
            byte[][] grid = GameTest.board(13, 21, 0);
            // install gives side 1 colour 0 and side 2 colour 1; (11,2) lies on the odd row next
            // to the corner cell (11,1) and touches it.
            grid[12][0] = grid[11][1] = 1;
            grid[11][2] = 2;
            grid[5][5] = 3;
            GameTest.install(host, grid);
            // bestMove starts at 1 so the check shows chooseBestMove replaced it: colour 2 is the
            // only move that adds a cell.
            Host.set(computer, "bestMove", 1);
            Host.call(computer, "chooseBestMove");
            assertEquals(2, (int) Host.<Integer>get(computer, "bestMove"));
            Host.call(computer, "beginSearch", 1);
            int move = Host.get(computer, "bestMove");
            // Colours 0 and 1 are the two corners' colours, which the search must not return.
            assertTrue("move " + move, move != 0 && move != 1);

            // Side 1's region borders side 2's two corner cells: any move keeps side 2 at 2 cells,
            // and any reply keeps side 1's region whole, border cells included.
            grid[11][2] = grid[5][5] = 0;
            GameTest.install(host, grid);
            Host.call(computer, "beginSearch", 0);
            int total = Host.get(game, "totalCells");
            // The evaluation is side 2's region less side 1's: 2 - 261 = -259 on the 263-cell
            // board.
            assertEquals(2 - (total - 2), (int) Host.<Integer>call(computer, "evaluateMove", 0, 0));
        }
    }

    @Test
    public void heldKeysRepeatAfterTheDelayAndOthersReadOnce() throws Exception {
        host = Host.atMainMenu();
        Canvas view = (Canvas) host.canvas();
        synchronized (host.loop) {
            Host.call(view, "keyPressed", view.getKeyCode(Canvas.DOWN));
            // DOWN repeats while held. It is read at 1000 and dropped at 1100, after only 100 ms.
            // It is read again at 1130, 130 ms on, the default repeat delay.
            assertEquals(Canvas.DOWN, (int) Host.<Integer>call(view, "getAction", 1000));
            assertEquals(0, (int) Host.<Integer>call(view, "getAction", 1100));
            assertEquals(Canvas.DOWN, (int) Host.<Integer>call(view, "getAction", 1130));
            Host.call(view, "keyReleased", view.getKeyCode(Canvas.DOWN));
            assertEquals(0, (int) Host.<Integer>call(view, "getAction", 2000));

            Host.call(view, "keyPressed", view.getKeyCode(Canvas.FIRE));
            assertEquals(Canvas.FIRE, (int) Host.<Integer>call(view, "getAction", 3000));
            // FIRE is read once, however long it is held.
            assertEquals(0, (int) Host.<Integer>call(view, "getAction", 3500));
            Host.call(view, "keyPressed", -6);
            // The soft key code -6 reads as action -1, once.
            assertEquals(-1, (int) Host.<Integer>call(view, "getAction", 3501));
            assertEquals(0, (int) Host.<Integer>call(view, "getAction", 4000));

            Host.call(view, "keyPressed", view.getKeyCode(Canvas.UP));
            Host.call(view, "keyReleased", view.getKeyCode(Canvas.UP));
            // A press released before the next read is still read once.
            assertEquals(Canvas.UP, (int) Host.<Integer>call(view, "getAction", 5000));
            assertEquals(0, (int) Host.<Integer>call(view, "getAction", 6000));
        }
    }

    @Test
    public void frameSequenceStepsByItsDurationsAndStopsAfterItsCount() {
        // Frame 0 is held 100 ms and frame 1 50 ms, twice over. A step needs more than the
        // duration: at 1100 exactly 100 ms have passed and nothing changes, while at 1101 the
        // frame moves on.
        FrameSequence frames = FrameSequence.of(new int[] {0, 1}, new int[][] {{2, 0, 100, 1, 50}}, 0);
        frames.tick(1000);
        assertEquals(0, frames.getCurrentFrame());
        frames.tick(1100);
        assertFalse(frames.isChanged());
        frames.tick(1101);
        assertTrue(frames.isChanged());
        assertEquals(1, frames.getCurrentFrame());
        frames.tick(1152);
        assertEquals(0, frames.getCurrentFrame());
        frames.tick(1253);
        frames.tick(1304);
        // 1304 is 51 ms after the step at 1253, past frame 1's 50 ms, yet the frame stays 1: both
        // passes are done and the last frame holds, as the later ticks confirm.
        assertEquals(1, frames.getCurrentFrame());
        frames.tick(1500);
        assertEquals(1, frames.getCurrentFrame());
        frames.tick(1700);
        assertEquals(1, frames.getCurrentFrame());
    }
}
