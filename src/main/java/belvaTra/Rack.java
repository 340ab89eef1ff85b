/*
 * Couples the synthesizer, drum machine, arpeggiator, keyboard, controllers and MIDI input into
 * one audio generator and handles whole-preset persistence. The audio side calls
 * addGeneratorToSample once per frame: the synthesizer and drums mix into the frame, the peak
 * level is tracked, then the arpeggiator and controllers advance. save and load walk the modules
 * in one fixed order, so both methods must change together. A binary snapshot of the whole state
 * is kept in memory so the user can flip between the edited sound and the last saved, loaded or
 * initialised one.
 */
package belvaTra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import galderio.arp.Arp;
import galderio.drums.DrumMachine;
import galderio.polyphonyManager.Hit;
import galderio.realTimeAudio.IGeneratorSimple;
import galderio.realTimeAudio.RealTimeAudio;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.controller.ControllerFunction;
import belvaTra.controller.Controllers;
import belvaTra.controller.PerformersCreator;
import belvaTra.gui.IChangeListener;
import belvaTra.gui.PnlInit;
import belvaTra.midi.SynthesizerMidiInstrument;

public class Rack implements IGeneratorSimple {

    /**
     * Modules are built in dependency order: the arpeggiator needs the synthesizer's polyphony
     * manager and the drum machine, the keyboard needs the arpeggiator, and the MIDI instrument
     * needs the keyboard, arpeggiator and this rack. Performers are created only after all modules
     * exist. pnlInit may be null; it then gets no progress messages.
     */
    public Rack(float sampleRate, boolean isApplet, PnlInit pnlInit, Configuration configuration) {
        if (pnlInit != null) {
            pnlInit.printProgress("Creating synthesizer modules...");
        }
        _sampleRate = sampleRate;
        _drumMachine = new DrumMachine(sampleRate);
        _controllers = new Controllers();
        _synthesizer = new Synthesizer(sampleRate);
        _arp = new Arp(_synthesizer.getPolyphonyManager(), sampleRate, _drumMachine);
        _keyboard = new Keyboard(_synthesizer.getPolyphonyManager(), _arp, configuration);
        _midiInstrument = new SynthesizerMidiInstrument(_keyboard, _arp, this);
        if (pnlInit != null) {
            pnlInit.printProgress();
        }
        if (pnlInit != null) {
            pnlInit.printProgress("Initializing controllers...");
        }
        new PerformersCreator(_synthesizer, _arp, _drumMachine).create();
        ControllerFunction.checkAssignedPerformers();
        if (pnlInit != null) {
            pnlInit.printProgress();
        }
    }

    public void setRealTimeAudio(RealTimeAudio realTimeAudio) {
        _realTimeAudio = realTimeAudio;
    }

    /**
     * Replays the keyboard's last played tone at the manual velocity. A tone outside the key range
     * is skipped rather than pressed.
     */
    public synchronized void startDefaultNote() {
        Hit hit = new Hit(_keyboard.getLastPlayedTone(), _keyboard.getManualVelocity());
        if (!hit.isKeyOutOfRange()) {
            _keyboard.pressKey(hit);
        }
    }

    /**
     * MIDI input is disabled first so that no new notes arrive while the synthesizer, drums and
     * arpeggiator are being stopped.
     */
    public synchronized void pause() {
        _midiInstrument.setEnabled(false);
        _synthesizer.pause();
        _drumMachine.stop();
        _arp.stop();
    }

    /**
     * Reverses pause in the opposite order, so the synthesizer is running again before MIDI notes
     * can reach it. The ASIO reset only happens once a RealTimeAudio has been attached.
     */
    public synchronized void resume() {
        _synthesizer.resume();
        _midiInstrument.setEnabled(true);
        if (_realTimeAudio != null) {
            _realTimeAudio.resetAsio();
        }
    }

    public synchronized void finish() {
        ControllerFunction.finish();
    }

    public DrumMachine getDrumMachine() {
        return _drumMachine;
    }

    public Synthesizer getSynthesizer() {
        return _synthesizer;
    }

    public Controllers getControllers() {
        return _controllers;
    }

    public SynthesizerMidiInstrument getSynthesizerMidiInstrument() {
        return _midiInstrument;
    }

    public Arp getArp() {
        return _arp;
    }

    public Keyboard getKeyboard() {
        return _keyboard;
    }

    //IGeneratorSimple
    @Override
    public void addGeneratorToSample(float[] sample) {
        _synthesizer.addToSample(sample);
        _drumMachine.addGeneratorToSample(sample);
        if (sample[0] > _maxSampleLevel) {
            _maxSampleLevel = sample[0];
        } else if (sample[0] < -_maxSampleLevel) {
            _maxSampleLevel = -sample[0];
        }
        if (sample.length == 2) {
            if (sample[1] > _maxSampleLevel) {
                _maxSampleLevel = sample[1];
            } else if (sample[1] < -_maxSampleLevel) {
                _maxSampleLevel = -sample[1];
            }
        }
        if (_arp.isArpEnabled()) {
            _arp.tick();
        }
        _controllers.tick();
    }

    @Override
    public float getGeneratorSampleRate() {
        return _sampleRate;
    }

    /**
     * The limiter gain reported by the audio side is not used here.
     */
    @Override
    public void setCurrentLimiterGain(float currentLimiterGain) {
    }

    /**
     * @return the _fileName
     */
    public String getFileName() {
        return _fileName;
    }

    /**
     * @param fileName the _fileName to set
     */
    public void setFileName(String fileName) {
        // The label refresh runs only when a change listener is attached.
        _fileName = fileName;
        if (_changeListener != null) {
            _changeListener.refreshOtherLabels();
        }
    }

    /**
     * A listener must be supplied, because it is immediately asked to refresh everything.
     */
    public void setChangeListener(IChangeListener changeListener) {
        _changeListener = changeListener;
        _changeListener.refreshAll();
    }

    public boolean isChanged() {
        return _changed;
    }

    public void setChanged() {
        _changed = true;
    }

    /**
     * Serialises the complete state, with no preset filter, into the in-memory compare snapshot.
     * isToFile is false so that save does not call back into this method.
     */
    private void storeForCompare() {
        ByteArrayOutputStream outArray = new ByteArrayOutputStream();
        ConfigWriter out = new ConfigWriter(outArray, ConfigWriter.Modes.BINARY);
        try {
            save("", out, PresetFilter.NO_PRESET_FILTER, false);
            out.close();
            _presetForCompare = outArray.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps the live state with the compare snapshot. The live state is first serialised into
     * current, then the snapshot is loaded, and current becomes the new snapshot. Calling this
     * twice therefore restores the starting sound. Audio is paused during the swap. Passing false
     * as the last load argument keeps load from overwriting the snapshot with the state it just
     * loaded.
     */
    public void toggleComparingPreset() {
        ByteArrayOutputStream outArray = new ByteArrayOutputStream();
        ConfigWriter out = new ConfigWriter(outArray, ConfigWriter.Modes.BINARY);
        try {
            pause();
            save("", out, PresetFilter.NO_PRESET_FILTER, false);
            out.close();
            byte[] current = outArray.toByteArray();
            load(new StreamReader(new ByteArrayInputStream(_presetForCompare)), PresetFilter.NO_PRESET_FILTER, false);
            _presetForCompare = current;
            resume();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void startWavFileGenerating(String wavFileName) {
        if (_realTimeAudio != null) {
            _realTimeAudio.startWavFileGenerating(wavFileName);
        }
    }

    /**
     * Returns the peak since the previous call and resets it to zero, so each call covers one
     * polling interval.
     */
    public double getMaxSampleLevel() {
        double res = _maxSampleLevel;
        _maxSampleLevel = 0;
        return res;
    }

    /**
     * Resets every module to its defaults and sounds the default note. It then clears the changed
     * flag and takes the compare snapshot, so the initial sound is the comparison baseline.
     */
    public synchronized void init() {
        _fileName = null;
        _synthesizer.init();
        _keyboard.init();
        _arp.init();
        _drumMachine.init();
        _controllers.init();
        _midiInstrument.init();
        startDefaultNote();
        _changed = false;
        storeForCompare();
        if (_changeListener != null) {
            _changeListener.refreshAll();
            _changeListener.resetCompareButton();
        }
    }

    /**
     * Writes to the current _fileName, which must already be set.
     */
    public synchronized void save(PresetFilter presetFilter) throws IOException {
        ConfigWriter out = new ConfigWriter(_fileName, ConfigWriter.Modes.BINARY);
        save("", out, presetFilter, true);
        out.close();
    }

    /**
     * prefix must be empty or end with '.'. For example "a." is accepted and "a" throws. The
     * layout is the header and format number, then the keyboard, then four optional sections, each
     * written as a flag followed by data only when the flag is true, and finally the synthesizer.
     * The load method with a layer count reads in exactly this order. Only a save to a file clears
     * the changed flag and renews the compare snapshot.
     */
    public synchronized void save(String prefix, ConfigWriter out, PresetFilter presetFilter, boolean isToFile) throws IOException {
        if (!"".equals(prefix) && !prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix must end with '.'");
        }
        out.writeBytes(prefix + "header", FILE_HEADER.getBytes());
        out.writeInt(prefix + "format", getFormat());
        _keyboard.save(prefix + "keyboard.", out);
        out.writeBoolean(prefix + "includesArp", presetFilter.includesArp());
        if (presetFilter.includesArp()) {
            _arp.save(prefix + "arp.", out);
        }
        out.writeBoolean(prefix + "includesDrums", presetFilter.includesDrums());
        if (presetFilter.includesDrums()) {
            _drumMachine.save(prefix + "drums.", out);
        }
        out.writeBoolean(prefix + "includesControllers", presetFilter.includesControllers());
        if (presetFilter.includesControllers()) {
            _controllers.save(prefix + "controllers.", out);
        }
        out.writeBoolean(prefix + "includesMidiFilter", presetFilter.includesMidiFilter());
        if (presetFilter.includesMidiFilter()) {
            _midiInstrument.save(prefix + "midiFilter.", out);
        }
        _synthesizer.save(prefix + "belvaTra.", out, presetFilter);
        if (isToFile) {
            _changed = false;
            storeForCompare();
            if (_changeListener != null) {
                _changeListener.resetCompareButton();
            }
        }
    }

    /**
     * Uses a layer count of 2, the count at which load treats the whole preset as loaded.
     */
    public synchronized void load(String fileName, PresetFilter presetFilter, boolean startDefaultNote) throws IOException {
        load(fileName, presetFilter, 2, startDefaultNote);
    }

    public synchronized void load(StreamReader in, PresetFilter presetFilter, boolean storeForCompare) throws IOException {
        load(in, presetFilter, 2, storeForCompare);
    }

    /**
     * _fileName is set before reading begins, so it names the file even if reading then throws. A
     * file load always renews the compare snapshot.
     */
    public synchronized void load(String fileName, PresetFilter presetFilter, int layerToLoadCount, boolean startDefaultNote) throws IOException {
        _fileName = fileName;
        StreamReader in = new StreamReader(_fileName);
        load(in, presetFilter, layerToLoadCount, true);
        in.close();
        if (startDefaultNote) {
            startDefaultNote();
        }
    }

    /**
     * Reads exactly as many bytes as FILE_HEADER has and rejects any mismatch, and rejects formats
     * newer than getFormat. Files below format 72 carry no keyboard or optional sections, so
     * nothing is read for them. When a section's flag is false, the module is reset to its
     * defaults only if the filter includes it. The MIDI section exists only from format 73. Only a
     * load with a layer count of 2 clears the changed flag and may renew the snapshot. For
     * example, a count of 1 leaves both untouched.
     */
    public synchronized void load(StreamReader in, PresetFilter presetFilter, int layerToLoadCount, boolean storeForCompare) throws IOException {
        byte[] bytes = new byte[FILE_HEADER.length()];
        in.readBytes(bytes);
        if (!FILE_HEADER.equals(new String(bytes))) {
            throw new IOException("Invalid file header");
        }
        int format = in.readInt();
        if (format > getFormat()) {
            throw new IOException("Unsupported higher preset format. Use newer version of software");
        }
        if (format >= 72) {
            _keyboard.load(in, format, presetFilter);
        }

        if (format >= 72) {
            boolean isThereArpSettings = in.readBoolean();
            if (isThereArpSettings) {
                _arp.load(in, format, presetFilter.includesArp());
            } else if (presetFilter.includesArp()) {
                _arp.init();
            }
        }

        if (format >= 72) {
            boolean isThereDrumsSettings = in.readBoolean();
            if (isThereDrumsSettings) {
                _drumMachine.load(in, format, presetFilter.includesDrums());
            } else if (presetFilter.includesDrums()) {
                _drumMachine.init();
            }
        }

        if (format >= 72) {
            boolean isThereControllersSettings = in.readBoolean();
            if (isThereControllersSettings) {
                _controllers.load(in, format, presetFilter.includesControllers());
            } else if (presetFilter.includesControllers()) {
                _controllers.init();
            }
        }

        if (format >= 73) {
            boolean isThereMidiSettings = in.readBoolean();
            if (isThereMidiSettings) {
                _midiInstrument.load(in, format, presetFilter.includesMidiFilter());
            } else if (presetFilter.includesMidiFilter()) {
                _midiInstrument.init();
            }
        } else {
            if (presetFilter.includesMidiFilter()) {
                _midiInstrument.init();
            }
        }

        // The synthesizer gets a RackForLoad bundle so its loading code can reach the keyboard,
        // arpeggiator, drums and controllers.
        _synthesizer.load(in, format, presetFilter, layerToLoadCount, new RackForLoad(_keyboard, _arp, _drumMachine, _controllers));
        if (layerToLoadCount == 2) {
            _changed = false;
            if (storeForCompare) {
                storeForCompare();
                if (_changeListener != null) {
                    _changeListener.resetCompareButton();
                }
            }
        }
        if (_changeListener != null) {
            _changeListener.refreshAll();
        }
    }

    /**
     * Written into every save. load refuses any file whose number is greater than this.
     */
    public static int getFormat() {
        return 96;
    }

    /**
     * Absolute peak of the output frames since the last getMaxSampleLevel call.
     */
    private double _maxSampleLevel = 0;
    private boolean _changed = false;
    private String _fileName;
    /**
     * Binary snapshot used by toggleComparingPreset. It is filled by init, by saves to a file, and
     * by loads that request it.
     */
    private byte[] _presetForCompare = null;
    private IChangeListener _changeListener = null;
    private RealTimeAudio _realTimeAudio = null;

    /**
     * Must match the first bytes of a preset exactly, or load throws.
     */
    private static final String FILE_HEADER = "RKAnaSynth";
    private final float _sampleRate;
    private final DrumMachine _drumMachine;
    private final Synthesizer _synthesizer;
    private final SynthesizerMidiInstrument _midiInstrument;
    private final Controllers _controllers;
    private final Arp _arp;
    private final Keyboard _keyboard;
}
