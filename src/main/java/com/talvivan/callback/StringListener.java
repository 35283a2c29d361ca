/*
 * Callback that receives one string result through onResult.
 */
package com.talvivan.callback;

public interface StringListener {
    void onResult(String response);
}
