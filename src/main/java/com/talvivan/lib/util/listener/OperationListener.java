package com.talvivan.lib.util.listener;

import com.talvivan.lib.signing.keystore.SignatureRequest;

/**
 * Listener used to get the result of the different operations.
 * 
 */
public interface OperationListener {
	/**
	 * In case of success in the operation it returns the signature request.
	 * 
	 * @param signatureRequest
	 */
	public void onResult(SignatureRequest signatureRequest);

	/**
	 * In case of error in the operation it returns the error code and a
	 * detailed message.
	 * 
	 * @param errorCode
	 * @param errorMessage
	 */
	public void onError(int errorCode, String errorMessage);
}
