package galderio.netSound.structures;

/**
 * Refers to a region of an existing array without copying it; offset and length are not checked
 * against the array.
 */
public class DataInArray
{
    /**
     * Constructor
     *
     * @param array         array of bytes
     * @param indexOffset   array index offset start
     * @param length        array length
     */
    public DataInArray(byte[] array, int indexOffset, int length)
    {
        _array = array;
        _indexOffset = indexOffset;
        _length = length;
    }

    /**
     * Byte array
     */
    public final byte[] _array;
    /**
     * Array index offset start
     */
    public final int _indexOffset;
    /**
     * Array content handled length
     */
    public final int _length;
}
