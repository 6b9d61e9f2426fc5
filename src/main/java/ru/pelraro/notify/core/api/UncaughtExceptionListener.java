package ru.pelraro.notify.core.api;

/**
 * Callback for exceptions that no other handler caught.
 */
public interface UncaughtExceptionListener {

	/**
	 * Called when some thread throws an uncaught exception.
	 *
	 * @param thread thread where exception occurred.
	 * @param throwable thrown exception object.
	 */
	void uncaughtException(final Thread thread, final Throwable throwable);

}
