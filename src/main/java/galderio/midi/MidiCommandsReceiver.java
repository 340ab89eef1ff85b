/*
 * Adapts a javax.sound.midi Receiver to IMidiCommandsListener: send looks at the raw bytes of each
 * message, picks the command by message length and status byte, and calls the matching listener
 * method with the channel and data bytes split out. Status bytes it does not recognise are dropped
 * silently.
 */
package galderio.midi;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

public class MidiCommandsReceiver implements Receiver {
	
	private final IMidiCommandsListener _midiCommandsListener;
	
	public MidiCommandsReceiver(IMidiCommandsListener midiCommandsListener) {
		_midiCommandsListener = midiCommandsListener;
	}
	
	@Override
	public void send(MidiMessage message, long timeStamp) {
		byte[] data = message.getMessage();
		int command;
		switch (data.length) {
		case 1:
			command = data[0] & 0xff;
			switch (command) {
			case 0xf8: // timing clock
				_midiCommandsListener.receiveClock(timeStamp);
				break;
			case 0xfa: // start
				_midiCommandsListener.receiveStart(timeStamp);
				break;
			case 0xfb: // continue
				_midiCommandsListener.receiveContinue(timeStamp);
				break;
			case 0xfc: // stop
				_midiCommandsListener.receiveStop(timeStamp);
				break;
			case 0xff: // reset
				_midiCommandsListener.receiveReset(timeStamp);
				break;
			}
			break;
		case 2:
			// The upper nibble is the command and the lower nibble the channel, so status 0x93
			// gives command 0x90 on channel 3.
			command = data[0] & 0xf0;
			switch (command) {
			case 0xc0: // program change
				_midiCommandsListener.receiveProgramChange(data[0] & 0x0f, data[1], timeStamp);
				break;
			case 0xd0: // channel pressure
				_midiCommandsListener.receiveAftertouch(data[0] & 0x0f, data[1], timeStamp);
				break;
			}
			break;
		case 3:
			command = data[0] & 0xf0;
			switch (command) {
			case 0xb0: // control change
				_midiCommandsListener.receiveControl(data[0] & 0x0f, data[1], data[2], timeStamp);
				break;
			case 0x90: // note on
				_midiCommandsListener.receiveNoteOn(data[0] & 0x0f, data[1], data[2], timeStamp);
				break;
			case 0x80: // note off
				_midiCommandsListener.receiveNoteOff(data[0] & 0x0f, data[1], data[2], timeStamp);
				break;
			case 0xe0: // pitch bend
				// The two 7-bit data bytes form one 14-bit value, low byte first: bytes 0x00 and
				// 0x40 give 0x40<<7 = 8192, the centre position.
				_midiCommandsListener.receiveBender(data[0] & 0x0f, (data[1] & 0x7f) | ((data[2] & 0x7f) << 7), timeStamp);
				break;
			case 0xa0: // polyphonic key pressure
				_midiCommandsListener.receivePolyAftertouch(data[0] & 0x0f, data[1], data[2], timeStamp);
				break;
			}
			break;
		
		// Messages of any other length reach the listener only if they begin with the system
		// exclusive status 0xF0, and the whole array, status byte included, is passed on.
		default:
			// system exclusive
			if ((data[0] & 0xff) == 0xf0) {
				_midiCommandsListener.receiveSystemExclusive(data, timeStamp);
			}
			break;
		}
	}

	@Override
	public void close() {}
	
	public void releaseAllNotes() {
		_midiCommandsListener.releaseAllNotes();
	}
}
