/*
 * Adds nothing to PersonReadService; it only offers it under another name.
 */
package eelk.koguja.lib.service;

public class PersonDataService extends PersonReadService {
}
