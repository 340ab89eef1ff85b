/*
 * Builds and runs a Swing panel that edits harmonic settings held behind a BridgeToHarmonics. The
 * constructor lays out the controls and adds one PnlCustomHarmonic column per band. A caller then
 * uses refreshControls to copy the bridge's values into the controls. User edits go through
 * anonymous listeners to private handlers, which write the new value to the bridge and, where that
 * value affects other controls, call refreshEnability. A shared _locked flag stops handlers from
 * writing back while controls are being loaded or re-enabled. A radio pair switches between the
 * shift controls and the per-band custom controls, and refreshEnability enables one group and
 * disables the other.
 */
package belvaTra.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.borderedPanel.BorderedPanel;
import rentato.envelopeProfile.EnvelopeProfile;
import rentato.knob.Knob;

import galderio.synthesizer.EnvelopeBei;

import belvaTra.bridge.BridgeToHarmonics;

public class PnlHarmonics extends JPanel
	{
	private JButton _btnReset;
	private JCheckBox _chkExponentialHarmonicShift;
	private JRadioButton _chkModeCustom;
	private JRadioButton _chkModeShifted;
	private JCheckBox _chkRandomHarmonicShiftRandomSpeed;
	private JCheckBox _chkRandomHarmonicShiftSync;
	private JCheckBox _chkSameRandomForHarmonicShiftEnvelope;
	private EnvelopeProfile _cmbCustomHarmonicsEnvelopeProfile;
	private EnvelopeProfile _cmbHarmonicShiftEnvelopeProfile;
	/**
	 * Holds the two mode radio buttons, so at most one of them is selected and the mode handler
	 * can read the choice from the custom button alone.
	 */
	private ButtonGroup _grpMode;
	private Knob _knobCustomHarmonicsEnvelopeInterval;
	private Knob _knobHarmonicShift;
	private Knob _knobHarmonicShiftEnvelopeBegin;
	private Knob _knobHarmonicShiftEnvelopeBeginRandom;
	private Knob _knobHarmonicShiftEnvelopeEnd;
	private Knob _knobHarmonicShiftEnvelopeEndRandom;
	private Knob _knobHarmonicShiftEnvelopeInterval;
	private Knob _knobKeySensHarmonicShift;
	private Knob _knobRandomHarmonicShiftLevel;
	private Knob _knobRandomHarmonicShiftSpeed;
	private Knob _knobVelSensHarmonicShift;
	private BorderedPanel _pnlCustomHarmonics;
	private JPanel _pnlCustomHarmonicsBands;
	private BorderedPanel _pnlHarmonicShift;
	private JPanel _pnlHarmonicShiftCommon;
	private BorderedPanel _pnlHarmonicShiftEnvelope;
	private BorderedPanel _pnlRandomHarmonicShift;
	/**
	 * Row that holds the two mode radio buttons above the other sections.
	 */
	private JPanel jPanel4;
	/**
	 * jPanel5 and jPanel6 share a grid cell with the velocity and key sensitivity knobs. They are
	 * added after those knobs, so Swing paints them beneath the knobs as coloured backdrops.
	 */
	private JPanel jPanel5;
	private JPanel jPanel6;
	private JScrollPane jScrollPane1;
	/**
	 * Every value this panel shows is read from this bridge, and every user edit is written back
	 * to it.
	 */
	private final BridgeToHarmonics _bridgeToHarmonics;


	/**
	 * bandCount sets how many custom harmonic columns are built. A count of zero gives an empty
	 * array, so the band loops do nothing, and a negative count fails when the array is created.
	 */
	public PnlHarmonics( BridgeToHarmonics bridgeToHarmonics, int bandCount )
		{
		_bandCount = bandCount;
		_bridgeToHarmonics = bridgeToHarmonics;

		// Must run before anything below, because it creates the controls and panels that the
		// following lines fill and recolour.
		initComponents();

		// Replaces the fixed colours that initComponents gave these two backdrop panels with the
		// shared colours from PnlMain.
		jPanel5.setBackground( PnlMain.COLOR_VELOCITY_SENSITIVE_BACKGROUND );
		jPanel6.setBackground( PnlMain.COLOR_KEY_SENSITIVE_BACKGROUND );

		// One constraints object is reused for every band. Only gridx changes inside the loop, so
		// each band gets its own column in row 0, stretched vertically to the panel's height.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets( 0, 0, 0, 0 );
		// The array is filled here, after initComponents, so refreshEnability must not run before
		// construction finishes, because it loops over these panels.
		_pnlCustomHarmonic = new PnlCustomHarmonic[ _bandCount ];
		for ( int i = 0; i < _bandCount; i++ )
			{
			_pnlCustomHarmonic[ i ] = new PnlCustomHarmonic( bridgeToHarmonics, i );
			gridBagConstraints.gridx = i;
			_pnlCustomHarmonicsBands.add( _pnlCustomHarmonic[ i ], gridBagConstraints );
			}
		}


	/**
	 * Copies every setting of this panel from the bridge into its controls, then recomputes which
	 * controls are enabled. The per-band panels are not reloaded here; refreshCustomHarmonics does
	 * that.
	 */
	public void refreshControls()
		{
		// Set first so that change events raised by the setters below do not reach the handlers
		// and get written back to the bridge.
		_locked = true;

		// mode 0 = normal / shifted, otherwise custom
		int mode = _bridgeToHarmonics.getHarmonicsMode();
		// Any nonzero mode from the bridge selects the custom button. The mode handler itself only
		// writes 0 or 1.
		if ( mode == 0 )
			{
			_chkModeShifted.setSelected( true );
			}
		else
			{
			_chkModeCustom.setSelected( true );
			}

		_knobHarmonicShift.setFloatValue( _bridgeToHarmonics.getManualHarmonicShift() );
		_knobVelSensHarmonicShift.setFloatValue( _bridgeToHarmonics.getVelSensHarmonicShift() );
		_knobKeySensHarmonicShift.setFloatValue( _bridgeToHarmonics.getKeySensHarmonicShift() );
		_chkExponentialHarmonicShift.setSelected( _bridgeToHarmonics.isExponentialHarmonicShift() );
		_knobRandomHarmonicShiftLevel.setFloatValue( _bridgeToHarmonics.getRandomHarmonicShift().getLevel() );
		// Inverse of the speed handler's mapping. A stored interval of 2200 gives 2200 / 88 = 25,
		// and 100 - 25 = 75 on the knob. A stored 2230 gives 25.34, which rounds to 25, so it also
		// shows as 75.
		_knobRandomHarmonicShiftSpeed.setIntValue( 100 - round( _bridgeToHarmonics.getRandomHarmonicShift().getTimeInterval() / 88.0f ) );
		_chkRandomHarmonicShiftRandomSpeed.setSelected( _bridgeToHarmonics.getRandomHarmonicShift().isRandomSpeed() );
		_chkRandomHarmonicShiftSync.setSelected( _bridgeToHarmonics.isRandomHarmonicShiftSync() );

		// The envelope is fetched once and its begin, end, random levels, interval and profile are
		// each copied to the matching control.
		EnvelopeBei envelope = _bridgeToHarmonics.getHarmonicShiftEnvelope();
		_knobHarmonicShiftEnvelopeBegin.setFloatValue( envelope.getBegin() );
		_knobHarmonicShiftEnvelopeEnd.setFloatValue( envelope.getEnd() );
		_knobHarmonicShiftEnvelopeBeginRandom.setFloatValue( envelope.getBeginRandomLevel() );
		_knobHarmonicShiftEnvelopeEndRandom.setFloatValue( envelope.getEndRandomLevel() );
		_knobHarmonicShiftEnvelopeInterval.setFloatValue( envelope.getInterval() );
		// The bridge's profile number is used directly as the combo index.
		_cmbHarmonicShiftEnvelopeProfile.setSelectedIndex( envelope.getProfile() );
		_chkSameRandomForHarmonicShiftEnvelope.setSelected( _bridgeToHarmonics.isSameRandomForHarmonicShiftEnvelope() );

		_knobCustomHarmonicsEnvelopeInterval.setFloatValue( _bridgeToHarmonics.getCustomHarmonicsEnvelope().getInterval() );
		_cmbCustomHarmonicsEnvelopeProfile.setSelectedIndex( _bridgeToHarmonics.getCustomHarmonicsEnvelope().getProfile() );

		// Cleared before refreshEnability is called, because refreshEnability sets and clears the
		// flag itself and would leave it false either way.
		_locked = false;
		refreshEnability();
		}


	/**
	 * Makes each band panel reload its own controls, for example after the bridge has reset the
	 * custom harmonics. This panel's own controls are left as they are.
	 */
	void refreshCustomHarmonics()
		{
		for ( int i = 0; i < _bandCount; i++ )
			{
			_pnlCustomHarmonic[ i ].refreshControls();
			}
		}


	/**
	 * Derives the enabled state of every control from the current mode and the current integer
	 * knob positions, so it must run after those positions are up to date. It ends by clearing
	 * _locked whatever its earlier value, so it should not be called in the middle of a locked
	 * section.
	 */
	private void refreshEnability()
		{
		// Guards against change events from setEnabled reaching the handlers.
		_locked = true;

		// The mode is read from the radio button, not from the bridge, so the result follows what
		// is on screen.
		boolean shifted = _chkModeShifted.isSelected();

		_knobHarmonicShift.setEnabled( shifted );
		_knobVelSensHarmonicShift.setEnabled( shifted );
		_knobKeySensHarmonicShift.setEnabled( shifted );
		_knobRandomHarmonicShiftLevel.setEnabled( shifted );
		_knobHarmonicShiftEnvelopeEnd.setEnabled( shifted );
		_knobHarmonicShiftEnvelopeEndRandom.setEnabled( shifted );
		_knobHarmonicShiftEnvelopeInterval.setEnabled( shifted );
		// This setting is overwritten a few lines below. The profile combo's final state depends
		// on the envelope interval as well as the mode.
		_cmbHarmonicShiftEnvelopeProfile.setEnabled( shifted );

		// The exponential option matters only when some shift amount is set. It is enabled if any
		// of these eight knobs sits at a nonzero integer position and the mode is shifted. With
		// all eight at 0, it is disabled even in shifted mode.
		boolean enabled = _knobHarmonicShift.getIntValue() != 0
				|| _knobVelSensHarmonicShift.getIntValue() != 0
				|| _knobKeySensHarmonicShift.getIntValue() != 0
				|| _knobRandomHarmonicShiftLevel.getIntValue() != 0
				|| _knobHarmonicShiftEnvelopeBegin.getIntValue() != 0
				|| _knobHarmonicShiftEnvelopeEnd.getIntValue() != 0
				|| _knobHarmonicShiftEnvelopeBeginRandom.getIntValue() != 0
				|| _knobHarmonicShiftEnvelopeEndRandom.getIntValue() != 0;
		_chkExponentialHarmonicShift.setEnabled( enabled && shifted );

		// Speed, random-speed and sync apply only to a random shift, so they stay disabled while
		// the random level knob is at 0.
		enabled = _knobRandomHarmonicShiftLevel.getIntValue() != 0 && shifted;
		_knobRandomHarmonicShiftSpeed.setEnabled( enabled );
		_chkRandomHarmonicShiftRandomSpeed.setEnabled( enabled );
		_chkRandomHarmonicShiftSync.setEnabled( enabled );

		// With a zero envelope interval the begin level and its random spread have nothing to act
		// on. They are enabled only for a nonzero interval in shifted mode.
		enabled = _knobHarmonicShiftEnvelopeInterval.getIntValue() != 0 && shifted;
		_knobHarmonicShiftEnvelopeBegin.setEnabled( enabled );
		_knobHarmonicShiftEnvelopeBeginRandom.setEnabled( enabled );
		_cmbHarmonicShiftEnvelopeProfile.setEnabled( enabled );

		// The custom-harmonics interval and the reset button are enabled only in custom mode, the
		// opposite of the shift controls.
		_knobCustomHarmonicsEnvelopeInterval.setEnabled( !shifted );

		_btnReset.setEnabled( !shifted );

		// The custom profile combo is enabled only in custom mode with a nonzero interval. Each
		// band is also told whether the interval is nonzero, so it can apply the same rule to its
		// own controls.
		boolean nonZero = _knobCustomHarmonicsEnvelopeInterval.getIntValue() != 0;
		_cmbCustomHarmonicsEnvelopeProfile.setEnabled( nonZero && !shifted );
		for ( int i = 0; i < _bandCount; i++ )
			{
			_pnlCustomHarmonic[ i ].refreshEnability( !shifted, nonZero );
			}

		_locked = false;
		}


	/**
	 * Returns the knob itself, not its value, so a caller can read or change it directly.
	 */
	public Knob getKnobHarmonicShift()
		{
		return _knobHarmonicShift;
		}


	/**
	 * Returns the knob itself, like the harmonic shift getter above.
	 */
	public Knob getKnobCustomHarmonicsInterval()
		{
		return _knobCustomHarmonicsEnvelopeInterval;
		}


	/**
	 * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3. A plain (int) cast truncates
	 * toward zero, so the half is added or subtracted first according to the sign. For example,
	 * -2.4 becomes -2.9, which truncates to -2.
	 */
	private static int round( float value )
		{
		if ( value >= 0 )
			{
			return (int) ( value + 0.5f );
			}
		else
			{
			return (int) ( value - 0.5f );
			}
		}


	/**
	 * Creates every control and places it with GridBagLayout. The outer panel has the mode row in
	 * row 0, the shift section in row 1 and the custom harmonics section in row 2. Each listener
	 * is attached only after its control is configured, so setting ranges and titles cannot start
	 * a handler.
	 */
	private void initComponents()
		{
		GridBagConstraints gridBagConstraints;
		_grpMode = new ButtonGroup();
		_pnlHarmonicShift = new BorderedPanel();
		_pnlHarmonicShiftCommon = new JPanel();
		_chkExponentialHarmonicShift = new JCheckBox();
		_knobHarmonicShift = new Knob();
		_knobVelSensHarmonicShift = new Knob();
		jPanel5 = new JPanel();
		_knobKeySensHarmonicShift = new Knob();
		jPanel6 = new JPanel();
		_pnlRandomHarmonicShift = new BorderedPanel();
		_chkRandomHarmonicShiftSync = new JCheckBox();
		_chkRandomHarmonicShiftRandomSpeed = new JCheckBox();
		_knobRandomHarmonicShiftLevel = new Knob();
		_knobRandomHarmonicShiftSpeed = new Knob();
		_pnlHarmonicShiftEnvelope = new BorderedPanel();
		_knobHarmonicShiftEnvelopeBegin = new Knob();
		_knobHarmonicShiftEnvelopeEnd = new Knob();
		_knobHarmonicShiftEnvelopeBeginRandom = new Knob();
		_knobHarmonicShiftEnvelopeEndRandom = new Knob();
		_knobHarmonicShiftEnvelopeInterval = new Knob();
		_cmbHarmonicShiftEnvelopeProfile = new EnvelopeProfile();
		_chkSameRandomForHarmonicShiftEnvelope = new JCheckBox();
		_pnlCustomHarmonics = new BorderedPanel();
		jScrollPane1 = new JScrollPane();
		_pnlCustomHarmonicsBands = new JPanel();
		_knobCustomHarmonicsEnvelopeInterval = new Knob();
		_cmbCustomHarmonicsEnvelopeProfile = new EnvelopeProfile();
		_btnReset = new JButton();
		jPanel4 = new JPanel();
		_chkModeShifted = new JRadioButton();
		_chkModeCustom = new JRadioButton();

		// Transparent, so the parent's background shows through the areas between the bordered
		// sections.
		setOpaque( false );
		setLayout( new GridBagLayout() );

		_pnlHarmonicShift.setLineColor( PnlMain.BORDER_COLOR );
		_pnlHarmonicShift.setLineThickness( 2 );
		_pnlHarmonicShift.setRoundedCorners( 3 );
		_pnlHarmonicShift.setTitle( "Harmonic shift" );
		_pnlHarmonicShift.setTitleColor( PnlMain.BORDER_TITLE_COLOR );
		_pnlHarmonicShift.setLayout( new GridBagLayout() );

		_pnlHarmonicShiftCommon.setOpaque( false );
		_pnlHarmonicShiftCommon.setLayout( new GridBagLayout() );

		_chkExponentialHarmonicShift.setFont( new Font( "Dialog", 0, 10 ) );
		_chkExponentialHarmonicShift.setText( "Exponential" );
		_chkExponentialHarmonicShift.setFocusable( false );
		_chkExponentialHarmonicShift.setMargin( new Insets( 0, 0, 0, 0 ) );
		_chkExponentialHarmonicShift.setMaximumSize( new Dimension( 90, 19 ) );
		_chkExponentialHarmonicShift.setMinimumSize( new Dimension( 90, 19 ) );
		_chkExponentialHarmonicShift.setOpaque( false );
		_chkExponentialHarmonicShift.setPreferredSize( new Dimension( 90, 19 ) );
		// A ChangeListener on a check box also fires for press and rollover changes of its model,
		// so its handler can run several times per click and write the same value again.
		_chkExponentialHarmonicShift.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_chkExponentialHarmonicShiftStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets( 0, 3, 0, 3 );
		_pnlHarmonicShiftCommon.add( _chkExponentialHarmonicShift, gridBagConstraints );

		// The refresh and enability code treat this knob's integer position and float value
		// separately. Enability uses only the integer position, where 0 means no shift.
		_knobHarmonicShift.setDecimalNumbersCount( 2 );
		_knobHarmonicShift.setDisplayIntValue( false );
		_knobHarmonicShift.setDisplayPlus( true );
		_knobHarmonicShift.setDisplayDivider2Value( true );
		_knobHarmonicShift.setDivider( 1000.0F );
		_knobHarmonicShift.setDivider2( 50.0F );
		_knobHarmonicShift.setIntMaximum( 5000 );
		_knobHarmonicShift.setIntMinimum( -5000 );
		_knobHarmonicShift.setTitle( "Harmonic shift" );
		_knobHarmonicShift.setUnit( " %" );
		_knobHarmonicShift.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobHarmonicShiftStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets( 0, 5, 3, 5 );
		_pnlHarmonicShiftCommon.add( _knobHarmonicShift, gridBagConstraints );

		_knobVelSensHarmonicShift.setDisplayPlus( true );
		_knobVelSensHarmonicShift.setDisplayDivider2Value( true );
		_knobVelSensHarmonicShift.setDivider( 20.0F );
		_knobVelSensHarmonicShift.setForegroundColor( new Color( 153, 0, 0 ) );
		_knobVelSensHarmonicShift.setIntMinimum( -100 );
		_knobVelSensHarmonicShift.setTitle( "V.sens.harm.shift" );
		_knobVelSensHarmonicShift.setToolTipText( "Velocity sensitive harmonic shift" );
		_knobVelSensHarmonicShift.setUnit( " %" );
		_knobVelSensHarmonicShift.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobVelSensHarmonicShiftStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets( 0, 3, 3, 3 );
		_pnlHarmonicShiftCommon.add( _knobVelSensHarmonicShift, gridBagConstraints );

		// Temporary colour that the constructor replaces with PnlMain's velocity-sensitive colour.
		jPanel5.setBackground( new Color( 255, 255, 204 ) );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		_pnlHarmonicShiftCommon.add( jPanel5, gridBagConstraints );

		_knobKeySensHarmonicShift.setDisplayPlus( true );
		_knobKeySensHarmonicShift.setDivider( 10.0F );
		_knobKeySensHarmonicShift.setIntMinimum( -100 );
		_knobKeySensHarmonicShift.setTitle( "K.sens.harm.shift" );
		_knobKeySensHarmonicShift.setToolTipText( "Key sensitive harmonic shift. Center tone is 60 (C4)" );
		_knobKeySensHarmonicShift.setUnit( " %" );
		_knobKeySensHarmonicShift.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobKeySensHarmonicShiftStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets( 0, 6, 3, 3 );
		_pnlHarmonicShiftCommon.add( _knobKeySensHarmonicShift, gridBagConstraints );

		// Temporary colour that the constructor replaces with PnlMain's key-sensitive colour.
		jPanel6.setBackground( new Color( 153, 255, 204 ) );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets( 0, 3, 0, 0 );
		_pnlHarmonicShiftCommon.add( jPanel6, gridBagConstraints );

		// The common knobs sit in the top-left cell of the shift section, with the random panel
		// below them and the envelope panel to their right.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		_pnlHarmonicShift.add( _pnlHarmonicShiftCommon, gridBagConstraints );

		_pnlRandomHarmonicShift.setLineColor( PnlMain.BORDER_COLOR );
		_pnlRandomHarmonicShift.setLineThickness( 2 );
		_pnlRandomHarmonicShift.setRoundedCorners( 3 );
		_pnlRandomHarmonicShift.setTitle( "Stepping random harmonic shift" );
		_pnlRandomHarmonicShift.setTitleColor( PnlMain.BORDER_TITLE_COLOR );
		_pnlRandomHarmonicShift.setLayout( new GridBagLayout() );

		_chkRandomHarmonicShiftSync.setFont( new Font( "Dialog", 0, 10 ) );
		_chkRandomHarmonicShiftSync.setText( "Synchronize envelopes to this" );
		_chkRandomHarmonicShiftSync.setFocusable( false );
		_chkRandomHarmonicShiftSync.setMargin( new Insets( 0, 0, 0, 0 ) );
		_chkRandomHarmonicShiftSync.setMaximumSize( new Dimension( 21, 19 ) );
		_chkRandomHarmonicShiftSync.setOpaque( false );
		_chkRandomHarmonicShiftSync.addActionListener( new ActionListener()
			{
			@Override
			public void actionPerformed( ActionEvent evt )
				{
				_chkRandomHarmonicShiftSyncActionPerformed( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new Insets( 0, 3, 0, 3 );
		_pnlRandomHarmonicShift.add( _chkRandomHarmonicShiftSync, gridBagConstraints );

		_chkRandomHarmonicShiftRandomSpeed.setFont( new Font( "Dialog", 0, 10 ) );
		_chkRandomHarmonicShiftRandomSpeed.setText( "Random speed" );
		_chkRandomHarmonicShiftRandomSpeed.setFocusable( false );
		_chkRandomHarmonicShiftRandomSpeed.setMargin( new Insets( 0, 0, 0, 0 ) );
		_chkRandomHarmonicShiftRandomSpeed.setMaximumSize( new Dimension( 100, 19 ) );
		_chkRandomHarmonicShiftRandomSpeed.setMinimumSize( new Dimension( 100, 19 ) );
		_chkRandomHarmonicShiftRandomSpeed.setOpaque( false );
		_chkRandomHarmonicShiftRandomSpeed.setPreferredSize( new Dimension( 100, 19 ) );
		_chkRandomHarmonicShiftRandomSpeed.addActionListener( new ActionListener()
			{
			@Override
			public void actionPerformed( ActionEvent evt )
				{
				_chkRandomHarmonicShiftRandomSpeedActionPerformed( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets( 0, 3, 0, 3 );
		_pnlRandomHarmonicShift.add( _chkRandomHarmonicShiftRandomSpeed, gridBagConstraints );

		// The handlers and refreshEnability treat a zero integer position on this knob as "no
		// random shift", which disables the speed, random-speed and sync controls.
		_knobRandomHarmonicShiftLevel.setDivider( 100.0F );
		_knobRandomHarmonicShiftLevel.setIntMaximum( 200 );
		_knobRandomHarmonicShiftLevel.setLogarithmic( true );
		_knobRandomHarmonicShiftLevel.setTitle( "Level" );
		_knobRandomHarmonicShiftLevel.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobRandomHarmonicShiftLevelStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets( 0, 5, 0, 5 );
		_pnlRandomHarmonicShift.add( _knobRandomHarmonicShiftLevel, gridBagConstraints );

		// The speed knob's integer position is what the handler turns into a time interval, so its
		// divider affects only what the knob displays.
		_knobRandomHarmonicShiftSpeed.setDivider( 0.01F );
		_knobRandomHarmonicShiftSpeed.setTitle( "Speed" );
		_knobRandomHarmonicShiftSpeed.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobRandomHarmonicShiftSpeedStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets( 0, 5, 0, 5 );
		_pnlRandomHarmonicShift.add( _knobRandomHarmonicShiftSpeed, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets( 0, 1, 1, 1 );
		_pnlHarmonicShift.add( _pnlRandomHarmonicShift, gridBagConstraints );

		_pnlHarmonicShiftEnvelope.setLineColor( PnlMain.BORDER_COLOR );
		_pnlHarmonicShiftEnvelope.setLineThickness( 2 );
		_pnlHarmonicShiftEnvelope.setRoundedCorners( 3 );
		_pnlHarmonicShiftEnvelope.setTitle( "Harmonic shift envelope" );
		_pnlHarmonicShiftEnvelope.setTitleColor( PnlMain.BORDER_TITLE_COLOR );
		_pnlHarmonicShiftEnvelope.setLayout( new GridBagLayout() );

		_knobHarmonicShiftEnvelopeBegin.setDisplayIntValue( false );
		_knobHarmonicShiftEnvelopeBegin.setDisplayPlus( true );
		_knobHarmonicShiftEnvelopeBegin.setDisplayDivider2Value( true );
		_knobHarmonicShiftEnvelopeBegin.setDivider( 100.0F );
		_knobHarmonicShiftEnvelopeBegin.setDivider2( 5.0F );
		_knobHarmonicShiftEnvelopeBegin.setIntMaximum( 500 );
		_knobHarmonicShiftEnvelopeBegin.setIntMinimum( -500 );
		_knobHarmonicShiftEnvelopeBegin.setTitle( "Begin level" );
		_knobHarmonicShiftEnvelopeBegin.setUnit( " %" );
		_knobHarmonicShiftEnvelopeBegin.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobHarmonicShiftEnvelopeBeginStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets( 0, 5, 0, 5 );
		_pnlHarmonicShiftEnvelope.add( _knobHarmonicShiftEnvelopeBegin, gridBagConstraints );

		_knobHarmonicShiftEnvelopeEnd.setDisplayIntValue( false );
		_knobHarmonicShiftEnvelopeEnd.setDisplayPlus( true );
		_knobHarmonicShiftEnvelopeEnd.setDisplayDivider2Value( true );
		_knobHarmonicShiftEnvelopeEnd.setDivider( 100.0F );
		_knobHarmonicShiftEnvelopeEnd.setDivider2( 5.0F );
		_knobHarmonicShiftEnvelopeEnd.setIntMaximum( 500 );
		_knobHarmonicShiftEnvelopeEnd.setIntMinimum( -500 );
		_knobHarmonicShiftEnvelopeEnd.setTitle( "End level" );
		_knobHarmonicShiftEnvelopeEnd.setUnit( " %" );
		_knobHarmonicShiftEnvelopeEnd.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobHarmonicShiftEnvelopeEndStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets( 0, 5, 0, 35 );
		_pnlHarmonicShiftEnvelope.add( _knobHarmonicShiftEnvelopeEnd, gridBagConstraints );

		_knobHarmonicShiftEnvelopeBeginRandom.setDisplayIntValue( false );
		_knobHarmonicShiftEnvelopeBeginRandom.setDisplayDivider2Value( true );
		_knobHarmonicShiftEnvelopeBeginRandom.setDivider( 100.0F );
		_knobHarmonicShiftEnvelopeBeginRandom.setDivider2( 5.0F );
		_knobHarmonicShiftEnvelopeBeginRandom.setIntMaximum( 500 );
		_knobHarmonicShiftEnvelopeBeginRandom.setTitle( "Random begin" );
		_knobHarmonicShiftEnvelopeBeginRandom.setUnit( " %" );
		_knobHarmonicShiftEnvelopeBeginRandom.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobHarmonicShiftEnvelopeBeginRandomStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets( 0, 5, 0, 5 );
		_pnlHarmonicShiftEnvelope.add( _knobHarmonicShiftEnvelopeBeginRandom, gridBagConstraints );

		_knobHarmonicShiftEnvelopeEndRandom.setDisplayIntValue( false );
		_knobHarmonicShiftEnvelopeEndRandom.setDisplayDivider2Value( true );
		_knobHarmonicShiftEnvelopeEndRandom.setDivider( 100.0F );
		_knobHarmonicShiftEnvelopeEndRandom.setDivider2( 5.0F );
		_knobHarmonicShiftEnvelopeEndRandom.setIntMaximum( 500 );
		_knobHarmonicShiftEnvelopeEndRandom.setTitle( "Random end" );
		_knobHarmonicShiftEnvelopeEndRandom.setUnit( " %" );
		_knobHarmonicShiftEnvelopeEndRandom.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobHarmonicShiftEnvelopeEndRandomStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets( 0, 5, 0, 5 );
		_pnlHarmonicShiftEnvelope.add( _knobHarmonicShiftEnvelopeEndRandom, gridBagConstraints );

		_knobHarmonicShiftEnvelopeInterval.setDecimalNumbersCount( 3 );
		_knobHarmonicShiftEnvelopeInterval.setDisplayIntValue( false );
		_knobHarmonicShiftEnvelopeInterval.setDivider( 20.0F );
		_knobHarmonicShiftEnvelopeInterval.setIntMaximum( 200 );
		_knobHarmonicShiftEnvelopeInterval.setLogarithmic( true );
		_knobHarmonicShiftEnvelopeInterval.setTitle( "Time interval" );
		_knobHarmonicShiftEnvelopeInterval.setUnit( " s" );
		_knobHarmonicShiftEnvelopeInterval.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobHarmonicShiftEnvelopeIntervalStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets( 10, 5, 0, 0 );
		_pnlHarmonicShiftEnvelope.add( _knobHarmonicShiftEnvelopeInterval, gridBagConstraints );

		// EnvelopeProfile takes a single change listener through a setter rather than an add
		// method.
		_cmbHarmonicShiftEnvelopeProfile.setChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_cmbHarmonicShiftEnvelopeProfileStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new Insets( 0, 0, 3, 3 );
		_pnlHarmonicShiftEnvelope.add( _cmbHarmonicShiftEnvelopeProfile, gridBagConstraints );

		_chkSameRandomForHarmonicShiftEnvelope.setFont( new Font( "Dialog", 0, 10 ) );
		_chkSameRandomForHarmonicShiftEnvelope.setText( "Same random for both layers" );
		_chkSameRandomForHarmonicShiftEnvelope.setFocusable( false );
		_chkSameRandomForHarmonicShiftEnvelope.setHorizontalAlignment( SwingConstants.CENTER );
		_chkSameRandomForHarmonicShiftEnvelope.setMargin( new Insets( 0, 0, 0, 0 ) );
		_chkSameRandomForHarmonicShiftEnvelope.setOpaque( false );
		_chkSameRandomForHarmonicShiftEnvelope.addActionListener( new ActionListener()
			{
			@Override
			public void actionPerformed( ActionEvent evt )
				{
				_chkSameRandomForHarmonicShiftEnvelopeActionPerformed( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets( 5, 3, 0, 0 );
		_pnlHarmonicShiftEnvelope.add( _chkSameRandomForHarmonicShiftEnvelope, gridBagConstraints );

		// The envelope panel sits in column 1 and spans both rows, beside the common knobs and the
		// random panel.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets( 0, 1, 1, 1 );
		_pnlHarmonicShift.add( _pnlHarmonicShiftEnvelope, gridBagConstraints );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets( 0, 1, 1, 1 );
		add( _pnlHarmonicShift, gridBagConstraints );

		_pnlCustomHarmonics.setLineColor( PnlMain.BORDER_COLOR );
		_pnlCustomHarmonics.setLineThickness( 2 );
		_pnlCustomHarmonics.setRoundedCorners( 3 );
		_pnlCustomHarmonics.setTitle( "Custom harmonics" );
		_pnlCustomHarmonics.setTitleColor( PnlMain.BORDER_TITLE_COLOR );
		_pnlCustomHarmonics.setLayout( new GridBagLayout() );

		// The horizontal bar is always shown and the vertical one never, so a large band count
		// widens the scrollable row instead of growing the panel in height.
		jScrollPane1.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS );
		jScrollPane1.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER );
		jScrollPane1.setOpaque( false );

		_pnlCustomHarmonicsBands.setBackground( PnlMain.COLOR_BACKGROUND );
		_pnlCustomHarmonicsBands.setLayout( new GridBagLayout() );
		jScrollPane1.setViewportView( _pnlCustomHarmonicsBands );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets( 3, 0, 0, 0 );
		_pnlCustomHarmonics.add( jScrollPane1, gridBagConstraints );

		_knobCustomHarmonicsEnvelopeInterval.setDecimalNumbersCount( 3 );
		_knobCustomHarmonicsEnvelopeInterval.setDisplayIntValue( false );
		_knobCustomHarmonicsEnvelopeInterval.setDivider( 20.0F );
		_knobCustomHarmonicsEnvelopeInterval.setIntMaximum( 200 );
		_knobCustomHarmonicsEnvelopeInterval.setLogarithmic( true );
		_knobCustomHarmonicsEnvelopeInterval.setTitle( "Time interval" );
		_knobCustomHarmonicsEnvelopeInterval.setUnit( " s" );
		_knobCustomHarmonicsEnvelopeInterval.addChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_knobCustomHarmonicsEnvelopeIntervalStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.insets = new Insets( 0, 3, 0, 3 );
		_pnlCustomHarmonics.add( _knobCustomHarmonicsEnvelopeInterval, gridBagConstraints );

		_cmbCustomHarmonicsEnvelopeProfile.setChangeListener( new ChangeListener()
			{
			@Override
			public void stateChanged( ChangeEvent evt )
				{
				_cmbCustomHarmonicsEnvelopeProfileStateChanged( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets( 5, 0, 0, 0 );
		_pnlCustomHarmonics.add( _cmbCustomHarmonicsEnvelopeProfile, gridBagConstraints );

		_btnReset.setFont( new Font( "Dialog", 0, 10 ) );
		_btnReset.setText( "Reset" );
		_btnReset.setFocusable( false );
		_btnReset.setMargin( new Insets( 0, 2, 0, 2 ) );
		_btnReset.setMaximumSize( new Dimension( 50, 19 ) );
		_btnReset.setMinimumSize( new Dimension( 50, 19 ) );
		_btnReset.setPreferredSize( new Dimension( 50, 19 ) );
		_btnReset.addActionListener( new ActionListener()
			{
			@Override
			public void actionPerformed( ActionEvent evt )
				{
				_btnResetActionPerformed( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets( 10, 3, 0, 3 );
		_pnlCustomHarmonics.add( _btnReset, gridBagConstraints );

		// Only this section has vertical weight, so it takes any extra height of the outer panel.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets( 0, 1, 1, 1 );
		add( _pnlCustomHarmonics, gridBagConstraints );

		jPanel4.setOpaque( false );
		jPanel4.setLayout( new GridBagLayout() );

		// Shifted mode is preselected so the buttons show a valid state before refreshControls
		// loads the real mode.
		_grpMode.add( _chkModeShifted );
		_chkModeShifted.setFont( new Font( "Dialog", 0, 10 ) );
		_chkModeShifted.setSelected( true );
		_chkModeShifted.setText( "Normal / shifted" );
		_chkModeShifted.setFocusable( false );
		_chkModeShifted.setOpaque( false );
		_chkModeShifted.addActionListener( new ActionListener()
			{
			@Override
			public void actionPerformed( ActionEvent evt )
				{
				_chkModeShiftedActionPerformed( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets( 0, 10, 0, 10 );
		jPanel4.add( _chkModeShifted, gridBagConstraints );

		_grpMode.add( _chkModeCustom );
		_chkModeCustom.setFont( new Font( "Dialog", 0, 10 ) );
		_chkModeCustom.setText( "Custom" );
		_chkModeCustom.setFocusable( false );
		_chkModeCustom.setOpaque( false );
		_chkModeCustom.addActionListener( new ActionListener()
			{
			@Override
			public void actionPerformed( ActionEvent evt )
				{
				_chkModeCustomActionPerformed( evt );
				}
			} );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		jPanel4.add( _chkModeCustom, gridBagConstraints );

		// The mode row goes in row 0, above the shift section.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints.insets = new Insets( 5, 0, 0, 0 );
		add( jPanel4, gridBagConstraints );
		}


	/**
	 * Like every handler below, it does nothing while _locked is set, so loading values from the
	 * bridge is not echoed back to it.
	 */
	private void _cmbHarmonicShiftEnvelopeProfileStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftEnvelopeProfile( _cmbHarmonicShiftEnvelopeProfile.getSelectedIndex() );
			}
		}


	/**
	 * Knob position 75 gives (100 - 75) * 88 = 2200. Position 100 gives 0, and position 0 gives
	 * 8800. refreshControls applies the inverse mapping.
	 */
	private void _knobRandomHarmonicShiftSpeedStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			// higher speed means a shorter time interval
			_bridgeToHarmonics.setHarmonicShiftRandomSpeed( ( 100 - _knobRandomHarmonicShiftSpeed.getIntValue() ) * 88 );
			}
		}


	/**
	 * The level decides whether the random speed, random-speed and sync controls are usable, so
	 * enability is recomputed after the write.
	 */
	private void _knobRandomHarmonicShiftLevelStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftRandomLevel( _knobRandomHarmonicShiftLevel.getFloatValue() );
			refreshEnability();
			}
		}


	/**
	 * A change between zero and nonzero switches the begin knobs and the profile combo on or off,
	 * hence the refresh.
	 */
	private void _knobHarmonicShiftEnvelopeIntervalStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftEnvelopeInterval( _knobHarmonicShiftEnvelopeInterval.getFloatValue() );
			refreshEnability();
			}
		}


	/**
	 * The random end level is one of the values that decide whether the exponential option is
	 * enabled.
	 */
	private void _knobHarmonicShiftEnvelopeEndRandomStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftEnvelopeEndRandomLevel( _knobHarmonicShiftEnvelopeEndRandom.getFloatValue() );
			refreshEnability();
			}
		}


	private void _knobHarmonicShiftEnvelopeBeginRandomStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftEnvelopeBeginRandomLevel( _knobHarmonicShiftEnvelopeBeginRandom.getFloatValue() );
			refreshEnability();
			}
		}


	private void _knobHarmonicShiftEnvelopeEndStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftEnvelopeEnd( _knobHarmonicShiftEnvelopeEnd.getFloatValue() );
			refreshEnability();
			}
		}


	private void _knobHarmonicShiftEnvelopeBeginStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftEnvelopeBegin( _knobHarmonicShiftEnvelopeBegin.getFloatValue() );
			refreshEnability();
			}
		}


	/**
	 * The write goes to the bridge first, and then enability is recomputed from the new knob
	 * positions.
	 */
	private void _knobHarmonicShiftStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setManualHarmonicShift( _knobHarmonicShift.getFloatValue() );
			refreshEnability();
			}
		}


	private void _chkRandomHarmonicShiftRandomSpeedActionPerformed( ActionEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftRandomRandomSpeed( _chkRandomHarmonicShiftRandomSpeed.isSelected() );
			}
		}


	private void _chkRandomHarmonicShiftSyncActionPerformed( ActionEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftRandomSync( _chkRandomHarmonicShiftSync.isSelected() );
			}
		}


	/**
	 * Writes the check box state, which may be unchanged, because the change listener also fires
	 * for non-selection model changes.
	 */
	private void _chkExponentialHarmonicShiftStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setHarmonicShiftExponential( _chkExponentialHarmonicShift.isSelected() );
			}
		}


	/**
	 * Writes the velocity sensitivity as the knob's float value. Unlike the shift knob's handler,
	 * it does not recompute enability.
	 */
	private void _knobVelSensHarmonicShiftStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setVelSensHarmonicShift( _knobVelSensHarmonicShift.getFloatValue() );
			}
		}


	private void _knobKeySensHarmonicShiftStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setKeySensHarmonicShift( _knobKeySensHarmonicShift.getFloatValue() );
			}
		}


	/**
	 * Whether this interval is zero decides if the custom profile combo and each band's dependent
	 * controls are enabled, so enability is refreshed.
	 */
	private void _knobCustomHarmonicsEnvelopeIntervalStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setCustomHarmonicsEnvelopeInterval( _knobCustomHarmonicsEnvelopeInterval.getFloatValue() );
			refreshEnability();
			}
		}


	private void _cmbCustomHarmonicsEnvelopeProfileStateChanged( ChangeEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setCustomHarmonicsEnvelopeProfile( _cmbCustomHarmonicsEnvelopeProfile.getSelectedIndex() );
			}
		}


	/**
	 * Both radio buttons share one handler. The shared handler reads the custom button's state, so
	 * the null event is never used.
	 */
	private void _chkModeShiftedActionPerformed( ActionEvent evt )
		{
		_chkModeCustomActionPerformed( null );
		}


	/**
	 * Reads the mode from the custom button, since the ButtonGroup keeps the two buttons mutually
	 * exclusive. It stores it in the bridge and then switches which control groups are enabled.
	 */
	private void _chkModeCustomActionPerformed( ActionEvent evt )
		{
		if ( !_locked )
			{
			// 0 = normal / shifted, 1 = custom
			int mode = 0;
			if ( _chkModeCustom.isSelected() )
				{
				mode = 1;
				}
			_bridgeToHarmonics.setHarmonicsMode( mode );
			refreshEnability();
			}
		}


	/**
	 * Only the band panels are reloaded after the bridge reset. The interval and profile controls
	 * of this section keep their current values.
	 */
	private void _btnResetActionPerformed( ActionEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.resetCustomHarmonics();
			refreshCustomHarmonics();
			}
		}


	/**
	 * Writes the check box state to the bridge. refreshEnability never changes this check box's
	 * enabled state.
	 */
	private void _chkSameRandomForHarmonicShiftEnvelopeActionPerformed( ActionEvent evt )
		{
		if ( !_locked )
			{
			_bridgeToHarmonics.setSameRandomForHarmonicShiftEnvelope( _chkSameRandomForHarmonicShiftEnvelope.isSelected() );
			}
		}


	/**
	 * Shared guard between the refresh methods and every handler. While it is true, control
	 * changes are shown but not written to the bridge.
	 */
	private boolean _locked = false;
	/**
	 * One panel per band, in column order, built in the constructor and refreshed or re-enabled by
	 * the loops in this class.
	 */
	private final PnlCustomHarmonic[] _pnlCustomHarmonic;


	/**
	 * Length of the band panel array and the bound of every band loop.
	 */
	private final int _bandCount;
	}
