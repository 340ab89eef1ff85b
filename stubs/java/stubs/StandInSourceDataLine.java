/*
 * Stand-in for a sound card's output line (javax.sound.sampled.SourceDataLine), handed out by
 * StandInMixer. write() blocks so that the bytes leave at the real rate of the open format
 * (frames / sample rate), keeping at most the buffer size queued ahead, and then discards them.
 * Members the program does not use are trivial.
 */
package stubs;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Unlike a real line, write() paces bytes whether or not start() was called, and listeners get no
 * line events.
 */
public class StandInSourceDataLine implements SourceDataLine {

    private volatile boolean _open = false;
    private volatile boolean _running = false;
    private AudioFormat _format = null;
    private int _bufferSize = 0;
    private long _framesWritten = 0;
    /** System.nanoTime() at which the last byte written so far has left the line. */
    private long _playedUntil = 0;

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        if (!StandInMixer.SOURCE_LINE_INFO.isFormatSupported(format)) {
            throw new IllegalArgumentException("format not supported by the stand-in line: " + format);
        }
        _format = format;
        int frameSize = format.getFrameSize();
        _bufferSize = Math.max(frameSize, bufferSize / frameSize * frameSize);
        _framesWritten = 0;
        _playedUntil = System.nanoTime();
        _open = true;
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        // half a second, as the JDK's own lines
        open(format, (int) (format.getFrameRate() / 2) * format.getFrameSize());
    }

    @Override
    public void open() throws LineUnavailableException {
        open(StandInMixer.SOURCE_LINE_INFO.getFormats()[0]);
    }

    @Override
    public int write(byte[] b, int off, int len) {
        if (!_open) {
            return 0;
        }
        int frameSize = _format.getFrameSize();
        if (len % frameSize != 0) {
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        }
        long now = System.nanoTime();
        // After an underrun the line has played silence, so the new bytes start now.
        if (_playedUntil < now) {
            _playedUntil = now;
        }
        _playedUntil += (long) (len / frameSize * 1e9 / _format.getFrameRate());
        _framesWritten += len / frameSize;
        long bufferNanos = (long) (_bufferSize / frameSize * 1e9 / _format.getFrameRate());
        // Blocks until what stays queued fits into the buffer.
        long wait;
        while ((wait = _playedUntil - bufferNanos - System.nanoTime()) > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return len;
    }

    /**
     * Returns at once, unlike a real line, whose drain() blocks until queued bytes have played.
     */
    @Override
    public void drain() {
    }

    @Override
    public void flush() {
        _playedUntil = System.nanoTime();
    }

    @Override
    public void start() {
        _running = true;
    }

    @Override
    public void stop() {
        _running = false;
    }

    @Override
    public boolean isRunning() {
        return _running;
    }

    @Override
    public boolean isActive() {
        return _running;
    }

    @Override
    public AudioFormat getFormat() {
        return _format;
    }

    @Override
    public int getBufferSize() {
        return _bufferSize;
    }

    /**
     * Always reports the whole buffer free, unlike a real line, which reports only unfilled space.
     */
    @Override
    public int available() {
        return _bufferSize;
    }

    /**
     * Counts frames written, not frames played as a real line does, so it runs up to one buffer
     * ahead.
     */
    @Override
    public int getFramePosition() {
        return (int) _framesWritten;
    }

    @Override
    public long getLongFramePosition() {
        return _framesWritten;
    }

    @Override
    public long getMicrosecondPosition() {
        return _format == null ? 0 : (long) (_framesWritten * 1e6 / _format.getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return StandInMixer.SOURCE_LINE_INFO;
    }

    @Override
    public void close() {
        _running = false;
        _open = false;
    }

    @Override
    public boolean isOpen() {
        return _open;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("no controls");
    }

    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
