/*
 * Something paintable onto a MIDP Graphics that reports whether it is currently visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    void paint(Graphics g);

    boolean isVisible();
}
