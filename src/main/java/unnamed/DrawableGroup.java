/*
 * Keeps an ordered, growable list of drawables and paints the visible ones inside a clip rectangle
 * moved to a given origin. add appends an item after first removing any earlier copy, so each item
 * appears once. Painting runs from the last item to the first, so earlier-added items are painted
 * over later ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DrawableGroup {
    private int count;
    private Drawable[] items;
    private int clipX;
    private int clipY;
    private int width;
    private int height;

    public DrawableGroup() {
        items = new Drawable[8];

        // With no bounds set, the clip is unlimited from (0, 0).
        setClipBounds(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void add(Drawable item) {
        remove(item);
        insertAt(item, count);
    }

    public void clear() {
        for (int i = count; --i >= 0;) {
            items[i] = null;
        }
        count = 0;
    }

    public void drawAt(Graphics g, int originX, int originY) {
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cWidth = g.getClipWidth();
        int cHeight = g.getClipHeight();

        // Maps the clip corner onto the origin: a clip at (10, 20) drawn at (100, 50) shifts by
        // (90, 30). clipRect intersects with the caller's clip, which is saved above and restored
        // at the end together with the translation.
        g.translate(originX - clipX, originY - clipY);
        g.clipRect(clipX, clipY, width, height);

        for (int i = count; --i >= 0;) {
            Drawable item = items[i];
            if (item.isVisible()) {
                item.paint(g);
            }
        }

        g.translate(-originX + clipX, -originY + clipY);
        g.setClip(cX, cY, cWidth, cHeight);
    }

    public void setClipBounds(int cliX, int cliY, int cliWidth, int cliHeight) {
        if (cliWidth < 0 || cliHeight < 0) {
            throw new IllegalArgumentException();
        }
        clipX = cliX;
        clipY = cliY;
        width = cliWidth;
        height = cliHeight;
    }

    private void insertAt(Drawable item, int insertPosition) {
        if (count == items.length) {
            // Grows by four slots when full.
            Drawable[] newItems = new Drawable[count + 4];
            System.arraycopy(items, 0, newItems, 0, count);
            System.arraycopy(items, insertPosition, newItems, insertPosition + 1, count - insertPosition);
            items = newItems;
        } else {
            System.arraycopy(items, insertPosition, items, insertPosition + 1, count - insertPosition);
        }
        items[insertPosition] = item;
        count++;
    }

    private void remove(Drawable item) {
        if (item == null) {
            throw new NullPointerException();
        }
        // Walking downward keeps the indices valid while removeAt shifts the tail left.
        for (int i = count; --i >= 0;) {
            if (items[i] == item) {
                removeAt(i);
            }
        }
    }

    private void removeAt(int removePosition) {
        System.arraycopy(items, removePosition + 1, items, removePosition, count - removePosition - 1);
        items[--count] = null;
    }
}
