/*
 * Callback base for a keyboard request: holds a fixed string id and receives the resulting Hit.
 */
package belvaTra.gui;

import galderio.polyphonyManager.Hit;

public abstract class KeyboardRequestListener {

    private final String _id;

    public KeyboardRequestListener(String id) {
        _id = id;
    }

    public abstract void processKeyboardRequest(Hit hit);

    public String getId() {
        return _id;
    }

}
