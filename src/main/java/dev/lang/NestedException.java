/*
 * Wraps any throwable in an unchecked exception.
 */
package dev.lang;

/**
 * An unchecked exception carrying the exception that caused it.
 */
public class NestedException extends RuntimeException {

	public NestedException(String message, Throwable nestedException) {
		super(message, nestedException);
	}

	public NestedException(Throwable nestedException) {
		// A null cause gives a null message; otherwise the cause's message is reused.
		super(nestedException == null ? null : nestedException.getMessage(), nestedException);
	}

	/**
	 * @return the exception this one wraps, or null
	 */
	public Throwable getNestedException() {
		return getCause();
	}
}
