/*
 * Computes one layer's oscillator frequency as a sum of pitch offsets in tone units, with twelve
 * units per octave. The parts are the key's tone weight, a random-pitch step, a portamento glide,
 * a pitch envelope, the pitch bender, octave, transpose and detune, with vibrato added separately.
 * tick() advances the modulators and only records which cached parts changed, using two flags.
 * getFrequency() rebuilds the sum lazily from those flags and converts it with one shared
 * approximator. start() runs per note and startEnvelopes() restarts the modulators. init() sets
 * defaults, including the no-tone marker that start() checks.
 */
package belvaTra;

import galderio.oscillator.FrequencyOfToneApproximator;
import galderio.polyphonyManager.Hit;
import galderio.synthesizer.EnvelopeBei;

public class FrequencyGenerator {
    /**
     * The portamento envelope end is set to 0 here and nowhere else in this class, so every glide
     * begin passed to startPortamento is an offset relative to a target of zero.
     */
    public FrequencyGenerator(float sampleRate, final CommonRandomGenerator commonRandomGenerator, final int layerIndex) {
        _commonRandomGenerator = commonRandomGenerator;
        _layerIndex = layerIndex;
        
        _portamentoEnvelope = new EnvelopeBei(sampleRate);
        _portamentoEnvelope.setEnd(0f);
        _pitchEnvelope = new EnvelopeBei(sampleRate);
        _vibratoGenerator = new ShapeGenerator(sampleRate);
        _toneInfluencer = new ToneInfluencer();
    }

    /**
     * Returns true only when the random-pitch generator reports a step during this call and
     * random-pitch sync is on, otherwise false. Changed parts only raise flags; the frequency
     * conversion waits for getFrequency().
     */
    public boolean tick() {
        boolean res = false;
        float portamentoPart;
        if (_portamentoEnabled) {
            _portamentoEnvelope.tick();
            portamentoPart = _portamentoEnvelope.getValue();
        } else {
            portamentoPart = 0f;
        }
        // Comparing with the cached part avoids forcing a full recalculation while the envelope
        // value is unchanged or portamento stays disabled.
        if (_portamentoPart != portamentoPart) {
            _portamentoPart = portamentoPart;
            _recalculationRequired = true;
        }

        _pitchEnvelope.tick();
        // Scaled by 12, so an envelope value of 1 shifts the pitch by one octave.
        float pitchEnvelopePart = _pitchEnvelope.getValue() * PITCH_ENVELOPE_CONSTANT; 
        if (_pitchEnvelopePart != pitchEnvelopePart) {
            _pitchEnvelopePart = pitchEnvelopePart;
            _recalculationRequired = true;
        }
        
        // The random part is updated only when the generator reports a step, and the sync result
        // depends on that same report even if the new value equals the old one.
        if (_randomPitchGenerator.tick()) {
            float randomPitchPart = _randomPitchGenerator.getValue() * RANDOM_PITCH_CONSTANT; 
            if (randomPitchPart != _randomPitchPart) {
                float prevRandomPitchPart = _randomPitchPart;
                _randomPitchPart = randomPitchPart;
                // Glide from the old random pitch: old part 3, new part 7 and a residual
                // portamento value of 0 give a begin of 3 - 7 + 0 = -4, offsetting the jump by the
                // same amount.
                if (_portamentoEnabled) {
                    startPortamento(prevRandomPitchPart - _randomPitchPart + _portamentoEnvelope.getValue());
                }
                _recalculationRequired = true;
            }
            if (_randomPitchSync) {
                res = true;
            }
        }
        
        float vibratoPart;
        if (_vibratoEnabled) {
            _vibratoGenerator.tick();
            vibratoPart = _vibratoGenerator.getValue() * VIBRATO_CONSTANT;
        } else {
            vibratoPart = 0f;
        }
        // A vibrato change only sets the lighter flag, because getFrequency can then reuse
        // _totalToneWithoutVibrato and redo just the second conversion.
        if (_vibratoPart != vibratoPart) {
            _vibratoPart = vibratoPart;
            _recalculationRequiredOnlyVibrato = true;
        }
        return res;
    }
    
    /**
     * Takes the weight for the hit's key from the tone influencer and restarts the pitch envelope
     * with begin and end random numbers from the shared generator, chosen by commonTrigger and
     * this layer's index.
     */
    public void start(final Hit hit, final boolean commonTrigger) {
        float prevToneWeight = _toneWeight;
        _toneWeight = _toneInfluencer.getToneWeight(hit.getKey());
        
        // After init() the weight is NO_TONE, so the first note treats its own weight as the
        // previous one. For example, with a new weight of 64 and a residual of 0, the portamento
        // begin is 64 - 64 + 0 = 0, with no jump from the marker value.
        if (prevToneWeight == NO_TONE) {
            prevToneWeight = _toneWeight;
        }
        
        final float beginRandomNumber = _commonRandomGenerator.getRandomForPitchEnvelopeBegin(commonTrigger, _layerIndex);
        final float endRandomNumber = _commonRandomGenerator.getRandomForPitchEnvelopeEnd(commonTrigger, _layerIndex);
        _pitchEnvelope.setRandomNumbers(beginRandomNumber, endRandomNumber);
        _pitchEnvelope.start();

        if (_portamentoEnabled) {
            startPortamento(prevToneWeight - _toneWeight + _portamentoEnvelope.getValue());
        }
        
        _recalculationRequired = true;
    }
    
    /**
     * Restarts vibrato, the pitch envelope and random pitch and updates their cached parts at
     * once, so a getFrequency() call right after sees the new start values without waiting for
     * tick(). The vibrato generator is restarted regardless of _vibratoEnabled; only its part in
     * the sum is zeroed when vibrato is off.
     */
    public void startEnvelopes(final boolean commonTrigger) {
        _vibratoGenerator.start();
        float vibratoPart;
        if (_vibratoEnabled) {
            vibratoPart = _vibratoGenerator.getValue() * VIBRATO_CONSTANT;
        } else {
            vibratoPart = 0f;
        }
        if (_vibratoPart != vibratoPart) {
            _vibratoPart = vibratoPart;
            _recalculationRequiredOnlyVibrato = true;
        }
        
        final float beginRandomNumber = _commonRandomGenerator.getRandomForPitchEnvelopeBegin(commonTrigger, _layerIndex);
        final float endRandomNumber = _commonRandomGenerator.getRandomForPitchEnvelopeEnd(commonTrigger, _layerIndex);
        _pitchEnvelope.setRandomNumbers(beginRandomNumber, endRandomNumber);
        _pitchEnvelope.start();
        float pitchEnvelopePart = _pitchEnvelope.getValue() * PITCH_ENVELOPE_CONSTANT;
        if (_pitchEnvelopePart != pitchEnvelopePart) {
            _pitchEnvelopePart = pitchEnvelopePart;
            _recalculationRequired = true;
        }

        // prepareValue() is used here instead of tick(), so this path never produces the sync
        // result that tick() returns.
        _randomPitchGenerator.prepareValue();
        float randomPitchPart = _randomPitchGenerator.getValue() * RANDOM_PITCH_CONSTANT;
        if (randomPitchPart != _randomPitchPart) {
            float prevRandomPitchPart = _randomPitchPart;
            _randomPitchPart = randomPitchPart;
            if (_portamentoEnabled) {
                startPortamento(prevRandomPitchPart - _randomPitchPart + _portamentoEnvelope.getValue());
            }
            _recalculationRequired = true;
        }
    }

    /**
     * Returns a new two-element array on each call: index 0 is the frequency without vibrato,
     * index 1 is with vibrato, and both are equal when vibrato is off. A tone the approximator
     * reports as invalid yields 0.
     */
    public float[] getFrequency() {
        if (_recalculationRequired) {
            _recalculationRequired = false;
            _totalToneWithoutVibrato = _toneWeight + _randomPitchPart + _portamentoPart + _pitchEnvelopePart;
            
            // Quantizing rounds only the modulated note sum, before bender, octave, transpose and
            // detune are added. For example, 60.4 rounds to 60, then octave 1 adds 12 and detune
            // 25 adds 0.25, giving 72.25.
            if (_quantizePitch) {
                _totalToneWithoutVibrato = round(_totalToneWithoutVibrato);
            }
            if (_quantizePitchBender) {
                _totalToneWithoutVibrato += round(_pitchBenderValue);
            } else {
                _totalToneWithoutVibrato += _pitchBenderValue;
            }
            
            // Detune is scaled by 0.01, so 100 detune units shift the pitch by one tone.
            _totalToneWithoutVibrato += OCTAVE * _octave + _transpose + 0.01f * _detune;
            if (FREQUENCY_OF_TONE_APPROXIMATOR.isValidTone(_totalToneWithoutVibrato)) {
                _frequencyWithoutVibrato = FREQUENCY_OF_TONE_APPROXIMATOR.frequencyOfTone(_totalToneWithoutVibrato);
            } else {
                _frequencyWithoutVibrato = 0f;
            }
            
            if (_vibratoEnabled) {
                float totalToneWithVibrato = _totalToneWithoutVibrato + _vibratoPart;
                if (FREQUENCY_OF_TONE_APPROXIMATOR.isValidTone(totalToneWithVibrato)) {
                    _frequencyWithVibrato = FREQUENCY_OF_TONE_APPROXIMATOR.frequencyOfTone(totalToneWithVibrato);
                } else {
                    _frequencyWithVibrato = 0f;
                }
            } else {
                _frequencyWithVibrato = _frequencyWithoutVibrato;
            }
            // The full branch has already recomputed the vibrato frequency, so a pending
            // vibrato-only flag is cleared as well.
            _recalculationRequiredOnlyVibrato = false;
        } else if (_recalculationRequiredOnlyVibrato) {
            _recalculationRequiredOnlyVibrato = false;
            float totalToneWithVibrato = _totalToneWithoutVibrato + _vibratoPart;
            if (FREQUENCY_OF_TONE_APPROXIMATOR.isValidTone(totalToneWithVibrato)) {
                _frequencyWithVibrato = FREQUENCY_OF_TONE_APPROXIMATOR.frequencyOfTone(totalToneWithVibrato);
            } else {
                _frequencyWithVibrato = 0f;
            }
        }
        return new float[]{_frequencyWithoutVibrato, _frequencyWithVibrato};
    }
    
    public int getOctave() {
        return _octave;
    }
    public void setOctave(int octave) {
        if (_octave != octave) {
            _octave = octave;
            _recalculationRequired = true;
        }
    }

    public int getTranspose() {
        return _transpose;
    }
    public void setTranspose(int transpose) {
        if (_transpose != transpose) {
            _transpose = transpose;
            _recalculationRequired = true;
        }
    }

    public float getDetune() {
        return _detune;
    }
    public void setDetune(float detune) {
        if (_detune != detune) {
            _detune = detune;
            _recalculationRequired = true;
        }
    }

    /**
     * The stored offset is value times range: with the default range of 2, a value of 1 gives +2
     * tones and -0.5 gives -1. setPitchBenderRange does not rescale an offset already stored; the
     * new range applies from the next call here.
     */
    public void setPitchBenderValue(float value) {
        float pitchBenderValue = value * _pitchBenderRange;
        if (_pitchBenderValue != pitchBenderValue) {
            _pitchBenderValue = pitchBenderValue; 
            _recalculationRequired = true;
        }
    }

    public void setPitchBenderRange(float pitchBenderRange) {
        if (_pitchBenderRange != pitchBenderRange) {
            _pitchBenderRange = pitchBenderRange;
            _recalculationRequired = true;
        }
    }
    public float getPitchBenderRange() {
        return _pitchBenderRange;
    }
    
    public boolean isVibratoEnabled() {
        return _vibratoEnabled;
    }
    /**
     * Raises no flag itself; the next tick() sees the vibrato part change to or from 0 and raises
     * the vibrato-only flag.
     */
    public void setVibratoEnabled(boolean vibratoEnabled) {
        _vibratoEnabled = vibratoEnabled;
    }

    public boolean isRandomPitchSync() {
        return _randomPitchSync;
    }
    public void setRandomPitchSync(boolean randomPitchSync) {
        _randomPitchSync = randomPitchSync;
    }

    public boolean isPortamentoEnabled() {
        return _portamentoEnabled;
    }
    /**
     * Enabling resets the glide begin to 0; while portamento is disabled, tick() forces the
     * portamento part to 0.
     */
    public void setPortamentoEnabled(boolean portamentoEnabled) {
        _portamentoEnabled = portamentoEnabled;
        if (_portamentoEnabled) {
            _portamentoEnvelope.setBegin(0f);
        }
    }

    public boolean isPortamentoConstantSpeed() {
        return _isPortamentoConstantSpeed;
    }
    public void setPortamentoConstantSpeed(boolean isPortamentoConstantSpeed) {
        _isPortamentoConstantSpeed = isPortamentoConstantSpeed;
    }

    public float getPortamentoSpeed() {
        return _portamentoSpeed;
    }
    public void setPortamentoSpeed(float portamentoSpeed) {
        _portamentoSpeed = portamentoSpeed;
    }

    public boolean isQuantizePitch() {
        return _quantizePitch;
    }
    public void setQuantizePitch(boolean quantizePitch) {
        if (_quantizePitch != quantizePitch) {
            _quantizePitch = quantizePitch;
            _recalculationRequired = true;
        }
    }

    public boolean isQuantizePitchBender() {
        return _quantizePitchBender;
    }
    public void setQuantizePitchBender(boolean quantizePitchBender) {
        if (_quantizePitchBender != quantizePitchBender) {
            _quantizePitchBender = quantizePitchBender;
            _recalculationRequired = true;
        }
    }
    
    public ToneInfluencer getToneInfluencer() {
        return _toneInfluencer;
    }

    /**
     * Restores defaults: constant-speed portamento, bender range 2, and everything else off or
     * zero. Both flags are cleared, so getFrequency() returns the zeroed frequencies until
     * something changes.
     */
    public void init() {
        _octave = 0;
        _transpose = 0;
        _detune = 0f;
        _toneWeight = NO_TONE;
        _totalToneWithoutVibrato = 0f;
        _frequencyWithoutVibrato = 0f;
        _frequencyWithVibrato = 0f;
        _toneInfluencer.init();
        
        _portamentoEnabled = false;
        _isPortamentoConstantSpeed = true;
        _portamentoSpeed = 0f;
        _portamentoEnvelope.init();
        _portamentoPart = 0f;
        
        _pitchEnvelope.init();
        _pitchEnvelopePart = 0f;
        _randomPitchGenerator.init();
        _randomPitchPart = 0f;
        _randomPitchSync = false;

        _pitchBenderValue = 0f;
        _pitchBenderRange = DEFAULT_PITCH_BENDER_RANGE;
        
        _vibratoEnabled = false;
        _vibratoGenerator.init();
        _vibratoPart = 0f;
        
        _quantizePitch = false;
        _quantizePitchBender = false;
        
        _recalculationRequired = false;
        _recalculationRequiredOnlyVibrato = false;
    }

    /**
     * Sets the glide begin and interval, restarts the envelope and takes its first value into the
     * sum. With non-constant speed, begin -24 and speed 0.5 give an interval of about 0.5 × 2 = 1.
     */
    private void startPortamento(final float beginValue) {
        _portamentoEnvelope.setBegin(beginValue);
        if (_isPortamentoConstantSpeed) {
            _portamentoEnvelope.setInterval(_portamentoSpeed);
        } else {
            // interval scales with the distance in octaves
            _portamentoEnvelope.setInterval(_portamentoSpeed * Math.abs(INVERSE_OCTAVE * beginValue));
        }
        _portamentoEnvelope.start();
        
        float portamentoPart = _portamentoEnvelope.getValue();
        if (portamentoPart != _portamentoPart) {
            _portamentoPart = portamentoPart;
            _recalculationRequired = true;
        }
    }
    
    /**
     * Rounds half away from zero: 2.5 gives 3, -2.5 gives -3 and -2.4 gives -2.
     */
    private static int round(final float value) {
        if (value >= 0) {
            return (int)(value + 0.5f);
        } else {
            return (int)(value - 0.5f);
        }
    }
    
    private final static FrequencyOfToneApproximator FREQUENCY_OF_TONE_APPROXIMATOR = new FrequencyOfToneApproximator();
    
    public static final float DEFAULT_PITCH_BENDER_RANGE = 2f;
    private final static float OCTAVE = 12f;
    private final static float VIBRATO_CONSTANT = 14f; 
    private final static float PITCH_ENVELOPE_CONSTANT = OCTAVE; 
    private final static float RANDOM_PITCH_CONSTANT = 16f; 
    private final static float INVERSE_OCTAVE = 0.083333f; 
    
    /**
     * Set by init() and checked in start() to detect that no note has set a tone weight yet.
     */
    private final static float NO_TONE = -99999f;
    
    // operational fields
    private float _toneWeight;
    private float _frequencyWithoutVibrato;
    private float _frequencyWithVibrato;
    private final EnvelopeBei _portamentoEnvelope;
    private float _portamentoPart;
    public final EnvelopeBei _pitchEnvelope;
    private float _pitchEnvelopePart;
    public final StepRandomGenerator _randomPitchGenerator = new StepRandomGenerator();
    private float _randomPitchPart;
    /**
     * Set when any non-vibrato part or setting changes; getFrequency() then recomputes everything
     * and clears both flags.
     */
    private boolean _recalculationRequired;
    /**
     * Set when only the vibrato part changed, selecting the cheaper path in getFrequency().
     */
    private boolean _recalculationRequiredOnlyVibrato;

    /**
     * Cached sum without vibrato, in tone units, reused by the vibrato-only path.
     */
    private float _totalToneWithoutVibrato;
    private float _pitchBenderValue;
    public final ShapeGenerator _vibratoGenerator;
    private float _vibratoPart;
    private final ToneInfluencer _toneInfluencer;
    private final CommonRandomGenerator _commonRandomGenerator;
    private final int _layerIndex;

        
    // configuration fields
    private int _octave;
    private int _transpose;
    private float _detune;
    private boolean _portamentoEnabled;
    private boolean _isPortamentoConstantSpeed;
    private float _portamentoSpeed;
    private boolean _randomPitchSync;
    private float _pitchBenderRange;
    private boolean _vibratoEnabled;
    private boolean _quantizePitch;
    private boolean _quantizePitchBender;
}
