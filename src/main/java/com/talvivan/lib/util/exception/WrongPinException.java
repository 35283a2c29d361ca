/*
 * Signals a wrong smartcard PIN. The code is always that of ERROR_SMARTCARD_WRONG_PIN, and the
 * retry count is kept alongside it.
 */
package com.talvivan.lib.util.exception;

public class WrongPinException extends TalvivanException {

    int retriesLeft = -1;

    /**
     * The message field stays null here, so getMessage returns null.
     */
    public WrongPinException(int retriesLeft) {
        super();
        this.retriesLeft = retriesLeft;
        this.code = ErrorCode.ERROR_SMARTCARD_WRONG_PIN.getCode();
    }

    public WrongPinException(int retriesLeft, String message) {
        super();
        this.retriesLeft = retriesLeft;
        this.code =  ErrorCode.ERROR_SMARTCARD_WRONG_PIN.getCode();
        this.message = message;
    }

    /**
     * Obtains number of retries left with this wrong password.&nbsp;
     * -1 if this information is not collected.
     * @return
     */
    public int getRetriesLeft(){
        return this.retriesLeft;
    }

}
