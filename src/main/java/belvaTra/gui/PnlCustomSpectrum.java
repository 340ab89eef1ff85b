/*
 * Lays out a horizontally scrolling row of band panels, one per spectrum band, plus a tool strip
 * for bulk edits. The task chosen in the combo box decides which knobs are enabled. Pressing
 * Execute runs that task on the band sliders through setLevel, which does not reach the bridge,
 * and then calls apply on every band so the whole spectrum is written to the bridge in one pass.
 * refreshBands goes the other way, copying the bridge's custom spectrum magnitudes into the
 * sliders, and it is used after a WAV import.
 */
package belvaTra.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import rentato.knob.Knob;

import belvaTra.TablesMaker;
import belvaTra.bridge.BridgeToHarmonics;
import belvaTra.main.Core;
import belvaTra.oscillator.additive.WaveformSpectrum;

/**
 * Panel of the custom spectrum.
 */
public class PnlCustomSpectrum extends JPanel {



	//--- Attributes (Variables)

	/** Custom spectrum's bands. */
	private final PnlCustomSpectrumBand[] _bands;
	
	/** The BridgeToHarmonics reference. */
	private final BridgeToHarmonics _bridgeToHarmonics;

	/** The synthesizer reference. */
	private final Core _core;


	
	/**
	 * Constructor. 
	 */
	public PnlCustomSpectrum(final BridgeToHarmonics bridgeToHarmonics, final Core owner, final int bands) {
		// owner may be null, and the WAV import task then imports nothing. The bands count sets
		// how many band panels exist and how many magnitudes refreshBands and the waveform tasks
		// read.
		_core = owner;
		_bridgeToHarmonics = bridgeToHarmonics;
		initComponents();
		// One constraint object is reused for every band, with only gridx changing, which places
		// the bands side by side in row 0. GridBagLayout stores its own copy of the constraints on
		// add, so reusing the object does not move earlier bands.
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.0f;
		gridBagConstraints.insets = new Insets(50, 0, 20, 0);
		_bands = new PnlCustomSpectrumBand[bands];
		for (int i = 0; i < bands; i++) {
			_bands[i] = new PnlCustomSpectrumBand(bridgeToHarmonics, i);
			gridBagConstraints.gridx = i;
			jPanel1.add(_bands[i], gridBagConstraints);
		}
	}




	// -----------------------------------------------------------
	// Updates bands.
	// -----------------------------------------------------------

	public void refreshBands() {
		final WaveformSpectrum waveformSpectrum = _bridgeToHarmonics.getCustomSpectrum();
		// Magnitudes are read by band index, so the spectrum's _magnitude array must hold at least
		// as many entries as there are bands. setLevel does not call apply, so nothing is written
		// to the bridge here.
		for (int i = 0; i < _bands.length; i++)
			_bands[i].setLevel(waveformSpectrum._magnitude[i]);
	}



	
	// -----------------------------------------------------------
	// Creates components.
	// -----------------------------------------------------------

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jPanel1 = new JPanel();
        _pnlTools = new JPanel();
        _cmbTasks = new JComboBox<>();
        _btnExecute = new JButton();
        _knobLevel = new Knob();
        _knobVariation = new Knob();
        _lblLevel = new JLabel();

        setOpaque(false);
        setLayout(new BorderLayout());

        // Scrolls only horizontally because the bands sit in a single row.
        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setOpaque(false);

        jPanel1.setBackground(PnlMain.COLOR_BACKGROUND);
        jPanel1.setLayout(new GridBagLayout());
        jScrollPane1.setViewportView(jPanel1);

        add(jScrollPane1, BorderLayout.CENTER);

        _pnlTools.setOpaque(false);
        _pnlTools.setLayout(new GridBagLayout());

        _cmbTasks.setFont(new java.awt.Font("Dialog", 0, 10));
        // Both handlers switch on the selected index, so the order of these labels must stay
        // aligned with cases 0 to 7.
        _cmbTasks.setModel(new DefaultComboBoxModel<>(new String[] { "Clear", "Amplify", "Add saw waveform spectrum",
																	"Add square waveform spectrum", "Add triangle waveform spectrum",
																	"Add pulse waveform spectrum", "Add flat spectrum", "Import from WAV" }));
        _cmbTasks.setFocusable(false);
        _cmbTasks.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_cmbTasksActionPerformed(evt);
			}
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        _pnlTools.add(_cmbTasks, gridBagConstraints);

        _btnExecute.setFont(new java.awt.Font("Dialog", 0, 10));
        _btnExecute.setText("Execute task");
        _btnExecute.setFocusable(false);
        _btnExecute.setMaximumSize(new java.awt.Dimension(100, 23));
        _btnExecute.setMinimumSize(new java.awt.Dimension(100, 23));
        _btnExecute.setPreferredSize(new java.awt.Dimension(100, 23));
        _btnExecute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_btnExecuteActionPerformed(evt);
			}
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        _pnlTools.add(_btnExecute, gridBagConstraints);

        // The level knob defaults to 100, with a maximum of 200 and the unit %. Amplify and the
        // add tasks multiply by its float value.
        _knobLevel.setDefaultIntValue(100);
        _knobLevel.setDivider(100.0F);
        _knobLevel.setIntMaximum(200);
        _knobLevel.setIntValue(100);
        _knobLevel.setTitle("Level");
        _knobLevel.setUnit(" %");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 3, 5);
        _pnlTools.add(_knobLevel, gridBagConstraints);

        _knobVariation.setDivider(100.0F);
        // Stays disabled until the pulse task is chosen, which gives it a 1 to 50 range as pulse
        // width.
        _knobVariation.setEnabled(false);
        _knobVariation.setTitle(" ");
        _knobVariation.setUnit(" %");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 3, 5);
        _pnlTools.add(_knobVariation, gridBagConstraints);

        _lblLevel.setFont(new java.awt.Font("Dialog", 0, 10));
        _lblLevel.setHorizontalAlignment(SwingConstants.TRAILING);
        _lblLevel.setText("Task:");
        _lblLevel.setMaximumSize(new java.awt.Dimension(35, 14));
        _lblLevel.setMinimumSize(new java.awt.Dimension(35, 14));
        _lblLevel.setPreferredSize(new java.awt.Dimension(35, 14));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(9, 3, 0, 0);
        _pnlTools.add(_lblLevel, gridBagConstraints);

        add(_pnlTools, BorderLayout.SOUTH);
    }

  	
	// -----------------------------------------------------------
	// Event:
	// -----------------------------------------------------------

    /** Changed the task. */
    private void _cmbTasksActionPerformed(ActionEvent evt) {
        // Only retitles and enables knobs; the spectrum does not change until Execute is pressed.
        // Clear and Import use neither knob, Pulse uses both, and the other tasks use only Level.
        switch (_cmbTasks.getSelectedIndex()) {
            case 0:
			case 7:
				_knobLevel.setTitle(" ");
				_knobLevel.setEnabled(false);
                _knobVariation.setTitle(" ");
                _knobVariation.setEnabled(false);
                break;
            case 1:
			case 2:
			case 3:
			case 4:
			case 6:
                _knobLevel.setTitle("Level");
                _knobLevel.setEnabled(true);
                _knobVariation.setTitle(" ");
                _knobVariation.setEnabled(false);
                break;
            case 5:
                _knobLevel.setTitle("Level");
                _knobLevel.setEnabled(true);
                _knobVariation.setTitle("Pulse width");
                // The pulse width range is set only here. It remains after switching to another
                // task, because the other cases just disable the knob.
                _knobVariation.setIntMaximum(50);
                _knobVariation.setIntMinimum(1);
                _knobVariation.setEnabled(true);
                break;
        }
    }


	/** Executes the task. */
    private void _btnExecuteActionPerformed(ActionEvent evt) {
		// Both knobs are read even when disabled, but the variation value is used only by the
		// pulse task.
		final float fLevel = _knobLevel.getFloatValue(), fVariation = _knobVariation.getFloatValue();
        // Every case falls through to the apply loop after the switch. The bridge therefore
        // receives all band levels, rounded to the slider's 1/500 steps, even after a WAV import
        // or when no Core is set.
        switch (_cmbTasks.getSelectedIndex()) {
            case 0:  														// clear
				for (PnlCustomSpectrumBand band : _bands)
                    band.setLevel(0.0f);
                break;
            case 1:  														// amplify
				// Example: a band at slider 250 (level 0.5) amplified by a level of 1.5 becomes
				// 0.75, which is slider 375. Results above 1.0 are clamped by the slider to its
				// maximum of 500.
				for (PnlCustomSpectrumBand band: _bands)
                    band.setLevel(band.getLevel() * fLevel);
                break;
            case 2:  														// add saw waveform spectrum
				// Each waveform task builds a new spectrum sized to the band count, with a final
				// argument of 1.0, and adds it, scaled by the level, on top of the existing band
				// levels.
				WaveformSpectrum spectrum = new TablesMaker().createSawWaveformSpectrum(
						_bands.length, 1.0f);
				for (int i = 0; i < _bands.length; i++)
                    _bands[i].setLevel(_bands[i].getLevel() + fLevel * spectrum._magnitude[i]);
                break;
            case 3:  														// add square waveform spectrum
				spectrum = new TablesMaker().createSquareWaveformSpectrum(
						_bands.length, 1.0f);
				for (int i = 0; i < _bands.length; i++)
                    _bands[i].setLevel(_bands[i].getLevel() + fLevel * spectrum._magnitude[i]);
                break;
            case 4:  														// add triangle waveform spectrum
				spectrum = new TablesMaker().createTriangleWaveformSpectrum(
						_bands.length, 1.0f);
				for (int i = 0; i < _bands.length; i++)
                    _bands[i].setLevel(_bands[i].getLevel() + fLevel * spectrum._magnitude[i]);
                break;
            case 5:  														// add pulse waveform spectrum
				spectrum = new TablesMaker().createPulseSpectrumTable(
						_bands.length, fVariation, 1.0f);
				for (int i = 0; i < _bands.length; i++)
                    _bands[i].setLevel(_bands[i].getLevel() + fLevel * spectrum._magnitude[i]);
                break;
            case 6:  														// add flat spectrum
				// Raises every band by the same amount. For example, 0.5 plus 0.8 is 1.3, which
				// the slider clamps to 1.0.
				for (PnlCustomSpectrumBand band: _bands)
                    band.setLevel(band.getLevel() + fLevel);
                break;
			case 7:                                                         // import from WAV
				// Cancelling the file choice, or having no Core, leaves the spectrum untouched.
				if (_core != null) {
					String fileName = _core.selectWavFile();
					if (fileName != null) {
						try {
							// Writes directly into the bridge's spectrum object, and refreshBands
							// then copies it into the sliders. On IOException the trace is printed
							// and the sliders are still refreshed from whatever the spectrum
							// holds.
							_bridgeToHarmonics.getCustomSpectrum().importFromWav(fileName);
						}
						catch (final IOException ex) {
							ex.printStackTrace();
						}
						refreshBands();
					}
				}
                break;
        }
		// apply bands
		for (PnlCustomSpectrumBand band: _bands)
			band.apply();
    }



	
	//--- Components
	
    private JButton _btnExecute;
    private JComboBox _cmbTasks;
    private Knob _knobLevel;
    private Knob _knobVariation;
    private JLabel _lblLevel;
    private JPanel _pnlTools;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
	

}
