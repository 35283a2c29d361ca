/*
 * Exception type that forwards its constructors' arguments to TalvivanException and adds a
 * package-visible detail field.
 */
package com.talvivan.lib.util.exception;

public class PlatformException extends TalvivanException {

	String detail = null;

	public PlatformException() {
		super();
	}

	public PlatformException(int code, String message) {
		super(code, message);
	}

	public PlatformException(Throwable throwable) {
		super(throwable);

	}

}
