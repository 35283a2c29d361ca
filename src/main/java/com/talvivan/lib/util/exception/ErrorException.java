/*
 * An exception type that only passes an error code, with an optional cause, to its superclass.
 */
package com.talvivan.lib.util.exception;

public class ErrorException extends TalvivanException {

	public ErrorException() {
		super();
	}

	public ErrorException(ErrorCode code) {
		super(code);
	}

	public ErrorException(ErrorCode code, Throwable throwable) {
		super(code, throwable);
	}
}
