/*
 * Stand-in for a NetSound sender, the other program that plays the synthesizer over the network
 * (none is here). It connects to the NetSound receiver, reserves the instrument, plays the given
 * notes for one second, requests the audio in chunks while they sound and fade out, writes the
 * audio to a WAV file and says it is closing. It prints the peak level of the audio.
 *
 * java -cp BelvaTra.jar:BelvaTra-stubs.jar stubs.NetSoundSender <host> <port> <notes, e.g. 60,64,67> <WAV file>
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import javax.sound.midi.ShortMessage;

import galderio.netSound.DataForSending;
import galderio.netSound.NetDataReader;
import galderio.netSound.WhatToSend;
import galderio.netSound.structures.AudioData;
import galderio.netSound.structures.DataInArray;
import galderio.netSound.structures.EntryOfProperties;
import galderio.netSound.structures.NetSoundPacket;
import galderio.netSound.structures.PropertiesAsData;
import galderio.realTimeAudio.WavObjectWriter;

public class NetSoundSender {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHUNK = SAMPLE_RATE / 10; // samples per audio request
    private static final int NOTE_CHUNKS = 10; // the notes sound for one second
    private static final int RELEASE_CHUNKS = 5; // then half a second of release
    private static final long ANSWER_TIMEOUT = 5000; // ms

    public static void main(String[] args) throws Throwable {
        if (args.length != 4) {
            System.err.println("Usage: java stubs.NetSoundSender <host> <port> <notes, e.g. 60,64,67> <WAV file>");
            System.exit(2);
        }
        String[] notes = args[2].split(",");
        NetSoundSender sender = new NetSoundSender(args[0], Integer.parseInt(args[1]));
        DataForSending data = new DataForSending(true);

        data.addProperty(EntryOfProperties.createApplicationNameProperty("NetSound stand-in sender"));
        data.addProperty(EntryOfProperties.RESERVE_INSTRUMENT_COMMAND);
        NetSoundPacket answer = sender.exchange(data, WhatToSend.SEND_PROPERTIES);
        PropertiesAsData properties = properties(answer);
        System.out.println("Instrument reserved: "
                + (properties != null && properties.containsProperty(EntryOfProperties.INSTRUMENT_RESERVATION_ACKNOWLEDGEMENT)));
        sender._reader.packetWasProcessed();

        for (String note : notes) {
            data.addMidiMessage(new ShortMessage(ShortMessage.NOTE_ON, 0, Integer.parseInt(note.trim()), 100), 0);
        }
        WavObjectWriter wav = new WavObjectWriter(args[3], WavObjectWriter.StereoMode.STEREO);
        wav.createNew(SAMPLE_RATE);
        int peak = 0;
        for (int chunk = 0; chunk < NOTE_CHUNKS + RELEASE_CHUNKS; ++chunk) {
            if (chunk == NOTE_CHUNKS) {
                for (String note : notes) {
                    data.addMidiMessage(new ShortMessage(ShortMessage.NOTE_OFF, 0, Integer.parseInt(note.trim()), 0), 0);
                }
            }
            data.setAudioRequest(CHUNK, SAMPLE_RATE, 16, 2);
            answer = sender.exchange(data, WhatToSend.SEND_MIDI_PROPERTIES_AUDIOREQUEST);
            properties = properties(answer);
            if (properties != null && properties.getProperty(EntryOfProperties.ERROR_MESSAGE_PROPERTY_NAME) != null) {
                throw new IOException("Receiver: " + properties.getProperty(EntryOfProperties.ERROR_MESSAGE_PROPERTY_NAME));
            }
            AudioData audio = answer.getAudioData();
            for (int i = 0; i < audio.getSampleCount(); ++i) {
                int[] sample = audio.getIntStereoSample(i);
                wav.trimAndWriteSample(sample[0], sample[1]);
                peak = Math.max(peak, Math.max(Math.abs(sample[0]), Math.abs(sample[1])));
            }
            sender._reader.packetWasProcessed();
        }
        wav.close();

        data.addProperty(EntryOfProperties.CLOSING_COMMAND);
        sender.send(data.packetToSend(null, false, WhatToSend.SEND_PROPERTIES));
        sender._socket.close();
        System.out.println("Wrote " + args[3] + ", peak level " + peak + " of 32767");
    }

    private NetSoundSender(String host, int port) throws IOException {
        _socket = new Socket(host, port);
        _socket.setSoTimeout(100);
        _in = _socket.getInputStream();
    }

    /** Sends the selected data, waits for the answer and returns it; the caller then calls
     * packetWasProcessed. */
    private NetSoundPacket exchange(DataForSending data, WhatToSend whatToSend) throws Throwable {
        send(data.packetToSend(null, true, whatToSend));
        long end = System.currentTimeMillis() + ANSWER_TIMEOUT;
        while (!_reader.isPacketAvailable()) {
            if (_received.available() == 0) {
                if (System.currentTimeMillis() > end) {
                    throw new IOException("No answer from the receiver");
                }
                int count;
                try {
                    count = _in.read(_buffer);
                } catch (java.net.SocketTimeoutException ex) {
                    continue;
                }
                if (count < 0) {
                    throw new IOException("Connection closed by the receiver");
                }
                _received = new ByteArrayInputStream(_buffer, 0, count);
            }
            // the reader takes only as much as its queue holds
            _reader.tryToRead(_received);
        }
        return _reader.getPacket();
    }

    private void send(NetSoundPacket packet) throws Throwable {
        DataInArray bytes = packet.toBytes();
        _socket.getOutputStream().write(bytes._array, bytes._indexOffset, bytes._length);
        _socket.getOutputStream().flush();
    }

    private static PropertiesAsData properties(NetSoundPacket packet) {
        if (packet.getOtherDataList() == null) {
            return null;
        }
        return PropertiesAsData.create(packet.getOtherDataList().getOtherData(0));
    }

    private final Socket _socket;
    private final InputStream _in;
    private final byte[] _buffer = new byte[64 * 1024];
    private ByteArrayInputStream _received = new ByteArrayInputStream(new byte[0]);
    private final NetDataReader _reader = new NetDataReader();
}
