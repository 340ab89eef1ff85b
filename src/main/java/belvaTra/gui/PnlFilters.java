/*
 * Builds the Filters tab: it lays out the combination group, the gain graph and three PnlFilter
 * panels, for filters 0, 1 and 2, in a scrollable 2 x 2 grid. refreshControls copies every stored
 * setting from BridgeToFilters into the controls. It does this with _locked set, so the listeners
 * that the setters fire do not write the values straight back. A user change goes the other way:
 * its handler stores the new value in the bridge, then refreshes the enabled states and the graph.
 * FilterGraph only keeps the latest gain array and draws it, so refreshing the graph never touches
 * the stored settings.
 */
package belvaTra.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rentato.borderedPanel.BorderedPanel;
import rentato.knob.Knob;

import belvaTra.bridge.Bridge;
import belvaTra.bridge.BridgeToFilters;
import belvaTra.filters.Filters;

/**
 * The "Filters" tab: filters 1, 2 and 3, the way they are combined, their levels, the additive
 * filtering switch and a graph of the combined gain per harmonic.
 */
public class PnlFilters extends JPanel {

    /**
     * pnlMain is the panel whose "Filters" tab holds this one; nothing here needs to reach it.
     */
    public PnlFilters(Bridge bridge, PnlMain pnlMain) {
        _bridge = bridge;
        // The filters part of the bridge is fetched once; every read and write of filter settings
        // in this class goes through this reference.
        _bridgeToFilters = bridge.getBridgeToFilters();

        // Creates the owner panels that the three filter panels are added to.
        initComponents();

        // Each PnlFilter gets its filter index 0, 1 or 2 and is placed in the center of the owner
        // panel that initComponents has already laid out, so the owners must exist before this
        // point.
        _pnlFilter1 = new PnlFilter(bridge, this, 0);
        _pnlFilter1Owner.add(_pnlFilter1, BorderLayout.CENTER);
        _pnlFilter2 = new PnlFilter(bridge, this, 1);
        _pnlFilter2Owner.add(_pnlFilter2, BorderLayout.CENTER);
        _pnlFilter3 = new PnlFilter(bridge, this, 2);
        _pnlFilter3Owner.add(_pnlFilter3, BorderLayout.CENTER);
    }

    /**
     * Loads the three filter panels and this panel's controls from the displayed layer, then
     * refreshes the enabled states and redraws the graph.
     */
    public void refreshControls() {
        // The setters below fire the combo box, knob and check box listeners; with _locked true
        // those calls store nothing, and refreshEnability and refreshGraph run just once at the
        // end instead of once per control.
        _locked = true;
        // Each filter panel loads its values before its enabled states, because refreshEnability
        // reads the intensity knobs that refreshControls has just set.
        _pnlFilter1.refreshControls();
        _pnlFilter1.refreshEnability();
        _pnlFilter2.refreshControls();
        _pnlFilter2.refreshEnability();
        _pnlFilter3.refreshControls();
        _pnlFilter3.refreshEnability();

        // The stored combination is used directly as the list index, so it must lie in 0..3 to
        // match the four entries; JComboBox.setSelectedIndex throws IllegalArgumentException for
        // an index of the list size or more.
        _cmbFiltersCombination.setSelectedIndex(_bridgeToFilters.getFiltersCombination());
        _knobFilter1Level.setFloatValue(_bridgeToFilters.getFilterLevel(0));
        _knobFilter2Level.setFloatValue(_bridgeToFilters.getFilterLevel(1));
        _knobFilter3Level.setFloatValue(_bridgeToFilters.getFilterLevel(2));
        _chkAdditiveFiltering.setSelected(_bridgeToFilters.isAdditiveFilteringSelected());
        _locked = false;

        // Runs after _locked is cleared because refreshEnability sets and clears _locked itself,
        // and it reads the combo box index set just above.
        refreshEnability();
        refreshGraph();
    }

    /**
     * A level knob is enabled only when the chosen combination reads that level (see
     * Filters._filterLevel). Additive filtering can be chosen only with the additive oscillator.
     */
    private void refreshEnability() {
        // Any event that a control fires while its enabled state changes is ignored by the
        // handlers.
        _locked = true;
        // Traced over the four combinations: parallel enables all three level knobs, serial
        // enables none, parallel-and-serial enables knobs 1 and 2, and serial-and-parallel enables
        // knobs 2 and 3.
        int combination = _cmbFiltersCombination.getSelectedIndex();
        _knobFilter1Level.setEnabled(combination == Filters.FILTERS_COMBINATION_PARALLEL
                || combination == Filters.FILTERS_COMBINATION_PARALLEL_AND_SERIAL);
        _knobFilter2Level.setEnabled(combination != Filters.FILTERS_COMBINATION_SERIAL);
        _knobFilter3Level.setEnabled(combination == Filters.FILTERS_COMBINATION_PARALLEL
                || combination == Filters.FILTERS_COMBINATION_SERIAL_AND_PARALLEL);

        // Disabling the check box keeps its selected state, so the stored additive filtering value
        // is not changed here.
        _chkAdditiveFiltering.setEnabled(_bridge.getBridgeToOsc().isAdditiveOscillator());
        _locked = false;
    }

    /**
     * Takes the current gains and asks for a repaint. It is also called from PnlMain's timer
     * thread, so it touches no component other than through repaint().
     */
    public void refreshGraph() {
        // Assigning the volatile field makes the new array visible to the painting thread; repaint
        // only queues a paint, so no component is read or changed from the calling thread.
        _pnlGraph._magnitudes = _bridgeToFilters.getFilterMagnitudes();
        _pnlGraph.repaint();
    }

    public PnlFilter getPnlFilter1() {
        return _pnlFilter1;
    }

    public PnlFilter getPnlFilter2() {
        return _pnlFilter2;
    }

    public PnlFilter getPnlFilter3() {
        return _pnlFilter3;
    }

    /**
     * Layout: a scroll pane over jPanel1, a 2 x 2 grid. Filter 1 and jPanel2 (the combination group
     * above the graph) fill row 0, so the graph shows when the tab opens; filters 2 and 3 fill
     * row 1.
     */
    private void initComponents() {
        // Every component is created before any property is set or any add call runs, so the
        // layout code below never meets a null field.
        jScrollPane1 = new JScrollPane();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        _pnlCombination = new BorderedPanel();
        jLabel1 = new JLabel();
        _cmbFiltersCombination = new JComboBox<>();
        _chkAdditiveFiltering = new JCheckBox();
        _knobFilter1Level = new Knob();
        _knobFilter2Level = new Knob();
        _knobFilter3Level = new Knob();
        _pnlGraphOwner = new BorderedPanel();
        _pnlGraph = new FilterGraph();
        _pnlFilter1Owner = new JPanel();
        _pnlFilter2Owner = new JPanel();
        _pnlFilter3Owner = new JPanel();

        setOpaque(false);
        setLayout(new GridBagLayout());

        jScrollPane1.setOpaque(false);

        jPanel1.setBackground(PnlMain.COLOR_BACKGROUND);
        jPanel1.setLayout(new GridBagLayout());

        _pnlCombination.setLineColor(PnlMain.BORDER_COLOR);
        _pnlCombination.setLineThickness(2);
        _pnlCombination.setRoundedCorners(3);
        _pnlCombination.setTitle("Filters combination");
        _pnlCombination.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlCombination.setLayout(new GridBagLayout());

        // Style 0 is Font.PLAIN; all small controls of the tab use this 10-point Dialog font.
        jLabel1.setFont(new Font("Dialog", 0, 10)); // NOI18N
        jLabel1.setText("Combination:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlCombination.add(jLabel1, gridBagConstraints);

        _cmbFiltersCombination.setFont(new Font("Dialog", 0, 10)); // NOI18N
        // The list index is the combination number, Filters.FILTERS_COMBINATION_*.
        _cmbFiltersCombination.setModel(new DefaultComboBoxModel<>(new String[]{"1 + 2 + 3 (parallel)", "1 -> 2 -> 3 (serial)", "(1 + 2) -> 3", "(1 -> 2) + 3"}));
        // Not focusable, so clicking it does not take keyboard focus from other components.
        _cmbFiltersCombination.setFocusable(false);
        _cmbFiltersCombination.setPreferredSize(new Dimension(150, 22));
        _cmbFiltersCombination.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _cmbFiltersCombinationActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Spans columns 1 and 2, above level knobs 2 and 3, while the label keeps column 0 above
        // knob 1; the check box below spans all three columns.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        _pnlCombination.add(_cmbFiltersCombination, gridBagConstraints);

        _chkAdditiveFiltering.setFont(new Font("Dialog", 0, 10)); // NOI18N
        _chkAdditiveFiltering.setText("Additive filtering");
        _chkAdditiveFiltering.setToolTipText("Filter the harmonics of the additive oscillator instead of its samples");
        _chkAdditiveFiltering.setFocusable(false);
        _chkAdditiveFiltering.setOpaque(false);
        _chkAdditiveFiltering.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                _chkAdditiveFilteringActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(3, 0, 3, 0);
        _pnlCombination.add(_chkAdditiveFiltering, gridBagConstraints);

        // The level knobs read like the oscillator level: 0 to 200 %, default 100 %.
        Knob[] levelKnobs = {_knobFilter1Level, _knobFilter2Level, _knobFilter3Level};
        for (int i = 0; i < levelKnobs.length; i++) {
            // The index and the knob are copied into final locals because the anonymous listener
            // can only capture final variables, and i changes on each pass.
            final int index = i;
            final Knob knob = levelKnobs[i];
            // Traced through refreshControls: the bridge level is set with setFloatValue, and int
            // 1000 divided by the divider 1000 is the level 1.0; the maximum 2000 is the level
            // 2.0.
            levelKnobs[i].setDefaultIntValue(1000);
            levelKnobs[i].setDisplayIntValue(false);
            levelKnobs[i].setDisplayDivider2Value(true);
            levelKnobs[i].setDivider(1000.0F);
            levelKnobs[i].setDivider2(10.0F);
            levelKnobs[i].setIntMaximum(2000);
            // Set before the listener is added, so building the knob makes no call to the bridge.
            levelKnobs[i].setIntValue(1000);
            levelKnobs[i].setTitle("Filter " + (i + 1) + " level");
            levelKnobs[i].setUnit(" %");
            levelKnobs[i].addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    _knobFilterLevelStateChanged(index, knob);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = i;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.anchor = GridBagConstraints.NORTH;
            gridBagConstraints.insets = new Insets(0, 5, 1, 5);
            _pnlCombination.add(levelKnobs[i], gridBagConstraints);
        }

        jPanel2.setOpaque(false);
        jPanel2.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The combination group keeps its own height (no weighty) and stretches across the width;
        // the graph below takes all the spare height.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel2.add(_pnlCombination, gridBagConstraints);

        _pnlGraphOwner.setLineColor(PnlMain.BORDER_COLOR);
        _pnlGraphOwner.setLineThickness(2);
        _pnlGraphOwner.setRoundedCorners(3);
        _pnlGraphOwner.setTitle("Filters gain per harmonic");
        _pnlGraphOwner.setTitleColor(PnlMain.BORDER_TITLE_COLOR);
        _pnlGraphOwner.setLayout(new BorderLayout());

        _pnlGraph.setBackground(Color.WHITE);
        _pnlGraph.setPreferredSize(new Dimension(300, 120));
        _pnlGraphOwner.add(_pnlGraph, BorderLayout.CENTER);

        // The graph takes the height jPanel2 has beside filter 1 below the combination group.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanel2.add(_pnlGraphOwner, gridBagConstraints);

        // Each filter panel draws its own titled border, so its owner only places it. Owners 0, 1
        // and 2 go to cells (0, 0), (0, 1) and (1, 1); jPanel2 takes cell (1, 0).
        JPanel[] filterOwners = {_pnlFilter1Owner, _pnlFilter2Owner, _pnlFilter3Owner};
        for (int i = 0; i < filterOwners.length; i++) {
            filterOwners[i].setOpaque(false);
            filterOwners[i].setLayout(new BorderLayout());
            gridBagConstraints = new GridBagConstraints();
            // Integer division gives the columns 0, 0 and 1 and the rows 0, 1 and 1 for i = 0, 1
            // and 2.
            gridBagConstraints.gridx = i / 2;
            gridBagConstraints.gridy = (i + 1) / 2;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.insets = new Insets(5, 1, 1, 1);
            jPanel1.add(filterOwners[i], gridBagConstraints);
        }

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 1, 1, 1);
        jPanel1.add(jPanel2, gridBagConstraints);

        // The grid sits in a scroll pane, so it can be scrolled when the tab is smaller than the
        // grid's preferred size.
        jScrollPane1.setViewportView(jPanel1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jScrollPane1, gridBagConstraints);
    }

    /**
     * Called on every selection change, including those made by refreshControls, which _locked
     * filters out.
     */
    private void _cmbFiltersCombinationActionPerformed(ActionEvent evt) {
        if (!_locked) {
            // Stored before refreshEnability, which enables the level knobs this combination uses.
            _bridgeToFilters.setFiltersCombination(_cmbFiltersCombination.getSelectedIndex());
            refreshEnability();
            refreshGraph();
        }
    }

    /**
     * Called by the listener of each level knob with that knob's index, 0 to 2. The level changes
     * only the combined gains, so only the graph is refreshed; no enabled state depends on a
     * level.
     */
    private void _knobFilterLevelStateChanged(int index, Knob knob) {
        if (!_locked) {
            _bridgeToFilters.setFilterLevel(index, knob.getFloatValue());
            refreshGraph();
        }
    }

    /**
     * This panel's own enabled states depend on the combination and on the oscillator type, not on
     * this flag, so only the three filter panels are refreshed.
     */
    private void _chkAdditiveFilteringActionPerformed(ActionEvent evt) {
        if (!_locked) {
            _bridgeToFilters.setAdditiveFiltering(_chkAdditiveFiltering.isSelected());
            // Order, symmetry and double order in each filter panel depend on additive filtering.
            _pnlFilter1.refreshEnability();
            _pnlFilter2.refreshEnability();
            _pnlFilter3.refreshEnability();
            refreshGraph();
        }
    }

    /**
     * One bar per harmonic, harmonic 1 at the left. The height scale runs from 0 to 2, or up to
     * the highest gain when resonance goes above 2; the gain 1.0 is marked by a line.
     */
    private static class FilterGraph extends JPanel {

        @Override
        protected void paintComponent(Graphics g) {
            // Fills the background before drawing, so bars from the previous paint do not remain.
            super.paintComponent(g);
            // Read once: the timer thread may replace the array while this paints.
            float[] magnitudes = _magnitudes;
            int width = getWidth();
            // Bars cover rows 0 to getHeight() - 2. A panel 1 px high or less gives height <= 0,
            // and the check below then draws nothing.
            int height = getHeight() - 1;
            // Null before the first refreshGraph and empty when there is no gain, so only the
            // background shows.
            if (magnitudes == null || magnitudes.length == 0 || height <= 0) {
                return;
            }
            // Example: with every gain at most 2, top stays 2 and a gain of 1 fills half the
            // height; with a resonance peak of 4, top becomes 4 and the same gain fills a quarter.
            float top = 2.0f;
            for (float magnitude : magnitudes) {
                if (magnitude > top) {
                    top = magnitude;
                }
            }
            g.setColor(BAR_COLOR);
            for (int h = 0; h < magnitudes.length; h++) {
                // Multiplying before dividing spreads the rounding: with width 300 and 64
                // harmonics, bar 0 spans 0 to 4 and bar 1 spans 4 to 9, so widths of 4 and 5 px
                // alternate and the last bar ends exactly at the width.
                int x1 = h * width / magnitudes.length;
                int x2 = (h + 1) * width / magnitudes.length;
                // Negative gains are clamped to an empty bar. Example: height 119, top 2 and gain
                // 1.5 give round(89.25) = 89 px.
                int barHeight = Math.round(Math.max(0.0f, magnitudes[h]) / top * height);
                // Bars narrower than 3 px are drawn without a gap.
                g.fillRect(x1, height - barHeight, Math.max(1, x2 - x1 - (x2 - x1 >= 3 ? 1 : 0)), barHeight);
            }
            // With top 2 and height 119, round(59.5) = 60, so the line sits at y = 59, the middle;
            // a larger top moves the line down.
            int y = height - Math.round(1.0f / top * height);
            g.setColor(PnlMain.BORDER_TITLE_COLOR);
            g.drawLine(0, y, width, y);
            g.setFont(new Font("Dialog", 0, 10));
            g.drawString("1.0", 2, y - 2);
        }

        /**
         * Gains per harmonic, set by refreshGraph from any thread.
         */
        volatile float[] _magnitudes;

        private static final Color BAR_COLOR = new Color(110, 140, 200);
    }

    private final Bridge _bridge;
    private final BridgeToFilters _bridgeToFilters;
    /**
     * Set once in the constructor; the getters always return the same panels.
     */
    private final PnlFilter _pnlFilter1;
    private final PnlFilter _pnlFilter2;
    private final PnlFilter _pnlFilter3;
    /**
     * True only while controls are being set from code; while it is true, every handler ignores
     * its event.
     */
    private boolean _locked = false;

    // Package-private so that PnlFiltersTest can drive them as a user would.
    JComboBox<String> _cmbFiltersCombination;
    Knob _knobFilter1Level;
    Knob _knobFilter2Level;
    Knob _knobFilter3Level;
    JCheckBox _chkAdditiveFiltering;

    private BorderedPanel _pnlCombination;
    private BorderedPanel _pnlGraphOwner;
    private FilterGraph _pnlGraph;
    private JPanel _pnlFilter1Owner;
    private JPanel _pnlFilter2Owner;
    private JPanel _pnlFilter3Owner;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
}
