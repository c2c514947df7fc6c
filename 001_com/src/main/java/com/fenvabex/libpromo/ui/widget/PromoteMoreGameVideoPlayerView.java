/*
 * Jzvd player for more-game videos that tracks video start and completion once app data has been
 * set; without data it plays untracked.
 */
package com.fenvabex.libpromo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvabex.libpromo.api.MoreGameVideoAppData;
import com.fenvabex.libpromo.tracker.PromoteTracker;

import cn.jzvd.JzvdStd;

/**
 * 更多游戏视频播放器，统计开始播放和播放完成
 */
public class PromoteMoreGameVideoPlayerView extends JzvdStd {

    private MoreGameVideoAppData appData;

    public PromoteMoreGameVideoPlayerView(Context context) {
        super(context);
    }

    public PromoteMoreGameVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoreGameVideoAppData(MoreGameVideoAppData appData) {
        this.appData = appData;
    }

    /**
     * 未播放时开始播放
     */
    public void autoPlayVideo() {
        // Starts only from the idle state, so a video that is playing or paused is not restarted.
        if (state == STATE_NORMAL) {
            startVideo();
        }
    }

    @Override
    public void startVideo() {
        // Tracking after super.startVideo records every start, including manual ones, not only
        // those from autoPlayVideo.
        super.startVideo();
        if (appData != null) {
            PromoteTracker.trackMoreGame().videoStart().extra(appData).start();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (appData != null) {
            PromoteTracker.trackMoreGame().videoComplete().extra(appData).start();
        }
    }
}
