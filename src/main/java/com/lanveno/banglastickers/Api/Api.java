/*
 * Retrofit endpoints as paths relative to the client's base URL, each returning its JSON body
 * decoded by Gson.
 */
package com.lanveno.banglastickers.Api;

import com.lanveno.banglastickers.Models.ApiResponse;
import com.lanveno.banglastickers.Models.BannerResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {

    @GET("sticker_packs")
    Call<ApiResponse> getStickerPacks();

    @GET("banner")
    Call<BannerResponse> getBanner();
}
