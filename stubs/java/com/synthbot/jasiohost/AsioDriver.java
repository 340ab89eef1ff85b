/*
 * Stand-in for the ASIO library com.synthbot.jasiohost (see AsioDriverState): one stand-in driver
 * with two output channels. Once started, its own thread calls bufferSwitch on its listeners at
 * the pace of the sample rate, as a sound card would.
 */
package com.synthbot.jasiohost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsioDriver {

    private static final String DRIVER_NAME = "Stand-in ASIO driver";
    private static final int BUFFER_SIZE = 512;
    private final List<AsioDriverListener> _listeners = new CopyOnWriteArrayList<>();
    private final AsioChannel[] _outputs = {new AsioChannel(0), new AsioChannel(1)};
    private AsioChannel _leftOut;
    private AsioChannel _rightOut;
    private double _sampleRate = 44100.0;
    private volatile AsioDriverState _state = AsioDriverState.INITIALIZED;
    private Thread _thread;

    private AsioDriver() {
    }

    public static List<String> getDriverNames() {
        return List.of(DRIVER_NAME);
    }

    public static AsioDriver getDriver(String driverName, boolean stub) {
        if (!DRIVER_NAME.equals(driverName)) {
            throw new IllegalArgumentException("no ASIO driver named " + driverName);
        }
        return new AsioDriver();
    }

    public void addAsioDriverListener(AsioDriverListener listener) {
        _listeners.add(listener);
    }

    public void setSampleRate(double sampleRate) {
        _sampleRate = sampleRate;
    }

    public AsioChannel getChannelOutput(int index) {
        return _outputs[index];
    }

    public int getBufferPreferredSize() {
        return BUFFER_SIZE;
    }

    public void createBuffers(AsioChannel leftIn, AsioChannel rightIn, AsioChannel leftOut, AsioChannel rightOut) {
        _leftOut = leftOut;
        _rightOut = rightOut;
        _state = AsioDriverState.PREPARED;
    }

    public synchronized void start() {
        if (_state != AsioDriverState.PREPARED) {
            throw new IllegalStateException("buffers are not created");
        }
        _state = AsioDriverState.RUNNING;
        _thread = new Thread(this::run, "Stand-in ASIO driver");
        _thread.setDaemon(true);
        _thread.start();
    }

    private void run() {
        long position = 0;
        long startNanos = System.nanoTime();
        while (_state == AsioDriverState.RUNNING) {
            for (AsioDriverListener listener : _listeners) {
                listener.bufferSwitch(System.nanoTime(), position, _rightOut != null, null, null, _leftOut, _rightOut);
            }
            position += BUFFER_SIZE;
            long due = startNanos + (long) (position * 1e9 / _sampleRate);
            long wait = due - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    public synchronized void returnToState(AsioDriverState state) {
        if (_state.ordinal() > state.ordinal()) {
            _state = state;
            if (_thread != null && _thread != Thread.currentThread()) {
                try {
                    _thread.join();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void shutdownAndUnloadDriver() {
        returnToState(AsioDriverState.LOADED);
        _listeners.clear();
    }

    public AsioDriverState getCurrentState() {
        return _state;
    }

    /**
     * Prints a notice instead of opening the driver's own settings window, which an ASIO driver
     * opens in the real library.
     */
    public void openControlPanel() {
        System.out.println("The stand-in ASIO driver has no control panel.");
    }
}
