/*
 * Plays MIDI music in response to numbered events while the SOUND text option is ON. start
 * prefetches a background tune that plays once. Event 4 starts it, 5 stops and frees it, 6 swaps
 * in a looping main tune the first time and starts it, and 7 pauses it. Any error sets failed,
 * which turns all later events into no-ops and keeps soundOn from being switched back on.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Contains the logic responsible for playing sounds in
 * the game.
 */
public final class MusicPlayer implements Callback, MessageHandler
{
    private Player player;
    private boolean soundOn;
    private boolean failed;
    private boolean mainLoaded;

    public MusicPlayer(GameModel model)
    {
        model.addListener(this);
        soundOn = true;
    }

    public void start() throws Exception
    {
        try {
            player = Manager
                .createPlayer(getClass().getResourceAsStream("/sounds/background.mid"), "audio/midi");
            // A loop count of 1 plays the tune once; the -1 below loops until stopped.
            player.setLoopCount(1);
            player.prefetch();
        } catch (Exception err) {
            System.out.println("Failed to initialize the sound ");
            err.printStackTrace();
            // A failure here can leave player null, and failed keeps onEvent from touching it.
            failed = true;
        }
    }

    public void stop() throws Exception
    {
        if (player != null) player.close();
    }

    public void onEvent(int event, int arg)
    {
        if (soundOn && !failed) {
            switch (event) {
                case 4:
                    try {
                        player.start();
                    } catch (Exception err) {
                        err.printStackTrace();
                        failed = true;
                    }
                    break;
                case 5:
                    try {
                        player.stop();
                        player.deallocate();
                    } catch (Exception err) {
                        err.printStackTrace();
                        failed = true;
                    }
                    break;
                case 6:
                    try {
                        if (!mainLoaded) {
                            // The old player is closed before its replacement is created.
                            // mainLoaded stops later 6 events from reloading, so from then on
                            // event 4 also starts the main tune.
                            player.close();
                            player = Manager
                                .createPlayer(getClass().getResourceAsStream("/sounds/mainloop.mid"), "audio/midi");
                            player.setLoopCount(-1);
                            player.prefetch();
                            mainLoaded = true;
                        }
                        player.start();
                    } catch (Exception err) {
                        err.printStackTrace();
                        failed = true;
                    }
                    break;
                case 7:
                    try {
                      player.stop();
                    } catch (Exception err) {
                        err.printStackTrace();
                        failed = true;
                    }
                    break;
            }
        }
    }  

    public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase) {}

    public void onText(String name, String value, String previousValue)
    {
        if (name.equals("SOUND"))
            soundOn = !failed && value.equals("ON");
    }

}
