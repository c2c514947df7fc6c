/*
 * View holder for the more-games banner row. On the first setData it builds a BannerInnerAdapter
 * and the click and page listeners, then starts autoplay if it is stopped. Later calls never
 * replace the adapter, because one is created only while none is set. Page changes record the
 * current index and track a show; clicks open the link, track a click, and also track a show when
 * the clicked page is not the current one.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameBannerAppData;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.zys.banner.Banner;
import com.zys.banner.OnBannerListener;

import java.util.List;

public class MoreGameBannerItemViewHolder extends BaseMoreGameItemViewHolder {

  private Banner banner;
  /**
   * Last position reported by onBannerChanged; clicks compare against it to decide whether an
   * extra show event is needed.
   */
  private int currentBannerIndex;

  MoreGameBannerItemViewHolder(@NonNull View itemView, int orientation) {
    super(itemView, orientation);
    banner = itemView.findViewById(R.id.banner);
  }

  public void setData(List<MoreGameBannerAppData> bannerData) {
    // An empty list returns before any adapter is created or autoplay starts.
    if (bannerData.isEmpty()) {
      return;
    }
    if (banner.getAdapter() == null) {
      BannerInnerAdapter adapter = new BannerInnerAdapter(bannerData, getOrientation());
      banner.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      banner.setOnBannerListener(new OnBannerListener<MoreGameBannerAppData>() {
        @Override
        public void onBannerClicked(MoreGameBannerAppData data, int position) {
          PromoteUtils.openUrl(data.getAppLink(), data.getLinkType());
          PromoteTracker.trackMoreGame().click().extra(data).start();
          if (currentBannerIndex != position) {
            if (PromoteSDK.isDebug()) {
              Log.d("PromoteAd", "Banner not main position clicked, send shown event.");
            }
            PromoteTracker.trackMoreGame().show().extra(data).start();
          }
        }

        @Override
        public void onBannerChanged(int position) {
          currentBannerIndex = position;
          // The listener captures the list from the first call, so position indexes that first
          // list even if later calls pass another one.
          PromoteTracker.trackMoreGame().show().extra(bannerData.get(position))
              .start();
        }
      });
    }
    if (!banner.isPlaying()) {
      banner.start();
    }

  }

  /**
   * Passes the value straight to the banner as its delay between pages.
   */
  public void setBannerIntervalMills(long intervalMills) {
    banner.setDelayTime(intervalMills);
  }
}
