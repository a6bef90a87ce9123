/*
 * Confirmation search expression whose getType reports DomEvent.CONFIRMATION.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomEvent;

public class ConfirmationExpression extends IndividualEventExpression {
	@Override
	protected int getType() {
		return DomEvent.CONFIRMATION;
	}
}
