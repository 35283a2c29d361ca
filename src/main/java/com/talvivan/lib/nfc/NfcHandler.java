/*
 * Keeps one process-wide provider in a static field: handleTag replaces it, and getProviderCount
 * and getProvider read whatever the last call left.
 */
package com.talvivan.lib.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.talvivan.lib.SignProvider;
import com.talvivan.lib.card.nfc.NfcCardReader;
import com.talvivan.lib.dnie.DnieHandler;

/**
 * Turns a tag seen by the NFC dispatch into the current card sign provider: the DNIe driver over
 * PACE with the CAN. It reads the card at once (seconds): call it off the UI thread. A card that
 * can't be read leaves a provider that lists no certificate.
 */
public class NfcHandler {

    private static SignProvider provider;

    public static void handleTag(Context context, Tag tag, String can) {
        // The field is cleared first, so a null tag or a tag without IsoDep support leaves no
        // provider and a count of 0, not the previous card.
        provider = null;
        IsoDep isoDep = tag == null ? null : IsoDep.get(tag);
        if (isoDep != null) {
            provider = new DnieHandler(new NfcCardReader(isoDep), context, can, true);
        }
    }

    public static int getProviderCount() {
        return provider == null ? 0 : 1;
    }

    public static SignProvider getProvider(Context context) {
        return provider;
    }
}
