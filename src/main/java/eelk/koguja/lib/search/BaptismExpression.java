/*
 * Baptism search expression whose getType reports DomEvent.BAPTISM.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomEvent;

public class BaptismExpression extends IndividualEventExpression {
	@Override
	protected int getType() {
		return DomEvent.BAPTISM;
	}
}
