/*
 * Follows the music player held by the game loop, read through Host's reflection, as the MIDlet
 * goes from splash to main menu to play. The tests check the MMAPI Player underneath: STARTED
 * while a track plays, REALIZED once the splash is left, PREFETCHED after a stop, and a failed
 * flag that keeps sound off for the rest of the run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** J16: the background music, the looping main track in the game, and SOUND OFF. */
public class MusicTest {
    private Host host;

    @After
    public void tearDown() throws Exception {
        host.destroy();
    }

    private Object music() {
        return Host.get(host.loop, "musicPlayer");
    }

    private Player player() {
        return Host.get(music(), "player");
    }

    @Test
    public void backgroundThenTheLoopingMainTrackWhilePlaying() throws Exception {
        host = Host.start(Host.store("SOUND", "ON"));
        host.await(() -> Host.<Integer>get(host.loop, "state") == 1);
        Player background = player();
        assertEquals(Player.STARTED, background.getState());
        // The splash ends by itself after 5 s, as when a player waits; leaving it stops the player.
        host.await(() -> host.phase() == 2 && background.getState() < Player.PREFETCHED);
        assertEquals(Player.REALIZED, background.getState());
        host.press(Canvas.FIRE);
        // FIRE on main menu item 0 starts play; the wait holds until a different player, the main
        // track, has started.
        host.await(() -> player() != background && player().getState() == Player.STARTED);
        // -1 is the MMAPI loop count for playing without end, read from the emulator player's
        // field.
        assertEquals(-1, (int) Host.<Integer>get(player(), "iLoopCount"));
        // Key code -6 then FIRE lead to phase 7, where the main track is stopped but kept, so it
        // is PREFETCHED rather than closed.
        host.key(-6);
        host.press(Canvas.FIRE);
        assertEquals(7, host.phase());
        assertEquals(Player.PREFETCHED, player().getState());
        assertFalse(Host.<Boolean>get(music(), "failed"));
    }

    @Test
    public void soundOffStartsNoPlayer() throws Exception {
        host = Host.playing("SOUND", "OFF");
        assertTrue(player().getState() != Player.STARTED);
        assertFalse(Host.<Boolean>get(music(), "mainLoaded"));
    }

    @Test
    public void aFailedPlayerSilencesTheRest() throws Exception {
        host = Host.start(Host.store("SOUND", "ON"));
        host.await(() -> host.phase() == 1 && host.<Integer>get(host.loop, "state") == 1);
        Player background = player();
        // Closing the background player before the splash is left makes the next call on it throw,
        // which sets failed.
        background.close();
        host.press(Canvas.FIRE);
        host.await(() -> Host.<Boolean>get(music(), "failed"));
        host.press(Canvas.FIRE);
        host.await(() -> host.phase() == 103);
        // No new player is made after the failure: the closed one stays, the main track is never
        // loaded, and turning SOUND back on through the model leaves soundOn false.
        assertSame(background, player());
        assertFalse(Host.<Boolean>get(music(), "mainLoaded"));
        Host.call(host.model, "setOption", "SOUND", "ON");
        assertFalse(Host.<Boolean>get(music(), "soundOn"));
    }
}
