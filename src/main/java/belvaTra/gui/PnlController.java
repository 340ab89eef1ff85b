/*
 * Edits one Controller: which source drives it, which function it performs, its range bottom and
 * top, its slowness and which layer it affects. Each control's handler writes its one property to
 * the controller unless _locked is set; refreshControls and refreshEnability raise that lock while
 * they set controls themselves. refreshControls pulls every value from the controller, then calls
 * refreshEnability, which disables the rest of the panel when no source is chosen, and disables
 * the layer combo too when the function does not affect a layer. initComponents gives the source
 * and function combos placeholder models, and the constructor replaces them with the real lists.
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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.knob.Knob;

import belvaTra.controller.Controller;
import belvaTra.controller.ControllerFunction;

public class PnlController extends JPanel {

    /**
     * Model edited by this panel: refreshControls reads it and every handler writes to it.
     */
    private final Controller _controller;

    /**
     * Raised while the panel sets its own controls, so handlers do not write those values back
     * into the controller.
     */
    private boolean _locked = false;


    /**
     * initComponents must run first because it creates the combos. The source list has 18 entries
     * and its index is what the controller stores as the source: 0 ("-") means none, 1 to 5 are
     * knobs A to E, and 6 onward are the MIDI controllers, so the entries must keep this order.
     * The function combo holds the ControllerFunction constants themselves and starts on the first
     * one.
     */
    public PnlController(Controller controller) {
        _controller = controller;
        initComponents();
        _cmbSource.setModel(new DefaultComboBoxModel<String>(new String[] {
            "-", "Knob A", "Knob B", "Knob C", "Knob D", "Knob E",
            "MIDI Bender", "MIDI Volume", "MIDI Aftertouch", "MIDI Modulation", "MIDI Breath controller",
            "MIDI Foot controller", "MIDI Expression", "MIDI General ctrlr.1",
            "MIDI General ctrlr.2", "MIDI General ctrlr.3", "MIDI General ctrlr.4",
            "MIDI Sustain pedal" }));
        _cmbFunction.setModel(new DefaultComboBoxModel<ControllerFunction>(ControllerFunction.values()));
        _cmbFunction.setSelectedIndex(0);
    }

    /**
     * Loads the controller into the controls under _locked, so the handlers skip writing back;
     * source and affection are restored by index, the function by item. refreshEnability runs
     * after the lock is released and raises its own lock.
     */
    public void refreshControls() {
        _locked = true;
        _cmbSource.setSelectedIndex(_controller.getSource());
        _cmbFunction.setSelectedItem(_controller.getFunction());
        _knobMinimum.setFloatValue(_controller.getMinimum());
        _knobMaximum.setFloatValue(_controller.getMaximum());
        _knobSlowness.setFloatValue(_controller.getSlowness());
        _cmbAffection.setSelectedIndex(_controller.getAffection());
        _locked = false;
        refreshEnability();
    }

    /**
     * Precondition: the function combo must hold ControllerFunction items, since the selected item
     * is cast, and the "Fn" placeholder from initComponents would fail that cast. Source index 0
     * disables the function, range and slowness controls; the layer combo also needs a function
     * whose isAffectsLayer is true. Example: source "MIDI Volume" with a function that affects no
     * layer enables everything except the layer combo.
     */
    public void refreshEnability() {
        _locked = true;
        boolean enabled = _cmbSource.getSelectedIndex() != 0;
        _cmbFunction.setEnabled(enabled);
        _knobMinimum.setEnabled(enabled);
        _knobMaximum.setEnabled(enabled);
        _knobSlowness.setEnabled(enabled);
        enabled &= ((ControllerFunction)_cmbFunction.getSelectedItem()).isAffectsLayer();
        _cmbAffection.setEnabled(enabled);
        _locked = false;
    }

    /**
     * Two-column layout: row 0 caption, 1 source, 2 "Function:" caption, 3 function, 4 range
     * bottom in column 0 and range top in column 1, 5 slowness, 6 layer combo; every row except
     * the range knobs spans both columns.
     */
    private void initComponents() {

        _cmbFunction = new JComboBox<ControllerFunction>();
        _knobMinimum = new Knob();
        _knobMaximum = new Knob();
        _cmbAffection = new JComboBox<String>();
        _cmbSource = new JComboBox<String>();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        _knobSlowness = new Knob();

        setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        setOpaque(false);
        setLayout(new GridBagLayout());

        _cmbFunction.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _cmbFunction.setMaximumRowCount(15);
        // Placeholder model; the constructor installs the ControllerFunction list.
        _cmbFunction.setModel(new DefaultComboBoxModel<String>(new String[] { "Fn" }));
        _cmbFunction.setFocusable(false);
        _cmbFunction.setMaximumSize(new Dimension(32767, 17));
        _cmbFunction.setMinimumSize(new Dimension(20, 22));
        _cmbFunction.setPreferredSize(new Dimension(20, 22));
        _cmbFunction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbFunctionActionPerformed(evt);
            }
        }
        );
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        add(_cmbFunction, gridBagConstraints);

        // Both range knobs share integer maximum 1000, divider 1000, a second divider of 10 and
        // one decimal place; the top knob starts at and defaults to 1000, while the bottom knob
        // keeps the knob's own starting value.
        _knobMinimum.setDecimalNumbersCount(1);
        _knobMinimum.setDisplayIntValue(false);
        _knobMinimum.setDisplayDivider2Value(true);
        _knobMinimum.setDivider(1000.0F);
        _knobMinimum.setDivider2(10.0F);
        _knobMinimum.setIntMaximum(1000);
        _knobMinimum.setTitle("Range bottom");
        _knobMinimum.setUnit(" %");
        _knobMinimum.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobMinimumStateChanged(evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        add(_knobMinimum, gridBagConstraints);

        _knobMaximum.setDecimalNumbersCount(1);
        _knobMaximum.setDefaultIntValue(1000);
        _knobMaximum.setDisplayIntValue(false);
        _knobMaximum.setDisplayDivider2Value(true);
        _knobMaximum.setDivider(1000.0F);
        _knobMaximum.setDivider2(10.0F);
        _knobMaximum.setIntMaximum(1000);
        _knobMaximum.setIntValue(1000);
        _knobMaximum.setTitle("Range top");
        _knobMaximum.setUnit(" %");
        _knobMaximum.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobMaximumStateChanged(evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        add(_knobMaximum, gridBagConstraints);

        _cmbAffection.setFont(new Font("Dialog", 0, 10)); // NOI18N
        // The index order is what the controller stores as affection: 0 Layer 1, 1 Layer 2, 2 Both
        // layers.
        _cmbAffection.setModel(new DefaultComboBoxModel<String>(new String[] { "Layer 1", "Layer 2", "Both layers" }));
        _cmbAffection.setFocusable(false);
        _cmbAffection.setMaximumSize(new Dimension(32767, 17));
        _cmbAffection.setMinimumSize(new Dimension(20, 17));
        _cmbAffection.setPreferredSize(new Dimension(20, 22));
        _cmbAffection.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbAffectionActionPerformed(evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        add(_cmbAffection, gridBagConstraints);

        _cmbSource.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _cmbSource.setMaximumRowCount(15);
        // Placeholder model, replaced by the constructor with the full source list.
        _cmbSource.setModel(new DefaultComboBoxModel<String>(new String[] { "Src" }));
        _cmbSource.setFocusable(false);
        _cmbSource.setMaximumSize(new Dimension(32767, 17));
        _cmbSource.setMinimumSize(new Dimension(20, 22));
        _cmbSource.setPreferredSize(new Dimension(20, 22));
        _cmbSource.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _cmbSourceActionPerformed(evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 5, 3);
        add(_cmbSource, gridBagConstraints);

        jLabel1.setFont(new Font("Dialog", 0, 10)); // NOI18N
        jLabel1.setText("Knob / MIDI:");
        jLabel1.setMaximumSize(new Dimension(150, 14));
        jLabel1.setMinimumSize(new Dimension(150, 14));
        jLabel1.setPreferredSize(new Dimension(150, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        add(jLabel1, gridBagConstraints);

        jLabel3.setFont(new Font("Dialog", 0, 10)); // NOI18N
        jLabel3.setText("Function:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 3, 0, 3);
        add(jLabel3, gridBagConstraints);

        _knobSlowness.setDisplayDivider2Value(true);
        _knobSlowness.setDivider(100.0F);
        // Slowness uses a logarithmic knob with divider 100; no integer range is set for it here.
        _knobSlowness.setLogarithmic(true);
        _knobSlowness.setTitle("Slowness");
        _knobSlowness.setUnit(" %");
        _knobSlowness.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                _knobSlownessStateChanged(evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        add(_knobSlowness, gridBagConstraints);
    }


    /**
     * A function change can switch whether the layer combo is enabled, so enability is refreshed
     * after the controller is updated.
     */
    private void _cmbFunctionActionPerformed(ActionEvent evt) {
        if (!_locked) {
            _controller.setFunction((ControllerFunction)_cmbFunction.getSelectedItem());
            refreshEnability();
        }
    }

    /**
     * Range bottom and top each pass only their own knob's float value to the controller.
     */
    private void _knobMinimumStateChanged(ChangeEvent evt) {
        if (!_locked) {
            _controller.setMinimum(_knobMinimum.getFloatValue());
        }
    }

    private void _knobMaximumStateChanged(ChangeEvent evt) {
        if (!_locked) {
            _controller.setMaximum(_knobMaximum.getFloatValue());
        }
    }


    /**
     * Stores the layer choice by index, in the order of the affection list.
     */
    private void _cmbAffectionActionPerformed(ActionEvent evt) {
        if (!_locked) {
            _controller.setAffection(_cmbAffection.getSelectedIndex());
        }
    }

    /**
     * Stores the new source index with the flag true, then refreshes enability, since source 0
     * disables the rest of the panel.
     */
    private void _cmbSourceActionPerformed(ActionEvent evt) {
        if (!_locked) {
            _controller.setSource(_cmbSource.getSelectedIndex(), true);
            refreshEnability();
        }
    }

    /**
     * Like the range knobs, slowness is passed on as the knob's float value, and only while the
     * panel is unlocked.
     */
    private void _knobSlownessStateChanged(ChangeEvent evt) {
        if (!_locked) {
            _controller.setSlowness(_knobSlowness.getFloatValue());
        }
    }

    private Knob _knobMaximum;

    private Knob _knobMinimum;

    private Knob _knobSlowness;

    /**
     * Source and affection combos hold strings whose index is stored; after construction the
     * function combo holds ControllerFunction items.
     */
    private JComboBox _cmbAffection;

    private JComboBox _cmbFunction;

    private JComboBox _cmbSource;

    /**
     * Static captions above the source and function combos.
     */
    private JLabel jLabel1;

    private JLabel jLabel3;

}
