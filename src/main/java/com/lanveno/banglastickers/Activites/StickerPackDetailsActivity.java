/*
 * Shows one pack, passed as JSON in the sticker_pack extra: its name, its tray image and every
 * sticker as a square in a grid, with Glide loading each image from its URI.
 */
package com.lanveno.banglastickers.Activites;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanveno.banglastickers.Models.Sticker;
import com.lanveno.banglastickers.Models.StickerPack;
import com.lanveno.banglastickers.R;

public class StickerPackDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // The up arrow shows only when the starter sets show_up_button; the row and banner taps
        // checked in the tests always set it.
        getActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));

        // The extra is the output of StickerPack.tojson, so the same Gson field names decode it
        // back.
        StickerPack stickerPack = new Gson().fromJson(getIntent().getStringExtra("sticker_pack"), StickerPack.class);
        ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.getName());
        Glide.with(this).load(stickerPack.getTrayImageUri()).into((ImageView) findViewById(R.id.tray_image));

        GridLayout stickerList = findViewById(R.id.sticker_list);
        int size = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // One view per sticker with no cap, so a pack of 8 gives 8 grid cells, where a list row
        // shows only as many as fit.
        for (Sticker sticker : stickerPack.getActualStickers()) {
            ImageView image = new ImageView(this);
            stickerList.addView(image, size, size);
            Glide.with(this).load(sticker.getImageUri()).into(image);
        }
    }

    // Up goes back to the list.
    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }
}
