/*
 * Bundles the keyboard, arpeggiator, drum machine and controllers that Rack passes to
 * Synthesizer.load. This lets the loading code reach those modules through plain getters without
 * holding the whole rack.
 */
package belvaTra;

import galderio.arp.Arp;
import galderio.drums.DrumMachine;

import belvaTra.controller.Controllers;

public class RackForLoad {

    public RackForLoad(Keyboard keyboard, Arp arp, DrumMachine drumMachine, Controllers controllers) {
        _keyboard = keyboard;
        _arp = arp;
        _drumMachine = drumMachine;
        _controllers = controllers;
    }

    public Keyboard getKeyboard() {
        return _keyboard;
    }

    public Arp getArp() {
        return _arp;
    }

    public DrumMachine getDrumMachine() {
        return _drumMachine;
    }

    public Controllers getControllers() {
        return _controllers;
    }

    private final Keyboard _keyboard;
    private final Arp _arp;
    private final DrumMachine _drumMachine;
    private final Controllers _controllers;
}
