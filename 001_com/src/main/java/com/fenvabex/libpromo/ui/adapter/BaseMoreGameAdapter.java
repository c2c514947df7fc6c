/*
 * Maps a flat list of promotion entries to RecyclerView view types and holds a banner rotation
 * interval that subclasses read through getBannerIntervalMills. Position 0 is always reported as
 * the banner type. Later entries are classified by runtime type, and a nested list is classified
 * by its first element.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.libpromo.api.MoreGameLargeImageAppData;
import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.libpromo.api.MoreGameVideoAppData;

import java.util.List;

public abstract class BaseMoreGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  protected List<Object> mData;
  public static final int BANNER_VIEW = 0;
  public static final int NORMAL_VIEW = 1;
  public static final int VIDEO_VIEW = 2;
  public static final int LARGE_IMAGE_VIEW = 3;
  /**
   * Defaults to 5000 ms and changes only through setBannerLoopInterval.
   */
  private long bannerIntervalMills = 5000;

  public void setBannerLoopInterval(long intervalMills) {
    // Values of 500 ms or less are rejected with a warning and the previous interval is kept, so
    // passing 500 leaves 5000 in place.
    if (intervalMills <= 500) {
      Log.w("PromoteAd", "Set banner loop interval is too short.");
      return;
    }
    bannerIntervalMills = intervalMills;
  }

  public long getBannerIntervalMills(){
    return bannerIntervalMills;
  }

  public BaseMoreGameAdapter(List<Object> datas) {
    this.mData = datas;
    if (mData == null) {
      throw new IllegalArgumentException("Data must not null.");
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Position 0 never reads mData, so whatever is stored there does not affect type selection.
    if (position == 0) {
      return BANNER_VIEW;
    }
    Object data = mData.get(position);
    if (data instanceof MoreGameNormalAppData) {
      return NORMAL_VIEW;
    } else if (data instanceof List) {
      // An empty nested list throws IndexOutOfBoundsException here. A first element that is
      // neither video nor large-image data falls through to the exception below.
      Object innerData = ((List) data).get(0);
      if (innerData instanceof MoreGameVideoAppData) {
        return VIDEO_VIEW;
      } else if (innerData instanceof MoreGameLargeImageAppData) {
        return LARGE_IMAGE_VIEW;
      }
    }
    throw new IllegalArgumentException("Unknown data type.");
  }

  @Override
  public int getItemCount() {
    return mData.size();
  }

}
