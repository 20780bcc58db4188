/*
 * Runs the in-game menu shown while the phase is 105: SEND MESSAGE, OPTIONS, HELP and STOP in an
 * OptionList, moved through with the direction keys. FIRE acts on the selected entry by opening a
 * text box, switching to mode 2 for options or help, or stopping the game. Message text and the
 * stop notice reach the opponent through the server worker only in network games, and onMessage
 * adds the SEND MESSAGE entry at game start only for them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MessageScreen implements Animation, Drawable, MessageHandler,
		CommandListener {
	private final GameModel2 session;
	private final GameContext context;
	private final ScreenView view;
	private final ServerWorker messenger;
	/**
	 * Shared by every instance; commandAction tells them apart by identity.
	 */
	private static final Command submitCommand;
	private static final Command cancelCommand;
	private OptionList menu;
	private TextBox inputBox;
	private byte pendingCode;
	private byte pendingArg;
	private boolean networkGame;
	private String opponentName;
	private AnimatedSprite cursor;

	static {
		submitCommand = new Command("Submit", Command.OK, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	}

	public MessageScreen(final GameContext context,
			final GameModel2 session) {
		this.session = session;
		this.context = context;
		this.view = this.context.getScreenView();
		this.context.addListener(this);
		this.messenger = this.context.getWorker();
		final int width = this.context.getScreenView().getCanvasWidth();
		final int height = this.context.getScreenView().getCanvasHeight();

		// Maximum size starts at 1 and is raised to 50 each time the box is opened.
		inputBox = new TextBox("", null, 1, TextField.ANY);
		inputBox.addCommand(MessageScreen.submitCommand);
		inputBox.addCommand(MessageScreen.cancelCommand);
		inputBox.setCommandListener(this);
		inputBox.setConstraints(TextField.ANY);

		final BitmapFont font = this.context.getFont(2);

		final int optionCount = 7;
		final int optionHeight = font.getHeight() * optionCount;
		// The menu is at most 16 space widths wide, never wider than the canvas minus 2, and
		// centred on screen.
		final int optionWidth = Math.min(width - 2, font.getStringWidth(" ")
				* 16);
		final int optionCell = 5;

		menu = new OptionList((width - optionWidth) / 2,
				(height - optionHeight) / 2, optionWidth, optionHeight, 5,
				optionCell, true, 0x888888, true, 0, 0x0400FF, font);
		menu.padX = 0;

		cursor = this.context.createSprite(0);
		menu.setIcon(cursor, true);
		menu.setImages(
				this.context.getFrame(3),
				this.context.getFrame(4));

		menu.addItem(102, 0, "SEND MESSAGE");
		menu.addItem(104, 1, "OPTIONS");
		menu.addItem(105, 2, "HELP");
		menu.addItem(107, 3, "STOP");
		menu.selectItem(106);
	}

	public boolean isVisible() {
		return this.context.getPhase() == 105;
	}

	public void paint(final Graphics g) {
		menu.paintAll(g);
	}

	public void tick(final int keyCode) {
		if (!isVisible())
			return;

		// The cursor sprite animates on every tick while the menu is visible.
		cursor.tick(keyCode);

		switch (view.getAction(keyCode)) {
		case Canvas.FIRE:
			handleMenuCommand();
			break;
		case Canvas.UP:
		case Canvas.LEFT:
			menu.selectPrevious();
			break;
		case Canvas.RIGHT:
		case Canvas.DOWN:
			menu.selectNext();
			break;
		// Key -1 closes the menu and returns to mode 4, phase 103.
		case -1:
			context.setMode((byte) 4, (byte) 103);
			break;
		}
	}

	public void onMessage(final byte mode, final byte phase,
			final byte previousMode, final byte previousPhase) {
		switch (mode) {
		case 4:
			switch (phase) {
			case 101:
				// SEND MESSAGE is removed at each game start and added back only for network
				// games.
				menu.removeItem(102);
				pendingCode = previousPhase;
				pendingArg = previousMode;
				final String player1 = context.getOption("PLAYER1");
				final String player2 = context.getOption("PLAYER2");
				if (player1.equals("NETWORK")
						|| player2.equals("NETWORK")) {
					networkGame = true;
					menu.addItem(102, 0, "SEND MESSAGE");
				} else {
					networkGame = false;
				}
				menu.selectItem(106);
				opponentName = context.getOption("OPPONENT");
			}
		}

		// Coming back from options (phase 7) or help (phase 9) into phase 105 returns straight to
		// play.
		if (mode == 4
				&& phase == 105
				&& previousMode == 2
				&& (previousPhase == 9 || previousPhase == 7))
			context.setMode((byte) 4, (byte) 103);
	}

	public void onText(final String name, final String value,
			final String previousValue) {
		// this application doesn't use text messages
	}

	/**
	 * Either command clears the text and hands the display back with a null screen; only Submit
	 * sends it.
	 */
	public void commandAction(final Command command,
			final Displayable displayable) {
		if (command == MessageScreen.submitCommand)
			sendMessage(inputBox.getString());
		inputBox.setString("");
		view.setScreen(null);
	}

	private void handleMenuCommand() {
		final InfoBox item = menu.getSelectedItem();
		if (item == null)
			return;
		switch (item.commandId) {
		case 102:
			inputBox.setString("");
			inputBox.setMaxSize(50);
			inputBox.setTitle("Your message:");
			view.setScreen(inputBox);
			break;
		case 104:
			context.setMode((byte) 2, (byte) 7);
			break;
		case 105:
			context.setMode((byte) 2, (byte) 9);
			break;
		case 106:
			context.setMode((byte) 4, (byte) 103);
			break;
		case 107:
			sendStatus();
			// Phase 104 ends the game; GameView2 restores the full-screen board once that phase is
			// left.
			context.setPhase((byte) 104);
			break;
		}
	}

	/**
	 * Outside network games the text is dropped and the phase stays 105.
	 */
	private void sendMessage(final String text) {
		if (networkGame) {
			messenger.postEvent(opponentName, 31, text);
			context.setMode((byte) 4, (byte) 103);
		}
	}

	/**
	 * Posts event 32 with empty text to the opponent, raises the worker's info x by 2, then posts
	 * the version.
	 */
	private void sendStatus() {
		if (networkGame) {
			messenger.postEvent(opponentName, 32, "");
			messenger.getInfo().x += 2;
			messenger.postVersion();
		}
	}
}
