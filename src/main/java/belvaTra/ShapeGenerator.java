/*
 * Produces one modulation value per tick, either from a 1024-entry wavetable or from a three-stage
 * smoothed noise source, scaled by an attached envelope. The rate comes either from a manual
 * frequency or from a tone frequency divided by an integer divider. That choice is made in
 * calculateDeltaAngle, which every setter affecting the rate calls again. Mutable state is guarded
 * by _syncObject, so the audio thread can tick while other threads change settings. save and load
 * must keep the same field order.
 */
package belvaTra;

import java.io.IOException;
import java.util.Random;

import galderio.synthesizer.EnvelopeBei;

import utils.ConfigWriter;
import utils.StreamReader;

public class ShapeGenerator {

    /**
     * Only these three mode values are recognised. Any other mode falls back to the manual
     * frequency.
     */
    public static final int MODE_MANUAL_FREQUENCY = 0;
    public static final int MODE_TONE_FREQUENCY = 1;
    public static final int MODE_TONE_FREQUENCY_WITH_VIBRATO = 2;

    private static final int SHAPE_SINE = 0;
    private static final int SHAPE_TRIANGLE = 1;
    private static final int SHAPE_SQUARE = 2;
    private static final int SHAPE_SAW_RISING = 3;
    private static final int SHAPE_SAW_FALLING = 4;
    private static final int SHAPE_NOISE = 5;

    private static final int TABLE_SIZE = 1024;

    /**
     * Shared by every instance and built once when the class is loaded. Each table is indexed by
     * the truncated phase.
     */
    private static final float[] SINE_TABLE;
    private static final float[] TRIANGLE_TABLE;
    private static final float[] SQUARE_TABLE;
    private static final float[] SAW_RISING_TABLE;
    private static final float[] SAW_FALLING_TABLE;
    private static final Random RANDOM;

    static {
        TablesMaker maker = new TablesMaker();
        SINE_TABLE = maker.makeSineTable(TABLE_SIZE);
        TRIANGLE_TABLE = maker.makeTriangleTable(TABLE_SIZE);
        SQUARE_TABLE = maker.makeSquareTable(TABLE_SIZE);
        SAW_RISING_TABLE = maker.makeSawRisingTable(TABLE_SIZE);
        SAW_FALLING_TABLE = maker.makeSawFallingTable(TABLE_SIZE);
        RANDOM = new Random();
    }

    public ShapeGenerator(float sampleRate) {
        _sampleRate = sampleRate;
        _envelope = new EnvelopeBei(_sampleRate);
        init();
        calculateDeltaAngle();
    }

    /**
     * When shape-to-envelope sync is on, restarting the envelope also resets the phase to the
     * initial phase and clears the noise filters, so every note begins the waveform at the same
     * point.
     */
    public void start() {
        synchronized (_syncObject) {
            _envelope.start();
            if (_shapeToEnvelopeSync) {
                _angle = _initialPhase * TABLE_SIZE;
                _noiseValue1 = 0;
                _noiseValue2 = 0;
                _noiseValue3 = 0;
            }
        }
    }

    public float getValue() {
        synchronized (_syncObject) {
            return _value;
        }
    }

    /**
     * _previousValue starts at -100, so the first check after init reports a change even though
     * the value is 0.
     */
    public boolean isChanged() {
        synchronized (_syncObject) {
            return _value != _previousValue;
        }
    }

    /**
     * The value is computed at the current phase before the phase advances and wraps back into [0,
     * TABLE_SIZE). Because _deltaAngle is never negative, the phase stays a valid table index.
     */
    public void tick() {
        synchronized (_syncObject) {
            _previousValue = _value;
            _envelope.tick();
            calculateValue();

            _angle += _deltaAngle;
            while (_angle >= TABLE_SIZE) {
                _angle -= TABLE_SIZE;
            }
        }
    }

    public EnvelopeBei getEnvelope() {
        return _envelope;
    }

    public void setShape(int shape) {
        synchronized (_syncObject) {
            _shape = shape;
        }
    }

    public int getShape() {
        return _shape;
    }

    public void setManualFrequency(float frequency) {
        synchronized (_syncObject) {
            _manualFrequency = frequency;
            calculateDeltaAngle();
        }
    }

    public float getManualFrequency() {
        return _manualFrequency;
    }

    /**
     * Divisors below 1 are raised to 1, which also prevents a division by zero in
     * calculateDeltaAngle.
     */
    public void setToneFrequencyDivider(int toneFrequencyDivider) {
        synchronized (_syncObject) {
            _toneFrequencyDivider = toneFrequencyDivider;
            if (_toneFrequencyDivider < 1) {
                _toneFrequencyDivider = 1;
            }

            if (_mode == MODE_TONE_FREQUENCY || _mode == MODE_TONE_FREQUENCY_WITH_VIBRATO) {
                calculateDeltaAngle();
            }
        }
    }

    public int getToneFrequencyDivider() {
        return _toneFrequencyDivider;
    }

    /**
     * In the tone modes the rate is recalculated only when one of the frequencies actually
     * changes. In manual mode only the frequency without vibrato is stored.
     */
    public void setToneFrequency(float toneFrequencyWithoutVibrato, float toneFrequencyWithVibrato) {
        synchronized (_syncObject) {
            if (_mode == MODE_TONE_FREQUENCY || _mode == MODE_TONE_FREQUENCY_WITH_VIBRATO) {
                boolean recalculate = false;
                if (_toneFrequencyWithoutVibrato != toneFrequencyWithoutVibrato) {
                    _toneFrequencyWithoutVibrato = toneFrequencyWithoutVibrato;
                    recalculate = true;
                }
                if (_toneFrequencyWithVibrato != toneFrequencyWithVibrato) {
                    _toneFrequencyWithVibrato = toneFrequencyWithVibrato;
                    recalculate = true;
                }

                if (recalculate) {
                    calculateDeltaAngle();
                }
            } else {
                _toneFrequencyWithoutVibrato = toneFrequencyWithoutVibrato;
            }
        }
    }

    public void setMode(int mode) {
        synchronized (_syncObject) {
            _mode = mode;
            calculateDeltaAngle();
        }
    }

    public int getMode() {
        return _mode;
    }

    public void setShapeToEnvelopeSync(boolean shapeToEnvelopeSync) {
        synchronized (_syncObject) {
            _shapeToEnvelopeSync = shapeToEnvelopeSync;
        }
    }

    public boolean isShapeToEnvelopeSync() {
        return _shapeToEnvelopeSync;
    }

    /**
     * Wraps the phase into [0, 1). For example 1.25 becomes 0.25, and -0.25 becomes 0.75.
     */
    public void setInitialPhase(float initialPhase) {
        float v = initialPhase;
        while (v >= 1) {
            v -= 1;
        }
        while (v < 0) {
            v += 1;
        }
        synchronized (_syncObject) {
            _initialPhase = v;
        }
    }

    public float getInitialPhase() {
        return _initialPhase;
    }

    public final void init() {
        synchronized (_syncObject) {
            _mode = MODE_MANUAL_FREQUENCY;
            _shape = SHAPE_SINE;
            _manualFrequency = 5;
            _toneFrequencyDivider = 2;
            _toneFrequencyWithoutVibrato = 0;
            _toneFrequencyWithVibrato = 0;
            _initialPhase = 0;
            _angle = _initialPhase * TABLE_SIZE;
            _value = 0;
            _previousValue = -100;
            _envelope.init();
            _shapeToEnvelopeSync = false;
            _noiseValue1 = 0;
            _noiseValue2 = 0;
            _noiseValue3 = 0;
            _noiseA = 0;
            _noiseB = 0;
            calculateDeltaAngle();
        }
    }

    public void save(String prefix, ConfigWriter out) throws IOException {
        synchronized (_syncObject) {
            if (!"".equals(prefix) && !prefix.endsWith(".")) {
                throw new IllegalArgumentException("Prefix must end with '.'");
            }
            out.writeByte(prefix + "mode", (byte) _mode);
            out.writeFloat(prefix + "manualFrequency", _manualFrequency);
            out.writeShortInt(prefix + "toneFrequencyDivider", _toneFrequencyDivider);
            out.writeInt(prefix + "shape", _shape);
            _envelope.save(prefix + "envelope.", out, false);
            out.writeBoolean(prefix + "shapeToEnvelopeSync", _shapeToEnvelopeSync);
            out.writeFloat(prefix + "initialPhase", _initialPhase);
        }
    }

    /**
     * Every field is read whatever the value of set, so the stream position stays correct. set
     * decides only whether the values are applied. Formats below 75 carry no mode or divider, so
     * these default to manual mode and 2. Formats below 95 carry no phase, which defaults to 0.
     * The divider is stored as 16 bits, so for example 65535 is read as -1 and then raised to 1.
     */
    public void load(StreamReader in, int format, boolean set) throws IOException {
        synchronized (_syncObject) {
            int i = format >= 75 ? (int) in.readByte() : 0;
            if (set) {
                _mode = i;
            }
            float f = in.readFloat();
            if (set) {
                _manualFrequency = f;
            }
            i = format >= 75 ? in.readShortInt() : 2;
            if (set) {
                if (i > 32767) {
                    i -= 65536;
                }
                if (i < 1) {
                    i = 1;
                }
                _toneFrequencyDivider = i;
            }
            i = in.readInt();
            if (set) {
                _shape = i;
            }
            _envelope.load(in, format, false, set);
            boolean b = in.readBoolean();
            if (set) {
                _shapeToEnvelopeSync = b;
            }
            f = format >= 95 ? in.readFloat() : 0;
            if (set) {
                while (f >= 1) {
                    f -= 1;
                }
                while (f < 0) {
                    f += 1;
                }
                _initialPhase = f;
            }
            if (set) {
                calculateDeltaAngle();
            }
        }
    }

    private void calculateValue() {
        switch (_shape) {
            case SHAPE_SINE:
                _value = SINE_TABLE[(int) _angle] * _envelope.getValue();
                break;
            case SHAPE_TRIANGLE:
                _value = TRIANGLE_TABLE[(int) _angle] * _envelope.getValue();
                break;
            case SHAPE_SQUARE:
                _value = SQUARE_TABLE[(int) _angle] * _envelope.getValue();
                break;
            case SHAPE_SAW_RISING:
                _value = SAW_RISING_TABLE[(int) _angle] * _envelope.getValue();
                break;
            case SHAPE_SAW_FALLING:
                _value = SAW_FALLING_TABLE[(int) _angle] * _envelope.getValue();
                break;
            case SHAPE_NOISE:
                // The first stage maps a uniform random value to [-100, 100) before scaling by
                // _noiseB, and is then clamped to [-1, 1]. Two further one-pole stages smooth it,
                // so a lower frequency gives slower-moving noise.
                _noiseValue1 = _noiseA * _noiseValue1 + _noiseB * (RANDOM.nextFloat() - 0.5f) * 200;
                if (_noiseValue1 < -1) {
                    _noiseValue1 = -1;
                } else if (_noiseValue1 > 1) {
                    _noiseValue1 = 1;
                }
                _noiseValue2 = _noiseA * _noiseValue2 + _noiseB * _noiseValue1;
                _noiseValue3 = _noiseA * _noiseValue3 + _noiseB * _noiseValue2;
                _value = _noiseValue3 * _envelope.getValue();
                break;
        }
    }

    private void calculateDeltaAngle() {
        float frequency;
        if (_mode == MODE_TONE_FREQUENCY) {
            frequency = _toneFrequencyWithoutVibrato / _toneFrequencyDivider;
        } else if (_mode == MODE_TONE_FREQUENCY_WITH_VIBRATO) {
            frequency = _toneFrequencyWithVibrato / _toneFrequencyDivider;
        } else {
            frequency = _manualFrequency;
        }
        // The phase step per sample is frequency times TABLE_SIZE divided by the sample rate. For
        // example, 5 Hz at 44100 gives about 0.116 entries per tick. The noise smoothing factor is
        // 1 minus frequency squared over 40000. At 5 Hz that is 0.999375, so _noiseB is 0.000625.
        // At 200 Hz or above the factor is clamped to 0, leaving no smoothing.
        _deltaAngle = (frequency * TABLE_SIZE) / _sampleRate;
        _noiseA = 1 - frequency * frequency / 40000;
        if (_deltaAngle < 0) {
            _deltaAngle = 0;
        }
        if (_noiseA < 0) {
            _noiseA = 0;
        }
        _noiseB = 1 - _noiseA;
    }

    /**
     * Lock shared by all setters, tick and persistence. Some getters read without it.
     */
    private final Object _syncObject = new Object();
    private final float _sampleRate;
    private float _toneFrequencyWithoutVibrato;
    private float _toneFrequencyWithVibrato;
    /**
     * Phase in table entries, kept in [0, TABLE_SIZE).
     */
    private float _angle;
    private float _deltaAngle;
    private float _value;
    private float _previousValue;
    private float _noiseValue1;
    private float _noiseValue2;
    private float _noiseValue3;
    private float _noiseA;
    private float _noiseB;
    private int _mode;
    private int _shape;
    private float _manualFrequency;
    private int _toneFrequencyDivider;
    private final EnvelopeBei _envelope;
    /**
     * When true, start resets the phase and noise state.
     */
    private boolean _shapeToEnvelopeSync = false;
    private float _initialPhase;
}
