package com.talvivan.lib.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.talvivan.lib.SignProvider;
import com.talvivan.lib.card.nfc.StandInCard;
import com.talvivan.lib.util.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInIsoDep.class)
public class NfcHandlerTest {

    @Test
    public void cardRefusingPaceWithTheCanLeavesNoCertificateToChoose() {
        StandInIsoDep.card = new StandInCard(0x6A80);
        Context context = RuntimeEnvironment.getApplication();
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 1L);

        NfcHandler.handleTag(context, tag, "123456");

        // PACE opens with MSE:SET AT naming the CAN (83 01 02) as the password; the card's 6A80 ends it
        assertEquals(1, StandInIsoDep.card.getCommands().size());
        String command = HexUtils.toHex(StandInIsoDep.card.getCommands().get(0));
        assertTrue(command, command.startsWith("0022C1A4") && command.contains("830102"));
        assertEquals(1, NfcHandler.getProviderCount());
        assertTrue(SignProvider.listAllCertificates(context).isEmpty());
    }
}
