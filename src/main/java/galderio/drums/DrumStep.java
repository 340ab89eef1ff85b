/*
 * Records which of the eight drum sounds fire on one step, and serves both as a pattern step and
 * as DrumMachine's enable mask. It is saved as a bit mask with bit i for sound i. It loads from
 * formats that stored the mask as an int, as a short int, or not at all.
 */
package galderio.drums;

import java.io.IOException;

import utils.ConfigWriter;
import utils.StreamReader;

public class DrumStep
{
    /**
     * Count of drum sounds a step can play.
     */    
    public static final int DRUM_TYPES_COUNT = 8;
    
    public boolean isPlays(int index)
    {
        return _plays[index];
    }
    
    public void setPlays(int index, boolean plays)
    {
        _plays[index] = plays;
    }
    
    public void setAll()
    {
        // Used to enable every sound when the step acts as the enable mask.
        for (int i = 0; i < DRUM_TYPES_COUNT; i++)
        {
            _plays[i] = true;
        }
    }
    
    public void init()
    {
        for (int i = 0; i < DRUM_TYPES_COUNT; i++)
        {
            _plays[i] = false;
        }
    }
    
    public synchronized void save(String prefix, ConfigWriter out) throws IOException
    {
        if (!"".equals(prefix) && !prefix.endsWith("."))
        {
            throw new IllegalArgumentException("Prefix must end with '.'");
        }
        
        // e.g. kick (0) and HH closed (3) set give a mask of 1 + 8 = 9.
        int mask = 1;
        int n = 0;
        for (int i = 0; i < DRUM_TYPES_COUNT; i++)
        {
            if (_plays[i])
            {
                n |= mask;
            }
            mask <<= 1;
        }
        out.writeShortInt(prefix + "data", n);
    }
    
    public void load(StreamReader in, int format, boolean set) throws IOException
    {
        if (format >= 50)
        {            
            int n;
            // Format 50 stored the mask as an int and later formats as a short int; both are
            // decoded the same way.
            if (format >= 51)
            {
                n = in.readShortInt();
            }
            else
            {
                n = in.readInt();
            }
            
            if (set)
            {
                int mask = 1;
                // Only the low eight bits are used; any higher bits are ignored.
                for (int i = 0; i < DRUM_TYPES_COUNT; i++)
                {
                    _plays[i] = (n & mask) != 0;
                    mask <<= 1;
                }
            }
        }
        else
        {            
            // Formats below 50 carry no step data, so the step loads empty.
            if (set)
            {
                for (int i = 0; i < DRUM_TYPES_COUNT; i++)
                {
                    _plays[i] = false;
                }
            }
        }
    }
    
    /**
     * What has to be played on this step.
     */
    private final boolean[] _plays = new boolean[DRUM_TYPES_COUNT];
}
