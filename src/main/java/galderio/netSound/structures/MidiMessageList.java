package galderio.netSound.structures;

import java.util.LinkedList;
import java.util.List;

import javax.sound.midi.MidiMessage;

import galderio.netSound.NetSoundException;

/**
 * Container for MIDI messages list with time offsets (in time slices).
 * @see javax.sound.midi.MidiMessage
 * @see galderio.netSound.structures.MidiMessageList.TimedMidiMessage
 */
public class MidiMessageList
{
    /**
     * Not supported; always throws.
     * @param message
     * @param timeOffset
     */
    void hardAddMidiMessage(MidiMessage message, long timeOffset)
    {
        // This always throws, whatever the arguments.
        throw new IllegalArgumentException("Usage enabled only for read-only MIDI data");
    }

    /**
     * Adds MIDI data block.
     * @param message message
     * @param timeOffset time offset (in time slices)
     */
    public void addMidiMessage(MidiMessage message, long timeOffset)
    {
        _list.add(new TimedMidiMessage(message, timeOffset));
    }

    /**
     * Returns count of MIDI blocks.
     * @return MIDI block count
     */
    public int getMidiMessageCount()
    {
        return _list.size();
    }

    /**
     * Returns specified block of MIDI data.
     * @param index block number (0...)
     * @return MIDI data block
     */
    public MidiMessageList.TimedMidiMessage getMidiMessage(int index)
    {
        return _list.get(index);
    }
    
    /**
     * Converts MIDI data blocks to binary 7-bit representation.
     * @return result
     * @throws NetSoundException 
     */
    byte[] toData7() throws NetSoundException
    {
        // Get total number of bytes to allocate
        int length = 0;
        // Each message takes 4 bytes of time offset, 3 bytes of length, then the 7-bit payload.
        // The size is taken from getLength() but the bytes come from getMessage(). If the two
        // disagree, the check after the loop throws.
        for (TimedMidiMessage mes : _list)
        {
            length += (7 + getData7Length(mes._message.getLength()));
        }

        // Allocate
        byte[] res = new byte[length];
        int adr = 0;

        // Fill whole data 'res'
        for (TimedMidiMessage mes : _list)
        {
            long nl = mes._timeOffset;
            // The time offset is stored big-endian in 7-bit groups, 28 bits in all, and higher
            // bits are dropped. For example, 200 becomes 0, 0, 1, 72.
            res[adr++] = (byte)(nl >>> 21 & 0x7f);
            res[adr++] = (byte)(nl >>> 14 & 0x7f);
            res[adr++] = (byte)(nl >>> 7 & 0x7f);
            res[adr++] = (byte)(nl & 0x7f);

            byte[] data8Array = mes._message.getMessage();
            int length8 = data8Array.length;
            // The byte length is stored as three 7-bit groups, at most 21 bits.
            res[adr++] = (byte)(((length8 >>> 14) & 0x7f));
            res[adr++] = (byte)(((length8 >>> 7) & 0x7f));
            res[adr++] = (byte)(length8 & 0x7f);
            // convertToData7() does not report how much it wrote, so adr is advanced by the
            // computed encoded length.
            convertToData7(data8Array, res, adr);
            adr += getData7Length(length8);
        }
        // This mismatch check catches any disagreement between the size pass and the fill pass.
        if (adr != length)
        {
            throw new NetSoundException("Data not filled completely");
        }
        return res;
    }

    /**
     * Helper method for <code>toData7()</code>
     * @param data8Length
     * @return
     */
    private int getData7Length(int data8Length)
    {
        // Every full group of 7 bytes becomes 8 bytes, and a remainder r becomes r + 1 bytes. For
        // example, 10 bytes give 8 + 4 = 12, and 3 bytes give 4.
        int length7 = data8Length / 7 * 8;
        if (data8Length % 7 != 0)
        {
            length7 += (data8Length % 7 + 1);
        }
        return length7;
    }

    /**
     * Helper method for <code>toData7()</code>
     * @param data8
     * @param dstArray
     * @param dstOffset
     */
    private void convertToData7(byte[] data8, byte[] dstArray, int dstOffset)
    {
        int length8 = data8.length;
        // Input is taken in groups of up to 7 bytes. Each group is written as one byte of
        // collected high bits followed by the low 7 bits of each byte.
        int[] buffer = new int[7];
        int bufferCount = 0;
        int highBits = 0;
        int destCnt = dstOffset;

        for (int i = 0; i < length8; i++)
        {
            byte b = data8[i];
            buffer[bufferCount] = b & 0x7f;
            // The high-bit byte starts fresh for each group.
            if (bufferCount == 0)
            {
                highBits = 0;
            }
            // A negative signed byte means its top bit is set. That bit goes into position
            // bufferCount of the high-bit byte.
            if (b < 0)
            {
                switch (bufferCount)
                {
                    case 0:
                        highBits |= 0x01;
                        break;
                    case 1:
                        highBits |= 0x02;
                        break;
                    case 2:
                        highBits |= 0x04;
                        break;
                    case 3:
                        highBits |= 0x08;
                        break;
                    case 4:
                        highBits |= 0x10;
                        break;
                    case 5:
                        highBits |= 0x20;
                        break;
                    case 6:
                        highBits |= 0x40;
                        break;
                }
            }
            bufferCount++;
            if (bufferCount == 7)
            {
                // The high-bit byte precedes the group it describes, so every output byte stays
                // below 0x80.
                dstArray[destCnt] = (byte)highBits;
                destCnt++;
                for (int j = 0; j < bufferCount; j++)
                {
                    dstArray[destCnt] = (byte)buffer[j];
                    destCnt++;
                }
                bufferCount = 0;
            }
        }

        // Copy already buffered data
        if (bufferCount != 0)
        {
            dstArray[destCnt] = (byte)highBits;
            destCnt++;
            for (int j = 0; j < bufferCount; j++)
            {
                dstArray[destCnt] = (byte)buffer[j];
                destCnt++;
            }
        }
    }


    /**
     * This is an inner, non-static class, so each instance is tied to an enclosing
     * MidiMessageList.
     */
    public class TimedMidiMessage
    {
        protected TimedMidiMessage(MidiMessage message, long timeOffset)
        {
            _message = message;
            _timeOffset = timeOffset;
        }

        public final long _timeOffset;
        public final MidiMessage _message;
    }


    /**
     * Insertion order is the order in which messages are encoded.
     */
    protected final List<TimedMidiMessage> _list = new LinkedList<>();
}
