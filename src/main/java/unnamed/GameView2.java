/*
 * Draws and drives the in-game screen around a scrollable board. The top strip shows status, the
 * turn clock, tile choices or a sweeping progress bar, and the bottom strip shows two percentage
 * score bars with player labels. The context calls onMessage on every mode or phase change, and
 * entering phase 101 of mode 4 runs startGame. startGame reads the player options, lays out the
 * bars, narrows the board and centres the viewport. While the phase is 103, tick polls keys and
 * the pointer, follows whose turn the model reports and applies decaying scroll velocity. Handlers
 * clear backgroundDirty or overlayDirty to have paint redraw the top or bottom strip once, and
 * paint sets the flag back to true after drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class GameView2 implements MessageHandler, Drawable, Animation
{
    private final GameContext gameContext;
    /**
     * Queried for whose turn it is (getMode), the colour each side holds, each side's score as a
     * percentage, and the listener that receives moves.
     */
    private final GameModel2 gameState;

    /**
     * Screen view shared through the context; its bounds are narrowed by startGame and onMessage
     * and restored by resetView.
     */
    private final ScreenView board;
    /**
     * Receives the scroll offset and view size as clip bounds after every key move, scroll tick or
     * resolution change.
     */
    private final DrawableGroup viewport;

    private final BitmapFont font;
    /**
     * A single tile row reused for both strips; paintBackground moves it to the strip's y before
     * painting it.
     */
    private final TiledLayer background;
    private final Image tileImage;

    /**
     * Side numbers 1 or 2, set together by setupGameMode and exchanged by swapSides. currentPlayer
     * is the side moves are sent for, and nextPlayer's colour is the one left out of the choice
     * list.
     */
    private byte currentPlayer;
    private byte nextPlayer;
    private byte humanSide;
    private byte otherSide;
    /**
     * Set to 1 to 4 by setupGameMode; 1 means both players are COMPUTER, which keeps the view in
     * scrolling mode and runs the progress animation on every turn.
     */
    private int gameMode;
    /**
     * Whole seconds left as last drawn; turnStartTime stays -1 until updateTimer records the first
     * tick of a turn.
     */
    private int timeLeft;
    private int turnStartTime;

    /**
     * Input mode: 1 makes keys and the pointer scroll the board, 2 makes them pick a tile in the
     * top strip.
     */
    private int mode;

    /**
     * Last value of gameState.getMode() seen by updateTurn. A change triggers the per-turn reset,
     * and values 5 and 6 stop the clock and switch the top strip to a player icon.
     */
    private int lastPlayer;
    private boolean backgroundDirty;
    private boolean overlayDirty;

    /**
     * Height in pixels of each strip; pointer y values at or below it, or at or beyond canvas
     * height minus it, count as strip touches rather than board touches.
     */
    private final int margin = 20;

    /**
     * Position 0 to 100 of the red chunk in the WAIT bar. It grows by 5 each time more than
     * tickInterval has passed, and past 100 it resets to 0 and direction flips, so the chunk
     * sweeps back and forth.
     */
    private int progress;
    private int direction;
    private int lastTick;
    private int tickInterval = 30;

    /**
     * Tile size of the strip background and the board's top and bottom offset in startGame; it has
     * the same value as margin.
     */
    private final int rowHeight = 20;

    /**
     * Score bar geometry, computed once per game by layoutBars from the canvas width and height.
     */
    private int barLeft;
    private int barRight;
    private int barTop;
    private int barWidth;

    /**
     * Pixels moved per scroll step, and also the amount updateScroll removes from each velocity
     * per tick.
     */
    private int scrollStep = 10;
    /**
     * Top-left corner of the visible board area; a negative value centres a board smaller than the
     * view.
     */
    private int scrollX;
    private int scrollY;

    private int viewHeight;
    private int viewWidth;

    /**
     * Pointer-driven scroll velocity, set to the touch offset from the view centre and decayed by
     * updateScroll.
     */
    private int velocityY;
    private int velocityX;

    /**
     * Colour count from the context; the choice list shows choiceCount - 1 entries because the
     * opponent's colour is skipped.
     */
    private int choiceCount;

    /**
     * Index into the shown choices, 0 to choiceCount - 2, not a colour index; FIRE maps it back to
     * a colour.
     */
    private int selection;

    /**
     * Previous mode and phase recorded by onMessage when mode 4 enters phase 101.
     */
    private byte lastEventA;
    private byte lastEventB;

    /**
     * Label text and label box for each player, filled by setupNames and layoutBars.
     */
    private final InfoBox player1Info = new InfoBox();
    private final InfoBox player2Info = new InfoBox();

    private int frameCounter;

    /**
     * Registers for mode and phase messages and builds the strip background; the side, timer and
     * scroll fields are only set up when startGame runs.
     */
    public GameView2(
            final GameContext gameContext,
            final GameModel2 gameState,
            final DrawableGroup viewport)
    {
        this.gameContext = gameContext;
        this.board = this.gameContext.getScreenView();
        this.gameState = gameState;
        this.viewport = viewport;
        this.gameContext.addListener(this);

        // Starts the progress chunk moving from left to right.
        this.direction = 1;

        this.font = this.gameContext.getFont(4);

        // One extra column covers the remainder when the width is not a multiple of rowHeight,
        // e.g. 130 / 20 = 6 columns plus 1 gives 7.
        final int layerColumns = (board.getCanvasWidth() / rowHeight) + 1;
        tileImage = this.gameContext.getFrame(1);
        // One row of rowHeight-square tiles cut from frame 1 of the context.
        background = new TiledLayer(layerColumns, 1, tileImage, rowHeight, rowHeight);

        // Only the first cell uses tile 21; every further column is filled with tile 23.
        background.setCell(0, 0, 21);
        for(int cell = 1; cell < layerColumns; ++cell)
            background.setCell(cell, 0, 23);
    }

    /**
     * Each strip is redrawn only while its flag is false, so most frames leave the strips alone.
     * The clip is widened to the whole canvas so the strips can be drawn whatever clip the caller
     * set, then restored for later drawables.
     */
    public void paint(final Graphics g)
    {
        if(!backgroundDirty)
        {
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipW = g.getClipWidth();
            final int clipH = g.getClipHeight();
            g.setClip(0, 0, board.getCanvasWidth(), board.getCanvasHeight());

            paintStatus(g);

            g.setClip(clipX, clipY, clipW, clipH);

            backgroundDirty = true;
        }

        if(!overlayDirty)
        {
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipW = g.getClipWidth();
            final int clipH = g.getClipHeight();

            g.setClip(0, 0, board.getCanvasWidth(), board.getCanvasHeight());

            paintPlayerBars(g);

            g.setClip(clipX, clipY, clipW, clipH);

            overlayDirty = true;
        }
    }

    /**
     * Drawn only while the context phase is one of 103 to 106.
     */
    public boolean isVisible()
    {
        final byte state = gameContext.getPhase();
        return (state == 103 ||
                state == 104 ||
                state == 105 ||
                state == 106);
    }

    /**
     * n is used as the current time: updateTimer compares it against tickInterval and divides
     * differences by 1000 to count seconds.
     */
    public void tick(final int n)
    {
        switch(gameContext.getPhase())
        {
            case 101:
            case 102:
                // FIRE leaves the waiting states 101 and 102 and starts play in state 103.
                if(board.getAction(n) == Canvas.FIRE)
                    gameContext.setPhase((byte) 103);
                break;
            // Input is read before updateTurn and updateScroll, so velocity set by a pointer press
            // is applied on the same tick.
            case 103:
                processTouch(n);
                updateTurn(n);
                updateScroll(n);
                break;
            default:
                break;
        }
    }

    /**
     * Each block below reacts on its own, so one message can trigger several of them.
     */
    public void onMessage(
            final byte mode,
            final byte phase,
            final byte previousMode,
            final byte previousPhase)
    {
        switch(mode)
        {
        case 4:
            // This inner switch has no break after it, so mode 4 falls through to the outer
            // default, which is harmless here.
            switch(phase)
            {
            case 101:
                startGame();
                break;
            default:
                break;
            }
        default:
            break;
        }

        if(mode == 2 &&
           previousMode == 4)
        {
            // Mode 2 after mode 4 gives the board its full height back, with no top or bottom
            // strips.
            board.setBounds(0, 0, board.getCanvasWidth(), board.getCanvasHeight());
        }

        if(mode == 4 &&
           previousMode == 2)
        {
            // Mode 4 after mode 2 sets aside margin pixels at the top and bottom for the strips
            // and forces both to be repainted.
            board.setBounds(
                0,
                margin,
                board.getCanvasWidth(),
                board.getCanvasHeight() - (2 * margin));

            backgroundDirty = false;
            overlayDirty = false;
            // The turn clock restarts at the next updateTimer call, so time spent outside mode 4
            // is not counted.
            turnStartTime = -1;
        }

        // Leaving phase 104 restores the full-screen board.
        switch(previousPhase)
        {
        case 104:
            resetView();
            break;
        default:
            break;
        }

        // Records the mode and phase the game was started from.
        if(mode == 4 &&
           phase == 101)
        {
            lastEventA = previousMode;
            lastEventB = previousPhase;
        }
    }

    public void onText(
            String name,
            String value,
            String previousValue)
    {
        // no text messages for this application
    }

    /**
     * A keyCode of 0 means no key. Key -1 sets phase 105, where MessageScreen is shown, and the
     * key is still handed to the mode handler. Keys and the pointer are both handled in the same
     * tick.
     */
    private void processTouch(final int time)
    {
        final int keyCode = board.getAction(time);

        if(keyCode != 0)
        {
            if(keyCode == -1)
                gameContext.setPhase((byte) 105);

            switch(mode)
            {
            case 1:
                moveView(keyCode, time);
                break;
            case 2:
                handleChoice(keyCode, time);
                break;
            default:
                break;
            }
        }

        // getPointer returns null when there is no pointer event; position[2] == 0 is treated
        // as a press or drag, and any other value as a second tap.
        final int[] touch = board.getPointer(time);
        if(touch != null)
        {
            switch(mode)
            {
            case 1:
                dragView(touch, time);
                break;
            case 2:
                handlePointer(touch, time);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Moves at most one scrollStep per axis per tick in the direction of the velocity, then decays
     * it. With scrollStep 10, velocity 35 moves once and becomes 25, then moves again and 15 drops
     * to 0, so two steps are taken in all.
     */
    private void updateScroll(final int time)
    {
        if(velocityX == 0 && velocityY == 0) return;

        if(velocityX > 0)
            moveView(Canvas.RIGHT, time);
        else if(velocityX < 0)
            moveView(Canvas.LEFT, time);

        if(velocityY > 0)
            moveView(Canvas.DOWN, time);
        else if(velocityY < 0)
            moveView(Canvas.UP, time);

        // velocity decays by one step per tick
        int velocityDirX = velocityX > 0 ? 1 : -1;
        // Sign of the velocity, with 0 kept as 0 so the subtraction below leaves a still axis
        // alone.
        velocityDirX = velocityX == 0 ? 0 : velocityDirX;

        velocityX += -velocityDirX * scrollStep;
        // Anything under two steps is zeroed, so the velocity never overshoots past 0 into the
        // opposite sign.
        velocityX = Math.abs(velocityX) < 2 * scrollStep ?
            0 : velocityX;

        int velocityDirY = velocityY > 0 ? 1 : -1;
        velocityDirY = velocityY == 0 ? 0 : velocityDirY;

        velocityY += -velocityDirY * scrollStep;
        velocityY = Math.abs(velocityY) < 2 * scrollStep ?
            0 : velocityY;
    }

    /**
     * Resets the input mode and repaint flags when gameState.getMode() changes. The human side
     * gets selection mode unless both sides are computers, the other side forces scrolling, values
     * 5 and 6 only repaint, and any other value after a human turn returns to scrolling.
     */
    private void updateTurn(final int time)
    {
        final byte currentMode = gameState.getMode();
        if(lastPlayer != currentMode)
        {
            if(currentMode == getHumanSide())
            {
                mode = (gameMode == 1) ? 1 : 2;
                backgroundDirty = false;
                // The cursor starts on the first shown choice at each human turn.
                selection = 0;
            }
            else if(currentMode == getOtherSide())
            {
                mode = 1;
                backgroundDirty = false;
                overlayDirty = false;
            }
            else if(currentMode == 5 || currentMode == 6)
            {
                backgroundDirty = false;
                overlayDirty = false;
            }
            else if(lastPlayer == getHumanSide())
            {
                mode = 1;
                backgroundDirty = false;
                overlayDirty = false;
            }

            // The bottom strip is redrawn on every change whatever the new value, and the turn
            // clock restarts.
            overlayDirty = false;
            turnStartTime = -1;

            lastPlayer = currentMode;
        }

        // Values 5 and 6 freeze both the clock and the progress animation.
        if(lastPlayer != 5 && lastPlayer != 6)
            updateTimer(time);
    }

    /**
     * The progress animation advances when it is not the human's turn, or on every turn when both
     * sides are computers. The clock counts down from the context timeout, for example timeout 30
     * with 12500 since the turn start gives 30 - 12 = 18, and it is clamped at 0.
     */
    private void updateTimer(final int time)
    {
        final byte state = gameState.getMode();

        if((state != getHumanSide() || gameMode == 1) && time - lastTick > tickInterval)
        {
            lastTick = time;
            progress += 5;

            if(progress > 100)
            {
                direction *= -1;
                progress = 0;
            }

            backgroundDirty = false;
        }

        if(state == getHumanSide() || state == getOtherSide())
        {
            if(turnStartTime == -1)
                turnStartTime = time;

            final int newTimeLeft = Math.max(gameContext.getTimeout() - ((time - turnStartTime) / 1000), 0);
            // The strip is redrawn only when the whole-second value changes.
            if(newTimeLeft != timeLeft)
            {
                timeLeft = newTimeLeft;
                backgroundDirty = false;

                // When the human's clock reaches 0, a move using the current player's own colour
                // is sent for them and the sides swap; this never happens when both sides are
                // computers.
                if(timeLeft == 0 && lastPlayer == getHumanSide() && gameMode != 1)
                {
                    final byte tile = gameState.getColor(getCurrentPlayer());
                    gameState.getMoveListener().update(getCurrentPlayer(), tile, time);
                    swapSides();
                }
            }
        }
    }

    /**
     * Handles one key in scrolling mode; updateScroll also calls it with direction keys. Every
     * path ends by sending the scroll offset to the viewport.
     */
    private void moveView(final int keyCode, final int time)
    {
        switch(keyCode)
        {
            case Canvas.DOWN:
            {
                // The scrollable height is (cellSize + 2) times half the rows, rounded up. For
                // example, 7 rows with cellSize 4 gives 6 * 4 = 24.
                final int maxscrollY = (gameContext.getCellSize() + 2) * ((gameContext.getRows() / 2) + (gameContext.getRows() % 2));
                // Steps down by scrollStep while that stays inside the board, otherwise moves just
                // to the edge. For example maxscrollY 300, viewHeight 240 and scrollY 55 give 305,
                // too far, so scrollY grows by 5 to 60.
                if(scrollY + viewHeight + scrollStep < maxscrollY)
                    scrollY += scrollStep;
                else if(scrollY + viewHeight < maxscrollY)
                    scrollY += maxscrollY - (scrollY + viewHeight);
                break;
            }
            case Canvas.UP:
                // Clamps at 0; a negative scrollY, set when the board is shorter than the view, is
                // left unchanged so the centring holds.
                if(scrollY - scrollStep >= 0)
                    scrollY -= scrollStep;
                else if(scrollY >= 0)
                    scrollY = 0;
                break;
            case Canvas.LEFT:
            {
                // Moves only while scrollX is above 0, so a centred board with a negative scrollX
                // stays put.
                scrollX -= (scrollX > 0 ? scrollStep : 0);
                break;
            }
            case Canvas.RIGHT:
            {
                // Board width is resolution times column count; stepping right stops once the
                // view's right edge reaches it.
                final int maxX = gameContext.getResolution() *
                    gameContext.getCols();

                scrollX += (scrollX + viewWidth) < maxX ? scrollStep : 0;
                break;
            }
            case Canvas.GAME_A:
            case Canvas.GAME_C:
                if(gameMode != 1)
                {
                    // GAME_A and GAME_C toggle to selection mode, but only on the human's turn
                    // and never when both sides are the computer.
                    mode = gameState.getMode() == getHumanSide() ? 2 : 1;

                    if(mode == 2)
                        backgroundDirty = false;
                }
                break;
            // GAME_B and GAME_D cycle the RESOLUTION option, which recentres the view and drops
            // the current scroll.
            case Canvas.GAME_B:
            case Canvas.GAME_D:
                cycleResolution();
                break;
        }

        // Applied for every key, including keys that moved nothing.
        viewport.setClipBounds(scrollX, scrollY, viewWidth, viewHeight);
    }

    /**
     * Selection-mode keys move the cursor with wrap-around over the choiceCount - 1 shown colours;
     * with choiceCount 5 selection runs 0 to 3, and RIGHT from 3 wraps to 0.
     */
    private void handleChoice(final int keyCode, final int time)
    {
        switch(keyCode)
        {
            case Canvas.LEFT:
            case Canvas.DOWN:
                selection = selection == 0 ? choiceCount - 2 : selection - 1;
                backgroundDirty = false;
                break;
            case Canvas.UP:
            case Canvas.RIGHT:
                selection = selection == choiceCount - 2 ? 0 : selection + 1;
                backgroundDirty = false;
                break;
            case Canvas.FIRE:
            {
                // The shown list skips the opponent's colour, so positions at or past it shift up
                // by one. With opponent colour 2, selection 2 plays tile 3 while selection 1 plays
                // tile 1.
                final int tile = (selection >= gameState.getColor(getOpponentSide())) ?
                    selection + 1 : selection;
                gameState.getMoveListener().update(getCurrentPlayer(), tile, time);
                // Restarts the WAIT animation at progress 0, with a full tickInterval before its
                // first step.
                lastTick = time;
                progress = 0;
                // Once the move is made, this falls through to GAME_A/GAME_C to go back to
                // scrolling mode.
                swapSides();
            }
            // DROPTHROUGH
            case Canvas.GAME_A:
            case Canvas.GAME_C:
                mode = 1;
                backgroundDirty = false;
                break;
            case Canvas.GAME_B:
            case Canvas.GAME_D:
                cycleResolution();
                break;
        }
    }

    /**
     * A press or drag inside the board area sets the velocity to the touch offset from the view
     * centre; a touch at x 100 in a 176-wide view gives velocityX 100 - 88 = 12.
     */
    private void dragView(final int[] position, final int time)
    {
        if(position[2] == 0 &&
           position[1] > margin &&
           position[1] < board.getCanvasHeight() - margin)
        {
            velocityX = position[0] - (viewWidth >> 1);
            velocityY = position[1] - (viewHeight >> 1);
        }
    }

    /**
     * Selection-mode pointer input: a press in the board area scrolls as in dragView, a press in
     * the top strip moves the cursor to the touched tile, and any other event there plays the
     * touched tile.
     */
    private void handlePointer(final int[] position, final int time)
    {
        if(position[2] == 0)
        {
            if(position[1] > margin &&
               position[1] < board.getCanvasHeight() - margin)
            {
                velocityX = position[0] - (viewWidth >> 1);
                velocityY = position[1] - (viewHeight >> 1);
            }
            else if(position[1] <= margin)
            {
                // Each shown tile gets a 10-pixel hit box, 13 pixels apart from x 45 on, between y
                // 11 and 21, with every edge exclusive; the opponent's colour takes no slot.
                final int touchLeft = 33 + 12;
                int x = 0;
                for(int i = 0; i < choiceCount; ++i)
                {
                    if(i == gameState.getColor(getOpponentSide()))
                        continue;

                    final int cellLeft = touchLeft + x;
                    final int cellRight = touchLeft + x + 10;
                    final int cellTop = 11;
                    final int cellBottom = 11 + 10;

                    if(position[0] > cellLeft &&
                       position[0] < cellRight &&
                       position[1] > cellTop &&
                       position[1] < cellBottom)
                    {
                        // Turns the colour index back into a position in the shown list, the
                        // reverse of the mapping in handleChoice's FIRE branch.
                        selection = gameState.getColor(getOpponentSide()) < i ? i - 1 : i;
                    }

                    x += 13;
                }
                // The top strip is redrawn even when no box was hit.
                backgroundDirty = false;
            }
        }
        else if(position[1] <= margin)
        {
            final int touchLeft = 33 + 12;
            int x = 0;
            for(int i = 0; i < choiceCount; ++i)
            {
                if(i == gameState.getColor(getOpponentSide()))
                    continue;

                final int cellLeft = touchLeft + x;
                final int cellRight = touchLeft + x + 10;
                final int cellTop = 11;
                final int cellBottom = 11 + 10;

                if(position[0] > cellLeft &&
                   position[0] < cellRight &&
                   position[1] > cellTop &&
                   position[1] < cellBottom)
                {
                    // Releasing over a cell plays that tile at once, without moving the selection
                    // cursor; as with FIRE, the sides then swap.
                    gameState.getMoveListener().update(getCurrentPlayer(), i, time);
                    swapSides();
                    backgroundDirty = false;
                    overlayDirty = false;
                }
                x += 13;
            }
        }
    }

    /**
     * Top strip: the background, then the player icon for values 5 and 6 or the clock otherwise,
     * then on the human's turn the mode text or the tile choices, and on other turns WAIT with the
     * sweeping progress bar.
     */
    private void paintStatus(final Graphics g)
    {
        final int color = g.getColor();
        final int width = board.getCanvasWidth();

        paintBackground(g, 0, 0);

        if(lastPlayer == 5 || lastPlayer == 6)
        {
            paintPlayerIcon(g);
        }
        else
        {
            paintTimer(g);
        }

        if(lastPlayer == getHumanSide() && gameMode != 1)
        {
            final int dy = ((margin - font.getHeight()) / 2);

            switch(mode)
            {
            case 1:
                font.draw(
                    g,
                    "SCROLLING",
                    3,
                    dy,
                    Graphics.LEFT | Graphics.TOP);
                break;
            case 2:
            {
                // draw label
                final String defaultLabel = "SELECT:";
                font.draw(
                    g,
                    defaultLabel,
                    3,
                    dy,
                    Graphics.LEFT | Graphics.TOP);

                final int oy = 5;
                int ox = font.getStringWidth(defaultLabel);

                // draw tile list
                for(int i = 0; i < choiceCount; ++i)
                {
                    if(i == gameState.getColor(getOpponentSide()))
                        continue;
                    // Tile i is cut from x i * 10, y 60 of the context background image and drawn
                    // 13 pixels after the previous shown tile.
                    g.drawRegion(
                        gameContext.getBackground(), i * 10, 60, 10, 10,
                        Sprite.TRANS_NONE, 4 + ox, oy, Graphics.LEFT | Graphics.TOP);
                    ox += 13;
                }

                // The cursor x counts shown slots, 4 plus the label width plus 13 per slot, so it
                // lands on the tile drawn for that slot.
                final int selectX = 4 + font.getStringWidth(defaultLabel) + (selection * 13);
                paintCursor(g, selectX, oy);
                break;
            }
            }
        }
        else if(lastPlayer != 5 && lastPlayer != 6)
        {
            final int offsetY = 5;
            g.setColor(0x000000);

            final int labelY = ((margin - font.getHeight()) / 2);
            font.draw(
                g,
                "WAIT",
                3,
                labelY,
                Graphics.LEFT | Graphics.TOP);

            final int progressLeft =
                3 + font.getStringWidth("WAIT") + font.getStringWidth(" ");

            final int timeWidth = font.getStringWidth("00000");
            // The bar fills the space between the WAIT label and a five-digit-wide area kept for
            // the clock.
            final int progressWidth =
                width - 3 - font.getStringWidth("WAIT") - timeWidth - 3;
            final int progressTop = offsetY + 4;
            g.fillRect(
                progressLeft,
                progressTop,
                progressWidth,
                5);

            g.setColor(0xff0000);

            final int chunkWidth = progressWidth / 4;
            // cpos runs from 0 to progressWidth - chunkWidth as progress goes from 0 to 100, and a
            // negative direction mirrors it so the chunk travels right to left. For example
            // progressWidth 100 gives chunkWidth 25, and progress 40 gives cpos 75 * 40 / 100 =
            // 30.
            final int cpos = (progressWidth - chunkWidth) *  progress / 100;

            g.fillRect(
                progressLeft + (direction > 0 ? cpos : (progressWidth - chunkWidth) - cpos),
                progressTop,
                chunkWidth,
                5);

        }
        else
        {
            backgroundDirty = true;
        }

        // Restores the caller's colour so later drawables are not affected.
        g.setColor(color);
    }

    /**
     * Bottom strip: two black bar frames, each filled green for player 1 or red for player 2 in
     * proportion to the score, then ":N%" after each label. For example barWidth 60 and score 50
     * fill 56 * 50 / 100 = 28 pixels.
     */
    private void paintPlayerBars(final Graphics g)
    {
        final int color = g.getColor();
        final int width = board.getCanvasWidth();
        final int offsetY = board.getCanvasHeight() - margin;

        paintBackground(g, 0, offsetY);

        g.setColor(0x000000);
        g.fillRect(
            barLeft,
            barTop,
            barWidth - 1,
            5);

        g.fillRect(
            barRight,
            barTop,
            barWidth - 1,
            5);

        // getScore is a percentage: 100 fills the inner width barWidth - 4.
        final int sl = ((barWidth - 4) * gameState.getScore(getPlayerOne())) / 100;
        final int sr = ((barWidth - 4) * gameState.getScore(getPlayerTwo())) / 100;

        g.setColor(0x00ff00);
        g.fillRect(
            barLeft + 1,
            barTop + 1,
            sl,
            4);

        g.setColor(0xff0000);
        g.fillRect(
            barRight + 1,
            barTop + 1,
            sr,
            4);

        final String ls = new StringBuffer().append(":").append(gameState.getScore(
            getPlayerOne())).append('%').toString();
        final String rs = new StringBuffer().append(":").append(gameState.getScore(
            getPlayerTwo())).append('%').toString();

        font.draw(g, ls, player1Info.x + player1Info.width, player1Info.y, Graphics.LEFT | Graphics.TOP);
        font.draw(g, rs, player2Info.x + player2Info.width, player2Info.y, Graphics.LEFT | Graphics.TOP);

        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();

        // Each label is clipped to the width layoutBars allowed, which can be shorter than the
        // text.
        g.setClip(player1Info.x, player1Info.y, player1Info.width, player1Info.height);
        font.draw(g, player1Info.label, player1Info.x, player1Info.y, Graphics.LEFT | Graphics.TOP);
        g.setClip(player2Info.x, player2Info.y, player2Info.width, player2Info.height);
        font.draw(g, player2Info.label, player2Info.x, player2Info.y, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        g.setColor(color);
    }

    /**
     * Right-aligns the seconds left 3 pixels from the canvas edge, only during the human side's or
     * the other side's turn.
     */
    private void paintTimer(final Graphics g)
    {
        if(lastPlayer == getHumanSide() || lastPlayer == getOtherSide())
        {
            final int width = board.getCanvasWidth();
            final String timerString = String.valueOf(timeLeft);

            final int dx = width - 3 - font.getStringWidth(timerString);
            final int dy = ((margin - font.getHeight()) / 2);
            font.draw(
                g,
                timerString,
                dx,
                dy,
                Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Value 5 draws the icon at 90,80 of the background image with player 1's label, and any other
     * value draws the icon at 90,90 with player 2's label.
     */
    private void paintPlayerIcon(final Graphics g)
    {
        final int ox = 3;
        final int oy = 5;
        if(lastPlayer == 5)
        {
            g.drawRegion(
                gameContext.getBackground(), 90, 80, 10, 10,
                 Sprite.TRANS_NONE, ox, oy, Graphics.LEFT | Graphics.TOP);
            final int dy = ((margin - font.getHeight()) / 2);
            font.draw(
                g,
                player1Info.label,
                3 + 10 + 1,
                dy,
                Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            g.drawRegion(
                gameContext.getBackground(), 90, 90, 10, 10,
                 Sprite.TRANS_NONE, ox, oy, Graphics.LEFT | Graphics.TOP);
            final int dy = ((margin - font.getHeight()) / 2);
            font.draw(
                g,
                player2Info.label,
                3 + 10 + 1,
                dy,
                Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws four white corner brackets around a 9 by 9 box at dx,dy, each arm 3 pixels long; the
     * translate pair lets the lines use local coordinates and undoes the shift afterwards.
     */
    private void paintCursor(
            final Graphics g,
            final int dx,
            final int dy)
    {
        final int color = g.getColor();
        g.setColor(0xffffff);
        final int bw = 9;
        final int bh = 9;
        final int arrowLength = bw / 3;
        final int arrowHeight = bh / 3;

        for(int i = 0; i < 1; ++i)
        {
            g.translate(dx, dy);
            // top left
            g.drawLine(i, i, arrowLength, i);
            g.drawLine(i, i, i, arrowHeight);

            // bottom left
            g.drawLine(i, bh - i, i, bh - arrowHeight);
            g.drawLine(i, bh - i, arrowLength, bh - i);

            // top right
            g.drawLine(bw - i, i, bw - arrowLength, i);
            g.drawLine(bw - i, i, bw - i, arrowHeight);

            // bottom right
            g.drawLine(bw - i, bh - i, bw - arrowLength, bh - i);
            g.drawLine(bw - i, bh - i, bw - i, bh - arrowHeight);

            g.translate(-dx, -dy);
        }

        g.setColor(color);
    }

    /**
     * Paints the tile row with its top at y, then overwrites the rightmost rowHeight pixels with
     * the region at x rowHeight, y 80 of tileImage.
     */
    private void paintBackground(
            final Graphics g,
            final int x,
            final int y)
    {
        background.setPosition(x, y);
        background.paint(g);
        g.drawRegion(
            tileImage,
            rowHeight,
            80,
            rowHeight,
            rowHeight,
            Sprite.TRANS_NONE,
            board.getCanvasWidth() - rowHeight,
            y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * setupNames runs before layoutBars because layoutBars measures the label widths. A board
     * shorter than the view is centred with a negative scrollY, for example view 240 and board 200
     * give -20, while a taller board starts scrolled to its bottom.
     */
    private void startGame()
    {
        setupGameMode();
        setupNames();
        readChoiceCount();
        resetProgress();
        layoutBars();

        // Leaves rowHeight pixels at the top and bottom for the strips.
        board.setBounds(
            0,
            rowHeight,
            board.getCanvasWidth(),
            board.getCanvasHeight() - 2 * rowHeight);

        final int viewportWidth = gameContext.getResolution() * gameContext.getCols();
        final int viewportHeight = (gameContext.getCellSize() + 2) * ((gameContext.getRows() / 2) + (gameContext.getRows() % 2));

        viewHeight = board.getCanvasHeight() - 2 * margin;
        viewWidth = board.getCanvasWidth();
        if(viewHeight > viewportHeight)
            scrollY = -((viewHeight - viewportHeight) / 2);
        else
            scrollY = viewportHeight - viewHeight;
        if(viewWidth > viewportWidth)
            scrollX = -((viewWidth - viewportWidth) / 2);
        else
            scrollX = 0;

        selection = 0;
        velocityX = 0;
        velocityY = 0;

        viewport.setClipBounds(
            scrollX,
            scrollY,
            viewWidth,
            viewHeight);
        lastPlayer = gameState.getMode();
        backgroundDirty = false;
        overlayDirty = false;
        // The game starts in selection mode only on the human's turn, and never when both sides
        // are computers.
        mode = lastPlayer == getHumanSide() ?
            2 : 1;
        mode = gameMode == 1 ? 1 : mode;
        timeLeft = gameContext.getTimeout();
        turnStartTime = -1;
        frameCounter = 0;
    }

    private void resetView()
    {
        board.setBounds(0, 0, board.getCanvasWidth(), board.getCanvasHeight());
    }

    /**
     * In network games the NETWORK slot shows the OPPONENT option and the other slot the worker's
     * current user; otherwise labels are COMP or HUMAN. PLAYER1 and PLAYER2 must be non-null,
     * since equals is called on them.
     */
    private void setupNames()
    {
        String player1 = gameContext.getOption("PLAYER1");
        String player2 = gameContext.getOption("PLAYER2");

        if(player1.equals("NETWORK") || player2.equals("NETWORK"))
        {
            final String localName = gameContext.getWorker().getCurrentUser();
            final String opponentName = gameContext.getOption("OPPONENT");

            player1Info.label = player1.equals("NETWORK") ? opponentName : localName;
            player2Info.label = player2.equals("NETWORK") ? opponentName : localName;
        }
        else
        {
            if(player1.equals("COMPUTER"))
                this.player1Info.label = "COMP";
            else
                this.player1Info.label ="HUMAN";

            if(player2.equals("COMPUTER"))
                this.player2Info.label = "COMP";
            else
                this.player2Info.label ="HUMAN";
        }
    }

    private void readChoiceCount()
    {
        choiceCount = gameContext.getColorCount();
    }

    private void resetProgress()
    {
        progress = 0;
    }

    /**
     * Splits the canvas into two bars with rowHeight / 2 padding; width 176 gives padding 10,
     * barWidth (176 - 40) / 2 = 68, barLeft 10 and barRight 10 + 68 + 20 = 98.
     */
    private void layoutBars()
    {
        overlayDirty = false;
        final int width = board.getCanvasWidth();
        final int height = board.getCanvasHeight();
        final int barPadding = rowHeight / 2;

        barWidth = (width - (2 * barPadding) - (2 * barPadding)) / 2;
        barLeft = barPadding;
        barRight = barLeft + barWidth + (2 * barPadding);
        int labelWidth = font.getStringWidth(":0%");
        int textPadding = font.getStringWidth(" ");

        player1Info.width = font.getStringWidth(player1Info.label);
        player1Info.height = font.getHeight();
        player1Info.y = height - rowHeight;

        player2Info.width = font.getStringWidth(player2Info.label);
        player2Info.height = font.getHeight();
        player2Info.y = player1Info.y;

        // A label that fits in its bar together with ":0%" is centred in its half of the screen; a
        // longer one starts at the bar's left edge.
        if(player1Info.width + labelWidth <= barWidth)
            player1Info.x = ((width / 2) - (player1Info.width + labelWidth)) / 2;
        else
        {
            player1Info.x = barLeft;
            // The width is cut down to a multiple of a space width; barWidth 68, labelWidth 15 and
            // space width 4 give (53 / 4) * 4 = 52.
            player1Info.width = ((barWidth - labelWidth) / textPadding) * textPadding;
        }

        if(player2Info.width + labelWidth <= barWidth)
            player2Info.x = (width / 2) + (((width / 2) - (player2Info.width + labelWidth)) / 2);
        else
        {
            player2Info.x = barRight;
            player2Info.width = ((barWidth - labelWidth) / textPadding) * textPadding;
        }

        // Bars sit 9 pixels above the bottom edge, inside the bottom strip.
        barTop = height - 9;
    }

    /**
     * Cycles RESOLUTION through 1, 2, 3 and back to 1, then recomputes the scroll as startGame
     * does, so the view returns to its starting position.
     */
    private void cycleResolution()
    {
        String next = null;
        final String current = gameContext.getOption("RESOLUTION");
        if(current.equals("1"))
            next = "2";
        else if(current.equals("2"))
            next = "3";
        else if(current.equals("3"))
            next = "1";

        gameContext.setOption("RESOLUTION", next);

        final int viewportWidth = gameContext.getResolution() * gameContext.getCols();
        final int viewportHeight = (gameContext.getCellSize() + 2) * ((gameContext.getRows() / 2) + (gameContext.getRows() % 2));

        viewHeight = board.getCanvasHeight() - 2 * margin;
        viewWidth = board.getCanvasWidth();
        if(viewHeight > viewportHeight)
            scrollY = -((viewHeight - viewportHeight) / 2);
        else
            scrollY = viewportHeight - viewHeight;
        if(viewWidth > viewportWidth)
            scrollX = -((viewWidth - viewportWidth) / 2);
        else
            scrollX = 0;

        viewport.setClipBounds(
            scrollX,
            scrollY,
            viewWidth,
            viewHeight);
    }

    private final byte getCurrentPlayer() { return currentPlayer; }
    private final byte getHumanSide() { return humanSide; }
    private final byte getOpponentSide() { return nextPlayer; }
    private final byte getOtherSide() { return otherSide; }
    /**
     * Score bars always use the fixed sides 1 and 2, whichever side is human.
     */
    private final byte getPlayerOne() { return 1; }
    private final byte getPlayerTwo() { return 2; }

    /**
     * Exchanges all four side fields so the next move goes out for the other side. It acts only
     * when both sides are human or both are computers, and leaves a currentPlayer other than 1 or
     * 2 unchanged.
     */
    private void swapSides()
    {
        if(gameMode != 4 && gameMode != 1)
            return;

        switch(currentPlayer)
        {
        case 1:
            currentPlayer = 2;
            nextPlayer = 1;
            humanSide = 2;
            otherSide = 1;
            break;
        case 2:
            currentPlayer = 1;
            nextPlayer = 2;
            humanSide = 1;
            otherSide = 2;
            break;
        default:
            break;
        }
    }

    /**
     * Maps PLAYER1 and PLAYER2 to gameMode and the side fields: player 1 is the human side in
     * every pair except COMPUTER or NETWORK against a HUMAN player 2. HUMAN against NETWORK takes
     * the same values as HUMAN against COMPUTER, and any other pair only prints an error and
     * leaves the fields unchanged.
     */
    private void setupGameMode()
    {
        final String player1 = gameContext.getOption("PLAYER1");
        final String player2 = gameContext.getOption("PLAYER2");

        if(player1.equals("COMPUTER") && player2.equals("COMPUTER"))
        {
            gameMode = 1;
            currentPlayer = 1;
            nextPlayer = 2;
            humanSide = 1;
            otherSide = 2;
        }
        else if(player1.equals("HUMAN") && player2.equals("COMPUTER"))
        {
            gameMode = 2;
            currentPlayer = 1;
            nextPlayer = 2;
            humanSide = 1;
            otherSide = 2;
        }
        else if(player1.equals("COMPUTER") && player2.equals("HUMAN"))
        {
            gameMode = 3;
            currentPlayer = 2;
            nextPlayer = 1;
            humanSide = 2;
            otherSide = 1;
        }
        else if(player1.equals("HUMAN") && player2.equals("HUMAN"))
        {
            gameMode = 4;
            currentPlayer = 1;
            nextPlayer = 2;
            humanSide = 1;
            otherSide = 2;
        }
        else if(player1.equals("HUMAN") && player2.equals("NETWORK"))
        {
            gameMode = 2;
            currentPlayer = 1;
            nextPlayer = 2;
            humanSide = 1;
            otherSide = 2;
        }
        else if(player1.equals("NETWORK") && player2.equals("HUMAN"))
        {
            gameMode = 3;
            currentPlayer = 2;
            nextPlayer = 1;
            humanSide = 2;
            otherSide = 1;
        }
        else
            System.out.println(new StringBuffer().append("LocalPlayer:setupGameMode:ERROR:").append(player1).append(":").append(player2).toString());
    }
}
