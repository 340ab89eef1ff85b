package belvaTra.gui;

/**
 * Callbacks that let other controls follow a change made in one control.
 */
public interface IChangeListener {

    /** refresh all controls */
    void refreshAll();

    /** refresh all controls that could change due to some change in given one */
    void refreshOtherLabels();

    /** no control has changed - reset state of "Compare" button */
    void resetCompareButton();

}
