/*
 * Marker interface for search results that declares no members.
 */
package eelk.koguja.lib.search;

public interface IResult {
	
}
