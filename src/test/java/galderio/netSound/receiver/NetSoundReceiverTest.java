/*
 * Tests NetSoundReceiver over a real loopback socket. A Rack and SharedInstrumentManager are built
 * once, as the program builds them. Each test starts a receiver on a free port, talks to it
 * through a Sender built from the project's NetSound packet classes, and closes it in finally. The
 * Sender writes a packet, then feeds socket bytes to a NetDataReader until a whole answer is
 * available. The checks cover audio rendered for a played note, connect and disconnect reports,
 * removal of the connection from KeyboardEnability, an error answer for 22050 Hz, and a failed
 * start on a taken port.
 */
package galderio.netSound.receiver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.ShortMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvaTra.Configuration;
import belvaTra.Rack;
import belvaTra.TestWiring;
import galderio.netSound.DataForSending;
import galderio.netSound.NetDataReader;
import galderio.netSound.WhatToSend;
import galderio.netSound.structures.AudioData;
import galderio.netSound.structures.DataInArray;
import galderio.netSound.structures.EntryOfProperties;
import galderio.netSound.structures.NetSoundPacket;
import galderio.netSound.structures.PropertiesAsData;
import galderio.sharedInstrument.SharedInstrumentManager;

class NetSoundReceiverTest {

    private static SharedInstrumentManager _manager;

    @BeforeAll
    static void createInstrumentAsCoreDoes(@TempDir Path dir) throws Exception {
        // The rack runs at 44100 Hz, the rate the first test requests.
        Rack rack = new Rack(44100f, false, null, new Configuration(dir.resolve("BelvaTra.cfg").toString()));
        _manager = new SharedInstrumentManager("Test", rack.getSynthesizerMidiInstrument(), rack,
                rack.getSynthesizer().getPolyphonyManager().getVoiceCounterManager(), false);
        rack.init();
        // rack.init() starts a fading sound; let it end, as the real-time audio would
        float[] sample = new float[2];
        // Six seconds of stereo frames are rendered by hand, clearing the pair each time so every
        // call starts from silence.
        for (int i = 0; i < 6 * 44100; ++i) {
            sample[0] = sample[1] = 0f;
            rack.addGeneratorToSample(sample);
        }
    }

    @Test
    void senderGetsAudioOfItsNoteAndReceiverReportsConnectionAndItsEnd() throws Throwable {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        IConnectionsInfoListener listener = new IConnectionsInfoListener() {
            public void senderIsInactive(int senderIndex, String senderName) {}
            public void connectionCountWasChanged(int connectionCount) {}
            public void connectionWasDestroyed(String connectionName, int remainingConnectionCount) {
                events.add("destroyed " + connectionName + " " + remainingConnectionCount);
            }
            public void senderConnectedNow(String address) {
                events.add("connected " + address);
            }
        };
        int port = freePort();
        KeyboardEnability keyboardEnability = new KeyboardEnability();
        NetSoundReceiver receiver = new NetSoundReceiver(port, _manager, listener, keyboardEnability);
        try (Sender sender = new Sender(port)) {
            // The report carries the address after "connected ", ten characters, which is why
            // substring(10) later gives the connection name.
            String connected = events.poll(5, TimeUnit.SECONDS);
            assertTrue(connected.startsWith("connected "), connected);

            // Reserving the instrument and a note-on for key 60 at velocity 100 travel with the
            // first audio request.
            sender._data.addProperty(EntryOfProperties.RESERVE_INSTRUMENT_COMMAND);
            sender._data.addMidiMessage(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), 0);
            int peak = 0;
            for (int chunk = 0; chunk < 3; ++chunk) {
                // Each request asks for 4410 stereo 16-bit frames at 44100 Hz, so three chunks
                // cover 0.3 s.
                sender._data.setAudioRequest(4410, 44100, 16, 2);
                AudioData audio = sender.exchange(WhatToSend.SEND_MIDI_PROPERTIES_AUDIOREQUEST).getAudioData();
                assertEquals(4410, audio.getSampleCount());
                for (int i = 0; i < audio.getSampleCount(); ++i) {
                    // Only the left channel is measured.
                    peak = Math.max(peak, Math.abs(audio.getIntStereoSample(i)[0]));
                }
                // The answer is marked processed before the next exchange reuses the same reader.
                sender._reader.packetWasProcessed();
            }
            assertTrue(peak > 1000, "peak " + peak);

            sender._data.addProperty(EntryOfProperties.CLOSING_COMMAND);
            // Sent with send rather than exchange, so no answer is read.
            sender.send(sender._data.packetToSend(null, false, WhatToSend.SEND_PROPERTIES));
            // the receiver looks for ended connections every 10 s
            assertEquals("destroyed " + connected.substring(10) + " 0", events.poll(15, TimeUnit.SECONDS));
            // After the connection ends, KeyboardEnability must hold no instrument users.
            assertEquals(List.of(), TestWiring.field(keyboardEnability, "_instrumentUsers"));
        } finally {
            receiver.close();
        }
    }

    @Test
    void sampleRateOtherThan44100IsAnsweredWithError() throws Throwable {
        int port = freePort();
        // A null listener checks that the receiver runs without one.
        NetSoundReceiver receiver = new NetSoundReceiver(port, _manager, null, new KeyboardEnability());
        try (Sender sender = new Sender(port)) {
            sender._data.setAudioRequest(2205, 22050, 16, 2);
            NetSoundPacket answer = sender.exchange(WhatToSend.SEND_AUDIOREQUEST);
            // No audio comes back; the first other-data entry carries an error property that must
            // name the rate.
            assertNull(answer.getAudioData());
            String error = PropertiesAsData.create(answer.getOtherDataList().getOtherData(0))
                    .getProperty(EntryOfProperties.ERROR_MESSAGE_PROPERTY_NAME);
            assertNotNull(error);
            assertTrue(error.contains("22050"), error);
        } finally {
            receiver.close();
        }
    }

    @Test
    void portInUseFailsTheStart() throws Throwable {
        // Port 0 lets the system choose; keeping that socket open makes the receiver's constructor
        // throw IOException.
        try (ServerSocket other = new ServerSocket(0)) {
            assertThrows(IOException.class,
                    () -> new NetSoundReceiver(other.getLocalPort(), _manager, null, new KeyboardEnability()));
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A sender built on the project's own NetSound classes. */
    private static class Sender implements AutoCloseable {
        final Socket _socket;
        final DataForSending _data = new DataForSending(true);
        final NetDataReader _reader = new NetDataReader();

        Sender(int port) throws Exception {
            _socket = new Socket("localhost", port);
        }

        void send(NetSoundPacket packet) throws Throwable {
            DataInArray bytes = packet.toBytes();
            _socket.getOutputStream().write(bytes._array, bytes._indexOffset, bytes._length);
        }

        NetSoundPacket exchange(WhatToSend whatToSend) throws Throwable {
            send(_data.packetToSend(null, true, whatToSend));
            // A 5 s read timeout makes a silent receiver fail the read instead of hanging the
            // test.
            _socket.setSoTimeout(5000);
            byte[] buffer = new byte[64 * 1024];
            // Starts empty, so the first pass of the loop reads from the socket.
            ByteArrayInputStream received = new ByteArrayInputStream(buffer, 0, 0);
            while (!_reader.isPacketAvailable()) {
                // New bytes are read only once the previous ones are used up, since one answer can
                // span several reads.
                if (received.available() == 0) {
                    int count = _socket.getInputStream().read(buffer);
                    // read returns -1 once the receiver has closed the stream.
                    assertTrue(count > 0, "connection closed by the receiver");
                    received = new ByteArrayInputStream(buffer, 0, count);
                }
                _reader.tryToRead(received);
            }
            return _reader.getPacket();
        }

        public void close() throws Exception {
            _socket.close();
        }
    }
}
