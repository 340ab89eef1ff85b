/*
 * Stand-in for a MIDI IN port seen through Java Sound (javax.sound.midi): offers the one device of
 * StandInMidiInDevice, so that MidiSystem.getMidiDeviceInfo lists it and MidiSystem.getMidiDevice
 * returns it. Registered in META-INF/services/javax.sound.midi.spi.MidiDeviceProvider.
 */
package stubs;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StandInMidiDeviceProvider extends MidiDeviceProvider {

    private static final StandInMidiInDevice DEVICE = new StandInMidiInDevice();

    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] {DEVICE.getDeviceInfo()};
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        if (!DEVICE.getDeviceInfo().equals(info)) {
            throw new IllegalArgumentException("not the stand-in MIDI IN device: " + info);
        }
        return DEVICE;
    }
}
