/*
 * Search expression for addresses that adds nothing to Expression.
 */
package eelk.koguja.lib.search;

public class AddressExpression extends Expression {
}
