/*
 * Subclasses Throwable rather than Exception, so it is checked yet escapes catch (Exception)
 * blocks.
 */
package galderio.netSound;

public class NetSoundException extends Throwable {
	public NetSoundException(String mes) {
		super(mes);
	}
	public NetSoundException(Throwable ex) {
		super(ex);
	}
}
