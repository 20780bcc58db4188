/*
 * Holds shared game state: the current mode and phase, option strings kept in record 1 of a record
 * store, and the images, fonts and cursor sprite built from resources. loadOptions must run first,
 * since options stays null until then and loadResources turns each option string into a numeric
 * setting, writing a default back when one is missing. setOption, setMode and setPhase notify
 * every MessageHandler in listeners, and the model adds itself first, so its own onText reloads
 * the matching setting whenever an option changes. saveOptions writes the table back in the same
 * tab-separated form parseOptions reads.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameModel implements GameContext, MessageHandler{

	private final MIDlet midlet;
	private final ScreenView view;
	private Hashtable options;
	private byte mode,phase;/*应用层逻辑上操作模式和过程*/
	/**
	 * Receivers of mode, phase and option changes, in the order added; the model itself is always
	 * first.
	 */
	private final Vector listeners;
	/**
	 * The single receiver of dispatch events; dispatch does nothing while it is null.
	 */
	private Callback listener;
	private ServerWorker serverWorker;
	private int fieldCols,fieldRows,cellSize;
	private int resolution,colorCount,difficulty;
	private int timeoutSeconds;
	private Image image1,image2,image3,navigationImage,navBar,navLeft,navRight;
	private AnimatedSprite cursor;
	private BitmapFont largeBlueFont,mediumBlueFont,smallBlueFont,largeYellowFont,mediumYellowFont,smallYellowFont,greyFont;
	private Thread worker;

	public GameModel(MIDlet midlet, ScreenView view, byte mode, byte phase) {
		this.midlet = midlet;
		this.view = view;
		this.mode = mode;
		this.phase = phase;
		listeners = new Vector(5);
		addListener(this);
		// Stays 20 until loadTimeout maps a known TIMEOUT option, whose default gives 60.
		this.timeoutSeconds = 20;
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	public void dispatch(int event, int arg) {
		if (this.listener != null) {
			this.listener.onEvent(event, arg);
		}
	}

	/**
	 * SMALL gives 8, MEDIUM 13, LARGE 27.
	 */
	public int getCols() {
		return fieldCols;
	}

	/**
	 * SMALL gives 13, MEDIUM 21, LARGE 41.
	 */
	public int getRows() {
		return fieldRows;
	}

	/**
	 * loadResolution sets cellSize to the same value as resolution: 20, 12 or 8.
	 */
	public int getCellSize() {
		return cellSize;
	}

	public int getResolution() {
		return resolution;
	}

	public int getTimeout() {
		return timeoutSeconds;
	}

	public int getColorCount() {
		return colorCount;
	}

	public int getDifficulty() {
		return difficulty;
	}

	/**
	 * Picks the image matching the resolution in pixels; before loadResolution has set 20, 12 or 8
	 * it returns null.
	 */
	public Image getImage() {
		Image frame = null;
		switch (resolution) {
			case 8: frame = image3; break;
			case 12: frame = image2; break;
			case 20: frame = image1; break;
		}
		return frame;
	}

	/**
	 * Types 1 to 4 give the background, bar, left and right images; any other type gives null.
	 */
	public Image getFrame(int type) {
		Image frame = null;
		switch (type) {
			case 1: frame = getBackground(); break;
			case 2: frame = navBar; break;
			case 3: frame = navLeft; break;
			case 4: frame = navRight; break;
		}
		return frame;
	}

	public Image getBackground() {
		return navigationImage;
	}

	/**
	 * Each font is loaded on first request and kept in its field, so later calls reuse it; a
	 * mapped size outside 1 to 7 gives null.
	 */
	public BitmapFont getFont(int size) {
		BitmapFont font = null;

		int width = view.getCanvasWidth();
		int j = 0;
		int i = 0;
		// Small screens fall back to the medium fonts
		switch (size) {
			// Below 150 pixels of width, request 1 maps to 2 and request 4 to 5.
			case 1: i = (width < 150) ? 2 : 1; break;
			case 2: i = 2; break;
			case 4: i = (width < 150) ? 5 : 4; break;
			case 5: i = 5; break;
			case 7: i = 7; break;
			default: i = size; break;
		}

		switch (i) {
			case 1:
				if (largeBlueFont == null) {
					largeBlueFont = BitmapFont.load("/fonts/large_blue.png", 0, 0, 32, 59);
				}
				font = largeBlueFont;
				break;
			case 2:
				if (mediumBlueFont == null) {
					mediumBlueFont = BitmapFont.load("/fonts/medium_blue.png", 0, 0, 32, 59);
				}
				font = mediumBlueFont;
				break;
			case 3:
				if (smallBlueFont == null) {
					smallBlueFont = BitmapFont.load("/fonts/small_blue.png", 0, 0, 32, 59);
				}
				font = smallBlueFont;
				break;
			case 4:
				if (largeYellowFont == null) {
					largeYellowFont = BitmapFont.load("/fonts/large_yellow.png", 0, 0, 32, 59);
				}
				font = largeYellowFont;
				break;
			case 5:
				if (mediumYellowFont == null) {
					mediumYellowFont = BitmapFont.load("/fonts/medium_yellow.png", 0, 0, 32, 59);
				}
				font = mediumYellowFont;
				break;
			case 6:
				if (smallYellowFont == null) {
					smallYellowFont = BitmapFont.load("/fonts/small_yellow.png", 0, 0, 32, 59);
				}
				font = smallYellowFont;
				break;
			case 7:
				if (greyFont == null) {
					greyFont = BitmapFont.load("/fonts/arial10_grey.png", 0, 0, 48, 10);
				}
				font = greyFont;
				break;
		}
		return font;
	}

	/**
	 * Each call wraps the shared cursor in a new AnimatedSprite with no transform.
	 */
	public AnimatedSprite createSprite(int mode) {
		AnimatedSprite sprite = new AnimatedSprite(cursor, 0);
		sprite.setTransform(Sprite.TRANS_NONE);
		return sprite;
	}

	public ScreenView getScreenView() {
		return view;
	}

	public ServerWorker getWorker() {
		return serverWorker;
	}

	/**
	 * Each call starts a new thread and keeps only the latest in worker.
	 */
	public void startWorker(Runnable worker) {
		this.worker = new Thread(worker);
		this.worker.setPriority(Thread.NORM_PRIORITY);
		this.worker.start();
	}

	/**
	 * Saves the options, printing rather than passing on any failure.
	 */
	public void refresh() {
		try {
			saveOptions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws if loadOptions has not yet created the table.
	 */
	public String getOption(String name) {
		return (String) options.get(new OptionKey(this, name));
	}
	public void setOption(String name, String text) {
		// Hashtable.put returns the replaced value, passed on as previousValue; it is null when
		// the name is new.
		fireOptionChanged(name, text, (String) options.put(new OptionKey(this, name), text));
	}
	public final void addListener(MessageHandler listener) {
		listeners.addElement(listener);
	}
	public final byte getMode() {
		return mode;
	}
	public final byte getPhase() {
		return phase;
	}
	public final void setMode(byte mode, byte phase) {
		byte modePrev = this.mode;
		byte phasePrev = this.phase;
		this.mode = mode;
		this.phase = phase;
		fireStateChanged(this.mode, this.phase, modePrev, phasePrev);
	}
	/**
	 * The mode is unchanged, so it is reported as both the new and the previous mode.
	 */
	public final void setPhase(byte phase) {
		byte phasePrev = this.phase;
		this.phase = phase;
		fireStateChanged(mode, this.phase, mode, phasePrev);
	}
	/**
	 * A missing record or null data leaves options null, which is replaced by an empty table, so
	 * every option then takes its default in loadResources.
	 */
	public void loadOptions() throws Exception {
		RecordStore recordStore = RecordStore.openRecordStore("FILLER_STORE", true);
		if (recordStore.getNumRecords() >= 1) {
			byte[] data = recordStore.getRecord(1);
			if (data != null) {
				options = parseOptions(data);
			}
		}
		if (options == null) {
			options = new Hashtable();
		}
		recordStore.closeRecordStore();
		loadResources();
	}
	public void saveOptions() throws Exception {
		RecordStore recordStore = RecordStore.openRecordStore("FILLER_STORE", true);
		try {
			// A fresh store has no records, so an empty one is added to give setRecord a record 1
			// to replace.
			while (recordStore.getNumRecords() < 1) {
				recordStore.addRecord(null, 0, 0);
			}
			byte[] data = serializeOptions();
			recordStore.setRecord(1, data, 0, data.length);
		} finally {
			recordStore.closeRecordStore();
		}
	}
	public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase) {
	}
	/**
	 * Only the seven listed names are reloaded; PLAYER1 and PLAYER2 have no setting to refresh.
	 * While options is still null, as during the first parse, the call is ignored.
	 */
	public void onText(String name, String value, String previousValue) {
		if (options != null){
			if (name.equals("RESOLUTION")) {
				loadResolution();
			} else if (name.equals("FIELD" )) {
				loadField();
			} else if (name.equals("COLORS")) {
				loadColors();
			} else if (name.equals("DIFFICULTY")) {
				loadDifficulty();
			} else if (name.equals("KEYS")) {
				loadKeys();
			} else if (name.equals("STYLUS")) {
				loadStylus();
			} else if (name.equals("TIMEOUT")) {
				loadTimeout();
			}
		}
	}

	/**
	 * Listeners receive new mode, new phase, previous mode, previous phase.
	 */
	private final void fireStateChanged(byte mode, byte phase, byte previousMode, byte previousPhase) {
		for (int index = 0; index < listeners.size(); index++) {
			((MessageHandler) listeners.elementAt(index)).onMessage(mode, phase, previousMode, previousPhase);
		}
	}
	private final void fireOptionChanged(String name, String value, String previousValue) {
		for (int index = 0; index < listeners.size(); index++) {
			((MessageHandler) listeners.elementAt(index)).onText(name, value, previousValue);
		}
	}
	// The record holds tab-separated name/value pairs, each value followed by a tab
	private Hashtable parseOptions(byte[] data) {
		Hashtable options = new Hashtable();
		String dataString = new String(data);
		int separators = 0;
		StringBuffer nameBuffer = new StringBuffer(100);
		StringBuffer valueBuffer = new StringBuffer(100);
		// For FIELD, tab, LARGE, tab, KEYS, tab, SOFT, tab this stores FIELD=LARGE and KEYS=SOFT;
		// characters after the last tab that do not complete a pair are dropped.
		for (int index = 0; index < dataString.length(); index++) {
			char charAt = dataString.charAt(index);
			if (charAt == '\t') {
				if (separators < 1) {
					separators++;
				} else {
					separators = 0;
					try {
						options.put(new OptionKey(this, nameBuffer.toString()), valueBuffer.toString());
						// Each parsed pair is announced with a null previous value.
						fireOptionChanged(nameBuffer.toString(), valueBuffer.toString(), null);
					} catch (NumberFormatException ex){
						ex.printStackTrace();
					}
					nameBuffer.setLength(0);
					valueBuffer.setLength(0);
				}
			} else {
				switch (separators) {
					default: break;
					case 0: nameBuffer.append(charAt); break;
					case 1: valueBuffer.append(charAt); break;
				}
			}
		}
		return options;
	}
	private byte[] serializeOptions() {
		StringBuffer buffer = new StringBuffer();
		// Hashtable order is not fixed, so pairs may be written in any order; parseOptions does
		// not depend on it.
		Enumeration enumerator = options.keys();
		while (enumerator.hasMoreElements()) {
			OptionKey name = (OptionKey) enumerator.nextElement();
			Object value = options.get(name);
			buffer.append(OptionKey.keyName(name));
			buffer.append('\t');
			buffer.append(value);
			buffer.append('\t');
		}
		// getBytes here and new String in parseOptions both use the platform default encoding.
		return buffer.toString().getBytes();
	}

	/**
	 * Each load method writes a default through setOption when its option is absent, so after this
	 * call every option named here exists in the table.
	 */
	private void loadResources() throws Exception {
		loadResolution();
		loadField();
		loadColors();
		loadDifficulty();
		loadKeys();
		loadStylus();
		loadPlayers();
		loadTimeout();

		String imagePath1 = midlet.getAppProperty("Image1");
		String imagePath2 = midlet.getAppProperty("Image2");
		String imagePath3 = midlet.getAppProperty("Image3");
		String navigationImagePath = midlet.getAppProperty("NavigationImage");

		image1 = Image.createImage(imagePath1);
		image2 = Image.createImage(imagePath2);
		image3 = Image.createImage(imagePath3);
		navigationImage = Image.createImage(navigationImagePath);

		int w = 20;
		int h = 20;
		// Cuts from the navigation image a 100 by 20 bar at y 100 and two 10 by 10 pieces at y 70,
		// the right one starting at x 10.
		navBar = Image.createImage(navigationImage, 0, 100, 100, h, 0);
		navLeft = Image.createImage(navigationImage, 0, 70, (w / 2), (h / 2), 0);
		navRight = Image.createImage(navigationImage, (w / 2), 70, (w / 2), (h / 2), 0);
		int duration = 80;
		// Repeat count 0 makes this row loop forever through frames 0 to 4 and back, shown for 140
		// down to 60 and back up.
		FrameSequence navSequence = FrameSequence.of(new int[]{0, 1, 2, 3, 4}, new int[][]{{0, 0, 140, 1, 120, 2, 100, 3, 80, 4, 60, 3, 80, 2, 100, 1, 120}}, 0);
		cursor = new AnimatedSprite(navBar, w, h);
		cursor.setFrames(navSequence);
		cursor.defineReferencePixel(w / 2, h / 2);
		cursor.setTransform(Sprite.TRANS_NONE);
	}
	private void loadResolution() {
		String resolution = getOption("RESOLUTION");
		if (resolution == null) {
			resolution = "2";
			// setOption fires onText, which calls this method again; that inner call finds "2" and
			// sets 12, and the outer call then sets 12 too. An unknown string keeps the previous
			// sizes.
			setOption("RESOLUTION", resolution);
		}
		if (resolution.equals("1")) {
			cellSize = 20;
			this.resolution = 20;
		} else if (resolution.equals("2")) {
			cellSize = 12;
			this.resolution = 12;
		} else if (resolution.equals("3")) {
			cellSize = 8;
			this.resolution = 8;
		} else {
			System.out.println("loadResolution:ERROR:" + resolution);
		}
	}
	/**
	 * An unknown size string only prints and leaves the previous grid size, zero before any load.
	 */
	private void loadField() {
		String field = getOption("FIELD");
		if (field == null) {
			field = "MEDIUM";
			setOption("FIELD", field);
		}
		if (field.equals("SMALL")) {
			fieldCols = 8;
			fieldRows = 13;
		}else if (field.equals("MEDIUM")) {
			fieldCols = 13;
			fieldRows = 21;
		} else if (field.equals("LARGE")) {
			fieldCols = 27;
			fieldRows = 41;
		} else {
			System.out.println("loadField:ERROR:" + field);
		}
	}
	/**
	 * Accepts 4 to 8 colors, stored as the same number.
	 */
	private void loadColors() {
		String colors = getOption("COLORS");
		if (colors == null) {
			colors = "5";
			setOption("COLORS", colors);
		}
		if (colors.equals("4")) {
			colorCount = 4;
		} else if (colors.equals("5")) {
			colorCount = 5;
		} else if (colors.equals("6")) {
			colorCount = 6;
		} else if (colors.equals("7")) {
			colorCount = 7;
		} else if (colors.equals("8")) {
			colorCount = 8;
		} else {
			System.out.println("loadNumberOfColors:ERROR:" + colors);
		}
	}
	/**
	 * EASY to EXPERT map to 1 to 5; unknown names keep the previous level.
	 */
	private void loadDifficulty() {
		String difficulty = getOption("DIFFICULTY");
		if (difficulty == null) {
			difficulty = "EASY";
			setOption("DIFFICULTY", difficulty);
		}
		if (difficulty.equals("EASY")) {
			this.difficulty = 1;
		} else if (difficulty.equals("NORMAL")) {
			this.difficulty = 2;
		} else if (difficulty.equals("HARD")) {
			this.difficulty = 3;
		} else if (difficulty.equals("HARDER")) {
			this.difficulty = 4;
		} else if (difficulty.equals("EXPERT")) {
			this.difficulty = 5;
		} else {
			System.out.println("loadLevel:ERROR:" + difficulty);
		}
	}
	private void loadKeys() {
		String keys = getOption("KEYS");
		// Unlike the size settings, an unknown string still applies a delay, because sensitivity
		// starts at 130, the NORMAL value, before view.setRepeatDelay.
		int sensitivity = 130;
		if (keys == null) {
			keys = "NORMAL";
			setOption("KEYS", keys);
		}
		if (keys.equals("SOFTER")) {
			sensitivity = 80;
		} else if (keys.equals("SOFT")) {
			sensitivity = 100;
		} else if (keys.equals("NORMAL")) {
			sensitivity = 130;
		} else if (keys.equals("HARD")) {
			sensitivity = 200;
		} else if (keys.equals("HARDER")) {
			sensitivity = 400;
		} else {
			System.out.println("loadKeys:ERROR:" + keys);
		}
		this.view.setRepeatDelay(sensitivity);
	}
	private void loadStylus() {
		String stylus = getOption("STYLUS");
		// As in loadKeys, 400 stays for unknown strings; here the softer settings give the longer
		// times, from 600 for SOFTER down to 100 for HARDER.
		int sensitivity = 400;
		if (stylus == null) {
			stylus = "MULTIPLAYNORMAL";
			setOption("STYLUS", stylus);
		}
		if (stylus.equals("SOFTER")) {
			sensitivity = 600;
		} else if (stylus.equals("SOFT")) {
			sensitivity = 500;
		} else if (stylus.equals("MULTIPLAYNORMAL")) {
			sensitivity = 400;
		} else if (stylus.equals("HARD")) {
			sensitivity = 200;
		} else if (stylus.equals("HARDER")) {
			sensitivity = 100;
		} else {
			System.out.println("loadStylus:ERROR:" + stylus);
		}
		this.view.setDoubleTapTime(sensitivity);
	}
	/**
	 * Only fills in defaults; no field holds the player types.
	 */
	private void loadPlayers() {
		String player1 = getOption("PLAYER1");
		String player2 = getOption("PLAYER2");
		if (player1 == null) {
			setOption("PLAYER1", "HUMAN");
		}
		if (player2 == null) {
			setOption("PLAYER2", "COMPUTER");
		}
	}
	private void loadTimeout() {
		String timeout = getOption("TIMEOUT");
		if (timeout == null) {
			timeout = "1 MIN";
			setOption("TIMEOUT", timeout);
		}
		// Timeout labels become seconds, e.g. "2 MIN" gives 120; an unknown label keeps the
		// current value.
		if (timeout.equals("30 SEC")) {
			this.timeoutSeconds = 30;
		} else if (timeout.equals("1 MIN")) {
			this.timeoutSeconds = 60;
		} else if (timeout.equals("2 MIN")) {
			this.timeoutSeconds = 120;
		} else if (timeout.equals("5 MIN")) {
			this.timeoutSeconds = 300;
		} else if (timeout.equals("15 MIN")) {
			this.timeoutSeconds = 900;
		} else {
			System.out.println("loadTimeout:ERROR:" + timeout);
		}
	}
}
