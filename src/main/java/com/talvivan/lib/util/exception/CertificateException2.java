package com.talvivan.lib.util.exception;

public class CertificateException2 extends TalvivanException {

	String detail = null;

	public CertificateException2() {
		super();
	}

	public CertificateException2(int code, String message) {
		super(code, message);
	}

	public CertificateException2(Throwable throwable) {
		super(throwable);

	}

}
