/*
 * Search expression for attributes that adds nothing to Expression.
 */
package eelk.koguja.lib.search;

public class AttributeExpression extends Expression {
}
