/*
 * Builds a ready-to-use synthesizer rack at a given sample rate and exposes it as a MIDI
 * instrument plus a simple audio generator. The constructor wires the rack's controllers to its
 * synthesizer MIDI instrument and an optional controller panel, initialises the rack, then
 * optionally loads a preset; finish() shuts the rack down.
 */
package belvaTra;

import java.io.IOException;

import galderio.midi.IMidiInstrument;
import galderio.realTimeAudio.IGeneratorSimple;

import belvaTra.gui.PnlControllers;

public class Wrapper {
	private final IMidiInstrument _midiInstrument;
	private final IGeneratorSimple _generator;

	public Wrapper(float sampleRate) throws IOException {
		this(sampleRate, null, null, null);
	}

	public Wrapper(float sampleRate, PnlControllers pnlControllers, Configuration configuration) throws IOException {
		this(sampleRate, pnlControllers, null, configuration);
	}

	public Wrapper(float sampleRate, String presetFileName) throws IOException {
		this(sampleRate, null, presetFileName, null);
	}

	public Wrapper(float sampleRate, PnlControllers pnlControllers, String presetFileName, Configuration configuration) throws IOException {
		Rack rack = new Rack(sampleRate, false, null, configuration);
		// References are set before init() so that init runs with the MIDI instrument and panel
		// already attached; panel and configuration may be null via the shorter constructors.
		rack.getControllers().setRequiredReferences(rack.getSynthesizerMidiInstrument(), pnlControllers);
		rack.init();
		// A preset is loaded only after init, with no preset filter applied.
		if (presetFileName != null)
			rack.load(presetFileName, PresetFilter.NO_PRESET_FILTER, false);
		_midiInstrument = rack.getSynthesizerMidiInstrument();
		_generator = rack;
	}

	public IMidiInstrument getMidiInstrument() {
		return _midiInstrument;
	}

	public IGeneratorSimple getGenerator() {
		return _generator;
	}

	public void finish() {
		// The cast holds because the constructor always stores the Rack it built in _generator.
		if (_generator != null)
			((Rack)_generator).finish();
	}
}
