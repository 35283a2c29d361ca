package com.talvivan.inbox.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talvivan.inbox.network.model.UserInfo;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.stubs.server.InboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The rules the network layer rests on, through InboxApi2 against the replacement server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class InboxApi2Test {

    private InboxServer server;
    private Context context;

    @Before
    public void startServer() throws IOException {
        server = new InboxServer().start(0);
        context = RuntimeEnvironment.getApplication();
        AppPreferences.saveBaseUrl(context, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void failedLoginHandsTheErrorBodyToTheCaller() {
        UserInfo unknown = InboxApi2.login(context, "NOBODY", "secret");
        assertEquals(Integer.valueOf(-3), unknown.getCount());
        assertEquals("User not registered", unknown.getNextCursor());
        assertEquals("NOBODY", unknown.getLastCursor());

        UserInfo ana = InboxApi2.login(context, "ANA.GIL", "secret1");
        assertNull(ana.getCount());
        assertEquals(Long.valueOf(1), ana.getUserId());
    }

    @Test
    public void baseUrlFailingTheUrlCheckGivesNoApi() {
        String byName = server.getBaseUrl().replace("127.0.0.1", "localhost");
        assertNull(ServiceFactory.create(byName, "default", InboxApi.class));
        AppPreferences.saveBaseUrl(context, byName);
        assertNull(InboxApi2.getConfig(context));
    }

    @Test
    public void callsAreSignedWithTheSelectedInstanceAndUnsignedOnesRefused() throws IOException {
        assertEquals("3.0.0", InboxApi2.getConfig(context).getVersion());
        AppPreferences.saveSelectedInboxInstance(context, InboxApi2.getInstances(server.getBaseUrl()).get(1));
        assertEquals("2.1.3", InboxApi2.getConfig(context).getVersion());

        Request unsigned = new Request.Builder().url(server.getBaseUrl() + "/api/config").build();
        try (Response response = new OkHttpClient().newCall(unsigned).execute()) {
            assertEquals(401, response.code());
        }
    }
}
