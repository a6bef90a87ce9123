/*
 * Callback contract for objects that need to hear of business object creation, modification and
 * deletion, as dispatched by BusinessObjectEventFactory.
 */
package eelk.koguja.lib.events;

import eelk.koguja.lib.model.BusinessObject;

import java.util.EventListener;

public interface IBusinessObjectListener extends EventListener {
    public void businessObjectCreated(BusinessObject object, Object... data);
    public void businessObjectModified(BusinessObject object);
    public void businessObjectDeleted(BusinessObject object);
}
