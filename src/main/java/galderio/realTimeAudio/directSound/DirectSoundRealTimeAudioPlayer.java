/*
 * Plays audio in real time by pulling float samples from a generator on a dedicated high-priority
 * thread, converting them to 16-bit little-endian PCM and writing them to a Java Sound
 * SourceDataLine, with an optional copy of the same samples going to a WAV file. Candidate PCM
 * formats are registered first, then probed against every mixer, and the device index selects one
 * entry of that combined list when start() opens the line. The public methods coordinate through
 * _syncObject, and WAV writer access is shared with the audio thread through _wavSyncObject.
 * finish() asks the thread to stop and waits for it before start() can run again.
 */
package galderio.realTimeAudio.directSound;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import galderio.realTimeAudio.IGeneratorSimple;
import galderio.realTimeAudio.IRealTimeAudioPlayer;
import galderio.realTimeAudio.Limiter;
import galderio.realTimeAudio.WavObjectWriter;
import galderio.realTimeAudio.WavObjectWriterException;

public class DirectSoundRealTimeAudioPlayer implements IRealTimeAudioPlayer {
    /**
     * Block size in bytes written per line write; at 16 bits this holds 256 mono frames or 128
     * stereo frames.
     */
    private final static int ARRAY_SIZE = 512;

    public DirectSoundRealTimeAudioPlayer(String audioFormatName, int sampleRate, boolean stereo, IGeneratorSimple generator,
            int bufferSize, boolean useLimiter) {

        // This format is the first candidate in the probe order; addAudioFormat appends further
        // ones after it.
        _audioFormatParams.add(new AudioFormatParams(audioFormatName, sampleRate, stereo));
        _generator = generator;
        _bufferSize = bufferSize;
        // Rounds up to whole 4-byte units, so one stereo 16-bit frame always fits evenly; for
        // example 7001 becomes 7004 and 7000 stays 7000.
        _bufferSize = ((_bufferSize + 3) / 4) * 4; // Zaokrouhlit nahoru na nasobek 4 bajtu
        _useLimiter = useLimiter;
    }

    public DirectSoundRealTimeAudioPlayer(String audioFormatName, int sampleRate, boolean stereo, IGeneratorSimple generator,
            String configFileName, boolean useLimiter) throws IOException {

        _audioFormatParams.add(new AudioFormatParams(audioFormatName, sampleRate, stereo));
        _generator = generator;
        //
        if (configFileName != null) {
            // Kontrola existence konfiguracniho souboru
            File file = new File(configFileName);
            // A missing file is created holding the field default, 7000, because _bufferSize has
            // not been changed yet at this point; the load that follows then reads that value
            // back.
            if (!file.exists()) {
                BufferedWriter out;
                out = new BufferedWriter(new FileWriter(file));
                out.write("bufferSize=" + _bufferSize);
                out.newLine();
                out.close();
            }
            //
            Properties config = new Properties();
            FileInputStream in = new FileInputStream(configFileName);
            config.load(in);
            in.close();
            // Values outside 512..65536, or a missing or non-numeric key, raise IOException and
            // abort construction.
            _bufferSize = loadInt(config, "bufferSize", 512, 65536);
            _bufferSize = ((_bufferSize + 3) / 4) * 4; // Zaokrouhlit nahoru na nasobek 4 bajtu
        }
        //
        _useLimiter = useLimiter;
    }

    @Override
    public void start() {
        // start() does nothing while a thread is running or while finish() is still waiting for
        // one to end.
        if (_threadIsRunning) {
            return;
        }
        //
        // Ukoncovani vlakna prave probiha
        if (_stopThread) {
            return;
        }
        //
        synchronized (_syncObject) {
            System.out.print("Opening the real-time sound device...");
            try {
                // The device list is rebuilt on every start, so the meaning of _deviceIndex
                // depends on the devices present now.
                List<DescriptionAndSdl> list = getDescriptionsAndSdls();
                if (list.isEmpty()) {
                    // Caught below to print FAILED without a stack trace.
                    throw new NoAudioDeviceException();
                }
                SourceDataLine sdl;
                // An out-of-range index prints the numbered list so the user can pick a valid
                // index, then fails through the generic Throwable handler.
                if (_deviceIndex < 0 || _deviceIndex >= list.size()) {
                    System.out.println("");
                    System.out.println("SOUND DEVICE LIST:");
                    int i = 0;
                    for (DescriptionAndSdl item : list) {
                        System.out.println("  " + i + ": " + item._description);
                        i++;
                    }
                    throw new Exception("Invalid audio device index " + _deviceIndex);
                }
                sdl = list.get(_deviceIndex)._sdl;
                _format = list.get(_deviceIndex)._format;
                //
                sdl.open(_format, _bufferSize);
                sdl.start();
                //
                System.out.println(" OK");
                //
                // Vlakno s pocitanim
                _threadIsRunning = true;
                _thread = new Thread(this.getClass().getName() + "-soundGenerating") {
                    @Override
                    public void run() {
                        this.setPriority(Thread.MAX_PRIORITY);
                        // The channel count of the chosen format decides whether the generator
                        // receives one or two slots per frame.
                        boolean stereo = _format.getChannels() >= 2;
                        float[] sample;
                        if (stereo) {
                            sample = new float[2];
                        } else {
                            sample = new float[1];
                        }
                        // A fresh limiter per run, so gain state from an earlier session is not
                        // carried over.
                        _limiter = new Limiter(_format.getSampleRate());
                        //
                        int valueL;
                        int valueR = 0;
                        byte[] abData = new byte[ARRAY_SIZE];
                        int i;
                        int wavCounter;
                        // Sized to the frame count of one block at most, 256 mono frames; stereo
                        // uses only the first 128.
                        int[] wavBufferL = new int[ARRAY_SIZE / 2]; // pouzivame jenom, je-li generovany WAV soubor
                        int[] wavBufferR = new int[ARRAY_SIZE / 2]; // pouzivame jenom, je-li generovany WAV soubor
                        boolean generateWavFileSynchronized;
                        //
                        while (!_stopThread) {
                            // Snapshot taken once per block, so a WAV file started mid-block only
                            // receives whole blocks that began after the flag was set.
                            generateWavFileSynchronized = _generateWavFile;
                            wavCounter = 0;
                            //
                            // Generovani zvukoveho signalu
                            for (i = 0; i < ARRAY_SIZE; i++) {
                                // Musi se nulovat vzdy
                                sample[0] = 0;
                                if (stereo) {
                                    sample[1] = 0;
                                }
                                //
                                _generator.addGeneratorToSample(sample);
                                //
                                if (_useLimiter) {
                                    _limiter.applyLimiter(sample);
                                }
                                //
                                valueL = (int) sample[0];
                                if (valueL < -32768) {
                                    valueL = -32768;
                                } else if (valueL > 32767) {
                                    valueL = 32767;
                                }
                                //
                                // Zapis do byte-pole pro presmerovani na zvukovy vystup
                                abData[i] = (byte) (valueL & 0x000000FF); // LSB
                                // The loop index is also advanced here and in the stereo branch,
                                // so each pass consumes 2 bytes in mono or 4 in stereo, on top of
                                // the for-loop's own increment.
                                i++;
                                abData[i] = (byte) ((valueL >>> 8) & 0x000000FF); // MSB
                                if (stereo) {
                                    valueR = (int) sample[1];
                                    if (valueR < -32768) {
                                        valueR = -32768;
                                    } else if (valueR > 32767) {
                                        valueR = 32767;
                                    }
                                    //
                                    i++;
                                    abData[i] = (byte) (valueR & 0x000000FF); // LSB
                                    i++;
                                    abData[i] = (byte) ((valueR >>> 8) & 0x000000FF); // MSB
                                }
                                //
                                // Zapis do pole pro generovani souboru WAV
                                if (_generateWavFile && generateWavFileSynchronized) {
                                    wavBufferL[wavCounter] = valueL;
                                    if (stereo) {
                                        wavBufferR[wavCounter] = valueR;
                                    }
                                    wavCounter++;
                                }
                            }

                            // Presmerovani na zvukovy vystup
                            _generator.setCurrentLimiterGain(_useLimiter ? _limiter.getCurrentGain() : 1);
                            // SourceDataLine.write blocks until the data is accepted, which paces
                            // this loop to the playback rate of the device.
                            sdl.write(abData, 0, ARRAY_SIZE);
                            //
                            // Zapis do souboru WAV
                            synchronized (_wavSyncObject) {
                            if (_generateWavFile && generateWavFileSynchronized) {
                                try {
                                    if (stereo) {
                                        // Half of 256, that is the 128 frames of one stereo block.
                                        int count = wavBufferL.length >>> 1;
                                        for (i = 0; i < count; i++) {
                                            _wavObjectWriter.writeSample(wavBufferL[i], wavBufferR[i]);
                                        }
                                    } else {
                                        for (i = 0; i < wavBufferL.length; i++) {
                                            _wavObjectWriter.writeSample(wavBufferL[i]);
                                        }
                                    }
                                } catch (WavObjectWriterException ex) {
                                    // A write failure ends WAV output but playback continues.
                                    _generateWavFile = false;
                                    ex.printStackTrace();
                                }
                            }
                            }
                        }
                        //
                        // Uzavreni zvukoveho vystupu i souboru WAV
                        sdl.stop();
                        System.out.print("Closing the real-time sound device...");
                        sdl.close();
                        //
                        while (sdl.isOpen()) {
                            Thread.yield();
                        }
                        System.out.println(" OK");
                        stopWavFileGeneratingRut();
                        _threadIsRunning = false;
                    }
                };
                _thread.start();
            } catch (NoAudioDeviceException ex) {
                System.out.println(" FAILED");
                _threadIsRunning = false;
            } catch (Throwable ex) {
                System.out.println(" FAILED");
                ex.printStackTrace();
                _threadIsRunning = false;
            }
        }
    }

    @Override
    public void finish() {
        synchronized (_syncObject) {
            // Waits at most about 5 seconds, polling every 50 ms, and then resets _stopThread so
            // start() can be called again.
            long tim = System.currentTimeMillis();
            _stopThread = true;
            // Cekani na konec cinnosti vlakna generovani zvuku
            while (_threadIsRunning) {
                if (System.currentTimeMillis() - tim > 5000) {
                    // Vlakno se neukoncilo vcas, je zastaveno nasilne
                    _thread.stop();
                    break;
                }
                //
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                }
            }
            // Pripraveno pro dalsi pouziti
            _stopThread = false;
        }
    }

    @Override
    public void startWavFileGenerating(String wavFile) {
        // WAV output requires an open line, because the file format is taken from _format.
        if (!_threadIsRunning) {
            return;
        }
        //
        synchronized (_syncObject) {
            // Locks are always taken in the order _syncObject then _wavSyncObject, and the audio
            // thread takes only _wavSyncObject, so finish() holding _syncObject while waiting
            // cannot block the thread's final WAV close.
            synchronized (_wavSyncObject) {
            // Any file already being written is closed first, so a call switches files without
            // losing the header of the old one.
            if (_generateWavFile) {
                _generateWavFile = false;
                try {
                    _wavObjectWriter.close();
                } catch (WavObjectWriterException ex) {
                    ex.printStackTrace();
                }
            }
            _wavFile = wavFile;
            // Passing null therefore just stops the current recording.
            if (_wavFile != null) {
                try {
                    if (_format.getChannels() > 1) {
                        _wavObjectWriter = new WavObjectWriter(_wavFile, WavObjectWriter.StereoMode.STEREO);
                    } else {
                        _wavObjectWriter = new WavObjectWriter(_wavFile, WavObjectWriter.StereoMode.MONO);
                    }
                    // The file header uses the line's sample rate, so recorded audio matches what
                    // is played.
                    _wavObjectWriter.createNew((int) _format.getSampleRate());
                    _generateWavFile = true;
                } catch (WavObjectWriterException ex) {
                    _generateWavFile = false;
                    ex.printStackTrace();
                }
            }
            }
        }
    }

    @Override
    public void stopWavFileGenerating() {
        synchronized (_syncObject) {
            // Same routine the audio thread uses at shutdown, here serialized with start and
            // finish.
            stopWavFileGeneratingRut();
        }
    }

    @Override
    public boolean isStereo() {
        // Before the first successful start no format is known, so stereo is reported by default.
        return _format == null ? true : _format.getChannels() > 1;
    }

    // Metody nedefinovane v rozhrani
    // ==============================
    public void setUseLimiter(boolean useLimiter) {
        // Read by the audio thread on every sample, so the change takes effect within the current
        // block.
        _useLimiter = useLimiter;
    }

    public void addAudioFormat(String audioFormatName, int sampleRate, boolean stereo) {
        synchronized (_syncObject) {
            // Formats are probed in insertion order, which fixes where their devices appear in the
            // device list.
            _audioFormatParams.add(new AudioFormatParams(audioFormatName, sampleRate, stereo));
        }
    }

    /**
     * Returns the same descriptions, in the same order, that _deviceIndex indexes into.
     */
    public List<String> getFormatsAndDevices() {
        List<String> res;
        synchronized (_syncObject) {
            List<DescriptionAndSdl> list = getDescriptionsAndSdls();
            res = new LinkedList<String>();
            for (DescriptionAndSdl item : list) {
                res.add(item._description);
            }
        }
        return res;
    }

    /**
     * Only affects the next start(); a running line is not switched.
     */
    public void setDeviceIndex(int deviceIndex) {
        synchronized (_syncObject) {
            _deviceIndex = deviceIndex;
        }
    }

    public int getDeviceIndex() {
        return _deviceIndex;
    }

    /**
     * One candidate playback format: a display name, a sample rate and a channel choice; the rest
     * of the format is fixed by getDescriptionsAndSdls.
     */
    private class AudioFormatParams {
        private final String _audioFormatName;
        private final int _sampleRate;
        private final boolean _stereo;

        private AudioFormatParams(String audioFormatName, int sampleRate, boolean stereo) {
            // A null name is rejected at once because it is later concatenated into every device
            // description.
            if (audioFormatName == null) {
                throw new NullPointerException();
            }
            _audioFormatName = audioFormatName;
            _sampleRate = sampleRate;
            _stereo = stereo;
        }

    }

    /**
     * Interni data uschovavajici informace o nalezenem SourceDataLine.
     */
    private class DescriptionAndSdl {
        private final String _description;
        /**
         * Line already probed as openable with _format.
         */
        private final SourceDataLine _sdl;
        private final AudioFormat _format;

        private DescriptionAndSdl(String description, SourceDataLine sdl, AudioFormat format) {
            _description = description;
            _sdl = sdl;
            _format = format;
        }

    }

    /**
     * Interni vyjimka informujici o nenalezeni zadneho zvukoveho zarizeni.
     */
    private class NoAudioDeviceException extends IOException {
    }

    /**
     * Serializes start, finish, format and device changes, and WAV start and stop requests from
     * callers.
     */
    private final Object _syncObject = new Object();
    /**
     * Guards _wavObjectWriter and _generateWavFile between callers and the audio thread.
     */
    private final Object _wavSyncObject = new Object();
    private final List<AudioFormatParams> _audioFormatParams = new LinkedList<>();
    /**
     * Index into the combined list from getDescriptionsAndSdls; 0 picks the first working format
     * and mixer.
     */
    private int _deviceIndex = 0;
    private final IGeneratorSimple _generator;
    /**
     * Line buffer size in bytes; also the value written into a newly created configuration file.
     */
    private int _bufferSize = 7000;
    /**
     * Stop request read by the audio thread once per block.
     */
    private boolean _stopThread = false;
    /**
     * True from a successful open until the audio thread has fully shut down.
     */
    private boolean _threadIsRunning = false;
    private boolean _generateWavFile = false;
    private WavObjectWriter _wavObjectWriter = null;
    private String _wavFile = null;
    private AudioFormat _format = null;
    private Limiter _limiter = null;
    private boolean _useLimiter = true;
    private Thread _thread = null;

    /**
     * Closes the writer only if recording is active, so calling it twice or with no file open does
     * nothing.
     */
    private void stopWavFileGeneratingRut() {
        synchronized (_wavSyncObject) {
            if (_generateWavFile) {
                _generateWavFile = false;
                try {
                    _wavObjectWriter.close();
                } catch (WavObjectWriterException ex) {
                    ex.printStackTrace();
                }
                _wavFile = null;
            }
        }
    }

    /**
     * Builds the device list by trying every registered format on every mixer; each line that
     * opens and closes without error is listed as "format name - mixer name".
     */
    private List<DescriptionAndSdl> getDescriptionsAndSdls() {
        List<DescriptionAndSdl> res = new LinkedList<DescriptionAndSdl>();
        // Pro vsechny typy pouzitelnych formatu zvukoveho signalu ...
        for (AudioFormatParams formatParams : _audioFormatParams) {
            // Every candidate is 16-bit signed little-endian PCM, matching the byte packing done
            // by the audio thread.
            AudioFormat format = new AudioFormat(
                    formatParams._sampleRate,
                    16,
                    formatParams._stereo ? 2 : 1,
                    true,  // signed
                    false); // little-endian
            Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
            boolean found = false;
            // Pro vsechny mixery ...
            for (Mixer.Info mixerInfo : mixerInfos) {
                try {
                    // Mixers that do not support this format throw IllegalArgumentException, and
                    // busy ones throw LineUnavailableException; both just skip that mixer.
                    SourceDataLine sdl = AudioSystem.getSourceDataLine(format, mixerInfo);
                    // Je-li dostupny, muze byt pouzit
                    sdl.open(format);
                    sdl.close();
                    res.add(new DescriptionAndSdl(formatParams._audioFormatName + " - " + mixerInfo.getName(), sdl, format));
                    found = true;
                } catch (IllegalArgumentException ex) {
                } catch (LineUnavailableException ex) {
                }

            }
            // Nenalezen?
            if (!found) {
                // Detailnejsi zjisteni
                DataLine.Info vzorInfo = new DataLine.Info(SourceDataLine.class, format);
                // Fallback used only when no mixer accepted this format: lines matching the format
                // are requested directly and described by their line info.
                Line.Info[] lineInfos = AudioSystem.getSourceLineInfo(vzorInfo);
                // Pro vsechny objekty SourceDataLine nenalezene mixery ...
                for (Line.Info lineInfo : lineInfos) {
                    try {
                        SourceDataLine sdl = (SourceDataLine) AudioSystem.getLine(lineInfo);
                        // Je-li dostupny, muze byt pouzit
                        sdl.open(format);
                        sdl.close();
                        res.add(new DescriptionAndSdl(formatParams._audioFormatName + " - " + lineInfo, sdl, format));
                    } catch (IllegalArgumentException ex) {
                    } catch (LineUnavailableException ex) {
                    }
                }
            }
        }
        return res;
    }

    /**
     * Any parse failure is reported with the same not-found message as a missing key, so the
     * caller sees a single kind of error.
     */
    private int loadInt(Properties configFile, String key, int minValue, int maxValue) throws IOException {
        int value = 0;
        try {
            value = Integer.parseInt(loadString(configFile, key));
        } catch (NumberFormatException ex) {
            throw new IOException("Parameter '" + key + "' was not found in sound configuration file");
        }
        if (value < minValue) {
            throw new IOException("Value of parameter '" + key + "' must be larger or equal than " + minValue);
        } else if (value > maxValue) {
            throw new IOException("Value of parameter '" + key + "' must be smaller or equal than " + maxValue);
        }
        return value;
    }

    /**
     * Returns the value with an inline comment after ';' removed and trailing spaces trimmed; for
     * example "1024 ; note" yields "1024".
     */
    private String loadString(Properties configFile, String key) throws IOException {
        String value = configFile.getProperty(key);
        if (value == null) {
            throw new IOException("Parameter '" + key + "' was not found in sound configuration file");
        }
        // Musi byt volano pred rTrim
        if (value.contains(";")) {
            value = value.substring(0, value.indexOf(";"));
        }
        return rTrim(value);
    }

    /**
     * Removes only trailing space characters, not tabs; an all-space string shrinks to an empty
     * one because idx ends at -1.
     */
    private String rTrim(String aSource) {
        if (aSource == null || aSource.equals("")) {
            return "";
        }
        int idx = aSource.length() - 1;
        while (idx >= 0 && aSource.charAt(idx) == ' ') {
            idx--;
        }
        return aSource.substring(0, idx + 1);
    }

}
