/*
 * Callback contract for receiving BusinessObjectManagedEvent instances typed to one kind of
 * business object.
 */
package eelk.koguja.lib.events;

import eelk.koguja.lib.model.BusinessObject;

import java.util.EventListener;

public interface IBusinessObjectManagedListener<D extends BusinessObject> extends EventListener {
    public void businessObjectManaged(BusinessObjectManagedEvent<D> event);
}
