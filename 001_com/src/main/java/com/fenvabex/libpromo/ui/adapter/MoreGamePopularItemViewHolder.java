/*
 * Shows large-image promotion entries as a horizontal list nested inside one row of the outer
 * list. The inner adapter is created and filled on the first setData call. When rv_popular already
 * has an adapter, later calls leave it unchanged.
 */
package com.fenvabex.libpromo.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameLargeImageAppData;

import java.util.List;

public class MoreGamePopularItemViewHolder extends BaseMoreGameItemViewHolder {

  private RecyclerView popularRv;

  public MoreGamePopularItemViewHolder(View itemView, int orientation) {
    super(itemView, orientation);
    popularRv = itemView.findViewById(R.id.rv_popular);
    popularRv.setLayoutManager(
        new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
  }

  public void setData(List<MoreGameLargeImageAppData> largeImageAppData) {
    // The cast expects any adapter already set on rv_popular to be a PopularInnerAdapter.
    PopularInnerAdapter popularInnerAdapter = (PopularInnerAdapter) popularRv.getAdapter();
    if (popularInnerAdapter == null) {
      popularInnerAdapter = new PopularInnerAdapter();
      popularRv.setAdapter(popularInnerAdapter);
      popularInnerAdapter.setAppData(largeImageAppData);
      popularInnerAdapter.notifyDataSetChanged();
    }
  }
}
