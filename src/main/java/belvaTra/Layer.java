/*
 * Produces one audio sample per getSample call by chaining a pitch source, either an additive or a
 * waveform oscillator, optional noise, filters and an amplitude (VDA) envelope with its
 * modulators. start begins a note, stop and hardStop end it, and init sets defaults before a layer
 * is used. The same three filter envelopes are passed to the waveform oscillator and to Filters,
 * so ticking them here advances them for both. save writes settings under prefixed keys, and load
 * reads the same fields from a stream in the same order, using defaults for fields older format
 * numbers lack. Most methods are synchronized so that sample generation and note control never
 * interleave on one layer.
 */
package belvaTra;

import java.io.IOException;

import galderio.noise.NoiseGenerator;
import galderio.polyphonyManager.Hit;
import galderio.synthesizer.EnvelopeAdsr;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.filters.Filters;
import belvaTra.oscillator.additive.AdditiveOscillator;
import belvaTra.oscillator.additive.CustomHarmonics;
import belvaTra.oscillator.additive.WaveformSpectrum;
import belvaTra.oscillator.waveform.WaveformOscillator;

public class Layer {

	public final int _layerIndex;
	public final int _voiceIndex;

	public final FrequencyGenerator _frequencyGenerator;
	public final AdditiveOscillator _additiveOscillator;
	public final WaveformOscillator _waveformOscillator;
	/**
	 * Selects which oscillator gets frequency, sample and phase calls; the other oscillator is
	 * kept but is not asked for samples.
	 */
	public boolean _isAdditiveOscillator;
	/**
	 * Takes effect only together with the additive oscillator (see
	 * isAdditiveFilteringAndAdditiveOscillator), and load clears it whenever the waveform
	 * oscillator is selected.
	 */
	private boolean _isAdditiveFiltering;
	public boolean _resetWaveformBeginning;
	public boolean _isLegato;
	/**
	 * Overwritten with the key of each hit passed to start.
	 */
	public int _lastTone = 60;
	public final NoiseGenerator _noiseGenerator = new NoiseGenerator();

	public Layer(int layerIndex, int voiceIndex, float sampleRate,
			WaveformSpectrum customSpectrum, CustomHarmonics customHarmonics,
			CommonRandomGenerator commonRandomGenerator,
			OscillatorCreator.OscillatorCreatorForVoice.OscillatorCreatorForLayer oscillatorCreatorForLayer) {
		_layerIndex = layerIndex;
		_voiceIndex = voiceIndex;
		_frequencyGenerator = new FrequencyGenerator(sampleRate, commonRandomGenerator, layerIndex);
		_additiveOscillator = new AdditiveOscillator(this, sampleRate, customSpectrum, customHarmonics, commonRandomGenerator, layerIndex);
		_vdaModulator = new ShapeGenerator(sampleRate);
		// Created before the waveform oscillator and Filters because both constructors receive
		// this same array.
		_filterEnvelopes = new EnvelopeAdsr[] {
				new EnvelopeAdsr(sampleRate), new EnvelopeAdsr(sampleRate), new EnvelopeAdsr(sampleRate)
		};
		_waveformOscillator = new WaveformOscillator(sampleRate, this, _filterEnvelopes, oscillatorCreatorForLayer);
		_filters = new Filters(sampleRate, _filterEnvelopes);
		_modifiers = new Modifiers(sampleRate, layerIndex, commonRandomGenerator);
		_vdaEnvelope = new EnvelopeAdsr(sampleRate);
	}

	public synchronized float getSample() {
		// Generate waveform.
		float[] frequencies = _frequencyGenerator.getFrequency();
		// Index 1 of the generator's result sets oscillator pitch. Index 0 becomes the filters'
		// tone frequency, and both entries go to the VDA modulator.
		if (_isAdditiveOscillator)
			_additiveOscillator.setFrequency(frequencies[1]);
		else
			_waveformOscillator.setFrequency(frequencies[1]);
		_filters.setToneFrequency(frequencies[0]);
		_vdaModulator.setToneFrequency(frequencies[0], frequencies[1]);
		float sample = 0;
		// _oscillatorEnabled is true when the volume is positive or the layer is used for
		// synchronization, so a sync source at zero volume still advances its oscillator while
		// contributing 0 to the mix.
		if (_oscillatorEnabled) {
			if (_isAdditiveOscillator)
				sample += _additiveOscillator.getSample();
			else
				sample += _waveformOscillator.getSample();
			sample *= _oscillatorVolume;
		}
		// Noise is added after oscillator volume scaling, with its own fixed 0.375 factor:
		// noiseVolume 1.0 adds noise at 0.375 of its raw level.
		if (_noiseEnabled)
			sample += _noiseGenerator.getSample() * 0.375f * _noiseVolume;
		// Subtractive filters run on the mixed sample, noise included. With additive filtering on
		// the additive oscillator they are skipped, and magnitudes are recomputed further below
		// instead.
		if (isAdditiveFilteringAndAdditiveOscillator() == false)
			sample = _filters.applySubtractiveFilters(sample);
		// Tick.
		boolean resetEnvelopes = false;
		// Ticking happens after the sample is built, so this sample used the previous state. Each
		// retrigger request from any source is gathered into one flag, so envelopes restart at
		// most once per sample.
		if (_frequencyGenerator.tick())
			resetEnvelopes = true;
		boolean frequencyWasChangedOnAdditiveOsc = false;
		if (_isAdditiveOscillator) {
			// Element 0 reports a frequency change and element 1 an envelope retrigger request.
			boolean[] res = _additiveOscillator._harmonics.tickPhase1();
			if (res[0])
				frequencyWasChangedOnAdditiveOsc = true;
			if (res[1])
				resetEnvelopes = true;
		}
		if (_modifiers.tickPhase1())
			resetEnvelopes = true;
		// The step random generator always ticks, but its ticks retrigger envelopes only when
		// _stepRandomVdaSync is set.
		if (_stepRandomVda.tick()) {
			if (_stepRandomVdaSync)
				resetEnvelopes = true;
		}
		// Retriggers replay _lastHit, the copy stored by start or the default made by init.
		if (resetEnvelopes)
			startEnvelopes(_lastHit, false);
		// Phase 2 runs after any envelope restart, and harmonics are recalculated once even if
		// both phases report a frequency change.
		if (_isAdditiveOscillator) {
			if (_additiveOscillator._harmonics.tickPhase2())
				frequencyWasChangedOnAdditiveOsc = true;
			if (frequencyWasChangedOnAdditiveOsc)
				_additiveOscillator.recalculateHarmonics();
		}
		// The filter envelopes are ticked before modifier phase 2 and the filter recalculation, so
		// both see this tick's envelope values.
		_filterEnvelopes[0].tick();
		_filterEnvelopes[1].tick();
		_filterEnvelopes[2].tick();
		_modifiers.tickPhase2(_filters, _isAdditiveOscillator, _waveformOscillator);
		// Recalculate subtractive or additive filters.
		if (isAdditiveFilteringAndAdditiveOscillator()) {
			// Additive magnitudes are recomputed only when Filters reports a need for the current
			// harmonic count, whereas subtractive coefficients are recomputed every sample.
			if (_filters.isRequiredCalculationOfAdditiveFilters(_additiveOscillator._harmonicCount))
				_additiveOscillator.calculateMagnitudesOnAdditiveFiltering();
		} else {
			_filters.recalculateSubtractiveFilters();
		}
		// VDA.
		_vdaEnvelope.tick();
		float vda = _vdaEnvelope.getValue();
		// Step random scales the envelope and the result is clamped at zero: envelope 0.5 with
		// step value -1.4 gives 0.5 * -0.4 = -0.2, which becomes 0.
		vda *= 1.0f + _stepRandomVda.getValue();
		if (vda < 0.0f)
			vda = 0.0f;
		// The modulator only ticks while enabled. Multiplying mode scales by its value with no
		// clamp. Adding mode scales by 1 + value and clamps: 0.8 with value -0.5 gives 0.4.
		if (_vdaModulatorEnabled) {
			_vdaModulator.tick();
			if (_vdaModulatorMultiplyingMethod)
				vda *= _vdaModulator.getValue();
			else {
				vda *= 1.0f + _vdaModulator.getValue();
				if (vda < 0.0f)
					vda = 0.0f;
			}
		}
		// VDA is applied last, to the filtered mix including noise.
		sample *= vda;
		return sample;
	}

	/**
	 * Starts a note: pitch is always restarted. Envelopes and filter state restart unless legato
	 * is on and the VDA envelope is still playing, so legato only glides pitch over a sounding
	 * note.
	 */
	public synchronized void start(Hit hit, boolean commonTrigger) {
		int note = hit.getKey();
		_frequencyGenerator.start(hit, commonTrigger);
		_lastTone = note;
		// A copy is stored so later envelope retriggers do not depend on the caller's Hit object.
		_lastHit = new Hit(hit);
		// State 0 means the VDA envelope is still playing (neither released nor finished).
		boolean statePlaying = getState() == 0;
		// The non-short-circuit | gives the same result as || here because both operands are plain
		// booleans.
		if (!_isLegato | !statePlaying)
			startEnvelopes(hit, commonTrigger);
		// Initialisation of filters.
		if (!_isLegato | !statePlaying)
			_filters.start(hit);
		// Spectrum magnitudes are computed first; calculateFilters may then recompute them under
		// additive filtering, and only afterwards are harmonics started and recalculated.
		if (_isAdditiveOscillator)
			_additiveOscillator.calculateWaveformSpectrumMagnitudes();
		calculateFilters();
		if (_isAdditiveOscillator) {
			_additiveOscillator._harmonics.start(hit);
			_additiveOscillator.recalculateHarmonics();
		}
	}

	/**
	 * Releases the VDA and filter envelopes only; once the VDA envelope releases, getState reports
	 * 1.
	 */
	public synchronized void stop() {
		_vdaEnvelope.stop();
		_filterEnvelopes[0].stop();
		_filterEnvelopes[1].stop();
		_filterEnvelopes[2].stop();
	}

	public synchronized void hardStop() {
		_vdaEnvelope.hardStop();
		_filterEnvelopes[0].hardStop();
		_filterEnvelopes[1].hardStop();
		_filterEnvelopes[2].hardStop();
	}

	/**
	 * The phase methods below route to whichever oscillator is currently selected, so a phase read
	 * before the selection changes is applied to the other oscillator.
	 */
	public synchronized void resetPhases() {
		if (_isAdditiveOscillator)
			_additiveOscillator.resetPhases();
		else
			_waveformOscillator.resetPhase();
	}

	public synchronized boolean isZeroPhase() {
		if (_isAdditiveOscillator)
			return _additiveOscillator.isZeroPhase();
		else
			return _waveformOscillator.isZeroPhase();
	}

	public synchronized float getPhaseInSamples() {
		if (_isAdditiveOscillator)
			return _additiveOscillator.getPhaseInSamples();
		else
			return _waveformOscillator.getPhaseInSamples();
	}

	public synchronized void setPhaseInSamples(float phaseInSamples) {
		if (_isAdditiveOscillator)
			_additiveOscillator.setPhaseInSamples(phaseInSamples);
		else
			_waveformOscillator.setPhaseInSamples(phaseInSamples);
	}

	private Hit _lastHit;

	/**
	 * Restarts every envelope-like source of the layer. Oscillator phases are reset only when
	 * _resetWaveformBeginning is on and portamento is off.
	 */
	private synchronized void startEnvelopes(Hit hit, boolean commonTrigger) {
		_frequencyGenerator.startEnvelopes(commonTrigger);
		_vdaEnvelope.start(hit);
		_filterEnvelopes[0].start(hit);
		_filterEnvelopes[1].start(hit);
		_filterEnvelopes[2].start(hit);
		_modifiers.startEnvelopes(hit, commonTrigger);
		_vdaModulator.start();
		if (_resetWaveformBeginning && !_frequencyGenerator.isPortamentoEnabled())
			resetPhases();
		if (_isAdditiveOscillator)
			_additiveOscillator.startEnvelopes(hit, commonTrigger);
		else
			_waveformOscillator.startEnvelopes(hit);
	}

	/**
	 * Does nothing unless additive filtering is active on the additive oscillator.
	 */
	public synchronized void calculateFilters() {
		if (isAdditiveFilteringAndAdditiveOscillator())
			_additiveOscillator.calculateMagnitudesOnAdditiveFiltering();
	}

	// 0 = playing, 1 = released, 2 = finished.
	public int getState() {
		// Finished is tested before released, so an envelope that is both reports 2.
		if (_vdaEnvelope.isFinished())
			return 2;
		if (_vdaEnvelope.isReleased())
			return 1;
		return 0;
	}

	/*
	 * Mixer.
	 */
	private float _oscillatorVolume;
	/**
	 * True while oscillator volume is positive or the layer is used for synchronization; kept in
	 * step by setOscillatorVolume and setUsedForSynchronization.
	 */
	private boolean _oscillatorEnabled;
	private float _noiseVolume;
	private boolean _noiseEnabled;
	private boolean _isUsedForSynchronization = false;

	public void setOscillatorVolume(float volume) {
		_oscillatorVolume = volume;
		_oscillatorEnabled = _isUsedForSynchronization | _oscillatorVolume > 0.0f;
	}

	public float getOscillatorVolume() {
		return _oscillatorVolume;
	}

	public void setNoiseVolume(float volume) {
		_noiseVolume = volume;
		// A zero or negative volume disables noise entirely.
		_noiseEnabled = _noiseVolume > 0.0f;
	}

	public float getNoiseVolume() {
		return _noiseVolume;
	}

	/*
	 * Filter / filter envelopes.
	 */
	public final Modifiers _modifiers;
	/**
	 * Shared with the waveform oscillator and Filters from the constructor.
	 */
	public final EnvelopeAdsr[] _filterEnvelopes;
	public final Filters _filters;

	public boolean isAdditiveFilteringAndAdditiveOscillator() {
		// The non-short-circuit & is equivalent to && here.
		return _isAdditiveFiltering & _isAdditiveOscillator;
	}

	public boolean isAdditiveFilteringSelected() {
		return _isAdditiveFiltering;
	}

	/**
	 * Stores the choice even while the waveform oscillator is active; the combined check decides
	 * whether it applies.
	 */
	public void setAdditiveFiltering(boolean state) {
		_isAdditiveFiltering = state;
	}

	/*
	 * VDA / VDA envelope.
	 */
	public final EnvelopeAdsr _vdaEnvelope;
	public boolean _vdaModulatorEnabled;
	public boolean _vdaModulatorMultiplyingMethod; // true = multiplying, false = adding
	public ShapeGenerator _vdaModulator;
	public final StepRandomGenerator _stepRandomVda = new StepRandomGenerator();
	/**
	 * When true, each tick of _stepRandomVda that returns true retriggers all envelopes.
	 */
	public boolean _stepRandomVdaSync;

	public void setUsedForSynchronization(boolean state) {
		_isUsedForSynchronization = state;
		// Same enabling rule as setOscillatorVolume, so either setter may be called first.
		_oscillatorEnabled = _isUsedForSynchronization | _oscillatorVolume > 0.0f;
	}

	/*
	 * Initialisation.
	 */
	public synchronized void init() {
		// Frequency generator.
		_frequencyGenerator.init();
		// Additive oscillator.
		_additiveOscillator._harmonicCount = 40;
		_resetWaveformBeginning = true;
		_isLegato = false;
		_additiveOscillator._harmonics.init();
		_additiveOscillator.setWaveform(0);
		// Defaults select the waveform oscillator with subtractive filtering.
		_isAdditiveOscillator = false;
		_isAdditiveFiltering = false;
		// Waveform oscillator.
		_waveformOscillator.init();
		// Mixer.
		setOscillatorVolume(1.0f);
		// Mixer defaults: oscillator at full volume, noise off with type WHITE.
		setNoiseVolume(0.0f);
		_noiseGenerator.setNoiseType(NoiseGenerator.NoiseTypes.WHITE);
		// Filter / filter envelope.
		_additiveOscillator._exactWaveformShape = false;
		_filters.init();
		_filterEnvelopes[0].init();
		_filterEnvelopes[1].init();
		_filterEnvelopes[2].init();
		_modifiers.init();
		// VDA / VDA envelope.
		_vdaEnvelope.init();
		// Default VDA shape decays over 2.0 to a sustain of 0 with linear rise and exponential
		// fall; load reapplies the same rise and fall flags.
		_vdaEnvelope.setDecayTime(2.0f);
		_vdaEnvelope.setSustainLevel(0.0f);
		_vdaEnvelope.setExponentialRising(false);
		_vdaEnvelope.setExponentialFalling(true);
		_vdaModulatorEnabled = false;
		_vdaModulatorMultiplyingMethod = false;
		_vdaModulator.init();
		_stepRandomVda.init();
		_stepRandomVdaSync = false;
		// Parameters cache.
		_lastHit = new Hit(64, 1.0f);
		calculateFilters();
		_additiveOscillator.calculateWaveformSpectrumMagnitudes();
		// Runs last, after magnitudes are computed, so envelopes begin from the default hit.
		startEnvelopes(_lastHit, true);
	}

	/*
	 * Save.
	 */
	public synchronized void save(String prefix, ConfigWriter out) throws IOException {
		// The prefix must be empty or end with a dot: "layer1." yields keys such as
		// "layer1.octave". load reads these same fields positionally in this order, so any added
		// or reordered write needs a matching change in load.
		if (!"".equals(prefix) && !prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix must end with '.'");

		// Frequency generator.
		out.writeInt(prefix + "octave", _frequencyGenerator.getOctave());
		out.writeInt(prefix + "transpose", _frequencyGenerator.getTranspose());
		out.writeFloat(prefix + "detune", _frequencyGenerator.getDetune());
		out.writeFloat(prefix + "toneInfluence", _frequencyGenerator.getToneInfluencer().getToneInfluence());
		out.writeInt(prefix + "harmonicCount", _additiveOscillator._harmonicCount);
		out.writeBoolean(prefix + "resetWaveformBeginning", _resetWaveformBeginning);
		out.writeBoolean(prefix + "legato", _isLegato);
		out.writeBoolean(prefix + "quantizePitch", _frequencyGenerator.isQuantizePitch());
		out.writeBoolean(prefix + "quantizePitchBender", _frequencyGenerator.isQuantizePitchBender());
		out.writeBoolean(prefix + "portamento", _frequencyGenerator.isPortamentoEnabled());
		out.writeBoolean(prefix + "portamentoConstantSpeed", _frequencyGenerator.isPortamentoConstantSpeed());
		out.writeFloat(prefix + "portamentoSpeed", _frequencyGenerator.getPortamentoSpeed());
		out.writeFloat(prefix + "pitchBenderRange", _frequencyGenerator.getPitchBenderRange());
		_frequencyGenerator._randomPitchGenerator.save(prefix + "randomPitch.", out);
		out.writeBoolean(prefix + "randomPitchSync", _frequencyGenerator.isRandomPitchSync());
		_frequencyGenerator._pitchEnvelope.save(prefix + "pitchEnvelope.", out, true);
		_additiveOscillator._harmonics.save(prefix + "harmonics.", out);
		out.writeBoolean(prefix + "vibratoEnabled", _frequencyGenerator.isVibratoEnabled());
		_frequencyGenerator._vibratoGenerator.save(prefix + "vibrato.", out);
		// Additive / Waveform oscillator.
		out.writeInt(prefix + "additiveOscillatorWaveform", _additiveOscillator._waveform);
		out.writeBoolean(prefix + "additiveOscillatorExactWaveformShape",
				_additiveOscillator._exactWaveformShape);
		out.writeFloat(prefix + "oscillatorVolume", _oscillatorVolume);
		out.writeFloat(prefix + "noiseVolume", _noiseVolume);
		// The noise type is saved as its enum ordinal, and load indexes values() with it, so
		// reordering NoiseTypes changes what saved settings mean.
		out.writeByte(prefix + "noiseType", (byte) _noiseGenerator.getNoiseType().ordinal());
		out.writeBoolean(prefix + "additiveOscillatorEnabled", _isAdditiveOscillator);
		// Stored inverted; load inverts it back when reading.
		out.writeBoolean(prefix + "subtractiveFiltering", !_isAdditiveFiltering);
		_waveformOscillator.save(prefix + "waveformOscillator.", out);
		// VDA / VDA envelope.
		_vdaEnvelope.save(prefix + "vdaEnvelope.", out, false);
		out.writeBoolean(prefix + "vdaModulatorEnabled", _vdaModulatorEnabled);
		out.writeBoolean(prefix + "vdaModulatorMultiplyingMethod", _vdaModulatorMultiplyingMethod);
		_vdaModulator.save(prefix + "vdaModulator.", out);
		_stepRandomVda.save(prefix + "stepRandomVda.", out);
		out.writeBoolean(prefix + "stepRandomVdaSync", _stepRandomVdaSync);
		// Filters.
		_filters.getAdditiveFilterCore(0).save(prefix + "additiveFilter1.", out);
		_filters.getAdditiveFilterCore(1).save(prefix + "additiveFilter2.", out);
		_filters.getAdditiveFilterCore(2).save(prefix + "additiveFilter3.", out);
		out.writeFloat(prefix + "filter1Level", _filters._filterLevel[0]);
		out.writeFloat(prefix + "filter2Level", _filters._filterLevel[1]);
		out.writeFloat(prefix + "filter3Level", _filters._filterLevel[2]);
		out.writeByte(prefix + "filtersCombination", (byte) _filters._filtersCombination);
		// Filter envelopes.
		_filterEnvelopes[0].save(prefix + "filterEnvelopeA.", out, true);
		_filterEnvelopes[1].save(prefix + "filterEnvelopeB.", out, true);
		_filterEnvelopes[2].save(prefix + "filterEnvelopeC.", out, true);
		// Modifiers.
		_modifiers.save(prefix + "cutoffModifiers.", out);
		// Custom spectrum bands.
		int usedCount = 0;
		// Trailing zero bands are dropped: the count is the index of the last nonzero magnitude
		// plus one. Only bands 1 and 5 nonzero gives 5, and all zero gives 0.
		for (int i = 63; i >= 0; i--)
			if (_additiveOscillator._customSpectrum._magnitude[i] != 0.0f) {
				usedCount = i + 1;
				break;
			}
		out.writeInt(prefix + "customSpectrumBandCount", usedCount);
		for (int i = 0; i < usedCount; i++)
			out.writeFloat(prefix + "customSpectrumBand" + (i + 1) + "level",
					_additiveOscillator._customSpectrum._magnitude[i]);
		// Custom harmonics bands.
		usedCount = 0;
		// A band counts as used when its initial or final relative frequency differs from its
		// index plus one. Index 2 holding 3.0 in both arrays is treated as unchanged.
		for (int i = 63; i >= 0; i--)
			if (_additiveOscillator._customHarmonics._initialRelativeFrequencies[i] != i + 1 ||
					_additiveOscillator._customHarmonics._finalRelativeFrequencies[i] != i + 1) {
				usedCount = i + 1;
				break;
			}
		// Written as a short int, unlike the spectrum count; load reads them with readShortInt and
		// readInt accordingly.
		out.writeShortInt(prefix + "customHarmonicsBandCount", usedCount);
		for (int i = 0; i < usedCount; i++) {
			out.writeFloat(prefix + "customHarmonicsBand" + (i + 1) + "initial",
					_additiveOscillator._customHarmonics._initialRelativeFrequencies[i]);
			out.writeFloat(prefix + "customHarmonicsBand" + (i + 1) + "final",
					_additiveOscillator._customHarmonics._finalRelativeFrequencies[i]);
		}
		// Custom harmonics envelope.
		out.writeFloat(prefix + "customHarmonicsEnvelopeInterval",
				_additiveOscillator._harmonics._customHarmonicsEnvelope.getInterval());
		out.writeByte(prefix + "customHarmonicsEnvelopeProfile",
				(byte) _additiveOscillator._harmonics._customHarmonicsEnvelope.getProfile());
	}

	/*
	 * Load.
	 */
	public synchronized void load(StreamReader in, int format, boolean set)
			throws IOException {
		// Frequency generator.
		int intValue = format >= 18 ? in.readInt() : 0;
		// Each field is read only when format is at or above the number that introduced it,
		// otherwise a default is used. With set false the stream is still consumed but nothing is
		// applied, keeping the reader aligned.
		if (set)
			_frequencyGenerator.setOctave(intValue);
		intValue = format >= 18 ? in.readInt() : 0;
		if (set)
			_frequencyGenerator.setTranspose(intValue);
		float floatValue = format >= 18 ? in.readFloat() : 0.0f;
		if (set)
			_frequencyGenerator.setDetune(floatValue);
		floatValue =  format >= 96 ? in.readFloat() : 1.0f;
		if (set)
			_frequencyGenerator.getToneInfluencer().setToneInfluence(floatValue);
		intValue = in.readInt();
		// Read at every format and capped at 150 harmonics.
		if (intValue > 150)
			intValue = 150;
		if (set)
			_additiveOscillator._harmonicCount = intValue;
		boolean boolValue = format >= 1 ? in.readBoolean() : true;
		if (set)
			_resetWaveformBeginning = boolValue;
		boolValue = format >= 3 ? in.readBoolean() : false;
		if (set)
			_isLegato = boolValue;
		boolValue = format >= 91 ? in.readBoolean() : false;
		if (set)
			_frequencyGenerator.setQuantizePitch(boolValue);
		boolValue = format >= 91 ? in.readBoolean() : false;
		if (set)
			_frequencyGenerator.setQuantizePitchBender(boolValue);
		boolValue = format >= 3 ? in.readBoolean() : false;
		if (set)
			_frequencyGenerator.setPortamentoEnabled(boolValue);
		boolValue = format >= 3 ? in.readBoolean() : true;
		if (set)
			_frequencyGenerator.setPortamentoConstantSpeed(boolValue);
		floatValue = format >= 3 ? in.readFloat() : 0.0f;
		if (set)
			_frequencyGenerator.setPortamentoSpeed(floatValue);
		// From 90 the range is read. Formats 59 to 89 store a float that is read and discarded,
		// with the range fixed at 2.0, and older formats store nothing. The bender value is then
		// reset to 0.
		if (format >= 90)
			floatValue = in.readFloat();
		else {
			if (format >= 59)
				in.readFloat();
			floatValue = 2.0f;
		}
		if (set)
			_frequencyGenerator.setPitchBenderRange(floatValue);
		if (set)
			_frequencyGenerator.setPitchBenderValue(0.0f);
		_frequencyGenerator._randomPitchGenerator.load(in, set);
		boolValue = in.readBoolean();
		if (set)
			_frequencyGenerator.setRandomPitchSync(boolValue);
		_frequencyGenerator._pitchEnvelope.load(in, format, true, set);
		_additiveOscillator._harmonics.load(in, format, set);
		boolValue = in.readBoolean();
		if (set)
			_frequencyGenerator.setVibratoEnabled(boolValue);
		_frequencyGenerator._vibratoGenerator.load(in, format, set);
		// Additive / Waveform oscillator.
		if (format >= 1) {
			int waveform = in.readInt();
			// Formats below 20 shift waveform numbers 3 and up by 4, so a stored 3 becomes 7.
			if (format < 20 && waveform >= 3)
				waveform += 4;
			if (set)
				_additiveOscillator.setWaveform(waveform);
		}
		else {
			if (set)
				_additiveOscillator.setWaveform(0);
		}
		boolValue = format >= 23 ? in.readBoolean() : false;
		if (set)
			_additiveOscillator._exactWaveformShape = boolValue;
		floatValue = format >= 76 ? in.readFloat() : 1.0f;
		if (set)
			setOscillatorVolume(floatValue);
		floatValue = format >= 76 ? in.readFloat() : 0.0f;
		if (set)
			setNoiseVolume(floatValue);
		// The byte is masked to 0–255 before indexing NoiseTypes.values().
		intValue = format >= 89 ? (in.readByte() & 0xff) : NoiseGenerator.NoiseTypes.WHITE.ordinal();
		if (set)
			_noiseGenerator.setNoiseType(NoiseGenerator.NoiseTypes.values()[intValue]);
		// Presets older than 77 default to the additive oscillator.
		boolValue = format >= 77 ? in.readBoolean() : true;
		if (set)
			_isAdditiveOscillator = boolValue;
		boolValue = format >= 76 ? in.readBoolean() : false;
		// The stream holds the subtractive flag, so it is inverted.
		if (set)
			_isAdditiveFiltering = !boolValue;
		// Runs even when set is false, using whatever oscillator is currently selected.
		if (!_isAdditiveOscillator)
			_isAdditiveFiltering = false;
		_waveformOscillator.load(in, format, set);
		// VDA / VDA envelope.
		_vdaEnvelope.load(in, format, false, set);
		if (set) {
			_vdaEnvelope.setExponentialRising(false);
			_vdaEnvelope.setExponentialFalling(true);
		}
		boolValue = format >= 6 ? in.readBoolean() : false;
		if (set)
			_vdaModulatorEnabled = boolValue;
		boolValue = format >= 14 ? in.readBoolean() : false;
		if (set)
			_vdaModulatorMultiplyingMethod = boolValue;
		if (format >= 6)
			_vdaModulator.load(in, format, set);
		else {
			if (set)
				_vdaModulator.init();
		}
		if (format >= 9) {
			_stepRandomVda.load(in, set);
			boolValue = in.readBoolean();
			if (set)
				_stepRandomVdaSync = boolValue;
		} else {
			if (set) {
				_stepRandomVda.init();
				_stepRandomVdaSync = false;
			}
		}
		// Filters.
		if (format >= 1) {
			_filters.getAdditiveFilterCore(0).load(in, format, set);
			// The subtractive copy is synchronized after each additive filter load, whether or not
			// set is true.
			_filters.synchronizeSubtractiveFilterToAdditiveFilter(0);
			_filters.getAdditiveFilterCore(1).load(in, format, set);
			_filters.synchronizeSubtractiveFilterToAdditiveFilter(1);
		} else {
			if (set) {
				_filters.getAdditiveFilterCore(0).init();
				_filters.getSubtractiveFilterCore(0).init();
				_filters.synchronizeSubtractiveFilterToAdditiveFilter(0);
				_filters.getAdditiveFilterCore(1).init();
				_filters.getSubtractiveFilterCore(1).init();
				_filters.getAdditiveFilterCore(1).setType(0);
				_filters.synchronizeSubtractiveFilterToAdditiveFilter(1);
			}
		}
		// Marks presets older than 33, which lack the third filter; used below when the
		// combination is read.
		boolean filter3IsNew = false;
		if (format >= 33) {
			_filters.getAdditiveFilterCore(2).load(in, format, set);
			_filters.synchronizeSubtractiveFilterToAdditiveFilter(2);
		} else {
			if (set) {
				_filters.getAdditiveFilterCore(2).init();
				_filters.getSubtractiveFilterCore(2).init();
				_filters.getAdditiveFilterCore(2).setType(0);
				_filters.synchronizeSubtractiveFilterToAdditiveFilter(2);
			}
			filter3IsNew = true;
		}
		if (set) {
			// Levels default to 1.0 and are overwritten only by values the format provides.
			_filters._filterLevel[0] = 1.0f;
			_filters._filterLevel[1] = 1.0f;
			_filters._filterLevel[2] = 1.0f;
		}
		if (format >= 4) {
			if (format >= 36) {
				floatValue = in.readFloat();
				if (set)
					_filters._filterLevel[0] = floatValue;
				floatValue = in.readFloat();
				if (set)
					_filters._filterLevel[1] = floatValue;
				floatValue = in.readFloat();
				if (set)
					_filters._filterLevel[2] = floatValue;
			} else {
				// Formats 4 to 35 store one balance value: 0.25 lowers filter 1 to 0.75, and -0.25
				// lowers filter 2 to 0.75. Filter 3 stays at 1.0.
				float filter12Balance = in.readFloat();
				if (filter12Balance > 0.0f && set)
					_filters._filterLevel[0] = 1.0f - filter12Balance;
				if (filter12Balance < 0.0f && set)
					_filters._filterLevel[1] = 1.0f + filter12Balance;
			}
		}
		intValue = 0;
		// From 71 the combination is an unsigned byte. Formats 21 to 70 store a boolean mapped to
		// 1 or 0, and older formats use 0.
		if (format >= 21) {
			if (format >= 71)
				intValue = in.readByte() & 0xff;
			else if (in.readBoolean())
				intValue = 1;
		}
		if (set)
			_filters._filtersCombination = intValue;
		// A third filter added for an old preset in combination 1 gets type 5 rather than the type
		// 0 set above.
		if (_filters._filtersCombination == 1 && filter3IsNew && set) {
			_filters.getAdditiveFilterCore(2).setType(5);
			_filters.synchronizeSubtractiveFilterToAdditiveFilter(2);
		}
		// Filter envelopes.
		_filterEnvelopes[0].load(in, format, true, set);
		if (format >= 1)
			_filterEnvelopes[1].load(in, format, true, set);
		else {
			if (set)
				_filterEnvelopes[1].init();
		}
		if (format >= 80)
			_filterEnvelopes[2].load(in, format, true, set);
		else {
			if (set)
				_filterEnvelopes[2].init();
		}
		// Modifiers.
		_modifiers.load(in, format, set);
		// Custom spectrum.
		if (set)
			_additiveOscillator._customSpectrum.init();
		// The spectrum is reset first, so bands past the saved count keep their initialised
		// values. Entries beyond 64 are read to stay aligned but dropped.
		if (format >= 10) {
			int count = in.readInt();
			for (int j = 0; j < count; j++) {
				float level = in.readFloat();
				if (j < 64 && set)
					_additiveOscillator._customSpectrum._magnitude[j] = level;
			}
		}
		// Custom harmonics.
		if (set)
			_additiveOscillator._customHarmonics.init();
		// Custom harmonic pairs, the envelope interval and the profile exist only from format 70.
		// The pairs follow the same 64-entry rule as the spectrum.
		if (format >= 70) {
			int count = in.readShortInt();
			for (int j = 0; j < count; j++) {
				float initialValue = in.readFloat();
				float finalValue = in.readFloat();
				if (j < 64 && set) {
					_additiveOscillator._customHarmonics._initialRelativeFrequencies[j] = initialValue;
					_additiveOscillator._customHarmonics._finalRelativeFrequencies[j] = finalValue;
				}
			}
			floatValue = in.readFloat();
			if (set)
				_additiveOscillator._harmonics._customHarmonicsEnvelope.setInterval(floatValue);
			// The profile is read with readByte, the method matching the byte written by save.
			intValue = in.readByte();
			if (set)
				_additiveOscillator._harmonics._customHarmonicsEnvelope.setProfile(intValue);
		}
	}

}
