/*
 * Builds Retrofit clients in two ways: createService uses the webservices base URL with a shared
 * OkHttp client that logs full bodies and times out after 30 seconds, while getClient lazily
 * builds one lenient-Gson Retrofit for the host root. When the system property
 * interpret.server.url is set, each client rewrites each request's scheme, host and port to it.
 * The static builders are shared state, so the first createService call fixes the client setup for
 * every later call.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class used for service generation
 */


public class DIServiceGenerator {

    private static final String BASE_URL = "https://service-host.example/api/webservices/";
    private static final String APPVERSION_URL = "https://service-host.example";

    private static Retrofit retrofitAppversion = null;

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create());

    /**
     * Built without the custom client, but being private it is only used after createService's
     * first call has replaced it.
     */
    private static Retrofit retrofit = builder.build();

    /**
     * Create logging so we can see the parameters passed to the server
     */
    private static HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

    private static OkHttpClient.Builder httpClient =
            new OkHttpClient.Builder();

    /**
     * Added to both clients when the system property interpret.server.url (e.g.
     * http://127.0.0.1:8089) is set: sends each request to that scheme, host and port, path kept.
     */
    private static final Interceptor serverUrl = chain -> {
        // Falls back to the request's own URL when the property is absent, so the rewrite then
        // leaves the request unchanged.
        HttpUrl to = HttpUrl.get(System.getProperty("interpret.server.url", chain.request().url().toString()));
        return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build());
    };


    public static <S> S createService(Class<S> serviceClass) {

        // Make sure we only add 1 instance of logging
        if (!httpClient.interceptors().contains(logging)) {
            // The property is checked only on this first pass, so setting it afterwards does not
            // add the rewrite to this client.
            if (System.getProperty("interpret.server.url") != null) httpClient.addInterceptor(serverUrl);
            httpClient.addInterceptor(logging);
            httpClient.connectTimeout(30, TimeUnit.SECONDS).
                    writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);
            builder.client(httpClient.build());
            retrofit = builder.build();
        }
        return retrofit.create(serviceClass);
    }



    public static Retrofit getClient() {
        // Built once and cached; unlike createService it adds no logging or timeouts.
        if (retrofitAppversion == null) {
            // Lenient Gson lets this converter accept JSON that strict parsing would reject.
            final Gson gson = new GsonBuilder().setLenient().create();
            retrofitAppversion = new Retrofit.Builder()
                    .baseUrl(APPVERSION_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(System.getProperty("interpret.server.url") != null
                            ? new OkHttpClient.Builder().addInterceptor(serverUrl).build() : new OkHttpClient())
                    .build();
        }
        return retrofitAppversion;
    }
}
