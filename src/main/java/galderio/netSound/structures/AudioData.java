package galderio.netSound.structures;

import java.util.LinkedList;
import java.util.List;

import galderio.netSound.NetSoundException;

/**
 * Audio data
 */
public class AudioData
{
    /**
     * Dynamic buffer for holding audio samples
     */
    protected class DynamicBuffer
    {
        /**
         * Appends one byte and allocates a new 8192-byte chunk when the previous chunk is full or
         * none exists yet. The total length stops at Integer.MAX_VALUE, the largest length an int
         * can hold.
         */
        protected void addByte(byte value) throws NetSoundException
        {
            if (_totalLength == Integer.MAX_VALUE)
                throw new NetSoundException("Too large audio in one packet");
            // _counter is the fill level of the last chunk. A value of 0 means that chunk is full
            // or there is no chunk yet, so this byte needs a fresh chunk.
            if (_counter == 0)
            {
                _buffers.add(new byte[BUFFER_SIZE]);
                ++_bufferCount;
            }
            _buffers.get(_bufferCount - 1)[_counter] = value;
            ++_counter;
            ++_totalLength;
            if (_counter == BUFFER_SIZE)
                _counter = 0;
        }

        protected int getLength()
        {
            return _totalLength;
        }

        /**
         * Bounds are checked against the bytes written, not the chunk capacity, so the unused tail
         * of the last chunk is never readable.
         */
        private byte getByte(final int index)
        {
            if (index < 0 || index >= _totalLength)
            {
                if (_totalLength == 0)
                    throw new IndexOutOfBoundsException("Buffer is empty");
                else
                    throw new IndexOutOfBoundsException(
                            "Byte index " + index + " out of boundaries (0 to " + (_totalLength - 1) + ")");
            }
            // The upper bits pick the chunk and the low 13 bits pick the offset. For example,
            // index 20000 is chunk 2, offset 3616 (20000 - 2 * 8192).
            return _buffers.get(index >>> SHIFT)[index & MASK];
        }

        private int _bufferCount = 0;
        private List<byte[]> _buffers = new LinkedList<>();
        private int _counter = 0;
        private int _totalLength = 0;
        private static final int SHIFT = 13;  // log_2 (BUFFER_SIZE)
        private static final int BUFFER_SIZE = 1 << SHIFT;  // 8192
        private static final int MASK = BUFFER_SIZE - 1;
    }

    /**
     * Constructor
     *
     * @param sampleRate          sample rate (samples per second)
     * @param bitsPerSampleLength bits per sample length (8 means one byte per sample, 16 means two bytes per sample)
     * @param channelCount        channel count (1 means mono, 2 means stereo)
     * @throws NetSoundException  NetSound Exception
     */
    public AudioData(final int sampleRate, final int bitsPerSampleLength, final int channelCount)
            throws NetSoundException
    {
        // A bit count of 0 marks float data, which uses four bytes per channel (see
        // getBytesPerSample), and both of its integer limits are 0. The other limits are the
        // two's-complement range of the sample width. Any count other than 0, 8, 16, 24 or 32 is
        // rejected.
        switch (bitsPerSampleLength)
        {
            default:
                throw new NetSoundException("Audio bit count " + bitsPerSampleLength + " not supported");
            case 32:
                _minValue = Integer.MIN_VALUE;
                _maxValue = Integer.MAX_VALUE;
                break;
            case 24:
                _minValue = -8388608;
                _maxValue = 8388607;
                break;
            case 16:
                _minValue = -32768;
                _maxValue = 32767;
                break;
            case 8:
                _minValue = -128;
                _maxValue = 127;
                break;
            case 0:
                _minValue = 0;
                _maxValue = 0;
                break;
        }
        // Fields are only assigned for mono or stereo; any other channel count ends construction
        // with an exception. The sample rate is stored as given.
        switch (channelCount)
        {
            default:
                throw new NetSoundException("Audio channel count " + channelCount + " not supported");
            case 1:
            case 2:
                _sampleRate = sampleRate;
                _bitCount = bitsPerSampleLength;
                _channelCount = channelCount;
        }
    }

    /**
     * Add one byte to the audio data
     *
     * @param value input audio byte
     * @throws NetSoundException NetSound Exception
     */
    public void addByte(byte value) throws NetSoundException
    {
        // Always throws in this class, whatever the value.
        throw new IllegalArgumentException("Usage enabled only for read-only audio data");
    }

    /**
     * Set the sample count (by peer)
     *
     * @throws NetSoundException  NetSound Exception
     */
    public void setSampleCount(final int sampleCount) throws NetSoundException
    {
        // Always throws in this class; sampleCount is ignored.
        throw new IllegalArgumentException("Usage enabled only for read-only audio data");
    }

    /**
     * Return the integer value of the signed number written on x bytes with i. Always 1 channel (mono).
     *
     * @param i sample position
     * @return signed number on x bytes as an integer
     * @throws NetSoundException  NetSound Exception
     */
    public int getIntSample(final int i) throws NetSoundException
    {
        // Samples are stored little-endian, one after another, so sample i starts at byte i times
        // the sample width. An index past the stored data fails in getByte with
        // IndexOutOfBoundsException, not NetSoundException.
        if (_channelCount != 1)
            throw new NetSoundException("Cannot read mono sample from " + _channelCount + "-channel audio data");
        int adr;
        int res;
        switch (_bitCount)
        {
            default:
                throw new NetSoundException("Not implemented for " + _bitCount + "-bit audio data");
            case 0:
                throw new NetSoundException("Cannot read integer sample from float-type audio data");
            case 8:  // already signed
                // The byte is sign-extended when widened to int, so 0x80 reads as -128.
                return _dataBuffer.getByte(i);
            case 16:
                adr = i << 1;
                res = _dataBuffer.getByte(adr++) & 255;
                res |= ((_dataBuffer.getByte(adr) & 255) << 8);
                // The reassembled value is unsigned, and subtracting 2^16 restores the sign. For
                // example, bytes 0xFF 0xFF give 65535, which reads as -1.
                if (res > 32767)
                    res -= 65536;
                return res;
            case 24:
                adr = i * 3;
                res = _dataBuffer.getByte(adr++) & 255;
                res |= ((_dataBuffer.getByte(adr++) & 255) << 8);
                res |= ((_dataBuffer.getByte(adr) & 255) << 16);
                // For example, bytes 0x00 0x00 0x80 give 8388608, which reads as -8388608.
                if (res > 8388607)
                    res -= 16777216;
                return res;
            case 32:
                adr = i << 2;
                res = _dataBuffer.getByte(adr++) & 255;
                res |= ((_dataBuffer.getByte(adr++) & 255) << 8);
                res |= ((_dataBuffer.getByte(adr++) & 255) << 16);
                // Shifting the top byte by 24 places it in the int sign bit, so no sign correction
                // is needed.
                res |= ((_dataBuffer.getByte(adr) & 255) << 24);
                return res;
        }
    }

    /**
     * Return the float value
     *
     * @param i sample position
     * @return float of four bytes from audio signal - mono
     * @throws NetSoundException  NetSound Exception
     */
    public float getFloatSample(final int i) throws NetSoundException
    {
        if (_channelCount != 1)
            throw new NetSoundException("Cannot read mono sample from " + _channelCount + "-channel audio data");
        if (_bitCount != 0)
            throw new NetSoundException("Cannot read float sample from non-float-type audio data");
        // Reads four bytes per float, in the order addFloatSample writes them, and turns the bit
        // pattern back into a float unchanged.
        final int adr = i << 2;
        int res = _dataBuffer.getByte(adr) & 255;
        res |= ((_dataBuffer.getByte(adr + 1) & 255) << 8);
        res |= ((_dataBuffer.getByte(adr + 2) & 255) << 16);
        res |= ((_dataBuffer.getByte(adr + 3) & 255) << 24);
        return Float.intBitsToFloat(res);
    }

    /**
     * Return the integer values for two channels (stereo)
     *
     * @param i sample position
     * @return signed numbers on x bytes as an array of integers with the length of two
     * @throws NetSoundException  NetSound Exception
     */
    public int[] getIntStereoSample(final int i) throws NetSoundException
    {
        // Stereo frames interleave left then right, so frame i starts at i times twice the channel
        // width. For example, 16-bit frame 3 starts at byte 12.
        if (_channelCount != 2)
            throw new NetSoundException("Cannot read stereo sample from " + _channelCount + "-channel audio data");
        int adr;
        int left;
        int right;
        switch (_bitCount)
        {
            default:
                throw new NetSoundException("Not implemented for " + _bitCount + "-bit audio data");
            case 0:
                throw new NetSoundException("Cannot read integer sample from float-type audio data");
            case 8:  // already signed
                adr = i << 1;
                left = _dataBuffer.getByte(adr++);
                right = _dataBuffer.getByte(adr);
                break;
            case 16:
                adr = i << 2;
                left = _dataBuffer.getByte(adr++) & 255;
                left |= ((_dataBuffer.getByte(adr++) & 255) << 8);
                if (left > 32767)
                    left -= 65536;
                right = _dataBuffer.getByte(adr++) & 255;
                right |= ((_dataBuffer.getByte(adr) & 255) << 8);
                if (right > 32767)
                    right -= 65536;
                break;
            case 24:
                adr = i * 6;
                left = _dataBuffer.getByte(adr++) & 255;
                left |= ((_dataBuffer.getByte(adr++) & 255) << 8);
                left |= ((_dataBuffer.getByte(adr++) & 255) << 16);
                if (left > 8388607)
                    left -= 16777216;
                right = _dataBuffer.getByte(adr++) & 255;
                right |= ((_dataBuffer.getByte(adr++) & 255) << 8);
                right |= ((_dataBuffer.getByte(adr) & 255) << 16);
                if (right > 8388607)
                    right -= 16777216;
                break;
            case 32:
                adr = i << 3;
                left = _dataBuffer.getByte(adr++) & 255;
                left |= ((_dataBuffer.getByte(adr++) & 255) << 8);
                left |= ((_dataBuffer.getByte(adr++) & 255) << 16);
                left |= ((_dataBuffer.getByte(adr++) & 255) << 24);
                right = _dataBuffer.getByte(adr++) & 255;
                right |= ((_dataBuffer.getByte(adr++) & 255) << 8);
                right |= ((_dataBuffer.getByte(adr++) & 255) << 16);
                right |= ((_dataBuffer.getByte(adr) & 255) << 24);
        }
        return new int[]{left, right};
    }

    /**
     * Return the float values for two channels (stereo)
     *
     * @param i sample position
     * @return float values of the left and right channel as an array with the length of two
     * @throws NetSoundException  NetSound Exception
     */
    public float[] getFloatStereoSample(final int i) throws NetSoundException
    {
        if (_channelCount != 2)
            throw new NetSoundException("Cannot read stereo sample from " + _channelCount + "-channel audio data");
        if (_bitCount != 0)
            throw new NetSoundException("Cannot read float sample from non-float-type audio data");
        final int adr = i << 3;
        int left = _dataBuffer.getByte(adr) & 255;
        left |= ((_dataBuffer.getByte(adr+1) & 255) << 8);
        left |= ((_dataBuffer.getByte(adr+2) & 255) << 16);
        left |= ((_dataBuffer.getByte(adr+3) & 255) << 24);
        int right = _dataBuffer.getByte(adr+4) & 255;
        right |= ((_dataBuffer.getByte(adr+5) & 255) << 8);
        right |= ((_dataBuffer.getByte(adr+6) & 255) << 16);
        right |= ((_dataBuffer.getByte(adr+7) & 255) << 24);
        return new float[]{Float.intBitsToFloat(left), Float.intBitsToFloat(right)};
    }

    /**
     * getBytesPerSample - calculate the count of bytes per single sample
     * @return count of bytes per single sample
     */
    public int getBytesPerSample() throws NetSoundException
    {
        // The result covers all channels of one frame. Float data (0 bits) counts four bytes per
        // channel, so stereo float gives 8.
        switch (_bitCount)
        {
            default:
                throw new NetSoundException("Not implemented for " + _bitCount + "-bit audio data");
            case 0:
                return 4 * _channelCount;
            case 8:
                return _channelCount;
            case 16:
                return 2 * _channelCount;
            case 24:
                return 3 * _channelCount;
            case 32:
                return 4 * _channelCount;
        }
    }

    /**
     * Write one sample from an input integer.
     * The number of bytes to write is determined by the bitCount constructor
     * input of Sound. The sign is as in the type of input number number! You
     * may need to correct it according to expected usage (add 128 as a mask of
     * sign with convertion to byte).
     *
     * @param i signed number to add
     * @throws NetSoundException  NetSound Exception
     */
    public void addIntSample(final int i) throws NetSoundException
    {
        if (_channelCount != 1)
            throw new NetSoundException("Cannot add mono sample to " + _channelCount + "-channel audio data");
        // Bits beyond the sample width are dropped without clamping. At 16 bits, 40000 is stored
        // as 0x9C40 and reads back as -25536; trimAndWriteIntSample clamps first.
        switch (_bitCount)
        {
            default:
                throw new NetSoundException("Not implemented for " + _bitCount + "-bit audio data");
            case 0:
                throw new NetSoundException("Cannot add integer sample to float-type audio data");
            case 8:  // already signed
                _dataBuffer.addByte((byte)i);
                break;
            case 16:
                _dataBuffer.addByte((byte)(i & 255));
                _dataBuffer.addByte((byte)((i >>> 8) & 255));
                break;
            case 24:
                _dataBuffer.addByte((byte)(i & 255));
                _dataBuffer.addByte((byte)((i >>> 8) & 255));
                _dataBuffer.addByte((byte)((i >>> 16) & 255));
                break;
            case 32:
                _dataBuffer.addByte((byte)(i & 255));
                _dataBuffer.addByte((byte)((i >>> 8) & 255));
                _dataBuffer.addByte((byte)((i >>> 16) & 255));
                _dataBuffer.addByte((byte)((i >>> 24) & 255));
                break;
        }
        // Counts samples, not bytes.
        ++_sampleCount;
    }

    /**
     * Write one sample from an input integer with trim.
     * The number of bytes to write is determined by the bitCount constructor
     * input of Sound. The sign is as in the type of input number number! You
     * may need to correct it according to expected usage (add 128 as a mask of
     * sign with convertion to byte).
     * The input parameter is trim to allowed maximum and minimum for the
     * chosen length of one sample (bitCount).
     *
     * @param i signed number to add
     * @throws NetSoundException  NetSound Exception
     */
    public void trimAndWriteIntSample(int i) throws NetSoundException
    {
        // Clamping first keeps addIntSample from wrapping an out-of-range value. At 32 bits the
        // range is the whole int, so nothing changes. For float data both limits are 0, and
        // addIntSample then rejects the call.
        if (i > _maxValue)
            i = _maxValue;
        if (i < _minValue)
            i = _minValue;
        addIntSample(i);
    }

    /**
     * This is practically a redundant method, please use appropriate
     * one with integer parameter instead (works much better). You
     * can use it, if you need to.
     *
     * @param i signed number to add
     * @throws NetSoundException  NetSound Exception
     */
    public void trimAndWriteIntSample(float i) throws NetSoundException
    {
        // The cast truncates toward zero (3.9 gives 3, -3.9 gives -3), maps NaN to 0 and saturates
        // beyond the int range, all before clamping.
        int ii = (int)i;
        if (ii > _maxValue)
            ii = _maxValue;
        if (ii < _minValue)
            ii = _minValue;
        addIntSample(ii);
    }

    /**
     * Write one sample from an input float
     *
     * @param i signed number to add
     * @throws NetSoundException  NetSound Exception
     */
    public void addFloatSample(final float i) throws NetSoundException
    {
        if (_channelCount != 1)
            throw new NetSoundException("Cannot add mono sample to " + _channelCount + "-channel audio data");
        if (_bitCount != 0)
            throw new NetSoundException("Cannot add float sample to non-float-type audio data");
        // floatToIntBits maps every NaN to one canonical pattern; all other values round-trip
        // exactly through getFloatSample.
        final int ii = Float.floatToIntBits(i);
        _dataBuffer.addByte((byte)(ii & 255));
        _dataBuffer.addByte((byte)((ii >>> 8) & 255));
        _dataBuffer.addByte((byte)((ii >>> 16) & 255));
        _dataBuffer.addByte((byte)((ii >>> 24) & 255));
        ++_sampleCount;
    }

    /**
     * Write one sample from an input integers (left and right channel)
     *
     * @param left  signed left channel
     * @param right signed right channel
     * @throws NetSoundException  NetSound Exception
     */
    public void addIntSample(int left, int right) throws NetSoundException
    {
        // The left channel is written before the right, matching the frame layout
        // getIntStereoSample reads. Each channel is truncated as in the mono version.
        if (_channelCount != 2)
            throw new NetSoundException("Cannot add stereo sample to " + _channelCount + "-channel audio data");
        switch (_bitCount)
        {
            default:
                throw new NetSoundException("Not implemented for " + _bitCount + "-bit audio data");
            case 0:
                throw new NetSoundException("Cannot add integer sample to float-type audio data");
            case 8:  // already signed
                _dataBuffer.addByte((byte)left);
                _dataBuffer.addByte((byte)right);
                break;
            case 16:
                _dataBuffer.addByte((byte)(left & 255));
                _dataBuffer.addByte((byte)((left >>> 8) & 255));
                _dataBuffer.addByte((byte)(right & 255));
                _dataBuffer.addByte((byte)((right >>> 8) & 255));
                break;
            case 24:
                _dataBuffer.addByte((byte)(left & 255));
                _dataBuffer.addByte((byte)((left >>> 8) & 255));
                _dataBuffer.addByte((byte)((left >>> 16) & 255));
                _dataBuffer.addByte((byte)(right & 255));
                _dataBuffer.addByte((byte)((right >>> 8) & 255));
                _dataBuffer.addByte((byte)((right >>> 16) & 255));
                break;
            case 32:
                _dataBuffer.addByte((byte)(left & 255));
                _dataBuffer.addByte((byte)((left >>> 8) & 255));
                _dataBuffer.addByte((byte)((left >>> 16) & 255));
                _dataBuffer.addByte((byte)((left >>> 24) & 255));
                _dataBuffer.addByte((byte)(right & 255));
                _dataBuffer.addByte((byte)((right >>> 8) & 255));
                _dataBuffer.addByte((byte)((right >>> 16) & 255));
                _dataBuffer.addByte((byte)((right >>> 24) & 255));
                break;
        }
        // One increment per frame, so for stereo the sample count equals the frame count.
        ++_sampleCount;
    }

    /**
     * Write one sample from an input integers with trim (left and right channel).
     * These integer input parameters are trim to allowed maximum and minimum for the
     * chosen length of one sample (bitCount).
     *
     * @param left  signed left channel
     * @param right signed right channel
     * @throws NetSoundException  NetSound Exception
     */
    public void trimAndWriteIntSample(int left, int right) throws NetSoundException
    {
        if (left > _maxValue)
            left = _maxValue;
        if (left < _minValue)
            left = _minValue;
        if (right > _maxValue)
            right = _maxValue;
        if (right < _minValue)
            right = _minValue;
        addIntSample(left, right);
    }

    /**
     * This is practically a redundant method, please use appropriate
     * one with integer parameter instead (works much better). You
     * can use it, if you need to.
     *
     * @param left  signed left channel
     * @param right signed right channel
     * @throws NetSoundException  NetSound Exception
     */
    public void trimAndWriteIntSample(float left, float right) throws NetSoundException
    {
        // Each channel is cast and clamped on its own, as in the mono float overload.
        int l = (int)left;
        if (l > _maxValue)
            l = _maxValue;
        if (l < _minValue)
            l = _minValue;
        int r = (int)right;
        if (r > _maxValue)
            r = _maxValue;
        if (r < _minValue)
            r = _minValue;
        addIntSample(l,r);
    }

    /**
     * Write one sample from an input floats (left and right channel)
     *
     * @param left  signed left channel
     * @param right signed right channel
     * @throws NetSoundException  NetSound Exception
     */
    public void addFloatSample(final float left, final float right) throws NetSoundException
    {
        if (_channelCount != 2)
            throw new NetSoundException("Cannot add stereo sample to " + _channelCount + "-channel audio data");
        if (_bitCount != 0)
            throw new NetSoundException("Cannot add float sample to non-float-type audio data");
        // The four bytes of left come before those of right, which is the layout
        // getFloatStereoSample reads.
        final int ii = Float.floatToIntBits(left);
        _dataBuffer.addByte((byte)(ii & 255));
        _dataBuffer.addByte((byte)((ii >>> 8) & 255));
        _dataBuffer.addByte((byte)((ii >>> 16) & 255));
        _dataBuffer.addByte((byte)((ii >>> 24) & 255));
        final int ii2 = Float.floatToIntBits(right);
        _dataBuffer.addByte((byte)(ii2 & 255));
        _dataBuffer.addByte((byte)((ii2 >>> 8) & 255));
        _dataBuffer.addByte((byte)((ii2 >>> 16) & 255));
        _dataBuffer.addByte((byte)((ii2 >>> 24) & 255));
        ++_sampleCount;
    }

    /**
     * Return length of audio data in bytes.
     *
     * @return length of audio data buffer in bytes
     */
    public int getDataLength()
    {
        // Counts bytes across all channels. When only the add methods have been used, this equals
        // getSampleCount() times getBytesPerSample().
        return _dataBuffer.getLength();
    }

    /**
     * Return sample count of this audio data.
     *
     * @return count of samples in audio data
     */
    public int getSampleCount()
    {
        return _sampleCount;
    }

    /**
     * Return the sample rate of this audio data.
     *
     * @return samples per second
     */
    public int getSampleRate()
    {
        return _sampleRate;
    }

    /**
     * Return the channel count of this audio data.
     *
     * @return audio channel count (1 means mono, 2 means stereo)
     */
    public int getChannelCount()
    {
        return _channelCount;
    }

    /**
     * Return the bit count of one sample (length of one sample in bits).
     *
     * @return count of bits of the length of one audio sample
     */
    public int getBitCount()
    {
        return _bitCount;
    }

    /**
     * Get audio byte in buffer.
     *
     * @return byte in buffer by specified index
     */
    public byte getByte(final int index)
    {
        // A raw byte index, independent of channel count and sample width; an index out of range
        // throws IndexOutOfBoundsException.
        return  _dataBuffer.getByte(index);
    }

    /**
     * Dynamic limit buffer of bytes: instead of static buffer byte[] array that has to have an exact length,
     * we use DynamicBuffer class. It internaly uses LinkedList to store buffers. Every new buffer has constant
     * length.
     */
    protected final DynamicBuffer _dataBuffer = new DynamicBuffer();

    /**
     * Sample rate of the audio signal (samples per second)
     */
    private final int _sampleRate;
    /**
     * Bit count (the number of bits for one sample - length of sample)
     */
    private final int _bitCount;
    /**
     * Channel count (1 means mono, 2 means stereo)
     */
    private final int _channelCount;
    /**
     * Count of samples in audio data buffer
     */
    protected int _sampleCount = 0;
    /**
     * Min (*) and max (**) values allowed for the sample data in integer type (for specified bit count!):
     * ^*^ -2147483648 to 2147483647 --> 4 bytes (int)
     * ^*^ -8388608 to 8388607       --> 3 bytes (3 x byte)
     * ^*^ -32768 to 32767           --> 2 bytes (short)
     * ^*^ -128 to 127               --> 1 byte  (byte)
     * ^*^ 0 to 0 - special case where NO sample data will occur --> 0 bytes
     */
    private final int _maxValue;
    /**
     * Paired with _maxValue; both are fixed by the constructor from the bit count and read only by
     * the trim methods.
     */
    private final int _minValue;
}
