/*
 * The banner response from Gson; a body holding only result true leaves imageUrl and stickerPack
 * null.
 */
package com.lanveno.banglastickers.Models;

public class BannerResponse {

    private boolean result;
    private String imageUrl;
    private StickerPack stickerPack;

    public boolean isResult() {
        return result;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public StickerPack getStickerPack() {
        return stickerPack;
    }
}
