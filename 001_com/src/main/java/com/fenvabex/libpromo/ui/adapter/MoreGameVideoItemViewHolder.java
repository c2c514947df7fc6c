/*
 * Binds one or two promoted video apps to a list row: one entry in the vertical layout, and two
 * side by side when the orientation is horizontal. setData stores the list, fills the titles,
 * new-tag icons, descriptions, icons and poster images, and wires the click handlers. The adapters
 * call trackShown when the row is attached, which reads the stored list. The adapters call
 * autoPlayVideo to start the first player. Views for the second frame are looked up only in the
 * horizontal orientation, and setData touches them only under the same check, so the two checks
 * must stay in step.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameAppData;
import com.fenvabex.libpromo.api.MoreGameVideoAppData;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.ui.widget.PromoteMoreGameVideoPlayerView;
import com.fenvabex.libpromo.utils.PicassoMoreGameUtils;
import com.fenvabex.libpromo.utils.PromoteUtils;

import java.util.List;

public class MoreGameVideoItemViewHolder extends BaseMoreGameItemViewHolder {
    private TextView titleView1;
    private TextView descView1;
    private ImageView iconView1;
    /**
     * The first entry's video player; autoPlayVideo only ever starts this one, never the second.
     */
    private PromoteMoreGameVideoPlayerView promoteMoreGameVideoPlayerView1;
    private ImageView newTagView1;
    private TextView getButtonView1;

    private TextView titleView2;
    private TextView descView2;
    private ImageView iconView2;
    /**
     * Like the other second-frame views, this stays null unless the orientation is horizontal.
     */
    private PromoteMoreGameVideoPlayerView promoteMoreGameVideoPlayerView2;
    private ImageView newTagView2;
    private TextView getButtonView2;
    /**
     * Set by setData and read by trackShown, so show events reflect the most recent non-empty list
     * bound to this holder.
     */
    private List<MoreGameVideoAppData> moreGameAppData;

    public MoreGameVideoItemViewHolder(View view, int orientation) {
        super(view, orientation);
        iconView1 = view.findViewById(R.id.im_icon);
        titleView1 = view.findViewById(R.id.tv_title);
        descView1 = view.findViewById(R.id.tv_desc);
        getButtonView1 = view.findViewById(R.id.tv_get);
        newTagView1 = view.findViewById(R.id.im_new);
        promoteMoreGameVideoPlayerView1 = view.findViewById(R.id.video_player);

        // orientation 1 is the horizontal layout, which shows a second video frame
        if (orientation == HORIZONTAL) {
            // The second frame reuses the same child ids as the first, so its children are looked
            // up inside videoFrame2 to avoid getting the first frame's views.
            View videoFrame2 = view.findViewById(R.id.video_frame2);
            iconView2 = videoFrame2.findViewById(R.id.im_icon);
            titleView2 = videoFrame2.findViewById(R.id.tv_title);
            descView2 = videoFrame2.findViewById(R.id.tv_desc);
            getButtonView2 = videoFrame2.findViewById(R.id.tv_get);
            newTagView2 = videoFrame2.findViewById(R.id.im_new);
            promoteMoreGameVideoPlayerView2 = videoFrame2.findViewById(R.id.video_player);
        }
    }

    /**
     * Does nothing if the layout has no view with the video_player id.
     */
    public void autoPlayVideo() {
        if (promoteMoreGameVideoPlayerView1 != null)
            promoteMoreGameVideoPlayerView1.autoPlayVideo();
    }

    @Override
    public void trackShown() {
        // Sends one show event for each of the first two entries that is present and non-null. For
        // example, a list of [a, null] tracks only a. Entries past index 1 are ignored.
        if(moreGameAppData != null) {
            int size = moreGameAppData.size();

            if (size > 0) {
                MoreGameVideoAppData appData = moreGameAppData.get(0);
                if(appData != null)
                    PromoteTracker.trackMoreGame().show().extra(appData).start();
            }

            if (size > 1) {
                MoreGameVideoAppData appData = moreGameAppData.get(1);
                if(appData != null)
                    PromoteTracker.trackMoreGame().show().extra(appData).start();
            }
        }

    }

    public void setData(List<MoreGameVideoAppData> data) {
        // An empty list returns before anything is stored or drawn, so the holder keeps its
        // previous list and views. A null list throws here.
        if(data.isEmpty()) return;
        moreGameAppData = data;
        final MoreGameVideoAppData appData1 = data.get(0);
        if(appData1 != null) {
            titleView1.setText(appData1.getAppName());
            newTagView1.setVisibility(appData1.isIsNew() ? View.VISIBLE : View.GONE);
            MoreGameAppData.MaterialsBean materials = appData1.getMaterials();
            // The same listener goes on the get button and on its parent, so a tap on either one
            // runs it. It calls changeDataNewTag on the entry, hides the new tag, opens the
            // entry's link with its link type, then sends a click event.
            View.OnClickListener openExternal = v -> {
                changeDataNewTag(appData1);
                newTagView1.setVisibility(View.GONE);
                PromoteUtils.openUrl(appData1.getAppLink(), appData1.getLinkType());
                PromoteTracker.trackMoreGame().click().extra(appData1).start();
            };
            getButtonView1.setOnClickListener(openExternal);
            ((View)(getButtonView1.getParent())).setOnClickListener(openExternal);
            // Without materials, the description, video, icon and poster are not set, and these
            // views keep whatever they showed before.
            if (materials != null) {
                descView1.setText(materials.getDesc());
                final String vid = materials.getVid();
                String pic = materials.getPic();
                // The player is given the video id with an empty title. Its app data is then set
                // so the player has the entry behind the video.
                promoteMoreGameVideoPlayerView1.setUp(vid, "");
                promoteMoreGameVideoPlayerView1.setMoreGameVideoAppData(appData1);
                PicassoMoreGameUtils.intoIcon(appData1.getIcon(), iconView1);
                PicassoMoreGameUtils.intoBackgroundImage(pic, promoteMoreGameVideoPlayerView1.posterImageView);
            }
        }

        // The second entry is drawn only in the horizontal layout and only when the list has at
        // least two items. A one-item list leaves the second frame as it was.
        if(this.getOrientation() == HORIZONTAL) {
            if(data.size() > 1) {
                final MoreGameVideoAppData appData2 = data.get(1);
                if(appData2 != null) {
                    titleView2.setText(appData2.getAppName());
                    newTagView2.setVisibility(appData2.isIsNew() ? View.VISIBLE : View.GONE);
                    View.OnClickListener openExternal = v -> {
                        changeDataNewTag(appData2);
                        newTagView2.setVisibility(View.GONE);
                        PromoteUtils.openUrl(appData2.getAppLink(), appData2.getLinkType());
                        PromoteTracker.trackMoreGame().click().extra(appData2).start();
                    };
                    getButtonView2.setOnClickListener(openExternal);
                    ((View)(getButtonView2.getParent())).setOnClickListener(openExternal);

                    MoreGameAppData.MaterialsBean materials = appData2.getMaterials();
                    if (materials != null) {
                        descView2.setText(materials.getDesc());
                        final String vid = materials.getVid();
                        String pic = materials.getPic();
                        promoteMoreGameVideoPlayerView2.setUp(vid, "");
                        promoteMoreGameVideoPlayerView2.setMoreGameVideoAppData(appData2);
                        PicassoMoreGameUtils.intoIcon(appData2.getIcon(), iconView2);
                        PicassoMoreGameUtils.intoBackgroundImage(pic, promoteMoreGameVideoPlayerView2.posterImageView);
                    }
                }
            }
        }
    }
}
