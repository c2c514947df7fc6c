/*
 * Builds the rows of the vertical more-games screen. It declares the four view-type ids that the
 * horizontal adapter also uses, and creates each holder with the vertical orientation, so video
 * rows show only one entry. Binding casts each mData element by holder type in the same way as the
 * horizontal adapter. There is no span lookup, so any layout manager works. Row attach sends show
 * events, and detaching a video row pauses playback.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameBannerAppData;
import com.fenvabex.libpromo.api.MoreGameLargeImageAppData;
import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.libpromo.api.MoreGameVideoAppData;

import java.util.List;

public class PromoteMoreGameVerticalAdapter extends BaseMoreGameAdapter {

    public PromoteMoreGameVerticalAdapter(List<Object> data) {
        super(data);
    }

    /**
     * These ids must match what the base adapter's item view types return. The horizontal
     * adapter's switch depends on them too, so changing a value affects both screens.
     */
    public static final int NORMAL_VIEW = 1;

    public static final int VIDEO_VIEW = 2;

    public static final int BANNER_VIEW = 0;

    public static final int LARGE_IMAGE_VIEW = 3;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holder is never returned as null, because every unmatched type reaches the throwing
        // default.
        RecyclerView.ViewHolder holder = null;

        // orientation 0 is the vertical layout
        switch (viewType) {
            case BANNER_VIEW: {
                holder = new MoreGameBannerItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moregame_banner, parent, false), BaseMoreGameItemViewHolder.VERTICAL);
            }
            break;
            case NORMAL_VIEW: {
                holder = new MoreGameNormalItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moregame_normal, parent, false), BaseMoreGameItemViewHolder.VERTICAL);
            }
            break;
            case VIDEO_VIEW: {
                holder = new MoreGameVideoItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moregame_video, parent, false), BaseMoreGameItemViewHolder.VERTICAL);
            }
            break;
            case LARGE_IMAGE_VIEW: {
                holder = new MoreGamePopularItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moregame_popular, parent, false), BaseMoreGameItemViewHolder.VERTICAL);
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown view type " + viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A banner holder ignores position and always binds element 0 of mData, together with the
        // interval from the base adapter.
        if (holder instanceof MoreGameBannerItemViewHolder) {
            final MoreGameBannerItemViewHolder moreGameBannerItemViewHolder = (MoreGameBannerItemViewHolder) holder;
            moreGameBannerItemViewHolder.setBannerIntervalMills(getBannerIntervalMills());
            moreGameBannerItemViewHolder.setData((List<MoreGameBannerAppData>) mData.get(0));
        } else if (holder instanceof MoreGameVideoItemViewHolder) {
            final MoreGameVideoItemViewHolder moreGameVideoItemViewHolder = (MoreGameVideoItemViewHolder) holder;
            // The video list may have more than one entry. In vertical orientation the holder
            // draws only the first, although trackShown reads up to two.
            final List<MoreGameVideoAppData> data = (List<MoreGameVideoAppData>) mData.get(position);
            moreGameVideoItemViewHolder.setData(data);
        } else if (holder instanceof MoreGameNormalItemViewHolder) {
            final MoreGameNormalItemViewHolder moreGameNormalItemViewHolder = (MoreGameNormalItemViewHolder) holder;
            final MoreGameNormalAppData data = (MoreGameNormalAppData) mData.get(position);
            moreGameNormalItemViewHolder.setData(data);
        } else if (holder instanceof MoreGamePopularItemViewHolder) {
            final MoreGamePopularItemViewHolder moreGamePopularItemViewHolder = (MoreGamePopularItemViewHolder) holder;
            final List<MoreGameLargeImageAppData> data = (List<MoreGameLargeImageAppData>) mData.get(position);
            moreGamePopularItemViewHolder.setData(data);
        }

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MoreGameVideoItemViewHolder) {
            // Pauses the currently playing video whenever any video row is detached.
            Jzvd.goOnPlayOnPause();
        }

    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Each attach of a row sends its show events again. There is no de-duplication here.
        if(holder instanceof BaseMoreGameItemViewHolder) {
            ((BaseMoreGameItemViewHolder) holder).trackShown();
        }
    }
}
