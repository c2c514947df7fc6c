/*
 * Builds the rows of the horizontal more-games screen on a grid. It reuses the view-type constants
 * declared in PromoteMoreGameVerticalAdapter and creates each holder with the horizontal
 * orientation. Binding casts the element at the row's position according to the holder type. A
 * span lookup makes normal items share grid rows while every other row spans the full width.
 * Attaching a holder sends show events, and detaching a video holder pauses playback.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameBannerAppData;
import com.fenvabex.libpromo.api.MoreGameLargeImageAppData;
import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.libpromo.api.MoreGameVideoAppData;

import java.util.List;

public class PromoteMoreGameHorizontalAdapter extends BaseMoreGameAdapter {

    public PromoteMoreGameHorizontalAdapter(List<Object> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // orientation 1 is the horizontal layout
        switch (viewType) {
            // Each view type has its own layout and holder class. An unknown type throws rather
            // than returning a null holder.
            case PromoteMoreGameVerticalAdapter.BANNER_VIEW: {

                holder = new MoreGameBannerItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moregame_banner, parent, false), BaseMoreGameItemViewHolder.HORIZONTAL);
            }
            break;
            case PromoteMoreGameVerticalAdapter.NORMAL_VIEW: {
                holder = new MoreGameNormalItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moregame_normal, parent, false), BaseMoreGameItemViewHolder.HORIZONTAL);
            }
            break;
            case PromoteMoreGameVerticalAdapter.VIDEO_VIEW: {
                holder = new MoreGameVideoItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moregame_video, parent, false), BaseMoreGameItemViewHolder.HORIZONTAL);
            }
            break;
            case PromoteMoreGameVerticalAdapter.LARGE_IMAGE_VIEW: {
                holder = new MoreGamePopularItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moregame_popular, parent, false), BaseMoreGameItemViewHolder.HORIZONTAL);
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown view type " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Elements of mData must match their view type: banner is a list of banner data, video a
        // list of video data, normal a single normal data object, and large image a list of
        // large-image data. A mismatch throws ClassCastException here, because the casts are
        // unchecked.
        if (holder instanceof MoreGameBannerItemViewHolder) {
            MoreGameBannerItemViewHolder moreGameBannerItemViewHolder = (MoreGameBannerItemViewHolder) holder;
            moreGameBannerItemViewHolder.setBannerIntervalMills(getBannerIntervalMills());
            // The banner always reads index 0, not the given position, so the banner list has to
            // be the first element of mData.
            moreGameBannerItemViewHolder.setData((List<MoreGameBannerAppData>) mData.get(0));
        } else if (holder instanceof MoreGameVideoItemViewHolder) {
            MoreGameVideoItemViewHolder moreGameVideoItemViewHolder = (MoreGameVideoItemViewHolder) holder;
            List<MoreGameVideoAppData> data = (List<MoreGameVideoAppData>) mData.get(position);
            moreGameVideoItemViewHolder.setData(data);
        } else if (holder instanceof MoreGameNormalItemViewHolder) {
            MoreGameNormalItemViewHolder moreGameNormalItemViewHolder = (MoreGameNormalItemViewHolder) holder;
            MoreGameNormalAppData data = (MoreGameNormalAppData) mData.get(position);
            moreGameNormalItemViewHolder.setData(data);
        } else if (holder instanceof MoreGamePopularItemViewHolder) {
            MoreGamePopularItemViewHolder moreGamePopularItemViewHolder = (MoreGamePopularItemViewHolder) holder;
            List<MoreGameLargeImageAppData> data = (List<MoreGameLargeImageAppData>) mData.get(position);
            moreGamePopularItemViewHolder.setData(data);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MoreGameVideoItemViewHolder) {
            // Pauses the player that is currently playing when a video row leaves the screen, so
            // audio does not continue off-screen.
            Jzvd.goOnPlayOnPause();
        }

    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Sends show events each time a row reattaches, so one item can be tracked several times
        // while scrolling.
        if(holder instanceof BaseMoreGameItemViewHolder) {
            ((BaseMoreGameItemViewHolder) holder).trackShown();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast throws if the RecyclerView uses a layout manager that is not a
        // GridLayoutManager. If no layout manager is set yet, no span lookup is installed.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if(layoutManager != null) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemType = getItemViewType(position);
                    // Normal items take one span and all other types take the full row. With a
                    // span count of 2, for example, two normal items sit side by side, and a video
                    // row spans both columns.
                    return (itemType == PromoteMoreGameVerticalAdapter.NORMAL_VIEW) ? 1 : layoutManager.getSpanCount();
                }
            });
        }
    }
}
