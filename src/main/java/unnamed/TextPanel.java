/*
 * An OptionList panel that also shows word-wrapped text in its own font and colour, scrolled one
 * line at a time, with item labels laid out in one row along the bottom. setText wraps the text
 * and works out how many lines fit above that row. layoutLines can shrink and centre the panel
 * around short text. paintAll draws the background, the items, the visible lines and then the
 * scroll arrows. scrollOffset starts at 0 and the scroll methods keep it between 0 and
 * lines.size() - visibleLines when that is positive.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//------------------------------------------------------------------
// Panel filled with text
//------------------------------------------------------------------
public class TextPanel extends OptionList {
    public Vector lines;            //Text lines
    //Text
    public BitmapFont font2;
    public int textColor2;
    public int lineHeight2;
    //Scrolling
    public int scrollOffset;       //Line to start from
    public int visibleLines;       //Lines displayed at a time

    //Scrollbar
    public static int scrollbarSize = 8;
    public int[] upArrowPixels;
    public int[] downArrowPixels;

    //--------------------------------------------------------------
    // Default element constructor
    //--------------------------------------------------------------
    public TextPanel(int x, int y, int width, int height,
                     int padding, int spacing, boolean visible,
                     int borderColor, boolean filled,
                     int fillColor, int textColor,
                     BitmapFont measurer,
                     int lineColor,
                     BitmapFont lineFont) {
        super(x, y, width, height, padding, spacing, visible,
                borderColor, filled, fillColor, textColor, measurer);
        //Font to render the text lines,
        //the base class font renders the items
        this.font2 = lineFont;
        this.textColor2 = lineColor;
        scrollOffset = 0;
        // This is the height of a text line; lineHeight, from OptionList, is the height of the
        // item row.
        lineHeight2 = font2.getHeight();
        //Scrollbar
        upArrowPixels = TriangleMaskFactory.createForwardMask(scrollbarSize, textColor2);
        downArrowPixels = TriangleMaskFactory.createBackwardMask(scrollbarSize, textColor2);
        return;
    }

    //Creates text
    public void setText(String text) {
        lines = TextWrapper.wrap(text, font2,
                width - 2 * padding - scrollbarSize);
        //Calculate number of visible lines
        visibleLines = (height - 2 * spacing -
                2 * padY - lineHeight - spacing)
                / lineHeight2;
        scrollOffset = 0;
        return;
    }

    //Arranges text
    public void layoutLines() {
        //Align to the center
        if (visibleLines >= lines.size()) {
            int widestLineWidth = 0;
            String line;
            int lineWidth;
            for (int i = 0; i < lines.size(); i++) {
                line = (String) lines.elementAt(i);
                lineWidth = font2.getStringWidth(line);
                widestLineWidth = lineWidth > widestLineWidth ? lineWidth
                        : widestLineWidth;
            }
            //Align panel
            int freeWidth = width - 2 * padding - widestLineWidth;
            // posX moves by half the free width, rounded toward zero, while width loses all of it.
            posX += freeWidth / 2;
            width -= freeWidth;
            // The posY + spacing terms cancel, leaving (visibleLines - lines.size()) *
            // lineHeight2. With 18 visible lines, 4 text lines and a height of 10, that is 140, so
            // posY grows by 70 and height shrinks by 140.
            int freeHeight = (posY + spacing + visibleLines * lineHeight2) -
                    (posY + spacing + lines.size() * lineHeight2);
            posY += freeHeight / 2;
            height -= freeHeight;
            layoutItems();
        }
        return;
    }

    //Scrolls text lines up
    public void scrollUp() {
        if (scrollOffset > 0) scrollOffset--;
        return;
    }

    //Scrolls text lines down
    public void scrollDown() {
        // When the text is shorter than visibleLines, the bound is negative and scrolling down
        // does nothing.
        if (scrollOffset < (lines.size() - visibleLines))
            scrollOffset++;
        return;
    }

    //Paints text panel
    public void paintAll(Graphics g) {
        //Paint background
        paint(g);
        //Paint items
        paintItems(g);
        //Paint text
        paintLines(g);
        //Paints arrows
        paintScrollbar(g);
        return;
    }

    //Paints text lines
    public void paintLines(Graphics g) {
        int textX = posX + padding;
        int textY = posY + spacing;
        int bottomPadding = posY + height -
                spacing - lineHeight -
                2 * padY - spacing;
        int startLine = scrollOffset;
        int stopLine = lines.size();
        int oldColor = g.getColor();
        g.setColor(textColor2);
        //Paint lines
        String line;
        // Draws at most visibleLines lines starting at scrollOffset, and stops early at the end of
        // the text.
        while ((startLine < stopLine) &&
                (startLine < (scrollOffset + visibleLines))) {
            line = lines.elementAt(startLine++).toString();
            font2.draw(g, line, textX, textY,
                    Graphics.TOP | Graphics.LEFT);
            textY += lineHeight2;
        }
        g.setColor(oldColor);
        return;
    }

    //Paints scrollbar position
    public void paintScrollbar(Graphics g) {
        // The up arrow appears only when scrolled below the first line, at the top right inside
        // the padding.
        if (scrollOffset > 0) {
            g.drawRGB(upArrowPixels, 0, scrollbarSize,
                    posX + width - padding - scrollbarSize,
                    posY + spacing, scrollbarSize, scrollbarSize / 2, true);
        }
        // The down arrow appears only when lines remain below the view. It sits half its height
        // above the bottom of the last visible line, at visibleLines * lineHeight2 - 4.
        if ((scrollOffset + visibleLines) < (lines.size())) {
            int shift = visibleLines * lineHeight2
                    - scrollbarSize / 2;
            g.drawRGB(downArrowPixels, 0, scrollbarSize,
                    posX + width - padding - scrollbarSize,
                    posY + spacing + shift, scrollbarSize, scrollbarSize / 2, true);
        }
        return;
    }

    //Sets position and size of panel items
    public void layoutItems() {
        int availableWidth = width - 2 * padding;
        int lineSize = items.size();
        InfoBox item = null;
        int totalWidth = 0;
        for (int i = 0; i < lineSize; i++) {
            item = (InfoBox) items.elementAt(i);
            // Widths come from font when it is set, otherwise from measurer.
            if (font != null) {
                item.width = font.stringWidth(item.label);
            } else {
                item.width = measurer.getStringWidth(item.label);
            }
            item.height = lineHeight;
            totalWidth += item.width;
        }
        //All space around
        int gap = (availableWidth - totalWidth) / (lineSize + 1);
        //Layout items
        int x = padding + gap;
        // Item coordinates are relative to the panel's origin; posX and posY are not added.
        int y = height - spacing - lineHeight - padY;
        for (int i = 0; i < lineSize; i++) {
            item = (InfoBox) items.elementAt(i);
            item.y = y;
            item.x = x;
            x += item.width + gap;
        }
        return;
    }
}
