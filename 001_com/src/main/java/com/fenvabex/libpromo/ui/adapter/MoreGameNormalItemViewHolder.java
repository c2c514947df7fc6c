/*
 * Binds one normal promotion entry to its icon, title, description, new badge and get button, and
 * reports impressions and clicks to the tracker. trackShown reports nothing until setData has
 * stored an entry. After binding, spacing depends on orientation. Horizontal rows use the entry
 * index to place it as a left, middle or right item, while vertical rows only space entries after
 * the first.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameAppData;
import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.utils.PicassoMoreGameUtils;

public class MoreGameNormalItemViewHolder extends BaseMoreGameItemViewHolder {

  private MoreGameAppData gameAppData;
  private ImageView iconView;
  private TextView titleView, descView;
  private TextView getButtonView;
  private ImageView newTagView;

  public MoreGameNormalItemViewHolder(@NonNull View itemView, int orientation) {
    super(itemView, orientation);
    iconView = itemView.findViewById(R.id.im_icon);
    titleView = itemView.findViewById(R.id.tv_title);
    descView = itemView.findViewById(R.id.tv_desc);
    newTagView = itemView.findViewById(R.id.im_new);
    getButtonView = itemView.findViewById(R.id.tv_get);
  }

  @Override
  public void trackShown() {
    // The holder has no entry before its first setData call, and nothing is tracked until then.
    if (gameAppData == null) {
      return;
    }
    PromoteTracker.trackMoreGame().show().extra(gameAppData).start();
  }

  public void setData(MoreGameNormalAppData gameAppData) {
    this.gameAppData = gameAppData;
    PicassoMoreGameUtils.intoIcon(gameAppData.getIcon(), iconView);
    newTagView.setVisibility(gameAppData.isIsNew() ? View.VISIBLE : View.GONE);
    // The whole row and the get button share this listener. Either tap clears the badge in both
    // the data and the view, opens the link, and then sends the click event.
    View.OnClickListener clickListener = v -> {
      changeDataNewTag(gameAppData);
      newTagView.setVisibility(View.GONE);
      openUrl(gameAppData);
      PromoteTracker.trackMoreGame().click().extra(gameAppData).start();
    };
    titleView.setText(gameAppData.getAppName());
    descView.setText(gameAppData.getDesc());
    itemView.setOnClickListener(clickListener);
    getButtonView.setOnClickListener(clickListener);

    // Orientation values other than HORIZONTAL and VERTICAL leave the margins as they were.
    if (getOrientation() == HORIZONTAL) {
      setupLeftAndRight(gameAppData);
    } else if (getOrientation() == VERTICAL) {
      setupTopAndBottom(gameAppData);
    }
  }

  private void setupLeftAndRight(MoreGameNormalAppData gameAppData) {
    int margin = itemView.getResources().getDimensionPixelSize(R.dimen.qb_px_10);
    int paddingNormal = itemView.getResources().getDimensionPixelSize(R.dimen.qb_px_14);
    int paddingLarge = itemView.getResources().getDimensionPixelSize(R.dimen.qb_px_27);

    // Indices cycle left, middle, right: 0 and 3 are left, 1 and 4 middle, 2 and 5 right. The
    // outer side gets the qb_px_27 padding and the inner side qb_px_14, while middle items get
    // qb_px_14 on both sides.
    if (gameAppData.getIndex() % 3 == 0) {
      // Left item
      ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(paddingLarge, 0,
          paddingNormal, 0);
    } else if ((gameAppData.getIndex() - 2) % 3 == 0) {
      // Right item
      ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(paddingNormal, 0,
          paddingLarge, 0);
    } else {
      // Middle item
      ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).setMargins(paddingNormal, 0,
          paddingNormal, 0);
    }
    // A second pass keeps the side margins just set and adds the top margin. Indices 0 to 2 get
    // none, while index 4 gets qb_px_10 above it.
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView
        .getLayoutParams();
    layoutParams.setMargins(layoutParams.leftMargin,
        gameAppData.getIndex() <= 2 ? 0 : margin,
        layoutParams.rightMargin,
        0);
  }

  private void setupTopAndBottom(MoreGameNormalAppData gameAppData) {
    int margin = itemView.getResources().getDimensionPixelSize(R.dimen.qb_px_12);
    // Only index 0 has no top gap, and the side margins keep whatever the layout params already
    // held.
    if (gameAppData.getIndex() == 0) {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView
          .getLayoutParams();
      layoutParams.setMargins(layoutParams.leftMargin,
          0,
          layoutParams.rightMargin,
          0);
    } else {
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView
          .getLayoutParams();
      layoutParams.setMargins(layoutParams.leftMargin,
          margin,
          layoutParams.rightMargin,
          0);
    }
  }

}
