/*
 * Plays a video from the app's assets or from an absolute file path inside this black frame, and
 * can overlay a tappable skip image drawn onto a second surface. A call to play records the path
 * and starts at once if the video surface exists; otherwise the surface-created callback starts it
 * later. When the player is prepared, the video surface is resized to fit the frame while keeping
 * the video's aspect ratio, and then playback starts. Natural completion, a failed start and a tap
 * on the skip image each release the player and report to the Callback.
 */
package wj.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 assets 中的视频，需要使用 surfaceView 播放
 * 并且需要使用 surfaceview 来显示 skipbutton。
 */

public class WJMoviePlayer extends FrameLayout implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener  {
	private SurfaceView surfaceView = null;
	/**
	 * Set and cleared by the video surface's holder callbacks, and read by play to decide whether
	 * to start now or wait.
	 */
	private boolean surfaceCreated = false;
	/**
	 * Set only when pause actually paused a playing player, so resume restarts nothing after an
	 * idle pause.
	 */
	private boolean isPause;

	private MediaPlayer mediaPlayer = null;
	private Callback onCallback = null;
	/**
	 * Kept after play so the surface-created callback can start a deferred or recreated playback
	 * from the same path.
	 */
	private String assetVideoPath = null;
	/**
	 * Created in the constructor, so its posted runnables run on the thread that built this view.
	 */
	private Handler handler = null;

	private SurfaceView surfaceViewSkip = null;
	private boolean surfaceViewSkipCreated = false;
	/**
	 * Stays null until showSkipButtonOnClick runs; while it is null, the root click toggle and
	 * both skip-surface helpers do nothing.
	 */
	private String assetSkipPath = null;
	private int skipButtonWidth = 0;
	private int skipButtonHeight = 0;
	
	/**
	 * Receives each end of playback: natural completion, a failed start, or a tap on the skip
	 * image.
	 */
	public static interface Callback {
		public void onPlayCompleted(WJMoviePlayer moviePlayer);
	}
	
	public void setFullScreen() {
		Point point = WJUtils.getScreenSize();
		setFrame(new Rect(0, 0, point.x, point.y));
	}

	/**
	 * Uses RelativeLayout params, so the rect's left and top become margins inside a
	 * RelativeLayout parent.
	 */
	public void setFrame(Rect rect) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		params.setMargins(rect.left, rect.top, 0, 0);
		setLayoutParams(params);
	}

	public WJMoviePlayer(Context context) { super(context);
		setBackgroundColor(Color.BLACK);
		handler = new Handler();

		surfaceView = new SurfaceView(context);
		// Older platforms need push buffers so that MediaPlayer can render into the surface.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface destroyed.");
				surfaceCreated = false;
			}
			
			public void surfaceCreated(SurfaceHolder holder) {
				WJLog.LOGD("movieplayer surface created.");
				surfaceCreated = true;
				// When the surface is recreated while a player exists, the player is pointed at
				// the new holder instead of being rebuilt.
				if (mediaPlayer != null) {
					Log.d("wjutils", "reset display.");
					mediaPlayer.setDisplay(holder);
				}
				// Starts a play that was requested before the surface existed.
				if (mediaPlayer == null && assetVideoPath != null) {
					Log.d("wjutils", " create mediaPlayer");
					_play(assetVideoPath);
				}
			}
			
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				WJLog.LOGD("movieplayer surface changed.");
			}
		});
		surfaceViewSkip = new SurfaceView(getContext());
		surfaceViewSkip.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				WJLog.LOGD("movieplayer surface skip created.");
				surfaceViewSkipCreated = true;
				// The skip image may be set before this surface exists, so sizing and drawing are
				// repeated once it is created.
				resetSurfaceSkipSize();
				refreshSurfaceSkip();
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			}
			
			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
				WJLog.LOGD("movieplayer surface skip destroyed.");
				surfaceViewSkipCreated = false;
			}

		});
		surfaceViewSkip.setVisibility(INVISIBLE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WJLog.LOGD("root group click" + (surfaceViewSkip != null)+ " " + (assetSkipPath != null));
				// A tap anywhere on the frame shows or hides the skip image, and it is redrawn
				// each time it becomes visible.
				if(surfaceViewSkip != null && assetSkipPath != null){
					surfaceViewSkip.setVisibility(surfaceViewSkip.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
					if(surfaceViewSkip.getVisibility() == VISIBLE) {
						refreshSurfaceSkip();
						surfaceViewSkip.setZOrderMediaOverlay(true);
					}
				}
			}
		});
		// The skip surface is added before the video surface, and both are raised to the
		// media-overlay layer.
		addView(surfaceViewSkip);
		surfaceViewSkip.setZOrderMediaOverlay(true);
		addView(surfaceView);
		surfaceView.setZOrderMediaOverlay(true);
	}

	public void play(String path, Callback callback) {
		isPause = false;
		onCallback = callback;
		// For example, "assets/intro.mp4" becomes "intro.mp4", the name AssetManager expects.
		if (path.startsWith("assets/")) {
			path = path.substring("assets/".length());
		}
		assetVideoPath = path;
		Log.d("WJUtils", "reset play");
		// Any earlier player is dropped, so only one MediaPlayer exists at a time.
		releasePlayer();
		if (surfaceCreated) {
			_play(path);
		} else {
			WJLog.LOGD("movieplayer wait surface created, " + path);
		}
	}

	public void pause(){
		Log.d("wjutils", "pause play. check null. " + (mediaPlayer != null));
        Log.d("wjutils", "pause play. si playing. " + (mediaPlayer != null && mediaPlayer.isPlaying()));
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
			isPause = true;
        }
    }
    public void resume() {
		// The restart waits 800 ms and is skipped if pause never actually paused playback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d("wjutils", "resume ");
				if (mediaPlayer != null && isPause) {
					mediaPlayer.start();
					isPause = false;
				}
			}
		}, 800);
	}

	/**
	 * Requires the video surface to exist, because the display is attached before the source is
	 * set.
	 */
	private void _play(String assetPath) {
		WJLog.LOGD("movieplayer play: " + assetPath);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setDisplay(surfaceView.getHolder());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
		} else {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		mediaPlayer.setScreenOnWhilePlaying(true);
		try {
			// A leading "/" marks a file-system path opened through a Uri; anything else is opened
			// as an asset descriptor.
			if (assetPath.startsWith("/")) {
				//本地路径
				mediaPlayer.setDataSource(getContext(), Uri.parse(assetPath));
			} else {
				//assets路径
				AssetFileDescriptor fileDescriptor = getContext().getAssets().openFd(assetPath);
				mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
				fileDescriptor.close(); // the player keeps its own
			}
			// Preparation runs asynchronously; onPrepared then sizes the surface and starts
			// playback.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			WJLog.LOGE("movieplayer play video error:" + e.getMessage());
			e.printStackTrace();
			onCompletion(mediaPlayer); // nothing to play: the game goes on as after the video
		}
	}

	//进入播放状态
	@Override
	public void onPrepared(MediaPlayer mp) {
		WJLog.LOGD("movieplayer prepared, startplay.");
		// 自适应全屏播放
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		// The larger of the width and height scale factors makes the video fit inside the frame.
		// Example: a 1280x720 video in a 1080x1920 view gives max(1.185, 0.375) = 1.185, so w =
		// 1080, h = ceil(607.5) = 608, l = 0 and t = 656.
		float videoRatio = videoWidth / (float)getWidth();
		videoRatio = Math.max(videoRatio, videoHeight / (float)getHeight());
		int w = (int)Math.ceil(videoWidth / videoRatio);
		int h = (int)Math.ceil(videoHeight / videoRatio);

		int l = (getWidth() - w) / 2;
		int t = (getHeight() - h) / 2;
		surfaceView.getHolder().setFixedSize(w, h);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.setMargins(l, t, 0, 0);
		surfaceView.setLayoutParams(params);
		mp.start();
	}

	//播放过程中出错
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_UNKNOWN, " + what +"," + extra);
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				WJLog.LOGE("movieplayer video play error: MEDIA_ERROR_SERVER_DIED, " + what +"," + extra);
				break;
			default:
				WJLog.LOGE("movieplayer video play error: Other, " + what +"," + extra);
		}
		// Returning false makes MediaPlayer call onCompletion, so an error ends playback the same
		// way a normal finish does.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		WJLog.LOGD("movieplayer video play completion.");
		// Posting the release and callback moves them onto the handler's thread and out of the
		// MediaPlayer callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				releasePlayer();
				if (onCallback != null) {
					onCallback.onPlayCompleted(WJMoviePlayer.this);
				}
			}
		});
	}

	public void releasePlayer() {
		if (mediaPlayer != null) {
			// Nulling the field lets play and the surface callback create a fresh player later.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	//跳过按钮
	public void showSkipButtonOnClick(String asserImagePath, Rect rect){
		// The rect's size becomes the button size, and its left and top place the button within
		// the frame.
		if (asserImagePath.startsWith("assets/")) {
			assetSkipPath =  asserImagePath.substring("assets/".length());
		}else{
			assetSkipPath = asserImagePath;
		}
		skipButtonWidth = rect.width();
		skipButtonHeight = rect.height();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(skipButtonWidth, skipButtonHeight);
		params.setMargins( rect.left, rect.top, rect.right, rect.bottom);
		surfaceViewSkip.setLayoutParams(params);
		resetSurfaceSkipSize();
		refreshSurfaceSkip();
		// A tap on the skip image ends playback at once, calling the callback directly rather than
		// through the handler.
		surfaceViewSkip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				WJLog.LOGD("skip view is clicked.");
				releasePlayer();
				if(onCallback != null) {
					onCallback.onPlayCompleted(WJMoviePlayer.this);
				}
			}
		});
	}

	/**
	 * Matches the surface buffer to the button size so the image is drawn at 1:1.
	 */
	private void resetSurfaceSkipSize() {
		if(surfaceViewSkipCreated && assetSkipPath != null) {
			surfaceViewSkip.getHolder().setFixedSize(skipButtonWidth, skipButtonHeight);
		}
	}

	private void refreshSurfaceSkip(){
		// Draws only once the skip surface exists and an image path is set; the bitmap is scaled
		// into the full button rect.
		if (surfaceViewSkipCreated &&assetSkipPath != null) {
			AssetManager asset = getContext().getAssets();
			try {
				InputStream skipImage = asset.open(assetSkipPath);
				Bitmap bitmap = BitmapFactory.decodeStream(skipImage);
				skipImage.close();
				//清空背景显示透明效果
				surfaceViewSkip.setBackgroundColor(Color.TRANSPARENT);
				SurfaceHolder surfaceHolder = surfaceViewSkip.getHolder();
				surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
				Canvas canvas = surfaceHolder.lockCanvas();
				canvas.drawBitmap(bitmap,
						new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
						new Rect(0, 0, skipButtonWidth, skipButtonHeight), null);
				surfaceHolder.unlockCanvasAndPost(canvas);
				// The bitmap is freed right after posting, because the surface keeps its own copy
				// of the pixels.
				bitmap.recycle();
				WJLog.LOGE("surfaceViewSkip draw finish");
			} catch (IOException e) {
				e.printStackTrace();
				WJLog.LOGE("surfaceViewSkip assetsError: " + e.getMessage());
			}
		}
	}
}
