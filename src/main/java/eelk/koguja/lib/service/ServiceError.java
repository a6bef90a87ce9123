package eelk.koguja.lib.service;

import lombok.Getter;

/**
 * Error of a failed service call; callers wrap it into an exception when they need one.
 */
@Getter
public final class ServiceError {

	private final ServiceErrorType type;
	private final String message;
	private final Throwable cause;

	/**
	 * Fields are kept as given; cause may be null, as infrastructure(String) passes it.
	 */
	public ServiceError(ServiceErrorType type, String message, Throwable cause) {
		this.type = type;
		this.message = message;
		this.cause = cause;
	}

	/**
	 * For failures without an underlying exception; getCause then returns null.
	 */
	public static ServiceError infrastructure(String message) {
		return infrastructure(message, null);
	}

	public static ServiceError infrastructure(String message, Throwable cause) {
		return new ServiceError(ServiceErrorType.INFRASTRUCTURE, message, cause);
	}
}
