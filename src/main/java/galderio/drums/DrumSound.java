/*
 * Loads one mono WAV resource from the classpath into a float array at construction. It exposes
 * the samples, their length, a display name and an optional loop point to the drum voices. A sound
 * that fails to load keeps its defaults: a single zero sample, name "?" and no loop.
 */
package galderio.drums;

import java.io.IOException;
import java.io.InputStream;

import utils.WavObjectStream;

/**
 * Class for keeping a drum sound.
 * Sound must be mono!
 */
public class DrumSound
{
    public static final int NO_LOOP_POINT = -1;
    
    public DrumSound(String fileName, String name)
    {
        this(fileName, name, NO_LOOP_POINT);
    }
       
    public DrumSound(String fileName, String name, int loopPoint)
    {        
        try
        {
            // e.g. fileName "kick" resolves to /galderio/drums/kick.wav on the classpath.
            InputStream in = DrumSound.class.getResourceAsStream("/galderio/drums/" + fileName + ".wav");
            if (in == null)
            {
                throw new IOException("Cannot find drum sound '" + fileName + "'");
            }
            loadResorce(in);
            in.close();
            in = null;
            
            _name = name;
            _loopPoint = loopPoint;
        }
        catch (IOException ex)
        {                        
            // The error is only printed; name and loop point are set after loading, so they also
            // stay at defaults, and a voice playing this sound outputs one silent sample and
            // finishes.
            ex.printStackTrace(); 
        }
    }
    
    
    /**
     * Reads all samples of the WAV stream into the data array.
     */
    private void loadResorce(InputStream in) throws IOException
    {
        WavObjectStream wav = new WavObjectStream(in, WavObjectStream.AccessType.READ);
        _length = wav.getLength();

        _data = new float[_length];
        for (int i = 0; i < _length; i++)
        {
            int s = wav.readSample();
            // Each integer sample is converted to float without scaling.
            _data[i] = (float) s;
        }
    }
    
    public float[] getData()
    {
        return _data;
    }
    
    public String getName()
    {
        return _name;
    }

    public int getLength()
    {
        return _length;
    }

    public int getLoopPoint()
    {
        return _loopPoint;
    }
    
    public boolean isLoop()
    {
        // A loop point of -1 means the sound plays once.
        return _loopPoint != NO_LOOP_POINT;
    }
        
    /**
     * One-element defaults let a voice index the data even when loading failed.
     */
    private float[] _data = new float[] {0.0f};
    private String _name = "?";
    private int _length = 1;
    
    /**
     * Defines, whether and where sound is looping.
     */
    private int _loopPoint = NO_LOOP_POINT;    
}
