/*
 * Marks a knob invalid, then makes it valid again only when the preset filter includes the section
 * the knob belongs to, or in every case for ALWAYS.
 */
package belvaTra.controller;

import rentato.knob.Knob;

import belvaTra.PresetFilter;

public class KnobInvalider implements IControllerInvalider {
	public enum WhenValidate {ALWAYS, SYNTHESIZER, ARP, DRUMS, EFFECTS}
	private final Knob _knob;
	private final WhenValidate _whenValidate;

	public KnobInvalider(Knob knob, WhenValidate whenValidate) {
		// Rejecting a null knob here means invalidate and validate need no null checks.
		if (knob==null) throw new NullPointerException();
		_knob = knob;
		_whenValidate = whenValidate;
	}

	public Knob getKnob() {
		return _knob;
	}

	@Override
	public void invalidate() {
		_knob.setValid(false);
	}

	@Override
	public void validate(PresetFilter presetFilter) {
		// If the filter excludes the knob's section, the knob stays invalid, because this method
		// only ever sets knobs valid.
		switch (_whenValidate) {
			case ALWAYS:
				_knob.setValid(true);
				break;
			case SYNTHESIZER:
				if (presetFilter.includesSynthesizer()) _knob.setValid(true);
				break;
			case ARP:
				if (presetFilter.includesArp()) _knob.setValid(true);
				break;
			case DRUMS:
				if (presetFilter.includesDrums()) _knob.setValid(true);
				break;
			case EFFECTS:
				if (presetFilter.includesEffects()) _knob.setValid(true);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}
}
