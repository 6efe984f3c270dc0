/*
 * Holds the outcome of one request: a payload with error code 0, or an error code and message with
 * a null payload. isSuccess() decides by the code alone, so a code of 0 always reads as success.
 */
package com.alvotro;

/**
 * A finished request: its payload on success, or an error code and message.
 */
public class Result<T> {

	private final T value;
	private final int errorCode;
	private final String errorMessage;

	public Result(final T value) {

		this(value, 0, null);
	}

	public Result(final int errorCode, final String errorMessage) {

		this(null, errorCode, errorMessage);
	}

	private Result(final T value, final int errorCode, final String errorMessage) {

		this.value = value;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public boolean isSuccess() {

		return errorCode == 0;
	}

	public T getValue() {

		return value;
	}

	public int getErrorCode() {

		return errorCode;
	}

	public String getErrorMessage() {

		return errorMessage;
	}
}
