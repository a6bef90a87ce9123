/*
 * Keeps one static list of listeners for the whole process and calls each registered listener in
 * turn when an object is created, modified or deleted. Listeners are called synchronously in the
 * order they were added.
 */
package eelk.koguja.lib.events;

import eelk.koguja.lib.model.BusinessObject;

import java.util.LinkedList;
import java.util.List;

public class BusinessObjectEventFactory {
    /**
     * Listeners are shared across all callers; contains uses the listener's equals, so an equal
     * listener is not added twice.
     */
    private static final List<IBusinessObjectListener> listeners = new LinkedList<IBusinessObjectListener>();

    public static void addListener(final IBusinessObjectListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * The extra data arguments are passed to each listener as the same array.
     */
    public static void notifyCreateListeners(BusinessObject object, Object... data) {
        for (IBusinessObjectListener listener : listeners) {
            listener.businessObjectCreated(object, data);
        }
    }

    public static void notifyModifyListeners(BusinessObject object) {
        for (IBusinessObjectListener listener : listeners) {
            listener.businessObjectModified(object);
        }
    }

    public static void notifyDeleteListeners(BusinessObject object) {
        for (IBusinessObjectListener listener : listeners) {
            listener.businessObjectDeleted(object);
        }
    }
}
