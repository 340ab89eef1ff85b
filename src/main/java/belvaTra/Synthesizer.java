/*
 * Mixes every voice into one sample per call. It scales the mix by volume, clamps it, and runs it
 * through a two-band equalizer. It then runs distortion, chorus or flanger, and echo in one of
 * three orders, and adds the result into a mono or stereo frame. createVoices rebuilds the voice
 * array under _voiceLock while output is paused and the PolyphonyManager is resized around it.
 * changePolyphony carries the first voice's layer settings across that rebuild through in-memory
 * binary buffers. save writes the first voice's settings and the effect parameters in a fixed
 * order, and load reads the same sequence gated by format number and preset filter.
 */
package belvaTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import galderio.oscillator.FrequencyOfToneApproximator;
import galderio.polyphonyManager.PolyphonyManager;
import galderio.soundEffects.Chorus;
import galderio.soundEffects.Echo;
import galderio.soundEffects.EqualizerMono2Band;
import galderio.soundEffects.Flanger;
import galderio.soundEffects.TubeDistortion;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.oscillator.additive.CustomHarmonics;
import belvaTra.oscillator.additive.WaveformSpectrum;

public class Synthesizer {
	/**
	 * Starts with _polyphony at 0 so that createVoices(1) sees a change and allocates the first
	 * voice; both layers share the 150-entry spectrum and harmonics objects built here with every
	 * voice.
	 */
	public Synthesizer(float sampleRate) {
		_sampleRate = sampleRate;
		_oscillatorCreator = new OscillatorCreator(sampleRate);
		_equalizer = new EqualizerMono2Band(sampleRate);
		_echo = new Echo(ECHO_MAX_DELAY, sampleRate, true);
		_chorus = new Chorus(0.00581f, SINE_TABLE, sampleRate, true);
		_flanger = new Flanger(0.005f, 0.025f, SINE_TABLE, sampleRate, true);
		// The manager starts with an empty voice array and only receives real voices when
		// createVoices calls setVoices.
		_polyphonyManager = new PolyphonyManager(new Voice[] {});

		TablesMaker tablesMaker = new TablesMaker();
		for(int x = 0; x < 2; ++x) {
			_customSpectrum[x] = tablesMaker.createEmptyWaveformSpectrum(150);
			_customHarmonics[x] = new CustomHarmonics(150);
			_customHarmonics[x].init();
		}
		_polyphony = 0;
		createVoices(1);
	}

	public PolyphonyManager getPolyphonyManager() {
		return _polyphonyManager;
	}

	/**
	 * Sets the flag that addToSample checks before doing any work, and hard stops all notes so
	 * nothing resumes mid-release.
	 */
	public synchronized void pause() {
		_paused = true;
		_polyphonyManager.hardStop();
	}

	public synchronized void resume() {
		_paused = false;
	}

    public static float frequencyOfFloatTone(float tone) {
    	return FREQUENCY_OF_TONE_APPROXIMATOR.frequencyOfTone(tone);
    }

    /**
     * Tone 45 is 110 Hz and each octave adds 12; for 440 Hz, log2(4)*12 = 24, plus 45 gives 69,
     * and 220 Hz gives 57.
     */
    public static int toneOfFrequency(float frequency) {
        final double a = 110.0;
    	return (int)round2(Math.log(frequency/a)/Math.log(2)*12.0) + 45;
    }

    /**
     * Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3.
     */
    private static long round2(double d) {
    	if(d >= 0)
    		return (long)(d+0.5);
    	return (long)(d-0.5);
    }

	/**
	 * Adds into the caller's array rather than overwriting it. A length of 2 is treated as stereo,
	 * and any other length writes only index 0. While paused the array is left untouched.
	 */
	public void addToSample(float sample[]) {
		if(_paused)
			return;
		float output = 0.0f;
		// Summing under _voiceLock keeps createVoices from swapping the array mid-loop; the effect
		// chain then runs under this object's lock, so the two locks are never held together here.
		synchronized(_voiceLock) {
			for(Voice voice : _voices)
				output += voice.getSample();
		}
		synchronized(this) {
			output *= _volume;
			// A NaN becomes silence and large values are clamped to ±1e6, so one bad voice cannot
			// push an unbounded value into the equalizer and echo state.
			if(Float.isNaN(output))
				output = 0.0f;
			else if(output > 1e6f)
				output = 1e6f;
			else if(output < -1e6f)
				output = -1e6f;

			output = _equalizer.process(output + 0.001f); // 0.001 vs denormals
			// Each channel starts as a copy of the mono output, and the effects process tmp in
			// place.
			float[] tmp;
			if(sample.length == 2)
				tmp = new float[] { output, output };
			else
				tmp = new float[] { output };
			// An _effectsOrder other than 0, 1 or 2 matches no case, so tmp then leaves with only
			// the equalizer applied.
			switch(_effectsOrder) {
			case EFF_ORDER_DIS_CHO_ECH:
				_distortion.process(tmp);
				if(_isFlanger)
					_flanger.process(tmp); // these 2 are exclusive
				else
					_chorus.process(tmp);
				_echo.process(tmp);
				break;
			case EFF_ORDER_CHO_DIS_ECH:
				if(_isFlanger)
					_flanger.process(tmp);
				else
					_chorus.process(tmp);
				_distortion.process(tmp);
				_echo.process(tmp);
				break;
			case EFF_ORDER_CHO_ECH_DIS:
				if(_isFlanger)
					_flanger.process(tmp);
				else
					_chorus.process(tmp);
				_echo.process(tmp);
				_distortion.process(tmp);
				break;
			}
			sample[0] += tmp[0];
			if(sample.length == 2)
				sample[1] += tmp[1];
		}
	}

	/**
	 * Pauses output and drops the manager's voice count to 0 before touching voices, then restores
	 * the earlier pause flag. The array is reallocated only when the count changes, but every
	 * voice is reinitialized either way, which discards per-voice settings.
	 */
	private synchronized void createVoices(int newPolyphony) {
		boolean paused = _paused;
		_paused = true;
		_polyphonyManager.changeVoiceCount(0);
		synchronized(_voiceLock) {
			if(_polyphony != newPolyphony) {
				_polyphony = newPolyphony;
				if(_voices != null) {
					// Clearing the old references before System.gc lets the old voices be
					// collected before the new ones are allocated.
					for(int x = 0; x < _voices.length; ++x)
						if(_voices[x] != null)
							_voices[x] = null;
					System.gc(); // free memory
				}
				_voices = new Voice[_polyphony];
				for(int x = 0; x < _polyphony; ++x) {
					_voices[x] = new Voice(x, _sampleRate, _customSpectrum, _customHarmonics,
							_oscillatorCreator.getOscillatorCreatorForVoice(x));
				}
			}
			for(int x = 0; x < _polyphony; ++x) {
				_voices[x].init();
			}
		}
		// The manager gets the new array and count only after the voices are built and
		// initialized.
		_polyphonyManager.setVoices(_voices);
		_polyphonyManager.changeVoiceCount(_polyphony);
		_paused = paused;
	}

	/**
	 * Returns the live array, not a copy; a caller holding it keeps the old array after a
	 * polyphony change.
	 */
	public Voice[] getVoices() {
		synchronized(_voiceLock) {
			return _voices;
		}
	}

	public Voice getFirstVoice() {
		synchronized(_voiceLock) {
			return _voices[0];
		}
	}

	public float getSampleRate() {
		return _sampleRate;
	}

	/**
	 * Voice 0's two layers are serialized with an empty prefix, and its layer-pair flags are
	 * copied out, because createVoices reinitializes every voice. Each new voice is then restored
	 * from these snapshots. An IOException is only printed, so a failure partway leaves some
	 * voices unrestored.
	 */
	public void changePolyphony(int newPolyphony) {
		try {
			byte[][] settings = new byte[2][];
			for(int x = 0; x < 2; ++x) {
				ByteArrayOutputStream outArray = new ByteArrayOutputStream();
				ConfigWriter out = new ConfigWriter(outArray, ConfigWriter.Modes.BINARY);
				_voices[0]._layers[x].save("", out);
				out.close();
				settings[x] = outArray.toByteArray();
			}
			int activeLayerCount = _voices[0]._activeLayerCount;
			float layer12Balance = _voices[0]._layer12Balance;
			boolean multiplyLayers = _voices[0]._multiplyLayers;
			boolean syncLayer1ToLayer2 = _voices[0].isSyncLayer1ToLayer2();
			boolean sameRandomForConstantCutoff = _voices[0]._commonRandomGenerator.isSameRandomForConstantCutoff();
			boolean sameRandomForPitchEnvelope = _voices[0]._commonRandomGenerator.isSameRandomForPitchEnvelope();
			boolean sameRandomForHarmonicShiftEnvelope = _voices[0]._commonRandomGenerator.isSameRandomForHarmonicShiftEnvelope();
			createVoices(newPolyphony);
			for(Voice voice : _voices) {
				voice._activeLayerCount = activeLayerCount;
				voice._layer12Balance = layer12Balance;
				voice._multiplyLayers = multiplyLayers;
				voice.setSyncLayer1ToLayer2(syncLayer1ToLayer2);
				voice._commonRandomGenerator.setSameRandomForConstantCutoff(sameRandomForConstantCutoff);
				voice._commonRandomGenerator.setSameRandomForPitchEnvelope(sameRandomForPitchEnvelope);
				voice._commonRandomGenerator.setSameRandomForHarmonicShiftEnvelope(sameRandomForHarmonicShiftEnvelope);
				for(int x = 0; x < 2; ++x) {
					StreamReader in = new StreamReader(new ByteArrayInputStream(settings[x]));
					// Uses the current format because the bytes were just produced by this code's
					// own save; true applies the values.
					voice._layers[x].load(in, Rack.getFormat(), true);
				}
			}
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resets to one voice at volume 0.5, with chorus rather than flanger, distortion rate 0, and
	 * the distortion-chorus-echo order.
	 */
	public void init() {
		createVoices(1);
		float frequency = 440.0f;
		for(Voice voice : _voices)
			voice.init();
		for(int x = 0; x < 2; ++x) {
			_customSpectrum[x].init();
			_customHarmonics[x].init();
		}
		_volume = 0.5f;

		_equalizer.init();

		_effectsOrder = EFF_ORDER_DIS_CHO_ECH;
		_echo.init();
		_chorus.init();
		_flanger.init();
		_isFlanger = false;
		_distortion.setRate(0.0f);
	}

	/**
	 * The prefix must be empty or end with '.', for example "synth." gives keys like
	 * "synth.layer1.". Only voice 0 is written, and the field order must match what load reads.
	 */
	public synchronized void save(String prefix, ConfigWriter out, PresetFilter presetFilter) throws IOException {
		if(!"".equals(prefix) && !prefix.endsWith("."))
			throw new IllegalArgumentException("Prefix must end with '.'");

		out.writeInt(prefix + "activeLayerCount", _voices[0]._activeLayerCount);
		out.writeFloat(prefix + "layer12Balance", _voices[0]._layer12Balance);
		out.writeBoolean(prefix + "multiplyLayers", _voices[0]._multiplyLayers);
		out.writeBoolean(prefix + "syncLayer1ToLayer2", _voices[0].isSyncLayer1ToLayer2());
		out.writeBoolean(prefix + "sameRandomForConstantCutoff", _voices[0]._commonRandomGenerator.isSameRandomForConstantCutoff());
		out.writeBoolean(prefix + "sameRandomForPitchEnvelope", _voices[0]._commonRandomGenerator.isSameRandomForPitchEnvelope());
		out.writeBoolean(prefix + "sameRandomForHarmonicShiftEnvelope", _voices[0]._commonRandomGenerator.isSameRandomForHarmonicShiftEnvelope());
		out.writeInt(prefix + "polyphony", _polyphony);
		out.writeInt(prefix + "maxLayerCount", 2);

		for(int x = 0; x < 2; ++x)
			_voices[0]._layers[x].save(prefix + "layer" + (x + 1) + ".", out);
		out.writeFloat(prefix + "volume", _volume);

		_equalizer.save(prefix + "equalizer.", out);

		out.writeInt(prefix + "effectsOrder", _effectsOrder);
		out.writeFloat(prefix + "distortion.rate", _distortion.getRate());
		out.writeBoolean(prefix + "flangerEnabled", _isFlanger);

		out.writeFloat(prefix + "chorus.effRatio", _chorus.getEffRatio());
		out.writeFloat(prefix + "chorus.modulationDepth", _chorus.getModulationDepth());
		out.writeFloat(prefix + "chorus.modulationSpeed", _chorus.getModulationSpeed());
		out.writeBoolean(prefix + "chorus.stereo", _chorus.isStereoChorus());

		out.writeFloat(prefix + "flanger.effRatio", _flanger.getEffRatio());
		out.writeFloat(prefix + "flanger.modulationDepth", _flanger.getModulationDepth());
		out.writeFloat(prefix + "flanger.modulationSpeed", _flanger.getModulationSpeed());
		out.writeFloat(prefix + "flanger.feedback", _flanger.getFeedback());
		out.writeBoolean(prefix + "flanger.stereo", _flanger.isStereoFlanger());

		out.writeFloat(prefix + "echo.feedback", _echo.getFeedback());
		out.writeFloat(prefix + "echo.delayL", _echo.getDelayL());
		out.writeFloat(prefix + "echo.delayR", _echo.getDelayR());
		out.writeFloat(prefix + "echo.highDamp", _echo.getHighDamp());
		out.writeFloat(prefix + "echo.effRatio", _echo.getEffRatio());
	}

	/**
	 * Every value is read whether or not it is applied, so the stream stays aligned. Each field is
	 * guarded by the first format that stored it, and older formats get defaults. set comes from
	 * includesSynthesizer and governs the synth values, while includesEffects governs the effect
	 * values.
	 */
	public synchronized void load(StreamReader in, int format, PresetFilter presetFilter, int layerToLoadCount, RackForLoad rack) throws IOException {
		boolean set = presetFilter.includesSynthesizer();

		int activeLayerCount = 1;
		if(format >= 16) {
			activeLayerCount = in.readInt();
			// An active layer count above 2 is capped to 2.
			if(activeLayerCount > 2)
				activeLayerCount = 2;
		}
		final float layer12Balance = (format >= 19 ? in.readFloat() : 0.0f);
		final boolean multiplyLayers = (format >= 88 ? in.readBoolean() : false);
		final boolean syncLayer1ToLayer2 = (format >= 79 ? in.readBoolean() : false);
		final boolean sameRandomForConstantCutoff = (format >= 92 ? in.readBoolean() : false);
		final boolean sameRandomForPitchEnvelope = (format >= 93 ? in.readBoolean() : false);
		final boolean sameRandomForHarmonicShiftEnvelope = (format >= 94 ? in.readBoolean() : false);

		// Polyphony is clamped to 1..MAX_POLYPHONY; for example 0 becomes 1 and 40 becomes 16.
		int polyphony = (format >= 17 ? in.readInt() : 1);
		if(polyphony < 1)
			polyphony = 1;
		else if(polyphony > MAX_POLYPHONY)
			polyphony = MAX_POLYPHONY;

		// Loading only layer 1 keeps the voices, so layer 2 and the settings of the layer pair stay.
		if(set && layerToLoadCount == 2) {
			createVoices(polyphony);
			_voices[0]._activeLayerCount = activeLayerCount;
			_voices[0]._layer12Balance = layer12Balance;
			_voices[0]._multiplyLayers = multiplyLayers;
			_voices[0].setSyncLayer1ToLayer2(syncLayer1ToLayer2);
			_voices[0]._commonRandomGenerator.setSameRandomForConstantCutoff(sameRandomForConstantCutoff);
			_voices[0]._commonRandomGenerator.setSameRandomForPitchEnvelope(sameRandomForPitchEnvelope);
			_voices[0]._commonRandomGenerator.setSameRandomForHarmonicShiftEnvelope(sameRandomForHarmonicShiftEnvelope);
		}

		// Formats below 72 embed keyboard, arpeggiator, drum and controller settings in this
		// block. Each is forwarded to the rack to consume its bytes, and a missing block leads to
		// an init when the filter includes that part.
		if(format < 72) {
			// Keyboard
			if(format >= 7) {
				rack.getKeyboard().load(in, format, presetFilter);
			} else {
				// Formats before 7 stored only a frequency, which is turned into the nearest tone;
				// 440 Hz gives 69.
				final float frequency = in.readFloat();
				if(set) {
					rack.getKeyboard().init();
					rack.getKeyboard().setLastPlayedTone(toneOfFrequency(frequency));
				}
			}
		}
		if(format < 72) {
			// Arp
			boolean isThereArpSettings;
			if(format >= 40)
				isThereArpSettings = in.readBoolean();
			else
				isThereArpSettings = true;
			if(isThereArpSettings) {
				rack.getArp().load(in, format, presetFilter.includesArp());
			} else {
				if(presetFilter.includesArp())
					rack.getArp().init();
			}
		}
		if(format < 72) {
			// DrumMachine
			if(format >= 50) {
				boolean isThereDrumsSettings = in.readBoolean();
				if(isThereDrumsSettings) {
					rack.getDrumMachine().load(in, format, presetFilter.includesDrums());
				} else {
					if(presetFilter.includesDrums())
						rack.getDrumMachine().init();
				}
			} else {
				if(presetFilter.includesDrums())
					rack.getDrumMachine().init();
			}
		}
		if(format < 72) {
			// Controllers
			if(format >= 57) {
				boolean isThereControllersSettings = in.readBoolean();
				if(isThereControllersSettings) {
					rack.getControllers().load(in, format, presetFilter.includesControllers());
				} else {
					if(presetFilter.includesControllers())
						rack.getControllers().init();
				}
			} else {
				if(presetFilter.includesControllers())
					rack.getControllers().init();
			}
		}

		// The saved layer count must lie between 0 and the layer array length, or the stream is
		// closed and rejected. Layers at or beyond layerToLoadCount are still read, with apply set
		// to false, to advance past their bytes.
		int savedLayerCount = (format >= 15 ? in.readInt() : 1);
		if(savedLayerCount < 0 || savedLayerCount > _voices[0]._layers.length) {
			in.close();
			throw new IOException("Invalid file data");
		}
		for(int x = 0; x < savedLayerCount; ++x) {
			if(x < layerToLoadCount)
				_voices[0]._layers[x].load(in, format, set);
			else
				_voices[0]._layers[x].load(in, format, false);
		}
		// Voices after the first copy voice 0, so all voices play with the loaded settings.
		if(set) {
			for(int x = 1; x < _polyphony; ++x)
				_voices[x].getSetting(_voices[0]);
		}

		float value;
		value = (format >= 3 ? in.readFloat() : 1.0f);
		if(set)
			_volume = value;

		_equalizer.load(in, format, set);

		boolean setEffects = presetFilter.includesEffects();
		// Formats before 29 use the distortion-chorus-echo order.
		int i = (format >= 29 ? in.readInt() : EFF_ORDER_DIS_CHO_ECH);
		if(setEffects)
			_effectsOrder = i;

		value = (format >= 4 ? in.readFloat() : 0.0f);
		if(setEffects)
			_distortion.setRate(value);
		boolean flag = (format >= 36 ? in.readBoolean() : false);
		if(setEffects)
			_isFlanger = flag;

		if(format >= 28) {
			value = in.readFloat();
			if(setEffects)
				_chorus.setEffRatio(value);
			value = in.readFloat();
			if(setEffects)
				_chorus.setModulationDepth(value);
			value = in.readFloat();
			if(setEffects)
				_chorus.setModulationSpeed(value);
			flag = (format >= 66 ? in.readBoolean() : true);
			if(setEffects)
				_chorus.setStereoChorus(flag);
		} else {
			if(setEffects)
				_chorus.init();
		}
		if(format >= 36) {
			value = in.readFloat();
			if(setEffects)
				_flanger.setEffRatio(value);

			value = in.readFloat();
			if(setEffects)
				_flanger.setModulationDepth(value);
			value = in.readFloat();
			if(setEffects)
				_flanger.setModulationSpeed(value);
			value = in.readFloat();
			if(setEffects)
				_flanger.setFeedback(value);
			flag = (format >= 66 ? in.readBoolean() : true);
			if(setEffects)
				_flanger.setStereoFlanger(flag);
		} else {
			if(setEffects)
				_flanger.init();
		}
		if(format >= 22) {
			value = in.readFloat();
			if(setEffects)
				_echo.setFeedback(value);

			if(format >= 27)
				value = in.readFloat(); // this is delayL for both channels
			else
				value = in.readInt() / 44100.0f;
			if(setEffects)
				_echo.setDelayL(value);

			// Before format 66 the right delay takes the echo's current left delay.
			value = (format >= 66 ? in.readFloat() : _echo.getDelayL()); // different delay for right channel
			if(setEffects)
				_echo.setDelayR(value);
		} else {
			// Formats before 22 carry no echo data, so fixed echo defaults are applied.
			if(setEffects) {
				_echo.setFeedback(0.6f);
				_echo.setDelayL(0.375f);
				_echo.setDelayR(0.375f);
			}
		}
		value = (format >= 37 ? in.readFloat() : 0.0f);
		if(setEffects)
			_echo.setHighDamp(value);

		// Exactly the four bytes of the final float must remain here, and none after it; any other
		// count means the fields are out of step, so the stream is closed and rejected.
		if(in.available() != 4) {
			in.close();
			throw new IOException("Invalid file data");
		}
		value = in.readFloat();
		if(setEffects)
			_echo.setEffRatio(value);

		if(in.available() != 0) {
			in.close();
			throw new IOException("End of file expected (invalid file data)");
		}
	}

	/**
	 * The chorus and flanger share this sine table, which has the same number of entries as
	 * SINE_TABLE_SIZE.
	 */
	public static final float[] SINE_TABLE = new TablesMaker().makeSineTable(8192);
	private final static FrequencyOfToneApproximator FREQUENCY_OF_TONE_APPROXIMATOR = new FrequencyOfToneApproximator();

	/**
	 * These order codes are stored in presets as ints and name the effect sequence used in
	 * addToSample.
	 */
	private final static int EFF_ORDER_DIS_CHO_ECH = 0;
	private final static int EFF_ORDER_CHO_DIS_ECH = 1;
	private final static int EFF_ORDER_CHO_ECH_DIS = 2;

	public static final int MAX_POLYPHONY = 16;
	public static final int CUSTOM_SPECTRUM_HARMONIC_COUNT = 64;
	public static final int CUSTOM_HARMONICS_COUNT = 64;
	public static final int SINE_TABLE_SIZE = 8192;
	public final WaveformSpectrum _customSpectrum[] = new WaveformSpectrum[2];
	public final CustomHarmonics _customHarmonics[] = new CustomHarmonics[2];
	public static final float ECHO_MAX_DELAY = 0.5f;

	private boolean _paused = false;

	private final float _sampleRate;

	public float _volume;

	public final EqualizerMono2Band _equalizer;

	public final Echo _echo;
	public final TubeDistortion _distortion = new TubeDistortion();
	public final Chorus _chorus;
	public final Flanger _flanger;
	public boolean _isFlanger; // true: _flanger, false: _chorus
	public int _effectsOrder;

	/**
	 * Holds the current length of _voices; createVoices compares against it to decide whether to
	 * reallocate.
	 */
	public int _polyphony = 1;
	/**
	 * Guards replacing and summing _voices; createVoices takes it inside this object's lock.
	 */
	private final Object _voiceLock = new Object();
	private Voice _voices[];
	private final OscillatorCreator _oscillatorCreator;
	private final PolyphonyManager _polyphonyManager;
}
