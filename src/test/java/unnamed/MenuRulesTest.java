/*
 * Checks the options model and the menu widgets on one MIDlet, started at the main menu for the
 * whole class on the empty record store Host.start provides. Because that host is shared, tests
 * that change options set them back before they end, so the order JUnit picks for them does not
 * matter. Options are set and read through the model's private methods and key timings through the
 * canvas's fields. Text wrapping and drawing are called on a font the model hands out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menus rest on: the options record, the option loaders, focus, line breaking. */
public class MenuRulesTest {
    /**
     * Shared by every test here; started once and destroyed once.
     */
    private static Host host;

    @BeforeClass
    public static void start() throws Exception {
        host = Host.atMainMenu();
    }

    @AfterClass
    public static void stop() throws Exception {
        host.destroy();
    }

    @Test
    public void missingRecordGivesTheDefaultsAndSavingWritesEveryPair() throws Exception {
        // With no FILLER_STORE record, each option reads its default.
        assertEquals("MEDIUM", host.option("FIELD"));
        assertEquals("COMPUTER", host.option("PLAYER2"));
        assertEquals("OFF", host.option("SOUND"));
        assertEquals("EASY", host.option("DIFFICULTY"));
        Host.call(host.model, "saveOptions");
        String record = MenusTest.record(host.emulator.getRecordStoreManager());
        assertTrue(record, record.contains("FIELD\tMEDIUM\t"));
        assertTrue(record, record.contains("PLAYER2\tCOMPUTER\t"));
        // Each pair is written as name, tab, value, tab. String.split drops the empty string after
        // the last tab, so the pieces number exactly twice the options.
        assertEquals(record.split("\t").length, 2 * ((java.util.Hashtable<?, ?>) Host.get(host.model, "options")).size());
    }

    @Test
    public void loadersApplyKnownValuesAndHandleUnknownOnes() throws Exception {
        Object view = host.canvas();
        Host.call(host.model, "setOption", "KEYS", "HARDER");
        // HARDER sets a 400 ms key repeat delay.
        assertEquals(400L, (long) Host.<Long>get(view, "repeatDelay"));
        Host.call(host.model, "setOption", "KEYS", "WRONG");
        // An unknown KEYS value falls back to 130 ms rather than keeping 400.
        assertEquals(130L, (long) Host.<Long>get(view, "repeatDelay"));
        Host.call(host.model, "setOption", "STYLUS", "SOFTER");
        assertEquals(600L, (long) Host.<Long>get(view, "doubleTapTime"));
        Host.call(host.model, "setOption", "TIMEOUT", "30 SEC");
        Host.call(host.model, "setOption", "TIMEOUT", "WRONG");
        // An unknown TIMEOUT value keeps the last valid one, 30 seconds.
        assertEquals(30, (int) Host.<Integer>call(host.model, "getTimeout"));
        Host.call(host.model, "setOption", "DIFFICULTY", "EXPERT");
        assertEquals(5, (int) Host.<Integer>call(host.model, "getDifficulty"));
        Host.call(host.model, "setOption", "COLORS", "8");
        Host.call(host.model, "setOption", "COLORS", "WRONG");
        // COLORS acts the same way: WRONG leaves 8.
        assertEquals(8, (int) Host.<Integer>call(host.model, "getColorCount"));
        // The options are put back so later tests on the shared host run with five colours, normal
        // keys and stylus, the easy computer and a one-minute timeout.
        Host.call(host.model, "setOption", "COLORS", "5");
        Host.call(host.model, "setOption", "KEYS", "NORMAL");
        Host.call(host.model, "setOption", "STYLUS", "MULTIPLAYNORMAL");
        Host.call(host.model, "setOption", "DIFFICULTY", "EASY");
        Host.call(host.model, "setOption", "TIMEOUT", "1 MIN");
    }

    @Test
    public void optionNamesWithTheSameHashAreDifferentKeys() throws Exception {
        // Aa and BB share a hash code, so a table keyed by hash alone would answer BB with Aa's
        // value.
        assertEquals("Aa".hashCode(), "BB".hashCode());
        Host.call(host.model, "setOption", "Aa", "1");
        assertNull(host.option("BB"));
    }

    @Test
    public void focusMovesAndWrapsInBothMenus() throws Exception {
        Object list = Host.get(host.layer("MainMenuScreen"), "menu");
        Host.set(list, "selected", 4);
        // With selected at 4, selectNext wraps to 0 and selectPrevious wraps back to 4.
        Host.call(list, "selectNext");
        assertEquals(0, (int) Host.<Integer>get(list, "selected"));
        Host.call(list, "selectPrevious");
        assertEquals(4, (int) Host.<Integer>get(list, "selected"));

        Object table = Host.get(host.layer("OptionsScreen"), "menu");
        int rows = Host.<Vector<?>>get(table, "labels").size();
        assertEquals(0, (int) Host.<Integer>get(table, "index"));
        // From row 0, a first selectPrevious leaves nothing focused. Only the second wraps index
        // to the last row, with selected at -1, and two selectNext bring index back to 0.
        Host.call(table, "selectPrevious");
        assertEquals(0, (int) Host.<Integer>get(table, "selected"));
        assertNull(Host.call(table, "getFocused"));
        Host.call(table, "selectPrevious");
        assertEquals(rows - 1, (int) Host.<Integer>get(table, "index"));
        assertEquals(-1, (int) Host.<Integer>get(table, "selected"));
        Host.call(table, "selectNext");
        Host.call(table, "selectNext");
        assertEquals(0, (int) Host.<Integer>get(table, "index"));
    }

    @Test
    public void wrappedLinesFitTheWidthAndKeepTheText() throws Exception {
        Object font = Host.call(host.model, "getFont", 5);
        int glyph = Host.get(font, "glyphWidth");
        String text = "THE GOAL OF THE GAME IS TO CAPTURE\nMORE TERRITORY THAN YOUR OPPONENT ABCDEFGHIJKLMNOP";
        // wrap is static, so Host.call is given the TextWrapper class; the line width is 12 glyphs
        // of font 5.
        Vector<?> lines = Host.call(host.type("unnamed.TextWrapper"), "wrap", text, font, 12 * glyph);
        StringBuilder joined = new StringBuilder();
        for (Object line : lines) {
            assertTrue(line.toString(), line.toString().trim().length() <= 12);
            joined.append(line);
        }
        // Joined, the lines give back the text with its spaces and newline, so wrapping only
        // splits and never drops characters.
        assertEquals(text, joined.toString());
        assertEquals("THE GOAL OF ", lines.elementAt(0));
        assertEquals("MORE ", lines.elementAt(3));

        // A first line already taken in part gets only the room left, or none.
        Class<?> wrapper = host.type("unnamed.TextWrapper");
        // With 9 of 12 glyphs used, 3 remain: "AB " fits exactly and "CD" moves on. With all 12
        // used, the first line is empty.
        assertEquals(Arrays.asList("AB ", "CD"), Host.call(wrapper, "wrap", "AB CD", 9 * glyph, font, 12 * glyph));
        assertEquals(Arrays.asList("", "ABC"), Host.call(wrapper, "wrap", "ABC", 12 * glyph, font, 12 * glyph));
        // A glyph wider than the line still takes a line of its own.
        assertEquals("A", Host.<Vector<?>>call(wrapper, "wrap", "AB", 0, font, glyph / 2).elementAt(0));
    }

    @Test
    public void anchoredTextIsPlacedOnceByItsAnchor() throws Exception {
        Object font = Host.call(host.model, "getFont", 5);
        int glyph = Host.get(font, "glyphWidth");
        int height = Host.get(font, "height");
        Image image = Image.createImage(100, 2 * height + 10);
        Graphics g = image.getGraphics();
        g.setColor(0x123456);
        // The background is 0x123456, so any pixel of another colour is one the font drew.
        g.fillRect(0, 0, 100, image.getHeight());
        Host.call(font, "draw", g, "W", 60, height + 5, Graphics.RIGHT | Graphics.BOTTOM);
        // The glyph's cell ends at x 60 and, one pixel lower as the font draws, at y height + 5.
        int[] pixels = new int[100 * image.getHeight()];
        image.getRGB(pixels, 0, 100, 0, 0, 100, image.getHeight());
        int drawn = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) != 0x123456) {
                int x = i % 100;
                int y = i / 100;
                // Every drawn pixel lies within one glyph left of x 60 and one font height above
                // height + 5, as placing the glyph once by its anchor gives.
                assertTrue(x + "," + y, x >= 60 - glyph && x < 60 && y > 5 && y <= height + 5);
                drawn++;
            }
        }
        // At least one pixel must differ, so drawing nothing cannot pass the bounds check.
        assertTrue(drawn > 0);
    }
}
