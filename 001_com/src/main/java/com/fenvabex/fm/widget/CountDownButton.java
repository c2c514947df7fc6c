/*
 * A TextView used as a button that can stay hidden for a delay, then counts down showing whole
 * seconds, then switches to a finish text and background. Builder copies its settings into a new
 * instance and calls init, which builds both CountDownTimer objects from them. startDelayShow
 * hides the view and runs the delay timer, whose finish shows the view and calls startCountDown;
 * startCountDown can also be called directly. Two running flags stop a timer from being restarted
 * while it runs, and detaching from the window cancels both timers.
 */
package com.fenvabex.fm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenvabex.utils.LogUtils;

import java.util.Locale;

public class CountDownButton extends TextView {
    /**
     * Milliseconds per second; used as the delay timer's step and to turn remaining milliseconds
     * into whole seconds.
     */
    private static final long BASIC_UNIT = 1000L;
    private static final long DEFAULT_COUNT = BASIC_UNIT * 5L;
    private static final long DEFAULT_INTERVAL = BASIC_UNIT;
    private static final String DEFAULT_COUNT_FORMAT = "%d";
    /**
     * Countdown length and tick step in milliseconds, read once in init when the timer is built.
     */
    private long mCount;
    private long mInterval;
    private boolean mEnableCountDown = true;
    /**
     * Formatted with a long seconds value, so it needs a conversion such as %d that accepts one.
     */
    private String mCountDownFormat = DEFAULT_COUNT_FORMAT;
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mDelayShowCountDownTimer;
    private long mDelayShowCount;
    private boolean mClickableInCountdown;
    private String mCdFinishText;
    private Drawable mCdStartDrawable;
    private Drawable mCdFinishDrawable;
    /**
     * Set by build only when the delay is over 1000 ms: 1000 gives false, 1001 gives true.
     */
    private boolean mEnableDelayShow = false;
    private CountDownListener mCountDownListener;
    /**
     * True from a successful start until onFinish or a stop; the start methods check these to
     * refuse a second start.
     */
    private boolean isCountDownNow;
    private boolean isDelayShowCountDownNow;

    /**
     * Private, so instances come only from Builder, which sets the fields before init runs.
     */
    private CountDownButton(Context context) {
        super(context);
    }

    /**
     * Must run after every field is set, since each timer takes its length and step when it is
     * constructed.
     */
    private void init() {
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        setBackground(mCdFinishDrawable);

        // With the builder defaults, count 0 and interval 1000, this is false and startCountDown
        // only logs an error.
        mEnableCountDown = mCount >= mInterval;
        mCountDownTimer = new CountDownTimer(mCount, mInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: with 4800 ms left the text shows 4. The
                // format uses a fixed locale, not the device default.
                setText(String.format(Locale.CHINA, mCountDownFormat,
                        millisUntilFinished / BASIC_UNIT));
            }

            @Override
            public void onFinish() {
                // The flag is cleared before the listener runs, so the listener's onFinish can
                // start a new countdown without being refused.
                isCountDownNow = false;
                setClickable(true);
                setText(mCdFinishText);
                setBackground(mCdFinishDrawable);

                if (mCountDownListener != null) {
                    mCountDownListener.onFinish();
                }
            }
        };

        // Ticks each second only to log the wait; its onFinish is what reveals the button.
        mDelayShowCountDownTimer = new CountDownTimer(mDelayShowCount,
                BASIC_UNIT) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.I(String.format(Locale.CHINA, "close button will show after %ds." +
                        "", (millisUntilFinished / BASIC_UNIT)));
            }

            @Override
            public void onFinish() {
                isDelayShowCountDownNow = false;
                setVisibility(View.VISIBLE); // also when there is no count to start
                // If the countdown is disabled this only logs an error, leaving the view visible
                // with its previous text.
                startCountDown();
            }
        };
    }

    /**
     * Returns after a log line, not an exception, when the delay is already running, disabled or
     * has no timer.
     */
    public void startDelayShow() {
        if (isDelayShowCountDownNow) {
            LogUtils.W("start delay show countdown failed. countdownTimer is running.");
            return;
        }

        if (!mEnableDelayShow) {
            LogUtils.E("start delay show countdown failed. please make sured " +
                    "delayShowCount > 1000L. ");
            return;
        } else if (mDelayShowCountDownTimer == null) {
            LogUtils.E("start delay show countdown failed. countdownTimer is null. ");
            return;
        }

        // INVISIBLE keeps the view's layout space during the wait; a GONE view is left GONE until
        // the delay ends.
        if (getVisibility() == VISIBLE) {
            setVisibility(View.INVISIBLE);
        }
        isDelayShowCountDownNow = true;
        mDelayShowCountDownTimer.start();
    }

    /**
     * Switches the view to its counting look, starts the timer, then calls the listener's onStart
     * once per successful start.
     */
    public void startCountDown() {
        if (isCountDownNow) {
            LogUtils.W("start countdown failed. countdownTimer is running.");
            return;
        }

        if (!mEnableCountDown) {
            LogUtils.E("start countdown failed. please make sure count > interval. ");
            return;
        } else if (mCountDownTimer == null) {
            LogUtils.E("start countdown failed. countdownTimer is null. ");
            return;
        }
        isCountDownNow = true;
        setText("");
        setBackground(mCdStartDrawable);
        setClickable(mClickableInCountdown);

        if (getVisibility() != VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        mCountDownTimer.start();

        if (mCountDownListener != null) {
            mCountDownListener.onStart();
        }
    }

    /**
     * CountDownTimer.cancel does not run onFinish, so the finish text, background, clickable reset
     * and listener onFinish are skipped.
     */
    public void stopCountdown() {
        if (mCountDownTimer != null && isCountDownNow) {
            mCountDownTimer.cancel();
            isCountDownNow = false;
        }
    }

    private void stopDelayShow() {
        if (mDelayShowCountDownTimer != null && isDelayShowCountDownNow) {
            mDelayShowCountDownTimer.cancel();
            isDelayShowCountDownNow = false;
        }
    }

    public boolean isCountDownNow() {
        return isCountDownNow;
    }

    public boolean isDelayShowCountDownNow() {
        return isDelayShowCountDownNow;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels both timers so their callbacks stop changing a view that has left the window.
        stopCountdown();
        stopDelayShow();
    }

    /**
     * Each setter returns this; each build call gives a new view with its own timers.
     */
    public static class Builder {
        private Context mContext;
        private long mCount;
        /**
         * Only the interval has a non-zero default; count and delay default to 0, which leaves
         * both timers disabled.
         */
        private long mInterval = BASIC_UNIT;
        private String mCountDownFormat = DEFAULT_COUNT_FORMAT;
        private boolean mClickableInCountdown = false;
        private String mCdFinishText = null;
        private Drawable mCdStartDrawable = null;
        private Drawable mCdFinishDrawable = null;
        private CountDownListener mCountDownListener;
        private long mDelayShowCount;

        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder setCount(long count) {
            this.mCount = count;
            return this;
        }

        public Builder setInterval(long interval) {
            this.mInterval = interval;
            return this;
        }

        public Builder setCountDownFormat(String countDownFormat) {
            this.mCountDownFormat = countDownFormat;
            return this;
        }

        public Builder setClickableInCountdown(boolean clickableInCountdown) {
            this.mClickableInCountdown = clickableInCountdown;
            return this;
        }

        public Builder setCdFinishText(String cdFinishText) {
            this.mCdFinishText = cdFinishText;
            return this;
        }

        public Builder setCdStartDrawable(Drawable drawable) {
            this.mCdStartDrawable = drawable;
            return this;
        }

        public Builder setCdFinishDrawable(Drawable drawable) {
            this.mCdFinishDrawable = drawable;
            return this;
        }


        public Builder setCountDownListener(CountDownListener countDownListener) {
            this.mCountDownListener = countDownListener;
            return this;
        }

        public Builder setDelayShowCount(long delayShowCount) {
            this.mDelayShowCount = delayShowCount;
            return this;
        }

        public CountDownButton build() {
            CountDownButton countDownButton = new CountDownButton(mContext);
            countDownButton.mCount = mCount;
            countDownButton.mDelayShowCount = mDelayShowCount;
            countDownButton.mEnableDelayShow = mDelayShowCount > BASIC_UNIT;
            countDownButton.mInterval = mInterval;
            countDownButton.mCountDownFormat = mCountDownFormat;
            countDownButton.mClickableInCountdown = mClickableInCountdown;
            countDownButton.mCdFinishText = mCdFinishText;
            countDownButton.mCdStartDrawable = mCdStartDrawable;
            countDownButton.mCdFinishDrawable = mCdFinishDrawable;
            countDownButton.mCountDownListener = mCountDownListener;

            countDownButton.init();
            return countDownButton;
        }
    }

    /**
     * onStart runs after each successful startCountDown; onFinish only when the timer runs out,
     * not after stopCountdown.
     */
    public interface CountDownListener {
        void onStart();

        void onFinish();
    }
}
