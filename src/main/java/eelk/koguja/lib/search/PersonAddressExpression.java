/*
 * Person-address criteria expression with no criteria registered by itself.
 */
package eelk.koguja.lib.search;

@SuppressWarnings("serial")
public class PersonAddressExpression extends Expression {
	
}
