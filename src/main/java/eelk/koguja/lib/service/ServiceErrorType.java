/*
 * Kinds of ServiceError; both factories in ServiceError set INFRASTRUCTURE.
 */
package eelk.koguja.lib.service;

public enum ServiceErrorType {
	INFRASTRUCTURE,
	NOT_FOUND,
	VALIDATION
}
