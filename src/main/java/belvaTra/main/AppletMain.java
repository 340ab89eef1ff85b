package belvaTra.main;

import java.awt.BorderLayout;

import javax.swing.JApplet;

import galderio.midi.MidiInDevices;
import galderio.polyphonyManager.Hit;
import galderio.realTimeAudio.DirectSoundSetting;
import galderio.realTimeAudio.RealTimeAudio;

import belvaTra.Rack;
import belvaTra.bridge.Bridge;
import belvaTra.gui.PnlInit;
import belvaTra.gui.PnlMain;

/**
 * Analog virtual synthesizer applet.
 */
public class AppletMain extends JApplet {

    /**
     * Starts the applet. This method is called by the browser
     * when the applet windows should be shown.
     */
    @Override
    public void start() {
        // Nothing to do here.
    }
    // END start method.

    /**
     * Stops the applet. This method is called by the browser before
     * closing the applet windows.
     */
    @Override
    public void stop() {
        // Nothing to do here.
    }
    // END stop method.

    /**
     * Initializes the applet. This method is called by the browser
     * when the applet is loaded
     */
    @Override
    public void init() {
        // A progress panel is shown while the rack, audio and GUI are built; at the end of init it
        // is swapped for the main panel.
        final PnlInit pnlInit = new PnlInit(6);
        getContentPane().add(pnlInit, BorderLayout.CENTER);
        super.setVisible(true);
        try {
            // The rack runs at 44100 Hz, the same rate as both audio formats offered below.
            _rack = new Rack(44100.0F, true, pnlInit, null);
            pnlInit.printProgress("Creating real-time sound generator...");
            final DirectSoundSetting directSoundSetting = new DirectSoundSetting(
                    "44.1kHz 16-bit stereo", 44100, true, 9000);
            directSoundSetting.addAudioFormat("44.1kHz 16-bit mono", 44100, false);
            _realTimeAudio = new RealTimeAudio(_rack, directSoundSetting, 0, "", true, false, true);
        } catch (final Throwable ex) {
            // Any failure creating the rack or the audio output ends the whole JVM, so the later
            // steps can rely on both being set.
            ex.printStackTrace();
            System.exit(-1);
        }
        pnlInit.printProgress("Opening MIDI IN devices...");
        _midiInDevices = new MidiInDevices(this._rack
                .getSynthesizerMidiInstrument());
        // With no MIDI input available, none is selected and init carries on without one.
        if (!_midiInDevices.getDevicesIn().isEmpty()) {
            _midiInDevices.selectDeviceIn(0);
        }
        pnlInit.printProgress();
        _rack.setRealTimeAudio(_realTimeAudio);
        pnlInit.printProgress("Creating GUI...");
        _pnlMain = new PnlMain(new Bridge(_rack, _midiInDevices), null, _realTimeAudio, true);
        // The controllers need the main panel's controllers panel, so this step must follow
        // creating the GUI.
        _rack.getControllers().setRequiredReferences(_rack.getSynthesizerMidiInstrument(),
                _pnlMain.getPnlControllers());
        _pnlMain.setRequiredReferences();
        pnlInit.printProgress("Initializing synthesizer modules...");
        // Modules are initialized only after every reference above is in place.
        _rack.init();
        pnlInit.printProgress();
        getContentPane().removeAll();
        getContentPane().add(_pnlMain, BorderLayout.CENTER);
        _realTimeAudio.setEnableRealTimeAudioByUser(true);
        // Audio is enabled before key 60 is pressed at the manual velocity, so the press reaches a
        // running audio output.
        _rack.getKeyboard().pressKey(new Hit(60, _rack.getKeyboard().getManualVelocity()));
    }
    // END init method.

    /**
     * Unloads the applet. It is called by the browser.
     */
    @Override
    public void destroy() {
        // The null checks let destroy run even if init stopped early. Audio output is shut down
        // first and the GUI last.
        if (_realTimeAudio != null) {
            _realTimeAudio.finish();
        }
        if (_midiInDevices != null) {
            _midiInDevices.finish();
        }
        if (_rack != null) {
            _rack.finish();
        }
        if (_pnlMain != null) {
            _pnlMain.finish();
        }
    }
    // END destroy method.
    private RealTimeAudio _realTimeAudio = null;
    private MidiInDevices _midiInDevices = null;
    private Rack _rack = null;
    private PnlMain _pnlMain = null;
}
// END class AppletMain.
