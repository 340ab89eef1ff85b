package rentato.shapeSelector;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * BeanInfo class for the shape selector can be used to specifies what resources are available at design time
 */
public class ShapeSelectorBeanInfo extends SimpleBeanInfo {
	/**
	 * Basic constructor
	 */
	public ShapeSelectorBeanInfo() {
		super();
	}

	/**
	 * Get the editable properties descriptors
	 *
	 * @return array of the property descriptors
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		// If a descriptor cannot be built, the error is printed and the array is returned with its
		// remaining entries null.
		PropertyDescriptor[] properties= null;
		try {
			properties= new PropertyDescriptor[3];

			properties[0]= new PropertyDescriptor("Enabled", ShapeSelector.class, "isEnabled", "setEnabled");
			properties[1]= new PropertyDescriptor("Title", ShapeSelector.class, "getTitle", "setTitle");
			// This binds to the overridden getSize and setSize(Dimension), so design-time sizing
			// fixes the component's size hints.
			properties[2]= new PropertyDescriptor("Size", ShapeSelector.class, "getSize", "setSize");
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
		}
		return properties;
	}

	/**
	 * Get the editable event descriptors
	 *
	 * @return array of the event descriptors
	 */
	public EventSetDescriptor[] getEventSetDescriptors() {
		EventSetDescriptor[] events= null;
		try {
			events= new EventSetDescriptor[1];

			Method addListenerMethod= ShapeSelector.class.getMethod("setChangeListener", ChangeListener.class);
			// The remove method takes no argument because the selector holds only one listener,
			// which it clears.
			Method removeListenerMethod= ShapeSelector.class.getMethod("removeChangeListener");
			Method onChangeMethod= ChangeListener.class.getMethod("stateChanged", ChangeEvent.class);
			events[0]= new EventSetDescriptor("onChange", ChangeListener.class, new Method[] { onChangeMethod },
					addListenerMethod, removeListenerMethod);

			// This is the name shown for the onChange event at design time.
			events[0].setDisplayName("Value changed");
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		}
		return events;
	}
}
