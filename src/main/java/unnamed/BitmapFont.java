/*
 * Draws text from a single image strip of equal-width glyphs, with each character mapped to a
 * column counted from firstChar. The constructor measures the strip: height is the image height,
 * glyph width is the image width split across the columns, and the baseline is found by scanning
 * pixels. drawString resolves the anchor against the whole string width, then draws glyph by glyph
 * from left to right, applying the style bits for slant, thickening and underline. Every glyph has
 * the same width, so measuring text never reads the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class BitmapFont
{
    public int styleFlags;
    public int spacing;
    public int baseline;
    public int height;
    public int glyphWidth;
    public int background;
    public Image image;
    public int firstChar;
    public int columns;

    /**
     * Any failure to create the image, including a missing resource, is reported as
     * IllegalArgumentException carrying the location.
     */
    public static BitmapFont load(String location, int styleFlags, int spacing, int firstChar, int columns)
    {
        Image image;
        try {
            image = Image.createImage(location);
        } catch (Throwable err) {
            err.printStackTrace();
            throw new IllegalArgumentException("Could not locate font: " 
                                               + location + " : " + err);
        }
        return new BitmapFont(image, styleFlags, spacing, firstChar, columns);
    }

    public BitmapFont(Image image, int styleFlags, int spacing, int firstChar, int count)
    {
        this.image = image;
        this.styleFlags = styleFlags;
        this.spacing = spacing;
        this.firstChar = firstChar;
        this.columns = count;
        try {
            height = this.image.getHeight();
            // A strip 960 pixels wide with 96 columns gives 10-pixel glyphs; zero columns makes
            // this division throw, and the catch turns that into IllegalArgumentException.
            glyphWidth = this.image.getWidth() / this.columns;
            baseline = computeBaseline();
        } catch (Throwable err) {
            err.printStackTrace();
            throw new IllegalArgumentException("Specified font is invalid: " + err);
        }
    }

    /**
     * Chooses, among the rows of the lower half, the one with the most pixels unlike the top-left
     * pixel, which is also stored as background. For height 12, rows 6 to 11 are scanned. On a tie
     * the earlier row is kept because the test is strictly greater, and if no row differs the
     * baseline stays at height.
     */
    private int computeBaseline()
    {
        int base = height;
        int width = image.getWidth();
        int maxCount = 0;
        int[] row = new int[width];
        image.getRGB(row, 0, 1, 0, 0, 1, 1);
        background = row[0];
        for (int y = height / 2; y < height; y++) {
            int count = 0;
            image.getRGB(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (row[x] != background) {
                    count++;
                }
            }
            if (count > maxCount) {
                maxCount = count;
                base = y;
            }
        }
        return base;
    }

    public int getHeight()
    {
        return height;
    }

    public int getStringWidth(String text)
    {
        // Every character counts as one glyph width, e.g. "HELLO" with 8-pixel glyphs measures 40.
        return text.length() * glyphWidth;
    }

    public int getWidthOfChars(String text, int offset, int length) {
        return length * glyphWidth;
    }

    public void draw(Graphics g, String s, int x, int y, int anchor)
    {
        drawString(g, s, x, y, anchor);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        int drawX = x;
        int drawY = y;

        if ((anchor & Graphics.RIGHT) != 0) {
            drawX -= getStringWidth(s);
        } else if ((anchor & Graphics.HCENTER) != 0) {
            drawX -= getStringWidth(s) / 2;
        }

        // Anchors are applied here, so each glyph is drawn from its top left.
        if ((anchor & Graphics.BOTTOM) != 0) {
            drawY -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            drawY -= height / 2;
        }

        int halfHeight = height >> 1;
        // Glyphs start one pixel below the anchored top.
        drawY += 1;

        for (int c = 0, length = s.length(); c < length; c++) {
            // Characters below firstChar are clamped to the first glyph, and those past the strip
            // wrap round by modulo. With firstChar 32 and 96 columns, 'A' (65) picks column 33 and
            // code 200 picks column 72. k then becomes the glyph's x offset in the image.
            int k = s.charAt(c) - firstChar;
            char temp = (char) ((k > 0 ? k : 0) % columns + firstChar);
            k = glyphWidth * (temp - firstChar);

            // Flag 2 slants the glyph: the upper half is drawn one pixel to the right
            if ((styleFlags & 2) != 0) {
                g.drawRegion(image, k, 0, glyphWidth, halfHeight, Sprite.TRANS_NONE, drawX + 1, drawY, Graphics.TOP | Graphics.LEFT);
                g.drawRegion(image, k, halfHeight, glyphWidth, halfHeight, Sprite.TRANS_NONE, drawX, drawY + halfHeight, Graphics.TOP | Graphics.LEFT);
                if ((styleFlags & 1) != 0) {
                    g.drawRegion(image, k, 0, glyphWidth, halfHeight, Sprite.TRANS_NONE, drawX + 2, drawY, Graphics.TOP | Graphics.LEFT);
                    g.drawRegion(image, k, halfHeight, glyphWidth, halfHeight, Sprite.TRANS_NONE, drawX + 1, drawY + halfHeight, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                try {
                    g.drawRegion(image, k, 0, glyphWidth, height, Sprite.TRANS_NONE, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                } catch (Exception err) {
                    err.printStackTrace();
                }
                // Flag 1 thickens the glyph by drawing it again one pixel to the right
                if ((styleFlags & 1) != 0) {
                    g.drawRegion(image, k, 0, glyphWidth, height, Sprite.TRANS_NONE, drawX + 1, drawY, Graphics.TOP | Graphics.LEFT);
                }                
            }
            // Flag 4 underlines the glyph
            if ((styleFlags & 4) != 0) {
                // The underline is drawn in the graphics' current colour, two pixels below the
                // baseline and across the glyph width.
                g.drawLine(drawX, drawY + baseline + 2, drawX + glyphWidth, drawY + baseline + 2);
            }
            drawX += glyphWidth;
        }
    }

}
