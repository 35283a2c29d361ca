/*
 * Base exception carrying an integer code, which is -1 when none is given, and its own message
 * field, which getMessage returns in place of the standard one. When built from an ErrorCode, the
 * message is the constant's key, not its description.
 */
package com.talvivan.lib.util.exception;

public class TalvivanException extends Exception {

	int code = -1;
	String message = null;

	public TalvivanException() {
		super();
	}

	public TalvivanException(int code, String message) {
		super(message);
		this.code = code;
		this.message = message;
	}

	public TalvivanException(ErrorCode code) {
		super(code.getKey());
		this.code = code.getCode();
		message = code.getKey();
	}

	public TalvivanException(ErrorCode code, Throwable throwable) {
		super(code.getKey(), throwable);
		this.code = code.getCode();
		this.message = code.getKey();
	}

	public TalvivanException(String message) {
		super(message);
		this.message = message;
	}

	/**
	 * The message comes from the cause's getMessage rather than the cause's toString that the
	 * superclass would build, so it is null when the cause or its message is null.
	 */
	public TalvivanException(Throwable throwable) {
		super(throwable);
		
		if (throwable != null) {
			message = throwable.getMessage();
		}
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
