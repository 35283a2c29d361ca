package com.talvivan.inbox.network;

import android.text.TextUtils;
import android.util.Patterns;

import com.talvivan.inbox.sura.BuildConfig;

import d.aa;
import d.s;
import d.v;
import d.y;

import f.l;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ServiceFactory {
    /**
     * Returns null when baseUrl does not match Patterns.WEB_URL, so callers must check the result
     * before using it.
     */
    public static <S> S createService(String baseUrl, String userNumberId, Class<S> clazz) {
        S service = null;

        g.a.a.a.a_2 customInterceptor;

        // An empty or null userNumberId falls back to the fixed value "default" as the first
        // constructor argument.
        if(userNumberId != null && !TextUtils.isEmpty(userNumberId)) {
            customInterceptor = new g.a.a.a.a_2(userNumberId, "CONSUMER_SECRET_PLACEHOLDER");
        } else {
            customInterceptor = new g.a.a.a.a_2("default", "CONSUMER_SECRET_PLACEHOLDER");
        }

        v.a_2 httpClientBuilder = new v.a_2();
        httpClientBuilder.a(new g.a.a.a.c_2(customInterceptor));

        httpClientBuilder.b(30L, TimeUnit.SECONDS);
        httpClientBuilder.a(30L, TimeUnit.SECONDS);

        if (Patterns.WEB_URL.matcher(baseUrl).matches()) {

            // InboxApi paths have no leading slash. Without this slash, the last segment of a base
            // such as .../inbox would be dropped when those paths are resolved.
            baseUrl = baseUrl + "/";

            l.a_2 adapter = new l.a_2().a(baseUrl).a(f.a.a.a_2.a());

            // Rebuilds each request with its own method and body before proceeding
            httpClientBuilder.a(new s() {
                @Override
                public aa a(s.a_2 chain) throws IOException {

                    y original = chain.a();
                    y request = original.e()
                            .a(original.b(), original.d())
                            .a();

                    return chain.a(request);
                }
            });

            // Only debug builds add this extra interceptor, set to level BODY and added after the
            // other two.
            if (BuildConfig.DEBUG) {
                d.b.a_2 logging = new d.b.a_2();
                logging.a(d.b.a_2.a_3.BODY);
                httpClientBuilder.a(logging);
            }

            adapter.a(httpClientBuilder.a());
            l retrofit = adapter.a();
            service = retrofit.a(clazz);
        }

        return service;
    }
}
