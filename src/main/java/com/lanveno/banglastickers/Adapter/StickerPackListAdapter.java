/*
 * Binds sticker packs to list rows: each row shows the pack's name, a line of previews sized by a
 * spec the caller supplies, and either an add button or an added mark by the pack's whitelist
 * flag. The pack list and the row spec are held as state that every bind reads, and clicks on a
 * row or its add button go to one listener with the row's current adapter position.
 */
package com.lanveno.banglastickers.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanveno.banglastickers.Models.StickerPack;
import com.lanveno.banglastickers.R;

import java.util.List;

public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListAdapter.MyViewHolder> {

    /**
     * Read on every bind and count, so it must be non-null before the RecyclerView asks for its
     * size.
     */
    private List<StickerPack> stickerPacks;
    private final Context context;
    private OnListClickListener onListClickListener;
    /**
     * Both start at 0, so until setImageRowSpec is called rows bind with no previews at all.
     */
    private int maxNumberOfStickersInARow;
    private int minMarginBetweenImages;

    public StickerPackListAdapter(List<StickerPack> stickerPacks, Context context) {
        this.stickerPacks = stickerPacks;
        this.context = context;
    }

    /**
     * Both callbacks get the adapter position at click time; the listener must be set before any
     * row can be clicked.
     */
    public interface OnListClickListener {
        void onAddButtonClicked(int position);

        void onIteamClick(int position);
    }

    public void setOnListClickListener(OnListClickListener onListClickListener) {
        this.onListClickListener = onListClickListener;
    }

    /**
     * Swaps the list without notifying, so the caller must follow with a notify call for the rows
     * to redraw.
     */
    public void setStickerPacks(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }

    // FragmentHome calls this on every layout pass, so the rows are redrawn only when it changes.
    public void setImageRowSpec(int maxNumberOfStickersInARow, int minMarginBetweenImages) {
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow || this.minMarginBetweenImages != minMarginBetweenImages) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            this.minMarginBetweenImages = minMarginBetweenImages;
            notifyDataSetChanged();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        StickerPack stickerPack = stickerPacks.get(position);
        holder.title.setText(stickerPack.getName());
        // INVISIBLE keeps the button's space in the row, while the added mark collapses with GONE
        // when not shown.
        holder.addButton.setVisibility(stickerPack.getIsWhitelisted() ? View.INVISIBLE : View.VISIBLE);
        holder.addedMark.setVisibility(stickerPack.getIsWhitelisted() ? View.VISIBLE : View.GONE);
        // The position is read when clicked rather than when bound, so a row that moved since
        // binding reports where it is now.
        holder.addButton.setOnClickListener(v -> onListClickListener.onAddButtonClicked(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(v -> onListClickListener.onIteamClick(holder.getAdapterPosition()));

        // Holders are reused, so the previews of the pack bound before are cleared first;
        // otherwise they would pile up.
        holder.imageRowView.removeAllViews();
        int previewSize = context.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // At most the spec's count, fewer when the pack is smaller: with 5 per row, a pack of 3
        // gets 3 previews and a pack of 8 gets 5.
        for (int i = 0; i < Math.min(maxNumberOfStickersInARow, stickerPack.getActualStickers().size()); i++) {
            ImageView preview = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(previewSize, previewSize);
            // Only the gaps between previews get a margin, so n previews take n sizes plus n minus
            // 1 margins.
            params.setMarginStart(i > 0 ? minMarginBetweenImages : 0);
            holder.imageRowView.addView(preview, params);
            Glide.with(context).load(stickerPack.getActualStickers().get(i).getImageUri()).into(preview);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final LinearLayout imageRowView;
        public final Button addButton;
        public final TextView addedMark;

        MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.sticker_pack_title);
            imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
            addButton = itemView.findViewById(R.id.add_button_on_list);
            addedMark = itemView.findViewById(R.id.sticker_pack_added);
        }
    }
}
