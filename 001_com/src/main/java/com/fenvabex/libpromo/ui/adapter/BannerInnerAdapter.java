/*
 * Banner adapter that renders each more-game entry as a single ImageView filled from the entry's
 * picture. The orientation passed in sets each item's size: VERTICAL fills the banner, HORIZONTAL
 * uses a fixed width with side margins, and any other value leaves the layout params unset.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameBannerAppData;
import com.fenvabex.libpromo.utils.PicassoMoreGameUtils;
import com.zys.banner.BannerAdapter;
import com.zys.banner.BannerUtils;

import java.util.List;

public class BannerInnerAdapter extends
    BannerAdapter<MoreGameBannerAppData, BannerInnerAdapter.PromoteBannerViewHolder> {

  private int orientation;
  public static final int VERTICAL = 0;
  public static final int HORIZONTAL = 1;

  public BannerInnerAdapter(List<MoreGameBannerAppData> datas, int orientation) {
    super(datas);
    this.orientation = orientation;
  }

  @NonNull
  @Override
  public PromoteBannerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    ImageView imageView = new ImageView(viewGroup.getContext());
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    if (orientation == VERTICAL) {
      imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
    } else if (orientation == HORIZONTAL) {
      // Width comes from the qb_px_456 dimension and height fills the parent; with qb_px_10 on
      // each side, every item occupies that width plus two margins.
      ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
          viewGroup.getResources().getDimensionPixelSize(R.dimen.qb_px_456),
          ViewGroup.LayoutParams.MATCH_PARENT);
      int margin = viewGroup.getResources().getDimensionPixelSize(R.dimen.qb_px_10);
      params.setMargins(margin, 0, margin, 0);
      imageView.setLayoutParams(params);
    }
    return new PromoteBannerViewHolder(imageView);
  }

  @Override
  public void onBindViewHolder(PromoteBannerViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    // BannerUtils.getRealPosition gets the list size minus 4 as its count, but the entry itself is
    // read at the raw adapter position; bind uses only that entry and ignores the mapped position.
    holder.bind(BannerUtils.getRealPosition(position, datas.size() - 4), datas.get(position));
  }

  class PromoteBannerViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;

    PromoteBannerViewHolder(@NonNull View itemView) {
      super(itemView);
      imageView = (ImageView) itemView;
    }

    /**
     * When the entry has no materials nothing is loaded into the view.
     */
    void bind(int position, MoreGameBannerAppData appData) {
      if (appData.getMaterials() != null) {
        PicassoMoreGameUtils.intoBackgroundImage(appData.getMaterials().getPic(), imageView);
      }
    }

  }
}
