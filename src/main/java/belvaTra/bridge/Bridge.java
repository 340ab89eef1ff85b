/*
 * Gives a user interface one place to read and edit a running rack: global synthesizer settings,
 * filters and filter envelopes per layer, whole layers, and arpeggiator and drum patterns. Global
 * settings are written into every voice, while getters read the first voice only. Copy, swap and
 * shift operations pause the rack, serialise the source object into an in-memory binary
 * ConfigWriter stream, load those bytes into the target through a StreamReader using
 * Rack.getFormat(), then resume. Which layers per-layer edits touch comes from getEditLayers,
 * driven by the current layer and the edit-both flag. Each mutating method ends with setChanged,
 * which marks the rack as changed.
 */
package belvaTra.bridge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import galderio.arp.Arp;
import galderio.arp.ArpPattern;
import galderio.drums.DrumMachine;
import galderio.drums.DrumPattern;
import galderio.midi.MidiInDevices;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.Keyboard;
import belvaTra.Rack;
import belvaTra.Synthesizer;
import belvaTra.Voice;
import belvaTra.controller.Controllers;
import belvaTra.gui.IChangeListener;
import belvaTra.midi.SynthesizerMidiInstrument;

public class Bridge {
	/**
	 * Sub-bridges for each synthesizer section; each is built in the constructor and handed this
	 * Bridge.
	 */
	private final BridgeToOsc _bridgeToOsc;
	private final BridgeToFilters _bridgeToFilters;
	private final BridgeToVda _bridgeToVda;
	private final BridgeToPitch _bridgeToPitch;
	private final BridgeToModifiers _bridgeToModifiers;
	private final BridgeToHarmonics _bridgeToHarmonics;
	private final BridgeToArp _bridgeToArp;
	private final BridgeToDrums _bridgeToDrums;
	private final BridgeToEffects _bridgeToEffects;
	private final Rack _rack;
	private final Synthesizer _synthesizer;
	private final Arp _arp;
	private final Keyboard _keyboard;

	/**
	 * All rack-derived fields are assigned before any sub-bridge is created, since the sub-bridges
	 * receive _synthesizer, _arp and _drumMachine and would otherwise get null.
	 */
	public Bridge(Rack rack, MidiInDevices midiInDevices) {
		_rack = rack;
		_synthesizer = rack.getSynthesizer();
		_midiCommandsListener = rack.getSynthesizerMidiInstrument();
		_midiInDevices = midiInDevices;
		_arp = rack.getArp();
		_keyboard = rack.getKeyboard();
		_drumMachine = rack.getDrumMachine();
		_controllers = rack.getControllers();
		_bridgeToOsc = new BridgeToOsc(this, _synthesizer);
		_bridgeToFilters = new BridgeToFilters(this, _synthesizer);
		_bridgeToVda = new BridgeToVda(this, _synthesizer);
		_bridgeToPitch = new BridgeToPitch(this, _synthesizer);
		_bridgeToModifiers = new BridgeToModifiers(this, _synthesizer);
		_bridgeToHarmonics = new BridgeToHarmonics(this, _synthesizer);
		_bridgeToArp = new BridgeToArp(this, _arp);
		// Relies on _drumMachine having been set earlier in this constructor.
		_bridgeToDrums = new BridgeToDrums(this, _drumMachine, _arp);
		_bridgeToEffects = new BridgeToEffects(this, _synthesizer);
	}

	public Controllers getControllers() {
		return _controllers;
	}

	public SynthesizerMidiInstrument getMidiCommandsListener() {
		return _midiCommandsListener;
	}

	/**
	 * global variable
	 * layer 1 & 2 on/off balance; -1 is layer 1, 0 is equal output of both layers, +1 is layer 2 <br>
	 */
	public synchronized void setLayer12Balance(float layer12Balance) {
		// The value is written without pausing the rack; synchronized only serialises this against
		// the other synchronized Bridge methods.
		for (Voice voice : _synthesizer.getVoices())
			voice._layer12Balance = layer12Balance;
		setChanged();
	}

	/**
	 * @return see {@link #setLayer12Balance(float)}
	 */
	public float getLayer12Balance() {
		return _synthesizer.getFirstVoice()._layer12Balance; // doesn't matter which voice to take, in operational mode all voices are updated with the same value
	}

	/**
	 * global variable
	 * turns on/off multiplication of layers
	 */
	public synchronized void setMultiplyLayers(boolean v) {
		// Same pattern as setLayer12Balance: every voice gets the flag, and the getter below reads
		// the first voice.
		for (Voice voice : _synthesizer.getVoices())
			voice._multiplyLayers = v;
		setChanged();
	}

	public boolean isMultiplyLayers() {
		return _synthesizer.getFirstVoice()._multiplyLayers; // doesn't matter which voice, in operational mode all voice are updated with the same value
	}

	/**
	 * global variable
	 * sets number of simultaneously playing voices
	 */
	public synchronized void changePolyphony(int polyphony) {
		// Voice handling for the new count is left to the synthesizer; getPolyphony reads its
		// _polyphony field directly.
		_synthesizer.changePolyphony(polyphony);
		setChanged();
	}

	public int getPolyphony() {
		return _synthesizer._polyphony;
	}

	/**
	 * global variable
	 */
	public synchronized void setVolume(float volume) {
		_synthesizer._volume = volume;
		setChanged();
	}

	public float getVolume() {
		return _synthesizer._volume;
	}

	/**
	 * maximum sample level reported by the rack
	 */
	public synchronized float getMaxSampleLevel() {
		// The rack's value is cast to float for callers.
		return (float)_rack.getMaxSampleLevel();
	}

	public void setChangeListener(IChangeListener changeListener) {
		// The listener is registered on the rack, not kept here.
		_rack.setChangeListener(changeListener);
	}

	/**
	 * global variable
	 */
	public int getActiveLayerCount() {
		return _synthesizer.getFirstVoice()._activeLayerCount; // doesn't matter which voice, in operational mode all voice are updated with the same value
	}

	/**
	 * global variable
	 */
	public synchronized void setActiveLayerCount(int activeLayerCount) {
		// Unlike the other global setters, the layer count changes between pause and resume, so
		// every voice switches while the rack is halted.
		_rack.pause();
		for (Voice voice : _synthesizer.getVoices())
			voice._activeLayerCount = activeLayerCount;
		_rack.resume();
		setChanged();
	}

	/**
	 * Equal indices return at once, with no pause and no setChanged. For each edit layer and each
	 * voice, both additive filter cores are saved to separate buffers before either is loaded, so
	 * the second save still reads the unmodified filter. With both layers edited and 8 voices, the
	 * inner body runs 16 times.
	 */
	public void swapFilters(int filter1, int filter2) throws IOException {
		if (filter1 == filter2)
			return;
		_rack.pause();
		int[] layers = getEditLayers();
		final Voice[] voices = _synthesizer.getVoices();
		for (int layer : layers) {
			for (Voice voice : voices) {
				ByteArrayOutputStream byteArrayOutputStream0 = new ByteArrayOutputStream();
				ConfigWriter out0 = new ConfigWriter(byteArrayOutputStream0, ConfigWriter.Modes.BINARY);
				voice._layers[layer]._filters.getAdditiveFilterCore(filter1).save("", out0);
				out0.close();

				ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
				ConfigWriter out1 = new ConfigWriter(byteArrayOutputStream1, ConfigWriter.Modes.BINARY);
				voice._layers[layer]._filters.getAdditiveFilterCore(filter2).save("", out1);
				out1.close();

				ByteArrayInputStream byteArrayInputStream0 = new ByteArrayInputStream(byteArrayOutputStream0.toByteArray());
				ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(byteArrayOutputStream1.toByteArray());
				voice._layers[layer]._filters.getAdditiveFilterCore(filter2).load(new StreamReader(byteArrayInputStream0), Rack.getFormat(), true);
				// After each additive core is loaded, the subtractive filter of that slot is
				// synchronised to it.
				voice._layers[layer]._filters.synchronizeSubtractiveFilterToAdditiveFilter(filter2);
				voice._layers[layer]._filters.getAdditiveFilterCore(filter1).load(new StreamReader(byteArrayInputStream1), Rack.getFormat(), true);
				voice._layers[layer]._filters.synchronizeSubtractiveFilterToAdditiveFilter(filter1);

				// Filter level and the three per-filter cutoff routing flags are swapped by hand
				// with a temporary, alongside the serialised cores.
				float f = voice._layers[layer]._filters._filterLevel[filter2];
				voice._layers[layer]._filters._filterLevel[filter2] = voice._layers[layer]._filters._filterLevel[filter1];
				voice._layers[layer]._filters._filterLevel[filter1] = f;

				boolean b = voice._layers[layer]._modifiers._cutoffModulatorToFilter[filter2];
				voice._layers[layer]._modifiers._cutoffModulatorToFilter[filter2] = voice._layers[layer]._modifiers._cutoffModulatorToFilter[filter1];
				voice._layers[layer]._modifiers._cutoffModulatorToFilter[filter1] = b;

				b = voice._layers[layer]._modifiers._constRandomCutoffToFilter[filter2];
				voice._layers[layer]._modifiers._constRandomCutoffToFilter[filter2] = voice._layers[layer]._modifiers._constRandomCutoffToFilter[filter1];
				voice._layers[layer]._modifiers._constRandomCutoffToFilter[filter1] = b;

				b = voice._layers[layer]._modifiers._stepRandomCutoffToFilter[filter2];
				voice._layers[layer]._modifiers._stepRandomCutoffToFilter[filter2] = voice._layers[layer]._modifiers._stepRandomCutoffToFilter[filter1];
				voice._layers[layer]._modifiers._stepRandomCutoffToFilter[filter1] = b;
			}
		}
		_rack.resume();
		setChanged();
	}

	/**
	 * One-way version of swapFilters: the source slot is saved and loaded into the target, then
	 * level and the three routing flags are copied; the source stays as it was.
	 */
	public void copyFilter(int filterFrom, int filterTo) throws IOException {
		if (filterFrom == filterTo)
			return;
		_rack.pause();
		int[] layers = getEditLayers();
		final Voice[] voices = _synthesizer.getVoices();
		for (int layer : layers) {
			for (Voice voice : voices) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				ConfigWriter out = new ConfigWriter(byteArrayOutputStream, ConfigWriter.Modes.BINARY);
				voice._layers[layer]._filters.getAdditiveFilterCore(filterFrom).save("", out);
				out.close();

				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				voice._layers[layer]._filters.getAdditiveFilterCore(filterTo).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
				voice._layers[layer]._filters.synchronizeSubtractiveFilterToAdditiveFilter(filterTo);

				voice._layers[layer]._filters._filterLevel[filterTo] = voice._layers[layer]._filters._filterLevel[filterFrom];

				voice._layers[layer]._modifiers._cutoffModulatorToFilter[filterTo] = voice._layers[layer]._modifiers._cutoffModulatorToFilter[filterFrom];

				voice._layers[layer]._modifiers._constRandomCutoffToFilter[filterTo] = voice._layers[layer]._modifiers._constRandomCutoffToFilter[filterFrom];

				voice._layers[layer]._modifiers._stepRandomCutoffToFilter[filterTo] = voice._layers[layer]._modifiers._stepRandomCutoffToFilter[filterFrom];
			}
		}
		_rack.resume();
		setChanged();
	}

	/**
	 * Copies one filter envelope into another for every voice on each edit layer; equal indices
	 * return with no pause.
	 */
	public void copyFilterEnvelope(int envelopeFrom, int envelopeTo) throws IOException {
		if (envelopeFrom == envelopeTo)
			return;
		_rack.pause();
		int[] layers = getEditLayers();
		final Voice[] voices = _synthesizer.getVoices();
		for (int layer : layers) {
			for (Voice voice : voices) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				ConfigWriter out = new ConfigWriter(byteArrayOutputStream, ConfigWriter.Modes.BINARY);
				voice._layers[layer]._filterEnvelopes[envelopeFrom].save("", out, true);
				out.close();

				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
				voice._layers[layer]._filterEnvelopes[envelopeTo].load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true, true);
			}
		}
		_rack.resume();
		setChanged();
	}

	/**
	 * Both envelopes are saved before either is loaded, then each buffer is loaded into the other
	 * slot, so neither envelope is lost.
	 */
	public void swapFilterEnvelopes(int envelope1, int envelope2) throws IOException {
		if (envelope1 == envelope2)
			return;
		_rack.pause();
		int[] layers = getEditLayers();
		final Voice[] voices = _synthesizer.getVoices();
		for (int layer : layers) {
			for (Voice voice : voices) {
				ByteArrayOutputStream byteArrayOutputStream0 = new ByteArrayOutputStream();
				ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
				ConfigWriter out0 = new ConfigWriter(byteArrayOutputStream0, ConfigWriter.Modes.BINARY);
				voice._layers[layer]._filterEnvelopes[envelope1].save("", out0, true);
				out0.close();
				ConfigWriter out1 = new ConfigWriter(byteArrayOutputStream1, ConfigWriter.Modes.BINARY);
				voice._layers[layer]._filterEnvelopes[envelope2].save("", out1, true);
				out1.close();

				ByteArrayInputStream byteArrayInputStream0 = new ByteArrayInputStream(byteArrayOutputStream0.toByteArray());
				ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(byteArrayOutputStream1.toByteArray());

				voice._layers[layer]._filterEnvelopes[envelope2].load(new StreamReader(byteArrayInputStream0), Rack.getFormat(), true, true);
				voice._layers[layer]._filterEnvelopes[envelope1].load(new StreamReader(byteArrayInputStream1), Rack.getFormat(), true, true);
			}
		}
		_rack.resume();
		setChanged();
	}

	/**
	 * Arp patterns are held once by the pattern player, not per voice or layer, so there is no
	 * loop and edit layers do not apply.
	 */
	public void copyArpPattern(int patternFrom, int patternTo) throws IOException {
		if (patternFrom == patternTo)
			return;
		_rack.pause();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ConfigWriter out = new ConfigWriter(byteArrayOutputStream, ConfigWriter.Modes.BINARY);
		_arp.getPatternPlayer().getPattern(patternFrom).save("", out);
		out.close();
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

		_arp.getPatternPlayer().getPattern(patternTo).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
		_rack.resume();
		setChanged();
	}

	/**
	 * Both patterns are saved before either load, so pattern2 receives pattern1's original bytes
	 * and vice versa.
	 */
	public void swapArpPatterns(int pattern1, int pattern2) throws IOException {
		if (pattern1 == pattern2)
			return;
		_rack.pause();
		ByteArrayOutputStream byteArrayOutputStream0 = new ByteArrayOutputStream();
		ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
		ConfigWriter out0 = new ConfigWriter(byteArrayOutputStream0, ConfigWriter.Modes.BINARY);
		_arp.getPatternPlayer().getPattern(pattern1).save("", out0);
		out0.close();
		ConfigWriter out1 = new ConfigWriter(byteArrayOutputStream1, ConfigWriter.Modes.BINARY);
		_arp.getPatternPlayer().getPattern(pattern2).save("", out1);
		out1.close();

		ByteArrayInputStream byteArrayInputStream0 = new ByteArrayInputStream(byteArrayOutputStream0.toByteArray());
		ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(byteArrayOutputStream1.toByteArray());

		_arp.getPatternPlayer().getPattern(pattern2).load(new StreamReader(byteArrayInputStream0), Rack.getFormat(), true);
		_arp.getPatternPlayer().getPattern(pattern1).load(new StreamReader(byteArrayInputStream1), Rack.getFormat(), true);
		_rack.resume();
		setChanged();
	}

	/**
	 * Rotates the steps of one arp pattern by one position, with the end step carried around;
	 * there is no early return. With shiftAll the rotation spans 16 steps whatever the pattern
	 * length, otherwise only getLength() steps. Example with 4 steps A B C D: left gives B C D A,
	 * right gives D A B C.
	 */
	public void shiftArpPattern(int pattern, boolean shiftAll, boolean left) throws IOException {
		_rack.pause();
		ArpPattern arpPattern = _arp.getPatternPlayer().getPattern(pattern);

		int loopLength;
		if (shiftAll)
			loopLength = 16;
		else
			loopLength = arpPattern.getLength();

		// The step that falls off the end is saved first: step 0 when shifting left, the last step
		// when shifting right.
		ByteArrayOutputStream byteArrayOutputStreamCarry = new ByteArrayOutputStream();
		if (left) {
			ConfigWriter out = new ConfigWriter(byteArrayOutputStreamCarry, ConfigWriter.Modes.BINARY);
			arpPattern.getArpStep(0).save("", out);
			out.close();
		} else {
			ConfigWriter out = new ConfigWriter(byteArrayOutputStreamCarry, ConfigWriter.Modes.BINARY);
			arpPattern.getArpStep(loopLength - 1).save("", out);
			out.close();
		}

		// Left walks forward copying step note+1 into note; right walks backward copying
		// loopLength-2-note into loopLength-1-note. Each step is read before it is overwritten.
		// Right with A B C D: step 3 gets C, step 2 gets B, step 1 gets A. With length 1 the loop
		// does not run and the carry goes back into step 0 unchanged.
		for (int note = 0; note < loopLength - 1; note++) {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			if (left) {
				ConfigWriter out = new ConfigWriter(byteArrayOutputStream, ConfigWriter.Modes.BINARY);
				arpPattern.getArpStep(note + 1).save("", out);
				out.close();
			} else {
				ConfigWriter out = new ConfigWriter(byteArrayOutputStream, ConfigWriter.Modes.BINARY);
				arpPattern.getArpStep(loopLength - 1 - (note + 1)).save("", out);
				out.close();
			}
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
			if (left)
				arpPattern.getArpStep(note).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
			else
				arpPattern.getArpStep(loopLength - 1 - note).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
		}
		// The carried step closes the rotation: it goes into the last step when shifting left,
		// into step 0 when shifting right.
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStreamCarry.toByteArray());
		if (left)
			arpPattern.getArpStep(loopLength - 1).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
		else
			arpPattern.getArpStep(0).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
		_rack.resume();
		setChanged();
	}

	/**
	 * Drum patterns are global to the drum machine, so one save and one load copy the whole
	 * pattern.
	 */
	public void copyDrumPattern(int patternFrom, int patternTo) throws IOException {
		if (patternFrom == patternTo)
			return;
		_rack.pause();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ConfigWriter out = new ConfigWriter(byteArrayOutputStream, ConfigWriter.Modes.BINARY);
		_drumMachine.getPattern(patternFrom).save("", out);
		out.close();
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

		_drumMachine.getPattern(patternTo).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
		_rack.resume();
		setChanged();
	}

	/**
	 * Same save-both-then-load order as swapArpPatterns, so neither pattern is lost.
	 */
	public void swapDrumPatterns(int pattern1, int pattern2) throws IOException {
		if (pattern1 == pattern2)
			return;
		_rack.pause();
		ByteArrayOutputStream byteArrayOutputStream0 = new ByteArrayOutputStream();
		ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
		ConfigWriter out0 = new ConfigWriter(byteArrayOutputStream0, ConfigWriter.Modes.BINARY);
		_drumMachine.getPattern(pattern1).save("", out0);
		out0.close();
		ConfigWriter out1 = new ConfigWriter(byteArrayOutputStream1, ConfigWriter.Modes.BINARY);
		_drumMachine.getPattern(pattern2).save("", out1);
		out1.close();

		ByteArrayInputStream byteArrayInputStream0 = new ByteArrayInputStream(byteArrayOutputStream0.toByteArray());
		ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(byteArrayOutputStream1.toByteArray());

		_drumMachine.getPattern(pattern2).load(new StreamReader(byteArrayInputStream0), Rack.getFormat(), true);
		_drumMachine.getPattern(pattern1).load(new StreamReader(byteArrayInputStream1), Rack.getFormat(), true);
		_rack.resume();
		setChanged();
	}

	/**
	 * Same rotation as shiftArpPattern, applied to drum steps; with shiftAll it spans 32 steps
	 * instead of the pattern's own length.
	 */
	public void shiftDrumPattern(int pattern, boolean shiftAll, boolean left) throws IOException {
		_rack.pause();
		DrumPattern drumPattern = _drumMachine.getPattern(pattern);

		int loopLength;
		if (shiftAll)
			loopLength = 32;
		else
			loopLength = drumPattern.getLength();

		ByteArrayOutputStream byteArrayOutputStreamCarry = new ByteArrayOutputStream();
		if (left) {
			ConfigWriter out = new ConfigWriter(byteArrayOutputStreamCarry, ConfigWriter.Modes.BINARY);
			drumPattern.getDrumStep(0).save("", out);
			out.close();
		} else {
			ConfigWriter out = new ConfigWriter(byteArrayOutputStreamCarry, ConfigWriter.Modes.BINARY);
			drumPattern.getDrumStep(loopLength - 1).save("", out);
			out.close();
		}

		for (int note = 0; note < loopLength - 1; note++) {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			if (left) {
				ConfigWriter out = new ConfigWriter(byteArrayOutputStream, ConfigWriter.Modes.BINARY);
				drumPattern.getDrumStep(note + 1).save("", out);
				out.close();
			} else {
				ConfigWriter out = new ConfigWriter(byteArrayOutputStream, ConfigWriter.Modes.BINARY);
				drumPattern.getDrumStep(loopLength - 1 - (note + 1)).save("", out);
				out.close();
			}
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
			if (left)
				drumPattern.getDrumStep(note).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
			else
				drumPattern.getDrumStep(loopLength - 1 - note).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
		}
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStreamCarry.toByteArray());
		if (left)
			drumPattern.getDrumStep(loopLength - 1).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
		else
			drumPattern.getDrumStep(0).load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
		_rack.resume();
		setChanged();
	}

	/**
	 * Copies a whole layer within each voice. It ignores the edit-layer selection, and the layer
	 * indices are taken as given.
	 */
	public void copyLayers(int layerFrom, int layerTo) throws IOException {
		if (layerFrom == layerTo)
			return;
		_rack.pause();
		final Voice[] voices = _synthesizer.getVoices();
		for (Voice voice : voices) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ConfigWriter out = new ConfigWriter(byteArrayOutputStream, ConfigWriter.Modes.BINARY);
			voice._layers[layerFrom].save("", out);
			out.close();

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
			voice._layers[layerTo].load(new StreamReader(byteArrayInputStream), Rack.getFormat(), true);
		}
		_rack.resume();
		setChanged();
	}

	/**
	 * swaps layers 1 and 2 and inverses layer balance
	 */
	public void swapLayers() throws IOException {
		// There is no early return, and both layers are saved before either is loaded.
		_rack.pause();
		final Voice[] voices = _synthesizer.getVoices();
		for (Voice voice : voices) {
			ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
			ConfigWriter out1 = new ConfigWriter(byteArrayOutputStream1, ConfigWriter.Modes.BINARY);
			voice._layers[0].save("", out1);
			out1.close();

			ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
			ConfigWriter out2 = new ConfigWriter(byteArrayOutputStream2, ConfigWriter.Modes.BINARY);
			voice._layers[1].save("", out2);
			out2.close();

			ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(byteArrayOutputStream1.toByteArray());
			ByteArrayInputStream byteArrayInputStream2 = new ByteArrayInputStream(byteArrayOutputStream2.toByteArray());

			voice._layers[0].load(new StreamReader(byteArrayInputStream2), Rack.getFormat(), true);
			voice._layers[1].load(new StreamReader(byteArrayInputStream1), Rack.getFormat(), true);
		}
		// Negating the balance keeps the same mix after the swap: -0.5, which leans to layer 1,
		// becomes 0.5, which leans to the new layer 2 holding the same sound. This call runs while
		// the rack is paused and makes its own setChanged call, so setChanged runs twice.
		setLayer12Balance(-getLayer12Balance());
		_rack.resume();
		setChanged();
	}


	public Rack getRack() {
		return _rack;
	}

	public Keyboard getKeyboard() {
		return _keyboard;
	}

	public MidiInDevices getMidiInDevices() {
		return _midiInDevices;
	}

	/**
	 * gets currently displayed synthesizer layer (0 or 1)
	 */
	public int getDisplayedLayer() {
		// Reads the single element of _currentLayer, which setCurrentLayer writes.
		return _currentLayer[0];
	}

	/**
	 * Returns the field arrays themselves rather than copies, so writing into the result changes
	 * the current layer or the both-layers list.
	 */
	public int[] getEditLayers() {
		if (_editBothLayers)
			return _allLayers;
		else
			return _currentLayer;
	}

	/**
	 * Only affects operations that call getEditLayers: filter and filter-envelope copy and swap.
	 * Layer, arp and drum operations ignore it.
	 */
	public void setEditBothLayers(boolean editBothLayers) {
		_editBothLayers = editBothLayers;
	}

	/**
	 * No range check; the index is used directly as a voice layer index by later edits.
	 */
	public void setCurrentLayer(int layer) {
		_currentLayer[0] = layer;
	}

	public void setChanged() {
		// Each mutating method in this class ends with this call.
		_rack.setChanged();
	}


	/**
	 * Accessors for the sub-bridges created in the constructor; each returns the same instance
	 * every time.
	 */
	public BridgeToOsc getBridgeToOsc() {
		return _bridgeToOsc;
	}

	public BridgeToFilters getBridgeToFilters() {
		return _bridgeToFilters;
	}

	public BridgeToVda getBridgeToVda() {
		return _bridgeToVda;
	}

	public BridgeToPitch getBridgeToPitch() {
		return _bridgeToPitch;
	}

	public BridgeToModifiers getBridgeToModifiers() {
		return _bridgeToModifiers;
	}

	public BridgeToHarmonics getBridgeToHarmonics() {
		return _bridgeToHarmonics;
	}

	public BridgeToArp getBridgeToArp() {
		return _bridgeToArp;
	}

	public BridgeToDrums getBridgeToDrums() {
		return _bridgeToDrums;
	}

	public BridgeToEffects getBridgeToEffects() {
		return _bridgeToEffects;
	}


	/**
	 * Kept as a one-element array so getEditLayers can return it directly as a list of layers to
	 * edit.
	 */
	private final int[] _currentLayer = new int[] { 0 }; // 0 or 1
	private final int[] _allLayers = new int[] { 0, 1 };
	/**
	 * Defaults to editing only the current layer.
	 */
	private boolean _editBothLayers = false;
	private final DrumMachine _drumMachine;
	private final SynthesizerMidiInstrument _midiCommandsListener;
	private final MidiInDevices _midiInDevices;
	private final Controllers _controllers;
}
