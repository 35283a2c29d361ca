/*
 * Checks how AppPreferences.getAppUrl joins the saved base URL, a fixed /app/ segment and an
 * instance's filterUrl. It uses the default instance's filter until a selected instance is saved,
 * and then the selected one.
 */
package com.talvivan.inbox.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.talvivan.inbox.network.dto.InboxInstanceDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void appUrlTakesTheDefaultInstanceUntilOneIsSelected() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.saveBaseUrl(context, "http://inbox.test");
        // Gson accepts this single-quoted, unquoted-key JSON and sets only name and filterUrl;
        // with filter sede1 the expected URL is the base plus /app/sede1.
        AppPreferences.saveDefaultInboxInstance(context, new Gson().fromJson("{name: 'default', filterUrl: 'sede1'}", InboxInstanceDTO.class));
        assertEquals("http://inbox.test/app/sede1", AppPreferences.getAppUrl(context));
        AppPreferences.saveSelectedInboxInstance(context, new Gson().fromJson("{name: 'Sede 2', filterUrl: 'sede2'}", InboxInstanceDTO.class));
        assertEquals("http://inbox.test/app/sede2", AppPreferences.getAppUrl(context));
    }
}
