/*
 * Relationship criteria expression that registers no criteria of its own.
 */
package eelk.koguja.lib.search;

@SuppressWarnings("serial")
public class RelationshipExpression extends Expression {
	
}
