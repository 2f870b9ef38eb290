/*
 * The pack list response as Gson fills it by field name; keys absent from the body keep false, 0
 * or null, so a body of only result false and a message leaves stickerPacks null.
 */
package com.lanveno.banglastickers.Models;

import com.google.gson.Gson;

import java.util.List;

public class ApiResponse {

    private boolean result;
    private int status;
    private String message;
    private List<StickerPack> stickerPacks;

    public boolean isResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<StickerPack> getStickerPacks() {
        return stickerPacks;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
