/*
 * Event that pairs a business object with a type code telling whether the object was added,
 * removed or cleared. The source is the component that raised it.
 */
package eelk.koguja.lib.events;

import eelk.koguja.lib.model.BusinessObject;

import java.util.EventObject;

public class BusinessObjectManagedEvent<D extends BusinessObject> extends EventObject {
    /**
     * The type codes are distinct bits (1, 2, 4).
     */
    public static final int ADD = 0x1;
    public static final int REMOVE = 0x2;
    public static final int CLEAR = 0x4;

    private static final long serialVersionUID = 8775913144741996158L;

    private final int eventType;
    private final D object;

    public BusinessObjectManagedEvent(Object source, D object, int businessObjectEventType) {
        super(source);
        this.object = object;
        this.eventType = businessObjectEventType;
    }

    public int getEventType() {
        return eventType;
    }

     public D getBusinessObject() {
        return object;
    }
    
    /**
     * Reads the id from the carried object, so an event built with a null object throws a
     * NullPointerException here.
     */
    public int getBusinessObjectId() {
        return object.getId();
    }
}
