/*
 * Screen listing more games from a PromoteMoreGameData passed as the "data" extra; without data it
 * finishes at once. buildItems flattens the data into one mixed list for a single RecyclerView
 * adapter: a three-column grid with two videos per row in landscape, one column with one video per
 * row in portrait. Entry sends event 2000 and destroy sends 2002 with the same data. Pausing
 * releases all Jzvd players, and back first leaves full-screen playback.
 */
package com.fenvabex.libpromo.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.MoreGameVideoAppData;
import com.fenvabex.libpromo.api.PromoteMoreGameData;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.ui.adapter.PromoteMoreGameHorizontalAdapter;
import com.fenvabex.libpromo.ui.adapter.PromoteMoreGameVerticalAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jzvd.Jzvd;

/**
 * 更多游戏界面：轮播图、列表、视频、热门大图。竖屏单列，横屏三列。
 */
public class PromoteMoreGameActivity extends BasePromoteActivity {

    private PromoteMoreGameData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_more_game);
        mData = (PromoteMoreGameData) getIntent().getSerializableExtra("data");
        // Finishing here leaves mData null, so onDestroy sends no exit event either.
        if (mData == null) {
            Log.w("PromoteAd", "More game show failed. Data is null.");
            finish();
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.rv_more_game);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏每行两个视频，适配器需要先设置 GridLayoutManager
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            recyclerView.setAdapter(new PromoteMoreGameHorizontalAdapter(buildItems(2)));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new PromoteMoreGameVerticalAdapter(buildItems(1)));
        }
        findViewById(R.id.tv_close).setOnClickListener(v -> finish());
        // Event 2000 is posted to the main looper, so listeners run after onCreate returns.
        LocalBroadcastReceiverManager.getInstance().sendMessage(2000, mData);
    }

    /**
     * 适配器的数据：第0项为轮播图列表，然后是列表项，每行的视频列表，最后是热门大图列表
     */
    private List<Object> buildItems(int videosPerRow) {
        List<Object> items = new ArrayList<>();
        // The banner list is added as one item even when empty, so index 0 is always the banner
        // entry.
        items.add(orEmpty(mData.getBannerData()));
        items.addAll(orEmpty(mData.getaPoolData()));
        items.addAll(orEmpty(mData.getbPoolData()));
        items.addAll(orEmpty(mData.getcPoolData()));
        List<MoreGameVideoAppData> videos = orEmpty(mData.getVidData());
        // Example: with 5 videos and videosPerRow 2, the loop adds rows [v0, v1], [v2, v3] and
        // [v4]; with videosPerRow 1 each video is its own row.
        for (int i = 0; i < videos.size(); i += videosPerRow) {
            // Copied because subList is only a view of the backing list.
            items.add(new ArrayList<>(videos.subList(i, Math.min(i + videosPerRow, videos.size()))));
        }
        // Large images are added only when present, so a null or empty list adds no trailing item.
        if (!orEmpty(mData.getLargeImageData()).isEmpty()) {
            items.add(mData.getLargeImageData());
        }
        return items;
    }

    private static <T> List<T> orEmpty(List<T> list) {
        // Collections.emptyList is immutable; the result is only read here.
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public void onBackPressed() {
        // 全屏播放时先退出全屏
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every player when the screen leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent only when onCreate got data, pairing with the 2000 sent there.
        if (mData != null) {
            LocalBroadcastReceiverManager.getInstance().sendMessage(2002, mData);
        }
    }
}
