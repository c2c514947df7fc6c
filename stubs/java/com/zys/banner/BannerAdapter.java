package com.zys.banner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the carousel library com.zys.banner (no served package): the pages of a {@link Banner}.
 * {@link #datas} holds the real list padded with 4 loop items, the last two real items before it and the first two
 * after it, so the pager can loop; a click on a page reports its item and real position.
 */
public abstract class BannerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    static final int SIDE = 2;

    protected List<T> datas = new ArrayList<>();
    OnBannerListener<T> listener;

    public BannerAdapter(List<T> realDatas) {
        int n = realDatas.size();
        for (int i = -SIDE; n > 0 && i < n + SIDE; i++) {
            datas.add(realDatas.get((i % n + n) % n));
        }
    }

    int getRealCount() {
        return Math.max(0, datas.size() - 2 * SIDE);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                listener.onBannerClicked(datas.get(adapterPosition),
                        BannerUtils.getRealPosition(adapterPosition, getRealCount()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
