/*
 * Wraps the shared MIDI instrument for one registered user and passes calls through only while the
 * manager keeps this user enabled. Otherwise calls are dropped, preset loads return false and the
 * status reads PAUSED. Reserve and release go back to the manager with this user's ID, and the
 * manager then sets every user's enabled and reserved flags.
 */
package galderio.sharedInstrument;

import javax.sound.midi.MidiMessage;

import galderio.midi.IMidiInstrument;

class TurnableMidiInstrument implements IMidiInstrument {
	
	public TurnableMidiInstrument(SharedInstrumentManager manager, int userId, IMidiInstrument sharedInstrument) {
		_manager = manager;
		_userId = userId;
		_sharedInstrument = sharedInstrument;
	}
	
	public void send(MidiMessage midiMessage, long timeStamp) {
		if (_enabled) _sharedInstrument.send(midiMessage, timeStamp);
	}

	public void close() {
		if (_enabled) _sharedInstrument.close();
	}

	public void releaseAllNotes() {
		if (_enabled) _sharedInstrument.releaseAllNotes();
	}
	public void resetInstrument() {
		if (_enabled) _sharedInstrument.resetInstrument();
	}
	
	public boolean loadLocalPreset(int presetIndex, String bankName) {
		if (_enabled) return _sharedInstrument.loadLocalPreset(presetIndex, bankName);
		return false;
	}
	
	public boolean loadRemotePreset(int presetIndex, byte[] byteData) {
		if (_enabled) return _sharedInstrument.loadRemotePreset(presetIndex, byteData);
		return false;
	}

	public States getInstrumentStatus() {
		if (_enabled) return _sharedInstrument.getInstrumentStatus();
		return States.PAUSED;
	}
	
	//Instrument manager's methods
	
	@Override
  public boolean reserveInstrument() {
		// Returns true only when forwarded. The manager disables this wrapper while another user
		// holds the reservation, so then nothing changes.
		if (_enabled) {
			_manager.reserveInstrumentForUser(_userId);
			return true;
		}
	  return false;
  }
	@Override
  public void releaseInstrument() throws InstrumentUserNotFoundException {
		// A disabled wrapper ignores this. The manager itself acts only if this user holds the
		// reservation.
		if (_enabled) _manager.releaseInstrumentFromUser(_userId);
	}

	public void setEnabled(boolean isEnabled) {
		_enabled = isEnabled;
	}
	
	public boolean isEnabled() {
		return _enabled;
	}
	
	public void setReserved(boolean isReserved) {
		_isReserved = isReserved;
	}
	
	public boolean isReserved() {
		return _isReserved;
	}

	//private fields

	private final SharedInstrumentManager _manager;
	private final int _userId;
	private final IMidiInstrument _sharedInstrument;
	private boolean _enabled = true;
	private boolean _isReserved = false;
}
