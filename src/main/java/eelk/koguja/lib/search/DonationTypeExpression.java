package eelk.koguja.lib.search;

/**
 * Has no criteria yet, so it behaves exactly like a bare Expression.
 */
public class DonationTypeExpression extends Expression {
	// TODO criteria for donationType search
}
