package belvaTra.oscillator.waveform;

import java.io.IOException;

import galderio.oscillator.Oscillator;
import galderio.polyphonyManager.Hit;
import galderio.synthesizer.EnvelopeAdsr;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.Layer;
import belvaTra.OscillatorCreator;

/**
 * Oscillator for the basic classic waveforms.
 *
 */
public class WaveformOscillator {
    /**
     * Constructs the oscillator for the specified layer.
     * @param sampleRate
     *            output sample rate
     * @param layer
     *            layer
     * @param filterEnvelopes
     *            pre-generated ADSR envelopes for the layer
     * @param oscillatorCreator
     *            oscillator creator
     */
    public WaveformOscillator(
            float sampleRate,
            Layer layer,
            EnvelopeAdsr[] filterEnvelopes,
            OscillatorCreator.OscillatorCreatorForVoice.OscillatorCreatorForLayer oscillatorCreator) {
        // The defaults here match init(): SAW, detune 0.008, pulse width 0.5.
        _layer = layer;
        _filterEnvelopes = filterEnvelopes;

        _oscillator = oscillatorCreator.getOscillator();
        // _frequency stays 0, so the first setFrequency with a nonzero value always reaches the
        // oscillator.
        _oscillator.setFrequency(1000.0f); // any value
        _oscillator.setDetune(0.008f);

        _manualPulseWidth = 0.5f;
        applyPulseWidth();

        _oscillator.setOscillatorType(Oscillator.Types.SAW);
    }

    /**
     * Returns a single sample.
     * Thread-safe with setFrequency().
     * @return sample value
     */
    public synchronized float getSample() {
        // The PW envelope is polled only in PULSE mode. Otherwise _pwEnvelopeValue keeps its last
        // read value.
        if (_oscillator.getOscillatorType() == Oscillator.Types.PULSE) {
            // for pulse mode, read the PW envelope on every sample
            readPWEnvelopeValue();
        }

        return _oscillator.getSample();
    }

    /**
     * Sets the frequency of the oscillator.
     * @param frequency
     *            frequency in Hz
     */
    public synchronized void setFrequency(float frequency) {
        // A repeated value skips the oscillator call.
        if (_frequency != frequency) {
            _frequency = frequency;
            _oscillator.setFrequency(frequency);
        }
    }

    /**
     * Resets oscillator phase to 0.
     */
    public synchronized void resetPhase() {
        _oscillator.resetPhase();
    }

    /**
     * Returns the waveform of the oscillator.
     * @return oscillator waveform
     */
    public Oscillator.Types getWaveform() {
        return _oscillator.getOscillatorType();
    }

    /**
     * Sets the waveform of the oscillator.
     * @param type oscillator waveform
     */
    public synchronized void setWaveform(Oscillator.Types type) {
        _oscillator.setOscillatorType(type);
    }

    /**
     * Sets the detune of the oscillator in the semi-tone units.
     * @param detune in the semi-tones
     */
    public synchronized void setDetune(float detune) {
        _oscillator.setDetune(detune);
    }

    /**
     * Returns the detune of the oscillator in the semi-tone units.
     * @return detune in the semi-tones
     */
    public float getDetune() {
        return _oscillator.getDetune();
    }

    /**
     * Sets the manual pulse width.
     * @param manualPulseWidth
     *            manual pulse width, the valid range: 0.0 - 1.0
     */
    public synchronized void setManualPulseWidth(float manualPulseWidth) {
        _manualPulseWidth = manualPulseWidth;
        applyPulseWidth(); // Apply on change
    }

    /**
     * Returns the manual pulse width.
     * @return manual pulse width, the valid range: 0.0 - 1.0
     */
    public float getManualPulseWidth() {
        return _manualPulseWidth;
    }

    /**
     * Sets the velocity-sensitive value of the pulse width.
     * @param velSensPulseWidth velocity-sensitive value of the pulse width,
     * the valid range: -1.0 - 1.0
     */
    public synchronized void setVelSensPulseWidth(float velSensPulseWidth) {
        _velSensPulseWidth = velSensPulseWidth;

        // Not applied on set
        // Value is applied on start envelopes instead
    }

    /**
     * Returns the velocity-sensitive value of the pulse width.
     * @return velocity-sensitive value of the pulse width,
     * the valid range: -1.0 - 1.0
     */
    public float getVelSensPulseWidth() {
        return _velSensPulseWidth;
    }

    /**
     * Sets the external value of the pulse width.
     * @param externalPulseWidth
     *            external value of the pulse width,
     *            the valid range: -1.0 - 1.0
     */
    public synchronized void setExternalPulseWidth(float externalPulseWidth) {
        // The pulse width is reapplied only when the value differs.
        if (_externalPulseWidth != externalPulseWidth) {
            _externalPulseWidth = externalPulseWidth;
            applyPulseWidth(); // Apply on change
        }
    }

    /**
     * Returns true if phase is zero.
     * @return true if phase is zero
     */
    public boolean isZeroPhase() {
        return _oscillator.isZeroPhase();
    }

    /**
     * Returns the phase of the oscillator in samples.
     * @return phase in samples
     */
    public float getPhaseInSamples() {
        return _oscillator.getPhaseInSamples();
    }

    /**
     * Sets the phase of the oscillator in samples.
     * @param phaseInSamples phase in samples
     */
    public void setPhaseInSamples(float phaseInSamples) {
        _oscillator.setPhaseInSamples(phaseInSamples, 0.0f);
    }

    /**
     * Starts the envelopes.
     * @param hit activating hit (velocity is needed for velocity-sensitive
     * properties)
     */
    public synchronized void startEnvelopes(Hit hit) {
        // Update the velocity-sensitive value of the pulse width
        // before applying it
        _velSensPulseWidthValue = _velSensPulseWidth * hit.getVelocity();
        // For example, velSens 0.5 and velocity 0.8 add 0.4 to the pulse width until the next hit.
        applyPulseWidth(); // Apply on start
    }

    /**
     * Returns the index of the envelope used in the pulse width modulation.
     * @return index of the PW envelope
     */
    public int getWhichPWEnvelope() {
        return _whichPWEnvelope;
    }

    /**
     * Sets the index of the envelope used in the pulse width modulation.
     * @param whichPWEnvelope index of the PW envelope
     */
    public void setWhichPWEnvelope(int whichPWEnvelope) {
        // The index must be valid in _filterEnvelopes whenever _envelopeToPW is nonzero.
        if (_whichPWEnvelope != whichPWEnvelope) {
            _whichPWEnvelope = whichPWEnvelope;
            // Update the pwEnvelopValue as it might currently be 0
            // and not updated
            readPWEnvelopeValue(); // Apply on change
        }
    }

    /**
     * Returns the level of the PW envelope.
     * @return level of the PW envelope in the range 0.0f - 1.0f
     */
    public float getEnvelopeToPW() {
        return _envelopeToPW;
    }

    /**
     * Sets the level of the PW envelope.
     * @param envelopeToPW level of the PW envelope in the range 0.0f - 1.0f
     */
    public void setEnvelopeToPW(float envelopeToPW) {
        if (_envelopeToPW != envelopeToPW) {
            _envelopeToPW = envelopeToPW;
            readPWEnvelopeValue(); // Apply on change
        }
    }

    /**
     * Reads the PW envelope value and applies it if it has changed.
     */
    private void readPWEnvelopeValue() {
        float value;
        // At level 0 the envelope array is never indexed, so _whichPWEnvelope is not used.
        if (_envelopeToPW == 0.0f) {
            value = 0.0f;
        } else {
            value = _filterEnvelopes[_whichPWEnvelope].getValue() * _envelopeToPW;
        }
        // The pulse width is reapplied only when the product changes, not on every sample.
        if (_pwEnvelopeValue != value) {
            _pwEnvelopeValue = value;
            applyPulseWidth(); // Apply on change
        }
    }

    /**
     * Actually sets the pulse width in the oscillator.
     * Automatically called after any change in the pulse width value.
     */
    private void applyPulseWidth() {
        // The sum is not clamped here. For example, 0.5 + 0.4 + 0.0 + 0.2 gives 1.1.
        float pulseWidth =
                _manualPulseWidth +
                        _velSensPulseWidthValue +
                        _externalPulseWidth +
                        _pwEnvelopeValue;
        _oscillator.setPulseWidth(pulseWidth);
    }

    /**
     * Initializes the oscillator.
     */
    public void init() {
        // Frequency, phase and _frequency are left unchanged. Every term is reset before
        // applyPulseWidth, so the sum is exactly 0.5.
        _oscillator.setDetune(0.008f);

        _manualPulseWidth = 0.5f;
        _velSensPulseWidth = 0.0f;
        _velSensPulseWidthValue = 0.0f;
        _externalPulseWidth = 0.0f;
        _whichPWEnvelope = 0;
        _envelopeToPW = 0.0f;
        _pwEnvelopeValue = 0.0f;
        applyPulseWidth();

        _oscillator.setOscillatorType(Oscillator.Types.SAW);
    }

    /**
     * Saves properties to a file.
     * @param prefix prefix of a property name
     * @param out configuration writer
     * @throws IOException if an I/O error occurs
     */
    public synchronized void save(String prefix, ConfigWriter out)
            throws IOException {
        // An empty prefix is allowed. Any other prefix needs a trailing '.'.
        if (!"".equals(prefix) && !prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix must end with '.'");
        }
        // Write order must match the read order in load(). The external PW and velocity-derived
        // value are runtime state and are not written.
        out.writeShortInt(
                prefix + "type", _oscillator.getOscillatorType().ordinal());
        out.writeFloat(
                prefix + "detune", _oscillator.getDetune());
        out.writeFloat(
                prefix + "manualPulseWidth", _manualPulseWidth);
        out.writeFloat(
                prefix + "velSensPulseWidth", _velSensPulseWidth);
        // The byte cast keeps 0-255, which load() restores with & 0xff.
        out.writeByte(
                prefix + "whichPWEnvelope", (byte) _whichPWEnvelope);
        out.writeFloat(
                prefix + "envelopeToPW", _envelopeToPW);
    }

    /**
     * Loads properties from a file.
     * @param in stream reader
     * @param format file format
     * @param set if true, properties are added to the object; otherwise,
     *      just ignored but read
     * @throws IOException if an I/O error occurs
     */
    public synchronized void load(
            StreamReader in, int format, boolean set)
            throws IOException {
        int i;
        float f;

        // Fields missing from older formats (below 0x4e, 0x52 or 0x57) take the same defaults as
        // init(). An ordinal outside Types.values() throws ArrayIndexOutOfBoundsException.
        i = (format >= 0x4e) ? in.readShortInt() : Oscillator.Types.SAW.ordinal();
        // With set false the values are still read, so the stream stays aligned for whatever
        // follows.
        if (set) _oscillator.setOscillatorType(Oscillator.Types.values()[i]);

        f = (format >= 0x4e) ? in.readFloat() : 0.008f;
        if (set) _oscillator.setDetune(f);

        f = (format >= 0x4e) ? in.readFloat() : 0.5f;
        // Setters are used so the pulse width is recomputed. The velocity-sensitive value takes
        // effect only at the next startEnvelopes.
        if (set) setManualPulseWidth(f); // Apply changes

        f = (format >= 0x52) ? in.readFloat() : 0.0f;
        if (set) setVelSensPulseWidth(f);

        // Masking makes the byte unsigned, 0-255.
        i = (format >= 0x57) ? (in.readByte() & 0xff) : 0;
        if (set) setWhichPWEnvelope(i); // Apply changes

        f = (format >= 0x57) ? in.readFloat() : 0.0f;
        if (set) setEnvelopeToPW(f); // Apply changes
    }

    private float _velSensPulseWidthValue = 0.0f;

    private final EnvelopeAdsr[] _filterEnvelopes;
    private final Oscillator _oscillator;
    private final Layer _layer;

    private float _externalPulseWidth;
    private float _pwEnvelopeValue;

    private float _frequency = 0.0f;

    private float _manualPulseWidth;

    private float _velSensPulseWidth;

    private int _whichPWEnvelope;
    private float _envelopeToPW;
}
