/*
 * Base holder for promotion rows that stores the row orientation and offers shared actions:
 * clearing an entry's new flag and broadcasting the entry, and opening its link. trackShown does
 * nothing here and is overridden by holders that report impressions.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.libpromo.api.MoreGameAppData;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.utils.PromoteUtils;

public class BaseMoreGameItemViewHolder extends RecyclerView.ViewHolder {

  private int orientation;
  public static final int VERTICAL = 0;
  public static final int HORIZONTAL = 1;

  public BaseMoreGameItemViewHolder(@NonNull View itemView, int orientation) {
    super(itemView);
    this.orientation = orientation;
  }

  public void trackShown() {
  }

  public int getOrientation() {
    return orientation;
  }

  void changeDataNewTag(MoreGameAppData appData) {
    // The flag is changed on the entry object itself before the broadcast, so receivers of the
    // message see isNew already false.
    appData.setIsNew(false);
    // Broadcast the updated item
    LocalBroadcastReceiverManager.getInstance().sendMessage(2003, appData);
  }

  protected void openUrl(MoreGameAppData appData) {
    PromoteUtils.openUrl(appData.getAppLink(), appData.getLinkType());
  }

}
