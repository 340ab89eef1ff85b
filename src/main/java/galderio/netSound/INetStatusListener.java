/*
 * Callback telling whether a named sender's connection status is OK.
 */
package galderio.netSound;

public interface INetStatusListener {
	void senderStatusChanged(String sender, boolean statusOK);
}
