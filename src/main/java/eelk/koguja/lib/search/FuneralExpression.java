/*
 * Individual-event search criteria narrowed to funerals through the event type this class reports.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomEvent;

@SuppressWarnings("serial")
public class FuneralExpression extends IndividualEventExpression {
	
	@Override
	protected int getType() {
		return DomEvent.FUNERAL;
	}
}
