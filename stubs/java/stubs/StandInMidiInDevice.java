/*
 * Stand-in for a MIDI IN port (javax.sound.midi.MidiDevice with one transmitter, no receivers).
 * Each time it is open and its transmitter has a receiver, it plays the Standard MIDI File named by
 * the system property stubs.midiInFile to that receiver at the file's own timing (120 bpm until a
 * tempo event says otherwise), then stays silent. With the property unset it sends nothing.
 * With -Dstubs.midiClock=1 it also sends MIDI clock as a sequencer does: Start with the file's first
 * event, 24 Timing Clock messages per quarter note at the file's tempo (files timed in quarter notes
 * only), and Stop after its last event.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.midi.Transmitter;

public class StandInMidiInDevice implements MidiDevice {

    public static final String FILE_PROPERTY = "stubs.midiInFile";
    public static final String CLOCK_PROPERTY = "stubs.midiClock";

    private final MidiDevice.Info _info = new StandInMidiInDeviceInfo();
    private final Transmitter _transmitter = new StandInTransmitter();
    private volatile boolean _open = false;
    private volatile Receiver _receiver = null;
    /** The playing thread of the current opening, kept after it ends so the file plays once. */
    private Thread _thread = null;

    @Override
    public MidiDevice.Info getDeviceInfo() {
        return _info;
    }

    @Override
    public synchronized void open() {
        _open = true;
        startPlaying();
    }

    /**
     * Leaves the transmitter and its receiver in place, so the receiver is still set at the next
     * open and the file plays again. In Java Sound, MidiDevice.close also closes the device's
     * transmitters.
     */
    @Override
    public synchronized void close() {
        _open = false;
        if (_thread != null) {
            _thread.interrupt();
            _thread = null;
        }
    }

    @Override
    public boolean isOpen() {
        return _open;
    }

    @Override
    public long getMicrosecondPosition() {
        return -1;
    }

    @Override
    public int getMaxReceivers() {
        return 0;
    }

    @Override
    public int getMaxTransmitters() {
        return 1;
    }

    @Override
    public Receiver getReceiver() throws MidiUnavailableException {
        throw new MidiUnavailableException("the stand-in MIDI IN device has no receiver");
    }

    @Override
    public List<Receiver> getReceivers() {
        return List.of();
    }

    /**
     * Hands out the same transmitter on every call, so a second caller's setReceiver replaces the
     * first caller's receiver. A Java Sound MIDI IN port usually gives each call a new
     * transmitter.
     */
    @Override
    public Transmitter getTransmitter() {
        return _transmitter;
    }

    /**
     * Always lists the one transmitter, even before getTransmitter is called. In Java Sound, this
     * list holds only the transmitters currently open.
     */
    @Override
    public List<Transmitter> getTransmitters() {
        return List.of(_transmitter);
    }

    private synchronized void startPlaying() {
        String fileName = System.getProperty(FILE_PROPERTY);
        if (_open && _receiver != null && _thread == null && fileName != null) {
            _thread = new Thread(() -> play(new File(fileName)), "Stand-in MIDI IN device");
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    private void play(File file) {
        try {
            Sequence sequence = MidiSystem.getSequence(file);
            List<MidiEvent> events = new ArrayList<>();
            for (Track track : sequence.getTracks()) {
                for (int i = 0; i < track.size(); i++) {
                    events.add(track.get(i));
                }
            }
            // stable, so events at the same tick keep their order
            events.sort(Comparator.comparingLong(MidiEvent::getTick));
            boolean ppq = sequence.getDivisionType() == Sequence.PPQ;
            if (ppq && "1".equals(System.getProperty(CLOCK_PROPERTY)) && !events.isEmpty()) {
                long first = events.get(0).getTick();
                long last = events.get(events.size() - 1).getTick();
                events.add(0, new MidiEvent(new ShortMessage(ShortMessage.START), first));
                double ticksPerClock = sequence.getResolution() / 24.0;
                for (int clock = 1; first + Math.round(clock * ticksPerClock) <= last; clock++) {
                    events.add(new MidiEvent(new ShortMessage(ShortMessage.TIMING_CLOCK), first + Math.round(clock * ticksPerClock)));
                }
                events.add(new MidiEvent(new ShortMessage(ShortMessage.STOP), last));
                events.sort(Comparator.comparingLong(MidiEvent::getTick));
            }
            double microsPerTick = ppq ? 500000.0 / sequence.getResolution() : 1e6 / (sequence.getDivisionType() * sequence.getResolution());
            double micros = 0;
            long tick = 0;
            long start = System.nanoTime();
            for (MidiEvent event : events) {
                micros += (event.getTick() - tick) * microsPerTick;
                tick = event.getTick();
                MidiMessage message = event.getMessage();
                if (message instanceof MetaMessage) {
                    byte[] data = ((MetaMessage) message).getData();
                    if (ppq && ((MetaMessage) message).getType() == 0x51 && data.length == 3) { // tempo, microseconds per quarter note
                        microsPerTick = ((data[0] & 0xff) << 16 | (data[1] & 0xff) << 8 | (data[2] & 0xff)) / (double) sequence.getResolution();
                    }
                    continue;
                }
                long wait = start + (long) (micros * 1000) - System.nanoTime();
                if (wait > 0) {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                }
                Receiver receiver = _receiver;
                if (Thread.currentThread().isInterrupted() || receiver == null) {
                    return;
                }
                receiver.send(message, -1);
            }
        } catch (InterruptedException ex) {
            // closed while playing
        } catch (InvalidMidiDataException | IOException ex) {
            ex.printStackTrace();
        }
    }

    private class StandInTransmitter implements Transmitter {
        @Override
        public void setReceiver(Receiver receiver) {
            _receiver = receiver;
            startPlaying();
        }

        @Override
        public Receiver getReceiver() {
            return _receiver;
        }

        @Override
        public void close() {
            _receiver = null;
        }
    }

    private static class StandInMidiInDeviceInfo extends MidiDevice.Info {
        private StandInMidiInDeviceInfo() {
            super("Stand-in MIDI IN device", "stubs", "Plays the MIDI file named by -D" + FILE_PROPERTY, "1.0");
        }
    }
}
