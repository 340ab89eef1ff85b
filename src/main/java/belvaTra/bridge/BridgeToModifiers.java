/*
 * Pushes cutoff-modifier edits into every voice of the synthesizer and reads them back. Each
 * setter gets the edit layer indices from the Bridge, writes into the _modifiers of that layer in
 * each voice, and then calls Bridge.setChanged once. Three cutoff sources are set here: a
 * ShapeGenerator modulator, a constant random level and a StepRandomGenerator. Each has a
 * per-filter routing array and a ToPW flag. No setter here asks for any recalculation, and getters
 * read the first voice of the displayed layer.
 */
package belvaTra.bridge;

import belvaTra.ShapeGenerator;
import belvaTra.StepRandomGenerator;
import belvaTra.Synthesizer;
import belvaTra.Voice;

/**
 * Applies modifier settings to all voices in the edited layers
 * and reads them back from the first voice of the displayed layer.
 */
public class BridgeToModifiers {

    /**
     * Supplies the displayed layer, the edit layers and the change notification, fetched fresh on
     * every call.
     */
    private final Bridge _bridge;
    /**
     * Source of the voice array and of the first voice that all getters read from.
     */
    private final Synthesizer _synthesizer;

    /**
     * Arguments are stored unchecked; a null one fails only on first use.
     */
    public BridgeToModifiers(Bridge bridge, Synthesizer synthesizer) {
        this._bridge = bridge;
        this._synthesizer = synthesizer;
    }

    /**
     * Sets the modulator's manual frequency on every voice for each edit layer; with edit layers
     * {1} and eight voices that is eight calls and one setChanged.
     */
    public synchronized void setCutoffModulatorFrequency(float modulatorFrequency) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulator.setManualFrequency(modulatorFrequency);
            }
        }
        setChanged();
    }

    /**
     * Passes the sync flag to setShapeToEnvelopeSync on each voice's modulator.
     */
    public synchronized void setCutoffModulatorShapeSync(boolean modulatorShapeSync) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulator.setShapeToEnvelopeSync(modulatorShapeSync);
            }
        }
        setChanged();
    }

    public synchronized void setCutoffModulatorShape(int modulatorShape) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulator.setShape(modulatorShape);
            }
        }
        setChanged();
    }

    /**
     * Fetches the modulator's envelope through getEnvelope() for each voice, so each voice's own
     * envelope is changed.
     */
    public synchronized void setCutoffModulatorEnvelopeBegin(final float begin) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulator.getEnvelope().setBegin(begin);
            }
        }
        setChanged();
    }

    /**
     * Uses setEndAndValidate, the only envelope setter here with a validation step, once per voice
     * and layer.
     */
    public synchronized void setCutoffModulatorEnvelopeEnd(final float end) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulator.getEnvelope().setEndAndValidate(end);
            }
        }
        setChanged();
    }

    public synchronized void setCutoffModulatorEnvelopeInterval(final float interval) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulator.getEnvelope().setInterval(interval);
            }
        }
        setChanged();
    }

    /**
     * The profile number is passed to the envelope unchecked.
     */
    public synchronized void setCutoffModulatorEnvelopeProfile(final int profile) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulator.getEnvelope().setProfile(profile);
            }
        }
        setChanged();
    }

    public synchronized void setCutoffModulatorInitialPhase(final float initialPhase) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulator.setInitialPhase(initialPhase);
            }
        }
        setChanged();
    }

    /**
     * filter indexes each voice's _cutoffModulatorToFilter array; a value outside it throws on the
     * first voice of the first edit layer, so nothing changes and setChanged is skipped.
     */
    public synchronized void setCutoffModulatorToFilter(final int filter, final boolean applyToF) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulatorToFilter[filter] = applyToF;
            }
        }
        setChanged();
    }

    /**
     * Returns the first voice's live modulator object, not a copy; changes through it reach only
     * that voice.
     */
    public ShapeGenerator getCutoffModulator() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._cutoffModulator;
    }

    /**
     * Uses the same filter indexing as the setter, and throws for an index outside the routing
     * array.
     */
    public boolean isCutoffModulatorToFilter(final int filter) {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._cutoffModulatorToFilter[filter];
    }

    public synchronized void setCutoffModulatorToPW(final boolean apply) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._cutoffModulatorToPW = apply;
            }
        }
        setChanged();
    }

    public boolean isCutoffModulatorToPW() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._cutoffModulatorToPW;
    }

    /**
     * Stores the constant random level as a plain field per voice and layer, with no range check
     * here.
     */
    public synchronized void setConstRandomCutoffLevel(final float level) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._constRandomCutoffLevel = level;
            }
        }
        setChanged();
    }

    /**
     * Routes the constant random cutoff to one filter by index; each filter has its own flag, so
     * several can be on at once.
     */
    public synchronized void setConstRandomCutoffToFilter(final int filter, final boolean applyToFilter) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._constRandomCutoffToFilter[filter] = applyToFilter;
            }
        }
        setChanged();
    }

    public float getConstRandomCutoffLevel() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._constRandomCutoffLevel;
    }

    public boolean isConstRandomCutoffToFilter(final int filter) {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._constRandomCutoffToFilter[filter];
    }

    public synchronized void setConstRandomCutoffToPW(final boolean apply) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._constRandomCutoffToPW = apply;
            }
        }
        setChanged();
    }

    public boolean isConstRandomCutoffToPW() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._constRandomCutoffToPW;
    }

    /**
     * Not layer-specific: the flag lives on each voice's common random generator, so it is set on
     * every voice regardless of the edit layers.
     */
    public synchronized void setSameRandomForConstantCutoff(boolean v) {
        Voice[] voices = _synthesizer.getVoices();
        for (Voice voice : voices) {
            voice._commonRandomGenerator.setSameRandomForConstantCutoff(v);
        }
        setChanged();
    }

    public boolean isSameRandomForConstantCutoff() {
        return _synthesizer.getFirstVoice()._commonRandomGenerator.
                isSameRandomForConstantCutoff();
    }

    /**
     * The level is passed to each voice's own step random generator, not to a shared one.
     */
    public synchronized void setStepRandomCutoffLevel(final float level) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._stepRandomCutoff.setLevel(level);
            }
        }
        setChanged();
    }

    /**
     * The integer speed is handed to setTimeInterval unchanged.
     */
    public synchronized void setStepRandomCutoffSpeed(final int speed) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._stepRandomCutoff.setTimeInterval(speed);
            }
        }
        setChanged();
    }

    /**
     * Turns random timing on or off on each voice's step generator.
     */
    public synchronized void setStepRandomCutoffRandomSpeed(final boolean isRandomSpeed) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._stepRandomCutoff.setRandomSpeed(isRandomSpeed);
            }
        }
        setChanged();
    }

    /**
     * The sync flag is a field on the modifiers, beside the step generator rather than on it.
     */
    public synchronized void setStepRandomCutoffSync(final boolean stepRandomCutoffSync) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._stepRandomCutoffSync = stepRandomCutoffSync;
            }
        }
        setChanged();
    }

    /**
     * Same per-filter routing rule as the other ToFilter setters: one flag per filter index,
     * out-of-range indexes throw.
     */
    public synchronized void setStepRandomCutoffToFilter(final int filter, final boolean applyToFilter) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._stepRandomCutoffToFilter[filter] = applyToFilter;
            }
        }
        setChanged();
    }

    /**
     * Returns the first voice's live generator; edits for all voices go through the
     * StepRandomCutoff setters.
     */
    public StepRandomGenerator getStepRandomCutoff() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._stepRandomCutoff;
    }

    public boolean isStepRandomCutoffSync() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._stepRandomCutoffSync;
    }

    public boolean isStepRandomCutoffToFilter(final int filter) {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._stepRandomCutoffToFilter[filter];
    }

    public synchronized void setStepRandomCutoffToPW(final boolean apply) {
        int[] displayedLayers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int l : displayedLayers) {
            for (Voice voice : voices) {
                voice._layers[l]._modifiers._stepRandomCutoffToPW = apply;
            }
        }
        setChanged();
    }

    public boolean isStepRandomCutoffToPW() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._modifiers._stepRandomCutoffToPW;
    }

    /*
----------------------------------------------------------------------------------------------------
    Routines that delegate to Bridge
----------------------------------------------------------------------------------------------------
     */

    private int getDisplayedLayer() {
        // Called on every getter call, so results follow the Bridge's current displayed layer.
        return _bridge.getDisplayedLayer();
    }

    private int[] getEditLayers() {
        // Read once per setter; an empty array means nothing is written but setChanged still runs.
        return _bridge.getEditLayers();
    }

    private void setChanged() {
        // Each setter reports its edit to the Bridge through this one call.
        _bridge.setChanged();
    }
}
