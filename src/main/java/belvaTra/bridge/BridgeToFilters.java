/*
 * Applies filter and filter-envelope edits to the synthesizer's voices and reads the current
 * settings back for display. Each setter asks the bridge for the layers being edited, writes the
 * same value into those layers of every voice, and then marks the bridge as changed. Most filter
 * setters also make each layer recalculate its filters right after the write. Getters read only
 * the first voice's displayed layer, so they see the values the setters spread across all voices.
 * getFilterMagnitudes builds one gain per harmonic by combining three filter curves according to
 * the layer's combination mode.
 */
package belvaTra.bridge;

import galderio.synthesizer.EnvelopeAdsr;

import belvaTra.Layer;
import belvaTra.Synthesizer;
import belvaTra.Voice;
import belvaTra.filters.AdditiveFilterCore;

/**
 * Holds no parameter state of its own: every value lives in the voices' layers, and the edit
 * selection, displayed layer and change flag come from the bridge.
 */
public class BridgeToFilters {
    
    /**
     * Keeps the two references it is given for the object's lifetime; nothing is copied or checked
     * here.
     */
    public BridgeToFilters(Bridge bridge, Synthesizer synthesizer) {
        _bridge = bridge;
        _synthesizer = synthesizer;
    }
    
    
// Filter envelope methods:
    
    public EnvelopeAdsr getFilterEnvelope(int filterEnvelope) {
        // Returns the live envelope object of the first voice's displayed layer, not a copy. An
        // index outside the layer's envelope array throws ArrayIndexOutOfBoundsException.
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._filterEnvelopes[filterEnvelope];
    }
    
    /**
     * Setters in this group follow one pattern: for each edit layer, set the field on that layer's
     * chosen envelope in every voice. For example, 2 edit layers and 8 voices give 16 envelope
     * calls.
     */
    public synchronized void setFilterEnvelopeStartLevel(int filterEnvelope, float startLevel) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // If the edit selection is empty, nothing is written, but setChanged below still runs.
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setStartLevel(startLevel);
        // Flags the change once, after all voices are written, rather than once per voice.
        setChanged();
    }
    
    /**
     * Like the other envelope setters, this does not call calculateFilters; only the envelope
     * object is updated.
     */
    public synchronized void setFilterEnvelopeAttackTime(int filterEnvelope, float attackTime) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setAttackTime(attackTime);
        setChanged();
    }
    
    public synchronized void setFilterEnvelopeAttackLevel(int filterEnvelope, float attackLevel) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setAttackLevel(attackLevel);
        setChanged();
    }
    
    public synchronized void setFilterEnvelopeDecayTime(int filterEnvelope, float decayTime) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setDecayTime(decayTime);
        setChanged();
    }
    
    public synchronized void setFilterEnvelopeSustainLevel(int filterEnvelope, float sustainLevel) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setSustainLevel(sustainLevel);
        setChanged();
    }

    public synchronized void setFilterEnvelopeReleaseTime(int filterEnvelope, float releaseTime) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setReleaseTime(releaseTime);
        setChanged();
    }
        
    public synchronized void setFilterEnvelopeReleaseLevel(int filterEnvelope, float releaseLevel) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setReleaseLevel(releaseLevel);
        setChanged();
    }
        
    /**
     * Stores the flag on each envelope in the edit layers of every voice, in the same loop order
     * as the numeric setters.
     */
    public synchronized void setFilterEnvelopeStartFromLastValue(int filterEnvelope, boolean startFromLastValue) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setStartFromLastValue(startFromLastValue);
        setChanged();
    }
        
    /**
     * Rising and falling curve shapes are separate flags, set by this method and the next one.
     */
    public synchronized void setFilterEnvelopeExponentialRising(int filterEnvelope, boolean isExponentialRising) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setExponentialRising(isExponentialRising);
        setChanged();
    }
        
    public synchronized void setFilterEnvelopeExponentialFalling(int filterEnvelope, boolean isExponentialFalling) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setExponentialFalling(isExponentialFalling);
        setChanged();
    }
        
    /**
     * The velocity-sensitivity values are passed through unchanged; this class neither clamps nor
     * scales them.
     */
    public synchronized void setFilterEnvelopeVelSensAttackTime(int filterEnvelope, float velSensAttackTime) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setVelSensAttackTime(velSensAttackTime);
        setChanged();
    }
    
    public synchronized void setFilterEnvelopeVelSensDecayTime(int filterEnvelope, float velSensDecayTime) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setVelSensDecayTime(velSensDecayTime);
        setChanged();
    }
    
    public synchronized void setFilterEnvelopeVelSensReleaseTime(int filterEnvelope, float velSensReleaseTime) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setVelSensReleaseTime(velSensReleaseTime);
        setChanged();
    }
    
    public synchronized void setFilterEnvelopeVelSensIntensity(int filterEnvelope, float velSensIntensity) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) for (Voice voice : voices) voice._layers[layer]._filterEnvelopes[filterEnvelope].setVelSensIntensity(velSensIntensity);
        setChanged();
    }
    
    
// Filter parameters methods:
    
    public synchronized void setFilterType(int filter, int type) {
        // From here on, the filter index picks one of the layer's filters inside _filters, and the
        // envelope index for envelope routing is a separate argument.
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // calculateFilters runs for each voice right after that voice's value is set, so each
        // layer is recomputed from its own updated settings before the loop moves on.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setType(filter, type);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setFilterManualCutoff(int filter, float manualCutoff) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // Same write-then-recalculate pattern as setFilterType, for the manual cutoff.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setManualCutoff(filter, manualCutoff);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setFilterManualOrder(int filter, float order) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // The order is a float, so it is handed to the filters as given without rounding here.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setManualOrder(filter, order);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setFilterResonance(int filter, float resonance) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setResonance(filter, resonance);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setFilterDoubleOrder(int filter, boolean doubleOrder) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // No calculateFilters call follows this set, so this method leaves the layer's computed
        // filters as they were.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setDoubleOrder(filter, doubleOrder); } }
        setChanged();
    }
    
    public synchronized void setFilterSymmetry(int filter, float symmetry) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // Symmetry does trigger a recalculation, unlike the velocity-sensitivity setters below.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setSymmetry(filter, symmetry);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setFilterVelSensCutoff(int filter, float velSensCutoff) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // The velocity-sensitivity setters here and below only store the value; none of them calls
        // calculateFilters.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setVelSensCutoff(filter, velSensCutoff); } }
        setChanged();
    }
    
    public synchronized void setFilterVelSensOrder(int filter, float velSensOrder) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setVelSensOrder(filter, velSensOrder); } }
        setChanged();
    }
    
    public synchronized void setFilterVelSensResonance(int filter, float velSensResonance) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setVelSensResonance(filter, velSensResonance); } }
        setChanged();
    }
    
    public synchronized void setFilterVelSensSymmetry(int filter, float velSensSymmetry) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setVelSensSymmetry(filter, velSensSymmetry); } }
        setChanged();
    }
    
    public synchronized void setFilterEnvelopeToCutoff(int filter, float envelopeToCutoff) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // The envelope-amount setters here and below recalculate the filters after each write.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setEnvelopeToCutoff(filter, envelopeToCutoff);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setFilterEnvelopeToOrder(int filter, float envelopeToOrder) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setEnvelopeToOrder(filter, envelopeToOrder);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setFilterEnvelopeToResonance(int filter, float envelopeToResonance) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setEnvelopeToResonance(filter, envelopeToResonance);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setWhichCutoffEnvelope(int filter, int whichCutoffEnvelope) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // Chooses which envelope drives this filter's cutoff; the int is passed through, and range
        // checking, if any, happens in the filters object.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setWhichCutoffEnvelope(filter, whichCutoffEnvelope);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setWhichOrderEnvelope(int filter, int whichOrderEnvelope) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setWhichOrderEnvelope(filter, whichOrderEnvelope);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setWhichResonanceEnvelope(int filter, int whichResonanceEnvelope) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setWhichResonanceEnvelope(filter, whichResonanceEnvelope);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    /**
     * Cutoff and order dependency, with the center tone below, are stored per filter and followed
     * by a recalculation.
     */
    public synchronized void setFilterCutoffDependency(int filter, float cutoffDependency) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setCutoffDependency(filter, cutoffDependency);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setFilterOrderDependency(int filter, float orderDependency) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setOrderDependency(filter, orderDependency);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }

    public synchronized void setFilterDependencyCenterTone(int filter, int dependencyCenterTone) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // Stores the tone exactly as given; the shifted variant below adds the layer's octave and
        // transpose first.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters.setDependencyCenterTone(filter, dependencyCenterTone);
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public synchronized void setFilterDependencyCenterToneShifted(int filter, int tone) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // The shift is read from voices[0] for each layer and then reused for every voice.
        // Example: tone 60, octave -1, transpose 2 gives 60 + 12 * -1 + 2 = 50. voices[0] must
        // exist: with no voices this line throws even though the inner loop would do nothing.
        for (int layer : layers) { int toneShifted = tone + 12 * voices[0]._layers[layer]._frequencyGenerator.getOctave() + voices[0]._layers[layer]._frequencyGenerator.getTranspose(); // transposition and octave shift of each layer
                                   for (Voice voice : voices) { voice._layers[layer]._filters.setDependencyCenterTone(filter, toneShifted);
                                                                voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public AdditiveFilterCore getFilterCore(int filter) {
        // Returns the live core object of the first voice's displayed layer, so changes made
        // through it affect only that one voice.
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._filters.getAdditiveFilterCore(filter);
    }
    
    public boolean isAdditiveFilteringAndAdditiveOscillator() {
        // Both queries report on the displayed layer of the first voice only, not on the edit
        // selection.
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()].isAdditiveFilteringAndAdditiveOscillator();
    }
    
    public boolean isAdditiveFilteringSelected() {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()].isAdditiveFilteringSelected();
    }
    
    public void setAdditiveFiltering(boolean additiveFiltering) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // Layers that do not use the additive oscillator are skipped without notice, yet
        // setChanged is still called. This setter, unlike the others, is not synchronized.
        for (int layer : layers) { for (Voice voice : voices) { if (voice._layers[layer]._isAdditiveOscillator) {
                                   voice._layers[layer].setAdditiveFiltering(additiveFiltering);
                                   // For each changed layer, the oscillator's spectrum magnitudes
                                   // are recomputed and then calculateFilters runs, in that order.
                                   voice._layers[layer]._additiveOscillator.calculateWaveformSpectrumMagnitudes();
                                   voice._layers[layer].calculateFilters();
                               } } }
        setChanged();
    }
    
    
// Filter combinations
    
    public synchronized void setFiltersCombination(int combination) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // Writes the field directly. getFilterMagnitudes handles values 0 to 3, and any other
        // value makes it return all zeros.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters._filtersCombination = combination;
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public int getFiltersCombination() {
        // Reads the mode from the first voice's displayed layer, which the setter keeps equal
        // across all voices.
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._filters._filtersCombination;
    }
    
    public synchronized void setFilterLevel(int filterIndex, float filterLevel) {
        int[] layers = getEditLayers();
        Voice[] voices = _synthesizer.getVoices();
        // filterIndex indexes _filterLevel directly. getFilterMagnitudes reads only indices 0 to
        // 2, and some modes ignore some levels.
        for (int layer : layers) { for (Voice voice : voices) { voice._layers[layer]._filters._filterLevel[filterIndex] = filterLevel;
                                                               voice._layers[layer].calculateFilters(); } }
        setChanged();
    }
    
    public float getFilterLevel(int filterIndex) {
        return _synthesizer.getFirstVoice()._layers[getDisplayedLayer()]._filters._filterLevel[filterIndex];
    }
    
    public synchronized float[] getFilterMagnitudes() {
        Layer layer = _synthesizer.getFirstVoice()._layers[getDisplayedLayer()];
	// Java zero-fills the new array, so a combination value that matches no case returns a zero
	// gain for every harmonic.
	float[] res = new float[layer._additiveOscillator._harmonicCount];
        // The filters are computed for the current harmonic count, and the first three curves are
        // used. Each curve is read at indices 0 to hCount - 1.
        float[][] filters = layer._filters.calculateAdditiveFilters(layer._additiveOscillator._harmonicCount);
        float[] filter1 = filters[0];
        float[] filter2 = filters[1];
        float[] filter3 = filters[2];
        int hCount = layer._additiveOscillator._harmonicCount;
        float filter1Level, filter2Level, filter3Level;
        // Example for one harmonic, with curve values 0.5, 1 and 0 and levels 1, 0.5 and 1: mode 0
        // gives 0.5*1 + 1*0.5 + 0*1 = 1.0, mode 1 gives 0.5*1*0 = 0, mode 2 gives (0.5 + 0.5) * 0
        // = 0, and mode 3 gives 0.5*1*0.5 + 0 = 0.25.
        switch(layer._filters._filtersCombination) { 
            case 0: // filters in parallel
                filter1Level = layer._filters._filterLevel[0];
                filter2Level = layer._filters._filterLevel[1];
                filter3Level = layer._filters._filterLevel[2];
                for (int h=0; h<hCount; h++) 
                    res[h] = filter1[h]*filter1Level + filter2[h]*filter2Level + filter3[h]*filter3Level;
                break;
                
            // In series the levels are not used; each harmonic is the product of the three curve
            // values.
            case 1: // filters in series
                for (int h=0; h<hCount; h++) 
                    res[h] = filter1[h]*filter2[h]*filter3[h];
                break;
                
            // Levels 1 and 2 weight the parallel pair, and the third curve then scales their sum
            // without a level of its own.
            case 2: // filters number 1 and 2 in parallel, then filter number 3:
                filter1Level = layer._filters._filterLevel[0];
                filter2Level = layer._filters._filterLevel[1];
                for (int h=0; h<hCount; h++) 
                    res[h] = (filter1[h]*filter1Level + filter2[h]*filter2Level) * filter3[h];
                break;
                
            // Only levels 2 and 3 are read: level 2 scales the series product of curves 1 and 2,
            // and level 3 scales curve 3.
            case 3: // filters number 1 and 2 in series, in parallel with filter number 3:
                filter2Level = layer._filters._filterLevel[1];
                filter3Level = layer._filters._filterLevel[2];
                for (int h=0; h<hCount; h++) 
                    res[h] = filter1[h]*filter2[h]*filter2Level + filter3[h]*filter3Level;
        }
	
	// A new array is returned on each call, so callers can keep or change it without touching
	// layer state.
	return res;
    }
    
    
// References:
    
    private final Bridge _bridge;
    /**
     * Both references are set once in the constructor. The bridge supplies the layer selection and
     * change flag, and the synthesizer supplies the voices.
     */
    private final Synthesizer _synthesizer;
    
    
// Alias methods:
    
    private int getDisplayedLayer() {
        // The displayed layer is used only by the getters, while the setters work on the edit
        // layers.
        return _bridge.getDisplayedLayer();
    }
    
    /**
     * Called fresh at the start of every setter, so a change in the bridge's edit selection takes
     * effect on the next edit.
     */
    private int[] getEditLayers() {
        return _bridge.getEditLayers();
    }
    
    /**
     * Each setter calls this once, after its loops finish.
     */
    private void setChanged() {
        _bridge.setChanged();
    }
    
}
