/*
 * Shows two knobs for one custom harmonic and converts between the bridge's relative frequencies
 * and knob values in cents, measured from the harmonic's natural multiple, index + 1.
 * refreshControls reads both frequencies from the bridge into the knobs. Knob changes are
 * converted back and written through setInitialCustomHarmonic or setFinalCustomHarmonic. The
 * refresh methods and the change handlers share the _locked flag, so values that code pushes onto
 * the knobs are not echoed back to the bridge.
 */
package belvaTra.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.knob.Knob;

import belvaTra.bridge.BridgeToHarmonics;

/**
 * Panel of custom harmonic settings.
 */
public class PnlCustomHarmonic extends JPanel {



	//--- Attributes (Variables)

	/** The locked flag. */
	private boolean _locked = false;

	/** The BridgeToHarmonics reference. */
	private final BridgeToHarmonics _bridgeToHarmonics;
	
	/** The index of harmonic. */
	private final int _index;



	/**
	 * The index is zero-based and the titles and tooltips show index + 1, so index 0 is labelled
	 * "1-initial". These replace the placeholder titles set in initComponents, which must run
	 * first because it creates the knobs.
	 */
	public PnlCustomHarmonic(final BridgeToHarmonics bridgeToHarmonics, final int index) {
		_index = index;
		_bridgeToHarmonics = bridgeToHarmonics;
		initComponents();
		_knobInitial.setTitle("" + (_index + 1) + "-initial");
		_knobInitial.setToolTipText("Initial relative frequency of " + (_index + 1) + ". harmonic");
		_knobFinal.setTitle("" + (_index + 1) + "-final");
		_knobFinal.setToolTipText("Final relative frequency of " + (_index + 1) + ". harmonic");
	}




	// -----------------------------------------------------------
	// Updates parameters on screen.
	// -----------------------------------------------------------

	public void refreshControls() {
		// Locked while setFloatValue runs, so the knobs' change listeners skip writing the
		// converted value back to the bridge.
		_locked = true;
		// Gives cents above the natural harmonic as 1200 * log2(frequency / (index + 1)). For
		// index 2, a frequency of 3.0 gives 0 c and 6.0 gives 1200 c.
		float fValue = (float) (Math.log((double) _bridgeToHarmonics.getCustomHarmonics()._initialRelativeFrequencies[_index] /  (double) (_index + 1)) / Math.log(2.0) * 1200.0);
		_knobInitial.setFloatValue(fValue);
		fValue = (float) (Math.log((double) _bridgeToHarmonics.getCustomHarmonics()._finalRelativeFrequencies[_index] /  (double) (_index + 1)) / Math.log(2.0) * 1200.0);
		_knobFinal.setFloatValue(fValue);
		_locked = false;
	}



	
	// -----------------------------------------------------------
	// Refreshes enability of components.
	// -----------------------------------------------------------
		
	public void refreshEnability(final boolean natural, final boolean nonZeroInterval) {
		_locked = true;
		// The initial knob needs both conditions, while the final knob depends only on natural.
		_knobInitial.setEnabled(natural && nonZeroInterval);
		_knobFinal.setEnabled(natural);
		_locked = false;
	}
	



	// -----------------------------------------------------------
	// Creates components.
	// -----------------------------------------------------------
	
	private void initComponents() {
		_knobInitial = new Knob();
		_knobFinal = new Knob();
		setBorder(BorderFactory.createLineBorder(new java.awt.Color(153, 153, 153)));
		setOpaque(false);
		setLayout(new java.awt.GridBagLayout());
		_knobInitial.setDisplayPlus(true);
		// The ±3600 c range spans three octaves either way, a factor from 1/8 to 8 of the natural
		// harmonic.
		_knobInitial.setIntMaximum(3600);
		_knobInitial.setIntMinimum(-3600);
		_knobInitial.setTitle("1-initial");
		_knobInitial.setToolTipText("Initial relative frequency");
		_knobInitial.setUnit(" c");
		_knobInitial.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				_knobInitialStateChanged(evt);
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(0, 3, 0, 3);
		add(_knobInitial, gridBagConstraints);
		_knobFinal.setDisplayPlus(true);
		_knobFinal.setIntMaximum(3600);
		_knobFinal.setIntMinimum(-3600);
		_knobFinal.setTitle("1-final");
		_knobFinal.setToolTipText("Final relative frequency");
		_knobFinal.setUnit(" c");
		_knobFinal.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				_knobFinalStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(5, 3, 0, 3);
		add(_knobFinal, gridBagConstraints);
	}



	
	// -----------------------------------------------------------
	// Event:
	// -----------------------------------------------------------
	
	/** The initial relative frequency knob changed the value. */
	private void _knobInitialStateChanged(ChangeEvent evt) {
		if (!_locked) {
			// Inverts the refresh formula as 2^(cents / 1200) * (index + 1). For index 0, -1200 c
			// gives 0.5 and 0 c gives 1.0.
			final float fValue = (float) Math.pow(2.0, (double) _knobInitial.getFloatValue() / 1200.0) * (_index + 1);
			_bridgeToHarmonics.setInitialCustomHarmonic(_index, fValue);
		}
	}


	/** The final relative frequency knob changed the value. */
	private void _knobFinalStateChanged(ChangeEvent evt) {
		if (!_locked) {
			// Uses the same conversion as the initial knob, but the result is stored as the final
			// frequency.
			final float fValue = (float) Math.pow(2.0, (double) _knobFinal.getFloatValue() / 1200.0) * (_index + 1);
			_bridgeToHarmonics.setFinalCustomHarmonic(_index, fValue);
		}
	}



	
	//--- Components
	
	private Knob _knobFinal;
	private Knob _knobInitial;


}
