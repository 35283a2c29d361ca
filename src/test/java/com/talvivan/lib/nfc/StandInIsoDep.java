/*
 * Shadows IsoDep so that every transceive goes to one StandInCard.
 */
package com.talvivan.lib.nfc;

import android.nfc.tech.IsoDep;

import com.talvivan.lib.card.nfc.StandInCard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/** Routes every IsoDep's APDUs to the stand-in card: {@code @Config(shadows = StandInIsoDep.class)}. */
@Implements(IsoDep.class)
public class StandInIsoDep extends ShadowIsoDep {

    /**
     * Static and shared by every IsoDep; it must be set before any transceive.
     */
    public static StandInCard card;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) {
        return card.transceive(data);
    }
}
