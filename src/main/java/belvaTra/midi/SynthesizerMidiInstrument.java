/*
 * Turns incoming MIDI into actions on a Keyboard, a set of Controllers and an arpeggiator's tempo
 * generator. Each message passed to send goes to a MidiCommandsReceiver built around the inner
 * listener, which calls that listener's receive methods. Those methods read the outer instance's
 * filter settings (enabled flag, channel, key range, octave shift, velocity mode, sustain
 * acceptance) and its per-source Controller lists, so changes made through the setters and
 * add/remove methods apply to the next message. init sets default settings, and save and load
 * persist six of them in one fixed order.
 */
package belvaTra.midi;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

import galderio.arp.Arp;
import galderio.midi.IMidiCommandsListener;
import galderio.midi.IMidiInstrument;
import galderio.midi.MidiCommandsReceiver;
import galderio.polyphonyManager.Hit;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.Keyboard;
import belvaTra.Rack;
import belvaTra.controller.Controller;

public class SynthesizerMidiInstrument implements IMidiInstrument {

	/**
	 * Inner listener that holds the keyboard, arp and rack; it has no filter state of its own and
	 * reads the outer fields on every call.
	 */
	private final SynthesizerMidiCommandsListener _synthesizerMidiCommandsListener;
	private final Receiver _receiver;
	
	public SynthesizerMidiInstrument(final Keyboard keyboard, Arp arp, Rack rack) {
		_synthesizerMidiCommandsListener = new SynthesizerMidiCommandsListener(keyboard, arp, rack);
		_receiver = new MidiCommandsReceiver(_synthesizerMidiCommandsListener);
	}

	@Override
	public void send(MidiMessage message, long timeStamp) {
		// Every message goes through the receiver, which calls back into the listener's receive
		// methods.
		_receiver.send(message, timeStamp);
	}

	@Override
	public void close() {}

	@Override
	public void releaseAllNotes() {
		_synthesizerMidiCommandsListener.releaseAllNotes();
	}

	@Override
	public void resetInstrument() {
		_synthesizerMidiCommandsListener.resetInstrument();
	}

	@Override
	public boolean loadLocalPreset(int timbreId, String presetName) {
		return false;
	}

	@Override
	public boolean loadRemotePreset(int timbreId, byte[] presetData) {
		return false;
	}

	@Override
	public States getInstrumentStatus() {
		return States.READY;
	}

	@Override
	public boolean reserveInstrument() {
		throw new IllegalArgumentException();
	}

	@Override
	public void releaseInstrument() {
		throw new IllegalArgumentException();
	}

	/**
	 * A value of -1 means omni and accepts every channel; any other value must equal the incoming
	 * channel exactly.
	 */
	public void setAcceptedChannel(int acceptedChannel) {
		_acceptedChannel = acceptedChannel;
	}

	public int getAcceptedChannel() {
		return _acceptedChannel;
	}

	/**
	 * The key range is inclusive and is checked against the raw incoming note, before octave shift
	 * or left-handed mirroring.
	 */
	public int getKeyRangeBottom() {
		return _keyRangeBottom;
	}

	public void setKeyRangeBottom(int keyRangeBottom) {
		_keyRangeBottom = keyRangeBottom;
	}

	public int getKeyRangeTop() {
		return _keyRangeTop;
	}

	public void setKeyRangeTop(int keyRangeTop) {
		_keyRangeTop = keyRangeTop;
	}

	public boolean isEnableVelocity() {
		return _enableVelocity;
	}

	public void setEnableVelocity(boolean enableVelocity) {
		_enableVelocity = enableVelocity;
	}

	/**
	 * Measured in octaves; the listener multiplies it by 12 semitones.
	 */
	public int getOctaveShift() {
		return _octaveShift;
	}

	public void setOctaveShift(int octaveShift) {
		_octaveShift = octaveShift;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	/**
	 * When false, note, controller and clock messages are all dropped, but releaseAllNotes and
	 * resetInstrument still act.
	 */
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public boolean isAcceptSustainPedal() {
		return _acceptSustainPedal;
	}

	public void setAcceptSustainPedal(boolean acceptSustainPedal) {
		_acceptSustainPedal = acceptSustainPedal;
	}

	/**
	 * The contains check keeps a controller from being added twice to the same list, so it gets
	 * each value once per source. The same controller may still sit in several lists. All the add
	 * methods below work the same way.
	 */
	public void addBenderController(Controller controller) {
		if(!_benderControllers.contains(controller)) {
			_benderControllers.add(controller);
		}
	}

	public void addVolumeController(Controller controller) {
		if(!_volumeControllers.contains(controller)) {
			_volumeControllers.add(controller);
		}
	}

	public void addAftertouchController(Controller controller) {
		if(!_aftertouchControllers.contains(controller)) {
			_aftertouchControllers.add(controller);
		}
	}

	public void addModulationController(Controller controller) {
		if(!_modulationControllers.contains(controller)) {
			_modulationControllers.add(controller);
		}
	}

	public void addBreathController(Controller controller) {
		if(!_breathControllers.contains(controller)) {
			_breathControllers.add(controller);
		}
	}

	public void addFootController(Controller controller) {
		if(!_footControllers.contains(controller)) {
			_footControllers.add(controller);
		}
	}

	public void addExpressionController(Controller controller) {
		if(!_expressionControllers.contains(controller)) {
			_expressionControllers.add(controller);
		}
	}

	public void addGeneral1Controller(Controller controller) {
		if(!_general1Controllers.contains(controller)) {
			_general1Controllers.add(controller);
		}
	}

	public void addGeneral2Controller(Controller controller) {
		if(!_general2Controllers.contains(controller)) {
			_general2Controllers.add(controller);
		}
	}

	public void addGeneral3Controller(Controller controller) {
		if(!_general3Controllers.contains(controller)) {
			_general3Controllers.add(controller);
		}
	}

	public void addGeneral4Controller(Controller controller) {
		if(!_general4Controllers.contains(controller)) {
			_general4Controllers.add(controller);
		}
	}

	public void addSustainPedalController(Controller controller) {
		if(!_sustainPedalControllers.contains(controller)) {
			_sustainPedalControllers.add(controller);
		}
	}

	/**
	 * Removes the controller from every source list. A single remove per list is enough because
	 * the add methods never store duplicates.
	 */
	public void removeController(Controller controller) {
		_benderControllers.remove(controller);
		_volumeControllers.remove(controller);
		_aftertouchControllers.remove(controller);
		_modulationControllers.remove(controller);
		_breathControllers.remove(controller);
		_footControllers.remove(controller);
		_expressionControllers.remove(controller);
		_general1Controllers.remove(controller);
		_general2Controllers.remove(controller);
		_general3Controllers.remove(controller);
		_general4Controllers.remove(controller);
		_sustainPedalControllers.remove(controller);
	}

	/**
	 * Restores default filter settings only; _enabled and the controller lists are left as they
	 * are.
	 */
	public void init() {
		_acceptedChannel = -1;	// omni
		_keyRangeBottom = 0;
		_keyRangeTop = 127;
		_enableVelocity = true;
		_acceptSustainPedal = true;
		_octaveShift = 0;
	}

	/**
	 * The prefix must be empty or end in '.', so "midi1." gives keys such as
	 * "midi1.acceptedChannel". The write order must match the read order in load.
	 */
	public synchronized void save(String prefix, ConfigWriter out) throws IOException {
		if(!prefix.equals("") && !prefix.endsWith(".")) {
			throw new IllegalArgumentException("Prefix must end with '.'");
		}
		out.writeShortInt(prefix + "acceptedChannel", _acceptedChannel);
		out.writeShortInt(prefix + "keyRangeBottom", _keyRangeBottom);
		out.writeShortInt(prefix + "keyRangeTop", _keyRangeTop);
		out.writeBoolean(prefix + "enableVelocity", _enableVelocity);
		out.writeBoolean(prefix + "acceptSustainPedal", _acceptSustainPedal);
		out.writeShortInt(prefix + "octaveShift", _octaveShift);
	}
	
	/**
	 * Reads the six values in the same order save writes them. With set false, every value is
	 * still read, so the stream stays in step for whatever follows, but nothing is applied.
	 */
	public void load(StreamReader in, int format, boolean set) throws IOException {
		int i = in.readShortInt();
		if(set) {
			// Values above 32767 are taken as negative 16-bit numbers, so 65535 becomes -1. Any
			// negative channel is then forced to -1 (omni), so 65534 gives -2 and then -1.
			if(i > 32767) {
				i = i - 65536;
			}
			if(i < 0) {
				i = -1;
			}
			_acceptedChannel = i;
		}
		// The key range bounds get no sign conversion; they are stored as read.
		i = in.readShortInt();
		if(set) {
			_keyRangeBottom = i;
		}
		i = in.readShortInt();
		if(set) {
			_keyRangeTop = i;
		}
		boolean b = in.readBoolean();
		if(set) {
			_enableVelocity = b;
		}
		b = in.readBoolean();
		if(set) {
			_acceptSustainPedal = b;
		}
		i = in.readShortInt();
		if(set) {
			// Same 16-bit sign conversion as the channel, so 65535 loads as an octave shift of -1.
			// Other negatives are kept as they are.
			if(i > 32767) {
				i = i - 65536;
			}
			_octaveShift = i;
		}
	}

	/**
	 * Receives the parsed MIDI callbacks and applies the outer instance's filters before acting on
	 * the keyboard, the controllers or the tempo generator.
	 */
	private class SynthesizerMidiCommandsListener implements IMidiCommandsListener {

		private final Keyboard _keyboard;
		private final Arp _arp;
		private final Rack _rack;
		
		private SynthesizerMidiCommandsListener(Keyboard keyboard, Arp arp, Rack rack) {
			_keyboard = keyboard;
			_arp = arp;
			_rack = rack;
		}
		
		public void receiveNoteOff(int channel, int note, int velocity, long timeStamp) {
			if(_enabled && (_acceptedChannel == -1 || channel == _acceptedChannel)) {  // -1 --> omni
				if(note >= _keyRangeBottom && note <= _keyRangeTop) {
					// Example: note 60 with an octave shift of -1 gives 48. In left-handed mode,
					// 124 - 48 gives 76.
					int shiftNote = note + _octaveShift * 12;
					if(_keyboard.isLeftHanded()) {
						shiftNote = 124 - shiftNote;
					}
					// Notes shifted outside 0..127 are dropped, so note 120 with a shift of +1
					// gives 132 and is ignored.
					if(shiftNote >= 0 && shiftNote <= 127) {
						_keyboard.releaseKey(shiftNote);
					}
				}
			}
		}
		
		public void receiveNoteOn(int channel, int note, int velocity, long timeStamp) {
			if(_enabled && (_acceptedChannel == -1 || channel == _acceptedChannel)) {  // -1 --> omni
				if(note >= _keyRangeBottom && note <= _keyRangeTop) {
					// Same shift and mirror as receiveNoteOff, so a note-off releases the very key
					// its note-on pressed.
					int shiftNote = note + _octaveShift * 12;
					if(_keyboard.isLeftHanded()) {
						shiftNote = 124 - shiftNote;
					}
					if(velocity == 0) {
						// velocity 0 is also note off, dropped outside 0..127 as in receiveNoteOff
						if(shiftNote >= 0 && shiftNote <= 127) {
							_keyboard.releaseKey(shiftNote);
						}
					} else {
						Hit hit;
						// Velocity is scaled to 0..1, so 100 gives about 0.787. When velocity is
						// disabled, the keyboard's manual velocity is used for every note.
						if(_enableVelocity) {
							hit = new Hit(shiftNote, (float) velocity / 127F);
						} else {
							hit = new Hit(shiftNote, _keyboard.getManualVelocity());
						}
						// On this path the range check is left to Hit, while the release paths
						// check 0..127 directly.
						if(!hit.isKeyOutOfRange()) {
							_keyboard.pressKey(hit);
						}
					}
				}
			}
		}
		
		public void receiveBender(int channel, int value, long timeStamp) {
			if(_enabled && (_acceptedChannel == -1 || channel == _acceptedChannel)) {  // -1 --> omni
				// The 14-bit bender value 0..16383 is scaled to 0..1, so the centre value 8192
				// gives about 0.5.
				float fvalue = (float)value / 16383F;
				for(Controller controller : _benderControllers) {
					controller.control(fvalue);
				}
			}
		}
		
		public void receiveControl(int channel, int control, int value, long timeStamp) {
			if(_enabled && (_acceptedChannel == -1 || channel == _acceptedChannel)) {  // -1 --> omni
				float fvalue;
				// Each handled controller number scales its 0..127 value to 0..1 and passes it to
				// every controller in the matching list. Numbers not listed are ignored.
				switch(control) {
				case 1:		// Modulation
					fvalue = (float)value / 127F;
					for(Controller controller : _modulationControllers) {
						controller.control(fvalue);
					}
					break;
				case 2:		// Breath
					fvalue = (float)value / 127F;
					for(Controller controller : _breathControllers) {
						controller.control(fvalue);
					}
					break;
				case 4:		// Foot
					fvalue = (float)value / 127F;
					for(Controller controller : _footControllers) {
						controller.control(fvalue);
					}
					break;
				case 7:		// Volume
					fvalue = (float)value / 127F;
					for(Controller controller : _volumeControllers) {
						controller.control(fvalue);
					}
					break;
				case 11:	// Expression
					fvalue = (float)value / 127F;
					for(Controller controller : _expressionControllers) {
						controller.control(fvalue);
					}
					break;
				case 16:	// General Purpose Controller 1
					fvalue = (float)value / 127F;
					for(Controller controller : _general1Controllers) {
						controller.control(fvalue);
					}
					break;
				case 17:	// General Purpose Controller 2
					fvalue = (float)value / 127F;
					for(Controller controller : _general2Controllers) {
						controller.control(fvalue);
					}
					break;
				case 18:	// General Purpose Controller 3
					fvalue = (float)value / 127F;
					for(Controller controller : _general3Controllers) {
						controller.control(fvalue);
					}
					break;
				case 19:	// General Purpose Controller 4
					fvalue = (float)value / 127F;
					for(Controller controller : _general4Controllers) {
						controller.control(fvalue);
					}
					break;
				case 64:	// Hold Pedal
					// accept sustain pedal depending on user setting
					if(_acceptSustainPedal) {
						// Sustain is on for values of 64 and above, so 64 turns it on and 63 turns
						// it off.
						_keyboard.setSustain(value > 63);
					}

					// inform Controllers REGARDLESS of user setting being accepted or not!
					// (so the user can assign other things than Hold/Sustain if Keyboard doesn't
					// accept the Hold/Sustain pedal!)
					fvalue = (float)value / 127F;
					for(Controller controller : _sustainPedalControllers) {
						controller.control(fvalue);
					}
					break;
				// Releases every note no matter what value the message carries.
				case 123:	// All Notes Off
					_keyboard.releaseAllNotes();
					break;
				}
			}
		}
		
		public void receiveAftertouch(int channel, int value, long timeStamp) {
			if(_enabled && (_acceptedChannel == -1 || channel == _acceptedChannel)) {  // -1 --> omni
				// Channel aftertouch only; per-note aftertouch is ignored below.
				float fvalue = (float)value / 127F;
				for(Controller controller : _aftertouchControllers) {
					controller.control(fvalue);
				}
			}
		}
		
		/**
		 * These message types are received but have no effect.
		 */
		public void receivePolyAftertouch(int channel, int note, int value, long timeStamp) {}
		public void receiveProgramChange(int channel, int value, long timeStamp) {}
		public void receiveSystemExclusive(byte[] data, long timeStamp) {}
		public void receiveSongPosition(int value, long timeStamp) {}
		public void receiveSongSelect(int value, long timeStamp) {}
		public void receiveTuneRequest(long timeStamp) {}

		/**
		 * Transport and clock messages carry no channel, so only the enabled flag gates them
		 * before they go to the arp's tempo generator.
		 */
		public void receiveStart(long timeStamp) {
			if(_enabled) {
				_arp.getTempoGenerator().midiStart();
			}
		}
		
		public void receiveStop(long timeStamp) {
			if(_enabled) {
				_arp.getTempoGenerator().midiStop();
			}
		}
		
		public void receiveContinue(long timeStamp) {
			if(_enabled) {
				_arp.getTempoGenerator().midiContinue();
			}
		}
		
		public void receiveClock(long timeStamp) {
			if(_enabled) {
				_arp.getTempoGenerator().midiClock();
			}
		}
		
		/**
		 * Called through the outer releaseAllNotes; it is not gated by _enabled.
		 */
		public void releaseAllNotes() {
			_keyboard.releaseAllNotes();
		}

		public void receiveReset(long timeStamp) {
			// ignored
		}
		
		public void receiveActiveSensing(long timeStamp) {
			// ignored
		}
		
		/**
		 * Reinitializes the rack. This instrument's own filter settings are left untouched.
		 */
		public void resetInstrument() {
			_rack.init();
		}
	}

	/**
	 * Starts as true and is not part of save or load, so it resets to true with each new instance.
	 */
	private boolean _enabled = true;	// not saved in config
	/**
	 * One list per MIDI source. Controllers are called in the order they were added.
	 */
	private final List<Controller> _benderControllers = new LinkedList<Controller>();
	private final List<Controller> _volumeControllers = new LinkedList<Controller>();
	private final List<Controller> _aftertouchControllers = new LinkedList<Controller>();
	private final List<Controller> _modulationControllers = new LinkedList<Controller>();
	private final List<Controller> _breathControllers = new LinkedList<Controller>();
	private final List<Controller> _footControllers = new LinkedList<Controller>();
	private final List<Controller> _expressionControllers = new LinkedList<Controller>();
	private final List<Controller> _general1Controllers = new LinkedList<Controller>();
	private final List<Controller> _general2Controllers = new LinkedList<Controller>();
	private final List<Controller> _general3Controllers = new LinkedList<Controller>();
	private final List<Controller> _general4Controllers = new LinkedList<Controller>();
	private final List<Controller> _sustainPedalControllers = new LinkedList<Controller>();
	/**
	 * Until init or load runs, these fields hold Java defaults: channel 0 only, key range 0..0,
	 * velocity and sustain acceptance off, and no shift.
	 */
	private int _acceptedChannel;
	private int _keyRangeBottom;
	private int _keyRangeTop;
	private boolean _enableVelocity;
	private boolean _acceptSustainPedal;
	private int _octaveShift;
}
