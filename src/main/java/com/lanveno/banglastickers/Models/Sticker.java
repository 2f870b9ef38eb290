/*
 * One sticker as Gson reads it: only its image URI.
 */
package com.lanveno.banglastickers.Models;

public class Sticker {

    private String imageUri;

    public String getImageUri() {
        return imageUri;
    }
}
