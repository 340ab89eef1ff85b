package galderio.drums;

import galderio.polyphonyManager.Hit;
import galderio.polyphonyManager.IPolyphonyVoice;

public class DrumVoice implements IPolyphonyVoice
{
    public DrumVoice(DrumSound[] drumSounds)
    {
        _drumSounds = drumSounds;
    }

    public float getSample()
    {
        // A voice starts in state 2 (finished) and then returns silence until start().
        if (_state == 2)
        {
            return 0.0f;
        }
        
        float res = _soundData[_counter];
        _counter++;
        // A non-looping sound finishes after its last sample. A looping one continues from its loop
        // point.
        if (_counter == _soundDataLength)
        {
            if (_loopPoint == DrumSound.NO_LOOP_POINT)
            {
                _state = 2;
            }
            else
            {
                _counter = _loopPoint;
            }
        }
        
        return res;
    }
    
    @Override
    public void start(int timbreId, Hit hit)
    {
        // State 0 is playing.
        _state = 0;
        int key = hit.getKey();
        _soundData = _drumSounds[key].getData();
        _soundDataLength = _drumSounds[key].getLength();
        _loopPoint = _drumSounds[key].getLoopPoint();
        
        _counter = 0;
        // A zero-length sound is marked finished at once, so getSample() never reads past the
        // data.
        if (_counter == _soundDataLength)
        {
            _state = 2;
        }
    }

    @Override
    public boolean canPlay(int timbreId, Hit hit)
    {
        // Any voice may take any sound, and the polyphony manager chooses which one.
        return true;
    }

    @Override
    public void stop(Hit hit)
    {
        // Important: don't wait until end of sound --
        // this voice may be reused for other sound without waiting.
        _state = 2;
    }

    @Override
    public void stopWhileSustain(Hit hit)
    {
        // Nothing to do
    }

    @Override
    public void stopUnimportant()
    {        
        // Nothing to do
    }

    @Override
    public void hardStop()
    {
        _state = 2;
    }
    
    @Override
    public int getState()
    {
        return _state;
    }
        
    /**
     * Voice state; 2 means finished.
     */
    private int _state = 2;
    
    private final DrumSound[] _drumSounds;
    private float[] _soundData;
    private int _soundDataLength;
    private int _loopPoint;
    
    private int _counter;
}
