/*
 * ImageView that starts hidden and cycles through promotion icon URLs. setData shows the first
 * icon and, when there are two or more, starts nextIconTask, which loads the next one with Picasso
 * every 3 s. isAvailable turns true after any icon has loaded, so the host can decide when to call
 * show. Hosts stop and restart the cycle with pauseAllRunnable and resumeAllRunnable.
 */
package com.fenvabex.libpromo.ui.widget;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 悬浮的更多游戏按钮，轮流显示小图标
 */
public class PromoteMoreGameButton extends ImageView {

    private static final long ICON_INTERVAL = 3000;
    private List<String> icons;
    private int iconIndex;
    private boolean available;
    /**
     * The task reposts itself after each step, so a single removeCallbacks stops the whole cycle.
     */
    private final Runnable nextIconTask = new Runnable() {
        @Override
        public void run() {
            showIcon(iconIndex + 1);
            postDelayed(this, ICON_INTERVAL);
        }
    };

    public PromoteMoreGameButton(Activity activity) {
        super(activity);
        setScaleType(ScaleType.FIT_CENTER);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /**
     * 大图标或小图标
     */
    public void setStyle(boolean largeIcon) {
        // Converts dp to pixels, so 80 dp at density 2.0 is 160 px. The layout params set in the
        // constructor make getLayoutParams non-null here.
        int size = (int) (getResources().getDisplayMetrics().density * (largeIcon ? 80 : 56));
        getLayoutParams().width = size;
        getLayoutParams().height = size;
        requestLayout();
    }

    public void setData(List<String> icons) {
        this.icons = icons;
        pauseAllRunnable(); // the rotation of the former icons
        // A null or empty list leaves the last icon on screen with the cycle stopped.
        if (icons != null && !icons.isEmpty()) {
            showIcon(0);
            resumeAllRunnable();
        }
    }

    private void showIcon(int index) {
        // The index wraps around, so with 3 icons index 3 becomes 0.
        iconIndex = index % icons.size();
        Picasso.get().load(icons.get(iconIndex)).into(this, new Callback() {
            @Override
            public void onSuccess() {
                // Once true, this stays true. Later load errors are only logged.
                available = true;
            }

            @Override
            public void onError(Exception e) {
                Log.w("PromoteAd", "More game button icon load failed. " + e);
            }
        });
    }

    public void resumeAllRunnable() {
        // Removing first keeps at most one pending task, however often this is called.
        removeCallbacks(nextIconTask);
        if (icons != null && icons.size() > 1) {
            postDelayed(nextIconTask, ICON_INTERVAL);
        }
    }

    public void pauseAllRunnable() {
        removeCallbacks(nextIconTask);
    }

    /**
     * 图标已加载，可以显示
     */
    public boolean isAvailable() {
        return available;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
