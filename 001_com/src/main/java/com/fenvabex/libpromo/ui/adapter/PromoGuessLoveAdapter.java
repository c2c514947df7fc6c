/*
 * Shows a list of promoted app entries as RecyclerView rows, each with an icon and an app name.
 * The constructor takes the data list and a landscape flag, and binding reads both. A row click is
 * passed to the registered listener, which also logs a tracking event. In portrait, binding
 * replaces each row's layout params with margins that alternate between even and odd positions.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.PromoteVideoAttachData;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.ui.transform.RoundBitmapTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PromoGuessLoveAdapter extends RecyclerView.Adapter<PromoGuessLoveAdapter.PromoGuessLoveViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so binding never reads it.
     */
    private List<PromoteVideoAttachData.TableDataBean> mDatas;
    private OnPlayForFunClickLisenter lisenter;
    /**
     * Set only by the constructor; when true, rows keep whatever layout params the RecyclerView
     * gives them.
     */
    private boolean mIsLandscape=false;

    public PromoGuessLoveAdapter(List<PromoteVideoAttachData.TableDataBean> datas,boolean isLandscape) {
        this.mDatas = datas;
        this.mIsLandscape=isLandscape;
    }

    public void setOnPlayForFunClickLisenter(OnPlayForFunClickLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    public PromoGuessLoveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the XML root's layout_ attributes, so row sizing comes
        // from the portrait branch below or from RecyclerView defaults.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guess_love, null, false);
        return new PromoGuessLoveViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(PromoGuessLoveViewHolder holder, int position) {
        // The lambda captures the position at bind time; with no listener registered, a click does
        // nothing and no tracking event is sent.
        holder.itemView.setOnClickListener(v -> {
            if(lisenter != null) {
                lisenter.onClick(v, position);
                PromoteTracker.trackVideoAttachEntry()
                        .click()
                        .extra(position, mDatas.get(position).getAppId())
                        .start();
            }
        });

        if(!this.mIsLandscape) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Odd positions get the smaller left margin (qb_px_18) and even positions the larger
            // one (qb_px_36); for example, position 3 gets qb_px_18. The right margin stays 0 in
            // both cases.
            if (position % 2 == 1) {
                lp.leftMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.qb_px_18);
            } else {
                lp.leftMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.qb_px_36);
                lp.rightMargin = 0;
            }
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.topMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.qb_px_11);
            lp.bottomMargin = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.qb_px_6);
            holder.itemView.setLayoutParams(lp);
        }


        PromoteVideoAttachData.TableDataBean bean = mDatas.get(position);
        // fit() scales the image to the ImageView's measured bounds before RoundBitmapTransform
        // runs with the qb_px_14 dimension.
        Picasso.get().load(bean.getIcon()).fit().transform(new RoundBitmapTransform(holder.itemView.getContext().getResources().getDimension(R.dimen.qb_px_14)))
                .into(holder.icon);
        holder.title.setText(bean.getAppName());
    }


    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class PromoGuessLoveViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final Button btnPlay;

        public PromoGuessLoveViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.im_icon);
            title = itemView.findViewById(R.id.tv_title);
            btnPlay = itemView.findViewById(R.id.bt_play);
        }
    }

    /**
     * 点击立即玩
     */
    public interface OnPlayForFunClickLisenter {
        /**
         * The position is the one captured when the row was last bound.
         */
        void onClick(View v, int position);
    }
}
