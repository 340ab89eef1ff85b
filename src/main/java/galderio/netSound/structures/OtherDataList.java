package galderio.netSound.structures;

import java.util.LinkedList;
import java.util.List;

import galderio.netSound.NetSoundException;

/**
 * Container for list of generic binary data.
 * @see galderio.netSound.structures.PropertiesAsData
 * @see galderio.netSound.structures.MidiMessageList
 */
public class OtherDataList
{
    /**
     * Not supported; always throws.
     * @param data
     */
    void hardAddOtherData(byte[] data)
    {
        // This always throws, whatever the argument.
        throw new IllegalArgumentException("Usage enabled only for read-only Other data");
    }

    /**
     * Adds binary data block.
     * @param data data
     * @see galderio.netSound.structures.PropertiesAsData#toData()
     */
    public void addOtherData(byte[] data)
    {
        // A raw block is accepted at any position, but after it no PropertiesAsData block can be
        // added.
        _list.add(data);
    }
    
    /**
     * Adds 'properties as data' block.
     * @param properties properties
     */
    public void addOtherData(PropertiesAsData properties) throws NetSoundException
    {
        // The properties block must be at index 0, so this fails once any block, raw or
        // properties, has been added.
        if (!_list.isEmpty())
        {
            throw new NetSoundException("Properties must be first 'other data'");
        }
        // The bytes are encoded now. A later change to the properties makes toData() build a new
        // array, so this stored block is not updated.
        _list.add(properties.toData());
    }
    
    /**
     * Returns specified block of binary data.
     * @param index block number (0 = first)
     * @return binary data block; conversion helper methods:
     * <br><code>galderio.netSound.structures.PropertiesAsData.create(data)</code>
     */
    public byte[] getOtherData(int index)
    {
        return _list.get(index);
    }
    
    /**
     * Returns count of binary data blocks.
     * @return binary data block count
     */
    public int getOtherDataCount()
    {
        return _list.size();
    }
    
    /**
     * Converts binary data blocks to binary 7-bit representation.
     * @return result
     * @throws galderio.netSound.NetSoundException
     */
    public byte[] toData7() throws NetSoundException
    {
        // Get total number of bytes to allocate
        int length = 0;
        for (byte[] md : _list)
        {
            // Each block takes a 4-byte length prefix plus its 7-bit payload.
            length += (4 + getData7Length(md.length));
        }

        // Allocate
        byte[] res = new byte[length];
        int adr = 0;

        // Fill whole data 'res'
        for (byte[] d : _list)
        {
            int data8Length = d.length;
            // The length is stored big-endian in four 7-bit groups, 28 bits in all. For example,
            // 300 becomes 0, 0, 2, 44.
            res[adr++] = (byte)(((data8Length >>> 21) & 0x7f));
            res[adr++] = (byte)(((data8Length >>> 14) & 0x7f));
            res[adr++] = (byte)(((data8Length >>> 7) & 0x7f));
            res[adr++] = (byte)(data8Length & 0x7f);
            // convertToData7() does not advance adr, so the encoded length is added next.
            convertToData7(d, res, adr);
            adr += getData7Length(data8Length);
        }
        // This mismatch check catches disagreement between the size pass and the fill pass.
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
        // For example, 14 bytes give 16 and 15 bytes give 16 + 2 = 18.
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
        int[] buffer = new int[7];
        int bufferCount = 0;
        int highBits = 0;
        int destCnt = dstOffset;
        
        // Bytes are grouped by 7; bit i of the high-bit byte holds the top bit of byte i in the
        // group.
        for (int i = 0; i < length8; i++)
        {
            byte b = data8[i];
            buffer[bufferCount] = b & 0x7f;
            if (bufferCount == 0)
            {
                highBits = 0;
            }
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
    

    protected final List<byte[]> _list = new LinkedList<>();

}
