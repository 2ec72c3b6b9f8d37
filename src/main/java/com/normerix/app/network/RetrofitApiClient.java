/*
 * Lazily builds one shared Retrofit client against BASE_URL with a Gson converter and hands out
 * service proxies from it; the API classes call createService for each request.
 */
package com.normerix.app.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the school server.
 */
public class RetrofitApiClient {

    /**
     * The school server, read at run time from the system property school.server.url (runs and
     * tests point it at the stub server on this machine).
     */
    public static final String BASE_URL = System.getProperty("school.server.url", "http://127.0.0.1:8080/");

    private static Retrofit sRetrofit;

    /**
     * Synchronized, so concurrent first calls still build a single client; Retrofit rejects a base
     * URL whose path does not end in '/'.
     */
    public static synchronized <S> S createService(Class<S> serviceClass) {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit.create(serviceClass);
    }
}
