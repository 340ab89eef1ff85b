package galderio.netSound.structures;

/**
 * Audio data request
 */
public class AudioDataRequest
{
    /**
     * Constructor
     *
     * @param sampleRate          sample rate (samples per second)
     * @param channelCount        channel count (1 means mono, 2 means stereo)
     * @param bitsPerSampleLength bits per sample length (8 means one byte per sample, 16 means two bytes per sample)
     * @param sampleCount         count of samples
     */
    public AudioDataRequest(final int sampleCount, final int sampleRate, final int bitsPerSampleLength,
                            final int channelCount)
    {
        // Only negative values are rejected, and zero is allowed so the all-zero
        // NO_AUDIO_DATA_REQUEST can be built. The argument order is sampleCount, sampleRate,
        // bitsPerSampleLength, channelCount.
        if (sampleCount < 0 || sampleRate < 0 || bitsPerSampleLength < 0 || channelCount < 0)
            throw new IllegalArgumentException();
        _sampleCount = sampleCount;
        _sampleRate = sampleRate;
        _bitCount = bitsPerSampleLength;
        _channelCount = channelCount;
    }

    /**
     * Request with no data
     */
    public static final AudioDataRequest NO_AUDIO_DATA_REQUEST = new AudioDataRequest(0,0,0,0);

    /**
     * Sample rate of the audio signal (samples per second)
     */
    final public int _sampleRate;
    /**
     * Bit count (the number of bits for one sample - length of sample)
     */
    final public int _bitCount;
    /**
     * Channel count (1 means mono, 2 means stereo)
     */
    final public int _channelCount;
    /**
     * Count of samples in audio data buffer
     */
    final public int _sampleCount;
}
