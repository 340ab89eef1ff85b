/*
 * Generates drum audio by stepping through one of eight patterns and mixing up to six voices into
 * each output sample. Steps come either from the internal tempo generator, which
 * addGeneratorToSample ticks once per sample, or from external performStep calls when synced to
 * the arpeggiator. Each step starts, through the polyphony manager, the sounds that are set both
 * in the step and in the _enabled mask. Nothing is heard until start() is called, and stop() only
 * requests a stop that completes once every voice has finished. Pattern selection, sync flags,
 * volume, tempo, patterns and the enable mask are persisted by save and load in matching order.
 */
package galderio.drums;

import java.io.IOException;

import galderio.polyphonyManager.Hit;
import galderio.polyphonyManager.PolyphonyManager;
import galderio.realTimeAudio.IGeneratorSimple;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.TempoGenerator;

public class DrumMachine implements IGeneratorSimple
{
    /**
     * Maximal count of sounds that can be played simultaneously.
     */
    private static final int DRUM_POLYPHONY = 6;
            
    /**
     * Count of drum-machine's patterns.
     */
    private static final int DRUM_PATTERNS_COUNT = 8;
    
    /**
     * Constructor.
     */
    public DrumMachine(float sampleRate)
    {
        _sampleRate = sampleRate;
            
        // Every voice shares the static sound table, so any voice can play any of the eight
        // sounds; six voices cap how many hits ring at once.
        _drumVoices = new DrumVoice[DRUM_POLYPHONY];
        for (int i = 0; i < DRUM_POLYPHONY; i++)
        {
            _drumVoices[i] = new DrumVoice(_drumSounds);
        }
        
        // The manager gets the voice array and chooses which voice plays each started note; its
        // allocation rules live in PolyphonyManager.
        _polyphonyManager = new PolyphonyManager(_drumVoices);        
        _patterns = new DrumPattern[DRUM_PATTERNS_COUNT];        
        for (int i = 0; i < DRUM_PATTERNS_COUNT; i++)
        {
            _patterns[i] = new DrumPattern(i);
        }
        
        // The tempo generator is ticked once per output sample in addGeneratorToSample, and
        // start() starts it only when not synced to the arpeggiator.
        _tempoGenerator = new TempoGenerator(sampleRate, false);
    }
    
    @Override
    public void addGeneratorToSample(float[] sample)
    {
        // _stopFinished starts true, so the machine adds nothing to the output until start()
        // clears it; after a completed stop it returns before ticking the tempo or reading any
        // voice.
        if (_stopFinished)
        {
            return;
        }
        
        /* Make sure there is no keys down when stopping.
        This is needed for following: if hi-hat open key is down,
        the drum will not stop sounding. */
        if (_stopRequest)
        {
            // While a stop is pending, voices keep rendering so their tails play out; the stop
            // completes on the first sample where all six voices report state 2.
            boolean allFinished = true;
            for (int i = 0; i < DRUM_POLYPHONY; i++)
            {
                // State 2 means the voice has finished.
                if (_drumVoices[i].getState() != 2)
                {
                    allFinished = false;
                    break;
                }
            }
            
            if (allFinished)
            {
                _stopRequest = false;
                _stopFinished = true;
            }
        }
        
        // When synced to the arpeggiator, steps arrive only through external performStep calls, so
        // the internal tempo is not ticked here.
        if (!_syncFromArp)
        {
            boolean[] res = _tempoGenerator.tick();
            if (res[0])
            {
                performStep(false, -1);
            }
        }
        
        // Finished voices return 0, so all six are summed regardless of state and the mix is then
        // scaled; e.g. voices giving 1000 and 500 at volume 0.5 add 750.
        float sum = 0.0f;
        for (int i = 0; i < DRUM_POLYPHONY; i++)
        {
            sum += _drumVoices[i].getSample();
        }
        sum *= _volume;
        sample[0] += sum;
        // A two-element buffer is treated as stereo and gets the same mono mix in both channels;
        // any other length receives it in the first element only.
        if (sample.length == 2)
        {
            sample[1] += sum;
        }
    }    

    @Override
    public float getGeneratorSampleRate()
    {
        return _sampleRate;
    }
    
    @Override
    public void setCurrentLimiterGain(float currentLimiterGain)
    {        
    }

    /**
     * For external call (e.g. from arpeggiator).
     * @param arpPatternLength Length of arpeggiator pattern in steps. Used only for drum patterns synchronizing. 
     * Can be -1 if not used.
     */
    public void performStep(boolean firstStep, int arpPatternLength)
    {        
        // The playing pattern can differ from the selected _patternIndex until the switch below
        // applies.
        DrumPattern pattern = _patterns[_playingPatternIndex];       
        // Wraps after the last step, and also when the pattern was shortened so that the counter
        // already lies past its new end.
        if (_counter >= pattern.getLength())
        {
            _counter = 0;
        }
        /* On the first step, restart the drum pattern if the arpeggiator
         pattern does not fit into the rest of it,
         so that arpeggiator and drums start synch'd. */
        if (firstStep && arpPatternLength > pattern.getLength() - _counter)
        {
            _counter = 0;
        }
        
        // Check if should play new pattern.        
        if (_patternIndex != _playingPatternIndex)
        {            
            // With pattern-to-pattern sync the switch waits until the playing pattern wraps to
            // step 0; otherwise it happens on this step and keeps the current position.
            if (_patternToPatternSync)
            {
                if (_counter == 0)
                {
                    _playingPatternIndex = _patternIndex;
                    pattern = _patterns[_playingPatternIndex];
                    pattern.start();
                }                
            }
            else
            {                
                _playingPatternIndex = _patternIndex;
                pattern = _patterns[_playingPatternIndex];
                pattern.start();
                // Keeping the position can overrun a shorter new pattern; e.g. counter 20 with a
                // new length of 16 restarts at step 0.
                if (_counter >= pattern.getLength())
                {
                    _counter = 0;
                }
            }
        }
        
        DrumStep step = pattern.getDrumStep(_counter);
        // A sound starts only if this step sets it and the _enabled mask allows it.
        for (int i = 0; i < DrumStep.DRUM_TYPES_COUNT; i++)
        {
            if (step.isPlays(i) & _enabled.isPlays(i))
            {
                startDrum(i);
            }
        }                                        
        // The counter may now equal the length; the wrap happens at the start of the next call.
        _counter++;
    }
    
    private void startDrum(int sound)
    {
        /* Hi hat open sound is de-facto a note that keeps playing
        unless stopped by a signal (or when finished
        if not a loop sound). Note that if hihat closed is
        triggered, normally it causes the open hi-hat to stop playing.
        Sound 3 is hi-hat closed, sound 4 is hi-hat open.
        */
        if (sound == 3 || sound == 4)
        {
            // Starting either hi-hat first cuts any ringing open hi-hat, so a new open hit
            // replaces the old one instead of stacking.
            stopHiHatOpen();
        }
        // Every hit has velocity 1.0 and hold off; the key is the sound index that DrumVoice.start
        // uses to pick from the sound table.
        _polyphonyManager.startNote(0, 0, new Hit(sound, 1.0f), PolyphonyManager.HoldModes.HOLD_OFF, -1, -1);
    }
    
    public void stop()
    {
        // Only flags the stop; addGeneratorToSample completes it once every voice has finished.
        _stopRequest = true;
        _tempoGenerator.stop();
        
        stopHiHatOpen();        
    }
    
    /**
     * Stop ONLY hi-hat open, as it is needed by certain events.
     */
    public void stopHiHatOpen()
    {
        // Passes a hit keyed to sound 4, the open hi-hat, on timbre 0 to the manager's release;
        // which voices it releases is decided there, and a voice that receives stop ends at once
        // because DrumVoice.stop sets state 2.
        _polyphonyManager.releaseAllNotes(0, new Hit(4, 0.5f));
    }
            
    public String getDrumSoundName(int index)
    {
        // Valid indexes are 0 to DrumStep.DRUM_TYPES_COUNT - 1, the same slots a DrumStep uses.
        return _drumSounds[index].getName();
    }
    
    public boolean isDrumSoundLoop(int index)
    {
        return _drumSounds[index].isLoop();
    }
    
    public int getDrumSoundsCount()
    {
        return _drumSounds.length;
    }
    
    public boolean isSyncFromArp()
    {
        return _syncFromArp;
    }
    
    public void setSyncFromArp(boolean syncFromArp)
    {
        _syncFromArp = syncFromArp;
    }
    
    public DrumPattern getCurrentPattern()
    {
        // Returns the selected pattern, which may not yet be the one playing while
        // pattern-to-pattern sync delays the switch.
        return _patterns[_patternIndex];
    }
    
    public DrumPattern getPattern(int index)
    {
        return _patterns[index];
    }
    
    public void setPattern(int patternIndex)
    {
        // No range check here; performStep indexes the pattern array with this value when the
        // switch applies, so it must be 0 to 7.
        _patternIndex = patternIndex;
    }
    
    public int getCurrentPatternIndex()
    {
        return _patternIndex;
    }
    
    public void start()
    {
        // Restarts at step 0 and makes the selected pattern play at once, skipping any pending
        // synced switch.
        resetCounter();
        
        if (!_syncFromArp)
        {
            // In arpeggiator sync the internal tempo stays stopped, because steps come from
            // performStep.
            _tempoGenerator.start();
        }
        
        _stopRequest = false;
        // Clearing both flags lets addGeneratorToSample render again and cancels any stop still
        // waiting on voices.
        _stopFinished = false;
    }
    
    public void resetCounter()
    {
        _counter = 0;
        _playingPatternIndex = _patternIndex;
    }

    public boolean isPatternToPatternSync()
    {
        return _patternToPatternSync;
    }

    public void setPatternToPatternSync(boolean patternToPatternSync)
    {
        _patternToPatternSync = patternToPatternSync;
    }

    public float getVolume()
    {
        return _volume;
    }

    public void setVolume(float volume)
    {
        _volume = volume;
    }
    
    public TempoGenerator getTempoGenerator()
    {
        return _tempoGenerator;
    }
    
    public void init()
    {
        // Restores defaults: first pattern, no sync, volume 0.5, every pattern emptied at full
        // length, and all sounds enabled.
        _syncFromArp = false;
        _patternIndex = 0;
        _playingPatternIndex = _patternIndex;
        _patternToPatternSync = false;
        _volume = 0.5f;
        for (int i = 0; i < DRUM_PATTERNS_COUNT; i++)
        {
            _patterns[i].init();
        }
        _tempoGenerator.init();
        _enabled.setAll();
    }
    
    public synchronized void save(String prefix, ConfigWriter out) throws IOException
    {
        // Keys are built by plain concatenation, so a non-empty prefix needs a trailing dot; e.g.
        // prefix "drums." gives "drums.pattern1.length".
        if (!"".equals(prefix) && !prefix.endsWith("."))
        {
            throw new IllegalArgumentException("Prefix must end with '.'");
        }
        
        // Values are written in the order load reads them back; changing one order without the
        // other breaks loading.
        out.writeBoolean(prefix + "syncFromArp", _syncFromArp);
        // The pattern index is 0 to 7, so the byte cast loses nothing.
        out.writeByte(prefix + "patternIndex", (byte) _patternIndex);
        out.writeBoolean(prefix + "patternToPatternSync", _patternToPatternSync);
        out.writeFloat(prefix + "volume", _volume);
        
        _tempoGenerator.save(prefix + "tempoGenerator.", out);
        
        for (int i = 0; i < DRUM_PATTERNS_COUNT; i++)
        {
            _patterns[i].save(prefix + "pattern" + (i + 1) + ".", out);
        }
        _enabled.save(prefix + "enabled.", out);
    }
    
    public void load(StreamReader in, int format, boolean set) throws IOException
    {
        // The format number decides which fields exist, and missing ones get defaults; when set is
        // false the values are still read so the stream advances, but state is left untouched.
        if (format >= 50)
        {
            boolean b = in.readBoolean();
            byte bt = in.readByte();
            if (set)
            {
                _syncFromArp = b;
                // A stored index outside 0 to 7 falls back to the first pattern.
                _patternIndex = (bt >= 0 && bt < DRUM_PATTERNS_COUNT) ? bt : 0;
            }
        }
        else
        {            
            if (set)
            {                
                _syncFromArp = false;
                _patternIndex = 0;
            }
        }
        if (set)
        {            
            // Playback resumes on the loaded pattern without waiting for a synced switch.
            _playingPatternIndex = _patternIndex;
        }
        
        if (format >= 54)
        {
            boolean b = in.readBoolean();
            float f = in.readFloat();
            if (set)
            {
                _patternToPatternSync = b;
                _volume = f;
            }
        }
        else
        {
            if (set)
            {
                _patternToPatternSync = false;
                _volume = 0.5f;
            }
        }
        
        if (format >= 55)
        {
            _tempoGenerator.load(in, format, set);
        }
        else
        {
            if (set)
            {
                // Formats below 55 carry no tempo settings, so the tempo defaults to 120.
                _tempoGenerator.setTempo(120.0f);
            }
        }
        
        // Every pattern is read in every format; DrumPattern.load handles the older layouts.
        for (int i = 0; i < DRUM_PATTERNS_COUNT; i++)
        {
            _patterns[i].load(in, format, set);
        }
        
        if (format >= 56)
        {            
            _enabled.load(in, format, set);
        }
        else
        {
            if (set)
            {                
                // Formats below 56 carry no enable mask, so every sound is enabled.
                _enabled.setAll();
            }
        }        
    }
    
    /**
     * Shared by all machines and voices; slot i is the sound fired by bit i of a DrumStep, so
     * slots 3 and 4 are the hi-hats that startDrum handles.
     */
    private static final DrumSound[] _drumSounds = new DrumSound[DrumStep.DRUM_TYPES_COUNT];
    
    static
    {
        _drumSounds[0] = new DrumSound("kick", "Kick");
        _drumSounds[1] = new DrumSound("snare", "Snare");
        _drumSounds[2] = new DrumSound("stick", "Side stick");
        _drumSounds[3] = new DrumSound("hhc", "HH closed");
        // Only the open hi-hat gets a loop point, so it alone keeps playing until a voice is
        // stopped.
        _drumSounds[4] = new DrumSound("hho", "HH open", 7007);
        _drumSounds[5] = new DrumSound("claps", "Claps");
        _drumSounds[6] = new DrumSound("conga", "Conga");
        _drumSounds[7] = new DrumSound("block", "Block");
    }
    
    private final float _sampleRate;
    private final DrumVoice[] _drumVoices;
    private final PolyphonyManager _polyphonyManager;
    
    private final DrumPattern[] _patterns;
                
    /**
     * Drum pattern position (current step).
     */
    private int _counter = 0;
    /**
     * Index of the pattern actually being played; it follows _patternIndex only when performStep,
     * resetCounter, init or load applies the switch.
     */
    private int _playingPatternIndex;
    
    private final TempoGenerator _tempoGenerator;
    
    private boolean _stopRequest = false;
    /**
     * True until start(), so a new machine stays silent.
     */
    private boolean _stopFinished = true;
    
    private boolean _syncFromArp;    
    private int _patternIndex;
    private boolean _patternToPatternSync;
    private float _volume;
    /**
     * Enable mask applied to every step; saved apart from the patterns under the "enabled." key.
     */
    public final DrumStep _enabled = new DrumStep();
}
