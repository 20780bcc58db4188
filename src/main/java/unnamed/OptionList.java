/*
 * Lays out and paints a list of text labels (InfoBox items) inside a panel and tracks one selected
 * index. layoutItems stores each item's x, y, width and height relative to the panel origin,
 * either centred in a column (layoutMode 1) or flowing in wrapped rows (layoutMode 2). addItem and
 * removeItem call it again. paintItems draws every label within the panel's inner clip, using font
 * when set and the bitmap measurer otherwise, and marks the selected item with an icon sprite or a
 * two-tone rectangle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class OptionList extends Panel {
    public Vector items;
    private boolean dirty;
    /**
     * Index into items, or -1 for no selection; starts at 0.
     */
    public int selected;
    public int scroll;
    public Font font;
    public BitmapFont measurer;
    public int textColor;
    public int lineHeight;
    /**
     * 1 centres items vertically, 2 flows them in rows; any other value leaves item positions
     * unchanged.
     */
    public int layoutMode = 1;
    public Sprite icon;
    public boolean hasIcon;
    public boolean mirrorIcon;
    /**
     * Gap between a label and its highlight rectangle or icon.
     */
    public int padY = 2;
    public int padX = 5;
    public int borderColor2 = 0xffffff;

    public OptionList(
            int x,
            int y,
            int width,
            int height,
            int padding,
            int spacing,
            boolean visible,
            int borderColor,
            boolean filled,
            int fillColor,
            int textColor,
            BitmapFont measurer) {
        super(x, y, width, height, padding, spacing, visible, borderColor, filled, fillColor, false);
        items = new Vector();
        selected = 0;
        scroll = 0;
        this.measurer = measurer;
        this.textColor = textColor;
        // measurer must be non-null: its height sets the line height for both layouts.
        lineHeight = this.measurer.getHeight();
    }

    public void setIcon(Sprite outline, boolean flipped) {
        hasIcon = outline != null;
        this.icon = outline;
        this.mirrorIcon = flipped;
    }

    public InfoBox getSelectedItem() {
        InfoBox res = null;
        if (selected != -1) {
            res = (InfoBox) items.elementAt(selected);
        }
        return res;
    }
    /**
     * When several items share the command id, the last one wins; no match leaves the selection
     * unchanged.
     */
    public void selectItem(int token) {
        int num = items.size();
        for (int i = 0; i < num; i++) {
            InfoBox item = (InfoBox) items.elementAt(i);
            if (item.commandId == token) {
                selected = i;
            }
        }
    }

    /**
     * Wraps around: with 3 items, index 2 moves to 0; a single item or no selection stays put.
     */
    public void selectNext() {
        int num = items.size();
        if (num > 1 && selected != -1) {
            selected = (selected + 1) % num;
        }
    }

    public void selectPrevious() {
        int num = items.size();
        if (num > 1 && selected != -1) {
            selected--;
            selected = (selected < 0) ? (num - 1) : selected;
        }
    }

    /**
     * n is the wanted index: the loop stops at n + 1 and steps back, so with 5 items n = 2 inserts
     * at 2, while n of 4 or more appends.
     */
    public void addItem(int commandId, int n, String label) {
        int num = 0;
        int count = items.size();
        for (; num < count; num++) {
            InfoBox item = (InfoBox) items.elementAt(num);
            if (num > n) {
                num--;
                break;
            }
        }
        InfoBox item = new InfoBox();
        item.label = label;
        item.commandId = commandId;
        items.insertElementAt(item, num);
        layoutItems();
    }

    /**
     * Removes only the first item with the command id, then lays out again even when nothing
     * matched.
     */
    public void removeItem(int commandId) {
        int num = items.size();
        for (int i = 0; i < num; i++) {
            InfoBox item = (InfoBox) items.elementAt(i);
            if (item.commandId == commandId) {
                items.removeElementAt(i);
                break;
            }
        }
        layoutItems();
    }

    public void paintAll(Graphics g) {
        paint(g);
        paintItems(g);
    }

    /**
     * Clip, colour and font are saved here and restored at the end, leaving the caller's Graphics
     * state as it was.
     */
    public void paintItems(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The clip is the panel less its padding on both sides and its spacing above and below.
        g.setClip(posX + padding, posY + spacing, width - (padding << 1), height - (spacing << 1));
        int rgb = g.getColor();
        g.setColor(textColor);
        Font prev = null;
        if (font != null) {
            prev = g.getFont();
            g.setFont(font);
        }

        // Item positions are panel-relative, so drawing happens with the origin moved to posX,
        // posY.
        g.translate(posX, posY);
        int itemCount = items.size();

        for (int i = 0; i < itemCount; i++) {
            InfoBox item = (InfoBox) items.elementAt(i);
            if (font != null) {
                g.drawString(item.label, item.x, item.y, Graphics.TOP | Graphics.LEFT);
            } else {
                measurer.draw(g, item.label, item.x, item.y, Graphics.TOP | Graphics.LEFT);
            }
            if (i == selected) {
                // paintItem applies its own translation, so the origin is moved back first to
                // avoid doubling it.
                g.translate(-posX, -posY);
                paintItem(g, item);
                g.translate(posX, posY);
            }
        }
        g.translate(-posX, -posY);

        if (prev != null) {
            g.setFont(prev);
        }
        g.setColor(rgb);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * With an icon, it sits padX left of the label, centred vertically, and a mirrored copy sits
     * padX right when mirrorIcon is set; otherwise two rectangles frame the label.
     */
    public void paintItem(Graphics g, InfoBox item) {
        if (hasIcon) {
            g.translate(posX, posY);
            int ix = item.x - icon.getWidth() - padX;
            int iy = item.y + (item.height - icon.getHeight()) / 2;
            icon.setPosition(ix, iy);
            icon.setTransform(Sprite.TRANS_NONE);
            icon.paint(g);
            if (mirrorIcon) {
                ix = item.x + item.width + padX;
                icon.setPosition(ix, iy);
                icon.setTransform(Sprite.TRANS_MIRROR);
                icon.paint(g);
            }
            g.translate(-posX, -posY);
        } else {
            int rgb = g.getColor();
            g.setColor(borderColor2);
            g.translate(posX, posY);
            g.drawRect(item.x - padX, item.y - padY, item.width + (padX << 1) + 1, item.height + (padY << 1) + 1);
            int s = 1;
            // '+' binds tighter than '>>', so red shifts by 17 and green by 9 before shifting
            // back, which halves every channel: 0xffffff gives 0x7f7f7f for the inner, darker
            // rectangle.
            g.setColor(
                    ((borderColor2 & 0xff0000) >> 16 + s) << 16
                            | ((borderColor2 & 0x00ff00) >> 8 + s) << 8
                            | ((borderColor2 & 0x0000ff) >> s));
            g.drawRect(
                    item.x - padX + 1,
                    item.y - padY + 1,
                    item.width + (padX << 1) - 1,
                    item.height + (padY << 1) - 1);
            g.translate(-posX, -posY);
            g.setColor(rgb);
        }
    }

    public void layoutItems() {
        int y;
        if (layoutMode == 1) {
            y = lineHeight;
            int len = items.size();
            int h = lineHeight * len + len * padY + padY;
            h = height - 2 * spacing;
            dirty = true;
            // Equal gaps above, between and below the items; a gap larger than one line is capped
            // to one line and the block is centred. E.g. inner height 100, lineHeight 10, 3 items:
            // gap 70 / 4 = 17 > 10, so yoffset = (100 - 30 - 20) / 2 = 25 and items start at
            // spacing + 25, 45 and 65.
            int yoffset = (h - len * lineHeight) / (len + 1);
            int offset = yoffset;
            if (yoffset > y) {
                yoffset = (h - len * lineHeight - (len - 1) * y) / 2;
                offset = y;
            }
            int cx = width / 2;
            for (int i = 0; i < len; i++) {
                InfoBox item = (InfoBox) items.elementAt(i);
                item.y = spacing + yoffset + lineHeight * i + offset * i;
                if (font != null) {
                    item.width = font.stringWidth(item.label);
                } else {
                    item.width = measurer.getStringWidth(item.label);
                }
                // Centred horizontally on the panel's middle.
                item.x = cx - item.width / 2;
                item.height = lineHeight;
            }

        } else if (layoutMode == 2) {
            y = 0;
            int x = padding + padX;
            y = spacing + padY;

            int len = items.size();
            for (int i = 0; i < len; i++) {
                InfoBox item = (InfoBox) items.elementAt(i);
                item.height = lineHeight;

                if (font != null) {
                    item.width = font.stringWidth(item.label);
                } else {
                    item.width = measurer.getStringWidth(item.label);
                }
                // Wraps to a new row when the label plus its right padding would pass the inner
                // right edge; rows are lineHeight + 2 * padY apart.
                if (x + item.width + padX > width - padding) {
                    x = padding + padX;
                    y += lineHeight + 2 * padY;
                }
                item.y = y;
                item.x = x;
                x += item.width + 2 * padX;
            }
        }
    }
}
