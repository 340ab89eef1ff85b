/*
 * Serves one connected sender on its own thread. The constructor starts the thread, which reads
 * the socket with short timeouts and feeds the bytes to a NetDataReader. While enabled, each
 * complete packet goes to the instrument user, and any answer packet is written back. The loop
 * ends on end of stream, on a closing command in a result's properties, on close or on interrupt,
 * and _alive turns false when the thread ends. Other threads only read the volatile state
 * (isLongInactive), switch _enabled, or call close, which stops the thread before closing the
 * instrument user.
 */
package galderio.netSound.receiver;

import galderio.netSound.NetDataReader;
import galderio.netSound.NetSoundException;
import galderio.netSound.structures.DataInArray;
import galderio.netSound.structures.EntryOfProperties;

/** One connected sender. Its own thread reads the packets from the socket, lets the instrument
 * user process them and writes the answers back.
 */
class ConnectionWithSender {

    /**
     * The short timeout wakes the loop about ten times a second, so it can check _closed,
     * interruption and inactivity even when nothing arrives.
     */
    private static final int READ_TIMEOUT = 100; // ms
    private static final long INACTIVITY_TIME = 5000; // ms without a packet until the listener is told
    private static final long LONG_INACTIVITY_TIME = 60000; // ms without a packet until the receiver closes the connection

    /** Does not block: the socket is set up by the connection's own thread. */
    public ConnectionWithSender(
            NetSoundReceiver receiver,
            java.net.Socket socket,
            int senderIndex,
            NetSoundInstrumentUser instrumentUser) {
        _receiver = receiver;
        _socket = socket;
        _senderIndex = senderIndex;
        _instrumentUser = instrumentUser;
        _address = socket.getInetAddress().getHostName() + ":" + socket.getPort();
        // The inactivity clock starts at connection time, so a sender that never sends is still
        // reported after INACTIVITY_TIME.
        _lastPacketTime = System.currentTimeMillis();
        _thread = new Thread(this.getClass().getName() + " " + _address) {
            @Override
            public void run() {
                try {
                    communicate();
                } catch (java.io.IOException ex) {
                    // Closing the socket ends a blocked read with an IOException, so after close()
                    // the exception is expected and is not printed.
                    if (!_closed) {
                        ex.printStackTrace();
                    }
                } finally {
                    // Set however the thread ends, so that isLongInactive returns true right away
                    // for a dead connection.
                    _alive = false;
                }
            }
        };
        _thread.start();
    }

    private void communicate() throws java.io.IOException {
        _socket.setSoTimeout(READ_TIMEOUT);
        java.io.InputStream in = _socket.getInputStream();
        java.io.OutputStream out = _socket.getOutputStream();
        // One reader serves all reads of the connection, so its state carries over from one buffer
        // to the next.
        NetDataReader reader = new NetDataReader();
        byte[] buffer = new byte[8 * 1024];
        boolean closing = false;
        while (!closing && !_closed && !Thread.currentThread().isInterrupted()) {
            int count;
            try {
                count = in.read(buffer);
            } catch (java.net.SocketTimeoutException ex) {
                // A timeout counts as zero bytes, so the loop still reaches the inactivity check
                // below.
                count = 0;
            }
            if (count < 0) {
                return; // closed by the sender
            }
            // The buffer is reused, so only its first count bytes are valid; the stream limits the
            // reader to them.
            java.io.ByteArrayInputStream bytes = new java.io.ByteArrayInputStream(buffer, 0, count);
            // tryToRead runs at least once even for zero bytes, and it is repeated while bytes
            // remain, so every packet in one read is handled before the next read.
            do {
                reader.tryToRead(bytes);
                while (reader.isPacketAvailable()) {
                    // Any packet resets the clock, even while disabled, so a disabled connection
                    // is not reported as inactive.
                    _lastPacketTime = System.currentTimeMillis();
                    _inactivityReported = false;
                    if (_enabled) {
                        try {
                            NetSoundInstrumentUser.Result result = _instrumentUser.processReceivedPacket(reader.getPacket());
                            // The closing command only ends the outer loop; the answer to this
                            // packet is still written, and the other packets already read are
                            // still handled.
                            if (result._properties != null && result._properties.contains(EntryOfProperties.CLOSING_COMMAND)) {
                                closing = true;
                            }
                            if (result._answerPacket != null) {
                                DataInArray data = result._answerPacket.toBytes();
                                out.write(data._array, data._indexOffset, data._length);
                                out.flush();
                            }
                        } catch (NetSoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Called also when disabled or when processing threw NetSoundException, so the
                    // reader always moves past the packet.
                    reader.packetWasProcessed();
                }
            } while (bytes.available() > 0);
            // Reported once per silence: the flag is cleared only by the next packet. Example: a
            // last packet at t ms is reported at the first check after t + 5000, which comes at
            // most about one read timeout later.
            if (!_inactivityReported && (System.currentTimeMillis() - _lastPacketTime) > INACTIVITY_TIME) {
                _inactivityReported = true;
                IConnectionsInfoListener listener = _receiver.getConnectionsInfoListener();
                if (listener != null) {
                    listener.senderIsInactive(_senderIndex, _address);
                }
            }
        }
    }

    public String getAddress() {
        return _address;
    }

    /** True when the sender has sent no packet for long, or the connection ended. */
    public boolean isLongInactive() {
        return !_alive || (System.currentTimeMillis() - _lastPacketTime) > LONG_INACTIVITY_TIME;
    }

    /** Packets received while disabled are dropped. */
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    /** Only the first call does anything. Closing the socket also ends a read or write
     * the thread is blocked in; the instrument user is closed after the thread has ended.
     * @param myReason true when the receiver decided to close the connection
     */
    public void close(boolean myReason) {
        // Only the caller that flips _closed goes on. The rest runs outside the lock, so join does
        // not hold it.
        synchronized (_syncObject) {
            if (_closed) {
                return;
            }
            _closed = true;
        }
        // The interrupt ends the loop at its next check, and closing the socket ends a read or
        // write the thread is blocked in. close must not run on the connection's own thread,
        // because join would then wait for itself.
        _thread.interrupt();
        try {
            _socket.close();
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
        try {
            _thread.join();
        } catch (InterruptedException ex) {
        }
        // Runs only after join, so the instrument user is never closed while processReceivedPacket
        // may still be running.
        _instrumentUser.close();
    }

    private final Object _syncObject = new Object();
    private final NetSoundReceiver _receiver;
    private final java.net.Socket _socket;
    private final int _senderIndex;
    private final NetSoundInstrumentUser _instrumentUser;
    private final String _address;
    private final Thread _thread;
    /**
     * Written by the connection thread and read by other threads in isLongInactive.
     */
    private volatile long _lastPacketTime;
    private volatile boolean _inactivityReported = false;
    private volatile boolean _enabled = true;
    private volatile boolean _alive = true;
    private volatile boolean _closed = false;
}
