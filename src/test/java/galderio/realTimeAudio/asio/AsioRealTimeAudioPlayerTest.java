/*
 * Checks that the ASIO player keeps writing the held default note to a WAV file at the driver's
 * pace, including after a reset request halfway through. The rack is initialised first so that a
 * note is already sounding. Then the player starts, and only then does WAV capture begin. finish
 * must run before the file is read back, because it closes the WAV file. finish and rack.finish
 * run again in the finally block, so both are shut down even when an assertion fails.
 */
package galderio.realTimeAudio.asio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvaTra.Configuration;
import belvaTra.Rack;
import belvaTra.TestWiring;

/**
 * The ASIO output on the stand-in driver (stubs), which calls bufferSwitch from its own thread at
 * the pace of the sample rate. It gets the generator Core hands to the real-time audio. RealTimeAudio
 * offers ASIO on Windows only, so on this machine the player is made here.
 */
class AsioRealTimeAudioPlayerTest {

    @TempDir
    Path _dir;

    @Test
    void driverPullsTheHeldNoteAtTheSampleRateIntoTheWavFileAcrossAReset() throws Exception {
        Rack rack = new Rack(44100f, false, null, new Configuration(_dir.resolve("BelvaTra.cfg").toString()));
        AsioRealTimeAudioPlayer player = new AsioRealTimeAudioPlayer(TestWiring.audioUser(rack)._generator, "", true);
        String wavFile = _dir.resolve("asio.wav").toString();
        try {
            rack.init(); // starts the default note, which is held
            player.start();
            player.startWavFileGenerating(wavFile);
            long start = System.nanoTime();
            Thread.sleep(400);
            player.resetRequest(); // as Reset ASIO, and Rack.resume, do
            Thread.sleep(400);
            player.finish(); // closes the WAV file
            // Measured from just before the first sleep until after finish, so it is the wall time
            // the driver had for producing frames, about 0.8 s with the two sleeps.
            double seconds = (System.nanoTime() - start) / 1e9;

            try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(wavFile))) {
                AudioFormat format = in.getFormat();
                assertEquals(44100f, format.getSampleRate());
                assertEquals(2, format.getChannels());
                long frames = in.getFrameLength();
                // Allows 0.2 s of drift either way: for 0.8 s it expects about 35280 frames and
                // accepts anything strictly between 26460 and 44100.
                assertTrue(Math.abs(frames - seconds * 44100) < 0.2 * 44100, frames + " frames in " + seconds + " s");
                byte[] data = in.readAllBytes();
                int sounding = 0;
                // Scans only the second half of the bytes, which lies after the reset. The step of
                // 4 bytes is one frame of two 16-bit samples, and bytes i and i+1 form its first
                // sample.
                for (int i = data.length / 2; i < data.length; i += 4) {
                    sounding += data[i] != 0 || data[i + 1] != 0 ? 1 : 0;
                }
                // The second half holds data.length / 8 frames, so more than half of them must
                // have a nonzero first sample.
                assertTrue(sounding > data.length / 16, "the note sounds on after the reset");
            }
        } finally {
            player.finish();
            rack.finish();
        }
    }
}
