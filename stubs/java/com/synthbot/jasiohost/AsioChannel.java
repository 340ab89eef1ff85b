/*
 * Stand-in for the ASIO library com.synthbot.jasiohost (see AsioDriverState): an output channel
 * of the stand-in driver. What is written to it goes nowhere, as there is no sound card.
 */
package com.synthbot.jasiohost;

public class AsioChannel {

    private final int _index;

    AsioChannel(int index) {
        _index = index;
    }

    /** Takes one buffer of samples in -1.0..1.0 and discards it. */
    public void write(float[] buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("no buffer for output channel " + _index);
        }
    }
}
