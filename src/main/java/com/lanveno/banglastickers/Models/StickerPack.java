/*
 * A pack as Gson decodes it from the server, and as tojson encodes it again to hand to the details
 * screen.
 */
package com.lanveno.banglastickers.Models;

import com.google.gson.Gson;

import java.util.List;

public class StickerPack {

    public String identifier;
    private String name;
    private String trayImageUri;
    private List<Sticker> stickers;
    /**
     * Stays false unless the body sends it or setIsWhitelisted is called; tojson carries it along.
     */
    private boolean isWhitelisted;

    public String getName() {
        return name;
    }

    public String getTrayImageUri() {
        return trayImageUri;
    }

    public List<Sticker> getActualStickers() {
        return stickers;
    }

    public void setIsWhitelisted(boolean isWhitelisted) {
        this.isWhitelisted = isWhitelisted;
    }

    public boolean getIsWhitelisted() {
        return isWhitelisted;
    }

    // The details screen reads the pack back from this JSON.
    public String tojson() {
        return new Gson().toJson(this);
    }
}
