/*
 * Drives the MIDlet's menus by key presses on a Host and checks the phase, mode and option values
 * reached, read through Host's reflective get and call. The key sequences rely on UP wrapping from
 * the first item to the last, on the main menu keeping its selection when a screen returns to it,
 * and on the options being saved as text in record 1 of FILLER_STORE, which record reads back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

/** J2 to J7: the main menu, options, help, about and quit. */
public class MenusTest {
    private Host host;

    @After
    public void tearDown() throws Exception {
        host.destroy();
    }

    /**
     * Opens the store without creating it, so a missing store makes openRecordStore throw
     * RecordStoreNotFoundException rather than give an empty record.
     */
    static String record(RecordStoreManager store) throws Exception {
        RecordStore records = store.openRecordStore("FILLER_STORE", false);
        return new String(records.getRecord(1));
    }

    @Test
    public void mainMenuOpensEachItem() throws Exception {
        host = Host.atMainMenu();
        Object menu = Host.get(host.layer("MainMenuScreen"), "menu");
        host.press(Canvas.DOWN);
        // The selection starts at 0, so one DOWN gives 1, the item that opens phase 7.
        assertEquals(1, (int) Host.<Integer>get(menu, "selected"));
        host.press(Canvas.FIRE);
        assertEquals(7, host.phase());
        // UP on the options screen's first row wraps to its last row, whose FIRE returns to phase
        // 2 with the main menu still on item 1.
        host.press(Canvas.UP);
        host.press(Canvas.FIRE);
        assertEquals(2, host.phase());
        // From the kept item 1, DOWN reaches item 2 (phase 11), and later item 3 (phase 9).
        host.press(Canvas.DOWN);
        host.press(Canvas.FIRE);
        assertEquals(11, host.phase());
        host.press(Canvas.FIRE);
        host.press(Canvas.DOWN);
        host.press(Canvas.FIRE);
        assertEquals(9, host.phase());
        host.press(Canvas.FIRE);
        // Three UPs bring item 3 back to item 0, whose phase 103 is reached only after a wait.
        host.press(Canvas.UP);
        host.press(Canvas.UP);
        host.press(Canvas.UP);
        host.press(Canvas.FIRE);
        host.await(() -> host.phase() == 103);
        assertEquals(4, host.mode());
    }

    @Test
    public void optionsCycleTakeEffectAndGoBack() throws Exception {
        host = Host.atMainMenu();
        host.press(Canvas.DOWN);
        host.press(Canvas.FIRE);
        // The options screen opens on its first row, so FIRE at once cycles PLAYER1 away from its
        // default HUMAN.
        host.press(Canvas.FIRE);
        assertEquals("COMPUTER", host.option("PLAYER1"));
        host.press(Canvas.DOWN);
        host.press(Canvas.DOWN);
        // Two DOWNs reach the FIELD row; one FIRE turns it to LARGE, and the model resizes at once
        // to 27 columns by 41 rows.
        host.press(Canvas.FIRE);
        assertEquals("LARGE", host.option("FIELD"));
        assertEquals(27, (int) Host.<Integer>call(host.model, "getCols"));
        assertEquals(41, (int) Host.<Integer>call(host.model, "getRows"));
        host.press(Canvas.UP);
        host.press(Canvas.UP);
        host.press(Canvas.UP);
        host.press(Canvas.FIRE);
        assertEquals(2, host.phase());
    }

    @Test
    public void optionsAreSavedAndReadAtTheNextStart() throws Exception {
        host = Host.atMainMenu();
        host.press(Canvas.DOWN);
        host.press(Canvas.FIRE);
        host.press(Canvas.DOWN);
        host.press(Canvas.DOWN);
        host.press(Canvas.FIRE);
        host.press(Canvas.UP);
        host.press(Canvas.UP);
        host.press(Canvas.UP);
        host.press(Canvas.FIRE);
        host.press(Canvas.UP);
        host.press(Canvas.FIRE);
        host.await(() -> host.phase() == 103);
        // The first host is destroyed here, so tearDown meets only the second; the record store
        // manager is read after destroy and handed to the new host, which then reads what the
        // first one saved.
        host.destroy();
        RecordStoreManager store = host.emulator.getRecordStoreManager();
        // Names and values are separated by tabs, and the whole record is the failure message.
        assertTrue(record(store), record(store).contains("FIELD\tLARGE\t"));

        host = Host.start(store);
        // Phase 1 with loop state 1 is where StartTest finds the splash, so the options have been
        // read by then.
        host.await(() -> host.phase() == 1 && host.<Integer>get(host.loop, "state") == 1);
        assertEquals("LARGE", host.option("FIELD"));
        assertEquals(27, (int) Host.<Integer>call(host.model, "getCols"));
        Vector<?> options = Host.get(host.layer("OptionsScreen"), "options");
        // Element 2 * 3 + 2 = 8 takes three entries per option row: the third entry of row 2,
        // FIELD, must be 2.
        assertEquals(2, ((Integer) options.elementAt(2 * 3 + 2)).intValue());
    }

    @Test
    public void optionsRecordIsReadWithDefaultsForWhatIsMissingOrUnknown() throws Exception {
        host = Host.start(Host.store("FIELD", "HUGE", "COLORS", "7", "SOUND", "ON"));
        host.await(() -> host.phase() == 1 && host.<Integer>get(host.loop, "state") == 1);
        assertEquals("7", host.option("COLORS"));
        assertEquals(7, (int) Host.<Integer>call(host.model, "getColorCount"));
        assertEquals("ON", host.option("SOUND"));
        // HUGE is no FIELD value, so FIELD falls back to SMALL with 8 columns, while the missing
        // PLAYER1 and TIMEOUT give HUMAN and 1 MIN, which the model holds as 60.
        assertEquals("SMALL", host.option("FIELD"));
        assertEquals(8, (int) Host.<Integer>call(host.model, "getCols"));
        assertEquals("HUMAN", host.option("PLAYER1"));
        assertEquals("1 MIN", host.option("TIMEOUT"));
        assertEquals(60, (int) Host.<Integer>call(host.model, "getTimeout"));
    }

    @Test
    public void helpScrollsAndGoesBack() throws Exception {
        host = Host.atMainMenu();
        // The help text object already exists at the main menu; three DOWNs select item 3, the
        // help item.
        Object text = Host.get(host.layer("HelpScreen"), "menu");
        host.press(Canvas.DOWN);
        host.press(Canvas.DOWN);
        host.press(Canvas.DOWN);
        host.press(Canvas.FIRE);
        assertEquals(9, host.phase());
        host.press(Canvas.DOWN);
        host.press(Canvas.DOWN);
        // On help, each DOWN or UP moves the scroll offset by one instead of a selection.
        assertEquals(2, (int) Host.<Integer>get(text, "scrollOffset"));
        host.press(Canvas.UP);
        assertEquals(1, (int) Host.<Integer>get(text, "scrollOffset"));
        host.press(Canvas.FIRE);
        assertEquals(2, host.mode());
        assertEquals(2, host.phase());
    }

    @Test
    public void aboutGoesBackToTheMainMenu() throws Exception {
        host = Host.atMainMenu();
        host.press(Canvas.DOWN);
        host.press(Canvas.DOWN);
        host.press(Canvas.FIRE);
        assertEquals(11, host.phase());
        host.press(Canvas.FIRE);
        assertEquals(2, host.mode());
        assertEquals(2, host.phase());
    }

    @Test
    public void quitSavesTheOptionsAndEndsTheMidlet() throws Exception {
        host = Host.atMainMenu();
        // UP from item 0 wraps to the last item, quit.
        host.press(Canvas.UP);
        host.press(Canvas.FIRE);
        host.await(() -> Host.<Integer>get(host.loop, "state") == 3);
        assertNull(Host.get(host.loop, "thread"));
        assertNotSame(host.midlet, MIDletBridge.getCurrentMIDlet());
        // Quitting saves the options even when none changed: PLAYER1 still holds its default
        // HUMAN.
        assertTrue(record(host.emulator.getRecordStoreManager()).contains("PLAYER1\tHUMAN\t"));
    }
}
