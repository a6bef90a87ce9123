/*
 * Religion criteria expression that registers no criteria itself.
 */
package eelk.koguja.lib.search;

@SuppressWarnings("serial")
public class ReligionExpression extends Expression {
	
}
