/*
 * Nested adapter for a horizontal strip of large-image promoted apps. Each cell shows an icon, a
 * background picture, a title and a description. Tapping the cell or its get button opens the
 * app's link and sends a click event. A show event is sent each time a cell is attached to the
 * window.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameAppData;
import com.fenvabex.libpromo.api.MoreGameLargeImageAppData;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.utils.PicassoMoreGameUtils;

import java.util.ArrayList;
import java.util.List;

public class PopularInnerAdapter extends RecyclerView.Adapter<PopularInnerAdapter.PopularViewHolder> {
    private List<MoreGameLargeImageAppData> appData = new ArrayList<>();

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller has to trigger
     * a refresh for the new items to appear.
     */
    public void setAppData(List<MoreGameLargeImageAppData> data) {
        this.appData = data;
    }

    @Override
    public PopularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All cells use the vertical orientation, whatever the orientation of the row holding this
        // strip.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moregame_popular_item, parent, false);
        // orientation 0 is the vertical layout
        return new PopularViewHolder(inflate, BaseMoreGameItemViewHolder.VERTICAL);
    }

    @Override
    public void onBindViewHolder(PopularViewHolder holder, int position) {
        MoreGameAppData moreGameAppData = appData.get(position);
        holder.updateData(moreGameAppData);
    }

    @Override
    public int getItemCount() {
        return appData.size();
    }

    /**
     * An inner, non-static class so it can reach the enclosing adapter.
     */
    class PopularViewHolder extends BaseMoreGameItemViewHolder {
        private ImageView iconView;
        private ImageView bgView;
        private TextView titleView;
        private TextView descView;
        private TextView getButtonView;

        public PopularViewHolder(View itemView, int orientation) {
            super(itemView, orientation);
            iconView = itemView.findViewById(R.id.im_icon);
            bgView = itemView.findViewById(R.id.im_bg);
            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            getButtonView = itemView.findViewById(R.id.tv_get);
        }

        private void updateData(MoreGameAppData data) {
            PicassoMoreGameUtils.intoIcon(data.getIcon(), iconView);
            // Unlike the video holder, this does not check getMaterials for null, so every item
            // must carry materials.
            String pic = data.getMaterials().getPic();
            PicassoMoreGameUtils.intoBackgroundImage(pic, bgView);
            titleView.setText(data.getAppName());
            descView.setText(data.getDesc());

            // The data captured here is the item bound at this moment. Rebinding a recycled holder
            // installs a new listener, so taps always follow the current item.
            View.OnClickListener openExUrl = v -> {
                openUrl(data);
                PromoteTracker.trackMoreGame().click().extra(data).start();
            };
            itemView.setOnClickListener(openExUrl);
            getButtonView.setOnClickListener(openExUrl);
        }

    }

    @Override
    public void onViewAttachedToWindow(PopularViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The layout position can be out of range, for example NO_POSITION (-1) during layout
        // changes. The resulting exception is swallowed, so no show event is sent and nothing is
        // thrown.
        if(!appData.isEmpty()) {
            try {
                MoreGameLargeImageAppData appData = this.appData.get(holder.getLayoutPosition());
                if(appData != null) {
                    PromoteTracker.trackMoreGame().show().extra(appData).start();
                }
            } catch (Exception ignore) {
            }
        }
    }
}
