/*
 * Provides the application's Swing window, first showing a progress panel and then replacing it
 * with the main panel. The window itself never closes: the close button and key presses are
 * forwarded to Core once setCore has been called, so Core.finish decides whether the program
 * exits. Before setCore, closing and key presses are ignored. Resizing below the preferred size is
 * undone by snapping the window back.
 */
package belvaTra.main;

import javax.swing.ImageIcon;

import belvaTra.gui.PnlInit;
import belvaTra.gui.PnlMain;

/**
 * Virtual Analog Synthesizer
 * main frame.
 */
public class FrameMain extends javax.swing.JFrame
{

  // init ------------------------------------------------------------------
  public FrameMain()
  {
    setTitle("Virtual Analog Synthesizer");

    setIconImage(new ImageIcon(getClass().getResource("/belvaTra/icon32.png")).getImage());

    initComponents();
  }

  public void setCore(Core core)
  {
    _core = core;
  }

  public void setInitPanel(PnlInit pnlInit)
  {
    // Clearing the content pane first keeps exactly one panel in the center region.
    getContentPane().removeAll();
    getContentPane().add(pnlInit, java.awt.BorderLayout.CENTER);
  }

  public void setMainPanel(PnlMain pnlMain)
  {
    getContentPane().removeAll();
    getContentPane().add(pnlMain, java.awt.BorderLayout.CENTER);
    // Packing resizes the window to fit the newly added main panel.
    pack();
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents()
  {//GEN-BEGIN:initComponents
    // The default close action is disabled so an unsaved-changes prompt can cancel closing.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    addComponentListener(new java.awt.event.ComponentAdapter()
    {
      @Override
      public void componentResized(java.awt.event.ComponentEvent evt)
      {
        formComponentResized(evt);
      }
    });
    // Keys reach Core only while the frame itself has keyboard focus.
    addKeyListener(new java.awt.event.KeyAdapter()
    {
      @Override
      public void keyPressed(java.awt.event.KeyEvent evt)
      {
        formKeyPressed(evt);
      }
    });
    addWindowListener(new java.awt.event.WindowAdapter()
    {
      @Override
      public void windowClosing(java.awt.event.WindowEvent evt)
      {
        formWindowClosing(evt);
      }
    });
    pack();
  }//GEN-END:initComponents

  private void formComponentResized(java.awt.event.ComponentEvent evt)//GEN-FIRST:event_formComponentResized
  {//GEN-HEADEREND:event_formComponentResized

    // With the 800x620 preferred size Core sets, dragging the width to 700 snaps it back to 800;
    // each dimension is corrected separately.
    if (getWidth() < getPreferredSize().width)
    {
      setSize(getPreferredSize().width, getHeight());
    }

    if (getHeight() < getPreferredSize().height)
    {
      setSize(getWidth(), getPreferredSize().height);
    }

  }//GEN-LAST:event_formComponentResized

  private void formKeyPressed(java.awt.event.KeyEvent evt)//GEN-FIRST:event_formKeyPressed
  {//GEN-HEADEREND:event_formKeyPressed

    if (_core != null)
    {
      _core.keyPressed(evt.getKeyCode());
    }
  }//GEN-LAST:event_formKeyPressed

  private void formWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_formWindowClosing
  {//GEN-HEADEREND:event_formWindowClosing

    if (_core != null)
    {
      _core.finish();
    }
  }//GEN-LAST:event_formWindowClosing

  // fields ---------------------------------------------------------------------
  private Core _core = null;
} // class
