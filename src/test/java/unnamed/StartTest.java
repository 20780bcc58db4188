package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** J1: the host starts the MIDlet, which shows LOADING..., the splash, then the main menu. */
public class StartTest {
    private Host host;

    @After
    public void tearDown() throws Exception {
        host.destroy();
    }

    @Test
    public void theSplashGivesWayToTheMainMenu() throws Exception {
        host = Host.start();
        // Loop state 1 with phase 1 is the splash; FIRE leaves it before its 5 s run out.
        host.await(() -> host.<Integer>get(host.loop, "state") == 1);
        assertEquals(2, host.mode());
        assertEquals(1, host.phase());
        host.press(Canvas.FIRE);
        host.await(() -> host.phase() == 2);
        assertEquals(2, host.mode());
    }
}
