package galderio.polyphonyManager;

/**
 * Single voice pool manager.
 */
public interface IPolyphonyVoice {
    /**
     * Set voice to playing state.
     * @param timbreId used by voice provider to recognize issuer of this method call
     * @param hit hit to be played
     */
    void start(int timbreId, Hit hit);

    /**
     * Checks whether this voice can play the given hit.
     * @param timbreId used by voice provider to recognize issuer of this method call
     * @param hit hit to be played
     * @return true if this hit can be played.
     */
    boolean canPlay(int timbreId, Hit hit);

    /**
     * Set voice to releasing state.
     * @param hit hit which was stopped
     */
    void stop(Hit hit);

    /**
     * Set voice to releasing state while the sustain pedal is held.
     * @param hit hit which was stopped
     */
    void stopWhileSustain(final Hit hit);
    
    /**
     * Stop this voice to reuse it for other hit.
     */
    void stopUnimportant();

    /**
     * Hard stop means to silence voice as soon as we can.
     * This method can be used also to execute such
     * small rut (like zeroing temporary audio buffers) needed
     * after stopping the voice and before starting it again.
     */
    void hardStop();

    /**
     * @return current state of provider defined by PolyphonyManager rules.
     */
    int getState();
}
