/*
 * Builds typed service proxies for the shop's HTTP API over one shared Retrofit instance with a
 * Gson converter. The instance is created lazily and rebuilt whenever the base URL property no
 * longer matches it. This lets tests repoint the app by setting the property before the next call.
 */
package com.renvivex.retrofit.rest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Makes the services of the shop's API, at the base URL that the system property shop.base.url sets. */
public class ApiCreater {
    /**
     * Shared by all callers and not guarded by a lock, so concurrent first calls may each build an
     * instance; the last one assigned stays cached.
     */
    private static Retrofit retrofit;

    public static String baseUrl() {
        return System.getProperty("shop.base.url", "http://shop.example/");
    }

    public static <S> S createService(Class<S> serviceClass) {
        // Retrofit requires a base URL whose path ends in "/", or build throws. Relative paths in
        // Services resolve under it, e.g. "login" against ".../gone/" gives ".../gone/login".
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(serviceClass);
    }
}
