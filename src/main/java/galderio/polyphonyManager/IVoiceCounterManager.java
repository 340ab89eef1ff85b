package galderio.polyphonyManager;

/**
 * PolyphonyManager hands this out from getVoiceCounterManager and sets its total to the manager's
 * voice count.
 */
public interface IVoiceCounterManager {
    /**
     * Method to add a VoiceCounter to the VoiceCounterManager
     *
     * @param counter to be added
     */
    void addVoiceCounter(VoiceCounter counter);

    /**
     * Method to delete a counter from the VoiceCounterManager
     *
     * @param counter to be deleted
     */
    void removeVoiceCounter(VoiceCounter counter);

    /**
     * Method to obtain Statistics from the Actual VoiceCounter
     *
     * @param counter where the values will be saved
     */
    void obtainActualVoiceStatistics(VoiceCounter counter);

    /**
     * Returns the total voice count
     */
    int getTotalVoiceCount();

    /**
     * Returns the playing voice count
     */
    int getPlayingVoiceCount();
}
