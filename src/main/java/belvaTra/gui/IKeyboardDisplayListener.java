package belvaTra.gui;

/**
 * Receives how the keyboard markers are shown: colour, pending request and velocity.
 */
public interface IKeyboardDisplayListener {

    /** sets the keyboard markers color */
    void setKeyboardColor(boolean highlight);

    /** sets whether a keyboard request is pending */
    void setKeyboardRequest(boolean request);

    /** sets velocity - changes markers intensity according it */
    void setVelocity(float velocity);

}
