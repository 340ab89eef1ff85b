package galderio.sharedInstrument;

/**Class that listens if an instrument was reserved or released.
 * 
 */
public interface ISharedInstrumentListener {
	
	/**A method that gets called when an instrument is reserved for some user
	 * @param usersName Name of the user
	 * @param applicationName Name of the application
	 */
	void instrumentReserved(String usersName, String applicationName);
	
	/**A method that gets called when an instrument is released from some user
	 * @param usersName Name of the user
	 * @param applicationName Name of the application
	 */
	void instrumentReleased(String usersName, String applicationName);
}
