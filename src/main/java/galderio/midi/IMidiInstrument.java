package galderio.midi;

import javax.sound.midi.Receiver;

/**
 * A MIDI Receiver that also loads presets and reports its state, so callers can check whether it
 * is ready before sending.
 */
public interface IMidiInstrument extends Receiver {
	void releaseAllNotes();
	void resetInstrument();
	/**
	 * Load a local preset
	 * @param presetPath Fullname of preset to load
	 */
	boolean loadLocalPreset(int presetIndex, String presetPath);
	/**
	 * presetData holds the preset content itself, not a path.
	 */
	boolean loadRemotePreset(int presetIndex, byte[] presetData);
	
	enum States {
		READY,
		PAUSED,
		LOADING,
		ERROR
	}

	States getInstrumentStatus();
	
	//** Use in a case when we need to reserve an instrument resource.
	boolean reserveInstrument() throws Exception;
	//** Releases once reserved resource
	void releaseInstrument() throws Exception;
}
