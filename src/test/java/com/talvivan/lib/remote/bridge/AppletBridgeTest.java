/*
 * Checks AppletBridge.parseKeyValues: pairs split on the given separator, and a value keeps the
 * colons after its key's.
 */
package com.talvivan.lib.remote.bridge;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class AppletBridgeTest {

    /** A reply value holding a colon, such as a web address from the OpenID begin call, is kept whole. */
    @Test
    public void replyValuesKeepTheirColons() {
        // Each pair is expected to split at its first colon only.
        Map<String, String> reply = AppletBridge.getInstance().parseKeyValues("sessionID:5a1c,url:https://platform.example/openid?session=5a1c", ",");

        assertEquals("5a1c", reply.get("sessionID"));
        assertEquals("https://platform.example/openid?session=5a1c", reply.get("url"));
    }
}
