/*
 * Shows a startup screen with a logo, the version string, a status line and a progress bar whose
 * percentage is the share of a fixed number of steps already done. The two printProgress forms
 * drive it. The plain form advances one step and blanks the label. The text form only advances
 * when the previous call also carried text, so a text call after a plain one, or the very first
 * call, labels the current step without moving the bar.
 */
package belvaTra.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import belvaTra.main.Core;

public class PnlInit extends JPanel
{
  /** Creates new form PnlInit */
  public PnlInit( final int stepCount )
  {
    _stepCount = stepCount;
    initComponents();
  }
  
  
  /**
   * With 4 steps: "a" shows 0%, then "b" moves to step 1 at 25%, then the plain form moves to step
   * 2 at 50%.
   */
  public void printProgress( final String text )
  {
    if ( _lastWasText ) _step++;
    // Float division keeps the fraction; a step count of 0 gives NaN on step 0, which round turns
    // into 0.
    jProgressBar1.setValue( round( (float)_step / _stepCount * 100 ) );
    jProgressBar1.setString( text );
    _lastWasText = true;
  }
  
  public void printProgress()
  {
    _step++;
    jProgressBar1.setValue( round( (float)_step / _stepCount * 100 ) );
    jProgressBar1.setString( " " );
    _lastWasText = false;
  }
  
  
  /**
   * Rounds half away from zero: 12.5 becomes 13 and -12.5 becomes -13.
   */
  private static int round( final float d )
  {
    if ( d >= 0 ) return (int)(d + 0.5f);
    return (int)(d - 0.5f);
  }
  

  
  private void initComponents()
  {
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jProgressBar1 = new JProgressBar();
    jLabel3 = new JLabel();

    setBackground(PnlMain.COLOR_BACKGROUND);
    setLayout(new GridBagLayout());

    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setIcon(new ImageIcon(getClass().getResource("/belvaTra/gui/logo.png")));
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    add(jLabel1, gridBagConstraints);

    jLabel2.setFont(new java.awt.Font("Arial", 1, 18));
    jLabel2.setForeground(new java.awt.Color(160, 160, 205));
    jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel2.setText("Starting...");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(100, 0, 0, 0);
    add(jLabel2, gridBagConstraints);

    jProgressBar1.setBackground(new java.awt.Color(220, 220, 220));
    jProgressBar1.setFont(new java.awt.Font("Dialog", 0, 10));
    jProgressBar1.setForeground(new java.awt.Color(120, 120, 170));
    jProgressBar1.setBorderPainted(false);
    jProgressBar1.setFocusable(false);
    // A non-null string replaces the bar's own percentage text, and every later setString here is
    // non-null too, so only status messages are painted, never a number.
    jProgressBar1.setString("");
    jProgressBar1.setStringPainted(true);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(10, 20, 0, 20);
    add(jProgressBar1, gridBagConstraints);

    jLabel3.setFont(new java.awt.Font("Dialog", 0, 10));
    jLabel3.setForeground(new java.awt.Color(160, 160, 205));
    jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel3.setText( Core.VERSION );
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx   = 0;
    gridBagConstraints.gridy   = 1;
    gridBagConstraints.fill    = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor  = GridBagConstraints.EAST;
    add(jLabel3, gridBagConstraints);
  }
  
  
  
  
  
  private javax.swing.JLabel jLabel1;
  
  private javax.swing.JLabel jLabel2;
  
  private javax.swing.JLabel jLabel3;
  
  private javax.swing.JProgressBar jProgressBar1;
  
  private final int _stepCount;
  
  private int _step = 0;
  
  private boolean _lastWasText = false;
  
}
