package galderio.realTimeAudio;

/**
 * Exception for WavObjectWriter.
 */
public class WavObjectWriterException extends Throwable {

    /**
     * Extends Throwable, not Exception, so handlers that catch Exception do not catch it; callers
     * must catch it by name or as Throwable.
     */
    private static final long serialVersionUID = 4882463746135081435L;

    /**
     * Constructor building from string description.
     *
     * @param mes Text message.
     */
    public WavObjectWriterException(String mes) {
        super(mes);
    }

    /**
     * Constructor building from another throwable.
     *
     * @param ex Throwable object.
     */
    public WavObjectWriterException(Throwable ex) {
        super(ex);
    }
}
