/*
 * Wraps a cause together with an error code, passing both to its superclass.
 */
package com.talvivan.lib.util.exception;

public class WrappedException extends TalvivanException {

	public WrappedException() {
		super();
	}

	public WrappedException(ErrorCode code, Throwable throwable) {
		super(code, throwable);
	}
}
