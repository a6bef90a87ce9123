package eelk.koguja.lib.search;

/**
 * Has no criteria yet, so it behaves exactly like a bare Expression.
 */
public class EventLocationExpression extends Expression {
	// TODO criteria for eventLocation search
}
