/*
 * Stand-in for MicroEmulator 2.0.4's GameCanvas, put ahead of MicroEmulator on the class path of
 * the tests and of the README's start commands. MicroEmulator's flushGraphics only repaints, so the
 * host calls the game's own paint instead of showing the off-screen buffer, and what the game draws
 * into the buffer alone (the status strip and the score bars) never reaches the display. This one
 * puts the buffer on the host's display image as it stands, then repaints. It has only the members
 * the game and the host call; the game never reads key states, so the key access records none.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

public abstract class GameCanvas extends Canvas {
    private final Image buffer;

    protected GameCanvas(final boolean suppressKeyEvents) {
        // The host's Display asks for this on every key pressed on a GameCanvas.
        MIDletBridge.registerGameCanvasKeyAccess(this, new GameCanvasKeyAccess() {
            public boolean suppressedKeyEvents(GameCanvas canvas) {
                return suppressKeyEvents;
            }

            // No key press is recorded, unlike MIDP's GameCanvas, whose getKeyStates reports them;
            // this stub has no getKeyStates.
            public void recordKeyPressed(GameCanvas canvas, int gameCode) {
            }

            public void recordKeyReleased(GameCanvas canvas, int gameCode) {
            }

            public void setActualKeyState(GameCanvas canvas, int keyState) {
            }

            public void initBuffer() {
            }
        });
        buffer = Image.createImage(getWidth(), getHeight());
    }

    protected Graphics getGraphics() {
        return buffer.getGraphics();
    }

    public void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the buffer on the display image, which the host keeps between paints, then repaints. */
    public void flushGraphics() {
        MutableImage display = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        if (display != null) {
            synchronized (display) {
                display.getGraphics().drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        repaint();
        serviceRepaints();
    }
}
