/*
 * Plays a generator's output through an ASIO driver in real time and can record the same samples
 * to a WAV file. start() picks a driver by name, or the first listed one when no name is given. It
 * then sets the sample rate, takes output channels 0 and 1, sizes float buffers to the driver's
 * preferred buffer size, creates a Limiter and starts the driver with this object registered as
 * listener. The driver then calls bufferSwitch for each buffer, which pulls samples from the
 * generator, limits and clamps them, records them if enabled and scales them for output. start,
 * finish, the recording toggles and the device-name setter share one lock, which bufferSwitch does
 * not take.
 */
package galderio.realTimeAudio.asio;

import com.synthbot.jasiohost.AsioChannel;
import com.synthbot.jasiohost.AsioDriver;
import com.synthbot.jasiohost.AsioDriverListener;
import com.synthbot.jasiohost.AsioDriverState;

import java.io.IOException;
import java.util.List;

import galderio.realTimeAudio.IGeneratorSimple;
import galderio.realTimeAudio.IRealTimeAudioPlayer;
import galderio.realTimeAudio.Limiter;
import galderio.realTimeAudio.WavObjectWriter;
import galderio.realTimeAudio.WavObjectWriterException;

public class AsioRealTimeAudioPlayer implements AsioDriverListener, IRealTimeAudioPlayer {

    /**
     * Thrown only when no ASIO driver is listed, so start() can report FAILED without printing a
     * stack trace.
     */
    private class NoAudioDeviceException extends IOException {
    }
    // scales 16-bit sample range to the ASIO float output range
    private static final float K = 3.051851e-05f;
    /**
     * Lock held by start, finish, startWavFileGenerating, stopWavFileGenerating and
     * setAsioDeviceName; the audio callback never takes it.
     */
    private final Object _startStopSyncObject = new Object();
    private String _asioDeviceName;
    private final IGeneratorSimple _generator;
    private boolean _isRunning = false;
    private AsioDriver _asioDriver = null;
    private AsioChannel _leftChannel = null;
    private AsioChannel _rightChannel = null;
    /**
     * Taken from the driver's preferred size; bufferSwitch loops this many samples, so it must
     * equal the length of both output arrays.
     */
    private int _bufferSize = 0;
    private final float _sampleRate;
    private float[] _outputBufferLeft;
    private float[] _outputBufferRight;
    /**
     * Read once per sample by bufferSwitch; cleared when a write fails or recording stops, so
     * later samples skip the writer.
     */
    private boolean _generateWavFile = false;
    private WavObjectWriter _wavObjectWriter = null;
    private String _wavFile = null;
    private Limiter _limiter = null;
    private boolean _useLimiter = true;

    public AsioRealTimeAudioPlayer(IGeneratorSimple generator, String asioDeviceName, boolean useLimiter) {
        this(44100.0f, generator, asioDeviceName, useLimiter);
    }

    public AsioRealTimeAudioPlayer(float sampleRate, IGeneratorSimple generator, String asioDeviceName, boolean useLimiter) {
        _sampleRate = sampleRate;
        _generator = generator;
        _asioDeviceName = asioDeviceName;
        _useLimiter = useLimiter;
    }

    /**
     * The stereo flag comes from the driver and selects between the two-channel path and a mono
     * path that uses only the left buffer. For each sample the generator adds into a zeroed array,
     * the limiter may reduce it, and the value is clamped to the 16-bit range before being
     * recorded and scaled.
     */
    public void bufferSwitch(long sampleTime, long samplePosition, boolean stereo, AsioChannel leftInputChannel, AsioChannel rightInputChannel, AsioChannel leftOutputChannel, AsioChannel rightOutputChannel) {
        if (stereo) {
            try {
                float[] sample = new float[2];
                for (int i = 0; i < _bufferSize; i++) {
                    // Reset every frame because addGeneratorToSample adds to the existing values
                    // instead of overwriting them.
                    sample[0] = 0.0f;
                    sample[1] = 0.0f;
                    _generator.addGeneratorToSample(sample);
                    if (_useLimiter) {
                        // _limiter is created in start() and resetRequest() before buffers exist,
                        // so it is set whenever the driver calls back.
                        _limiter.applyLimiter(sample);
                    }
                    float left = sample[0];
                    // Clamps to 16-bit PCM range, for example 40000.0 becomes 32767.0 and -40000.0
                    // becomes -32768.0; else-if is enough because one value cannot exceed both
                    // bounds.
                    if (left > 32767.0) {
                        left = 32767.0f;
                    } else if (left < -32768.0f) {
                        left = -32768.0f;
                    }
                    float right = sample[1];
                    if (right > 32767.0) {
                        right = 32767.0f;
                    } else if (right < -32768.0f) {
                        right = -32768.0f;
                    }
                    if (_generateWavFile) {
                        // The writer gets the clamped float and rounds it, so the file holds the
                        // same values that are sent to the device.
                        _wavObjectWriter.writeSample(left, right);
                    }
                    // Output uses the same clamped value as the recording, multiplied by K.
                    _outputBufferLeft[i] = left * K;
                    _outputBufferRight[i] = right * K;
                }
                // Reported once per buffer, after all samples; 1.0 stands for no gain reduction
                // when the limiter is off.
                _generator.setCurrentLimiterGain(_useLimiter ? _limiter.getCurrentGain() : 1.0f);
            } catch (WavObjectWriterException ex) { // when we try to write, the WAV file may be closed
                _generateWavFile = false;
                ex.printStackTrace();
            }
            leftOutputChannel.write(_outputBufferLeft);
            rightOutputChannel.write(_outputBufferRight);
        } else {
            try {
                float[] sample = new float[1];
                for (int i = 0; i < _bufferSize; i++) {
                    sample[0] = 0.0f;
                    _generator.addGeneratorToSample(sample);
                    if (_useLimiter) {
                        _limiter.applyLimiter(sample);
                    }
                    float left = sample[0];
                    if (left > 32767.0) {
                        left = 32767.0f;
                    } else if (left < -32768.0f) {
                        left = -32768.0f;
                    }
                    if (_generateWavFile) {
                        _wavObjectWriter.writeSample(left);
                    }
                    _outputBufferLeft[i] = left * K;
                }
                _generator.setCurrentLimiterGain(_useLimiter ? _limiter.getCurrentGain() : 1.0f);
            } catch (WavObjectWriterException ex) { // when we try to write, the WAV file may be closed
                _generateWavFile = false;
                ex.printStackTrace();
            }
            leftOutputChannel.write(_outputBufferLeft);
        }
    }

    public void sampleRateDidChange(double sampleRate) {
        System.out.println("sampleRateDidChange() callback received.");
    }

    public void resetRequest() {
        // Runs on a new thread instead of inside the driver callback. The driver drops back to
        // INITIALIZED, then channels, buffer size, arrays and limiter are rebuilt before buffers
        // are created and the driver restarts.
        new Thread() {
            @Override
            public void run() {
                _asioDriver.returnToState(AsioDriverState.INITIALIZED);
                _leftChannel = _asioDriver.getChannelOutput(0);
                _rightChannel = _asioDriver.getChannelOutput(1);
                _bufferSize = _asioDriver.getBufferPreferredSize();

                _outputBufferLeft = new float[_bufferSize];
                _outputBufferRight = new float[_bufferSize];

                // A fresh Limiter starts from its initial gain state instead of carrying over the
                // old one.
                _limiter = new Limiter(_sampleRate);

                _asioDriver.createBuffers(null, null, _leftChannel, _rightChannel);
                _asioDriver.start();
            }
        }.start();
    }

    public void resyncRequest() {
        System.out.println("resyncRequest() callback received.");
    }

    public void bufferSizeChanged(int bufferSize) {
        System.out.println("bufferSizeChanged() callback received. bufferSize=" + bufferSize);
    }

    public void latenciesChanged(int inputLatency, int outputLatency) {
        System.out.println("latenciesChanged() callback received. inputLatency=" + inputLatency + ", outputLatency=" + outputLatency);
    }

    public void start() {
        // Quick exit without the lock; _isRunning is set inside the lock and reset to false on
        // either failure path.
        if (_isRunning) {
            return;
        }
        synchronized (_startStopSyncObject) {
            _isRunning = true;
            System.out.print("Opening the ASIO real-time sound device...");
            try {
                // A driver left loaded skips setup; finish() nulls it, so a later start() loads it
                // again.
                if (_asioDriver == null) {
                    List<String> driverNames = AsioDriver.getDriverNames();
                    if (driverNames.isEmpty()) {
                        throw new NoAudioDeviceException();
                    }
                    // A null or empty name falls back to the first driver in the list.
                    if ((_asioDeviceName == null || "".equals(_asioDeviceName)) && !driverNames.isEmpty()) {
                        _asioDeviceName = driverNames.get(0);
                    }
                    int i = 0;
                    int found = -1;
                    for (String s : driverNames) {
                        if (s.equals(_asioDeviceName)) {
                            found = i;
                            break;
                        }
                        i++;
                    }
                    // No match: the available names are printed and a plain Exception is thrown,
                    // which the Throwable handler reports with a stack trace.
                    if (found == -1) {
                        i = 0;
                        System.out.println("");
                        System.out.println("ASIO DEVICE LIST:");
                        for (String s : driverNames) {
                            System.out.println("  " + s);
                            i++;
                        }
                        throw new Exception("Invalid ASIO device name " + _asioDeviceName);
                    }
                    _asioDriver = AsioDriver.getDriver(_asioDeviceName, false);
                    _asioDriver.addAsioDriverListener(this);

                    // Order matters: the rate is set before the buffer size is read, and buffers
                    // are created before start(), after which bufferSwitch calls begin.
                    _asioDriver.setSampleRate(_sampleRate);
                    _leftChannel = _asioDriver.getChannelOutput(0);
                    _rightChannel = _asioDriver.getChannelOutput(1);
                    _bufferSize = _asioDriver.getBufferPreferredSize();

                    _outputBufferLeft = new float[_bufferSize];
                    _outputBufferRight = new float[_bufferSize];

                    _limiter = new Limiter(_sampleRate);

                    _asioDriver.createBuffers(null, null, _leftChannel, _rightChannel);
                    _asioDriver.start();
                }
            } catch (NoAudioDeviceException ex) {
                System.out.println(" FAILED");
                _isRunning = false;
                return;
            } catch (Throwable ex) {
                System.out.println(" FAILED");
                ex.printStackTrace();
                _isRunning = false;
                return;
            }
            System.out.println(" OK");
        }
    }

    public void finish() {
        synchronized (_startStopSyncObject) {
            // finish() is a no-op unless start() succeeded and has not been undone.
            if (!_isRunning) {
                return;
            }

            System.out.print("Closing the ASIO real-time sound device...");

            if (_asioDriver != null) {
                // Nulling _rightChannel makes isStereo() false afterwards, and nulling _asioDriver
                // lets start() reload a driver.
                _asioDriver.shutdownAndUnloadDriver();
                _leftChannel = null;
                _rightChannel = null;
                _asioDriver = null;
            }

            System.out.println(" OK");

            // The recording is closed only after the driver has been unloaded.
            stopWavFileGenerating();

            _isRunning = false;
        }
    }

    public void startWavFileGenerating(String wavFile) {
        synchronized (_startStopSyncObject) {
            // Starting a new recording closes the current one first; the flag is cleared before
            // close() so the callback stops using the writer.
            if (_generateWavFile) {
                _generateWavFile = false;
                try {
                    _wavObjectWriter.close();
                } catch (WavObjectWriterException ex) {
                    ex.printStackTrace();
                }
            }

            _wavFile = wavFile;

            if (_wavFile != null) {
                try {
                    // Channel mode follows _rightChannel, so a call before start() makes a mono
                    // writer.
                    if (_rightChannel == null) {
                        _wavObjectWriter = new WavObjectWriter(_wavFile, WavObjectWriter.StereoMode.MONO);
                    } else {
                        _wavObjectWriter = new WavObjectWriter(_wavFile, WavObjectWriter.StereoMode.STEREO);
                    }
                    // The float rate is truncated to int, for example 44100.0f becomes 44100.
                    _wavObjectWriter.createNew((int) _sampleRate);
                    // Set only after the header is written, so the callback writes only to a
                    // prepared writer.
                    _generateWavFile = true;
                } catch (WavObjectWriterException ex) {
                    _generateWavFile = false;
                    ex.printStackTrace();
                }
            }
        }
    }

    public void stopWavFileGenerating() {
        synchronized (_startStopSyncObject) {
            // When nothing is recording the call does nothing, and _wavFile keeps its value.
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

    public boolean isStereo() {
        // True only while the right output channel is held, between a successful start() and
        // finish().
        return (_rightChannel != null);
    }

    /**
     * When true, a brick wall limiter avoids peaks to exceed the dynamic range
     * of the signal. Normally it is good to have it switched on, so we do not
     * use this setter regularly. However, it can be useful for testing purposes
     * when choppy signal is needed.
     *
     * @param useLimiter
     */
    public void setUseLimiter(boolean useLimiter) {
        // Not synchronized; bufferSwitch reads it on each sample, so the change applies from the
        // next sample.
        _useLimiter = useLimiter;
    }

    public void openAsioControlPanel() {
        // The control panel is opened only when the driver has reached
        // at least the initialized state.
        if (_asioDriver != null) {
            // Compares enum ordinals, so it depends on INITIALIZED and the later states being
            // declared in that order in AsioDriverState.
            if (_asioDriver.getCurrentState().ordinal() >= AsioDriverState.INITIALIZED.ordinal()) {
                _asioDriver.openControlPanel();
            }
        }
    }

    public void setAsioDeviceName(String asioDeviceName) {
        synchronized (_startStopSyncObject) {
            _asioDeviceName = asioDeviceName;
        }
    }

    public String getAsioDeviceName() {
        return _asioDeviceName;
    }

    public List<String> getDriverNames() {
        // Queries the library directly and works whether or not a driver is loaded.
        return AsioDriver.getDriverNames();
    }
}
