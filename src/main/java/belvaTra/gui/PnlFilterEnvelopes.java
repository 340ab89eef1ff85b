/*
 * Assembles a screen with three filter-envelope editors side by side, each in its own titled,
 * rounded frame inside a scrolling area, with a keyboard panel fixed beneath them. The constructor
 * builds the containers first. It then creates the editors with indexes 0, 1 and 2 against one
 * shared bridge and places the caller's keyboard panel. refreshControls reloads the three editors
 * in order and afterwards has each one recompute which of its controls are enabled. The getters
 * hand out the same editor instances, so other code can reach a single envelope directly.
 */
package belvaTra.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rentato.borderedPanel.BorderedPanel;

import belvaTra.bridge.BridgeToFilters;

public class PnlFilterEnvelopes extends JPanel
{
  public PnlFilterEnvelopes( final BridgeToFilters bridgeFilters
                           , final PnlKeyboard     pnlKeyboard
                           )
  {
    // This must come first, because the owner frames and the keyboard holder are only created
    // here; adding the editors before this call would hit null containers.
    initComponents();
    
    // The index tells the editor which of the three envelopes behind the shared bridge it edits,
    // so 0, 1 and 2 line up with the frames titled A, B and C. CENTER makes each editor fill its
    // frame's BorderLayout.
    _pnlFilterEnvelopeA = new PnlFilterEnvelope( bridgeFilters, 0 );
    _pnlFilterEnvelopeAOwner.add( _pnlFilterEnvelopeA, BorderLayout.CENTER );
    _pnlFilterEnvelopeB = new PnlFilterEnvelope( bridgeFilters, 1 );
    _pnlFilterEnvelopeBOwner.add( _pnlFilterEnvelopeB, BorderLayout.CENTER );
    _pnlFilterEnvelopeC = new PnlFilterEnvelope( bridgeFilters, 2 );
    _pnlFilterEnvelopeCOwner.add( _pnlFilterEnvelopeC, BorderLayout.CENTER );
    
    // Added without a constraint, so the holder's BorderLayout puts it in CENTER. A Swing
    // component has only one parent, so this also removes the keyboard panel from any container it
    // was in before.
    _pnlKeyboardOwner.add( pnlKeyboard );
  }
  
  
  
  
  
  /**
   * Enability is recomputed only after all three editors have reloaded their values, and only
   * through this method, since refreshEnability is private.
   */
  public void refreshControls()
  {
    _locked = true;
    _pnlFilterEnvelopeA.refreshControls();
    _pnlFilterEnvelopeB.refreshControls();
    _pnlFilterEnvelopeC.refreshControls();
    _locked = false;
    
    refreshEnability();
  }
  
  private void refreshEnability()
  {
    _locked = true;
    _pnlFilterEnvelopeA.refreshEnability();
    _pnlFilterEnvelopeB.refreshEnability();
    _pnlFilterEnvelopeC.refreshEnability();
    _locked = false;
  }
  
  
  /**
   * Returns the editor built in the constructor; the field is final, so callers always get the
   * same non-null instance.
   */
  public PnlFilterEnvelope getPnlFilterEnvelopeA()
  { return _pnlFilterEnvelopeA; }
  
  public PnlFilterEnvelope getPnlFilterEnvelopeB()
  { return _pnlFilterEnvelopeB; }
  
  public PnlFilterEnvelope getPnlFilterEnvelopeC()
  { return _pnlFilterEnvelopeC; }
  
  
  
  
  /**
   * The layout has two levels. The three frames sit in row 0 of the scrolled panel at columns 0, 1
   * and 2, each with weightx 1.0, so spare width is split equally. The scroll pane takes row 0 of
   * this panel with weighty 1.0 and absorbs all spare height, while the keyboard holder in row 1
   * has no vertical weight and keeps its preferred height.
   */
  private void initComponents()
  {
    jScrollPane1 = new JScrollPane();
    jPanel1      = new JPanel();
    _pnlFilterEnvelopeAOwner = new BorderedPanel();
    _pnlFilterEnvelopeBOwner = new BorderedPanel();
    _pnlFilterEnvelopeCOwner = new BorderedPanel();
    _pnlKeyboardOwner        = new JPanel();

    setOpaque(false);
    setLayout(new GridBagLayout());

    jScrollPane1.setOpaque(false);

    jPanel1.setBackground(PnlMain.COLOR_BACKGROUND);
    jPanel1.setLayout(new GridBagLayout());

    _pnlFilterEnvelopeAOwner.setLineColor(PnlMain.BORDER_COLOR);
    _pnlFilterEnvelopeAOwner.setLineThickness(2);
    _pnlFilterEnvelopeAOwner.setRoundedCorners(3);
    _pnlFilterEnvelopeAOwner.setTitle("Filter envelope A");
    _pnlFilterEnvelopeAOwner.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
    _pnlFilterEnvelopeAOwner.setLayout(new BorderLayout());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx   = 0;
    gridBagConstraints.gridy   = 0;
    gridBagConstraints.fill    = GridBagConstraints.BOTH;
    gridBagConstraints.anchor  = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets  = new Insets(5, 1, 1, 1);
    jPanel1.add(_pnlFilterEnvelopeAOwner, gridBagConstraints);

    _pnlFilterEnvelopeBOwner.setLineColor(PnlMain.BORDER_COLOR);
    _pnlFilterEnvelopeBOwner.setLineThickness(2);
    _pnlFilterEnvelopeBOwner.setRoundedCorners(3);
    _pnlFilterEnvelopeBOwner.setTitle("Filter envelope B");
    _pnlFilterEnvelopeBOwner.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
    _pnlFilterEnvelopeBOwner.setLayout(new BorderLayout());

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill    = GridBagConstraints.BOTH;
    gridBagConstraints.anchor  = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets  = new Insets(5, 1, 1, 1);
    jPanel1.add(_pnlFilterEnvelopeBOwner, gridBagConstraints);

    _pnlFilterEnvelopeCOwner.setLineColor(PnlMain.BORDER_COLOR);
    _pnlFilterEnvelopeCOwner.setLineThickness(2);
    _pnlFilterEnvelopeCOwner.setRoundedCorners(3);
    _pnlFilterEnvelopeCOwner.setTitle("Filter envelope C");
    _pnlFilterEnvelopeCOwner.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
    _pnlFilterEnvelopeCOwner.setLayout(new BorderLayout());

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill    = GridBagConstraints.BOTH;
    gridBagConstraints.anchor  = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets  = new Insets(5, 1, 1, 1);
    jPanel1.add(_pnlFilterEnvelopeCOwner, gridBagConstraints);

    jScrollPane1.setViewportView(jPanel1);

    gridBagConstraints        = new GridBagConstraints();
    gridBagConstraints.gridx  = 0;
    gridBagConstraints.gridy  = 0;
    gridBagConstraints.fill    = GridBagConstraints.BOTH;
    gridBagConstraints.anchor  = GridBagConstraints.SOUTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(jScrollPane1, gridBagConstraints);

    _pnlKeyboardOwner.setOpaque(false);
    _pnlKeyboardOwner.setLayout(new BorderLayout());

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx   = 0;
    gridBagConstraints.gridy   = 1;
    gridBagConstraints.fill    = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor  = GridBagConstraints.SOUTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets  = new Insets(5, 0, 15, 0);
    add(_pnlKeyboardOwner, gridBagConstraints);
  }

  
  
  
  
  
  private boolean _locked = false;
  
  private final PnlFilterEnvelope _pnlFilterEnvelopeA;
  
  private final PnlFilterEnvelope _pnlFilterEnvelopeB;
  
  private final PnlFilterEnvelope _pnlFilterEnvelopeC;
  
  
  
  
  
  private BorderedPanel _pnlFilterEnvelopeAOwner;
  
  private BorderedPanel _pnlFilterEnvelopeBOwner;
  
  private BorderedPanel _pnlFilterEnvelopeCOwner;
  
  private JPanel _pnlKeyboardOwner;
  
  private JPanel jPanel1;
  
  private JScrollPane jScrollPane1;
  
}
