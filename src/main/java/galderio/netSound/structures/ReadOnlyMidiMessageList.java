/*
 * Exposes a MIDI message list that same-package code can fill but public callers can neither
 * extend nor encode.
 */
package galderio.netSound.structures;

import javax.sound.midi.MidiMessage;

import galderio.netSound.NetSoundException;

public class ReadOnlyMidiMessageList extends MidiMessageList {
    /**
     * Package-private, so only same-package code appends here, wrapping each message and its
     * offset in a TimedMidiMessage.
     */
    @Override
    void hardAddMidiMessage(MidiMessage message, long timeOffset) {
        _list.add(new TimedMidiMessage(message, timeOffset));
    }

    @Override
    public void addMidiMessage(MidiMessage message, long timeOffset) {
        throw new IllegalArgumentException("Cannot use for read-only MIDI data");
    }
    
    @Override
    public byte[] toData7() throws NetSoundException {
        throw new IllegalArgumentException("Cannot use for read-only MIDI data");
    }
}
