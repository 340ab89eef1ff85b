/*
 * Holds one drum pattern as 32 fixed step slots, of which DrumMachine.performStep plays only the
 * first length steps. setLength clamps the length to 1..32. save and load handle the length, the
 * slot count and each step in the same order.
 */
package galderio.drums;

import java.io.IOException;

import utils.ConfigWriter;
import utils.StreamReader;

public class DrumPattern
{
    /**
     * Maximum pattern length, value must be preserved for backward compatibility.
     */
    public static final int PATTERN_MAX_LENGTH = 32;
    
    public DrumPattern(int index)
    {
        _index = index;
        
        // All 32 slots exist whatever the length, so shortening and then lengthening a pattern
        // keeps the steps beyond the end.
        _steps = new DrumStep[DrumPattern.PATTERN_MAX_LENGTH];        
        for (int i = 0; i < DrumPattern.PATTERN_MAX_LENGTH; i++)
        {
            _steps[i] = new DrumStep();
        }
    }
    
    public DrumStep getDrumStep(int index)
    {
        return _steps[index];
    }
    
    public int getLength()
    {
        return _length;
    }    
    
    public void setLength(int length)
    {
        // Clamps into 1..32; e.g. 0 becomes 1 and 40 becomes 32.
        _length = length;        
        if (_length < 1)
        {
            _length = 1;
        }
        if (_length > PATTERN_MAX_LENGTH)
        {
            _length = PATTERN_MAX_LENGTH;
        }
    }
    
    public void start()
    {
        
    }
    
    public void init()
    {
        // Resets to full length with every step empty.
        _length = DrumPattern.PATTERN_MAX_LENGTH;
        
        for (int i = 0; i < DrumPattern.PATTERN_MAX_LENGTH; i++)
        {
            _steps[i].init();
        }
    }
    
    public synchronized void save(String prefix, ConfigWriter out) throws IOException
    {
        if (!"".equals(prefix) && !prefix.endsWith("."))
        {
            throw new IllegalArgumentException("Prefix must end with '.'");
        }
        
        out.writeByte(prefix + "length", (byte) _length);
        // Storing the slot count lets load know how many steps follow, even if it differs from the
        // reader's maximum.
        out.writeByte(prefix + "maxPatternLength", (byte) PATTERN_MAX_LENGTH);
        for (int i = 0; i < PATTERN_MAX_LENGTH; i++)
        {
            _steps[i].save(prefix + "step" + (i + 1) + ".", out);
        }
    }
    
    public void load(StreamReader in, int format, boolean set) throws IOException
    {
        int count;
        if (format >= 50)
        {
            byte bt = in.readByte();
            if (set)
            {
                // setLength applies the clamp, so a stored zero or negative value becomes 1.
                setLength(bt);
            }
            
            // Read as a signed byte; a zero or negative count reads no steps.
            count = in.readByte();
        }
        else
        {            
            if (set)
            {
                _length = 16; // old value
            }
            
            // Old pattern had 32 steps without saving this number.
            count = 32;
        }
        
        // Steps beyond 32 must still be consumed so the stream stays aligned for the data after
        // this pattern.
        for (int i = 0; i < count; i++)
        {
            if (i < PATTERN_MAX_LENGTH)
            {
                _steps[i].load(in, format, set);
            }
            else
            {
                // Steps beyond the supported length are read and skipped.
                new DrumStep().load(in, format, false);
            }
        }
    }
    
    private final int _index;
    private final DrumStep[] _steps;
    /**
     * Step count this pattern is set to play from start to finish.
     */
    private int _length;
}
