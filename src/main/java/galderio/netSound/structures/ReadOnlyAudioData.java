/*
 * An AudioData variant that is filled only as raw bytes: addByte appends to the inherited byte
 * buffer, and setSampleCount then accepts only the count those bytes imply. Every sample-level
 * writer, and getDataLength, throws IllegalArgumentException, so the object is fed through addByte
 * and setSampleCount alone.
 */
package galderio.netSound.structures;

import galderio.netSound.NetSoundException;

/**
 * Another implementation of <code>AudioData</code> - for access to existing 
 * AudioData object contents without necessity to make copy of the original array. <br> Some methods will not work.
 */
public class ReadOnlyAudioData extends AudioData
{
    public ReadOnlyAudioData(int sampleRate, int bitCount, int channelCount) throws NetSoundException
    {
        super(sampleRate, bitCount, channelCount);
    }

    @Override
    public void addByte(byte b) throws NetSoundException
    {
        // Bytes go straight into the inherited buffer, with no conversion or range check.
        _dataBuffer.addByte(b);
    }

    @Override
    public void setSampleCount(int sampleCount) throws NetSoundException
    {
        // The count must equal the byte length divided by bytes per sample, using integer
        // division; with 12 bytes at 4 bytes per sample only 3 is accepted, and 13 bytes would
        // also accept 3.
        if (sampleCount != (_dataBuffer.getLength() / getBytesPerSample()))
        {
            throw new NetSoundException("Illegal sample count " + sampleCount + " (" + _dataBuffer.getLength() + " bytes, " + getBytesPerSample() + " bytes/sample)");
        }
        _sampleCount = sampleCount;
    }

    @Override
    public void addIntSample(int sample) throws NetSoundException
    {
        // Each sample writer here throws instead of appending, so values can enter only as raw
        // bytes through addByte.
        throw new IllegalArgumentException("Cannot use for read-only audio data");
    }

    @Override
    public void trimAndWriteIntSample(int sampleOrig) throws NetSoundException
    {
        throw new IllegalArgumentException("Cannot use for read-only audio data");
    }

    @Override
    public void addFloatSample(float sample) throws NetSoundException
    {
        throw new IllegalArgumentException("Cannot use for read-only audio data");
    }

    @Override
    public void addIntSample(int sampleLeft, int sampleRight) throws NetSoundException
    {
        throw new IllegalArgumentException("Cannot use for read-only audio data");
    }

    @Override
    public void trimAndWriteIntSample(int sampleLeftOrig, int sampleRightOrig) throws NetSoundException
    {
        throw new IllegalArgumentException("Cannot use for read-only audio data");
    }

    @Override
    public void addFloatSample(float sampleLeft, float sampleRight) throws NetSoundException
    {
        throw new IllegalArgumentException("Cannot use for read-only audio data");
    }

    @Override
    public int getDataLength()
    {
        throw new IllegalArgumentException("Cannot use for read-only audio data");
    }
    
}
