/*
 * Plays a full-screen video interstitial ad from the passed PromoteInterstitialData. When the
 * video ends, fails, cannot load or is skipped, it falls back to a static landing page. onCreate
 * checks the data, then builds the video UI, the landing page and the MediaPlayer in that order;
 * the player is bound to a TextureView surface and prepared asynchronously. currentStatus together
 * with the prepared flag forms a small state machine shared by the player callbacks, the surface
 * listener and the lifecycle methods, so pause and resume work whether or not preparation has
 * finished. Two runnables posted on the skip view drive the countdown text and the skip button,
 * and the back key is routed to the skip or landing close button.
 */
package com.fenvabex.libpromo.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.PromoteVideoAttachAd;
import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.PromoteInterstitialData;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * 视频插屏界面
 */
public class PromoteVideoActivity extends BasePromoteActivity {
    /**
     * Playback states held in currentStatus; callbacks and lifecycle methods compare against them
     * to decide whether to prepare, start, pause or do nothing.
     */
    private static final int STATUS_IDLE = -1; // 空闲
    private static final int STATUS_PREPARING = 0; // 初始化
    private static final int STATUS_PREPARED = 1; // 初始化完成
    private static final int STATUS_STARTING = 2; // 开启中
    private static final int STATUS_PLAYING = 3; // 播放中
    private static final int STATUS_BUFFERING = 4; // 缓冲中
    private static final int STATUS_PAUSE = 5; // 暂停
    private static final int STATUS_COMPLETE = 6; // 播放完成，即播放完毕
    /**
     * Set by stopAnyPlayback; none of the later transitions in this class move out of it, because
     * the player field is null from then on.
     */
    private static final int STATUS_RESET = 7; // 已重置，播放器已释放

    /**
     * When true, tapping the landing summary or landing download button finishes the activity
     * before the link opens, except for the "download" link type.
     */
    private boolean clickClose;
    private boolean showVideoSkip; // 是否显示跳过
    /**
     * Milliseconds, compared directly with the player position in countdownTask.
     */
    private long videoSkipDelay; // 跳过延迟
    private HandlerThread mHandlerThread; // 工作线程
    private Handler mWorkerHandler; // 工作handler

    private ObjectAnimator mVideoPageButtonAnimator;
    private ObjectAnimator mLandPageButtonAnimator;

    private PromoteVideoAttachAd videoAttachAd;
    /**
     * Posted 5 s after buffering starts and removed when buffering ends, so a stall longer than
     * that reveals the skip button even when showVideoSkip is false.
     */
    private Runnable timeOutTask = () -> this.skipView.setVisibility(View.VISIBLE);
    private MediaPlayer mMediaPlayer;
    private TextureView textureView;
    private ProgressBar progressBar;
    private TextView skipView;
    private TextView countDownView;
    /**
     * Ticks about once per second on the UI thread, showing whole seconds left; e.g. duration
     * 15000 and position 4200 give 10800 ms, shown as "10".
     */
    private Runnable countdownTask = () -> {
        long position = mMediaPlayer.getCurrentPosition();
        long countdownTime = mMediaPlayer.getDuration() - position;
        countDownView.setText(String.valueOf(countdownTime / 1000));
        // The 300 ms slack lets a once-per-second tick show the button slightly early rather than
        // a second late; with a delay of 5000, a tick at position 4750 already shows it.
        if (showVideoSkip && (position + 300) >= videoSkipDelay) {
            skipView.setVisibility(View.VISIBLE);
        }
        // Rescheduling stops in the last 100 ms; the completion and error listeners also remove
        // any pending tick.
        if (countdownTime > 100) {
            countDownView.postDelayed(this.countdownTask, 1000);
        }
    };
    private int currentStatus;
    /**
     * Lets resumeMediaPlayer tell a pause made during preparation from one made after it.
     */
    private boolean prepared; // prepareAsync has finished
    private long lastClickTime;
    /**
     * Back presses closer than this many milliseconds apart are ignored by onBackKeyClicked.
     */
    private long clickInterval = 600; // 两次点击事件的间隔时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_video);
        Intent intent = getIntent();
        clickClose = intent.getBooleanExtra("clickClose", false);
        PromoteInterstitialData data = (PromoteInterstitialData) intent.getSerializableExtra("data");
        // Missing data or materials finishes the activity before any view, thread or player is set
        // up, so each cleanup step in onDestroy checks for null first.
        if (data == null) {
            Log.w("PromoteAd", "Video inter show failed. Data is null.");
            finish();
            return;
        }
        if (data.getMaterials() == null) {
            Log.w("PromoteAd", "Video inter show failed. Materials is null.");
            finish();
            return;
        }

        // 初始化视频广告
        videoAttachAd = new PromoteVideoAttachAd(this);
        // The landing page close button later calls show() on this same instance.
        videoAttachAd.loadAd();

        mHandlerThread = new HandlerThread("PromoteVideoWorkerHandler");
        mHandlerThread.start();
        // The handler runs on the background looper; onDestroy quits that thread.
        mWorkerHandler = new Handler(mHandlerThread.getLooper());

        // 处理接口返回的 跳过参数
        showVideoSkip = data.isIsVideoSkip();
        // The data gives seconds, e.g. 5 becomes 5000 ms.
        videoSkipDelay = data.getVideoJumpDelay() * 1000L;
        if (PromoteSDK.isDebug()) {
            Log.d("PromoteAd", "Video inter init.");
        }
        // Order matters: initLandingView clones the animator created in initView, and
        // initVideoPlayer comes last so the views and landing page it touches are ready.
        initView(data);
        initLandingView(data);
        initVideoPlayer(data);
        // Code 1000 carries the data here; openUrl sends 1001 and onDestroy sends 1002 through the
        // same manager.
        LocalBroadcastReceiverManager.getInstance().sendMessage(1000, data);
    }

    private void initLandingView(PromoteInterstitialData data) {
        // 初始化落地页
        findViewById(R.id.cl_landing_summary).setOnClickListener(v -> {
            // With clickClose set, non-download links close the activity first; openUrl runs in
            // both cases.
            if (clickClose) {
                // 如果是跳转地址链接
                if (!"download".equals(data.getLinkType())) {
                    finish();
                }
            }
            openUrl(data);
        });
        ((TextView) findViewById(R.id.tv_landing_title)).setText(data.getAppName());
        ((TextView) findViewById(R.id.tv_landing_desc)).setText(data.getMaterials().getDesc());
        // Closing the landing page only calls show() on the attached ad; nothing here finishes the
        // activity.
        findViewById(R.id.tv_landing_close).setOnClickListener(v -> {
            videoAttachAd.show();
        });
        final TextView tvDownload = findViewById(R.id.tv_landing_download);
        tvDownload.setOnClickListener(v -> {
            if (clickClose) {
                // 如果是跳转地址链接
                if (!"download".equals(data.getLinkType())) {
                    finish();
                }
            }
            openUrl(data);
        });
        ImageView imIcon = findViewById(R.id.im_landing_icon);
        Picasso.get().load(data.getIcon()).into(imIcon);
        ImageView imLargeImg = findViewById(R.id.im_large_image);
        Picasso.get().load(data.getMaterials().getPic()).fit().into(imLargeImg);

        // The clone keeps the wobble keyframes and timing but moves them to the landing download
        // button; openLandingPage starts it again when the overlay appears.
        mLandPageButtonAnimator = mVideoPageButtonAnimator.clone();
        mLandPageButtonAnimator.setTarget(tvDownload);
        mLandPageButtonAnimator.start();
    }


    private void initView(PromoteInterstitialData data) {
        // 初始化视频播放UI
        findViewById(R.id.cl_bottom_summary).setOnClickListener(v -> openUrl(data));
        final TextView tvMute = findViewById(R.id.tv_mute);
        tvMute.setOnClickListener(v -> {
            // The view's tag holds the mute state; it starts null, meaning unmuted, and each tap
            // flips tag, volume and icon together.
            if ("muted".equals(tvMute.getTag())) {
                tvMute.setTag(null);
                unMuteVideo();
                // The theme-aware getDrawable overload exists from API 21; older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tvMute.setBackground(getResources().getDrawable(R.drawable.promote_unmute, getTheme()));
                } else {
                    tvMute.setBackground(getResources().getDrawable(R.drawable.promote_unmute));
                }
            } else {
                tvMute.setTag("muted");
                muteVideo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tvMute.setBackground(getResources().getDrawable(R.drawable.promote_mute, getTheme()));
                } else {
                    tvMute.setBackground(getResources().getDrawable(R.drawable.promote_mute));
                }
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(data.getAppName());
        ((TextView) findViewById(R.id.tv_desc)).setText(data.getMaterials().getDesc());
        ImageView imIcon = findViewById(R.id.im_icon);
        Picasso.get().load(data.getIcon()).into(imIcon);

        final TextView tvDownload = findViewById(R.id.tv_download);
        tvDownload.setOnClickListener(v -> openUrl(data));

        TextView tvSkip = findViewById(R.id.tv_skip);
        // Hidden until countdownTask passes the skip delay or the buffering timeout fires.
        tvSkip.setVisibility(View.GONE);
        tvSkip.setOnClickListener(v -> {
            // The countdown is stopped before the player is released because countdownTask reads
            // the player's position and duration.
            stopCountdownTask();
            stopAnyPlayback();
            openLandingPage(data);
            PromoteTracker.trackInter().videoSkip().extra(data).start();
        });

        // Rotation keyframes in degrees: a wobble that settles back to 0 within each one-second
        // cycle, repeated forever.
        mVideoPageButtonAnimator = ObjectAnimator.ofFloat(tvDownload, "rotation",
                0f, -10f, 0f, 10f, -8f, 0f, 8f, 0f, -4f, 0f, 0f);
        mVideoPageButtonAnimator.setDuration(1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // setAutoCancel exists from API 18; it cancels other running animators with the same
            // target and property when this one starts.
            mVideoPageButtonAnimator.setAutoCancel(true);
        }
        mVideoPageButtonAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mVideoPageButtonAnimator.start();
    }

    private void muteVideo() {
        if (mMediaPlayer != null) {
            // Both channels go to 0; with no player yet, or after release, the call does nothing.
            mMediaPlayer.setVolume(0, 0);
        }
    }

    private void unMuteVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(1f, 1f);
        }
    }

    /**
     * The status is set to RESET even when there is no player; nulling the field makes a second
     * call skip the release calls.
     */
    private void stopAnyPlayback() {
        currentStatus = STATUS_RESET;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void openLandingPage(PromoteInterstitialData data) {
        // Shows the landing overlay above the video and restarts the landing button wobble.
        findViewById(R.id.fm_landing_page).setVisibility(View.VISIBLE);
        mLandPageButtonAnimator.start();
    }

    private void openUrl(PromoteInterstitialData data) {
        // The link is opened first, then code 1001 is broadcast with the ad data.
        PromoteUtils.openUrl(data.getAppLink(), data.getLinkType());
        LocalBroadcastReceiverManager.getInstance().sendMessage(1001, data);
    }

    private void initVideoPlayer(PromoteInterstitialData data) {
        // Returning here leaves skipView, progressBar and countDownView unset, which
        // stopCountdownTask allows for.
        if (data.getMaterials() == null ||
                data.getMaterials().getVid() == null) {
            Log.w("PromoteAd", "Video inter init failed. Materials is null.");
            return;
        }
        skipView = findViewById(R.id.tv_skip);
        progressBar = findViewById(R.id.video_buffer_progress_bar);
        countDownView = findViewById(R.id.tv_countdown);
        // Shows "0" until the first countdown tick after onPrepared.
        countDownView.setText("0");

        String videoPath = data.getMaterials().getVid();
        HttpProxyCacheServer proxy = PromoteSDK.getProxy();
        // When the SDK provides a caching proxy, playback goes through its local URL instead of
        // the remote one.
        if (proxy != null) {
            videoPath = proxy.getProxyUrl(videoPath);
        }
        // IDLE tells the surface listener that prepareAsync has not been called yet.
        currentStatus = STATUS_IDLE;

        // Instantiate a new Media Player instance.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Set the listeners for respective events.
        mMediaPlayer.setOnPreparedListener((MediaPlayer mp) -> {
            if (PromoteSDK.isDebug()) {
                Log.d("PromoteAd", "onPrepared...");
            }
            prepared = true;
            // 判断当前状态
            if (currentStatus != STATUS_PAUSE) {
                currentStatus = STATUS_PREPARED;
                // 如果不是 暂停状态
                // 直接开始播放
                startMediaPlayer();
            }
            startCountdownTask();
        });
        mMediaPlayer.setOnCompletionListener((MediaPlayer mp) -> {
            if (PromoteSDK.isDebug()) {
                Log.d("PromoteAd", "onComplete...");
            }
            // 设置播放状态为 完成
            currentStatus = STATUS_COMPLETE;
            // Same teardown order as the skip button: stop ticks, release the player, show the
            // landing page, then record completion.
            stopCountdownTask();
            stopAnyPlayback();
            openLandingPage(data);
            // 统计播放完成
            trackCompleteEvent(data);
        });
        mMediaPlayer.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
            Log.w("PromoteAd", "Video inter play video error." + what + " " + extra);
            // Same teardown as completion, but no completion event is tracked.
            currentStatus = STATUS_COMPLETE;
            stopCountdownTask();
            stopAnyPlayback();
            openLandingPage(data);
            return false;
        });
        mMediaPlayer.setOnInfoListener((MediaPlayer mp, int what, int extra) -> {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    // Buffering shows the progress bar and arms the 5 s skip timeout; rendering
                    // start or buffering end cancels both.
                    currentStatus = STATUS_BUFFERING;
                    if (PromoteSDK.isDebug()) {
                        Log.d("PromoteAd", "media start buffering... ");
                    }
                    showBufferingDialog();
                    break;
                // The first rendered frame counts as playing and clears the initial buffering
                // indicator shown at the end of initVideoPlayer.
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (PromoteSDK.isDebug()) {
                        Log.d("PromoteAd", "media start rendering... ");
                    }
                    currentStatus = STATUS_PLAYING;
                    hideBufferingDialog();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    currentStatus = STATUS_PLAYING;
                    if (PromoteSDK.isDebug()) {
                        Log.d("PromoteAd", "media end buffering... ");
                    }
                    hideBufferingDialog();
                    break;
            }
            return false;
        });

        try {
            mMediaPlayer.setDataSource(videoPath);
        } catch (IOException e) {
            Log.w("PromoteAd", "Video inter init failed. ", e);
            // as on a play error: no video, the landing page
            stopAnyPlayback();
            openLandingPage(data);
            return;
        }

        textureView = findViewById(R.id.video_player);
        // If the surface already exists, preparation starts now; otherwise the listener below
        // starts it once the surface arrives.
        if (textureView.isAvailable()) {
            mMediaPlayer.setSurface(new Surface(textureView.getSurfaceTexture()));
            prepareMediaPlayer();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    if (PromoteSDK.isDebug()) {
                        Log.d("PromoteAd", "onSurfaceTextureAvailable...");
                    }
                    if (mMediaPlayer == null) {
                        return;
                    }
                    mMediaPlayer.setSurface(new Surface(surface));

                    // IDLE means prepare was waiting for the surface; PREPARED means onPrepared
                    // ran but start was waiting; any other status needs no action here.
                    if (currentStatus == STATUS_IDLE) {
                        prepareMediaPlayer();
                    } else if (currentStatus == STATUS_PREPARED) {
                        startMediaPlayer();
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    if (PromoteSDK.isDebug()) {
                        Log.d("PromoteAd", "onSurfaceTextureDestroyed...");
                    }
                    // The player is paused because it has lost its output. Returning false leaves
                    // releasing the SurfaceTexture to the app rather than to TextureView.
                    pauseMediaPlayer();
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }
        // The progress bar stays visible until rendering starts, and the skip timeout is armed
        // from here too.
        showBufferingDialog();
    }

    private void startCountdownTask() {
        // Removing before posting keeps a single chain of ticks if this runs more than once.
        skipView.removeCallbacks(countdownTask);
        skipView.post(countdownTask);
    }

    private void stopCountdownTask() {
        // 视频未初始化时 skipView 为空
        if (skipView == null) {
            return;
        }
        skipView.removeCallbacks(countdownTask);
    }

    private void hideBufferingDialog() {
        progressBar.setVisibility(View.GONE);
        // Cancels the pending skip timeout so a short stall does not reveal the skip button.
        skipView.removeCallbacks(timeOutTask);
    }

    private void showBufferingDialog() {
        progressBar.setVisibility(View.VISIBLE);
        // The timeout is posted on skipView so hideBufferingDialog can remove it from the same
        // view.
        skipView.postDelayed(timeOutTask, 5000);
    }

    private void trackCompleteEvent(PromoteInterstitialData data) {
        PromoteTracker.trackInter().videoComplete().extra(data).start();
    }

    /**
     * 主要用于 初始化资源
     */
    private void prepareMediaPlayer() {
        // onPrepared will later see PREPARING, or PAUSE if the activity paused meanwhile.
        currentStatus = STATUS_PREPARING;
        if (PromoteSDK.isDebug()) {
            Log.d("PromoteAd", "prepareMediaPlayer " + currentStatus);
        }
        mMediaPlayer.prepareAsync();
    }

    /**
     * 真正的开始播放
     */
    private void startMediaPlayer() {
        if (PromoteSDK.isDebug()) {
            Log.d("PromoteAd", "startMediaPlayer " + currentStatus);
        }
        if(mMediaPlayer == null) {
            return;
        }
        // Only PREPARED leads to start; e.g. a call while the status is PAUSE does nothing,
        // leaving the start to resumeMediaPlayer.
        if (currentStatus == STATUS_PREPARED) {
            currentStatus = STATUS_STARTING;
            mMediaPlayer.start();
        }
    }

    /**
     * 暂停之后回到播放.
     * 会直接开始播放
     */
    private void resumeMediaPlayer() {
        if (PromoteSDK.isDebug()) {
            Log.d("PromoteAd", "resumeMediaPlayer " + currentStatus);
        }
        if (mMediaPlayer == null) {
            return;
        }
        // IDLE, PREPARING, PLAYING, COMPLETE and RESET fall through, so the first onResume after
        // onCreate, with status IDLE or PREPARING, does nothing.
        if (currentStatus == STATUS_PREPARED ||
                currentStatus == STATUS_STARTING ||
                currentStatus == STATUS_BUFFERING ||
                currentStatus == STATUS_PAUSE) {
            // 只有 当 当前状态为以下4个状态之一时才准许直接播放
            if (!prepared) {
                // paused while still preparing: onPrepared starts it
                currentStatus = STATUS_PREPARING;
                return;
            }
            currentStatus = STATUS_STARTING;
            // While the surface is missing, the status stays STARTING and the call repeats every
            // 200 ms until the surface is available.
            if (!textureView.isAvailable()) {
                // 等待 Surface准备 就绪之后才能播放
                textureView.postDelayed(() -> resumeMediaPlayer(), 200);
            } else {
                mMediaPlayer.start();
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pauseMediaPlayer() {
        if(mMediaPlayer == null) {
            return;
        }
        if (PromoteSDK.isDebug()) {
            Log.d("PromoteAd", "pauseMediaPlayer "+ currentStatus);
        }
        // Before start the player is not running, so only the status changes; afterwards
        // MediaPlayer.pause is also called.
        if (currentStatus == STATUS_PREPARING ||
                currentStatus == STATUS_PREPARED) {
            // 当 当前是加载资源 或 准备好资源时，
            currentStatus = STATUS_PAUSE;
            // 这里是把状态改成 暂停，原因是因为 当这2个状态的时候，
            // MediaPlayer是处于空闲的
        } else if (currentStatus == STATUS_STARTING ||
                currentStatus == STATUS_PLAYING ||
                currentStatus == STATUS_BUFFERING) {

            currentStatus = STATUS_PAUSE;
            mMediaPlayer.pause();
        }
    }

    private void resumeAnim() {
        // Animator pause and resume exist from API 19; older devices cancel and later restart the
        // animation from its beginning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mLandPageButtonAnimator != null) {
                mLandPageButtonAnimator.resume();
            }
            if (mVideoPageButtonAnimator != null) {
                mVideoPageButtonAnimator.resume();
            }
        } else {
            if (mLandPageButtonAnimator != null) {
                mLandPageButtonAnimator.start();
            }
            if (mVideoPageButtonAnimator != null) {
                mVideoPageButtonAnimator.start();
            }
        }
    }

    private void pauseAnim() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mLandPageButtonAnimator != null) {
                mLandPageButtonAnimator.pause();
            }
            if (mVideoPageButtonAnimator != null) {
                mVideoPageButtonAnimator.pause();
            }
        } else {
            if (mLandPageButtonAnimator != null) {
                mLandPageButtonAnimator.cancel();
            }
            if (mVideoPageButtonAnimator != null) {
                mVideoPageButtonAnimator.cancel();
            }
        }
    }

    /**
     * Used only at destroy, so that no infinite animator keeps running after the activity is gone.
     */
    private void stopAnyAnim() {
        if (mLandPageButtonAnimator != null) {
            mLandPageButtonAnimator.cancel();
        }
        if (mVideoPageButtonAnimator != null) {
            mVideoPageButtonAnimator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PromoteUtils.hideWindowNavigationBar(getWindow());
        // Also runs right after onCreate, where resumeMediaPlayer finds IDLE or PREPARING and
        // leaves preparation to its callbacks.
        resumeMediaPlayer();
        resumeAnim();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing before onPrepared only marks the status, so preparation finishes but playback
        // waits for onResume.
        pauseMediaPlayer();
        pauseAnim();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup step checks for null, so this also holds when onCreate returned early.
        stopAnyPlayback();
        stopCountdownTask();
        stopAnyAnim();
        if (mHandlerThread != null) {
            // Ends the worker thread's looper so the thread can exit.
            mHandlerThread.quit();
        }
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacksAndMessages(null);
        }
        // Sent even when onCreate finished early for missing data.
        LocalBroadcastReceiverManager.getInstance().sendMessage(1002, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Hides the navigation bar again whenever the window regains focus, since it can
            // reappear while focus is elsewhere.
            PromoteUtils.hideWindowNavigationBar(getWindow());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so it never closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyClicked();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void onBackKeyClicked() {
        // E.g. with a 600 ms interval, a press at 1000 and another at 1500 ignores the second
        // (1000 < 900 is false); a press at 1700 is accepted.
        if (lastClickTime < System.currentTimeMillis() - clickInterval) {
            lastClickTime = System.currentTimeMillis();
            // On the landing page, back acts as its close button; otherwise it acts as skip, even
            // while the skip button is hidden.
            if (findViewById(R.id.fm_landing_page).getVisibility() == View.VISIBLE) {
                findViewById(R.id.tv_landing_close).performClick();
            } else {
                findViewById(R.id.tv_skip).performClick();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent still returns the first intent and the ad keeps
        // its original data.
        super.onNewIntent(intent);
    }
}
