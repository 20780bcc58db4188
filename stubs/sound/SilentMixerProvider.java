/*
 * Stand-in audio output for Java Sound, on the class path of the tests and of the README's start
 * commands. These machines have no sound device, and MicroEmulator's MIDI player opens Java
 * Sound's default sequencer and synthesizer, which need an output line. Registered through
 * META-INF/services, this mixer offers a source data line for any format that takes the
 * synthesizer's samples at the pace of their format and discards them.
 */
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Silent output", "stubs", "Discards what it plays", "1.0") {
    };
    private static final Line.Info LINE = new Line.Info(SourceDataLine.class);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException();
        }
        return new SilentMixer();
    }

    /** A line with no controls and no listeners, open between open and close. */
    private abstract static class SilentLine implements Line {
        boolean open;

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type type) {
            return false;
        }

        public Control getControl(Control.Type type) {
            throw new IllegalArgumentException();
        }

        /**
         * Listeners are ignored here, while Java Sound lines send LineEvents on open, close, start
         * and stop.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    private static final class SilentMixer extends SilentLine implements Mixer {
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {LINE};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(SourceDataLine.class);
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException();
            }
            return new SilentDataLine();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException();
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** Takes the samples written to it as fast as they would play, and drops them. */
    private static final class SilentDataLine extends SilentLine implements SourceDataLine {
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        private int bufferSize;
        private boolean running;
        private long frames;
        private long startedAt;

        public Line.Info getLineInfo() {
            return LINE;
        }

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() * format.getFrameSize() / 2;
            open = true;
        }

        public void open(AudioFormat format) {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        public void open() {
            open(format);
        }

        public int write(byte[] data, int offset, int length) {
            frames += length / format.getFrameSize();
            long ahead = frames * 1000 / (long) format.getFrameRate() - (System.currentTimeMillis() - startedAt);
            if (running && ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return length;
        }

        public void start() {
            if (!running) {
                running = true;
                startedAt = System.currentTimeMillis() - frames * 1000 / (long) format.getFrameRate();
            }
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        /**
         * Returns at once, where SourceDataLine.drain blocks until the queued data has played.
         */
        public void drain() {
        }

        public void flush() {
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * Always reports the whole buffer as free, whereas the real method gives only the bytes
         * that can be written without blocking.
         */
        public int available() {
            return bufferSize;
        }

        /**
         * Counts frames written rather than frames played, and reopening the line does not reset
         * the count.
         */
        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            return frames * 1000000 / (long) format.getFrameRate();
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
