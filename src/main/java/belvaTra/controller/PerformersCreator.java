/*
 * Binds each ControllerFunction constant to an IControllerPerformer that turns an incoming ranged
 * value into a change on the synthesizer, the arpeggiator or the drum machine. create() registers
 * the performers one after another through setPerformer and then calls
 * ControllerFunction.checkAssignedPerformers, so it must run after construction and before
 * controller values are dispatched. Per-layer performers fetch the voice array from the
 * Synthesizer on every call and apply the value to the given layer indices of every voice. Master
 * volume, equalizer, layer balance, effects, arpeggiator and drum performers ignore the layer
 * list. Filter settings go through private helpers that also recalculate each touched layer's
 * filters.
 */
package belvaTra.controller;

import galderio.arp.Arp;
import galderio.drums.DrumMachine;

import belvaTra.Synthesizer;
import belvaTra.Voice;

/**
 * Owns no state of its own beyond the three targets; every performer created in create() is an
 * anonymous inner class, so each holds a reference to this instance and reaches the targets
 * through it.
 */
public class PerformersCreator
{
	/**
	 * Target of every synthesizer performer: voices and their layers, equalizer, master volume and
	 * the distortion, chorus, flanger and echo effects.
	 */
	private final Synthesizer _synthesizer;
	/**
	 * Target of the arpeggiator performers: enable, stop, tempo, note length, velocity and
	 * pattern.
	 */
	private final Arp _arp;
	/**
	 * Target of the drum performers: tempo, volume and pattern.
	 */
	private final DrumMachine _drums;
	
	/**
	 * Only stores the three references; nothing is registered with ControllerFunction until
	 * create() is called.
	 */
	public PerformersCreator(Synthesizer synthesizer, Arp arp, DrumMachine drums)
	{
		_synthesizer = synthesizer;
		_arp = arp;
		_drums = drums;
	}
	
	/**
	 * Each block below attaches one performer to one ControllerFunction constant, and the closing
	 * checkAssignedPerformers call runs only once every setPerformer call above has been made. The
	 * layers argument is the list of layer indices to touch, and rangedValue is applied as
	 * received, without rescaling, except by the master volume, arpeggiator switch and pattern
	 * performers.
	 */
	public void create()
	{
		//-----------------------------------------------------------
		// Master_Volume
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_VOLUME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Exponential mapping where every 250 units of rangedValue multiply the volume by
				// ten: 0 gives 10^0 / 10 = 0.1, 250 gives 10 / 10 = 1.0, 500 gives 100 / 10 =
				// 10.0, and a step of 50 multiplies the result by 10^0.2, about 1.585. The layers
				// argument plays no part.
				float volume = (float)Math.pow(10.0, rangedValue / 250.0) / 10.0f;
				// Written straight into the synthesizer's field with no clamping here, so the
				// whole range produced by the formula above reaches the synthesizer.
				_synthesizer._volume = volume;
			}
		});
		//-----------------------------------------------------------
		// EQUALIZER_low
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_EQUALIZER_BASS.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Global setting: the value goes to the synthesizer's single equalizer unchanged
				// and the layer list is not consulted.
				_synthesizer._equalizer.setBass(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// EQUALIZER_high
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_EQUALIZER_TREBLE.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Same pattern as the bass performer, sending the value to the treble side of the
				// shared equalizer.
				_synthesizer._equalizer.setTreble(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// LAYER1_LAYER2_BALANCE
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_LAYER12_BALANCE.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// The layers argument is ignored here: the balance is a per-voice field, so every
				// voice receives the same value whichever layers the function was addressed to.
				Voice[] voices = _synthesizer.getVoices();
				for(Voice voice : voices)
				{
					voice._layer12Balance = rangedValue;
				}
			}
		});
		//-----------------------------------------------------------
		// FILTER1_CUTOFF
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER1_CUTOFF.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Filter number to index mapping used by all cutoff, order, resonance and
				// envelope-intensity performers: FILTER1 passes 0, FILTER2 passes 1, FILTER3
				// passes 2 to the shared helper, which also recalculates the filters of each
				// touched layer.
				filterCutoff(layers, 0, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER2_CUTOFF
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER2_CUTOFF.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterCutoff(layers, 1, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER3_CUTOFF
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER3_CUTOFF.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterCutoff(layers, 2, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER1_ORDER
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER1_ORDER.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Order follows the same 0, 1, 2 filter indexing as cutoff and goes through
				// filterOrder, so the filters are recalculated after the change.
				filterOrder(layers, 0, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER2_ORDER
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER2_ORDER.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterOrder(layers, 1, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER3_ORDER
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER3_ORDER.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterOrder(layers, 2, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER1_RESONANCE
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER1_RESONANCE.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Resonance for filter 1 uses index 0; filterResonance recalculates the layer's
				// filters just as the cutoff and order helpers do.
				filterResonance(layers, 0, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER2_RESONANCE
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER2_RESONANCE.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterResonance(layers, 1, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER3_RESONANCE
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER3_RESONANCE.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterResonance(layers, 2, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER1_CUTOFF_ENVELOPE_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER1_CUTOFF_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Envelope-to-cutoff intensity for filter 1, index 0; the helper applies it to
				// every voice for each listed layer and recalculates the filters afterwards.
				filterCutoffEnvelopeIntensity(layers, 0, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER2_CUTOFF_ENVELOPE_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER2_CUTOFF_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterCutoffEnvelopeIntensity(layers, 1, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER3_CUTOFF_ENVELOPE_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER3_CUTOFF_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterCutoffEnvelopeIntensity(layers, 2, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER1_ORDER_ENVELOPE_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER1_ORDER_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Envelope-to-order intensity for filter 1, index 0, handled by
				// filterOrderEnvelopeIntensity with the same recalculation step.
				filterOrderEnvelopeIntensity(layers, 0, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER2_ORDER_ENVELOPE_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER2_ORDER_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterOrderEnvelopeIntensity(layers, 1, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER3_ORDER_ENVELOPE_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER3_ORDER_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterOrderEnvelopeIntensity(layers, 2, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER1_RESONANCE_ENVELOPE_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER1_RESONANCE_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Envelope-to-resonance intensity for filter 1, index 0, handled by
				// filterResonanceEnvelopeIntensity.
				filterResonanceEnvelopeIntensity(layers, 0, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER2_RESONANCE_ENVELOPE_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER2_RESONANCE_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterResonanceEnvelopeIntensity(layers, 1, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER3_RESONANCE_ENVELOPE_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER3_RESONANCE_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterResonanceEnvelopeIntensity(layers, 2, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER_ENVELOPE_A_ATTACK_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER_ENVELOPE_A_ATTACK_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Filter envelope letters map to indices into each layer's _filterEnvelopes array:
				// A is 0, B is 1 and C is 2. The timing helpers change only the envelope and do
				// not call calculateFilters.
				filterEnvelopeAttackTime(layers, 0, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER_ENVELOPE_A_DECAY_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER_ENVELOPE_A_DECAY_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterEnvelopeDecayTime(layers, 0, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER_ENVELOPE_A_RELEASE_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER_ENVELOPE_A_RELEASE_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterEnvelopeReleaseTime(layers, 0, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER_ENVELOPE_B_ATTACK_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER_ENVELOPE_B_ATTACK_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Envelope B, index 1 of _filterEnvelopes.
				filterEnvelopeAttackTime(layers, 1, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER_ENVELOPE_B_DECAY_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER_ENVELOPE_B_DECAY_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterEnvelopeDecayTime(layers, 1, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER_ENVELOPE_B_RELEASE_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER_ENVELOPE_B_RELEASE_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterEnvelopeReleaseTime(layers, 1, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER_ENVELOPE_C_ATTACK_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER_ENVELOPE_C_ATTACK_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Envelope C, index 2 of _filterEnvelopes.
				filterEnvelopeAttackTime(layers, 2, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER_ENVELOPE_C_DECAY_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER_ENVELOPE_C_DECAY_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterEnvelopeDecayTime(layers, 2, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FILTER_ENVELOPE_C_RELEASE_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FILTER_ENVELOPE_C_RELEASE_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				filterEnvelopeReleaseTime(layers, 2, rangedValue);
			}
		});
		//-----------------------------------------------------------
		// VDA_ATTACK_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_VDA_ATTACK_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Shape shared by every per-layer performer below: the voice array is fetched once
				// per call, the outer loop walks the requested layer indices and the inner loop
				// applies the value to that layer of every voice. An empty layers array changes
				// nothing. A layer index outside voice._layers throws
				// ArrayIndexOutOfBoundsException, and voices already updated before that point
				// keep the new value.
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Sets the attack time of the layer's VDA envelope; unlike the filter
						// helpers, no recalculation call follows the setter.
						voice._layers[layer]._vdaEnvelope.setAttackTime(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// VDA_DECAY_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_VDA_DECAY_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Decay time of the same per-layer VDA envelope, using the
						// layer-then-voice loop order described above.
						voice._layers[layer]._vdaEnvelope.setDecayTime(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// VDA_RELEASE_TIME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_VDA_RELEASE_TIME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Release time of the per-layer VDA envelope.
						voice._layers[layer]._vdaEnvelope.setReleaseTime(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// VDA_INTENSITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_VDA_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Intensity of the per-layer VDA envelope, applied unchanged to every
						// voice for each listed layer.
						voice._layers[layer]._vdaEnvelope.setIntensity(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// VDA_MODULATOR_END_LEVEL
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_VDA_MODULATOR_END_LEVEL.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Reaches the envelope owned by the layer's VDA modulator and sets its end
						// level through setEndAndValidate rather than a plain setter.
						voice._layers[layer]._vdaModulator.getEnvelope().setEndAndValidate(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// VDA_MODULATOR_FREQUENCY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_VDA_MODULATOR_FREQUENCY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Manual frequency of the layer's VDA modulator, set directly on the
						// modulator rather than on its envelope.
						voice._layers[layer]._vdaModulator.setManualFrequency(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// PORTAMENTO_SPEED
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_PORTAMENTO_SPEED.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Portamento speed lives on each layer's frequency generator, so layers
						// not listed keep their previous speed.
						voice._layers[layer]._frequencyGenerator.setPortamentoSpeed(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// PITCH_BENDER
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_PITCH_BENDER.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Pitch bend is applied per layer on the frequency generator, so a bend
						// addressed to a subset of layers leaves the other layers' pitch
						// unchanged.
						voice._layers[layer]._frequencyGenerator.setPitchBenderValue(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// TONE_INFLUENCE
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_TONE_INFLUENCE.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// The tone influence value is set on the influencer object obtained from
						// the layer's frequency generator.
						voice._layers[layer]._frequencyGenerator.getToneInfluencer().setToneInfluence(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// PITCH_ENVELOPE_BEGIN
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_PITCH_ENVELOPE_BEGIN.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Begin value of the pitch envelope held by each layer's frequency
						// generator.
						voice._layers[layer]._frequencyGenerator._pitchEnvelope.setBegin(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// PITCH_ENVELOPE_END
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_PITCH_ENVELOPE_END.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// End value of the same pitch envelope; begin and end are set by separate
						// functions, so each call changes only one of them.
						voice._layers[layer]._frequencyGenerator._pitchEnvelope.setEnd(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// PITCH_ENVELOPE_INTERVAL
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_PITCH_ENVELOPE_INTERVAL.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Interval of the pitch envelope on the layer's frequency generator.
						voice._layers[layer]._frequencyGenerator._pitchEnvelope.setInterval(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// HARMONIC_SHIFT
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_HARMONIC_SHIFT.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// The shift is written into the harmonics field first and
						// recalculateHarmonics is called after it, so the recalculation reads the
						// new shift. Writing the field without that call would leave the harmonics
						// calculated from the old value.
						voice._layers[layer]._additiveOscillator._harmonics._manualHarmonicShift = rangedValue;
						voice._layers[layer]._additiveOscillator.recalculateHarmonics();
					}
				}
			}
		});
		//-----------------------------------------------------------
		// CUSTOM_HARMONICS_TIME_INTERVAL
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_CUSTOM_HARMONICS_TIME_INTERVAL.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Only the custom-harmonics envelope interval changes here; no
						// recalculateHarmonics call follows, unlike the harmonic shift above.
						voice._layers[layer]._additiveOscillator._harmonics._customHarmonicsEnvelope.setInterval(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// SUPERSAW_DETUNE
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_SUPERSAW_DETUNE.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Detune is set on the layer's waveform oscillator for every voice.
						voice._layers[layer]._waveformOscillator.setDetune(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// MANUAL_PULSE_WIDTH
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_MANUAL_PULSE_WIDTH.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Manual pulse width on the layer's waveform oscillator.
						voice._layers[layer]._waveformOscillator.setManualPulseWidth(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// VEL_SENS_PULSE_WIDTH
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_VEL_SENS_PULSE_WIDTH.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Velocity sensitivity of the pulse width, also held by the waveform
						// oscillator.
						voice._layers[layer]._waveformOscillator.setVelSensPulseWidth(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// PULSE_WIDTH_ENVELOPE
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_PULSE_WIDTH_ENVELOPE_INTENSITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// The PULSE_WIDTH_ENVELOPE_INTENSITY function feeds setEnvelopeToPW on the
						// waveform oscillator.
						voice._layers[layer]._waveformOscillator.setEnvelopeToPW(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// FM_END_LEVEL
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FM_END_LEVEL.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// The FM functions address the vibrato generator inside each layer's
						// frequency generator; here the end level of its envelope is set through
						// setEndAndValidate, the same call used for the VDA and cutoff modulators.
						voice._layers[layer]._frequencyGenerator._vibratoGenerator.getEnvelope().setEndAndValidate(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// FM_FREQUENCY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FM_FREQUENCY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Manual frequency of the vibrato generator used by the FM functions.
						voice._layers[layer]._frequencyGenerator._vibratoGenerator.setManualFrequency(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// CUTOFF_MODULATOR_END_LEVEL
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_CUTOFF_MODULATOR_END_LEVEL.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// End level of the envelope owned by the layer's cutoff modulator; no
						// calculateFilters call follows, unlike the filter helpers at the bottom
						// of the class.
						voice._layers[layer]._modifiers._cutoffModulator.getEnvelope().setEndAndValidate(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// CUTOFF_MODULATOR_FREQUENCY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_CUTOFF_MODULATOR_FREQUENCY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Manual frequency of the layer's cutoff modulator.
						voice._layers[layer]._modifiers._cutoffModulator.setManualFrequency(rangedValue);
					}
				}
			}
		});
		//-----------------------------------------------------------
		// CONSTANT_RANDOM_CUTOFF
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_CONSTANT_RANDOM_CUTOFF.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				Voice[] voices = _synthesizer.getVoices();
				for(int layer : layers)
				{
					for(Voice voice : voices)
					{
						// Plain field write on the layer's modifiers, with no setter and no
						// recalculation call.
						voice._layers[layer]._modifiers._constRandomCutoffLevel = rangedValue;
					}
				}
			}
		});
		//-----------------------------------------------------------
		// DISTORTION_LEVEL
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_DISTORTION_LEVEL.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Global effect: the distortion rate is set once on the synthesizer and the layers
				// argument is ignored, as for the chorus, flanger and echo performers that follow.
				_synthesizer._distortion.setRate(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// CHORUS_LEVEL
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_CHORUS_LEVEL.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Chorus wet ratio set through setEffRatio on the shared chorus.
				_synthesizer._chorus.setEffRatio(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// CHORUS_SPEED
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_CHORUS_SPEED.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Chorus modulation speed.
				_synthesizer._chorus.setModulationSpeed(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FLANGER_LEVEL
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FLANGER_LEVEL.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Flanger wet ratio, set the same way as the chorus ratio.
				_synthesizer._flanger.setEffRatio(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FLANGER_SPEED
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FLANGER_SPEED.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Flanger modulation speed.
				_synthesizer._flanger.setModulationSpeed(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// FLANGER_FEEDBACK
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_FLANGER_FEEDBACK.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Flanger feedback.
				_synthesizer._flanger.setFeedback(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// ECHO_LEVEL
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_ECHO_LEVEL.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Echo wet ratio.
				_synthesizer._echo.setEffRatio(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// ECHO_FEEDBACK
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_ECHO_FEEDBACK.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Echo feedback.
				_synthesizer._echo.setFeedback(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// ARP_ENABLE
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_ARP_ENABLE.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// The continuous value acts as a switch with the threshold at 0.5: 0.5 or more
				// enables the arpeggiator, anything lower, including 0.49, disables it.
				_arp.setArpEnabled(rangedValue >= 0.5f);
			}
		});
		//-----------------------------------------------------------
		// ARP_STOP
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_ARP_STOP.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Acts only on values of 0.5 or more; a lower value does nothing rather than
				// starting the arpeggiator again, so releasing the control has no effect.
				if(rangedValue >= 0.5f)
				{
					_arp.stop();
				}
			}
		});
		//-----------------------------------------------------------
		// ARP_TEMPO
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_ARP_TEMPO.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Tempo goes to the arpeggiator's own tempo generator, separate from the drum
				// machine's tempo generator below.
				_arp.getTempoGenerator().setTempo(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// ARP_NOTE_LENGTH
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_ARP_NOTE_LENGTH.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Note length is passed to the arpeggiator unchanged.
				_arp.setNoteLength(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// ARP_VELOCITY
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_ARP_VELOCITY.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Velocity used by the arpeggiator, passed unchanged.
				_arp.setVelocity(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// ARP_PATTERN
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_ARP_PATTERN.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// The cast truncates toward zero, so 2.9 selects pattern 2. Values above 3 are
				// clamped, so 5.0 selects pattern 3. No lower bound is applied here: -0.5 becomes
				// 0 and -1.5 becomes -1, which is passed on as is.
				int i = (int)rangedValue;
				if(i > 3)
				{
					i = 3;
				}
				_arp.getPatternPlayer().setPattern(i);
			}
		});
		//-----------------------------------------------------------
		// DRUMS_TEMPO
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_DRUMS_TEMPO.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Drum tempo uses the drum machine's tempo generator, independent of the
				// arpeggiator tempo.
				_drums.getTempoGenerator().setTempo(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// DRUMS_VOLUME
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_DRUMS_VOLUME.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Drum volume is passed unchanged, without the exponential mapping used for the
				// master volume.
				_drums.setVolume(rangedValue);
			}
		});
		//-----------------------------------------------------------
		// DRUMS_PATTERN
		//-----------------------------------------------------------		
		ControllerFunction.FUNCTION_DRUMS_PATTERN.setPerformer(new IControllerPerformer()
		{
			@Override
			public void perform(int[] layers, float rangedValue)
			{
				// Same truncate-and-clamp scheme as the arpeggiator pattern, with an upper limit
				// of 7: 6.8 selects 6 and 9.0 selects 7. Negative values are not clamped here.
				int i = (int)rangedValue;
				if(i > 7)
				{
					i = 7;
				}
				_drums.setPattern(i);
			}
		});
		//-----------------------------------------------------------
		ControllerFunction.checkAssignedPerformers();
	}
	
	/**
	 * Sets the manual cutoff of one filter (index 0 to 2) for the listed layers of every voice.
	 * Each layer's filters are recalculated straight after its own setter, so a performer call
	 * leaves every touched voice layer recalculated before it returns.
	 */
	private void filterCutoff(int[] layers, int filter, float rangedValue)
	{
		Voice[] voices = _synthesizer.getVoices();
		for(int layer : layers)
		{
			for(Voice voice : voices)
			{
				// The filter index is passed through to setManualCutoff; this method does no range
				// check on it.
				voice._layers[layer]._filters.setManualCutoff(filter, rangedValue);
				// Recalculation follows every single change, per voice and per layer; without it
				// the new cutoff would be stored but the layer would keep its previously
				// calculated filters.
				voice._layers[layer].calculateFilters();
			}
		}
	}
	
	/**
	 * Same loop and recalculation pattern as filterCutoff, changing the manual order of the chosen
	 * filter.
	 */
	private void filterOrder(int[] layers, int filter, float rangedValue)
	{
		Voice[] voices = _synthesizer.getVoices();
		for(int layer : layers)
		{
			for(Voice voice : voices)
			{
				voice._layers[layer]._filters.setManualOrder(filter, rangedValue);
				voice._layers[layer].calculateFilters();
			}
		}
	}
	
	/**
	 * Same pattern, changing resonance. The setter has no "manual" prefix, but the
	 * calculateFilters call after it is the same.
	 */
	private void filterResonance(int[] layers, int filter, float rangedValue)
	{
		Voice[] voices = _synthesizer.getVoices();
		for(int layer : layers)
		{
			for(Voice voice : voices)
			{
				voice._layers[layer]._filters.setResonance(filter, rangedValue);
				voice._layers[layer].calculateFilters();
			}
		}
	}
	
	/**
	 * Changes how strongly the filter envelope moves the chosen filter's cutoff, then recalculates
	 * that layer's filters.
	 */
	private void filterCutoffEnvelopeIntensity(int[] layers, int filter, float rangedValue)
	{
		Voice[] voices = _synthesizer.getVoices();
		for(int layer : layers)
		{
			for(Voice voice : voices)
			{
				voice._layers[layer]._filters.setEnvelopeToCutoff(filter, rangedValue);
				voice._layers[layer].calculateFilters();
			}
		}
	}
	
	/**
	 * Changes how strongly the filter envelope moves the chosen filter's order, followed by the
	 * same recalculation.
	 */
	private void filterOrderEnvelopeIntensity(int[] layers, int filter, float rangedValue)
	{
		Voice[] voices = _synthesizer.getVoices();
		for(int layer : layers)
		{
			for(Voice voice : voices)
			{
				voice._layers[layer]._filters.setEnvelopeToOrder(filter, rangedValue);
				voice._layers[layer].calculateFilters();
			}
		}
	}
	
	/**
	 * Changes how strongly the filter envelope moves the chosen filter's resonance, followed by
	 * the same recalculation.
	 */
	private void filterResonanceEnvelopeIntensity(int[] layers, int filter, float rangedValue)
	{
		Voice[] voices = _synthesizer.getVoices();
		for(int layer : layers)
		{
			for(Voice voice : voices)
			{
				voice._layers[layer]._filters.setEnvelopeToResonance(filter, rangedValue);
				voice._layers[layer].calculateFilters();
			}
		}
	}
	
	/**
	 * Indexes each layer's _filterEnvelopes array directly, so an index outside that array throws
	 * ArrayIndexOutOfBoundsException after earlier voices were already changed. Only the envelope
	 * is touched and calculateFilters is not called.
	 */
	private void filterEnvelopeAttackTime(int[] layers, int filterEnvelope, float rangedValue)
	{
		Voice[] voices = _synthesizer.getVoices();
		for(int layer : layers)
		{
			for(Voice voice : voices)
			{
				voice._layers[layer]._filterEnvelopes[filterEnvelope].setAttackTime(rangedValue);
			}
		}
	}
	
	/**
	 * Decay time counterpart of filterEnvelopeAttackTime, with the same indexing and no
	 * recalculation.
	 */
	private void filterEnvelopeDecayTime(int[] layers, int filterEnvelope, float rangedValue)
	{
		Voice[] voices = _synthesizer.getVoices();
		for(int layer : layers)
		{
			for(Voice voice : voices)
			{
				voice._layers[layer]._filterEnvelopes[filterEnvelope].setDecayTime(rangedValue);
			}
		}
	}
	
	/**
	 * Release time counterpart, with the same A = 0, B = 1, C = 2 envelope indexing used by the
	 * performers above.
	 */
	private void filterEnvelopeReleaseTime(int[] layers, int filterEnvelope, float rangedValue)
	{
		Voice[] voices = _synthesizer.getVoices();
		for(int layer : layers)
		{
			for(Voice voice : voices)
			{
				voice._layers[layer]._filterEnvelopes[filterEnvelope].setReleaseTime(rangedValue);
			}
		}
	}
}
