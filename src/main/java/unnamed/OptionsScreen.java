/*
 * A settings screen shown while the context phase is 7. Options live in one Vector as triples of
 * key, array of choices and current index as an Integer, so option i occupies slots 3i to 3i+2.
 * The constructor defines the defaults, reconciles them with stored context options, then builds
 * one menu row per option with i as its command id, plus a BACK item. FIRE on a row advances that
 * option and stores the new value in the context.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OptionsScreen implements Animation, Drawable, MessageHandler
{
    public final TouchState keys;
    public final GameContext context;
    /**
     * Triples are addressed by index arithmetic, so entries must be added in threes through
     * addOption.
     */
    private final Vector options = new Vector();
    private final TwoColumnMenu menu;
    /**
     * The mode and phase recorded by onMessage, posted when FIRE finds no focused entry.
     */
    public byte resultA;
    public byte resultB;
    private AnimatedSprite cursor;

    public OptionsScreen(GameContext context, TouchState keys)
    {
        this.keys = keys;
        this.context = context;
        this.context.addListener(this);

        int width = this.context.getScreenView().getCanvasWidth();
        int height = this.context.getScreenView().getCanvasHeight();
        menu = new TwoColumnMenu(
            0, 0, width, height, 
            3, 3, false, 0, false, 0, 0, 
            this.context.getFont(1), 0, 
            this.context.getFont(3), 0,
            this.context.getFont(6) );

        populateOptions();
        // Loading must run before the rows are built so that each row shows the stored choice.
        loadOptions();
        for (int i = 0, count = options.size(); i < count / 3; i++) {
            String key = (String) options.elementAt(i * 3);
            String value = ((String []) options.elementAt(i * 3 + 1))[((Integer) options.elementAt(i * 3 + 2)).intValue()];
            menu.addEntry(key, value, i);
        }
        menu.addItem(201, 0, "BACK");
            
        cursor = this.context.createSprite(0);
        menu.setIcon(cursor, true);
    }

    public void populateOptions()
    {
        addOption("PLAYER1", new String [] { "HUMAN", "COMPUTER" }, 0);
        addOption("PLAYER2", new String [] { "HUMAN", "COMPUTER" }, 1);
        addOption("FIELD", new String [] { "SMALL", "MEDIUM", "LARGE" }, 0);        
        addOption("DIFFICULTY", new String [] { "EASY", "NORMAL", "HARD", "HARDER", "EXPERT" }, 0);
        addOption("COLORS", new String [] { "4", "5", "6", "7", "8" }, 0);
        addOption("TIMEOUT", new String [] { "30 SEC", "1 MIN", "2 MIN", "5 MIN", "15 MIN" }, 0);
        addOption("KEYS", new String [] { "SOFTER", "SOFT", "NORMAL", "HARD", "HARDER" }, 0);
        // STYLUS exists only on pointer devices, which shifts SOUND's index. Rows and triples stay
        // aligned because both come from this list.
        if (context.getScreenView().hasPointerEvents()) {
            addOption("STYLUS", new String [] { "SOFTER", "SOFT", "MULTIPLAYNORMAL", "HARD", "HARDER" }, 0);
        }
        addOption("SOUND", new String [] { "ON", "OFF" }, 1);
    }

    public boolean isVisible()
    {
        return context.getPhase() == 7;
    }

    public void paint(Graphics graphics)
    {
        menu.paintAll(graphics);
    }

    public void tick(int key)
    {
        if (isVisible()) {
            cursor.tick(key);
            switch (keys.consumeKey()) {
                case Canvas.UP:
                case Canvas.LEFT:
                    menu.selectPrevious();
                    break;
                case Canvas.DOWN:
                case Canvas.RIGHT:
                    menu.selectNext();
                    break;
                case Canvas.FIRE:
                    cycleOption();
                    break;
            }
        }
    }

    private void cycleOption()
    {
        InfoBox item = menu.getFocused();
        if (item != null) {
            int index = item.commandId;
            String key = (String) options.elementAt(index * 3);
            String[] values = (String []) options.elementAt(index * 3 + 1);
            // Advances with wrap-around: DIFFICULTY at HARDER (3 of 5) goes to EXPERT, and from
            // EXPERT (4), (4 + 1) % 5 gives 0, EASY.
            int next = ((((Integer) options.elementAt(index * 3 + 2)).intValue() + 1) % values.length);
            options.setElementAt(new Integer(next), index * 3 + 2);
            String value = values[next];
            menu.setValue(item.commandId, value);
            context.setOption(key, value);
        } else {
            context.setMode(resultA, resultB);
        }
    }
  
    public void addOption(String key, String [] values, int initial)
    {
        options.addElement(key);
        options.addElement(values);
        options.addElement(new Integer(initial));
    }

    private void loadOptions()
    {
        for (int i = 0, count = options.size(); i < count / 3; i++) {
            String key = (String) options.elementAt(i * 3);
            String[] values = (String []) options.elementAt(i * 3 + 1);
            Integer savedIndex = (Integer) options.elementAt(i * 3 + 2);
            String saved = context.getOption(key);
            String current = values[savedIndex.intValue()];
            // A missing stored value is filled in from the default.
            if (saved == null) {
                context.setOption(key, current);
            } else {
                if (!current.equals(saved)) {
                    boolean found = false;
                    for (int j = 0; j < values.length; j++) {
                        if (values[j].equals(saved)) {
                            // A stored value found among the choices becomes the current index,
                            // e.g. SOUND stored as ON moves from default 1 to 0.
                            options.setElementAt(new Integer(j), i * 3 + 2);
                            found = true;
                            break;
                        }
                    }
                    // A stored value not among the choices is overwritten with the default.
                    if (!found) {
                        context.setOption(key, current);
                    }
                }
            }
        }
    }

    public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase)
    {
        // Entering mode 2, phase 7 records where the screen came from as the return target.
        if (mode == 2 && phase == 7) {
            resultA = previousMode;
            resultB = previousPhase;
        }
    }

    public void onText(String name, String value, String previousValue) {}
}
