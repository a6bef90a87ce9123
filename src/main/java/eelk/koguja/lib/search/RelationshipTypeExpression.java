/*
 * Relationship-type criteria expression with no criteria registered by itself.
 */
package eelk.koguja.lib.search;

@SuppressWarnings("serial")
public class RelationshipTypeExpression extends Expression {
	
}
