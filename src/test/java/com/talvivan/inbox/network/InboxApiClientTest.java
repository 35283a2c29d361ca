/*
 * Checks that a base URL rejected by the URL check gives null from ServiceFactory.create and, once
 * saved as the app's base URL, from InboxApiClient.getConfig as well.
 */
package com.talvivan.inbox.network;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talvivan.inbox.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule the network layer rests on: a base URL that fails the app's URL check gives no api. */
@RunWith(RobolectricTestRunner.class)
public class InboxApiClientTest {

    @Test
    public void baseUrlFailingTheUrlCheckGivesNoApi() {
        Context context = RuntimeEnvironment.getApplication();
        String byName = "http://localhost:8088";
        assertNull(ServiceFactory.create(byName, "default", InboxApi.class));
        // Saving the same URL is what the following getConfig call is expected to pick up from the
        // preferences.
        AppPreferences.saveBaseUrl(context, byName);
        assertNull(InboxApiClient.getConfig(context));
    }
}
