/*
 * Checks real-time output: a Rack supplies its InstrumentUser through TestWiring, and
 * RealTimeAudio is built on that user's generator with a DirectSoundSetting whose formats are
 * listed with the device's name. The rack and the audio player are linked both ways before init
 * starts the held default note. The first test reads the level meter once the audio thread has
 * run, switches to the mono format, records a WAV file and checks its format and content. The
 * second test sets the system properties to Windows values to check that the ASIO library is
 * extracted. finish stops the audio before the rack.
 */
package galderio.realTimeAudio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belvaTra.Configuration;
import belvaTra.Rack;
import belvaTra.TestWiring;
import galderio.sharedInstrument.SharedInstrumentManager;

/**
 * Real-time output as Core wires it, through the stand-in sound device (stubs) on the class path.
 */
class RealTimeAudioTest {

    @TempDir
    Path _dir;
    private Rack _rack;
    private RealTimeAudio _realTimeAudio;

    @AfterEach
    void finish() {
        if (_realTimeAudio != null) {
            _realTimeAudio.finish();
        }
        if (_rack != null) {
            _rack.finish();
        }
    }

    /**
     * Stores the rack in _rack, so finish can close it.
     */
    private SharedInstrumentManager.InstrumentUser audioUser() throws Exception {
        _rack = new Rack(44100f, false, null, new Configuration(_dir.resolve("BelvaTra.cfg").toString()));
        return TestWiring.audioUser(_rack);
    }

    @Test
    void soundReachesTheLineAndTheWavFileAfterSwitchingFormat() throws Exception {
        SharedInstrumentManager.InstrumentUser audioUser = audioUser();
        // The sound settings file goes to the temporary folder, not the working directory.
        DirectSoundSetting directSoundSetting = new DirectSoundSetting("44.1kHz 16-bit stereo", 44100, true, _dir.resolve("BelvaTra.sound").toString());
        directSoundSetting.addAudioFormat("44.1kHz 16-bit mono", 44100, false);
        _realTimeAudio = new RealTimeAudio(audioUser._generator, directSoundSetting, 0, "", false, false, true);
        audioUser.setTurnableAudioPlayer(_realTimeAudio.getTurnableAudioPlayer());
        _rack.setRealTimeAudio(_realTimeAudio);
        _rack.init(); // starts the default note, which is held
        _realTimeAudio.setEnableRealTimeAudioByUser(true);

        assertEquals(List.of("44.1kHz 16-bit stereo - Stand-in sound device", "44.1kHz 16-bit mono - Stand-in sound device"),
                _realTimeAudio.getNonAsioDriverNames());
        _rack.getMaxSampleLevel(); // read-and-clear, as the level meter reads it
        // Gives the audio thread 300 ms to pull samples before the level is read again.
        Thread.sleep(300);
        assertTrue(_rack.getMaxSampleLevel() > 0, "the audio thread pulls the sounding note (level meter)");

        // as the audio combo box does
        _realTimeAudio.setNonAsioDeviceIndex(1);
        // Applies the device index chosen above; audio stays enabled by the user afterwards.
        _realTimeAudio.changeAsio(false);
        assertTrue(_realTimeAudio.isEnabledRealTimeAudioByUser());
        String wavFile = _dir.resolve("BelvaTra.wav").toString();
        _rack.startWavFileGenerating(wavFile);
        // About half a second of recording before finish closes the file.
        Thread.sleep(500);
        _realTimeAudio.finish(); // closes the WAV file, as when the program exits

        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(wavFile))) {
            AudioFormat format = in.getFormat();
            assertEquals(44100f, format.getSampleRate());
            assertEquals(16, format.getSampleSizeInBits());
            // One channel, from the mono format selected above.
            assertEquals(1, format.getChannels());
            byte[] data = in.readAllBytes();
            // 0.3 × 44100 × 2 bytes is 26460 bytes, below the half second recorded, to allow for
            // start-up.
            assertTrue(data.length > 0.3 * 44100 * 2, "about half a second recorded, got " + data.length + " bytes");
            boolean sound = false;
            // Any nonzero byte counts as sound.
            for (byte b : data) {
                sound |= b != 0;
            }
            assertTrue(sound, "the note is in the WAV file");
        }
    }

    @Test
    void onWindowsTheAsioLibraryIsExtractedIntoTheWorkingDirectory() throws Exception {
        SharedInstrumentManager.InstrumentUser audioUser = audioUser();
        DirectSoundSetting directSoundSetting = new DirectSoundSetting("44.1kHz 16-bit stereo", 44100, true, _dir.resolve("BelvaTra.sound").toString());
        // Saved so that the finally block restores them even if the constructor throws, keeping
        // later tests on the real values.
        String osName = System.getProperty("os.name");
        String userDir = System.getProperty("user.dir");
        System.setProperty("os.name", "Windows 10");
        System.setProperty("user.dir", _dir.toString());
        try {
            _realTimeAudio = new RealTimeAudio(audioUser._generator, directSoundSetting, 0, "", false, false, true);
        } finally {
            System.setProperty("os.name", osName);
            System.setProperty("user.dir", userDir);
        }
        assertTrue(_realTimeAudio.isAsioSupported());
        // sun.arch.data.model gives the JVM's bit width, which is part of the library's file name.
        File dll = _dir.resolve("jasiohost" + System.getProperty("sun.arch.data.model") + ".dll").toFile();
        // length() returns 0 for a missing file, so this also fails if nothing was extracted.
        assertTrue(dll.length() >= 100, dll + " extracted");
    }
}
