/*
 * Describes EnvelopeProfile to bean tools with one property and one event set. The Enabled
 * property is bound to isEnabled and setEnabled. The onChange event uses a ChangeListener that is
 * attached by setChangeListener and detached by the no-argument removeChangeListener. Each call
 * builds new descriptors.
 */
package rentato.envelopeProfile;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Bean information for the EnvelopeProfile.
 */
public class EnvelopeProfileBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        //------------------------------------
        //--- Property Descriptors ---
        //------------------------------------
        PropertyDescriptor[] properties = null;
        try {
            //count the number of properties with PropertyDescriptor[?] properties = new PropertyDescriptor[?];
            properties = new PropertyDescriptor[1];

            //first property
            properties[0] = new PropertyDescriptor("Enabled", EnvelopeProfile.class,
                    "isEnabled", "setEnabled");

        } catch (IntrospectionException ex) {
            // If the descriptor cannot be built, the trace is printed and the one-slot array is
            // returned with a null entry.
            ex.printStackTrace();
        }
        return properties;
    }

    @Override
    public EventSetDescriptor[] getEventSetDescriptors() {
        //------------------------------------
        //--- Event Set Descriptors ---
        //------------------------------------

        EventSetDescriptor[] events = null;
        try {
            //count the number of events with EventSetDescriptor[?] events = new EventSetDescriptor[?];
            events = new EventSetDescriptor[1];

            //first event
            Method addListenerMethod = EnvelopeProfile.class.getMethod("setChangeListener", new Class[]{ChangeListener.class});
            // Looked up with no parameter types because removal takes no listener argument and
            // clears the single stored listener.
            Method removeListenerMethod = EnvelopeProfile.class.getMethod("removeChangeListener");
            // stateChanged is the only listener method reported for this event.
            Method onChangeMethod = ChangeListener.class.getMethod("stateChanged", new Class[]{ChangeEvent.class});
            events[0] = new EventSetDescriptor("onChange",
                    ChangeListener.class, new Method[]{onChangeMethod}, addListenerMethod, removeListenerMethod);

            // Tools show this name in place of onChange.
            events[0].setDisplayName("Value changed");
        } catch (IntrospectionException ex) {
            // Either failure prints the trace, leaving events[0] null in the returned array.
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }

        return events;
    }
}
