/*
 * Splash shown while the host phase is 1. It draws the top 60-pixel band of the background image
 * centred on the canvas. It moves to phase 2 after a timeout or on a direction or fire key, timing
 * from its first visible tick.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SplashScreen implements Animation, Drawable {
    private final  TouchState controller;
    private final GameContext host;
    private final int timeout;
    private Image image;
    private int imageX;
    private int imageY;
    private int startTime;

    public SplashScreen(GameContext host, TouchState controller) {
        this.timeout = 5000;
        this.controller = controller;
        this.host = host;
        this.image = this.host.getBackground();
        imageX = (this.host.getScreenView().getCanvasWidth() - image.getWidth()) / 2;
        // Centres vertically as if the image were 60 pixels tall, matching the band that paint
        // draws.
        imageY = (this.host.getScreenView().getCanvasHeight() - 60) / 2;
        startTime = 0;
    }

    @Override
    public boolean isVisible() {
        return host.getPhase() == 1;
    }

    @Override
    public void paint(Graphics g) {
        g.drawRegion(image, 0, 0, image.getWidth(), 60, Sprite.TRANS_NONE, imageX, imageY, Graphics.TOP | Graphics.LEFT);
    }

    @Override
    public void tick(int p) {
        if (isVisible()) {
            // startTime 0 means not started; the first visible tick records p, and once more than
            // timeout (5000 units of p) has passed, the splash ends.
            if (startTime == 0) {
                startTime = p;
            } else if ((p - startTime) > timeout) {
                finish();
                return;
            }

            // Any other value returned here is ignored.
            final int keyCode = controller.consumeKey();
            switch (keyCode) {
                case Canvas.UP:
                case Canvas.LEFT:
                case Canvas.RIGHT:
                case Canvas.DOWN:
                case Canvas.FIRE:
                    finish();
                    break;
            }
        }
    }

    private void finish() {
        host.setPhase((byte) 2);
    }
}
