/*
 * Inherits everything from PersonReadService and declares no members of its own.
 */
package eelk.koguja.lib.service;

public class PersonQueryService extends PersonReadService {
}
