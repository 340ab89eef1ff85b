/*
 * Holds an ordered list of name:value property entries and converts it to and from a compact
 * binary block. toData writes a length-prefixed UTF-8 string "Properties", then a four-byte
 * big-endian entry count, then each name and value as a two-byte big-endian length followed by its
 * UTF-8 bytes. create parses that same layout back and returns null on any mismatch. The encoded
 * array is cached, and addProperty or removeProperty clears the cached flag so the next toData
 * call re-encodes. List access is serialized on one lock object, while the small scratch buffer
 * used by the integer readers and writers has its own lock.
 */
package galderio.netSound.structures;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import galderio.netSound.NetSoundException;

/**
 * Container for list of properties (<i>name:value</i> String pairs).
 * In binary data, the strings are encoded as UTF-8.
 */
public class PropertiesAsData
{
    /**
     * HEADER property within data.
     */
    private static final String HEADER = "Properties";
    
    /**
     * Character set for strings.
     */
    private static final String CHARSET = "UTF-8";
    
    /**
     * Creates instance from data created by <code>toData()</code> method.
     * @param data data
     * @return <code>PropertiesAsData</code> instance, or <code>null</code> if original data does not represent properties block.
     * @see galderio.netSound.structures.PropertiesAsData#toData()
     */
    public static PropertiesAsData create(final byte[] data)
    {
        // Declared outside the try so the finally block can close the stream on every path out of
        // the method.
        ByteArrayInputStream in = null;
        try
        {
            // A fresh instance is built up front; its read helpers decode the integers and it
            // receives each parsed entry.
            PropertiesAsData res = new PropertiesAsData();
            in = new ByteArrayInputStream(data);
            
            // Header
            
            if (in.available() < 2)
            {
                return null;
            }
            int length = res.readShortInt(in);
            // The header's length comes from two big-endian bytes, and only lengths up to 255 are
            // accepted for the header, so a block starting with a longer string is rejected before
            // it is read.
            if (length < 0 || length > 255)
            {
                return null;
            }
            if (in.available() < length)
            {
                return null;
            }
            byte[] buffer = new byte[length];
            in.read(buffer, 0, length);
            // For data made by toData the header is 00 0A followed by the 10 UTF-8 bytes of
            // "Properties"; any other text means the block is not a properties block.
            if (!new String(buffer, 0, length, CHARSET).equals(HEADER))
            {
                return null;
            }
            
            if (in.available() < 4)
            {
                return null;
            }
            int count = res.readInt(in);
            // The count is read as a signed int, so a first byte of 0x80 or above yields a
            // negative value and the block is rejected.
            if (count < 0)
            {
                return null;
            }
            
            // Each entry is a name then a value, each with its own two-byte length; an
            // availability check comes before every read, so truncated data returns null.
            for (int i = 0; i < count; i++)
            {
                if (in.available() < 2)
                {
                    return null;
                }
                length = res.readShortInt(in);
                if (length < 0 || in.available() < length)
                {
                    return null;
                }
                
                // The header buffer is reused and replaced only when a string is longer; for
                // example, a 300-byte name allocates 428 bytes, and a following 400-byte value
                // then fits without another allocation.
                if (buffer.length < length)
                {
                    buffer = new byte[length + 128]; // Reduce number of reallocations
                }
                in.read(buffer, 0, length);
                String name = new String(buffer, 0, length, CHARSET);
            
                if (in.available() < 2)
                {
                    return null;
                }
                length = res.readShortInt(in);
                if (length < 0 || in.available() < length)
                {
                    return null;
                }
                
                if (buffer.length < length)
                {
                    buffer = new byte[length + 128]; // Reduce number of reallocations
                }
                in.read(buffer, 0, length);
                String value = new String(buffer, 0, length, CHARSET);
            
                // Entries go through the package-level constructor, so names with the reserved "$"
                // prefix are accepted here, although the public constructor would refuse them.
                res.addProperty(new EntryOfProperties(name, value, 0));
            }
            
            // Leftover bytes after the last declared entry mean the count and contents disagree,
            // so the whole block is rejected rather than partly accepted.
            if (in.available() != 0)
            {
                return null;
            }
            return res;
        }
        catch (IOException ex)
        {
            // A charset or I/O failure is printed and then turned into the same null result as
            // malformed input.
            ex.printStackTrace();
            return null;
        }
        finally
        {
            if (in != null)
            {
                // A failure while closing is ignored, so it cannot replace the value being
                // returned.
                try
                {
                    in.close();
                }
                catch (IOException ex) {}
            }
        }
    }

    /**
     * Constructor for empty set of properties (add after construction).
     */
    public PropertiesAsData()
    {
    }

    /**
     * Appends without checking for an existing name, so duplicates are kept; getProperty and
     * removeProperty then act on the first match in insertion order.
     */
    public void addProperty(EntryOfProperties property)
    {
        synchronized (_syncObject)
        {
            _list.add(property);
            _dataWasBuilt = false;
        }
    }

    /**
     * Removes property.
     * @param name property name
     * @return value of the property, or <code>null</code> if property name not found
     */
    public String removeProperty(String name)
    {
        synchronized (_syncObject)
        {
            for (EntryOfProperties e : _list)
            {
                if (e._name.equals(name))
                {
                    String value = e._value;
                    // Only the first entry with the given name is removed, and the method returns
                    // at once, so the loop never continues over the modified list.
                    _list.remove(e);
                    _dataWasBuilt = false;
                    return value;
                }
            }
            return null;
        }
    }
    
    /**
     * Gets property value.
     * @param name property name
     * @return property value, or <code>null</code> if name not found
     */
    public String getProperty(String name)
    {
        synchronized (_syncObject)
        {
            for (EntryOfProperties e : _list)
            {
                if (e._name.equals(name))
                {
                    return e._value;
                }
            }
            return null;
        }
    }
    
    /**
     * Matches on both name and value through EntryOfProperties.equals, unlike
     * containsPropertyWithName, which compares names only.
     */
    public boolean containsProperty(EntryOfProperties entry)
    {
        synchronized (_syncObject)
        {
            for (EntryOfProperties e : _list)
            {
                if (e.equals(entry))
                {
                    return true;
                }
            }
            return false;
        }
    }
    
    public boolean containsPropertyWithName(String name)
    {
        synchronized (_syncObject)
        {
            for (EntryOfProperties e : _list)
            {
                if (e._name.equals(name))
                {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Returns properties list; changes in following properties are reflected by the returned list.
     * @return properties list
     */
    public List<EntryOfProperties> getPropertyList()
    {
        synchronized (_syncObject)
        {
            // The lock covers only handing out the reference; the caller receives the internal
            // list itself.
            return _list;
        }
    }
    
    /**
     * Converts properties to binary form.
     * @return binary form
     * @throws NetSoundException on various exceptions
     * @see galderio.netSound.structures.PropertiesAsData#create(byte[])
     */
    public byte[] toData() throws NetSoundException
    {
        synchronized (_syncObject)
        {
            // While the flag is set, the previously encoded array object is returned again, so
            // repeated calls with no changes do no encoding.
            if (!_dataWasBuilt)
            {
                try
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    
                    // Header
                    
                    writeString(out, HEADER);
                    // The count and the entries are written under the same lock, so the written
                    // count matches the number of entries that follow.
                    writeInt(out, _list.size());
                    for (EntryOfProperties e : _list)
                    {
                        writeString(out, e._name);
                        writeString(out, e._value);
                    }
                    
                    _builtData = out.toByteArray();
                    // The flag is set only after the array is stored; if writeString throws for an
                    // oversized string, the flag stays false and the exception is wrapped in
                    // NetSoundException.
                    _dataWasBuilt = true;
                    out.close();
                }
                catch (IOException ex)
                {
                    throw new NetSoundException(ex);
                }
            }
            return _builtData;
        }
    }
    
    /**
     * Helper method.
     * @param out
     * @param n
     * @throws IOException
     */
    private void writeInt(OutputStream out, int n) throws IOException
    {
        synchronized (_bufLock)
        {
            // Most significant byte first, so 2 becomes 00 00 00 02; the lock stops concurrent
            // helper calls from interleaving their bytes in the shared scratch array.
            _buf[0] = (byte)((n >>> 24) & 0xff);
            _buf[1] = (byte)((n >>> 16) & 0xff);
            _buf[2] = (byte)((n >>> 8) & 0xff);
            _buf[3] = (byte)(n & 0xff);
            out.write(_buf, 0, 4);
        }
    }

    /**
     * Helper method.
     * @param out
     * @param n
     * @throws IOException
     */
    private void writeShortInt(OutputStream out, int n) throws IOException
    {
        synchronized (_bufLock)
        {
            // Only the low 16 bits are written, big-endian; 300 becomes 01 2C.
            _buf[0] = (byte)((n >>> 8) & 0xff);
            _buf[1] = (byte)(n & 0xff);
            out.write(_buf, 0, 2);
        }
    }

    /**
     * Helper method.
     * @param out
     * @param s
     * @throws IOException
     */
    private void writeString(OutputStream out, String s) throws IOException
    {
        
        byte[] bytes = s.getBytes(CHARSET);
        // 65535 is the largest length two bytes can hold, and it limits the UTF-8 byte count,
        // which is larger than the character count for non-ASCII text.
        if (bytes.length > 65535)
        {
            throw new IOException("String too long (" + bytes.length + " bytes)");
        }
        writeShortInt(out, bytes.length);
        out.write(bytes);
    }

    /**
     * Helper method.
     * @param in
     * @return
     * @throws IOException
     */
    private int readInt(InputStream in) throws IOException
    {
        synchronized (_bufLock)
        {
            in.read(_buf, 0, 4);
            // Masking each byte with 0xff undoes sign extension before shifting, so 00 00 01 2C
            // gives 300.
            int res = (_buf[0] & 0xff) << 24;
            res |= (_buf[1] & 0xff) << 16;
            res |= (_buf[2] & 0xff) << 8;
            res |= _buf[3] & 0xff;
            return res;
        }
    }

    /**
     * Helper method.
     * @param in
     * @return
     * @throws IOException
     */
    private int readShortInt(InputStream in) throws IOException
    {
        synchronized (_bufLock)
        {
            in.read(_buf, 0, 2);
            // Both bytes are masked, so the result is in 0 to 65535 and never negative.
            int res = (_buf[0] & 0xff) << 8;
            res |= _buf[1] & 0xff;
            return res;
        }
    }
    


    /**
     * Guards the list together with the cached encoding, so the flag stays consistent with the
     * list contents.
     */
    private final Object _syncObject = new Object();
    private final List<EntryOfProperties> _list = new LinkedList<>();
    private boolean _dataWasBuilt = false;
    private byte[] _builtData = null;
    
    /**
     * Four-byte scratch space shared by the integer helpers, guarded by _bufLock rather than
     * _syncObject, so create can use it without taking the list lock.
     */
    private final byte[] _buf = new byte[4];
    private final Object _bufLock = new Object();
}
