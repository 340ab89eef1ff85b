/*
 * Holds one vertical slider for a single spectrum band, storing a level of 0 to 1.0 as slider
 * steps 0 to 500, shown with a band number and a percent label. A user's slider move calls apply,
 * which sends the level for this band index to the bridge. setLevel changes the slider under
 * _locked, so the handler skips apply, which lets a caller set many bands and apply them
 * afterwards.
 */
package belvaTra.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import belvaTra.bridge.BridgeToHarmonics;

/**
 * Spectrum's band panel.
 */
public class PnlCustomSpectrumBand extends JPanel {



	//--- Attributes (Variables)

	/** The locked flag. */
	private boolean _locked = false;

	/** The BridgeToHarmonics reference. */
	private final BridgeToHarmonics _bridgeToHarmonics;
	
	/** The index of band. */
	private final int _index;
	
	

	public PnlCustomSpectrumBand(final BridgeToHarmonics bridgeToHarmonics, final int index) {
		_index = index;
		_bridgeToHarmonics = bridgeToHarmonics;
		initComponents();
		_lblNumber.setText("" + (index + 1) + ".");
	}



	
	// -----------------------------------------------------------
	// Sets level of spectrum's band.
	// -----------------------------------------------------------
	
	public void setLevel(final float fValue) {
		_locked = true;
		// Rounds to the nearest step instead of truncating, so 0.3 gives 150. Values outside 0 to
		// 1.0 are clamped by the slider's model to 0 or 500.
		_sldLevel.setValue(round(fValue * 500.0f));
		_locked = false;
	}


	public float getLevel() {
		return (float) _sldLevel.getValue() / 500.0f;
	}


	/** Apply the settings. */
	public void apply() {
		// Uses the same 1/500 scale as getLevel, so the bridge gets the slider's rounded value
		// rather than the exact float passed to setLevel.
		_bridgeToHarmonics.setCustomSpectrumBand(_index, (float) (_sldLevel.getValue()) / 500.0f);
	}

	
	/**
	 * Rounds half away from zero: 249.5 gives 250 and -1.5 gives -2.
	 */
	private static int round(final float fValue) {
		if (fValue >= 0.0f)
			return ((int) (fValue + 0.5f));
		else
			return ((int) (fValue - 0.5f));
	}




	// -----------------------------------------------------------
	// Creates components.
	// -----------------------------------------------------------
	
	private void initComponents() {
        _sldLevel = new JSlider();
        _lblNumber = new JLabel();
        _lblLevel = new JLabel();

        setOpaque(false);
        setLayout(new GridBagLayout());

        // The minimum stays at the default 0, so levels run from 0 to 500, and minor ticks every
        // 50 mark 10 % steps.
        _sldLevel.setMaximum(500);
        _sldLevel.setMinorTickSpacing(50);
        _sldLevel.setOrientation(SwingConstants.VERTICAL);
        _sldLevel.setPaintTicks(true);
        _sldLevel.setValue(0);
        _sldLevel.setFocusable(false);
        _sldLevel.setOpaque(false);
        _sldLevel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				_sldLevelStateChanged(evt);
			}

        });
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(_sldLevel, gridBagConstraints);

        _lblNumber.setFont(new java.awt.Font("Dialog", 0, 10));
        _lblNumber.setHorizontalAlignment(SwingConstants.CENTER);
        _lblNumber.setText("1.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(_lblNumber, gridBagConstraints);

        _lblLevel.setFont(new java.awt.Font("Dialog", 0, 10));
        _lblLevel.setHorizontalAlignment(SwingConstants.CENTER);
        _lblLevel.setText("0%");
        _lblLevel.setMaximumSize(new java.awt.Dimension(35, 14));
        _lblLevel.setMinimumSize(new java.awt.Dimension(35, 14));
        _lblLevel.setPreferredSize(new java.awt.Dimension(35, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		add(_lblLevel, gridBagConstraints);
	}




	// -----------------------------------------------------------
	// Event:
	// -----------------------------------------------------------
	
	/** The level slider changed the value. */
	private void _sldLevelStateChanged(ChangeEvent evt) {
		// The percent label is updated even while locked, so setLevel still refreshes the
		// displayed value.
		if (!_locked)
			apply();
		// The percentage is value / 5, so 250 shows "50.0%". The maximum is special-cased to show
		// "100%" instead of "100.0%".
		if (_sldLevel.getValue() == _sldLevel.getMaximum())
			_lblLevel.setText("100%");
		else
			_lblLevel.setText("" + (float) (_sldLevel.getValue()) / 5.0f + "%");
	}



	
	//--- Components
	
	private JLabel _lblLevel;
	private JLabel _lblNumber;
	private JSlider _sldLevel;

}
