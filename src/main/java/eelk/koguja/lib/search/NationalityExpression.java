/*
 * Nationality criteria expression that registers no criteria itself.
 */
package eelk.koguja.lib.search;

@SuppressWarnings("serial")
public class NationalityExpression extends Expression {
	
}
