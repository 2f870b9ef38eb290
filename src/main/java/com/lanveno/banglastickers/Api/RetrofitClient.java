/*
 * Builds a new Retrofit with Gson decoding on every call; the base URL is read at call time, so
 * tests can point it at their own server before any request.
 */
package com.lanveno.banglastickers.Api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    // The server's address is the system property "base_url", by default the stub server here.
    public static Retrofit getApiClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("base_url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
