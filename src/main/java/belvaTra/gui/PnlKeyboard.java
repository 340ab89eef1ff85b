/*
 * Shows a clickable keyboard picture with a velocity knob, a color checkbox and a button that
 * stops all notes, and keeps them in step with a Keyboard model in both directions. User actions
 * reach the model through the widget listeners. The model reports color, request mode and velocity
 * back through the display-listener callbacks, which set the widgets while _locked is raised so
 * the listeners do not send the same change back. Mouse presses and drags over the picture are
 * turned into note numbers from the pixel position and played as hits. Releasing the button
 * forgets the last note so the same key can sound again.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.knob.Knob;

import galderio.polyphonyManager.Hit;

import belvaTra.Keyboard;

public class PnlKeyboard extends JPanel implements IKeyboardDisplayListener
{
  public PnlKeyboard( final Keyboard keyboard )
  {
    _keyboard = keyboard;
    
    // Widgets are built before registering, so any callback from the model finds them in place.
    initComponents();
    
    keyboard.addDisplayListener( this );
  }

  
  
  
  
  @Override
  public void setKeyboardColor( final boolean isColor )
  {
    _isColor = isColor;
    _locked = true;
    _chkKeyboardColor.setSelected( isColor );
    _locked = false;
    redrawKeyboard();
  }
  
  @Override
  public void setKeyboardRequest( final boolean isRequest )
  {
    _isRequest = isRequest;
    redrawKeyboard();
  }
  
  @Override
  public void setVelocity( final float velocity )
  {
    // The previous flag is restored rather than cleared, so a velocity update arriving inside
    // another locked update does not unlock it early.
    final boolean oldLocked = _locked;
    _locked = true;
    _knobVelocity.setFloatValue( velocity );
    _locked = oldLocked;
  }
  
  private void redrawKeyboard()
  {
    // Request mode takes precedence over the color choice; only without it does the checkbox state
    // pick the color or the black-and-white picture.
    if ( _isRequest )
    {
      _lblKeyboard.setIcon( _requestKeyboard );
    }
    else if ( _isColor )
    {
      _lblKeyboard.setIcon( _colorKeyboard );
    }
    else
    {
      _lblKeyboard.setIcon( _bwKeyboard );
    }
  }
  
  private void startMouseNote( final int x, final int y )
  {
    // Only the 0 to 710 px band across the picture is mapped. Points deeper than 40 px hit white
    // keys, and points from the top down to 40 px hit black keys.
    if ( x < 0 || x > 710 ) return;
    
    if ( y > 40 )
    {
      // White keys are 10 px wide and come 7 per octave. The table turns a key's place in its
      // octave into a semitone, and 12 is added on top. Example: x = 35 gives index 3, octave 0,
      // tone 5, note 17.
      final int index  = (int) Math.floor( x / 10.0 );
      final int octave = index / 7;
      int tone         = 0;
      
      switch ( index % 7 )
      {
       case 0: tone =  0; break;
       case 1: tone =  2; break;
       case 2: tone =  4; break;
       case 3: tone =  5; break;
       case 4: tone =  7; break;
       case 5: tone =  9; break;
       case 6: tone = 11; break;
      }
      
      tone += octave * 12 + 12;
            
      // Compared before any left-hand mirroring, so a drag that stays on one key presses it once.
      // The start value and the release value -1 match no computed note, so the first press always
      // plays.
      if ( _draggedNote != tone )
      {
        _draggedNote = tone;
        
        // Mirrors the keyboard for left-handed play: note 17 becomes 107.
        if ( _keyboard.isLeftHanded() ) tone = 124 - tone;
        
        final Hit hit = new Hit( tone, _keyboard.getManualVelocity() );
        // Notes outside the range the hit accepts are dropped without pressing anything.
        if ( hit.isKeyOutOfRange() == false )
        {
          _keyboard.pressKey( hit );
        }
      }
    }
    else
    {
      // Black keys sit 5 px to the right of the white-key grid. Places 2 and 6 fall where two
      // white keys meet with no black key between them, and leave tone at -1. An x below 5 gives
      // index -1, whose remainder -1 also matches no case, so nothing plays. Example: x = 20 gives
      // index 1, tone 3, note 15.
      final int index  = (int) Math.floor( ( x - 5 ) / 10.0 );
      final int octave = index / 7;
      int tone         = -1;
      
      switch ( index % 7 )
      {
       case 0: tone =  1; break;
       case 1: tone =  3; break;
       case 3: tone =  6; break;
       case 4: tone =  8; break;
       case 5: tone = 10; break;
      }
      
      if ( tone != -1 )
      {
        tone += octave * 12 + 12;
              
        if ( _draggedNote != tone )
        {
          _draggedNote = tone;
          
          if ( _keyboard.isLeftHanded() ) tone = 124 - tone;
          
          final Hit hit = new Hit( tone, _keyboard.getManualVelocity() );
          if ( hit.isKeyOutOfRange() == false )
          {
            _keyboard.pressKey( hit );
          }
        }
      }
    }
  }
  
  
  
  private void initComponents()
  {
    _btnStopNote = new JButton();
    _chkKeyboardColor = new JCheckBox();
    _knobVelocity = new Knob();
    jPanel1 = new JPanel();
    _lblKeyboard = new JLabel();

    setOpaque(false);
    setLayout(new GridBagLayout());

    _btnStopNote.setFont(new Font("Dialog", 0, 10));
    _btnStopNote.setText("Stop note");
    _btnStopNote.setFocusable(false);
    _btnStopNote.setMinimumSize(new Dimension(150, 23));
    _btnStopNote.setPreferredSize(new Dimension(285, 19));
    _btnStopNote.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        _btnStopNoteActionPerformed(evt);
      }
    });
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 3, 2, 3);
    add(_btnStopNote, gridBagConstraints);

    _chkKeyboardColor.setFont(new Font("Dialog", 0, 10));
    // Checked at start to agree with _isColor and with the color picture set on the label.
    _chkKeyboardColor.setSelected(true);
    _chkKeyboardColor.setText("Color");
    _chkKeyboardColor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    _chkKeyboardColor.setFocusable(false);
    _chkKeyboardColor.setMargin(new Insets(0, 0, 0, 0));
    _chkKeyboardColor.setMaximumSize(new Dimension(70, 19));
    _chkKeyboardColor.setMinimumSize(new Dimension(60, 19));
    _chkKeyboardColor.setOpaque(false);
    _chkKeyboardColor.setPreferredSize(new Dimension(60, 19));
    _chkKeyboardColor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        _chkKeyboardColorActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 3, 2, 3);
    add(_chkKeyboardColor, gridBagConstraints);

    // The knob starts at 100 and resets to 100, shown with a percent unit.
    _knobVelocity.setDefaultIntValue(100);
    _knobVelocity.setDivider(100.0F);
    _knobVelocity.setIntValue(100);
    _knobVelocity.setTitle("Velocity");
    _knobVelocity.setUnit(" %");
    _knobVelocity.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        _knobVelocityStateChanged(evt);
      }
    });
    // The knob spans both rows at the left. The stop button and checkbox share row 0, and the
    // picture holder spans their two columns in row 1.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 8, 0, 1);
    add(_knobVelocity, gridBagConstraints);

    jPanel1.setBackground(new Color(51, 51, 51));
    jPanel1.setLayout(new GridBagLayout());

    _lblKeyboard.setHorizontalAlignment(SwingConstants.CENTER);
    _lblKeyboard.setIcon(_colorKeyboard);
    _lblKeyboard.setIconTextGap(0);
    _lblKeyboard.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent evt) {
        _lblKeyboardMouseDragged(evt);
      }
    });
    _lblKeyboard.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        _lblKeyboardMousePressed(evt);
      }
      public void mouseReleased(MouseEvent evt) {
        _lblKeyboardMouseReleased(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    jPanel1.add(_lblKeyboard, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    add(jPanel1, gridBagConstraints);
  }
  

  private void _knobVelocityStateChanged(ChangeEvent evt)
  {
    if ( _locked == false )
    {
      _keyboard.setManualVelocity( _knobVelocity.getFloatValue() );
    }
  }
  
  private void _chkKeyboardColorActionPerformed(ActionEvent evt)
  {
    if ( _locked == false )
    {
      _keyboard.setKeyboardColor( _chkKeyboardColor.isSelected() );
    }
  }
  
  private void _lblKeyboardMouseReleased(MouseEvent evt)
  {
    // Forgets the last note so the next press, even on the same key, sounds again.
    _draggedNote = -1;
  }
  
  private void _lblKeyboardMousePressed(MouseEvent evt)
  {
    startMouseNote( evt.getX(), evt.getY() );
  }
  
  private void _lblKeyboardMouseDragged(MouseEvent evt)
  {
    startMouseNote( evt.getX(), evt.getY() );
  }
  
  private void _btnStopNoteActionPerformed(ActionEvent evt)
  {
    _keyboard.releaseAllNotes();
  }
  
  
  
  
  
  private static final ImageIcon _colorKeyboard = new ImageIcon( PnlKeyboard.class.getResource("/belvaTra/gui/keyboard.png") );
  
  private static final ImageIcon _bwKeyboard = new ImageIcon( PnlKeyboard.class.getResource("/belvaTra/gui/keyboardbw.png") );
  
  private static final ImageIcon _requestKeyboard = new ImageIcon( PnlKeyboard.class.getResource("/belvaTra/gui/request.png") );
  
  private boolean _locked = false;
  
  private final Keyboard _keyboard;
  
  /**
   * Holds the note last sent by a press or drag, before mirroring; -999999 and -1 mean none.
   */
  private int _draggedNote = -999999;
  
  private boolean _isColor = true;
  
  private boolean _isRequest = false;
  
  
  
  
  
  private JButton _btnStopNote;
  
  private JCheckBox _chkKeyboardColor;
  
  private Knob _knobVelocity;
  
  private JLabel _lblKeyboard;
  
  private JPanel jPanel1;
}
