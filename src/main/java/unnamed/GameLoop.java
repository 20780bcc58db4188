/*
 * Runs the MIDlet as a state machine on its own thread: 0 loading, 1 running, 2 exit requested, 3
 * exiting, 4 paused, 5 resuming. onChanged moves into pause or starts the thread, and run loops
 * with about 5 ms between passes while holding the object's lock, loading the model and both
 * screens once, then updating the main or game screen picked by the model's mode. paint draws what
 * the state and mode select, and onMessage answers model mode and phase changes by dispatching
 * numbered events to the music callback.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameLoop implements Runnable, MessageHandler, Drawable, BooleanListener {
	private final MIDlet midlet;
	private final GameModel game;
	private final GameView canvas;
	private final Display display;
	private final Updatable2 playScreen;
	private final Updatable2 resultScreen;
	private Thread thread;
	private Callback musicPlayer;
	private ServerWorker pauseTarget;
	private int state;
	private int previousState;

	public GameLoop(MIDlet midlet) throws Exception {
		this.state = 0;
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);
		this.canvas = new GameView(this, this.display, this);
		this.canvas.setFullScreenMode(true);
		this.midlet.getAppProperty("JPodServer");
		this.midlet.getAppProperty("JPodNetworkId");
		this.midlet.getAppProperty("JPodGameId");
		this.game = new GameModel(this.midlet, this.canvas, (byte)2, (byte)1);
		this.musicPlayer = new MusicPlayer(this.game);
		this.game.setListener(this.musicPlayer);
		this.playScreen = new GameScreen(this.game);
		this.resultScreen = new MainScreen(this.game);
	}

	/**
	 * Pausing saves the current state for case 5 to restore, and a pause while already paused or
	 * resuming leaves the state alone. A resume turns 4 into 5 and starts a thread only if none is
	 * recorded, checking again inside the lock so two callers cannot both start one.
	 */
	public void onChanged(boolean pause){
		if(pause && state != 4 && state != 5){
			previousState = state;
			state = 4; // Pause
		}else{
			if(state == 4){
				state = 5; //Resume
			}
			if (thread == null){
				synchronized (this){
					if (thread == null){
						thread = new Thread(this);
						thread.start();
					}
				}
			}
		}
	}

	public void resume(){
		try{
			onChanged(false);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	public void pause(){
		onChanged(true);
	}

	public void requestExit(){
		state = 2;
	}

	public void run() {
		try {
			while (thread != null) {
				// wait(5) at the end of each pass releases this lock, so onChanged's synchronized
				// block can get in between passes.
				synchronized (this) {
					long currentTime = System.currentTimeMillis();
					switch(state){
						case 0: // Loading
							display.setCurrent(canvas);
							canvas.reset();
							musicPlayer.start();
							game.loadOptions();
							
							game.addListener(this);
							// The options screen, in the main screen, sets an unknown stored value
							// back to its default before the game screen sizes its board.
							resultScreen.start();
							playScreen.start();
							Thread.sleep(500);
							game.dispatch(4, 0);
							// A pause that came during loading is kept, to resume into the running
							// state.
							if (state == 4) {
								previousState = 1;
							} else {
								state = 1; // Running
							}
							break;
						case 1: // Running
							switch (game.getMode()){
								case 2:
									resultScreen.update(currentTime);
									break;
								case 4:
									playScreen.update(currentTime);
									break;
								case 3:
									break;
							}
							break;
						// If any shutdown step throws, the state stays 2 and the whole sequence is
						// tried again on the next pass.
						case 2: // Exit requested
							try{
								musicPlayer.stop();
								if (playScreen.isActive()){
									playScreen.stop();
								}
								if (resultScreen.isActive()){
									resultScreen.stop();
								}
								game.saveOptions();
								thread = null;
								midlet.notifyDestroyed();
								state = 3; // Exiting
								return;
							}catch(Throwable e){
								e.printStackTrace();}
							break;
						case 3:
							break;
						// Leaving run here with thread cleared ends this thread, so the resume in
						// onChanged starts a fresh one, which finds state 5.
						case 4:
							thread = null;
							if (pauseTarget != null) {
								pauseTarget.setRunning(true);
							}
							return;
						case 5:
							if (pauseTarget != null) {
								pauseTarget.setRunning(false);
							}
							state = previousState;
							break;
					}
					try {
						wait(5);
					} catch (InterruptedException e) {}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		switch(state){
			case 0:
				if (display.getCurrent() == this.canvas){
					drawCenteredText(g, "LOADING...");
				}
				break;
			case 1:
				switch(game.getMode()){
					case 2:
						resultScreen.paint(g);
						return;
					case 4:
						playScreen.paint(g);
						return;
				}
				return;
			case 2: // show exit
			case 3:
				drawCenteredText(g, "EXITING...");
				break;
		}
	}

	public boolean isVisible(){
		return true;
	}

	/**
	 * Phase 10 requests exit in any mode. Mode 2 reaching phase 2 from phase 1 or 99 dispatches 5,
	 * and mode 4 in phase 103 or 105 dispatches 6; several checks can fire on one change.
	 */
	public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase) {
		switch(phase){
			case 10: //STATE_EXIT
				requestExit();
				break;
		}
		if (mode == 2 && (previousPhase == 1 || previousPhase == 99) && phase == 2){ 
			game.dispatch(5, 0);
		}
		if (mode == 4){
			if (phase == 103 || phase == 105){
				game.dispatch(6, 0);
			}
		}
		// && binds tighter than ||, so mode 2 or 6 after mode 4 dispatches 7.
		if (mode == 2 && previousMode == 4 || mode == 6 && previousMode == 4){
			game.dispatch(7, 0);
		}
	}
	public synchronized void onText(String name, String value, String previousValue) {
	}
	
	/**
	 * Centres text across the clip width, 3 pixels above the bottom; with a 176-wide clip and
	 * 60-wide text, x is 58. Both branches draw with font 5.
	 */
	private void drawCenteredText(Graphics g, String text) {
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		if(text.equals("LOADING...")){
			String label = "LOADING...";
			BitmapFont font = game.getFont(5);
			font.draw(g, label, (width - font.getStringWidth(label)) / 2, height - font.getHeight() - 3, Graphics.TOP|Graphics.LEFT);
		} else {
			BitmapFont font = game.getFont(5);
			font.draw(g, text, (width - font.getStringWidth(text)) / 2, height - font.getHeight() - 3, Graphics.TOP|Graphics.LEFT);
		}
	}
}
