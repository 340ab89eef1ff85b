/*
 * Checked exception thrown when a user ID or queue isn't registered.
 */
package galderio.sharedInstrument;

public class InstrumentUserNotFoundException extends Exception {

	public InstrumentUserNotFoundException(String mes) {
		super(mes);
	}
}
