/*
 * Builds the Swing panel for one filter slot, chosen by a zero-based index, and keeps it in step
 * with that slot's AdditiveFilterCore, which it reaches through the bridge's BridgeToFilters.
 * Edits travel one way through the listener methods: each calls a BridgeToFilters setter for this
 * index, then, where the change affects the picture or which controls apply, asks the owning
 * PnlFilters to redraw its graph and recomputes enabled states. In the other direction,
 * refreshControls pulls every stored value back into the widgets. Both refresh methods raise the
 * shared _locked flag, so widget setters that fire change or action events do not send values back
 * into the bridge. The Get button registers a request with the bridge's keyboard and, when a hit
 * comes back, stores its key as the dependency center tone and reloads the controls.
 */
package belvaTra.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.borderedPanel.BorderedPanel;
import rentato.knob.Knob;

import galderio.polyphonyManager.Hit;

import belvaTra.bridge.Bridge;
import belvaTra.bridge.BridgeToFilters;
import belvaTra.filters.AdditiveFilterCore;

/**
 * Filter with number _index (from zero).
 * It is shown to the user as "Filter _index+1".
 */
public class PnlFilter extends JPanel {

    /**
     * Creates new form PnlFilter
     */
    public PnlFilter(Bridge bridge, PnlFilters pnlFilters, int index) {
        // These fields are assigned before initComponents runs. initComponents reads _index to
        // build the border title, which is "Filter 1 - Spectrum 1" for index 0, and the
        // center-tone knob's label override calls toneSymbol on this instance.
        _bridge = bridge;
        _pnlFilters = pnlFilters;
        _index = index;
        // Fetched once here. Every refresh method and every handler below then uses this same
        // BridgeToFilters instead of asking the bridge again.
        _bridgeToFilters = bridge.getBridgeToFilters();

        initComponents();

        // Replaces the fixed pale yellow that initComponents gives this strip with the shared
        // velocity-sensitivity colour from PnlMain. The strip sits behind the row of
        // velocity-sensitivity knobs.
        jPanel5.setBackground(PnlMain.COLOR_VELOCITY_SENSITIVE_BACKGROUND);
        // Captured only after initComponents has built the button, so it holds the button's
        // default background. The keyboard callback restores this colour after the Get handler has
        // tinted the button with BUTTON_REQUEST_COLOR.
        _buttonColor = _btnFilterDependencyCenterGet.getBackground();
    }

    /**
     * Copies every stored parameter of this slot's core into the widgets. Each setter here can
     * fire that control's listener. With _locked raised, those listeners skip their bridge writes,
     * so loading the panel does not write each value straight back or trigger a graph redraw per
     * control. Enabled states are not touched here. refreshEnability reads knob values, so it
     * should run after this method when both are needed.
     */
    public void refreshControls() {
        _locked = true;
        AdditiveFilterCore filterCore = _bridgeToFilters.getFilterCore(_index);

        // The combo index is used directly as the core's type number, and the handler sends
        // getSelectedIndex back the same way. The item order in the model set inside
        // initComponents must therefore match the core's numbering: "Band-pass filter" is type 3,
        // for example.
        _cmbFilterType.setSelectedIndex(filterCore.getType());
        _chkDoubleOrder.setSelected(filterCore.isDoubleOrder());

        _knobFilterManualCutoff.setFloatValue(filterCore.getManualCutoff());
        _knobFilterOrder.setFloatValue(filterCore.getManualOrder());
        _knobFilterResonance.setFloatValue(filterCore.getResonance());
        _knobFilterSymmetry.setFloatValue(filterCore.getSymmetry());

        _knobVelocitySensCutoff.setFloatValue(filterCore.getVelSensCutoff());
        _knobVelocitySensOrder.setFloatValue(filterCore.getVelSensOrder());
        _knobVelocitySensResonance.setFloatValue(filterCore.getVelSensResonance());
        _knobVelocitySensSymmetry.setFloatValue(filterCore.getVelSensSymmetry());

        // The three radios share a ButtonGroup, so selecting one clears the other two. A stored
        // value outside 0 to 2 matches no case and leaves the previous selection in place.
        switch (filterCore.getWhichCutoffEnvelope()) {
            case 0: {
                _chkFilterCutoffEnvelopeA.setSelected(true);
                break;
            }
            case 1: {
                _chkFilterCutoffEnvelopeB.setSelected(true);
                break;
            }
            case 2: {
                _chkFilterCutoffEnvelopeC.setSelected(true);
                break;
            }
        }
        // The same 0/1/2 to A/B/C mapping as for the cutoff envelope, here for the order envelope
        // group.
        switch (filterCore.getWhichOrderEnvelope()) {
            case 0: {
                _chkFilterOrderEnvelopeA.setSelected(true);
                break;
            }
            case 1: {
                _chkFilterOrderEnvelopeB.setSelected(true);
                break;
            }
            case 2: {
                _chkFilterOrderEnvelopeC.setSelected(true);
                break;
            }
        }
        // The same mapping again, for the resonance envelope group.
        switch (filterCore.getWhichResonanceEnvelope()) {
            case 0: {
                _chkFilterResonanceEnvelopeA.setSelected(true);
                break;
            }
            case 1: {
                _chkFilterResonanceEnvelopeB.setSelected(true);
                break;
            }
            case 2: {
                _chkFilterResonanceEnvelopeC.setSelected(true);
                break;
            }
        }

        // The three envelope intensities are loaded before refreshEnability is next run, because
        // that method reads these knobs to decide whether the envelope radios are usable.
        _knobFilterEnvelopeToCutoff.setFloatValue(filterCore.getEnvelopeToCutoff());
        _knobFilterEnvelopeToOrder.setFloatValue(filterCore.getEnvelopeToOrder());
        _knobFilterEnvelopeToResonance.setFloatValue(filterCore.getEnvelopeToResonance());

        _knobFilterCutoffDependency.setFloatValue(filterCore.getCutoffDependency());
        _knobFilterOrderDependency.setFloatValue(filterCore.getOrderDependency());
        // The center tone is an integer tone number, so it is set through the int side of the
        // knob. Its label then shows the number and the note name built by toneSymbol.
        _knobFilterDependencyCenter.setIntValue(filterCore.getDependencyCenterTone());

        // The flag is cleared only at the very end, so no listener writes back during the whole
        // load. Both this method and refreshEnability end by clearing it, so calling one from
        // inside the other's locked section would reopen the listeners early.
        _locked = false;
    }

    /**
     * Setup components enability according to cutoff/order values
     */
    public void refreshEnability() {
        // The flag is raised here as well, so any listener reached while controls are being
        // enabled or disabled skips its bridge write.
        _locked = true;
        AdditiveFilterCore filterCore = _bridgeToFilters.getFilterCore(_index);
        // This single flag from the bridge decides whether the order, order-envelope and symmetry
        // groups can be used at all. It also decides which core test governs resonance and whether
        // the double-order box is offered.
        boolean additive = _bridgeToFilters.isAdditiveFilteringAndAdditiveOscillator();
        boolean enabled;

        // The cutoff group, the tone-dependency knobs and the Get button all follow
        // isFilterParamsActive alone, whatever the mode.
        enabled = filterCore.isFilterParamsActive();
        _knobFilterManualCutoff.setEnabled(enabled);
        _knobVelocitySensCutoff.setEnabled(enabled);
        _knobFilterEnvelopeToCutoff.setEnabled(enabled);
        _knobFilterCutoffDependency.setEnabled(enabled);
        _knobFilterDependencyCenter.setEnabled(enabled);
        _btnFilterDependencyCenterGet.setEnabled(enabled);

        // The cutoff-envelope radios additionally need a non-zero intensity. With the filter
        // active but intensity 0, they are greyed out, because choosing an envelope then has no
        // effect. The test reads the knob rather than the core, so the knob must already hold the
        // current value.
        enabled &= _knobFilterEnvelopeToCutoff.getIntValue() != 0;
        _chkFilterCutoffEnvelopeA.setEnabled(enabled);
        _chkFilterCutoffEnvelopeB.setEnabled(enabled);
        _chkFilterCutoffEnvelopeC.setEnabled(enabled);

        // The order-envelope radios need three things: active filter parameters, additive mode and
        // a non-zero order intensity. They test isFilterParamsActive, not isOrderActive as the
        // order knobs just below do.
        enabled = filterCore.isFilterParamsActive() & additive;
        enabled &= _knobFilterEnvelopeToOrder.getIntValue() != 0;
        _chkFilterOrderEnvelopeA.setEnabled(enabled);
        _chkFilterOrderEnvelopeB.setEnabled(enabled);
        _chkFilterOrderEnvelopeC.setEnabled(enabled);

        // The order knobs, including the order envelope intensity, need isOrderActive and additive
        // mode. In non-additive mode they are always disabled.
        enabled = filterCore.isOrderActive() & additive;
        _knobFilterOrder.setEnabled(enabled);
        _knobVelocitySensOrder.setEnabled(enabled);
        _knobFilterEnvelopeToOrder.setEnabled(enabled);
        _knobFilterOrderDependency.setEnabled(enabled);

        //resonance follows order activity in non-additive mode, resonance activity in additive mode
        if (!additive) {
            enabled = filterCore.isOrderActive();
        } else {
            enabled = filterCore.isResonanceActive();
        }
        // For example, in non-additive mode with order active, these three knobs are enabled
        // whatever isResonanceActive returns.
        _knobFilterResonance.setEnabled(enabled);
        _knobVelocitySensResonance.setEnabled(enabled);
        _knobFilterEnvelopeToResonance.setEnabled(enabled);

        // As with cutoff, the resonance-envelope radios also need a non-zero resonance intensity
        // on top of the resonance group being enabled.
        enabled &= _knobFilterEnvelopeToResonance.getIntValue() != 0;
        _chkFilterResonanceEnvelopeA.setEnabled(enabled);
        _chkFilterResonanceEnvelopeB.setEnabled(enabled);
        _chkFilterResonanceEnvelopeC.setEnabled(enabled);

        //symmetry enabled only in additive filter, and used by current mode
        enabled = filterCore.isSymmetryActive() & additive;
        // Both symmetry knobs share one flag. No envelope or dependency control exists for
        // symmetry, so nothing else depends on it.
        _knobFilterSymmetry.setEnabled(enabled);
        _knobVelocitySensSymmetry.setEnabled(enabled);

        //double order is available only for non-additive filtering
        enabled = filterCore.isFilterParamsActive() && !additive;
        _chkDoubleOrder.setEnabled(enabled);

        // Released here, so listeners are active again once the enabled states are settled.
        _locked = false;
    }

    //<editor-fold defaultstate="collapsed" desc="Getters for filter knobs">
    public Knob getKnobCutoff() {
        // These getters return the live knob instances. A caller that changes their values
        // triggers this panel's listeners and so writes to the bridge, unless _locked is set at
        // that moment.
        return _knobFilterManualCutoff;
    }

    public Knob getKnobOrder() {
        return _knobFilterOrder;
    }

    public Knob getKnobResonance() {
        return _knobFilterResonance;
    }

    public Knob getKnobCutoffEnvelopeIntensity() {
        return _knobFilterEnvelopeToCutoff;
    }

    public Knob getKnobOrderEnvelopeIntensity() {
        return _knobFilterEnvelopeToOrder;
    }

    public Knob getKnobResonanceEnvelopeIntensity() {
        return _knobFilterEnvelopeToResonance;
    }
    //</editor-fold>

    private String toneSymbol(int tone) {
        // Turns a tone number into a note name plus octave, counting twelve steps per octave. For
        // example, 61 gives remainder 1 and so "C#", and 61/12 - 1 = 4 for the octave, giving
        // "C#4". At the knob's upper end, 120 gives "C9".
        StringBuilder sb = new StringBuilder();
        // The eleventh step is written "H", as in German note naming. A negative tone gives a
        // negative remainder, which matches no case, so only the octave number is appended.
        switch (tone % 12) {
            case 0: {
                sb.append("C");
                break;
            }
            case 1: {
                sb.append("C#");
                break;
            }
            case 2: {
                sb.append("D");
                break;
            }
            case 3: {
                sb.append("D#");
                break;
            }
            case 4: {
                sb.append("E");
                break;
            }
            case 5: {
                sb.append("F");
                break;
            }
            case 6: {
                sb.append("F#");
                break;
            }
            case 7: {
                sb.append("G");
                break;
            }
            case 8: {
                sb.append("G#");
                break;
            }
            case 9: {
                sb.append("A");
                break;
            }
            case 10: {
                sb.append("A#");
                break;
            }
            case 11: {
                sb.append("H");
                break;
            }
        }
        // Integer division puts tones 0 to 11 in octave -1, so tone 0 becomes "C-1" and 12 becomes
        // "C0".
        int octave = (tone / 12) - 1;
        sb.append(octave);
        return sb.toString();
    }

    private void refreshGraph() {
        // Redrawing is left to the owning PnlFilters. Handlers call this after their bridge write,
        // so the graph reads the new value.
        _pnlFilters.refreshGraph();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // One group per modulated parameter makes the A, B and C radios of each box mutually
        // exclusive. This is what lets the handlers turn the selection into a single number from 0
        // to 2.
        _grpFilterCutoffEnvelope = new ButtonGroup();
        _grpFilterOrderEnvelope = new ButtonGroup();
        _grpFilterResonanceEnvelope = new ButtonGroup();
        borderedPanel1 = new BorderedPanel();
        _pnlFilter1EnvelopeSelection = new JPanel();
        jPanel3 = new BorderedPanel();
        _chkFilterCutoffEnvelopeA = new JRadioButton();
        _chkFilterCutoffEnvelopeB = new JRadioButton();
        _knobFilterEnvelopeToCutoff = new Knob();
        _chkFilterCutoffEnvelopeC = new JRadioButton();
        jPanel4 = new BorderedPanel();
        _knobFilterEnvelopeToOrder = new Knob();
        _chkFilterOrderEnvelopeA = new JRadioButton();
        _chkFilterOrderEnvelopeB = new JRadioButton();
        _chkFilterOrderEnvelopeC = new JRadioButton();
        jPanel1 = new JPanel();
        jLabel43 = new JLabel();
        _cmbFilterType = new JComboBox<>();
        _chkDoubleOrder = new JCheckBox();
        jPanel6 = new BorderedPanel();
        _knobFilterEnvelopeToResonance = new Knob();
        _chkFilterResonanceEnvelopeA = new JRadioButton();
        _chkFilterResonanceEnvelopeB = new JRadioButton();
        _chkFilterResonanceEnvelopeC = new JRadioButton();
        _pnlFilter1Dependency = new BorderedPanel();
        _pnlFilter1DependencyCenter = new JPanel();
        _btnFilterDependencyCenterGet = new JButton();
        // An anonymous subclass overrides the knob's value label to add the note name, so 60 is
        // shown as "60 (C4)". It calls toneSymbol on the enclosing panel.
        _knobFilterDependencyCenter = new Knob(){
            @Override
            public String customValueLabel(int intValue){
                return ""+intValue+" ("+toneSymbol(intValue)+")";
            }
        };
        _knobFilterCutoffDependency = new Knob();
        _knobFilterOrderDependency = new Knob();
        jPanel2 = new JPanel();
        _knobFilterOrder = new Knob();
        _knobFilterResonance = new Knob();
        _knobFilterSymmetry = new Knob();
        _knobFilterManualCutoff = new Knob();
        _knobVelocitySensCutoff = new Knob();
        _knobVelocitySensOrder = new Knob();
        _knobVelocitySensResonance = new Knob();
        _knobVelocitySensSymmetry = new Knob();
        jPanel5 = new JPanel();

        setOpaque(false);
        setLayout(new BorderLayout());

        borderedPanel1.setLineColor(PnlMain.BORDER_COLOR);
        borderedPanel1.setLineThickness(2);
        borderedPanel1.setRoundedCorners(3);
        // This is the only use of _index during construction. It is why the constructor assigns
        // the field before calling initComponents.
        borderedPanel1.setTitle("Filter "+(_index+1)+" - Spectrum "+(_index+1));
        borderedPanel1.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        borderedPanel1.setLayout(new GridBagLayout());

        _pnlFilter1EnvelopeSelection.setOpaque(false);
        _pnlFilter1EnvelopeSelection.setLayout(new GridBagLayout());

        jPanel3.setLineColor(PnlMain.BORDER_COLOR);
        jPanel3.setLineThickness(2);
        jPanel3.setRoundedCorners(3);
        jPanel3.setTitle("Cutoff envelope");
        jPanel3.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        jPanel3.setLayout(new GridBagLayout());

        _grpFilterCutoffEnvelope.add(_chkFilterCutoffEnvelopeA);
        _chkFilterCutoffEnvelopeA.setFont(new Font("Dialog", 0, 10)); // NOI18N
        // A starts selected in each group only until refreshControls loads the stored choice.
        _chkFilterCutoffEnvelopeA.setSelected(true);
        _chkFilterCutoffEnvelopeA.setText("A");
        _chkFilterCutoffEnvelopeA.setToolTipText("Assign filter envelope A");
        _chkFilterCutoffEnvelopeA.setFocusable(false);
        _chkFilterCutoffEnvelopeA.setOpaque(false);
        // Each radio's listener forwards to its own handler. The B and C handlers in turn delegate
        // to the A handler, which works out the selection.
        _chkFilterCutoffEnvelopeA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkFilterCutoffEnvelopeAActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel3.add(_chkFilterCutoffEnvelopeA, gridBagConstraints);

        _grpFilterCutoffEnvelope.add(_chkFilterCutoffEnvelopeB);
        _chkFilterCutoffEnvelopeB.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkFilterCutoffEnvelopeB.setText("B");
        _chkFilterCutoffEnvelopeB.setToolTipText("Assign filter envelope B");
        _chkFilterCutoffEnvelopeB.setFocusable(false);
        _chkFilterCutoffEnvelopeB.setOpaque(false);
        _chkFilterCutoffEnvelopeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkFilterCutoffEnvelopeBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel3.add(_chkFilterCutoffEnvelopeB, gridBagConstraints);

        // The cutoff intensity runs from -200 to 200 in knob steps, and positive values are shown
        // with a plus sign. Its divider differs from those of the other intensity knobs.
        _knobFilterEnvelopeToCutoff.setDisplayPlus(true);
        _knobFilterEnvelopeToCutoff.setDivider(2.0F);
        _knobFilterEnvelopeToCutoff.setIntMaximum(200);
        _knobFilterEnvelopeToCutoff.setIntMinimum(-200);
        _knobFilterEnvelopeToCutoff.setTitle("Intensity");
        _knobFilterEnvelopeToCutoff.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterEnvelopeToCutoffStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Spanning three rows puts the intensity knob to the right of the three stacked radios, A
        // to C, which sit in column 0, rows 0 to 2.
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 10);
        jPanel3.add(_knobFilterEnvelopeToCutoff, gridBagConstraints);

        _grpFilterCutoffEnvelope.add(_chkFilterCutoffEnvelopeC);
        _chkFilterCutoffEnvelopeC.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkFilterCutoffEnvelopeC.setText("C");
        _chkFilterCutoffEnvelopeC.setToolTipText("Assign filter envelope C");
        _chkFilterCutoffEnvelopeC.setFocusable(false);
        _chkFilterCutoffEnvelopeC.setOpaque(false);
        _chkFilterCutoffEnvelopeC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkFilterCutoffEnvelopeCActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel3.add(_chkFilterCutoffEnvelopeC, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        // Layout of the envelope-selection panel: row 0 holds the filter-type line across three
        // columns, and row 1 holds the cutoff, order and resonance envelope boxes in columns 0, 1
        // and 2.
        _pnlFilter1EnvelopeSelection.add(jPanel3, gridBagConstraints);

        jPanel4.setLineColor(PnlMain.BORDER_COLOR);
        jPanel4.setLineThickness(2);
        jPanel4.setRoundedCorners(3);
        jPanel4.setTitle("Order envelope");
        jPanel4.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        jPanel4.setLayout(new GridBagLayout());

        _knobFilterEnvelopeToOrder.setDisplayPlus(true);
        // The order intensity spans -250 to 250, matching the range of the velocity-sensitive
        // order knob and the top of the order knob itself.
        _knobFilterEnvelopeToOrder.setIntMaximum(250);
        _knobFilterEnvelopeToOrder.setIntMinimum(-250);
        _knobFilterEnvelopeToOrder.setTitle("Intensity");
        _knobFilterEnvelopeToOrder.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterEnvelopeToOrderStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 10);
        jPanel4.add(_knobFilterEnvelopeToOrder, gridBagConstraints);

        _grpFilterOrderEnvelope.add(_chkFilterOrderEnvelopeA);
        _chkFilterOrderEnvelopeA.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkFilterOrderEnvelopeA.setSelected(true);
        _chkFilterOrderEnvelopeA.setText("A");
        _chkFilterOrderEnvelopeA.setToolTipText("Assign filter envelope A");
        _chkFilterOrderEnvelopeA.setFocusable(false);
        _chkFilterOrderEnvelopeA.setOpaque(false);
        _chkFilterOrderEnvelopeA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkFilterOrderEnvelopeAActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel4.add(_chkFilterOrderEnvelopeA, gridBagConstraints);

        _grpFilterOrderEnvelope.add(_chkFilterOrderEnvelopeB);
        _chkFilterOrderEnvelopeB.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkFilterOrderEnvelopeB.setText("B");
        _chkFilterOrderEnvelopeB.setToolTipText("Assign filter envelope B");
        _chkFilterOrderEnvelopeB.setFocusable(false);
        _chkFilterOrderEnvelopeB.setOpaque(false);
        _chkFilterOrderEnvelopeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkFilterOrderEnvelopeBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel4.add(_chkFilterOrderEnvelopeB, gridBagConstraints);

        _grpFilterOrderEnvelope.add(_chkFilterOrderEnvelopeC);
        _chkFilterOrderEnvelopeC.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkFilterOrderEnvelopeC.setText("C");
        _chkFilterOrderEnvelopeC.setToolTipText("Assign filter envelope C");
        _chkFilterOrderEnvelopeC.setFocusable(false);
        _chkFilterOrderEnvelopeC.setOpaque(false);
        _chkFilterOrderEnvelopeC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkFilterOrderEnvelopeCActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel4.add(_chkFilterOrderEnvelopeC, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        _pnlFilter1EnvelopeSelection.add(jPanel4, gridBagConstraints);

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new GridBagLayout());

        jLabel43.setFont(new Font("Dialog", 0, 10)); // NOI18N
        jLabel43.setText("Filter type:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        jPanel1.add(jLabel43, gridBagConstraints);

        _cmbFilterType.setFont(new Font("Dialog", 0, 10)); // NOI18N
        // The position in this list is the type number sent to the core: Off 0, Low-pass 1,
        // High-pass 2, Band-pass 3, Pulse emulator 4, All-pass 5. Reordering the entries would
        // remap stored types.
        _cmbFilterType.setModel(new DefaultComboBoxModel<>(new String[]{"Off", "Low-pass filter", "High-pass filter", "Band-pass filter", "Pulse emulator (width=cutoff)", "All-pass"}));
        _cmbFilterType.setFocusable(false);
        // Equal minimum, preferred and maximum sizes of 172 by 22 pin the combo's width, so a long
        // entry such as the pulse emulator label does not resize the row.
        _cmbFilterType.setMaximumSize(new Dimension(172, 22));
        _cmbFilterType.setMinimumSize(new Dimension(172, 22));
        _cmbFilterType.setPreferredSize(new Dimension(172, 22));
        _cmbFilterType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _cmbFilterTypeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        jPanel1.add(_cmbFilterType, gridBagConstraints);

        _chkDoubleOrder.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkDoubleOrder.setText("Double");
        _chkDoubleOrder.setToolTipText("Double filter order");
        _chkDoubleOrder.setFocusable(false);
        // Trailing alignment plus a horizontal weight of 1 lets the check box take the spare width
        // and sit at the right end of the type row.
        _chkDoubleOrder.setHorizontalAlignment(SwingConstants.TRAILING);
        _chkDoubleOrder.setMargin(new Insets(0, 0, 0, 0));
        _chkDoubleOrder.setOpaque(false);
        _chkDoubleOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkDoubleOrderActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(_chkDoubleOrder, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        _pnlFilter1EnvelopeSelection.add(jPanel1, gridBagConstraints);

        jPanel6.setLineColor(PnlMain.BORDER_COLOR);
        jPanel6.setLineThickness(2);
        jPanel6.setRoundedCorners(3);
        jPanel6.setTitle("Reson.envelope");
        jPanel6.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        jPanel6.setLayout(new GridBagLayout());

        _knobFilterEnvelopeToResonance.setDisplayPlus(true);
        // Only the lower bound, -100, is set for the resonance intensity. Its upper bound is
        // whatever the knob keeps by default.
        _knobFilterEnvelopeToResonance.setDivider(20.0F);
        _knobFilterEnvelopeToResonance.setIntMinimum(-100);
        _knobFilterEnvelopeToResonance.setTitle("Intensity");
        _knobFilterEnvelopeToResonance.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterEnvelopeToResonanceStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 10);
        jPanel6.add(_knobFilterEnvelopeToResonance, gridBagConstraints);

        _grpFilterResonanceEnvelope.add(_chkFilterResonanceEnvelopeA);
        _chkFilterResonanceEnvelopeA.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkFilterResonanceEnvelopeA.setSelected(true);
        _chkFilterResonanceEnvelopeA.setText("A");
        _chkFilterResonanceEnvelopeA.setToolTipText("Assign filter envelope A");
        _chkFilterResonanceEnvelopeA.setFocusable(false);
        _chkFilterResonanceEnvelopeA.setOpaque(false);
        _chkFilterResonanceEnvelopeA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkFilterResonanceEnvelopeAActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel6.add(_chkFilterResonanceEnvelopeA, gridBagConstraints);

        _grpFilterResonanceEnvelope.add(_chkFilterResonanceEnvelopeB);
        _chkFilterResonanceEnvelopeB.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkFilterResonanceEnvelopeB.setText("B");
        _chkFilterResonanceEnvelopeB.setToolTipText("Assign filter envelope B");
        _chkFilterResonanceEnvelopeB.setFocusable(false);
        _chkFilterResonanceEnvelopeB.setOpaque(false);
        _chkFilterResonanceEnvelopeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkFilterResonanceEnvelopeBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel6.add(_chkFilterResonanceEnvelopeB, gridBagConstraints);

        _grpFilterResonanceEnvelope.add(_chkFilterResonanceEnvelopeC);
        _chkFilterResonanceEnvelopeC.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkFilterResonanceEnvelopeC.setText("C");
        _chkFilterResonanceEnvelopeC.setToolTipText("Assign filter envelope C");
        _chkFilterResonanceEnvelopeC.setFocusable(false);
        _chkFilterResonanceEnvelopeC.setOpaque(false);
        _chkFilterResonanceEnvelopeC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkFilterResonanceEnvelopeCActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        jPanel6.add(_chkFilterResonanceEnvelopeC, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 1);
        _pnlFilter1EnvelopeSelection.add(jPanel6, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        borderedPanel1.add(_pnlFilter1EnvelopeSelection, gridBagConstraints);

        _pnlFilter1Dependency.setLineColor(PnlMain.BORDER_COLOR);
        _pnlFilter1Dependency.setLineThickness(2);
        _pnlFilter1Dependency.setRoundedCorners(3);
        _pnlFilter1Dependency.setTitle("Dependency on tone");
        _pnlFilter1Dependency.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlFilter1Dependency.setLayout(new GridBagLayout());

        _pnlFilter1DependencyCenter.setOpaque(false);
        _pnlFilter1DependencyCenter.setLayout(new GridBagLayout());

        _btnFilterDependencyCenterGet.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _btnFilterDependencyCenterGet.setText("Get");
        // The tooltip states that the key taken from the keyboard includes transpose and octave.
        // The handler passes the hit's key to a separate "shifted" bridge setter, not to the plain
        // center-tone setter.
        _btnFilterDependencyCenterGet.setToolTipText("Get tone from keyboard (including transpose and octave)");
        _btnFilterDependencyCenterGet.setFocusable(false);
        _btnFilterDependencyCenterGet.setMargin(new Insets(0, 2, 0, 4));
        _btnFilterDependencyCenterGet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _btnFilterDependencyCenterGetActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 2, 8);
        _pnlFilter1DependencyCenter.add(_btnFilterDependencyCenterGet, gridBagConstraints);

        // The center tone is capped at 120, and its lower bound stays at the knob's default. At
        // 120, toneSymbol shows "C9".
        _knobFilterDependencyCenter.setIntMaximum(120);
        _knobFilterDependencyCenter.setTitle("Center tone");
        _knobFilterDependencyCenter.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterDependencyCenterStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        _pnlFilter1DependencyCenter.add(_knobFilterDependencyCenter, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        _pnlFilter1Dependency.add(_pnlFilter1DependencyCenter, gridBagConstraints);

        _knobFilterCutoffDependency.setDisplayPlus(true);
        // The cutoff dependency runs from -100 upward, with a plus sign shown for positive values.
        // Order dependency uses the same range with a different divider.
        _knobFilterCutoffDependency.setDivider(100.0F);
        _knobFilterCutoffDependency.setIntMinimum(-100);
        _knobFilterCutoffDependency.setTitle("Cutoff dep.");
        _knobFilterCutoffDependency.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterCutoffDependencyStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlFilter1Dependency.add(_knobFilterCutoffDependency, gridBagConstraints);

        _knobFilterOrderDependency.setDisplayPlus(true);
        _knobFilterOrderDependency.setDivider(20.0F);
        _knobFilterOrderDependency.setIntMinimum(-100);
        _knobFilterOrderDependency.setTitle("Order dep.");
        _knobFilterOrderDependency.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterOrderDependencyStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        _pnlFilter1Dependency.add(_knobFilterOrderDependency, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        borderedPanel1.add(_pnlFilter1Dependency, gridBagConstraints);

        jPanel2.setOpaque(false);
        jPanel2.setLayout(new GridBagLayout());

        // The order knob displays a one-decimal float instead of its integer step and responds
        // logarithmically across its 0 to 250 integer range.
        _knobFilterOrder.setDecimalNumbersCount(1);
        _knobFilterOrder.setDisplayIntValue(false);
        _knobFilterOrder.setIntMaximum(250);
        _knobFilterOrder.setLogarithmic(true);
        _knobFilterOrder.setTitle("Order");
        _knobFilterOrder.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterOrderStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 1, 5);
        jPanel2.add(_knobFilterOrder, gridBagConstraints);

        _knobFilterResonance.setDivider(20.0F);
        _knobFilterResonance.setTitle("Resonance");
        _knobFilterResonance.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterResonanceStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 1, 5);
        jPanel2.add(_knobFilterResonance, gridBagConstraints);

        _knobFilterSymmetry.setDisplayPlus(true);
        _knobFilterSymmetry.setDivider(100.0F);
        _knobFilterSymmetry.setIntMinimum(-100);
        _knobFilterSymmetry.setTitle("Symmetry");
        _knobFilterSymmetry.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterSymmetryStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 1, 5);
        jPanel2.add(_knobFilterSymmetry, gridBagConstraints);

        _knobFilterManualCutoff.setDisplayIntValue(false);
        _knobFilterManualCutoff.setDivider(5.0F);
        // The manual cutoff spans -100 to 500 in knob steps and shows its float value rather than
        // the step.
        _knobFilterManualCutoff.setIntMaximum(500);
        _knobFilterManualCutoff.setIntMinimum(-100);
        _knobFilterManualCutoff.setTitle("Manual cutoff");
        _knobFilterManualCutoff.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobFilterManualCutoffStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 1, 5);
        jPanel2.add(_knobFilterManualCutoff, gridBagConstraints);

        _knobVelocitySensCutoff.setDisplayIntValue(false);
        _knobVelocitySensCutoff.setDisplayPlus(true);
        // Dark red foreground marks the four velocity-sensitivity knobs. They sit in row 1 of
        // jPanel2, under the four main knobs in row 0.
        _knobVelocitySensCutoff.setForegroundColor(new Color(153, 0, 0));
        _knobVelocitySensCutoff.setIntMinimum(-100);
        _knobVelocitySensCutoff.setTitle("Vel.sens.cutoff");
        _knobVelocitySensCutoff.setToolTipText("Velocity sensitive cutoff");
        _knobVelocitySensCutoff.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVelocitySensCutoffStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 1, 5);
        jPanel2.add(_knobVelocitySensCutoff, gridBagConstraints);

        _knobVelocitySensOrder.setDisplayIntValue(false);
        _knobVelocitySensOrder.setDisplayPlus(true);
        _knobVelocitySensOrder.setForegroundColor(new Color(153, 0, 0));
        _knobVelocitySensOrder.setIntMaximum(250);
        _knobVelocitySensOrder.setIntMinimum(-250);
        _knobVelocitySensOrder.setTitle("Vel.sens.order");
        _knobVelocitySensOrder.setToolTipText("Velocity sensitive order");
        _knobVelocitySensOrder.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVelocitySensOrderStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 1, 5);
        jPanel2.add(_knobVelocitySensOrder, gridBagConstraints);

        _knobVelocitySensResonance.setDisplayPlus(true);
        _knobVelocitySensResonance.setDivider(20.0F);
        _knobVelocitySensResonance.setForegroundColor(new Color(153, 0, 0));
        _knobVelocitySensResonance.setIntMinimum(-100);
        _knobVelocitySensResonance.setTitle("Vel.sens.reson.");
        _knobVelocitySensResonance.setToolTipText("Velocity sensitive resonance");
        _knobVelocitySensResonance.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVelocitySensResonanceStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 1, 5);
        jPanel2.add(_knobVelocitySensResonance, gridBagConstraints);

        _knobVelocitySensSymmetry.setDisplayPlus(true);
        _knobVelocitySensSymmetry.setDivider(100.0F);
        _knobVelocitySensSymmetry.setForegroundColor(new Color(153, 0, 0));
        _knobVelocitySensSymmetry.setIntMinimum(-100);
        _knobVelocitySensSymmetry.setTitle("Vel.sens.symm.");
        _knobVelocitySensSymmetry.setToolTipText("Velocity sensitive symmetry");
        _knobVelocitySensSymmetry.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                _knobVelocitySensSymmetryStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 1, 5);
        jPanel2.add(_knobVelocitySensSymmetry, gridBagConstraints);

        // This colour lasts only until the constructor replaces it with
        // PnlMain.COLOR_VELOCITY_SENSITIVE_BACKGROUND.
        jPanel5.setBackground(new Color(255, 255, 204));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The strip fills row 1 across all four columns, the same cells as the velocity knobs.
        // Because it is added after them, Swing paints it beneath them, so it shows as that row's
        // background.
        jPanel2.add(jPanel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Layout of borderedPanel1: envelope selection in row 0, the knob grid in row 1 and the
        // tone-dependency box in row 2.
        borderedPanel1.add(jPanel2, gridBagConstraints);

        add(borderedPanel1, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The velocity-sensitivity handlers only store the value. Unlike the manual, envelope and
     * dependency knobs, they neither redraw the graph nor refresh enabled states.
     */
    private void _knobVelocitySensSymmetryStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVelocitySensSymmetryStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterVelSensSymmetry(_index, _knobVelocitySensSymmetry.getFloatValue());
        }
    }//GEN-LAST:event__knobVelocitySensSymmetryStateChanged

    /**
     * Stores the resonance velocity sensitivity for this slot. Like the other velocity handlers,
     * it does nothing while _locked is set.
     */
    private void _knobVelocitySensResonanceStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVelocitySensResonanceStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterVelSensResonance(_index, _knobVelocitySensResonance.getFloatValue());
        }
    }//GEN-LAST:event__knobVelocitySensResonanceStateChanged

    /**
     * Stores the order velocity sensitivity for this slot, with no redraw.
     */
    private void _knobVelocitySensOrderStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVelocitySensOrderStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterVelSensOrder(_index, _knobVelocitySensOrder.getFloatValue());
        }
    }//GEN-LAST:event__knobVelocitySensOrderStateChanged

    /**
     * Stores the cutoff velocity sensitivity for this slot, with no redraw.
     */
    private void _knobVelocitySensCutoffStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobVelocitySensCutoffStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterVelSensCutoff(_index, _knobVelocitySensCutoff.getFloatValue());
        }
    }//GEN-LAST:event__knobVelocitySensCutoffStateChanged

    /**
     * Writes the order dependency, then redraws so the graph reflects the new per-tone slope.
     */
    private void _knobFilterOrderDependencyStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterOrderDependencyStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterOrderDependency(_index, _knobFilterOrderDependency.getFloatValue());
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterOrderDependencyStateChanged

    /**
     * Writes the cutoff dependency, then redraws. Neither dependency knob changes which controls
     * are enabled.
     */
    private void _knobFilterCutoffDependencyStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterCutoffDependencyStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterCutoffDependency(_index, _knobFilterCutoffDependency.getFloatValue());
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterCutoffDependencyStateChanged

    /**
     * Tints the button to show that it is waiting, then registers a listener whose name is built
     * from the index, for example "PnlFilter1.2" for index 2.
     */
    private void _btnFilterDependencyCenterGetActionPerformed(ActionEvent evt) {//GEN-FIRST:event__btnFilterDependencyCenterGetActionPerformed
        if (!_locked) {
            _btnFilterDependencyCenterGet.setBackground(BUTTON_REQUEST_COLOR);
            _bridge.getKeyboard().addRequest(new KeyboardRequestListener("PnlFilter1." + _index) {

                @Override
                public void processKeyboardRequest(Hit hit) {
                    // The colour is restored whether or not a hit arrived. A null hit leaves the
                    // stored center tone unchanged.
                    _btnFilterDependencyCenterGet.setBackground(_buttonColor);
                    if (hit != null) {
                        // The key goes to the shifted setter. refreshControls then moves the
                        // center knob to whatever the bridge stored, under lock, so that the
                        // knob's own listener does not write the knob value back over it.
                        _bridgeToFilters.setFilterDependencyCenterToneShifted(_index, hit.getKey());
                        refreshGraph();
                        refreshControls();
                    }
                }
            });
        }
    }//GEN-LAST:event__btnFilterDependencyCenterGetActionPerformed

    /**
     * Sent as an int, matching the knob's integer tone numbers. The dependency knobs' effect
     * depends on this center, so the graph is redrawn.
     */
    private void _knobFilterDependencyCenterStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterDependencyCenterStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterDependencyCenterTone(_index, _knobFilterDependencyCenter.getIntValue());
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterDependencyCenterStateChanged

    /**
     * Order intensity changes call refreshEnability, because an intensity of 0 disables the
     * order-envelope radios and a non-zero value re-enables them.
     */
    private void _knobFilterEnvelopeToOrderStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterEnvelopeToOrderStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterEnvelopeToOrder(_index, _knobFilterEnvelopeToOrder.getFloatValue());
            refreshEnability();
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterEnvelopeToOrderStateChanged

    /**
     * B and C pass null, which is safe because the A handler ignores its event and reads all three
     * radios itself.
     */
    private void _chkFilterOrderEnvelopeBActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkFilterOrderEnvelopeBActionPerformed
        _chkFilterOrderEnvelopeAActionPerformed(null);
    }//GEN-LAST:event__chkFilterOrderEnvelopeBActionPerformed

    /**
     * Converts the group's state into one number: A gives 0, else B gives 1, else 2. After a click
     * in the ButtonGroup exactly one radio is on, so clicking C leaves A and B false and yields 2.
     */
    private void _chkFilterOrderEnvelopeAActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkFilterOrderEnvelopeAActionPerformed
        if (!_locked) {
            _bridgeToFilters.setWhichOrderEnvelope(_index, _chkFilterOrderEnvelopeA.isSelected() ? 0
                    : (_chkFilterOrderEnvelopeB.isSelected() ? 1 : 2));
            refreshGraph();
        }
    }//GEN-LAST:event__chkFilterOrderEnvelopeAActionPerformed

    /**
     * As with order, a cutoff intensity change can flip the cutoff-envelope radios between enabled
     * and disabled, so enabled states are recomputed before the redraw.
     */
    private void _knobFilterEnvelopeToCutoffStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterEnvelopeToCutoffStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterEnvelopeToCutoff(_index, _knobFilterEnvelopeToCutoff.getFloatValue());
            refreshEnability();
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterEnvelopeToCutoffStateChanged

    /**
     * Delegates to the A handler, which decides from all three radios which envelope is chosen.
     */
    private void _chkFilterCutoffEnvelopeBActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkFilterCutoffEnvelopeBActionPerformed
        _chkFilterCutoffEnvelopeAActionPerformed(null);
    }//GEN-LAST:event__chkFilterCutoffEnvelopeBActionPerformed

    /**
     * The same A=0, B=1, C=2 mapping used by refreshControls when it loads the selection back.
     */
    private void _chkFilterCutoffEnvelopeAActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkFilterCutoffEnvelopeAActionPerformed
        if (!_locked) {
            _bridgeToFilters.setWhichCutoffEnvelope(_index,
                    _chkFilterCutoffEnvelopeA.isSelected() ? 0
                    : (_chkFilterCutoffEnvelopeB.isSelected() ? 1 : 2));
            refreshGraph();
        }
    }//GEN-LAST:event__chkFilterCutoffEnvelopeAActionPerformed

    /**
     * A new type changes which parameter groups the core reports as active, hence the enable
     * refresh. setSelectedIndex in refreshControls also fires this listener, but _locked makes it
     * a no-op then.
     */
    private void _cmbFilterTypeActionPerformed(ActionEvent evt) {//GEN-FIRST:event__cmbFilterTypeActionPerformed
        if (!_locked) {
            _bridgeToFilters.setFilterType(_index, _cmbFilterType.getSelectedIndex());
            refreshEnability();
            refreshGraph();
        }
    }//GEN-LAST:event__cmbFilterTypeActionPerformed

    /**
     * Writes the symmetry, then redraws the graph.
     */
    private void _knobFilterSymmetryStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterSymmetryStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterSymmetry(_index, _knobFilterSymmetry.getFloatValue());
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterSymmetryStateChanged

    /**
     * Writes the resonance, then redraws. Whether the knob is enabled at all depends on the mode
     * rules in refreshEnability.
     */
    private void _knobFilterResonanceStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterResonanceStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterResonance(_index, _knobFilterResonance.getFloatValue());
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterResonanceStateChanged

    /**
     * Writes the manual order from the knob's float value, which on this logarithmic knob is not a
     * linear function of the step.
     */
    private void _knobFilterOrderStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterOrderStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterManualOrder(_index, _knobFilterOrder.getFloatValue());
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterOrderStateChanged

    /**
     * Writes the manual cutoff, then redraws the graph.
     */
    private void _knobFilterManualCutoffStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterManualCutoffStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterManualCutoff(_index, _knobFilterManualCutoff.getFloatValue());
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterManualCutoffStateChanged

    /**
     * Delegates to the shared cutoff-envelope handler.
     */
    private void _chkFilterCutoffEnvelopeCActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkFilterCutoffEnvelopeCActionPerformed
        _chkFilterCutoffEnvelopeAActionPerformed(null);
    }//GEN-LAST:event__chkFilterCutoffEnvelopeCActionPerformed

    /**
     * Delegates to the shared order-envelope handler.
     */
    private void _chkFilterOrderEnvelopeCActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkFilterOrderEnvelopeCActionPerformed
        _chkFilterOrderEnvelopeAActionPerformed(null);
    }//GEN-LAST:event__chkFilterOrderEnvelopeCActionPerformed

    /**
     * A resonance intensity of 0 disables the resonance-envelope radios, so enabled states are
     * refreshed before the redraw.
     */
    private void _knobFilterEnvelopeToResonanceStateChanged(ChangeEvent evt) {//GEN-FIRST:event__knobFilterEnvelopeToResonanceStateChanged
        if (!_locked) {
            _bridgeToFilters.setFilterEnvelopeToResonance(_index, _knobFilterEnvelopeToResonance.getFloatValue());
            refreshEnability();
            refreshGraph();
        }
    }//GEN-LAST:event__knobFilterEnvelopeToResonanceStateChanged

    /**
     * The same three-way mapping as for cutoff and order, applied to the resonance envelope group.
     */
    private void _chkFilterResonanceEnvelopeAActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkFilterResonanceEnvelopeAActionPerformed
        if (!_locked) {
            _bridgeToFilters.setWhichResonanceEnvelope(_index,
                    _chkFilterResonanceEnvelopeA.isSelected() ? 0 : (_chkFilterResonanceEnvelopeB.isSelected() ? 1 : 2));
            refreshGraph();
        }
    }//GEN-LAST:event__chkFilterResonanceEnvelopeAActionPerformed

    /**
     * Delegates to the shared resonance-envelope handler.
     */
    private void _chkFilterResonanceEnvelopeBActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkFilterResonanceEnvelopeBActionPerformed
        _chkFilterResonanceEnvelopeAActionPerformed(null);
    }//GEN-LAST:event__chkFilterResonanceEnvelopeBActionPerformed

    /**
     * Delegates to the shared resonance-envelope handler.
     */
    private void _chkFilterResonanceEnvelopeCActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkFilterResonanceEnvelopeCActionPerformed
        _chkFilterResonanceEnvelopeAActionPerformed(null);
    }//GEN-LAST:event__chkFilterResonanceEnvelopeCActionPerformed

    /**
     * Double order is stored without a graph redraw or enable refresh. The check box is offered
     * only in non-additive mode.
     */
    private void _chkDoubleOrderActionPerformed(ActionEvent evt) {//GEN-FIRST:event__chkDoubleOrderActionPerformed
        if (!_locked) {
            _bridgeToFilters.setFilterDoubleOrder(_index, _chkDoubleOrder.isSelected());
        }
    }//GEN-LAST:event__chkDoubleOrderActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup _grpFilterCutoffEnvelope;
    /**
     * Each group ties together the A, B and C radios of one parameter.
     */
    private ButtonGroup _grpFilterOrderEnvelope;
    private ButtonGroup _grpFilterResonanceEnvelope;
    private JButton _btnFilterDependencyCenterGet;
    private JCheckBox _chkDoubleOrder;

    private JRadioButton _chkFilterCutoffEnvelopeA;
    private JRadioButton _chkFilterCutoffEnvelopeB;
    private JRadioButton _chkFilterCutoffEnvelopeC;
    private JRadioButton _chkFilterOrderEnvelopeA;
    private JRadioButton _chkFilterOrderEnvelopeB;
    private JRadioButton _chkFilterOrderEnvelopeC;
    private JRadioButton _chkFilterResonanceEnvelopeA;
    private JRadioButton _chkFilterResonanceEnvelopeB;
    private JRadioButton _chkFilterResonanceEnvelopeC;
    private JComboBox _cmbFilterType;
    private Knob _knobFilterCutoffDependency;
    private Knob _knobFilterDependencyCenter;
    private Knob _knobFilterEnvelopeToCutoff;
    private Knob _knobFilterEnvelopeToOrder;
    private Knob _knobFilterEnvelopeToResonance;
    private Knob _knobFilterManualCutoff;
    private Knob _knobFilterOrder;
    private Knob _knobFilterOrderDependency;
    private Knob _knobFilterResonance;
    private Knob _knobFilterSymmetry;
    private Knob _knobVelocitySensCutoff;
    private Knob _knobVelocitySensOrder;
    private Knob _knobVelocitySensResonance;
    private Knob _knobVelocitySensSymmetry;
    private BorderedPanel _pnlFilter1Dependency;
    private JPanel _pnlFilter1DependencyCenter;
    private JPanel _pnlFilter1EnvelopeSelection;
    private BorderedPanel borderedPanel1;
    private JLabel jLabel43;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private BorderedPanel jPanel3;
    private BorderedPanel jPanel4;
    private JPanel jPanel5;
    private BorderedPanel jPanel6;
    // End of variables declaration//GEN-END:variables
    private static final Color BUTTON_REQUEST_COLOR = new Color(150, 150, 255);

    /**
     * The owning container, used here only to redraw the graph after a change.
     */
    private final PnlFilters _pnlFilters;
    /**
     * Kept for the Get handler, which needs the bridge's keyboard. All filter settings go through
     * _bridgeToFilters instead.
     */
    private final Bridge _bridge;
    private final BridgeToFilters _bridgeToFilters;
    /**
     * The zero-based slot passed as the first argument to every BridgeToFilters call, and shown
     * one-based in the title.
     */
    private final int _index;
    /**
     * Raised only inside refreshControls and refreshEnability. Each listener that writes to the
     * bridge checks it first; the B and C radio handlers reach that check through the A handler.
     */
    private boolean _locked = false;
    /**
     * The Get button's default background, restored when the keyboard request is answered.
     */
    private final Color _buttonColor;
}
