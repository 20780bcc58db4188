/*
 * Runs a two-side colour-flooding board game on a staggered grid. Each side owns the connected
 * region of one colour touching its corner: side 1 at column 0 and the last row, side 2 at the
 * last column and row 0. A move recolours that region, so it joins neighbouring cells of the
 * chosen colour. Moves arrive through the Updatable listener, which snapshots the board and sets a
 * state. tick then spreads the repaint one step per call, updates scores and signals the host with
 * dispatch(3, 0). Independently, advanceTimers lights and unlights random cells by adding
 * COLOR_BASE, and once isGameOver holds, endGame starts a looping colour wave from one corner.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

public class Game implements GameModel2, Animation, BoardConstants, MessageHandler {
    private final GameContext host;
    private int cols;
    private int rows;
    private int colorCount;
    private int totalCells;
    private int halfCells;

    /**
     * Current cell colours indexed [col][row]; a value of COLOR_BASE or more is a lit cell whose
     * colour is value % COLOR_BASE.
     */
    private byte[][] grid;
    /**
     * Work copy that the flood walks overwrite with -1 in visited cells; it is refilled before
     * every walk.
     */
    private byte[][] scratch;
    /**
     * Snapshot of grid taken by applyMove; the repaint re-reads its old colours each tick while
     * grid is being changed.
     */
    private byte[][] marks;
    /**
     * Per cell, the value of p at which its light phase last stepped, or 0 when the cell is idle.
     */
    private int[][] stamps;
    /**
     * Explicit stack shared by the three flood walks, holding pairs (floodCount) or triples
     * (floodPaint, floodMark).
     */
    private int[] stack;

    private final Random rng;
    private boolean running;

    /**
     * Share of totalCells in percent held by each side after its last completed repaint.
     */
    private int score1;
    private int score2;

    /**
     * Raw cell counts of each side's region; isGameOver compares these with halfCells.
     */
    private int lastScore1;
    private int lastScore2;
    /**
     * applyMove shifts prevMove into lastMove and stores the new move in prevMove, so equal values
     * mean the side chose the same colour twice running.
     */
    private int lastMove1;
    private int lastMove2;
    private int prevMove1;
    private int prevMove2;

    private byte color1;
    private byte color2;
    /**
     * 2 follows side 1's finished repaint and 1 follows side 2's; 3 and 4 repaint side 1 and 2, 5
     * and 6 run the end wave from side 1's or side 2's corner.
     */
    private byte state;
    /**
     * Colour being painted: the move's colour in states 3 and 4, the wave colour in states 5 and
     * 6.
     */
    private byte pickedColor;
    /**
     * Step budget of the running animation; it grows by one per tick, so the paint reaches one
     * neighbour step further each frame.
     */
    private int counter;
    private int moveFlag;
    /**
     * Set whenever cells change and cleared by the move listener's tick.
     */
    private boolean changed;
    private int halfCols;
    private int lastTick;

    
    /**
     * Strips the light offset from the incoming colour before applyMove records it.
     */
    private Updatable listener = new Updatable() {
    	@Override
        public void update(int p, int c, int t) {
    		applyMove(p, (byte)(c % BoardConstants.COLOR_BASE), t);
        }

    	@Override
        public void tick(int t) {
            changed = false;
        }
    };

    public Game(GameContext host) {
        this.host = host;
        // Registers for onMessage, through which a mode 4 / phase 101 message starts a game.
        this.host.addListener(this);
        cols = this.host.getCols();
        rows = this.host.getRows();
        colorCount = this.host.getColorCount();
        // Odd rows hold one cell fewer because the walks skip their last column; e.g. 10 columns
        // by 8 rows gives 80 - 4 = 76 cells and halfCells 38.
        totalCells = cols * rows - rows / 2;
        halfCells = totalCells >> 1;

        grid = new byte[cols][];
        scratch = new byte[cols][];
        marks = new byte[cols][];
        stamps = new int[cols][];

        halfCols = cols / 2;
        for (int i = 0; i < cols; i++) {
            grid[i] = new byte[rows];
            scratch[i] = new byte[rows];
            marks[i] = new byte[rows];
            stamps[i] = new int[rows];
        }
        stack = new int[3 * cols * rows];
        rng = new Random(System.currentTimeMillis());
    }

    @Override
    public void tick(int p) {
        // Phase 103 has no break and falls into 104: both phases advance timers and animation, but
        // only 103 checks for the end; endGame switches to 104, so the check stops.
        switch (host.getPhase()) {
            case 103:
                if (isGameOver()) {
                    endGame();
                }
            case 104:
                advanceTimers(p);
                processState(p);
                break;
            default:
                // nothing
                break;
        }
    }

    @Override
    public Updatable getMoveListener() {
        return listener;
    }

    @Override
    public byte getCell(int col, int row) {
        return grid[col][row];
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public int getScore(int side) {
        int c = 0;
        // Sides other than 1 and 2 give 0, here and in getColor.
        switch (side) {
            case 1 :
                c = score1;
                break;
            case 2 :
                c = score2;
                break;
        }
        return c;
    }

    @Override
    public byte getColor(int side) {
        byte c = 0;
        switch (side) {
            case 1 :
                c = color1;
                break;
            case 2 :
                c = color2;
                break;
        }
        return c;
    }

    @Override
    public byte getMode() {
        return state;
    }

    @Override
    public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase) {
        // Mode 4 with phase 101 resets and starts a new game; leaving phase 104 calls onFinish.
        if (mode == 4) {
           
            switch (phase) {
                case 101 :
                    this.running = false;
                    this.onCancel();
                    this.startGame();

                    break;
            }
        }

        switch (previousPhase) {
            case 104 :
                onFinish();
                break;
        }
    }

    @Override
    public void onText(String name, String value, String previousValue) {
        // nothing
    }

    /**
     * Runs at most once per 130 units of p. Each active cell whose stamp is more than 200 old adds
     * COLOR_BASE: the first step lights it, the second reaches 2 * COLOR_BASE or more, which drops
     * it back to its colour and idles it.
     */
    private void advanceTimers(int p) {
        if (p - lastTick > 130) {
            lastTick = p;
            int cnt = 0;
            for (int i = 0; i < cols; i++) {
                for (int j = 0; j < rows; j++) {
                    if (stamps[i][j] != 0) {
                        if (p - stamps[i][j] > 200) {
                            stamps[i][j] = p;
                            grid[i][j] += BoardConstants.COLOR_BASE;
                            if (grid[i][j] >= BoardConstants.COLOR_BASE * 2) {
                                grid[i][j] = (byte) (grid[i][j] % BoardConstants.COLOR_BASE);
                                stamps[i][j] = 0;
                                ++cnt;
                            }
                            changed = true;
                            // cnt counts across columns, so after the first cell finishes, every
                            // column stops scanning after its next stepped cell.
                            if (cnt > 0) {
                                break;
                            }
                        }
                    }
                }
            }
            // Each finished cell is replaced by a randomly picked idle one, retrying through k--
            // when the pick is already active, so the number of active cells stays the same.
            for (int k = 0; k < cnt; k++) {
                int i = Math.abs(rng.nextInt()) % cols;
                int j = Math.abs(rng.nextInt()) % rows;
                if (stamps[i][j] == 0) {
                    grid[i][j] += BoardConstants.COLOR_BASE;
                    stamps[i][j] = p;
                } else {
                    k--;
                }
            }
        }
    }

    private void processState(int p) {
        switch (state) {
            case 3 :
                // Each frame starts again from the pre-move snapshot, so the region to repaint is
                // the original one, not what earlier frames already painted.
                copyGrid(marks, scratch);
                ++counter;
                // True only when no region cell was left past the step budget, i.e. the repaint is
                // complete; e.g. the first frame has counter 2 and paints the corner and its
                // direct neighbours.
                if (floodPaint(
                        scratch,
                        0,
                        rows - 1,
                        color1 % BoardConstants.COLOR_BASE,
                        pickedColor,
                        counter)) {
                    // Score is the region's share in percent; e.g. 19 of 76 cells gives 1900 / 76
                    // = 25.
                    int cnt = countRegion(1);
                    color1 = pickedColor;
                    lastScore1 = cnt;
                    score1 = cnt * 100 / totalCells;
                    // When both sides round to 50, the side with the larger raw region gets one
                    // point from the other.
                    if (score1 == score2 && score2 == 50) {
                        int n = countRegion(2);
                        if (cnt > n) {
                            score1++;
                            score2--;
                        } else if (cnt < n) {
                            score1--;
                            score2++;
                        }
                    }
                    state = 2;
                    host.dispatch(3, 0);
                }
                break;
            // Mirror of state 3 for side 2, working from the opposite corner.
            case 4 :
                copyGrid(marks, scratch);
                ++counter;
                if (floodPaint(
                        scratch,
                        cols - 1,
                        0,
                        color2 % BoardConstants.COLOR_BASE,
                        pickedColor,
                        counter)) {
                    int cnt = countRegion(2);
                    color2 = pickedColor;
                    lastScore2 = cnt;
                    score2 = cnt * 100 / totalCells;
                    if (score2 == score1 && score1 == 50) {
                        int n = countRegion(1);
                        if (cnt > n) {
                            score2++;
                            score1--;
                        } else if (cnt < n) {
                            score2--;
                            score1++;
                        }
                    }
                    state = 1;
                    host.dispatch(3, 0);
                }
                break;
            // End wave: every cell within counter steps of side 1's corner is painted pickedColor,
            // whatever its colour; once the whole board reads as one region, the wave restarts
            // with the next colour, wrapping at colorCount.
            case 5 :
                copyGrid(grid, scratch);
                ++counter;
                floodMark(scratch, 0, rows - 1, pickedColor, counter);
                if (countRegion(1) >= totalCells) {
                    counter = 1;
                    pickedColor = (byte) ((pickedColor + 1) % colorCount);
                }
                break;
            case 6 :
                copyGrid(grid, scratch);
                ++counter;
                floodMark(scratch, cols - 1, 0, pickedColor, counter);
                if (countRegion(2) >= totalCells) {
                    counter = 1;
                    pickedColor = (byte) ((pickedColor + 1) % colorCount);
                }
                break;
        }
    }

    private void startGame() {
        try {
            DataInputStream stream = null;
            String player1 = host.getOption("PLAYER1");
            String player2 = host.getOption("PLAYER2");
            // For a network game, GAME_FIELD is read as DataInputStream data: a skipped UTF
            // string, then the field name, COLORS and TIMEOUT strings, and later one byte per
            // cell.
            if (player1.equals("NETWORK") || player2.equals("NETWORK")) {
                String data = host.getOption("GAME_FIELD");
                ByteArrayInputStream inputStream =
                        new ByteArrayInputStream(data.getBytes("utf-8"));
                stream = new DataInputStream(inputStream);
                stream.readUTF();
                String field = stream.readUTF();
                String colors = stream.readUTF();
                String timeout = stream.readUTF();
                host.setOption("FIELD", field);
                host.setOption("COLORS", colors);
                host.setOption("TIMEOUT", timeout);
                // Other field names leave RESOLUTION as it was.
                if (field.equals("SMALL")) {
                    host.setOption("RESOLUTION", "1");
                } else if (field.equals("MEDIUM")) {
                    host.setOption("RESOLUTION", "2");
                } else if (field.equals("LARGE")) {
                    host.setOption("RESOLUTION", "3");
                }
            }
            // Size and colour count are read from the host again after the options above were set.
            cols = this.host.getCols();
            rows = this.host.getRows();
            colorCount = this.host.getColorCount();
            totalCells = cols * rows - rows / 2;
            halfCells = totalCells >> 1;
            int m;
            int n;
            // Arrays are reallocated only when the size changed; reading grid[0] needs at least
            // one column.
            if (!(cols == grid.length && rows == grid[0].length)) {
                grid = new byte[cols][];
                scratch = new byte[cols][];
                stamps = new int[cols][];
                marks = new byte[cols][];
                for (int i = 0; i < cols; i++) {
                    grid[i] = new byte[rows];
                    scratch[i] = new byte[rows];
                    stamps[i] = new int[rows];
                    marks[i] = new byte[rows];
                }
                stack = new int[3 * cols * rows];
            }
            for (int k = 0; k < cols; k++) {
                for (int j = 0; j < rows; j++) {
                    // Cells are filled column by column, from the stream in that order or at
                    // random in 0..colorCount-1.
                    n =
                            stream != null
                                    ? stream.readByte()
                                    : Math.abs(rng.nextInt()) % colorCount;
                    grid[k][j] = (byte) n;
                    stamps[k][j] = 0;
                    marks[k][j] = 0;
                }
            }
            running = true;
            halfCols = cols / 2;
            // Starts up to cols/2 random lit cycles; stamp 1 makes them step on the first timer
            // pass once p exceeds 201, and repeated picks start fewer.
            for (int i = 0; i < halfCols; i++) {
                m = Math.abs(rng.nextInt()) % cols;
                n = Math.abs(rng.nextInt()) % rows;
                stamps[m][n] = 1;
            }
            score2 = 0;
            score1 = 0;
            lastScore1 = 0;
            lastScore2 = 0;
            // Four distinct values, so the repeated-move test in isGameOver cannot hold until each
            // side has moved twice.
            lastMove1 = -1;
            prevMove1 = -2;
            lastMove2 = -3;
            prevMove2 = -4;
            color1 = (byte) (grid[0][rows - 1] % BoardConstants.COLOR_BASE);
            color2 = (byte) (grid[cols - 1][0] % BoardConstants.COLOR_BASE);
            // The corner colours must differ; the clash is settled before the copy below, so side
            // 2's neighbour takes the new colour.
            if (color1 == color2) {
                color2 = (byte) ((color2 + 1) % colorCount);
                grid[cols - 1][0] = color2;
            }
            // Each corner's neighbour gets the corner's colour, so each side starts with a region
            // of at least two cells.
            grid[0][rows - 2] = grid[0][rows - 1];
            grid[cols - 2][1] = grid[cols - 1][0];
            state = 1;
            host.dispatch(3, 0);
            changed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFinish() {
        // nothing
    }

    private void onCancel() {
        // nothing
    }

    /**
     * Counts cells joined to the side's corner that share its colour, ignoring light offsets; it
     * works on scratch, so grid is untouched.
     */
    private int countRegion(int side) {
        int col = (side == 1) ? 0 : cols - 1;
        int row = (side == 1) ? rows - 1 : 0;
        int color = grid[col][row] % BoardConstants.COLOR_BASE;
        copyGrid(grid, scratch);
        return floodCount(scratch, col, row, (byte) color);
    }

    /**
     * Depth-first fill on a staggered grid: an even row links to (x-1, y±1) and (x, y±1), an odd
     * row to (x+1, y±1) and (x, y±1), and an odd row's last column counts as absent.
     */
    private int floodCount(byte[][] buf, int col, int row, byte color) {
        int max = cols - 1;
        int size = 0;
        int top = 0;

        stack[0] = col;
        stack[1] = row;

        // depth-first walk; top points at the entry (col, row) being taken off the stack
        for (; top >= 0; top -= 2) {
            final int x = stack[top];
            final int y = stack[top + 1];
            final byte fill = (byte) (buf[x][y] % BoardConstants.COLOR_BASE);
            // Marking -1 before the test stops further pushes; a cell pushed twice before its
            // visit reads -1 on the second pop and is not counted again.
            buf[x][y] = (byte) -1;

            if (fill == color) {
                boolean half = (y % 2) == 1;
                if (!(x == max && half)) {
                    ++size;
                    final int xv = x + 1;
                    final int xn = x - 1;
                    final int yv = y + 1;
                    final int yn = y - 1;
                    final int z = (!half) ? xn : xv;

                    // The first push reuses the slot of the entry just popped; with k pushes, top
                    // ends k - 1 entries higher after the loop's top -= 2.
                    if (z < cols && z >= 0 && yn >= 0 && buf[z][yn] != -1) {
                        stack[top] = z;
                        stack[top + 1] = yn;
                        top += 2;
                    }

                    if (z < cols && z >= 0 && yv < rows && buf[z][yv] != -1) {
                        stack[top] = z;
                        stack[top + 1] = yv;
                        top += 2;
                    }

                    if (yv < rows && buf[x][yv] != -1) {
                        stack[top] = x;
                        stack[top + 1] = yv;
                        top += 2;
                    }

                    if (yn >= 0 && buf[x][yn] != -1) {
                        stack[top] = x;
                        stack[top + 1] = yn;
                        top += 2;
                    }
                }
            }
        }
        return size;
    }

    /**
     * Repaints in grid, with mask, the region of the given colour in buf (a copy of the snapshot),
     * but only cells fewer than iters steps from the start; returns false if a region cell sat
     * exactly at the budget's edge.
     */
    private boolean floodPaint(
            byte[][] buf,
            final int col,
            final int row,
            final int color,
            byte mask,
            final int iters) {
        int max = cols - 1;
        boolean ok = true;
        int top = 0;
        stack[0] = col;
        stack[1] = row;
        stack[2] = iters;
        // depth-first walk; each entry is (col, row, steps left)
        for (; top >= 0; top -= 3) {
            final int m = stack[top];
            final int n = stack[top + 1];
            final int l = stack[top + 2];
            final byte fill = (byte) (buf[m][n] % BoardConstants.COLOR_BASE);
            buf[m][n] = (byte) -1;
            boolean half = (n % 2) == 1;
            if (fill == color && !(m == max && half)) {
                if (l == 0) {
                    ok = false;
                } else {
                    // Cells already showing mask are left alone.
                    if (grid[m][n] % BoardConstants.COLOR_BASE != mask) {
                        byte value = grid[m][n];
                        grid[m][n] = mask;
                        // Re-adds COLOR_BASE, so a lit cell stays lit after the repaint.
                        if (value >= BoardConstants.COLOR_BASE) {
                            grid[m][n] += BoardConstants.COLOR_BASE;
                        }
                    }
                    final int xv = m + 1;
                    final int xn = m - 1;
                    final int yv = n + 1;
                    final int yn = n - 1;
                    final int z = (!half) ? xn : xv;
                    final int xm = l - 1;

                    if (z < cols && z >= 0 && yn >= 0 && buf[z][yn] != -1) {
                        stack[top] = z;
                        stack[top + 1] = yn;
                        stack[top + 2] = xm;
                        top += 3;
                    }

                    if (z < cols && z >= 0 && yv < rows && buf[z][yv] != -1) {
                        stack[top] = z;
                        stack[top + 1] = yv;
                        stack[top + 2] = xm;
                        top += 3;
                    }

                    if (yv < rows && buf[m][yv] != -1) {
                        stack[top] = m;
                        stack[top + 1] = yv;
                        stack[top + 2] = xm;
                        top += 3;
                    }

                    if (yn >= 0 && buf[m][yn] != -1) {
                        stack[top] = m;
                        stack[top + 1] = yn;
                        stack[top + 2] = xm;
                        top += 3;
                    }
                }
            }
        }

        return ok;
    }

    /**
     * Like floodPaint but with no colour test: every reachable cell with steps left is painted,
     * spreading a wave of mask outward from the corner.
     */
    private boolean floodMark(byte[][] buf, final int col, final int row, byte mask, final int iters) {
        int max = cols - 1;
        boolean ok = true;
        int top = 0;

        stack[0] = col;
        stack[1] = row;
        stack[2] = iters;

        // depth-first walk; each entry is (col, row, steps left)
        for (; top >= 0; top -= 3) {
            final int m = stack[top];
            final int n = stack[top + 1];
            final int l = stack[top + 2];
            final byte fill = (byte) (buf[m][n] % BoardConstants.COLOR_BASE);
            buf[m][n] = (byte) -1;
            boolean half = (n % 2) == 1;

            if (l == 0) {
                ok = false;
            } else if (!(m == max && half)) {
                byte value = grid[m][n];
                grid[m][n] = mask;
                if (value >= BoardConstants.COLOR_BASE) {
                    grid[m][n] += BoardConstants.COLOR_BASE;
                }

                final int xv = m + 1;
                final int xn = m - 1;
                final int yv = n + 1;
                final int yn = n - 1;
                final int z = (!half) ? xn : xv;
                final int xm = l - 1;

                if (z < cols && z >= 0 && yn >= 0 && buf[z][yn] != -1) {
                    stack[top] = z;
                    stack[top + 1] = yn;
                    stack[top + 2] = xm;
                    top += 3;
                }

                if (z < cols && z >= 0 && yv < rows && buf[z][yv] != -1) {
                    stack[top] = z;
                    stack[top + 1] = yv;
                    stack[top + 2] = xm;
                    top += 3;
                }

                if (yv < rows && buf[m][yv] != -1) {
                    stack[top] = m;
                    stack[top + 1] = yv;
                    stack[top + 2] = xm;
                    top += 3;
                }

                if (yn >= 0 && buf[m][yn] != -1) {
                    stack[top] = m;
                    stack[top + 1] = yn;
                    stack[top + 2] = xm;
                    top += 3;
                }
            }
        }

        return ok;
    }

    /**
     * Copies the first rows entries of the first cols columns; both arrays must be at least that
     * large.
     */
    private void copyGrid(byte[][] src, byte[][] dest) {
        for (int i = 0; i < cols; i++) {
            System.arraycopy(src[i], 0, dest[i], 0, rows);
        }
    }

    /**
     * True when a side holds more than half the cells, both hold exactly half, or both sides
     * repeated their colour; e.g. with 76 cells, a region of 39 ends the game.
     */
    private boolean isGameOver() {
        return (lastScore1 > halfCells)
                || (lastScore2 > halfCells)
                || (lastScore1 == lastScore2 && lastScore2 == halfCells)
                || (lastMove2 == prevMove2 && lastMove1 == prevMove1);
    }

    /**
     * Side 1's wave (state 5) is chosen when side 2 holds at most half, there is no exact tie, and
     * either the game did not end by repeats or side 1 has more cells; everything else gives side
     * 2's wave (state 6).
     */
    private void endGame() {
        host.setPhase((byte) 104);
        counter = 1;
        if (lastScore2 <= halfCells
                && (lastScore1 != lastScore2 || lastScore2 != halfCells)
                && (lastMove2 != prevMove2 || lastMove1 != prevMove1 || lastScore2 < lastScore1)) {
            // The first wave colour is 1, or 0 when the side already shows 1, so the first wave
            // changes the board.
            pickedColor = (byte) (color1 == 1 ? 0 : 1);
            state = 5;
        } else {
            pickedColor = (byte) (color2 == 1 ? 0 : 1);
            state = 6;
        }
        host.dispatch(3, 0);
    }

    /**
     * Starts the repaint for side 1 (state 3) or side 2 (state 4); any other side value does
     * nothing.
     */
    private void applyMove(int side, byte packedMove, int flags) {
        switch (side) {
            case 1 :
                state = 3;

                lastMove1 = prevMove1;
                prevMove1 = packedMove;
                host.dispatch(1, 0);
                pickedColor = (byte) (packedMove % BoardConstants.COLOR_BASE);
                counter = 1;
                moveFlag = 0;
                // Snapshot that processState re-reads every frame as the original colours.
                copyGrid(grid, marks);
                break;
            case 2 :
                state = 4;

                lastMove2 = prevMove2;
                prevMove2 = packedMove;
                host.dispatch(2, 0);

                pickedColor = (byte) (packedMove % BoardConstants.COLOR_BASE);
                counter = 1;
                moveFlag = 0;
                copyGrid(grid, marks);
                break;
        }
    }
}
