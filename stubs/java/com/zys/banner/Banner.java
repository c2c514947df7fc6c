package com.zys.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the carousel library com.zys.banner (no served package), with the members libpromo's more-games wall
 * uses: a looping pager on a horizontal RecyclerView whose pages snap to the centre. Once started it moves to the
 * next page every delay time; when it comes to rest on a loop item it jumps to the same real page; it reports page
 * changes and clicks to the {@link OnBannerListener}.
 */
public class Banner extends FrameLayout {

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private BannerAdapter<?, ?> adapter;
    private OnBannerListener<?> listener;
    private long delayTime = 3000;
    private boolean playing;
    private int current = -1;
    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getRealCount() > 1 && current >= 0) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                    @Override
                    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                        int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, targetView);
                        action.update(distance[0], distance[1], calculateTimeForDeceleration(Math.abs(distance[0])),
                                mDecelerateInterpolator);
                    }
                };
                scroller.setTargetPosition(current + 1);
                layoutManager.startSmoothScroll(scroller);
            }
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                View snap = snapHelper.findSnapView(layoutManager);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && snap != null) {
                    settle(layoutManager.getPosition(snap));
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(BannerAdapter<?, ?> adapter) {
        this.adapter = adapter;
        adapter.listener = (OnBannerListener) listener;
        pager.setAdapter(adapter);
        current = -1;
        layoutManager.scrollToPosition(BannerAdapter.SIDE);
        pager.post(() -> settle(BannerAdapter.SIDE));
    }

    public <T> void setOnBannerListener(OnBannerListener<T> listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.listener = (OnBannerListener) listener;
        }
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        playing = true;
        removeCallbacks(loopTask);
        postDelayed(loopTask, delayTime);
    }

    /** The pager rests on position: jump from a loop item to its real page, centred, and report a new page. */
    private void settle(int position) {
        int realCount = adapter == null ? 0 : adapter.getRealCount();
        if (realCount == 0) {
            return;
        }
        int real = BannerUtils.getRealPosition(position, realCount);
        int target = real + BannerAdapter.SIDE;
        View child = layoutManager.getChildAt(0);
        if (target != position || current == -1) {
            int width = child == null ? pager.getWidth()
                    : OrientationHelper.createHorizontalHelper(layoutManager).getDecoratedMeasurement(child);
            layoutManager.scrollToPositionWithOffset(target, (pager.getWidth() - width) / 2);
        }
        boolean changed = current != target;
        current = target;
        if (changed && listener != null) {
            listener.onBannerChanged(real);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(loopTask);
        super.onDetachedFromWindow();
    }
}
