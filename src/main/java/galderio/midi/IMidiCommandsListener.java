/*
 * Callback set for decoded MIDI input: one method per channel voice, system common and real-time
 * message, each given the parsed fields and the arrival time stamp, plus releaseAllNotes for
 * silencing sounding notes.
 */
package galderio.midi;

public interface IMidiCommandsListener {
	void receiveNoteOff(int channel, int note, int velocity, long timeStamp);
	void receiveNoteOn(int channel, int note, int velocity, long timeStamp);
	void receivePolyAftertouch(int channel, int note, int pressure, long timeStamp);
	void receiveControl(int channel, int controller, int value, long timeStamp);
	void receiveProgramChange(int channel, int program, long timeStamp);
	void receiveAftertouch(int channel, int pressure, long timeStamp);
	/**
	 * value is the 14-bit bend as MidiCommandsReceiver builds it, 0 to 16383 with 8192 at the
	 * centre.
	 */
	void receiveBender(int channel, int value, long timeStamp);
	void receiveSystemExclusive(byte[] message, long timeStamp);
	void receiveSongPosition(int position, long timeStamp);
	void receiveSongSelect(int song, long timeStamp);
	void receiveTuneRequest(long timeStamp);
	void receiveClock(long timeStamp);
	void receiveStart(long timeStamp);
	void receiveContinue(long timeStamp);
	void receiveStop(long timeStamp);
	void receiveActiveSensing(long timeStamp);
	void receiveReset(long timeStamp);
	void releaseAllNotes();
}
