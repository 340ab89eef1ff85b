/*
 * The calls shown come from a connection's own thread, with the sender index and its host:port
 * address, so an implementation must expect calls outside the event thread.
 */
package galderio.netSound.receiver;

/** Tells the owner of a NetSoundReceiver about its connections with senders.
 */
public interface IConnectionsInfoListener {

    /** Called once each time a sender has sent no packet for a while. */
    void senderIsInactive(int senderIndex, String senderName);

    void connectionCountWasChanged(int connectionCount);

    void connectionWasDestroyed(String connectionName, int remainingConnectionCount);

    void senderConnectedNow(String address);
}
