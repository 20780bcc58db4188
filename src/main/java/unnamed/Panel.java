/*
 * Abstract base for rectangular panels, keeping bounds, padding, spacing and colours in public
 * fields that subclasses change directly. paint fills the rectangle when filled is set. Then, when
 * visible is set, it draws a border in one of two ways. If both a corner image and an edge tile
 * are set, it uses those, rotated for each side. Otherwise it draws three nested rectangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

//------------------------------------------------------------------
// Simple image/text panel
//------------------------------------------------------------------
public abstract class Panel {
    //Draws the border
    public boolean visible;
    //Border line
    public int borderColor;
    //Background
    public boolean filled;
    public int fillColor;
    //Bounds and padding
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int padding;
    public int spacing;
    public boolean selectable;
    //Images
    private Image borderImage;
    private Image tileImage;
    /**
     * True only when both images are non-null; clearing either falls back to the rectangle border.
     */
    private boolean hasImages;

    //--------------------------------------------------------------
    // Constructs panel object with specified dimensions,
    // padding, and spacing
    //--------------------------------------------------------------
    public Panel(int x, int y,
                 int width, int height,
                 int padding, int spacing,
                 boolean visible,
                 int borderColor,
                 boolean filled, int fillColor, boolean selectable) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.spacing = spacing;
        this.visible = visible;
        this.borderColor = borderColor;
        this.filled = filled;
        this.fillColor = fillColor;
        this.selectable = selectable;
        return;
    }

    //Sets images
    public void setImages(Image border, Image tile) {
        borderImage = border;
        tileImage = tile;
        hasImages = (borderImage != null && tileImage != null);
        return;
    }

    //Paints panel
    public void paint(Graphics g) {
        int oldColor;
        //Fill if needed
        if (filled) {
            // The caller's colour is saved and restored, so painting leaves it unchanged.
            oldColor = g.getColor();
            g.setColor(fillColor);
            g.fillRect(posX, posY, width, height);
            g.setColor(oldColor);
        }
        if (visible) {
            //Use custom images
            if (hasImages) {
                // The clip is narrowed to the panel and the origin moved to its corner, so the
                // tiles below are placed in panel coordinates. Translation is undone before the
                // clip is restored, because setClip works in the current translated coordinates.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                g.setClip(posX, posY, width, height);
                g.translate(posX, posY);
                //Draw panel
                int imageW = tileImage.getWidth();
                int imageH = tileImage.getHeight();
                //Horizontal lines
                int factor = width - borderImage.getWidth();
                for (int i = 0; i <= factor; i += imageW) {
                    g.drawRegion(tileImage, 0, 0, imageW, imageH,
                            Sprite.TRANS_NONE, i, 0, 0);
                    g.drawRegion(tileImage, 0, 0, imageW, imageH,
                            Sprite.TRANS_ROT180, i, height,
                            Graphics.BOTTOM | Graphics.LEFT);
                }
                // The vertical run also stops at the corner image's width, not its height. Tiles
                // turned 90° or 270° are imageH wide, which is why the right edge sits at width -
                // imageH.
                factor = height - borderImage.getWidth();
                //Vertical lines
                for (int i = 0; i <= factor; i += imageW) {
                    g.drawRegion(tileImage, 0, 0, imageW, imageH,
                            Sprite.TRANS_ROT270, 0, i, 0);
                    g.drawRegion(tileImage, 0, 0, imageW, imageH,
                            Sprite.TRANS_ROT90, width - imageH, i,
                            0);
                }
                //Paint corners
                g.drawRegion(borderImage, 0, 0, borderImage.getWidth(),
                        borderImage.getHeight(), Sprite.TRANS_NONE, 0, 0, 0);
                g.drawRegion(borderImage, 0, 0, borderImage.getWidth(),
                        borderImage.getHeight(), Sprite.TRANS_ROT90, width, 0,
                        Graphics.TOP | Graphics.RIGHT);
                g.drawRegion(borderImage, 0, 0, borderImage.getWidth(),
                        borderImage.getHeight(), Sprite.TRANS_ROT180, width, height,
                        Graphics.BOTTOM | Graphics.RIGHT);
                g.drawRegion(borderImage, 0, 0, borderImage.getWidth(),
                        borderImage.getHeight(), Sprite.TRANS_ROT270, 0, height, Graphics
                        .BOTTOM | Graphics.LEFT);
                g.translate(-posX, -posY);
                g.setClip(clipX, clipY, clipW, clipH);
            } else {
                //Draws a frame around the rectangle
                oldColor = g.getColor();
                g.setColor(borderColor);
                g.drawRect(posX, posY, width - 1, height - 1);
                if (filled) {
                    g.setColor(fillColor);
                } else {
                    g.setColor(0);
                }
                g.drawRect(posX - 1, posY - 1, width + 1, height + 1);
                g.setColor(borderColor);
                g.drawRect(posX - 2, posY - 2, width + 3, height + 3);
                g.setColor(oldColor);
            }
        }
    }
}
