/*
 * Immutable outcome built only through success or failure. Whether error is null is what separates
 * success from failure, not value, because success(null) is a valid success with no value.
 */
package eelk.koguja.lib.service;

/**
 * Result of a service call: either a value or a ServiceError.
 */
public final class ServiceResult<T> {

	private final T value;
	private final ServiceError error;

	private ServiceResult(T value, ServiceError error) {
		this.value = value;
		this.error = error;
	}

	public static <T> ServiceResult<T> success(T value) {
		return new ServiceResult<>(value, null);
	}

	public static <T> ServiceResult<T> failure(ServiceError error) {
		return new ServiceResult<>(null, error);
	}

	public boolean isSuccess() {
		return error == null;
	}

	public boolean isFailure() {
		return error != null;
	}

	public T getValue() {
		return value;
	}

	public ServiceError getError() {
		return error;
	}
}
