/*
 * A Sprite driven by an optional FrameSequence. setFrames copies the sequence's frame order into
 * the sprite. tick advances the sequence by the elapsed time and changes the shown frame only when
 * the sequence reports a change. With no sequence, tick does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite
        extends Sprite implements Animation {
    private FrameSequence frames;

    public AnimatedSprite(Image image, int width, int height) {
        super(image, width, height);
        return;
    }

    public AnimatedSprite(AnimatedSprite source, int seqId) {
        super(source);
        if (source.frames != null) {
            // The copy gets its own sequence, selected by seqId from the source's.
            setFrames(source.frames.withSequence(seqId));
        }
        return;
    }

    public void setFrames(FrameSequence newFrames) {
        // newFrames must be non-null, since getFrames is called on it directly.
        frames = newFrames;
        setFrameSequence(frames.getFrames());
        setFrame(frames.getCurrentFrame());
        return;
    }

    public void tick(int delta) {
        if (frames != null) {
            frames.tick(delta);
            if (frames.isChanged()) {
                setFrame(frames.getCurrentFrame());
            }
        }
        return;
    }
}
