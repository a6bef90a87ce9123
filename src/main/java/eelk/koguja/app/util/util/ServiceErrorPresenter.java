/*
 * Reports a ServiceError through SwtExceptionHandler and picks the message key from the cause. An
 * ObjectNotFound cause selects the not-found key, and any other cause selects the default key. A
 * missing error or cause is replaced by an IllegalStateException that carries the error's message
 * or a fixed fallback text.
 */
package eelk.koguja.app.util.util;

import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.ServiceError;
import eelk.koguja.lib.util.Resources;

import org.apache.logging.log4j.Logger;

public final class ServiceErrorPresenter {
	private ServiceErrorPresenter() {}

	public static void show(ServiceError error, Logger logger, String defaultMessageKey) {
		// Uses the same key for both cases, so not-found errors get the default message.
		show(error, logger, defaultMessageKey, defaultMessageKey);
	}

	public static void show(ServiceError error, Logger logger, String defaultMessageKey, String objectNotFoundMessageKey) {
		Throwable cause = error == null ? null : error.getCause();
		String messageKey = cause instanceof ObjectNotFound ? objectNotFoundMessageKey : defaultMessageKey;
		if (cause == null) {
			cause = new IllegalStateException(error == null ? "Service operation failed." : error.getMessage());
		}
		SwtExceptionHandler.instance().Ex(cause, logger, Resources.getErrString(messageKey));
	}
}
