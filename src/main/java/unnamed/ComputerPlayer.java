/*
 * Plays one or both sides of a two-player game on a grid with six neighbours per cell, in which a
 * move picks a color and recolors the region grown from that player's corner. Turn detection runs
 * in tick. When the model's turn marker becomes this player's, stepSearch reads the board and uses
 * the phase field to hand the work to the worker thread started in the constructor. The worker
 * writes bestMove by a greedy region-size comparison or a depth-limited max-min search, and a
 * later tick submits it through the model's move listener. The board, copy, snapshots and queue
 * arrays are scratch space that each fill and count overwrites, so only one computation may use
 * them at a time. moveCount, the colors and the mode are set only by loadSettings.
 */
package unnamed;

import java.util.Random;

// An AI-player for the game. It observes the board and generates moves when it's its
// turn. The difficulty selects the strategy: 2-5 search ahead with depth 0-3,
// any other value picks the move that grows the own region most.
public class ComputerPlayer implements MessageHandler, Animation, Runnable {
    private GameContext context;
    private GameModel2 model;
    private final Random random;
    /**
     * Turn marker from the model seen on the previous tick; a change to this player's marker
     * starts a new move.
     */
    private int lastValue;
    private int pendingMove;
    /**
     * Number of colors, set by loadSettings; moves are the color indexes 0 to moveCount-1.
     */
    private int moveCount;
    private int difficulty;
    /**
     * Player setup from setupGameMode: 1 computer against computer, 2 computer moves second, 3
     * computer moves first, 4 no computer play, which makes tick return at once.
     */
    private int mode;
    /**
     * Stack of (row, col) pairs for countRegion and markRegion, with room for one pair per board
     * cell.
     */
    private int[] queue;
    /**
     * board and copy are scratch grids: fills mark the cells they visit in board with -1 and write
     * their results into copy.
     */
    private byte[][] board;
    private byte[][] copy;
    /**
     * Board state per search level; level n+1 holds level n after one own move and one reply, so
     * depth 3 uses indexes 0 to 3.
     */
    private byte[][][] snapshots;
    /**
     * Own region size for each color, filled by chooseBestMove.
     */
    private int[] scores;
    private int rows;
    private int cols;
    private int targetRow;
    private int targetCol;
    /**
     * Squared grid distance; in chooseBestMove it holds the smallest distance found so far from
     * the own region to the enemy corner, used to break ties.
     */
    private int targetDistance;
    /**
     * Color for the next move; written by the worker and read by the game thread once phase is 1.
     */
    private int bestMove;
    /**
     * Handoff state: 3 means the board must be read, 2 means the worker is searching, and 1 means
     * bestMove is ready to submit.
     */
    private int phase;
    /**
     * Keeps the worker loop running; cleared, with a notify, by the mode 2, phase 10 message.
     */
    private boolean active;
    /**
     * Wall-clock time in milliseconds after which evaluateMove stops searching.
     */
    private long deadline;
    /**
     * Cancel flag: set by loadSettings so a running search stops and its result is not submitted;
     * cleared when stepSearch starts a new move.
     */
    private boolean searching;
    /**
     * Color index of this player's corner, 1 or 2; selfTurn is the matching turn marker of the
     * model.
     */
    private byte selfColor;
    private byte enemyColor;
    private byte selfTurn;
    private byte enemyTurn;

    /**
     * Registers for messages and starts the worker at once; the worker then blocks in run until
     * stepSearch notifies it.
     */
    public ComputerPlayer(GameContext context, GameModel2 model) {
        this.context = context;
        this.model = model;
        this.context.addListener(this);
        this.random = new Random(System.currentTimeMillis());
        // rows takes the context's column count and cols its row count; loadSettings reads them
        // the same way, so the two stay in step.
        this.rows = this.context.getCols();
        this.cols = this.context.getRows();
        this.board = new byte[this.rows][];
        this.copy = new byte[this.rows][];
        this.snapshots = new byte[5][][];
        for (int n = 0; n < this.snapshots.length; ++n) {
            this.snapshots[n] = new byte[this.rows][];
            for (int n2 = 0; n2 < this.rows; ++n2) {
                this.snapshots[n][n2] = new byte[this.cols];
            }
        }
        this.scores = new int[BoardConstants.COLOR_COUNT];
        this.queue = new int[2 * this.rows * this.cols];
        for (int n3 = 0; n3 < this.rows; ++n3) {
            this.board[n3] = new byte[this.cols];
            this.copy[n3] = new byte[this.cols];
        }
        this.active = true;
        this.context.startWorker(this);
    }

    @Override
    public void tick(int time) {
        if (this.mode == 4) {
            return;
        }
        // Turns are checked only while the context is in phase 103; that empty case falls out of
        // the switch to checkTurn.
        switch (this.context.getPhase()) {
        default: {
            return;
        }
        case 103: 
        }
        this.checkTurn(time);
    }

    @Override
    public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase) {
        // Mode 4 with phase 101 reloads the size, colors, difficulty and players.
        switch (mode) {
        case 4: {
            switch (phase) {
            case 101: {
                this.loadSettings();
            }
            }
            break;
        }
        }
        switch (mode) {
        case 2: {
            if (phase != 10) break;
            // The worker wakes, runs one more pass and then leaves its loop because active is
            // false.
            synchronized (this) {
                this.active = false;
                this.notify();
            }
            break;
        }
        }
        switch (previousPhase) {
        case 104: {
            this.onIdle();
        }
        }
    }

    @Override
    public void onText(String name, String value, String previousValue) {
        // run reads the new difficulty on its next pass.
        if (name.equals("DIFFICULTY")) {
            this.difficulty = this.context.getDifficulty();
        }
    }

    /**
     * Compares the model's turn marker with the one seen before to detect the start of this
     * player's turn; each tick during the turn then advances stepSearch.
     */
    private void checkTurn(int time) {
        byte current = this.model.getMode();
        if (this.lastValue != current) {
            // Phase 3 is set only on the change into this player's turn, so later ticks do not
            // restart a search already handed off.
            if (current != this.getEnemyTurn() && current == this.getSelfTurn()) {
                this.phase = 3;
                this.pendingMove = time;
            }
            this.lastValue = current;
        }
        if (current == this.getSelfTurn()) {
            this.stepSearch(time);
        }
    }

    /**
     * Game-thread half of the handoff: in phase 3 it reads the board and wakes the worker, in
     * phase 1 it submits bestMove, and it leaves phase 2 alone while the worker runs.
     */
    private void stepSearch(int time) {
        int i;
        switch (this.phase) {
        case 3: {
            this.searching = false;
            this.readBoard(this.board);
            this.targetRow = this.edgeRow(this.getSelfColor());
            this.targetCol = this.edgeCol(this.getSelfColor());
            // Squared distance between the two corners; with rows 10 and cols 20, corners (0, 19)
            // and (9, 0) give 81 + 361 = 442.
            this.targetDistance = (this.targetRow - this.edgeRow(this.getEnemyColor())) * (this.targetRow - this.edgeRow(this.getEnemyColor())) + (this.targetCol - this.edgeCol(this.getEnemyColor())) * (this.targetCol - this.edgeCol(this.getEnemyColor()));
            // The default move is the color already at the own corner; it stays unless a search
            // writes another.
            this.bestMove = this.board[this.targetRow][this.targetCol];
            i = 0;
            while (i < this.scores.length) {
                this.scores[i] = 0;
                ++i;
            }
            // phase must be 2 before the notify so that run finds a live request and can move it
            // to 1 when done.
            synchronized (this) {
                this.phase = 2;
                this.notify();
            }
            break;
        }
        case 1: {
            // If loadSettings set the cancel flag in the meantime, the result is dropped and phase
            // 3 starts over.
            if (!this.searching) {
                this.model.getMoveListener().update(this.getSelfColor(), this.bestMove, time);
                this.swapColors();
            }
            synchronized (this) {
                this.phase = 3;
            }
        }
        }
    }

    /**
     * Worker loop: each notify runs one search chosen by difficulty, and the result is marked
     * ready only if phase is still 2, so a reset to 3 during the search discards it.
     */
    @Override
    public void run() {
        do {
            synchronized (this) {
                try {
                    this.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            switch (this.difficulty) {
            case 2: {
                this.beginSearch(0);
                break;
            }
            case 3: {
                this.beginSearch(1);
                break;
            }
            case 4: {
                this.beginSearch(2);
                break;
            }
            case 5: {
                this.beginSearch(3);
                break;
            }
            default: {
                this.chooseBestMove();
            }
            }
            synchronized (this) {
                // continue in a do-while jumps to the active test.
                if (this.phase != 2) continue;
                this.phase = 1;
            }
        } while (this.active);
    }

    /**
     * For each color, reads a fresh board, recolors the own region and counts the grown region. It
     * picks the largest count but not the enemy's current color, then prefers the color whose
     * region comes closest to the enemy corner among the others with the same count. Example:
     * colors 0 and 3 both give 14 cells and reach squared distances 52 and 40, so color 3 wins.
     */
    private void chooseBestMove() {
        int distance;
        int size;
        int move;
        for (move = 0; move < this.moveCount; ++move) {
            this.readBoard(this.board);
            this.copyBoard(this.board, this.copy);
            // markRegion uses board as its visited map and writes the recolored region into copy;
            // the old-color argument is read before the call changes board.
            this.markRegion(this.board, this.edgeRow(this.getSelfColor()), this.edgeCol(this.getSelfColor()), (byte) move, this.board[this.edgeRow(this.getSelfColor())][this.edgeCol(this.getSelfColor())]);
            size = this.countRegion(this.copy, this.edgeRow(this.getSelfColor()), this.edgeCol(this.getSelfColor()), (byte) move);
            this.scores[move] = size;
        }
        for (move = 0; move < this.moveCount; ++move) {
            // The strict comparison keeps the lowest index among equal sizes; scores[bestMove]
            // starts at the size for the default move from stepSearch.
            if (this.scores[move] <= this.scores[this.bestMove] || move == this.model.getColor(this.getEnemyColor())) continue;
            this.bestMove = move;
        }
        this.readBoard(this.board);
        this.copyBoard(this.board, this.copy);
        this.markRegion(this.board, this.edgeRow(this.getSelfColor()), this.edgeCol(this.getSelfColor()), (byte) this.bestMove, this.board[this.edgeRow(this.getSelfColor())][this.edgeCol(this.getSelfColor())]);
        // shortestPath also uses copy as its visited map, so each distance needs a fresh read.
        this.targetDistance = this.shortestPath(this.copy, this.edgeRow(this.getSelfColor()), this.edgeCol(this.getSelfColor()), (byte) this.bestMove);
        move = 0;
        while (move < this.moveCount) {
            // Only colors with exactly the best count, and neither player's current color, are
            // compared by distance.
            if (!(move == this.bestMove || move == this.model.getColor(this.getEnemyColor()) || move == this.model.getColor(this.getSelfColor()) || this.scores[move] != this.scores[this.bestMove])) {
                this.readBoard(this.board);
                this.copyBoard(this.board, this.copy);
                this.markRegion(this.board, this.edgeRow(this.getSelfColor()), this.edgeCol(this.getSelfColor()), (byte) move, this.board[this.edgeRow(this.getSelfColor())][this.edgeCol(this.getSelfColor())]);
                distance = this.shortestPath(this.copy, this.edgeRow(this.getSelfColor()), this.edgeCol(this.getSelfColor()), (byte) move);
                if (this.targetDistance > distance) {
                    this.targetDistance = distance;
                    this.bestMove = move;
                }
            }
            ++move;
        }
    }

    /**
     * The timeout is taken in seconds; the whole board goes into snapshot 0, and bestMove comes
     * from the top-level evaluateMove call.
     */
    private void beginSearch(int depth) {
        this.deadline = System.currentTimeMillis() + this.context.getTimeout() * 1000;
        this.readBoard(this.snapshots[0]);
        this.evaluateMove(0, depth);
    }

    // Smallest squared distance from the region of the given color to the enemy's corner
    private int shortestPath(byte[][] field, int row, int col, byte color) {
        // Integer.MAX_VALUE is returned for a start cell that is off the region or already
        // visited.
        int best = 0x7FFFFFFF;
        // The last row has no cell in odd columns, so that position is skipped.
        if (row == this.rows - 1 && col % 2 == 1) {
            return best;
        }
        int cell = field[row][col];
        if (cell == -1) {
            return best;
        }
        // Marking before recursing keeps the depth-first walk from revisiting a cell; field is
        // left full of -1, so it must be a scratch copy.
        field[row][col] = -1;
        if (cell == color) {
            // With the enemy corner at (9, 0), cell (3, 4) gives 36 + 16 = 52.
            best = (row - this.edgeRow(this.getEnemyColor())) * (row - this.edgeRow(this.getEnemyColor())) + (col - this.edgeCol(this.getEnemyColor())) * (col - this.edgeCol(this.getEnemyColor()));
            int next = row + 1;
            int prev = row - 1;
            int right = col + 1;
            int left = col - 1;
            // Six neighbours: left and right in the same row, plus left and right one row up for
            // even columns or one row down for odd ones.
            int sideRow = col % 2 == 0 ? prev : next;
            if (sideRow < this.rows && sideRow >= 0 && left >= 0) {
                best = Math.min(this.shortestPath(field, sideRow, left, color), best);
            }
            if (sideRow < this.rows && sideRow >= 0 && right < this.cols) {
                best = Math.min(this.shortestPath(field, sideRow, right, color), best);
            }
            if (right < this.cols) {
                best = Math.min(this.shortestPath(field, row, right, color), best);
            }
            if (left >= 0) {
                best = Math.min(this.shortestPath(field, row, left, color), best);
            }
        }
        return best;
    }

    // Counts the cells of the given color connected to (row, col); queue serves as a stack of (row, col) pairs
    private int countRegion(byte[][] field, int row, int col, byte color) {
        int lastRow = this.rows - 1;
        int count = 0;
        int top = 0;
        this.queue[0] = row;
        this.queue[1] = col;
        // Each pass pops the pair at top and may reuse its slot for the first neighbour pushed;
        // top -= 2 then points at the last pair pushed.
        for (; top >= 0; top -= 2) {
            int r = this.queue[top];
            int c = this.queue[top + 1];
            byte cell = field[r][c];
            // Each popped cell is marked -1 whatever its color, so a cell pushed twice is counted
            // once, since the later pop reads -1 instead of the color.
            field[r][c] = -1;
            if (cell == color) {
                int parity = c % 2;
                // The missing cell at the bottom of odd columns is neither counted nor expanded.
                if (r != lastRow || parity != 1) {
                    ++count;
                    int next = r + 1;
                    int prev = r - 1;
                    int right = c + 1;
                    int left = c - 1;
                    int sideRow = parity == 0 ? prev : next;
                    if (sideRow < this.rows && sideRow >= 0 && left >= 0 && field[sideRow][left] != -1) {
                        this.queue[top] = sideRow;
                        this.queue[top + 1] = left;
                        top += 2;
                    }
                    if (sideRow < this.rows && sideRow >= 0 && right < this.cols && field[sideRow][right] != -1) {
                        this.queue[top] = sideRow;
                        this.queue[top + 1] = right;
                        top += 2;
                    }
                    if (right < this.cols && field[r][right] != -1) {
                        this.queue[top] = r;
                        this.queue[top + 1] = right;
                        top += 2;
                    }
                    if (left >= 0 && field[r][left] != -1) {
                        this.queue[top] = r;
                        this.queue[top + 1] = left;
                        top += 2;
                    }
                }
            }
        }
        return count;
    }

    // Recolors the region of oldColor connected to (row, col) with newColor in copy
    private void markRegion(byte[][] field, int row, int col, byte newColor, byte oldColor) {
        int lastRow = this.rows - 1;
        int top = 0;
        this.queue[0] = row;
        this.queue[1] = col;
        for (; top >= 0; top -= 2) {
            int r = this.queue[top];
            int c = this.queue[top + 1];
            byte cell = field[r][c];
            field[r][c] = -1;
            if (cell == oldColor) {
                int parity = c % 2;
                if (r != lastRow || parity != 1) {
                    // Results go to this.copy rather than field, so callers copy field into copy
                    // first; cells outside the region keep their values there.
                    this.copy[r][c] = newColor;
                    int next = r + 1;
                    int prev = r - 1;
                    int right = c + 1;
                    int left = c - 1;
                    int sideRow = parity == 0 ? prev : next;
                    if (sideRow < this.rows && sideRow >= 0 && left >= 0 && field[sideRow][left] != -1) {
                        this.queue[top] = sideRow;
                        this.queue[top + 1] = left;
                        top += 2;
                    }
                    if (sideRow < this.rows && sideRow >= 0 && right < this.cols && field[sideRow][right] != -1) {
                        this.queue[top] = sideRow;
                        this.queue[top + 1] = right;
                        top += 2;
                    }
                    if (right < this.cols && field[r][right] != -1) {
                        this.queue[top] = r;
                        this.queue[top + 1] = right;
                        top += 2;
                    }
                    if (left >= 0 && field[r][left] != -1) {
                        this.queue[top] = r;
                        this.queue[top + 1] = left;
                        top += 2;
                    }
                }
            }
        }
    }

    // Tries each own move against each enemy reply and keeps the move with the best worst case in bestMove
    private int evaluateMove(int level, int depth) {
        // Lets the game thread run between search nodes.
        Thread.yield();
        int best = Integer.MIN_VALUE;
        int selfRow = this.edgeRow(this.getSelfColor());
        int selfCol = this.edgeCol(this.getSelfColor());
        int enemyRow = this.edgeRow(this.getEnemyColor());
        int enemyCol = this.edgeCol(this.getEnemyColor());
        boolean timedOut = false;
        // Starts as the own corner's current color, so after a timeout an unchanged choice shows
        // that no move was chosen.
        byte choice = this.snapshots[level][selfRow][selfCol];
        search: for (int move = 0; move < this.moveCount; ++move) {
            int worst = Integer.MAX_VALUE;
            // Colors now at either corner are not tried as own moves; replies skip only the own
            // move's color.
            if (move == this.snapshots[level][enemyRow][enemyCol] || move == this.snapshots[level][selfRow][selfCol]) continue;
            for (int reply = 0; reply < this.moveCount; ++reply) {
                if (move == reply) continue;
                int value;
                if (depth == 0) {
                    this.copyBoard(this.snapshots[level], this.board);
                    this.copyBoard(this.board, this.copy);
                    this.markRegion(this.board, selfRow, selfCol, (byte) move, this.board[selfRow][selfCol]);
                    // Each fill and count marks the cells it visits with -1, so each one starts
                    // from a fresh copy of the board.
                    this.copyBoard(this.copy, this.board);
                    this.markRegion(this.board, enemyRow, enemyCol, (byte) reply, this.board[enemyRow][enemyCol]);
                    this.copyBoard(this.copy, this.board);
                    // Java evaluates the left count first, and it uses copy up, so the right count
                    // runs on board, which holds the same position. Example: 20 own cells against
                    // 17 enemy cells scores 3.
                    value = this.countRegion(this.copy, selfRow, selfCol, this.copy[selfRow][selfCol]) - this.countRegion(this.board, enemyRow, enemyCol, this.board[enemyRow][enemyCol]);
                } else {
                    this.copyBoard(this.snapshots[level], this.board);
                    this.copyBoard(this.board, this.copy);
                    this.markRegion(this.board, selfRow, selfCol, (byte) move, this.board[selfRow][selfCol]);
                    this.copyBoard(this.copy, this.board);
                    this.markRegion(this.board, enemyRow, enemyCol, (byte) reply, this.board[enemyRow][enemyCol]);
                    // The next level gets the position after this move and reply before the
                    // recursive call reuses board and copy.
                    this.copyBoard(this.copy, this.snapshots[level + 1]);
                    value = this.evaluateMove(level + 1, depth - 1);
                    // Only this branch checks the deadline, so a depth-0 search always finishes;
                    // once a deeper level breaks, each level above meets the same condition and
                    // breaks too.
                    if (this.deadline < System.currentTimeMillis() || this.searching) {
                        timedOut = true;
                        break search;
                    }
                }
                // The reply that is worst for this player is kept (min), then the move whose worst
                // case is best (max).
                if (value >= worst) continue;
                worst = value;
            }
            if (worst <= best) continue;
            best = worst;
            choice = (byte) move;
        }
        // If time ran out before any move was chosen, a random start index steps forward to the
        // first color held by neither corner. Example: with 6 colors, nextInt() % 6 = -4 gives
        // index 4, then 5, 0 and so on.
        if (timedOut && choice == this.snapshots[level][selfRow][selfCol]) {
            int randomValue = this.random.nextInt() % this.moveCount;
            int index = randomValue > 0 ? randomValue : -randomValue;
            do {
                choice = (byte) (index++ % this.moveCount);
            } while (choice == this.snapshots[level][selfRow][selfCol] || choice == this.snapshots[level][enemyRow][enemyCol]);
        }
        // Each level writes bestMove, but the level-0 call returns last, so its choice is the one
        // stepSearch submits.
        this.bestMove = choice;
        return best;
    }

    /**
     * Runs on the settings message: re-reads the size and color count, reallocates the scratch
     * grids only when the size changed, and resets the turn handoff.
     */
    private void loadSettings() {
        this.rows = this.context.getCols();
        this.cols = this.context.getRows();
        this.moveCount = this.context.getColorCount();
        if (this.rows != this.board.length || this.cols != this.board[0].length) {
            this.board = new byte[this.rows][];
            this.copy = new byte[this.rows][];
            this.snapshots = new byte[5][][];
            this.queue = new int[2 * this.rows * this.cols];
            for (int i = 0; i < this.snapshots.length; ++i) {
                this.snapshots[i] = new byte[this.rows][];
                for (int j = 0; j < this.rows; ++j) {
                    this.snapshots[i][j] = new byte[this.cols];
                }
            }
            for (int i = 0; i < this.rows; ++i) {
                this.board[i] = new byte[this.cols];
                this.copy[i] = new byte[this.cols];
            }
        }
        // Taking the current marker as already seen keeps checkTurn from reporting it as a change;
        // phase 3 is set directly instead.
        this.lastValue = this.model.getMode();
        this.difficulty = this.context.getDifficulty();
        this.phase = 3;
        // Stops a search still running from before and keeps its result from being submitted.
        this.searching = true;
        this.setupGameMode();
    }

    private void onIdle() {
    }

    private void readBoard(byte[][] field) {
        for (int n = 0; n < this.rows; ++n) {
            for (int i = 0; i < this.cols; ++i) {
                // Only the remainder modulo COLOR_COUNT is kept, so fills compare colors alone.
                field[n][i] = (byte) (this.model.getCell(n, i) % BoardConstants.COLOR_COUNT);
            }
        }
    }

    private void copyBoard(byte[][] src, byte[][] dest) {
        for (int i = 0; i < this.rows; ++i) {
            System.arraycopy(src[i], 0, dest[i], 0, this.cols);
        }
    }

    private byte getSelfColor() {
        return this.selfColor;
    }

    private byte getSelfTurn() {
        return this.selfTurn;
    }

    private byte getEnemyColor() {
        return this.enemyColor;
    }

    private byte getEnemyTurn() {
        return this.enemyTurn;
    }

    /**
     * Color 2 owns the bottom-left corner (rows-1, 0), and any other color the top-right corner
     * (0, cols-1).
     */
    private int edgeRow(byte b) {
        switch (b) {
        case 2: {
            return this.rows - 1;
        }
        }
        return 0;
    }

    private int edgeCol(byte b) {
        switch (b) {
        case 2: {
            return 0;
        }
        }
        return this.cols - 1;
    }

    /**
     * Only in mode 1 does the player switch sides after each of its moves, so one instance plays
     * both colors in turn.
     */
    private void swapColors() {
        if (this.mode == 1) {
            switch (this.selfColor) {
            case 1: {
                this.selfColor = 2;
                this.enemyColor = 1;
                this.selfTurn = 2;
                this.enemyTurn = 1;
                break;
            }
            case 2: {
                this.selfColor = 1;
                this.enemyColor = 2;
                this.selfTurn = 1;
                this.enemyTurn = 2;
            }
            }
        }
    }

    /**
     * Maps the two player options to mode and colors; the computer's color and turn marker share
     * one value, 1 for the first player and 2 for the second.
     */
    private void setupGameMode() {
        String s = this.context.getOption("PLAYER1");
        String s2 = this.context.getOption("PLAYER2");
        if (s.equals("COMPUTER") && s2.equals("COMPUTER")) {
            this.mode = 1;
            this.selfColor = 1;
            this.enemyColor = 2;
            this.selfTurn = 1;
            this.enemyTurn = 2;
        } else if (s.equals("HUMAN") && s2.equals("COMPUTER")) {
            this.mode = 2;
            this.selfColor = 2;
            this.enemyColor = 1;
            this.selfTurn = 2;
            this.enemyTurn = 1;
        } else if (s.equals("COMPUTER") && s2.equals("HUMAN")) {
            this.mode = 3;
            this.selfColor = 1;
            this.enemyColor = 2;
            this.selfTurn = 1;
            this.enemyTurn = 2;
        } else if (s.equals("HUMAN") && s2.equals("HUMAN")) {
            this.mode = 4;
            this.selfColor = 1;
            this.enemyColor = 2;
            this.selfTurn = 1;
            this.enemyTurn = 2;
        } else if (s.equals("NETWORK") || s2.equals("NETWORK")) {
            this.mode = 4;
            this.selfColor = 1;
            this.enemyColor = 2;
            this.selfTurn = 1;
            this.enemyTurn = 2;
        } else {
            // For unknown options the mode and colors keep their previous values.
            System.out.println(new StringBuffer().append("CompPlayer:setupGameMode:ERROR:").append(s).append(":").append(s2).toString());
        }
    }
}
