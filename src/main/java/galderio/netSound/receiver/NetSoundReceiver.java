/*
 * Accepts sender connections on a server socket and keeps one ConnectionWithSender per connection,
 * each backed by its own NetSoundInstrumentUser on the shared instrument. The constructor starts a
 * background thread that opens the socket and loops accepting connections, and it waits until that
 * thread reports whether opening succeeded. The connection list is guarded by _syncObject and
 * shared by the accept loop, the inactivity sweep, setEnabled, isEnabledAny and close. An optional
 * listener is told about new, destroyed and counted connections.
 */
package galderio.netSound.receiver;

import galderio.sharedInstrument.SharedInstrumentManager;

/** Receives MIDI messages from the network, plays them on the shared instrument
 * and answers with the generated audio.
 */
public class NetSoundReceiver {

    /**
     * Port 0 makes the other constructor read the port from the configuration file.
     */
    public NetSoundReceiver(
            SharedInstrumentManager sharedInstrumentManager,
            IConnectionsInfoListener connectionsInfoListener,
            KeyboardEnability keyboardEnability) throws java.io.IOException {
        this(0, sharedInstrumentManager, connectionsInfoListener, keyboardEnability);
    }

    public NetSoundReceiver(
            int port,
            SharedInstrumentManager sharedInstrumentManager,
            IConnectionsInfoListener connectionsInfoListener,
            KeyboardEnability keyboardEnability) throws java.io.IOException {
        // keyboardEnability is checked first, so nothing is started when it is null.
        if (keyboardEnability == null) {
            throw new NullPointerException("Please define keyboard enability");
        }
        // Any port of zero or less falls back to the port in NetSoundReceiver.cfg.
        if (port <= 0) {
            // read configuration
            Configuration config = new Configuration(CONFIG_FILE_NAME);
            _port = config._port;

        } else {
            _port = port;
        }
        _sharedInstrumentManager = sharedInstrumentManager;
        _connectionsInfoListener = connectionsInfoListener;
        _keyboardEnability = keyboardEnability;
        _thread = new Thread(this.getClass().getName()) {
            @Override
            public void run() {
                System.out.print("Opening the NetSound-Receiver...");
                try {
                    _server = new java.net.ServerSocket(_port);
                    // The one second accept timeout lets the loop check for interruption and run
                    // the sweep even when no connections arrive.
                    _server.setSoTimeout(1000);
                } catch (java.io.IOException ex) {
                    System.out.println(" FAIL");
                    System.err.println("ERROR: Could not listen on port " + _port);
                    // The failure is stored and _initialized set, so the waiting constructor can
                    // rethrow it; the thread then ends.
                    _openingException = new java.io.IOException("Could not listen on port " + _port, ex);
                    _initialized = true;
                    return;
                }
                System.out.println(" OK");
                _initialized = true;
                long tim = System.currentTimeMillis();
                // Thread.interrupted checks and clears the running thread's interrupt flag, so the
                // interrupt from close ends this loop.
                while (!this.interrupted()) {
                    try {
                        java.net.Socket socket = _server.accept();
                        String address = socket.getInetAddress().getHostName() + ":" + socket.getPort();
                        synchronized (_syncObject) {
                            // Connections are numbered from the current list size, so a number can
                            // recur after connections close.
                            int senderIndex = _connectionsWithSender.size();
                            NetSoundInstrumentUser instrumentUser =
                                    new NetSoundInstrumentUser(_sharedInstrumentManager,
                                    "NetSound connection #" + (senderIndex + 1) +
                                    " (" + address + ")",
                                    _keyboardEnability);
                            ConnectionWithSender connectionWithSender =
                                    new ConnectionWithSender(NetSoundReceiver.this, socket,
                                    senderIndex, instrumentUser);
                            _connectionsWithSender.add(connectionWithSender);
                        }
                        if (_connectionsInfoListener != null) {
                            _connectionsInfoListener.senderConnectedNow(address);
                            _connectionsInfoListener.connectionCountWasChanged(_connectionsWithSender.size());
                        }
                    } catch (java.net.SocketTimeoutException ex) {
                    } catch (java.io.IOException ex) {
                        ex.printStackTrace();
                    }
                    // At most about every ten seconds, long-inactive connections are closed.
                    if ((System.currentTimeMillis() - tim) > 10000) {
                        tim = System.currentTimeMillis();
                        boolean ok;
                        // Closing removes the connection from the list being iterated, so the scan
                        // breaks after each closure and restarts until a full pass closes nothing.
                        do {
                            ok = true;
                            synchronized (_syncObject) {
                                for (ConnectionWithSender connectionWithSender : _connectionsWithSender) {
                                    if (connectionWithSender.isLongInactive()) {
                                        closeConnectionWithSender(connectionWithSender, true);
                                        ok = false;
                                        break;
                                    }
                                }
                            }
                        } while (!ok);
                    }
                }
            }
        };
        _thread.start();

        // Spins on the volatile flag until the thread has either opened the socket or recorded a
        // failure.
        while (!_initialized) {
            Thread.yield();
        }
        if (_openingException != null) {
            throw _openingException;
        }
    }

    /**
     * Applies the same enabled state to every connection present now.
     */
    public void setEnabled(boolean enabled) {
        synchronized (_syncObject) {
            for (ConnectionWithSender connectionWithSender : _connectionsWithSender) {
                connectionWithSender.setEnabled(enabled);
            }
        }
    }

    /**
     * True if at least one connection is enabled; false when there are none.
     */
    public boolean isEnabledAny() {
        synchronized (_syncObject) {
            for (ConnectionWithSender connectionWithSender : _connectionsWithSender) {
                if (connectionWithSender.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The new listener is told the current connection count at once.
     */
    public void setConnectionsInfoListener(IConnectionsInfoListener connectionsInfoListener) {
        _connectionsInfoListener = connectionsInfoListener;
        if (_connectionsInfoListener != null) {
            _connectionsInfoListener.connectionCountWasChanged(_connectionsWithSender.size());
        }
    }

    public IConnectionsInfoListener getConnectionsInfoListener() {
        return _connectionsInfoListener;
    }

    /**
     * The accept thread is stopped and joined before connections are closed, so no connection is
     * added during shutdown; the server socket is closed last.
     */
    public void close() {
        System.out.print("Closing the NetSound-Receiver...");
        _thread.interrupt();
        try {
            _thread.join();
        } catch (InterruptedException ex) {
        }
        synchronized (_syncObject) {
            for (ConnectionWithSender connectionWithSender : _connectionsWithSender) {
                connectionWithSender.close(true);
            }
            _connectionsWithSender.clear();
            if (_connectionsInfoListener != null) {
                _connectionsInfoListener.connectionCountWasChanged(_connectionsWithSender.size());
            }
        }
        System.out.println(" OK");
        try {
            if (_server != null) {
                _server.close();
            }
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes, removes and reports one connection, passing myReason on to its close; the sweep
     * calls it while holding _syncObject. The address is read before the connection is closed.
     */
    void closeConnectionWithSender(ConnectionWithSender connectionWithSender, boolean myReason) {
        String address = connectionWithSender.getAddress();
        connectionWithSender.close(myReason);
        _connectionsWithSender.remove(connectionWithSender);
        if (_connectionsInfoListener != null) {
            _connectionsInfoListener.connectionWasDestroyed(address, _connectionsWithSender.size());
            _connectionsInfoListener.connectionCountWasChanged(_connectionsWithSender.size());
        }
    }

    /**
     * Guards _connectionsWithSender.
     */
    private final Object _syncObject = new Object();
    private final int _port;
    private java.net.ServerSocket _server = null;
    private final java.util.List<ConnectionWithSender> _connectionsWithSender =
            new java.util.LinkedList<ConnectionWithSender>();
    private IConnectionsInfoListener _connectionsInfoListener = null;
    private final KeyboardEnability _keyboardEnability;
    private final static String CONFIG_FILE_NAME = "NetSoundReceiver.cfg";
    private final Thread _thread;
    private final SharedInstrumentManager _sharedInstrumentManager;
    /**
     * Volatile so the constructor's wait loop sees the writes made by the accept thread.
     */
    private volatile boolean _initialized = false;
    private volatile java.io.IOException _openingException = null;
}
