package galderio.realTimeAudio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Object for PCM WAV storing. Can be stereo or mono.
 */
public class WavObjectWriter {

    /**
     * Stereo mode selection.
     */
    public enum StereoMode {

        MONO, STEREO
    }

    private boolean _closed = false;
    private boolean _created = false;
    private RandomAccessFile _file;
    private String _fileName;
    private byte[] _fileWriteBuffer = null;
    private int _fileWriteBufferCounter = 0;
    private int _samplingFrequency = 0;
    private boolean _stereo;
    /**
     * Counted in frames (one value per channel), not in bytes. It is converted to bytes by
     * shifting, both when seeking and when writing the header lengths.
     */
    private int _writtenSampleCount = 0;
    private final byte[] buf2 = new byte[2];
    private final byte[] buf4 = new byte[4];
    /**
     * Mono frames take 2 bytes and stereo frames 4. Both divide 16384, so the counter reaches
     * exactly this size and the buffer is flushed before it can overrun.
     */
    private static final int FILE_WRITE_BUFFER_SIZE = 16384;

    /**
     * Constructor.
     *
     * @param fileName Path to output file.
     * @param stereoMode Mono or stereo? This cannot be changed in later phase.
     * @throws WavObjectWriterException IO exception.
     */
    public WavObjectWriter(String fileName, StereoMode stereoMode) throws WavObjectWriterException {
        _fileName = fileName;
        _stereo = stereoMode == StereoMode.STEREO;
        try {
            // "rw" creates the file if it is absent but does not truncate it; truncation happens
            // in createNew(). The file stays open from here on, even if createNew() is never
            // called.
            _file = new RandomAccessFile(_fileName, "rw");
            _fileWriteBuffer = new byte[FILE_WRITE_BUFFER_SIZE];
        } catch (FileNotFoundException ex) {
            throw new WavObjectWriterException(ex);
        }
    }

    /**
     * Closes the WAV object and releases the file. It must be called to save
     * last data into the file.
     *
     * @throws WavObjectWriterException IO exception.
     */
    public void close() throws WavObjectWriterException {
        if (_closed) {
            throw new WavObjectWriterException("WAV object already closed.");
        }
        if (!_created) {
            throw new WavObjectWriterException("WAV object not created yet. Use method createNew() first.");
        }
        try {
            saveOutBufferToFileAndUpdateLength();
            _file.close();
        } catch (IOException ex) {
            throw new WavObjectWriterException(ex);
        }
        // Set only after the flush and close succeed, so after an IOException the object is still
        // not marked closed.
        _closed = true;
    }

    /**
     * Prepares WAV object for writing.
     *
     * @param samplingFrequency Output data sampling frequency.
     * @throws WavObjectWriterException IO exception.
     */
    public void createNew(int samplingFrequency) throws WavObjectWriterException {
        if (_closed) {
            throw new WavObjectWriterException("WAV object already closed.");
        }
        try {
            // Rewrites the header from scratch, which discards any earlier content of the file.
            createWavHeader(_file, samplingFrequency);
            _writtenSampleCount = 0;
            _fileWriteBufferCounter = 0;
        } catch (IOException ex) {
            throw new WavObjectWriterException(ex);
        }
        _samplingFrequency = samplingFrequency;
        _created = true;
    }

    /**
     * Flushes unwritten buffer's content into the file. The same flushing
     * happens when the output buffer is full, and also in close() method, so
     * we usually do not have to call it manually.
     *
     * @throws WavObjectWriterException IO exception.
     */
    public void flushBuffer() throws WavObjectWriterException {
        if (_closed) {
            throw new WavObjectWriterException("WAV object already closed.");
        }
        if (!_created) {
            throw new WavObjectWriterException("Output WAV object not created yet. Use method createNew() first.");
        }
        try {
            saveOutBufferToFileAndUpdateLength();
        } catch (IOException ex) {
            throw new WavObjectWriterException(ex);
        }
    }

    /**
     * Returns sampling frequency.
     *
     * @return Sampling frequency.
     * @throws WavObjectWriterException IO exception.
     */
    public int getSamplingFrequency() throws WavObjectWriterException {
        if (_closed) {
            throw new WavObjectWriterException("WAV object already closed.");
        }
        if (!_created) {
            throw new WavObjectWriterException("WAV object not created yet. Use method createNew() first.");
        }
        return _samplingFrequency;
    }

    /**
     * Tests stereo mode. If the mode is not known, this is the test to use.
     *
     * @return Is the WAV stereo?
     */
    public boolean isStereo() {
        return _stereo;
    }

    /**
     * Trims given sample to its WAV dynamic range and then it writes it into
     * the mono WAV.
     *
     * @param sampleOrig Sample to write.
     * @throws WavObjectWriterException IO error.
     */
    public void trimAndWriteSample(int sampleOrig) throws WavObjectWriterException {
        // Clamps to the signed 16-bit range, e.g. 40000 -> 32767 and -40000 -> -32768. writeSample
        // keeps only the low 16 bits and would otherwise wrap.
        int sample = sampleOrig;
        if (sample > 32767) {
            sample = 32767;
        }
        if (sample < -32768) {
            sample = -32768;
        }
        writeSample(sample);
    }

    /**
     * Trims given sample to its WAV dynamic range and then it writes it into
     * the mono WAV.
     *
     * @param sampleOrig Sample to write.
     * @throws WavObjectWriterException IO error.
     */
    public void trimAndWriteSample(float sampleOrig) throws WavObjectWriterException {
        // Clamping happens before rounding, so 32767.4f ends as 32767 and -32768.9f as -32768,
        // never a value outside 16 bits.
        float sample = sampleOrig;
        if (sample > 32767.0f) {
            sample = 32767.0f;
        }
        if (sample < -32768.0f) {
            sample = -32768.0f;
        }
        writeSample(round(sample));
    }

    /**
     * Trims given left and right samples to their WAV dynamic range and then
     * writes them into the WAV.
     *
     * @param sampleLeftOrig Left sample.
     * @param sampleRightOrig Right sample.
     * @throws WavObjectWriterException IO exception.
     */
    public void trimAndWriteSample(int sampleLeftOrig, int sampleRightOrig) throws WavObjectWriterException {
        int sampleLeft = sampleLeftOrig;
        if (sampleLeft > 32767) {
            sampleLeft = 32767;
        }
        if (sampleLeft < -32768) {
            sampleLeft = -32768;
        }
        int sampleRight = sampleRightOrig;
        if (sampleRight > 32767) {
            sampleRight = 32767;
        }
        if (sampleRight < -32768) {
            sampleRight = -32768;
        }
        writeSample(sampleLeft, sampleRight);
    }

    /**
     * Trims given left and right samples to their WAV dynamic range and then
     * writes them into the WAV.
     *
     * @param sampleLeftOrig Left sample.
     * @param sampleRightOrig Right sample.
     * @throws WavObjectWriterException IO exception.
     */
    public void trimAndWriteSample(float sampleLeftOrig, float sampleRightOrig) throws WavObjectWriterException {
        float sampleLeft = sampleLeftOrig;
        if (sampleLeft > 32767.0f) {
            sampleLeft = 32767.0f;
        }
        if (sampleLeft < -32768.0f) {
            sampleLeft = -32768.0f;
        }
        float sampleRight = sampleRightOrig;
        if (sampleRight > 32767.0f) {
            sampleRight = 32767.0f;
        }
        if (sampleRight < -32768.0f) {
            sampleRight = -32768.0f;
        }
        writeSample(round(sampleLeft), round(sampleRight));
    }

    /**
     * Writes a mono sample into mono WAV.
     *
     * @param sample Sample.
     * @throws WavObjectWriterException IO exception.
     */
    public void writeSample(int sample) throws WavObjectWriterException {
        if (_closed) {
            throw new WavObjectWriterException("WAV object already closed.");
        }
        if (_stereo) {
            throw new WavObjectWriterException("Cannot write mono sample to stereo WAV object.");
        }
        if (!_created) {
            throw new WavObjectWriterException("Output WAV object not created yet. Use method createNew() first.");
        }
        // Little-endian, low byte first. Only the low 16 bits are stored, so 32768 is written as
        // -32768; callers that skip trimAndWriteSample must keep values in range.
        _fileWriteBuffer[_fileWriteBufferCounter++] = ((byte) (sample & 0xff));
        _fileWriteBuffer[_fileWriteBufferCounter++] = ((byte) (sample >>> 8 & 0xff));
        // Flushes as soon as the buffer is exactly full, and the next write starts again at index
        // 0.
        if (_fileWriteBufferCounter == FILE_WRITE_BUFFER_SIZE) {
            try {
                saveOutBufferToFileAndUpdateLength();
            } catch (IOException ex) {
                throw new WavObjectWriterException(ex);
            }
        }
    }

    /**
     * Writes a mono sample into mono WAV.
     *
     * @param sample Sample.
     * @throws WavObjectWriterException IO exception.
     */
    public void writeSample(float sample) throws WavObjectWriterException {
        writeSample(round(sample));
    }

    /**
     * Writes a stereo sample into a stereo WAV.
     *
     * @param sampleLeft Left channel sample.
     * @param sampleRight Right channel sample.
     * @throws WavObjectWriterException IO exception.
     */
    public void writeSample(int sampleLeft, int sampleRight) throws WavObjectWriterException {
        if (_closed) {
            throw new WavObjectWriterException("WAV object already closed.");
        }
        if (!_stereo) {
            throw new WavObjectWriterException("Cannot write stereo sample to mono WAV object.");
        }
        if (!_created) {
            throw new WavObjectWriterException("Output WAV object not created yet. Use method createNew() first.");
        }
        // Frames are interleaved left then right, each little-endian, matching block align 4 in
        // the header.
        _fileWriteBuffer[_fileWriteBufferCounter++] = ((byte) (sampleLeft & 0xff));
        _fileWriteBuffer[_fileWriteBufferCounter++] = ((byte) (sampleLeft >>> 8 & 0xff));
        _fileWriteBuffer[_fileWriteBufferCounter++] = ((byte) (sampleRight & 0xff));
        _fileWriteBuffer[_fileWriteBufferCounter++] = ((byte) (sampleRight >>> 8 & 0xff));
        if (_fileWriteBufferCounter == FILE_WRITE_BUFFER_SIZE) {
            try {
                saveOutBufferToFileAndUpdateLength();
            } catch (IOException ex) {
                throw new WavObjectWriterException(ex);
            }
        }
    }

    /**
     * Writes a stereo sample into a stereo WAV.
     *
     * @param sampleLeft Left channel sample.
     * @param sampleRight Right channel sample.
     * @throws WavObjectWriterException IO exception.
     */
    public void writeSample(float sampleLeft, float sampleRight) throws WavObjectWriterException {
        writeSample(round(sampleLeft), round(sampleRight));
    }

    /**
     * Puts the WAV header into beigining of the file.
     *
     * @param file Target file.
     * @param samplingFrequency Sampling frequency.
     * @throws IOException IO exception.
     */
    private void createWavHeader(RandomAccessFile file, int samplingFrequency) throws IOException {
        // A file opened with "rw" keeps its old bytes, so the length is cut to zero before the
        // 44-byte header is written.
        file.setLength(0);
        file.writeBytes("RIFF");
        // RIFF size is the file length minus 8, which is 36 for a file holding only the header and
        // no data.
        writeDoubleWord(file, 36);
        file.writeBytes("WAVEfmt ");
        writeDoubleWord(file, 16);
        if (_stereo) {
            // Packs two 16-bit fields little-endian: the low half is format tag 1 (PCM) and the
            // high half is the channel count.
            writeDoubleWord(file, 65536 * 2 + 1); // 2 channels
        } else {
            writeDoubleWord(file, 65536 * 1 + 1); // 1 channel
        }
        writeDoubleWord(file, samplingFrequency);
        if (_stereo) {
            // Byte rate is frequency * channels * 2 bytes, e.g. 44100 Hz stereo gives 176400.
            writeDoubleWord(file, 4 * samplingFrequency);
            // The low half is block align (4 bytes per stereo frame) and the high half is bits per
            // sample (16).
            writeDoubleWord(file, 65536 * 16 + 4);
        } else {
            writeDoubleWord(file, 2 * samplingFrequency);
            writeDoubleWord(file, 65536 * 16 + 2);
        }
        file.writeBytes("data");
        // Stays zero until the first flush; saveOutBufferToFileAndUpdateLength() rewrites it at
        // offset 40.
        writeDoubleWord(file, 0); // data length without header (36)
    }

    /**
     * Tests WAV header to be stereo or mono? This method is not used
     * currently, as the necessary information is stored into the class itself.
     *
     * @param raf IO file.
     * @return Is the file stereo?
     * @throws IOException IO exception.
     * @throws WavObjectWriterException Format error.
     */
    private boolean isWavFileStereo(RandomAccessFile raf) throws IOException, WavObjectWriterException {
        // Offset 0x16 (22) holds the channel count in the standard 44-byte header.
        int channels = readWordUnsigned(raf, 0x16);

        if (channels == 1) {
            return false;
        } else if (channels == 2) {
            return true;
        } else {
            throw new WavObjectWriterException("Unsupported channel count (" + channels + ")");
        }
    }

    /**
     * Reads and unsigned word from the address given.
     *
     * @param file IO file.
     * @param address Byte address.
     * @return Unsigned word.
     * @throws IOException IO exception.
     */
    private int readWordUnsigned(RandomAccessFile file, long address) throws IOException {
        file.seek(address);
        file.read(buf2);
        int result = buf2[0] & 0xff;
        result |= (buf2[1] & 0xff) << 8;
        return result;
    }

    /**
     * Saves the output write buffer into the WAV and updates the file length
     * information in the header.
     *
     * @throws IOException IO error.
     */
    private void saveOutBufferToFileAndUpdateLength() throws IOException {

        // Nothing to append, so the header is also left untouched.
        if (_fileWriteBufferCounter == 0) {
            return;
        }

        // Seeks explicitly because the header updates below leave the file pointer inside the
        // header. Data always goes right after the last written frame, at 44 + frames * bytes per
        // frame.
        if (_stereo) {
            // 4=2*2 (2 channels and audio data 16-bit - 2 bytes)
            _file.seek(44 + (_writtenSampleCount << 2));
            _file.write(_fileWriteBuffer, 0, _fileWriteBufferCounter);
            // here we do not take words directly from file, so this way of counting is correct:
            _writtenSampleCount += _fileWriteBufferCounter >>> 2;
        } else {
            _file.seek(44 + (_writtenSampleCount << 1));
            _file.write(_fileWriteBuffer, 0, _fileWriteBufferCounter);
            // here we do not take words directly from file, so this way of counting is correct:
            _writtenSampleCount += _fileWriteBufferCounter >>> 1;
        }
        _fileWriteBufferCounter = 0;
        // Data chunk size in bytes. E.g. 1000 stereo frames write 4000 at offset 40 and 4036 as
        // the RIFF size at offset 4.
        long dataSize = _writtenSampleCount;
        if (_stereo) {
            dataSize <<= 2;
        } else {
            dataSize <<= 1;
        }
        writeDoubleWord(_file, 40, dataSize);
        dataSize += 36;
        writeDoubleWord(_file, 4, dataSize);
    }

    /**
     * Writes a double word int little-endian notation.
     *
     * @param file IO file.
     * @param doubleWord DoubleWord to write.
     * @throws IOException IO error.
     */
    private void writeDoubleWord(RandomAccessFile file, long doubleWord) throws IOException {
        // Only the low 32 bits of the long are written.
        buf4[0] = ((byte) ((int) (doubleWord & 0xFF)));
        buf4[1] = ((byte) ((int) (doubleWord >>> 8 & 0xFF)));
        buf4[2] = ((byte) ((int) (doubleWord >>> 16 & 0xFF)));
        buf4[3] = ((byte) ((int) (doubleWord >>> 24 & 0xFF)));
        file.write(buf4);
    }

    /**
     * Writes a double word at a given address in little-endian notation.
     *
     * @param file IO file.
     * @param address Byte address.
     * @param doubleWord DoubleWord to write.
     * @throws IOException IO error.
     */
    private void writeDoubleWord(RandomAccessFile file, long address, long doubleWord) throws IOException {
        file.seek(address);
        buf4[0] = ((byte) ((int) (doubleWord & 0xFF)));
        buf4[1] = ((byte) ((int) ((doubleWord >>> 8) & 0xFF)));
        buf4[2] = ((byte) ((int) ((doubleWord >>> 16) & 0xFF)));
        buf4[3] = ((byte) ((int) (doubleWord >>> 24 & 0xFF)));
        file.write(buf4);
    }

    /**
     * Performs rounding the float value to an integer.
     *
     * @param value Float value.
     * @return Integer value.
     */
    private static int round(float value) {
        // Rounds half away from zero: 2.5 -> 3, -2.5 -> -3, 1.4 -> 1. The cast truncates toward
        // zero, hence the offset depends on the sign.
        if (value >= 0) {
            return (int) (value + 0.5f);
        } else {
            return (int) (value - 0.5f);
        }
    }
}
