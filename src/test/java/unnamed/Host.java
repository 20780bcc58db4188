package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts the MIDlet headless in MicroEmulator, as org.microemu.app.Headless does, on the stubs/
 * device; presses keys on its canvas and reads the program's state by reflection, since the
 * MIDlet's classes come from MicroEmulator's own class loader.
 */
final class Host {
    final Common emulator;
    final MIDlet midlet;
    final Object loop;
    final Object model;

    private Host(Common emulator) throws Exception {
        this.emulator = emulator;
        this.midlet = MIDletBridge.getCurrentMIDlet();
        // The MIDlet's engine is the game loop, and the loop's game is the model.
        this.loop = get(midlet, "engine");
        this.model = get(loop, "game");
    }

    /** Starts the MIDlet on a new, empty record store. */
    static Host start() throws Exception {
        return start(null);
    }

    /** Starts the MIDlet on the given record store, or on a new one when it is null. */
    static Host start(RecordStoreManager store) throws Exception {
        // Headless is used only for the Common instance it builds.
        Common emulator = (Common) get(new Headless(), "emulator");
        // The memory record store starts empty, so every start sees default options unless a store
        // is given.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--quiet", "--rms", "memory", "--device", "filler/device.xml",
                "com.mimetia.j2me.game.filler.engine.JFillerMidlet", "--propertiesjad", "src/main/jad/Filler.jad")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (store != null) {
            // Set before initMIDlet so that the MIDlet reads these options when it starts.
            emulator.setRecordStoreManager(store);
        }
        emulator.initMIDlet(true);
        return new Host(emulator);
    }

    /** Starts the MIDlet and passes its splash with a key, so the main menu shows. */
    static Host atMainMenu() throws Exception {
        return atMainMenu(start());
    }

    private static Host atMainMenu(Host host) {
        // The key is pressed only once the splash is in phase 1 and the loop's state is 1.
        host.await(() -> host.phase() == 1 && host.<Integer>get(host.loop, "state") == 1);
        host.press(Canvas.FIRE);
        host.await(() -> host.phase() == 2);
        return host;
    }

    /**
     * Starts the MIDlet with these option names and values stored in FILLER_STORE, and starts a
     * game from the main menu.
     */
    static Host playing(String... options) throws Exception {
        Host host = atMainMenu(start(store(options)));
        host.press(Canvas.FIRE);
        host.await(() -> host.phase() == 103);
        return host;
    }

    /** A record store whose FILLER_STORE holds these option names and values, as the MIDlet writes them. */
    static RecordStoreManager store(String... options) throws Exception {
        StringBuilder record = new StringBuilder();
        for (String option : options) {
            // Every name and value is followed by a tab, so the record ends in a tab, as the saved
            // record does.
            record.append(option).append('\t');
        }
        MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        byte[] data = record.toString().getBytes();
        store.openRecordStore("FILLER_STORE", true).addRecord(data, 0, data.length);
        return store;
    }

    /** The layer of that class in the game screen or the main screen. */
    Object layer(String name) {
        // The play screen is searched first, and the first layer whose simple class name matches
        // wins.
        for (String screen : new String[] {"playScreen", "resultScreen"}) {
            for (Object layer : Host.<java.util.Vector<?>>get(get(loop, screen), "layers")) {
                if (layer.getClass().getSimpleName().equals(name)) {
                    return layer;
                }
            }
        }
        throw new AssertionError(name);
    }

    byte mode() {
        return call(model, "getMode");
    }

    byte phase() {
        return call(model, "getPhase");
    }

    String option(String name) {
        return call(model, "getOption", name);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Object canvas() {
        return get(loop, "canvas");
    }

    /** Presses and releases the key of a game action, and waits until the game loop has read it. */
    void press(int gameAction) {
        key(((Canvas) canvas()).getKeyCode(gameAction));
    }

    /** Presses and releases a key code, and waits until the game loop has read it. */
    void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        delivered();
        // gameAction returns to 0 once the loop has read the key.
        await(() -> this.<Integer>get(canvas(), "gameAction") == 0);
        // GameView drops a press that comes within its repeat delay (KEYS, 130 ms by default) of
        // the last one it read.
        sleep(150);
    }

    /** Waits until MicroEmulator's event thread has handed the canvas every event put before. */
    private void delivered() {
        java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        // The latch opens only after MicroEmulator's event thread reaches this runnable, behind
        // the key and pointer events put before it.
        display().getDisplay().callSerially(latch::countDown);
        await(() -> latch.getCount() == 0);
    }

    /** Taps the pointer on the canvas, and waits until the game loop has read it. */
    void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        delivered();
        await(() -> !this.<Boolean>get(canvas(), "pointerPending"));
        sleep(50);
    }

    /** Waits up to 15 seconds for the condition. */
    void await(BooleanSupplier condition) {
        await(condition, 15000);
    }

    void await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms; on timeout the message carries the mode and phase.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in mode " + mode() + ", phase " + phase());
            }
            sleep(10);
        }
    }

    /** Ends the MIDlet as the host does, unless it has ended itself. */
    void destroy() throws Exception {
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The field of that name in the target's class or a class it extends, private ones included. */
    private static Field field(Object target, String name) {
        // The search walks up the superclasses, and the first match, nearest the object's class,
        // wins.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        try {
            // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
            // caller uses the value.
            return (T) field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** The MIDlet's class of that name. */
    Class<?> type(String name) throws ClassNotFoundException {
        // The MIDlet's loader is needed because the same class loaded by the test's loader would
        // be a different class.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /**
     * Calls the method of that name and argument count, private ones included; a Class as the
     * target calls its static method.
     */
    @SuppressWarnings("unchecked")
    static <T> T call(Object target, String name, Object... args) {
        boolean statics = target instanceof Class;
        try {
            for (Class<?> type = statics ? (Class<?>) target : target.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    // Methods are matched by name and argument count only, so overloads of equal
                    // arity resolve to whichever getDeclaredMethods lists first.
                    if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                        method.setAccessible(true);
                        // An exception thrown inside the method arrives as an
                        // InvocationTargetException and becomes an AssertionError.
                        return (T) method.invoke(statics ? null : target, args);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + name + " in " + target.getClass());
    }
}
