package belvaTra.gui;
import static belvaTra.controller.KnobInvalider.WhenValidate.ARP;
import static belvaTra.controller.KnobInvalider.WhenValidate.DRUMS;
import static belvaTra.controller.KnobInvalider.WhenValidate.EFFECTS;
import static belvaTra.controller.KnobInvalider.WhenValidate.SYNTHESIZER;

import javax.swing.JPanel;
import rentato.knob.Knob;
import belvaTra.PresetFilter;
import belvaTra.bridge.Bridge;
import belvaTra.bridge.BridgeToEffects;
import belvaTra.controller.ControllerFunction;
import belvaTra.controller.IControllerInvalider;
import belvaTra.controller.KnobInvalider;

/**
 * Main panel that ties each ControllerFunction to the knob or sub-panel it updates, and listens to
 * the bridge for changes.
 */
public class PnlMain extends JPanel implements IChangeListener, IKeyboardDisplayListener
{
    private Knob _knobBass;
    private Knob _knobChorusLevel;
    private Knob _knobChorusSpeed;
    private Knob _knobDistortionRate;
    private Knob _knobEchoFeedback;
    private Knob _knobEchoLevel;
    private Knob _knobFlangerFeedback;
    private Knob _knobLayer12Balance;
    private Knob _knobTreble;
    private Knob _knobVolume;
    private final PnlOscillator _pnlOscillator;

    private final PnlPitch _pnlPitch;
    private final PnlHarmonics _pnlHarmonics;
    private final PnlFilters _pnlFilters;
    private final PnlFilterEnvelopes _pnlFilterEnvelopes;
    private final PnlCutoffModifiers _pnlCutoffModifiers;
    private final PnlVda _pnlVda;
    private final PnlArp _pnlArp;
    private final PnlDrums _pnlDrums;

    private final Bridge _bridge;
    private final BridgeToEffects _bridgeToEffects;

    // The chorus knobs also serve the flanger, so each effect keeps its own validity state
    private boolean _knobChorusSpeedValidity = true;
    private boolean _knobFlangerSpeedValidity = true;
    private boolean _knobChorusLevelValidity = true;
    private boolean _knobFlangerLevelValidity = true;

    /**
     * Must run after the knobs and sub-panels exist, since each KnobInvalider is given the knob
     * object held at call time. Every function is given exactly one invalider here, and only then
     * is the change listener registered.
     */
    public void setRequiredReferences()
    {
        // Synthesizer-level knobs all use the SYNTHESIZER category; effects, arp and drums knobs
        // below use their own categories.
        ControllerFunction.FUNCTION_VOLUME.setInvalider(new KnobInvalider(_knobVolume, SYNTHESIZER));
        ControllerFunction.FUNCTION_EQUALIZER_BASS.setInvalider(new KnobInvalider(_knobBass, SYNTHESIZER));
        ControllerFunction.FUNCTION_EQUALIZER_TREBLE.setInvalider(new KnobInvalider(_knobTreble, SYNTHESIZER));
        ControllerFunction.FUNCTION_LAYER12_BALANCE.setInvalider(
                new KnobInvalider(_knobLayer12Balance, SYNTHESIZER));

        // Filters 1 to 3 are wired in parallel blocks; the number in each function name must match
        // the getPnlFilterN call on the same line.
        ControllerFunction.FUNCTION_FILTER1_CUTOFF.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter1().getKnobCutoff(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_CUTOFF.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter2().getKnobCutoff(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_CUTOFF.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter3().getKnobCutoff(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_ORDER.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter1().getKnobOrder(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_ORDER.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter2().getKnobOrder(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_ORDER.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter3().getKnobOrder(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_RESONANCE.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter1().getKnobResonance(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_RESONANCE.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter2().getKnobResonance(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_RESONANCE.setInvalider(
                new KnobInvalider(_pnlFilters.getPnlFilter3().getKnobResonance(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_CUTOFF_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter1().getKnobCutoffEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_CUTOFF_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter2().getKnobCutoffEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_CUTOFF_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter3().getKnobCutoffEnvelopeIntensity(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_ORDER_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter1().getKnobOrderEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_ORDER_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter2().getKnobOrderEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_ORDER_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter3().getKnobOrderEnvelopeIntensity(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER1_RESONANCE_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter1().getKnobResonanceEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER2_RESONANCE_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter2().getKnobResonanceEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER3_RESONANCE_ENVELOPE_INTENSITY.setInvalider(new KnobInvalider(
                _pnlFilters.getPnlFilter3().getKnobResonanceEnvelopeIntensity(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER_ENVELOPE_A_ATTACK_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeA().getKnobAttackTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_A_DECAY_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeA().getKnobDecayTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_A_RELEASE_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeA().getKnobReleaseTime(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER_ENVELOPE_B_ATTACK_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeB().getKnobAttackTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_B_DECAY_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeB().getKnobDecayTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_B_RELEASE_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeB().getKnobReleaseTime(), SYNTHESIZER));

        ControllerFunction.FUNCTION_FILTER_ENVELOPE_C_ATTACK_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeC().getKnobAttackTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_C_DECAY_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeC().getKnobDecayTime(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FILTER_ENVELOPE_C_RELEASE_TIME.setInvalider(new KnobInvalider(
                _pnlFilterEnvelopes.getPnlFilterEnvelopeC().getKnobReleaseTime(), SYNTHESIZER));

        ControllerFunction.FUNCTION_VDA_ATTACK_TIME.setInvalider(
                new KnobInvalider(_pnlVda.getKnobAttack(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_DECAY_TIME.setInvalider(
                new KnobInvalider(_pnlVda.getKnobDecay(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_RELEASE_TIME.setInvalider(
                new KnobInvalider(_pnlVda.getKnobRelease(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_INTENSITY.setInvalider(
                new KnobInvalider(_pnlVda.getKnobIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_MODULATOR_END_LEVEL.setInvalider(
                new KnobInvalider(_pnlVda.getKnobVdaModulatorEnd(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VDA_MODULATOR_FREQUENCY.setInvalider(
                new KnobInvalider(_pnlVda.getKnobVdaModulatorFrequency(), SYNTHESIZER));

        ControllerFunction.FUNCTION_PORTAMENTO_SPEED.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobPortamentoSpeed(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PITCH_BENDER.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobPitchBender(), SYNTHESIZER));
        ControllerFunction.FUNCTION_TONE_INFLUENCE.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobToneInfluence(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PITCH_ENVELOPE_BEGIN.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobPitchBegin(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PITCH_ENVELOPE_END.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobPitchEnd(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PITCH_ENVELOPE_INTERVAL.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobPitchInterval(), SYNTHESIZER));

        // The FM functions are wired to the vibrato knobs on the pitch panel.
        ControllerFunction.FUNCTION_FM_END_LEVEL.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobVibratoEnvelopeEnd(), SYNTHESIZER));
        ControllerFunction.FUNCTION_FM_FREQUENCY.setInvalider(
                new KnobInvalider(_pnlPitch.getKnobVibratoFrequency(), SYNTHESIZER));

        ControllerFunction.FUNCTION_HARMONIC_SHIFT.setInvalider(
                new KnobInvalider(_pnlHarmonics.getKnobHarmonicShift(), SYNTHESIZER));
        ControllerFunction.FUNCTION_CUSTOM_HARMONICS_TIME_INTERVAL.setInvalider(
                new KnobInvalider(_pnlHarmonics.getKnobCustomHarmonicsInterval(), SYNTHESIZER));

        ControllerFunction.FUNCTION_SUPERSAW_DETUNE.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobSupersawDetune(), SYNTHESIZER));
        ControllerFunction.FUNCTION_MANUAL_PULSE_WIDTH.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobManualPulseWidth(), SYNTHESIZER));
        ControllerFunction.FUNCTION_VEL_SENS_PULSE_WIDTH.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobVelSensPulseWidth(), SYNTHESIZER));
        ControllerFunction.FUNCTION_PULSE_WIDTH_ENVELOPE_INTENSITY.setInvalider(
                new KnobInvalider(_pnlOscillator.getKnobPWEnvelopeIntensity(), SYNTHESIZER));
        ControllerFunction.FUNCTION_CUTOFF_MODULATOR_END_LEVEL.setInvalider(
                new KnobInvalider(_pnlCutoffModifiers.getKnobCutoffModulatorEnd(), SYNTHESIZER));
        ControllerFunction.FUNCTION_CUTOFF_MODULATOR_FREQUENCY.setInvalider(
                new KnobInvalider(_pnlCutoffModifiers.getKnobCutoffModulatorFrequency(), SYNTHESIZER));
        ControllerFunction.FUNCTION_CONSTANT_RANDOM_CUTOFF.setInvalider(
                new KnobInvalider(_pnlCutoffModifiers.getKnobConstRandomCutoffLevel(), SYNTHESIZER));

        // Effect knobs use the EFFECTS category rather than SYNTHESIZER.
        ControllerFunction.FUNCTION_DISTORTION_LEVEL.setInvalider(
                new KnobInvalider(_knobDistortionRate, EFFECTS));
        ControllerFunction.FUNCTION_ECHO_LEVEL.setInvalider(
                new KnobInvalider(_knobEchoLevel, EFFECTS));
        ControllerFunction.FUNCTION_ECHO_FEEDBACK.setInvalider(
                new KnobInvalider(_knobEchoFeedback, EFFECTS));

        // The flanger feedback has its own knob, unlike flanger level and speed, which share the
        // chorus knobs below.
        ControllerFunction.FUNCTION_FLANGER_FEEDBACK.setInvalider(
                new KnobInvalider(_knobFlangerFeedback, EFFECTS));

        // The chorus level knob also shows the flanger level. Invalidation greys the knob only
        // while the chorus is the active effect. The chorus flag is always cleared, so the chorus
        // state is kept even while the flanger is shown.
        ControllerFunction.FUNCTION_CHORUS_LEVEL.setInvalider(new IControllerInvalider()
        {
            @Override
            public void invalidate()
            {
                if (!_bridgeToEffects.isFlanger())
                {
                    _knobChorusLevel.setValid(false);
                }
                _knobChorusLevelValidity = false;
            }

            @Override
            public void validate(PresetFilter presetFilter)
            {
                // Validation always re-enables the shared knob, whichever effect is active.
                _knobChorusLevel.setValid(true);
                _knobChorusLevelValidity = true;
            }
        });

        // Mirror of the chorus level invalider: the knob is greyed only while the flanger is
        // active. The flanger flag is always updated.
        ControllerFunction.FUNCTION_FLANGER_LEVEL.setInvalider(new IControllerInvalider()
        {
            @Override
            public void invalidate()
            {
                if (_bridgeToEffects.isFlanger())
                {
                    _knobChorusLevel.setValid(false);
                }
                _knobFlangerLevelValidity = false;
            }

            @Override
            public void validate(PresetFilter presetFilter)
            {
                _knobChorusLevel.setValid(true);
                _knobFlangerLevelValidity = true;
            }
        });

        // Same shared-knob rule as for the level: the chorus speed knob is greyed only when the
        // chorus is active. The chorus flag is updated either way.
        ControllerFunction.FUNCTION_CHORUS_SPEED.setInvalider(new IControllerInvalider()
        {
            @Override
            public void invalidate()
            {
                if (!_bridgeToEffects.isFlanger())
                {
                    _knobChorusSpeed.setValid(false);
                }
                _knobChorusSpeedValidity = false;
            }

            @Override
            public void validate(PresetFilter presetFilter)
            {
                _knobChorusSpeed.setValid(true);
                _knobChorusSpeedValidity = true;
            }
        });

        // Flanger counterpart of the speed invalider above: the shared knob is greyed only in
        // flanger mode. The flanger speed flag is always set.
        ControllerFunction.FUNCTION_FLANGER_SPEED.setInvalider(new IControllerInvalider()
        {
            @Override
            public void invalidate()
            {
                if (_bridgeToEffects.isFlanger())
                {
                    _knobChorusSpeed.setValid(false);
                }
                _knobFlangerSpeedValidity = false;
            }

            @Override
            public void validate(PresetFilter presetFilter)
            {
                _knobChorusSpeed.setValid(true);
                _knobFlangerSpeedValidity = true;
            }
        });

        // Arp enable has no knob. Invalidation is passed to the arp panel and validation does
        // nothing.
        ControllerFunction.FUNCTION_ARP_ENABLE.setInvalider(new IControllerInvalider()
        {
            @Override
            public void validate(PresetFilter presetFilter)
            {
            }

            @Override
            public void invalidate()
            {
                _pnlArp.setArpEnabled();
            }
        });

        // Both callbacks are empty, yet an invalider is still set, so this function is covered
        // like every other one before checkAssignedInvaliders runs.
        ControllerFunction.FUNCTION_ARP_STOP.setInvalider(new IControllerInvalider()
        {
            @Override
            public void validate(PresetFilter presetFilter)
            {
            }

            @Override
            public void invalidate()
            {
            }
        });

        ControllerFunction.FUNCTION_ARP_TEMPO.setInvalider(new KnobInvalider(_pnlArp.getKnobTempo(), ARP));
        ControllerFunction.FUNCTION_ARP_NOTE_LENGTH.setInvalider(
                new KnobInvalider(_pnlArp.getKnobNoteLength(), ARP));
        ControllerFunction.FUNCTION_ARP_VELOCITY.setInvalider(
                new KnobInvalider(_pnlArp.getKnobVelocity(), ARP));
        // Pattern changes have no knob to grey out. Invalidation tells the arp panel to change the
        // pattern, and validation does nothing.
        ControllerFunction.FUNCTION_ARP_PATTERN.setInvalider(new IControllerInvalider()
        {
            @Override
            public void validate(PresetFilter presetFilter)
            {
            }

            @Override
            public void invalidate()
            {
                _pnlArp.changePattern();
            }
        });

        // Drum knobs use the DRUMS category.
        ControllerFunction.FUNCTION_DRUMS_TEMPO.setInvalider(new KnobInvalider(_pnlDrums.getKnobTempo(), DRUMS));
        ControllerFunction.FUNCTION_DRUMS_VOLUME.setInvalider(new KnobInvalider(_pnlDrums.getKnobVolume(), DRUMS));
        // Same pattern as the arp: invalidation is passed to the drums panel, and validation does
        // nothing.
        ControllerFunction.FUNCTION_DRUMS_PATTERN.setInvalider(new IControllerInvalider()
        {
            @Override
            public void validate(PresetFilter presetFilter)
            {
            }

            @Override
            public void invalidate()
            {
                _pnlDrums.changePattern();
            }
        });

        // Called only after every setInvalider above, so it sees the full set of assignments.
        ControllerFunction.checkAssignedInvaliders();

        // Registered last, once every invalider is in place.
        _bridge.setChangeListener(this);
    }
}
