package rentato.shapeSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeListener;

/**
 * A shape selector VST GUI component.
 *
 * Design-time properties:
 * -title
 * -enabled
 * -size
 *
 * Other Properties:
 * -selectedIndex
 */
public class ShapeSelector extends JPanel {
	/**
	 * Icons for the shape selector
	 */
	private static ImageIcon ICON_SINE= null;
	private static ImageIcon ICON_SQUARE= null;
	private static ImageIcon ICON_TRIANGLE= null;
	private static ImageIcon ICON_SAWR= null;
	private static ImageIcon ICON_SAWF= null;
	private static ImageIcon ICON_NOISE= null;

	//init icons
	static {
		// A missing resource leaves that icon null, and the renderer then shows the shape's name
		// as text instead.
		URL url= ShapeSelector.class.getResource("/rentato/shapeSelector/sine.png");
		if (url != null)
			ICON_SINE= new ImageIcon(url);
		url= ShapeSelector.class.getResource("/rentato/shapeSelector/triangle.png");
		if (url != null)
			ICON_TRIANGLE= new ImageIcon(url);
		url= ShapeSelector.class.getResource("/rentato/shapeSelector/square.png");
		if (url != null)
			ICON_SQUARE= new ImageIcon(url);
		url= ShapeSelector.class.getResource("/rentato/shapeSelector/sawr.png");
		if (url != null)
			ICON_SAWR= new ImageIcon(url);
		url= ShapeSelector.class.getResource("/rentato/shapeSelector/sawf.png");
		if (url != null)
			ICON_SAWF= new ImageIcon(url);
		url= ShapeSelector.class.getResource("/rentato/shapeSelector/noise.png");
		if (url != null)
			ICON_NOISE= new ImageIcon(url);
	}
	/**
	 * This must stay below the static block. Static initializers run in textual order, so placed
	 * above it the array would capture only nulls. Its order must match _strings, since both are
	 * indexed by the same item value.
	 */
	private static final ImageIcon[] _images= { ICON_SINE, ICON_TRIANGLE, ICON_SQUARE, ICON_SAWR, ICON_SAWF,
			ICON_NOISE
	};


	/**
	 * Display strings shown in the selector
	 */
	private String[] _strings= { "Sine", "Triangle", "Square", "Saw rising", "Saw falling", "Noise" };

	/**
	 * Font of the component
	 */
	private static final Font FONT= new Font("Dialog", Font.PLAIN, 10);

	/**
	 * A listener that get notified whenever the value of the shape selector is changed with the editor.
	 */
	private ChangeListener _listener= null;

	/**
	 * The combo box
	 */
	private final JComboBox _comboBox;

	/**
	 * The title label
	 */
	private final JLabel _title;

	/**
	 * Basic constructor
	 */
	public ShapeSelector() {
		super(new BorderLayout());
		super.setOpaque(false);

		// The combo items are the indices 0 to 5. The renderer maps each one to an icon and a
		// name, so getSelectedIndex equals the shape number.
		Integer[] intArray= new Integer[_strings.length];
		for (int i= 0; i < _strings.length; i++)
			intArray[i]= Integer.valueOf(i);

		_comboBox= new JComboBox(intArray);
		ShapeSelector.ComboBoxRenderer renderer= new ShapeSelector.ComboBoxRenderer();

		_comboBox.setFont(FONT);
		_comboBox.setRenderer(renderer);
		// One row per shape, so the whole list opens without a scrollbar.
		_comboBox.setMaximumRowCount(_strings.length);
		_comboBox.setFocusable(false);

		//set action listener
		_comboBox.addActionListener(new ActionListener() {
			// The listener gets a null event and must query getSelectedIndex itself. JComboBox
			// also fires action events when the selection is set in code, so setSelectedIndex
			// reaches it too.
			public void actionPerformed(ActionEvent evt) {
				if (_listener != null)
					_listener.stateChanged(null);
			}
		});


		add(_comboBox, BorderLayout.CENTER);

		_title= new JLabel("Title:");
		_title.setFont(FONT);
		add(_title, BorderLayout.NORTH);

		// This goes through the override below and pins minimum, maximum and preferred size to 100
		// x 36.
		setSize(new Dimension(100, 36));
	}

	/**
	 * Overriding the set size methods to keep a fixed component size
	 */
	public void setSize(Dimension dim) {
		// Only the layout hints are set; the component's bounds are left to the layout manager.
		setMaximumSize(dim);
		setMinimumSize(dim);
		setPreferredSize(dim);
	}

	public Dimension getSize() {
		// This returns the fixed preferred size, not the current bounds, so the design-time Size
		// property reads back what was set.
		return getPreferredSize();
	}


	/**
	 * Set the title
	 *
	 * @param title is the title of the label
	 */
	public void setTitle(String title) {
		_title.setText(title);
	}

	/**
	 * Get the title
	 *
	 * @return the title of the label
	 */
	public String getTitle() {
		return _title.getText();
	}

	/**
	 * Encapsulate enable method
	 */
	public void setEnabled(boolean enabled) {
		// Only the children are toggled; the panel's own enabled state is left as it is.
		_comboBox.setEnabled(enabled);
		_title.setEnabled(enabled);
	}

	/**
	 * Get the selected index
	 *
	 * @return the selected index
	 */
	public int getSelectedIndex() {
		return _comboBox.getSelectedIndex();
	}

	/**
	 * Set the selected index
	 *
	 * @param index is the selected index
	 */
	public void setSelectedIndex(int index) {
		// -1 clears the selection. JComboBox throws IllegalArgumentException for any other index
		// outside 0 to 5.
		_comboBox.setSelectedIndex(index);
	}

	/**
	 * Set the listener
	 *
	 * @param listener is the listener object
	 */
	public void setChangeListener(ChangeListener listener) {
		// There is a single slot, so a new listener replaces the previous one.
		_listener= listener;
	}

	/**
	 * Remove Change listener
	 */
	public void removeChangeListener() {
		//set change listener to null
		_listener= null;
	}

	/**
	 * Class definition of the renderer class for displaying the selected item
	 */
	private class ComboBoxRenderer extends JLabel implements ListCellRenderer {
		/**
		 * Basic constructor
		 */
		public ComboBoxRenderer() {
			// Opaque is required, or the selection background set below would not be painted.
			setOpaque(true);
			setHorizontalAlignment(LEADING);
		}

		/**
		 * Overriding the rendering method
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// A null value means no selection and renders empty. Otherwise the value is one of the
			// Integer items created in the constructor and indexes both _images and _strings.
			if (value == null) {
				setIcon(null);
				setText(null);
				return this;
			}
			int selectedIndex= ((Integer)value).intValue();

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			//get image and text
			ImageIcon icon= _images[selectedIndex];
			String text= _strings[selectedIndex];
			setIcon(icon);
			// A loaded icon is shown alone; text appears only as a fallback.
			if (icon == null)
				setText(text);
			else
				setText(null);
			return this;
		}
	}
}
