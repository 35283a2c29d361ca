/*
 * Builds a Retrofit client for a given interface. Every request is OAuth-signed, connect and read
 * timeouts are 30 seconds, and full body logging is on in debug builds only. Each call builds its
 * own OkHttpClient, so services from separate calls share no connection pool or dispatcher.
 */
package com.talvivan.inbox.network;

import android.text.TextUtils;
import android.util.Patterns;

import com.talvivan.inbox.sura.BuildConfig;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ServiceFactory {
    /**
     * Returns null, not an exception, when baseUrl fails the Patterns.WEB_URL check.
     */
    public static <S> S create(String baseUrl, String consumerKey, Class<S> clazz) {
        S service = null;

        OkHttpOAuthConsumer consumer;

        // An empty or null consumerKey falls back to the fixed value "default" as the first
        // constructor argument.
        if(consumerKey != null && !TextUtils.isEmpty(consumerKey)) {
            consumer = new OkHttpOAuthConsumer(consumerKey, "CONSUMER_SECRET_PLACEHOLDER");
        } else {
            consumer = new OkHttpOAuthConsumer("default", "CONSUMER_SECRET_PLACEHOLDER");
        }

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new SigningInterceptor(consumer));

        httpClientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(30L, TimeUnit.SECONDS);

        if (Patterns.WEB_URL.matcher(baseUrl).matches()) {

            // Retrofit rejects a base URL whose path does not end in /, so one is added; a base
            // that already ends in / is kept as is.
            baseUrl = baseUrl.endsWith("/")? baseUrl : baseUrl + "/";

            Retrofit.Builder adapter = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create());

            // Rebuilds each request with its own method and body before proceeding
            httpClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {

                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .method(original.method(), original.body())
                            .build();

                    return chain.proceed(request);
                }
            });

            // Added last, so this application interceptor sees each request after signing and
            // rebuilding. It logs the OAuth Authorization header and whole bodies, including
            // document downloads.
            if (BuildConfig.DEBUG) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                httpClientBuilder.addInterceptor(logging);
            }

            adapter.client(httpClientBuilder.build());
            Retrofit retrofit = adapter.build();
            service = retrofit.create(clazz);
        }

        return service;
    }
}
