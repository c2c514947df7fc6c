/*
 * Connects a game engine, either a native library reached through JNI or Unity, to the Android
 * activity that hosts it. The engine sends one-way commands through cpp_actionvoid or
 * cpp_actionvoid_callback, which queue a Message on a Handler built by start, so handleMessage
 * runs them one at a time on that handler's thread. It asks for immediate string answers through
 * cpp_action_retstring. Replies and events go back through callbackPlatform, which offers each one
 * to a subclass hook before routing it to Unity or to the native cppcallback. Most state is static
 * and shared (activity, interface, handler, reply tags); start sets it and onDestroy clears the
 * activity and interface, so nearly every static helper must run between those two calls.
 */
package wj.utils;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenvabex.libcamera.ICameraToGameCallBack;
import com.fenvabex.libcamera.FenvabexCamera;
import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteMoreGameAd;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.tracker.PromoteMoreGameEntryTrackerCreator;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.utils.DownloadUtils;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.GameChannel;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.ToastUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.runtime.Permission;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;
import com.fenvabex.utils.widget.NoNavigationDialog;
import com.libiitech.LBTalking;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.base.R;

/**
 * Abstract bridge kept as a single instance by start. It implements Handler.Callback so queued
 * engine commands arrive in handleMessage, and WJMoviePlayer.Callback so playVideo can learn when
 * a clip ends. Subclasses supply store, purchase and lifecycle behaviour.
 */
public abstract class WJUtils implements Handler.Callback, WJMoviePlayer.Callback {
    protected static final String A4399_IAP_SYNC_SERVER = "http://iap.vendor.example/m4399";
    /**
     * Action ids form a numeric protocol with the engine, so their values must match the engine
     * side. The one-way ids (ACTION_VOID/_ACTION_VOID) are dispatched in handleMessage and the
     * string ids (ACTION_RETSTR/_ACTION_RETSTR) in cpp_action_retstring, so the two groups can
     * reuse numbers. Some ids are shared on purpose or by alias: 126 is both channel-name
     * constants, and 7000 is both _ACTION_VOID_PLATFORM_GAME_PROMO and
     * _ACTION_VOID_SHOW_FEED_LIST_AD.
     */
    private static final int ACTION_GET_PRAISE_REWARD_PARAMS = 148;
    private static final int ACTION_IOS_SAVEPHOTO_TO_ALBUM = 34;
    protected static final int ACTION_RETSTR_ADCOLONY_IS_READY = 52;
    public static final int ACTION_RETSTR_GET_ALBUM_PATH = 5;
    public static final int ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE = 107;
    public static final int ACTION_RETSTR_GET_DEVICE_MODEL = 26;
    private static final int ACTION_RETSTR_GET_DEVICE_ORIENTATION = 38;
    protected static final int ACTION_RETSTR_GET_DEVICE_OS_FULLNAME = 106;
    private static final int ACTION_RETSTR_GET_DEVICE_OS_VERSION = 72;
    private static final int ACTION_RETSTR_GET_DEVICE_TYPE = 33;
    public static final int ACTION_RETSTR_GET_IDFA_ORIGINAL = 105;
    public static final int ACTION_RETSTR_GET_IDFV_ORIGINAL = 112;
    private static final int ACTION_RETSTR_GET_IFA = 65;
    private static final int ACTION_RETSTR_GET_FENVABEX_CHANNEL_NAME = 126;
    private static final int ACTION_RETSTR_GET_MAC = 66;
    public static final int ACTION_RETSTR_GET_THISAPP_VERSION_NAME = 18;
    private static final int ACTION_RETSTR_GET_UDID = 67;
    private static final int ACTION_RETSTR_IOS_CACHE_PATH = 44;
    private static final int ACTION_RETSTR_TEMPORARY_PATH = 40;
    protected static final int ACTION_VOID_ADCOLONY_PLAY_VIDEO = 51;
    public static final int ACTION_VOID_AWARD_SHOW_DIALOG = 29;
    public static final int ACTION_VOID_CALLBACK_DIALOG_3BUTTONS = 27;
    public static final int ACTION_VOID_CALLBACK_DIALOG_OK = 7;
    public static final int ACTION_VOID_CALLBACK_DIALOG_YESNO = 3;
    public static final int ACTION_VOID_CALLBACK_TALKING_START_PLAY = 47;
    public static final int ACTION_VOID_CALLBACK_TALKING_START_RECORD = 45;
    protected static final int ACTION_VOID_CHARTBOOST = 31;
    public static final int ACTION_VOID_CONFIRM_QUIT = 16;
    public static final int ACTION_VOID_DIALOG_HIDE_WAITING = 10;
    public static final int ACTION_VOID_DIALOG_SHOW_WAITING = 9;
    public static final int ACTION_VOID_GAME_INIT_COMPLETE = 14;
    private static final int ACTION_VOID_IOS_SHARE_PHOTO = 71;
    public static final int ACTION_VOID_OPEN_URL = 1;
    public static final int ACTION_VOID_RESCAN_ALBUM = 6;
    public static final int ACTION_VOID_RESCAN_MEDIA_FILE = 17;
    public static final int ACTION_VOID_SENDMAIL = 2;
    public static final int ACTION_VOID_SHOWINFO = 4;
    public static final int ACTION_VOID_TALKING_STOP_PLAYING = 48;
    public static final int ACTION_VOID_TALKING_STOP_RECORD = 46;
    private static final int ACTION_VOID_UMENG = 43;
    public static final int ACTION_VOID_UPLOAD_PHOTO_FACEBOOK = 8;
    /**
     * String orientation codes. The built-in string answer for
     * ACTION_RETSTR_GET_DEVICE_ORIENTATION is "0", the same as the unknown code.
     */
    private static final String DEVICE_ORIENTATION_FACEDOWN = "2";
    private static final String DEVICE_ORIENTATION_FACEUP = "1";
    private static final String DEVICE_ORIENTATION_LandscapeLeft = "3";
    private static final String DEVICE_ORIENTATION_LandscapeRight = "4";
    private static final String DEVICE_ORIENTATION_Portrait = "5";
    private static final String DEVICE_ORIENTATION_PortraitUpsideDown = "6";
    private static final String DEVICE_ORIENTATION_UNKNOWN = "0";
    /**
     * Dialog ids are keys into dialogCacheMap and pick the builder in createDialog. They are
     * numbered apart from the action ids, so DIALOG_ID_CONFIRM_QUIT sharing 6 with
     * ACTION_VOID_RESCAN_ALBUM has no effect.
     */
    private static final int DIALOG_ID_CONFIRM_QUIT = 6;
    private static final int DIALOG_ID_OK_NO_TITLE = 4;
    private static final int DIALOG_ID_OK_TITLE = 3;
    private static final int DIALOG_ID_WAITING = 5;
    private static final int DIALOG_ID_YESNO_NO_TITLE = 2;
    private static final int DIALOG_ID_YESNO_TITLE = 1;
    protected static final String HUAWEI_IAP_SYNC_SERVER = "http://iap.vendor.example/huawei";
    private static final String IAP_FILE_NAME = "productInfo.plist";
    private static final String IAP_FOLDER_PATH = "store";
    /**
     * Aspect factor used by start to letterbox tall screens: the long side becomes short side
     * times 1.77, cut to an int. For a 1080-wide portrait screen the height becomes 1911.
     */
    private static final float RATIO = 1.77f;
    /**
     * Activity request codes. onActivityResult here reacts only to REQUEST_CODE_SHARE_PHOTO; the
     * others are for subclasses.
     */
    public static final int REQUEST_CODE_GOOGLEPLAY_IAB = 3002;
    public static final int REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM = 3003;
    public static final int REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA = 3004;
    public static final int REQUEST_CODE_SHARE_PHOTO = 3005;
    /**
     * Yes/no strings sent back to the engine, both for boolean queries in cpp_action_retstring and
     * for yes/no dialog answers.
     */
    protected static final String RET_N = "N";
    protected static final String RET_Y = "Y";
    /**
     * callbackWithNotification passes this as the error argument, which marks the reply as a named
     * notification.
     */
    private static final int _ACTION_BACK_WITH_NOTIFICATION = 56;
    public static final int _ACTION_REGISTER_NOTIFICATION = 123;
    protected static final int _ACTION_RETSTR_ADS_REALLY_VISIBLE = 57;
    protected static final int _ACTION_RETSTR_ADS_VISIBLE = 36;
    protected static final int _ACTION_RETSTR_BACK_PRESSED = 32;
    private static final int _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE = 64;
    private static final int _ACTION_RETSTR_CHECK_WIFI_AVAILABLE = 104;
    protected static final int _ACTION_RETSTR_GET_ADS_REAL_SIZE = 102;
    private static final int _ACTION_RETSTR_GET_ANDROID_PACKAGENAME = 73;
    protected static final int _ACTION_RETSTR_GET_APK_SIGNATURES = 77;
    private static final int _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES = 28;
    public static final int _ACTION_RETSTR_GET_FENVABEX_CHANNEL = 126;
    protected static final int _ACTION_RETSTR_GET_LOCALIZED_STR = 114;
    protected static final int _ACTION_RETSTR_GET_MOREGAME_ENABLED = 79;
    protected static final int _ACTION_RETSTR_GET_PLATFORM_STORE_NAME = 78;
    private static final int _ACTION_RETSTR_GET_SP_ALL_KEY = 147;
    protected static final int _ACTION_RETSTR_GET_SYSTEM_LANGUAGE = 113;
    public static final int _ACTION_RETSTR_GET_SYSTEM_LOCALE = 131;
    protected static final int _ACTION_RETSTR_GET_TIME_ZONE = 111;
    /**
     * Permission actions: 6000 answers at once whether permissions are held, 6001 asks for them,
     * and the answer comes back under 6002.
     */
    private static final int _ACTION_RETSTR_HAS_PERMISSION = 6000;
    public static final int _ACTION_RETSTR_INTERSTITIAL_READY = 118;
    protected static final int _ACTION_RETSTR_ISADSREMOVED = 39;
    public static final int _ACTION_RETSTR_IS_OFFERWALL_READY = 93;
    public static final int _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION = 136;
    public static final int _ACTION_RETSTR_LOCALE_COUNTRY_CODE = 134;
    private static final int _ACTION_RETSTR_REVIEW_STATUS = 151;
    protected static final int _ACTION_RETSTR_SYSTEM_UPTIME = 80;
    public static final int _ACTION_VOID_CALLBACK_ADCOLONY_REWARD = 53;
    public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START = 54;
    public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP = 55;
    public static final int _ACTION_VOID_CALLBACK_ADS_CLICK = 122;
    private static final int _ACTION_VOID_CALLBACK_ARCAMERA = 30;
    private static final int _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED = 76;
    public static final int _ACTION_VOID_CALLBACK_FEEDLIST_HIDE = 142;
    public static final int _ACTION_VOID_CALLBACK_FEEDLIST_SHOW = 141;
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO = 10007;
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO_FAILED = 10009;
    public static final int _ACTION_VOID_CALLBACK_GETUSERINFO_SUCCESS = 10008;
    public static final int _ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS = 109;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE = 11;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_FAIL = 129;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE = 10001;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_FAILED = 10003;
    public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_SUCCESS = 10002;
    private static final int _ACTION_VOID_CALLBACK_INAPP_RESTORE = 37;
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_FAIL = 121;
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_START = 119;
    public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_STOP = 120;
    public static final int _ACTION_VOID_CALLBACK_LOGIN = 10004;
    public static final int _ACTION_VOID_CALLBACK_LOGIN_FAILED = 10006;
    public static final int _ACTION_VOID_CALLBACK_LOGIN_SUCCESS = 10005;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_CLOSE = 69;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_DATA_READY = 144;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_SELECTED = 70;
    public static final int _ACTION_VOID_CALLBACK_MOREGAME_SHOW = 68;
    public static final int _ACTION_VOID_CALLBACK_OFFERWALL = 91;
    public static final int _ACTION_VOID_CALLBACK_PAUSE_SOUND = 94;
    protected static final int _ACTION_VOID_CALLBACK_PLAY_VIDEO = 90;
    private static final int _ACTION_VOID_CALLBACK_REQUEST_PERMISSION = 6002;
    public static final int _ACTION_VOID_CALLBACK_RESUME_SOUND = 95;
    public static final int _ACTION_VOID_CALLBACK_SUBSCRIPTION = 127;
    private static final int _ACTION_VOID_CANDY_STORY = 75;
    public static final int _ACTION_VOID_CHECK_IAP_PURCHASE_FINISH = 137;
    public static final int _ACTION_VOID_CHECK_OFFERWALL_REWARD = 96;
    public static final int _ACTION_VOID_CHECK_SUBSRIPTION = 128;
    public static final int _ACTION_VOID_FIRST_TIME_RATE = 124;
    private static final int _ACTION_VOID_FORPARENTS_SHOW_DIALOG = 63;
    public static final int _ACTION_VOID_GIFT_CODE_SHOW_DIALOG = 108;
    protected static final int _ACTION_VOID_HIDE_ADS = 13;
    public static final int _ACTION_VOID_HIDE_FEEDLIST = 140;
    public static final int _ACTION_VOID_HIDE_FEED_LIST_AD = 7001;
    protected static final int _ACTION_VOID_HIDE_HUAWEI_SIGNIN_BUTTON = 116;
    protected static final int _ACTION_VOID_HUAWEI_SYNC_IAP = 110;
    public static final int _ACTION_VOID_FENVABEX_CROSS_INTERSTITIAL = 135;
    private static final int _ACTION_VOID_LOCAL_NOTIFI_ADD = 50;
    private static final int _ACTION_VOID_LOCAL_NOTIFI_CLEARALL = 49;
    public static final int _ACTION_VOID_MOREGAME_BUTTON_CLICK = 146;
    public static final int _ACTION_VOID_MOREGAME_BUTTON_SHOW = 145;
    public static final int _ACTION_VOID_MOREGAME_HIDE_BUTTON = 20;
    private static final int _ACTION_VOID_MOREGAME_SET_FOLDER = 24;
    public static final int _ACTION_VOID_MOREGAME_SHOW_BUTTON = 19;
    protected static final int _ACTION_VOID_MOREGAME_SHOW_DIALOG = 25;
    protected static final int _ACTION_VOID_MOREGAME_UPDATE = 21;
    protected static final int _ACTION_VOID_PLATFORM_GAME_PROMO = 7000;
    protected static final int _ACTION_VOID_PREPARE_ADS_FULLSCREEN = 41;
    protected static final int _ACTION_VOID_RATE_CHECK_ONSTARTUP = 22;
    protected static final int _ACTION_VOID_RATE_PROMPT = 23;
    protected static final int _ACTION_VOID_REMOVE_ADS = 35;
    private static final int _ACTION_VOID_REMOVE_UNUSED_TEXTURES = 15;
    private static final int _ACTION_VOID_REQUEST_PERMISSION = 6001;
    public static final int _ACTION_VOID_RICH_SHARE_PHOTO = 125;
    protected static final int _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON = 89;
    protected static final int _ACTION_VOID_SHOW_ADS = 12;
    protected static final int _ACTION_VOID_SHOW_ADS_FULLSCREEN = 42;
    public static final int _ACTION_VOID_SHOW_FEEDLIST = 139;
    public static final int _ACTION_VOID_SHOW_FEED_LIST_AD = 7000;
    protected static final int _ACTION_VOID_SHOW_HUAWEI_SIGNIN_BUTTON = 115;
    public static final int _ACTION_VOID_SHOW_OFFERWALL = 92;
    public static final int _ACTION_VOID_SHOW_SHOW_SUBSCRIPTION_INFO = 130;
    public static final int _ACTION_VOID_UI_IMPACT_FEEDBACK = 133;
    public static final int _ACTION_VOID_USE_REPLACEMENT_INTERSTITIAL = 143;
    protected static final int _ACTION_VOID_VIBRATE = 117;
    /**
     * Negative ids that onPause and onResume send to Unity as the error argument to report moving
     * to the background or foreground.
     */
    public static final int _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND = -1000;
    public static final int _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND = -1001;

    /**
     * Set by start and set to null by onDestroy. Static helpers such as alert, getMetaData and
     * isLandscape dereference these with no null check.
     */
    public static WJUtilsInterface activityInterface;
    public static Activity activityObj;
    /**
     * Built in start on the calling thread's looper. cpp_actionvoid_callback, showMsgDialog,
     * callRating and the MediaStore save all post to it, so it must exist before any of them run.
     */
    protected static Handler handler;
    /**
     * Set by onPause and cleared at the very end of onResume. Because of this, onResume reports a
     * foreground event only after a real pause, not on the first resume.
     */
    private static boolean isPaused;
    /**
     * Tag taken from the camera command's own message. mCameraToGameCallBack replies to it, so the
     * photo path reaches the request that opened the camera.
     */
    private static int lastCallbackArCameraTag = -1;
    /**
     * Tag of the most recent engine command, written when the command is queued rather than when
     * it runs. call_cpp_back(String), the dialog answers, login, user-info and permission replies
     * all reuse it. The starting value -1 makes call_cpp_back(String) drop its reply.
     */
    private static int lastCallbackTag = -1;
    /**
     * Saved from msg.arg1 when a purchase command is handled. The iap* result methods reply to
     * this tag even if other commands have arrived since.
     */
    private static int lastIapCallbackTag = -1;
    /**
     * Filled in asynchronously by getPraiseRewardParam. It stays null until a good response
     * arrives, and cpp_action_retstring answers "" in the meantime.
     */
    private static String praiseRewardedParam;
    /**
     * Both are set the first time the engine sends its native version through
     * cpp_action_retstring; nativeIsV2 and isNewNativeCode read them.
     */
    private static String sNativeVersion;
    private static boolean sNewNativeCode;
    private static WJUtils singleInstance;
    /**
     * True from showSplashView until the fade-out begins. callRating checks it to delay rating
     * prompts while the splash is up.
     */
    private static boolean splashIsShowing;
    private static long splashStartTime;
    /**
     * Holds at most one dialog per dialog id, which lets showDialog replace it and hideDialog find
     * it. clearDialog empties the map on every pause.
     */
    private static HashMap<Integer, Dialog> dialogCacheMap = new HashMap<Integer, Dialog>();
    /**
     * One worker thread, so media-store saves started by scanMediaFile run in order, one at a
     * time, and off the handler thread.
     */
    private static Executor mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private String lastARDialogPromptParams;
    /**
     * Most recent player made by playVideo. onPause and onResume pause and resume it through
     * pausePlayVideo and resumePlayVideo.
     */
    private WJMoviePlayer player;


    /**
     * Gives true only when the engine reported exactly "2". A null, empty, "0" or any other value
     * gives false.
     */
    protected boolean nativeIsV2() {
        return !TextUtils.isEmpty(sNativeVersion) && !"0".equals(sNativeVersion) && "2".equals(sNativeVersion);
    }

    protected String getNativeVersion() {
        return sNativeVersion;
    }

    /**
     * True once the engine has identified itself with
     * _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION. Before that, the native side is treated as
     * older code.
     */
    protected boolean isNewNativeCode()  {
        return sNewNativeCode;
    }

    /**
     * Wall-clock milliseconds stamped at the start of onPause and onResume, for subclasses to
     * compare.
     */
    protected long onPausedTime;
    protected long onResumeTime;
    private RelativeLayout relativeLayout;

    /**
     * Controls whether more-game shown and closed events go to the engine. start turns it on for
     * Unity, and the native engine turns it on with _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON.
     */
    private boolean isMoreGameEventCallbackEnabled = false;
    /**
     * Computed once in start from the channel meta-data. actionSend reads it to decide whether to
     * rewrite store links in shared text.
     */
    private boolean isForeignChannel;

    /**
     * Must run once before any engine call and after the activity's content view is set, because
     * it reads the content view's first child. The order matters. Statics and the singleton come
     * first, then the overlay layer, then the handler, and only then onActivityCreate, so the
     * subclass hook already sees both the handler and getAbsLayout.
     */
    public void start(WJUtilsInterface actIntf) {
        singleInstance = this;
        activityInterface = actIntf;
        activityObj = actIntf.getActivity();
        if (activityInterface.isUnity()) {
            WJLog.LOGD("start...for Unity.");
        }
        else {
            WJLog.LOGD("start...for Cocos.");
        }

        if (activityInterface.isUnity()) {
            isMoreGameEventCallbackEnabled = true;
        }

        // Starts the OpenUDID sync early. Until it finishes, the UDID queries in
        // cpp_action_retstring may see null and answer "".
        OpenUDID_manager.sync(activityObj);

        ViewGroup decorView = activityObj.findViewById(android.R.id.content);
        // The cast assumes the content view's first child is a FrameLayout. Any other root layout
        // throws ClassCastException here.
        final FrameLayout frameLayout = (FrameLayout) decorView.getChildAt(0);

        // Overlay drawn over the engine view. The splash, video players and subclass views added
        // through getAbsLayout all live here, and onWindowFocusChanged raises it to the front
        // again.
        relativeLayout = new RelativeLayout(activityObj);
        relativeLayout.setTag("view_frame");
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(relativeLayout);
        if (!activityInterface.isUnity()) {
            // On tall screens, letterbox the game layer to a 16:9-like ratio unless the game adapts itself.
            if (isAllScreenDevice(activityInterface.getActivity()) && !MetaDataUtils.getBooleanValue("game_adaptive_all_screen") ) {
                LogUtils.D("is all screen device.");
                DisplayMetrics dm = ActivityUtils.getScreenMetrics();
                int w = dm.widthPixels;
                int h = dm.heightPixels;
                // In landscape the width is trimmed instead. A 2340x1080 screen gives a width of
                // 1080*1.77 = 1911, so the layer becomes 1911x1080, centred.
                if (w > h) {
                    w = (int) (h * RATIO);
                } else {
                    h = (int) (w * RATIO);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.gravity = Gravity.CENTER;
                relativeLayout.setLayoutParams(params);
            }
        }

        handler = new Handler(this); // the engine's commands go to this bridge, not to one of an earlier game activity

        // Called after the handler exists, so subclass setup code can already queue engine
        // messages or post delayed work.
        onActivityCreate();
        PromoteMoreGameAd.initMoreGameAd(getActivity());
        PromoteMoreGameAd.getInstance().loadAd();
        // The listener forwards more-game events with tag 0 and the action id in the error
        // argument. They are sent only while isMoreGameEventCallbackEnabled is on.
        PromoteMoreGameAd.getInstance().setPromoteAdListener(new IPromoteAdListener.PromoteAdDefaultListener() {
            @Override
            public void onShown() {
                super.onShown();
                if (isMoreGameEventCallbackEnabled) {
                    call_cpp_back(0, "", _ACTION_VOID_CALLBACK_MOREGAME_SHOW);
                }
            }

            @Override
            public void onClose() {
                super.onClose();
                if (isMoreGameEventCallbackEnabled) {
                    call_cpp_back(0, "", _ACTION_VOID_CALLBACK_MOREGAME_CLOSE);
                }
            }
        });

        FenvabexCamera.getInstance().init(getActivity());
        isForeignChannel = GameChannel.isForeignChannel(MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
        DownloadUtils.cleanUpDownloadDic();
        // The update check waits 10 seconds so it does not compete with startup. It runs on the
        // handler thread.
        handler.postDelayed(this::checkUpdate, 10000);
        // These two network/config fetches start right away. Their results arrive later, so the
        // engine may query before they are ready.
        getPraiseRewardParam();
        ReviewFeatureControl.getControlParam(activityObj);
    }

    /**
     * Posts the package name, channel and version code as a JSON body. rt 0 means an update
     * exists, and the returned URL is handed to DownloadUtils. rt 1 means the app is current, and
     * any other rt is only logged. If building the JSON fails, the error is logged and the request
     * still goes out with the fields added so far.
     */
    private void checkUpdate() {
        JSONObject post_params = new JSONObject();
        try {
            post_params.put("bundle_id", AppInfoUtils.getAppPackageName());
            post_params.put("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
            post_params.put("version_code", AppInfoUtils.getVersionCode());
        } catch (JSONException e) {
            Log.w("WJUtils", "Check update failed. Generate param error.", e);
        }
        Log.d("WJUtils", "Check update start. Request params: \n      "+post_params.toString());

        HttpRequest req = new HttpRequest.ClientBuilder()
                .addBodyParams(post_params.toString())
                .build();
        HttpUtils.getInstance().post("", "https://version-upgrade.vendor.example/upgrade_info", req, new StringCallback() {
            @Override
            public void onFailure(Throwable e) {
                Log.w("WJUtils", "Check update error. Request error.", e);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject ret = new JSONObject(response);
                    int rt = ret.getInt("rt");
                    if (rt == 0) {
                        Log.d("WJUtils", "Check update success. Need update.");
                        // upgrade_info arrives as a JSON string and is parsed a second time.
                        // getInt("version_code") throws when that field is missing, which skips
                        // the download through the catch below.
                        JSONObject upgdate_info = new JSONObject(ret.getString("upgrade_info"));
                        upgdate_info.getInt("version_code");

                        String url = upgdate_info.getString("url");
                        Log.d("WJUtils", "Check update start download new apk.");
                        DownloadUtils.startDownload(url, true);
                    } else if (rt == 1) {
                        Log.d("WJUtils", "Check update success. Currently the latest version.");
                    } else {
                        Log.d("WJUtils", "Check update failed. Server error code " + rt);
                    }
                } catch (JSONException e) {
                    Log.w("WJUtils", "Check update failed. Parse result error.", e);
                }
            }
        });
    }

    /**
     * Reads the stored open count, treating a missing key as 0. So the result is true for the
     * first two opens (count 0 or 1).
     */
    protected boolean isFirstOpen() {
        return SPUtils.getInstance().getInt("open_count", 0) < 2;
    }

    /**
     * Null until start has run.
     */
    public static WJUtils getInstance() {
        return singleInstance;
    }

    /**
     * Reuses the previous command's tag. A reply to this command therefore goes to whichever
     * request last set lastCallbackTag.
     */
    public static void cpp_actionvoid(int actionId, String msg) {
        cpp_actionvoid_callback(actionId, lastCallbackTag, msg);
    }

    /**
     * Can be called from the engine's thread. The command is only queued and handled later on the
     * handler's looper, so handler must already exist from start. The tag is stored at once, so
     * replies that use lastCallbackTag follow the newest queued command.
     */
    public static void cpp_actionvoid_callback(int actionId, int retCallbackTag, String msg) {
        lastCallbackTag = retCallbackTag;
        Message message = new Message();
        message.what = actionId;
        message.arg1 = retCallbackTag; // this command's own tag: the engine may send the next one before it is handled
        Bundle bundle = new Bundle();
        bundle.putString("param", msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Routing order: a subclass may consume the reply by returning true from
     * onHandleCallbackToPlatform. Otherwise Unity builds get unityCallback and native builds get
     * cppcallback. Both the singleton and activityInterface must be set, which is why onDestroy
     * sends its last callback before clearing them.
     */
    public static void callbackPlatform(int tag, String msg, int error) {
        if (getInstance().onHandleCallbackToPlatform(tag, msg, error)) {
            return;
        }

        if (activityInterface.isUnity()) {
            activityInterface.unityCallback(tag, msg, error);
        } else {
            cppcallback(tag, msg, error);
        }
    }

    /**
     * Joins the name and data with a comma and sends tag -1. For example, ("sharePhotoCompleted",
     * "") arrives as "sharePhotoCompleted,".
     */
    public static void callbackWithNotification(String name, String data) {
        callbackPlatform(-1, name + "," + data, _ACTION_BACK_WITH_NOTIFICATION);
    }

    /**
     * Replies to the most recent command tag with error -1. When no command has arrived yet (tag
     * -1), the message is dropped.
     */
    public static void call_cpp_back(String msg) {
        if (lastCallbackTag >= 0) {
            callbackPlatform(lastCallbackTag, msg, -1);
        }
    }

    /**
     * The first argument is sent as the tag, not as an action id, and the error argument is fixed
     * at -1.
     */
    public static void call_cpp_back(int actionId, String msg) {
        callbackPlatform(actionId, msg, -1);
    }

    public static void call_cpp_back(int actionId, String msg, int error) {
        callbackPlatform(actionId, msg, error);
    }

    /**
     * Implemented in the engine's native library. Calling it before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    private static native void cppcallback(int actionId, String msg, int lastError);

    public static native String javaActionRetString(int actionId, String argument);

    /**
     * Answers the engine immediately on the caller's thread. The order is: record the native
     * version if this is that action, then the activity interface's hook, then the subclass hook,
     * then the built-in table. A null from all of them is returned as null, meaning the action is
     * unhandled.
     */
    public static String cpp_action_retstring(int action_id, String msg) {
        // The native-version action only records the value here. It still passes through both
        // hooks, and the built-in table then answers RET_N.
        if (action_id == _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION) {
            sNativeVersion = msg;
            sNewNativeCode = true;
        }
        String ret = activityInterface.onBeforeHandleRetStringMessage(action_id, msg);
        if (ret != null) {
            return ret;
        }

        ret = getInstance().onHandleRetStringMessage(action_id, msg);
        if (ret != null) {
            return ret;
        }

        switch (action_id) {
            case _ACTION_RETSTR_BACK_PRESSED:
                return "0";
            case ACTION_RETSTR_GET_ALBUM_PATH:
            case ACTION_RETSTR_TEMPORARY_PATH:
                // Both the album and the temporary path map to the app-specific external "game"
                // folder. No runtime storage permission is needed for that folder.
                return activityObj.getExternalFilesDir("game").getAbsolutePath();
            case ACTION_RETSTR_GET_THISAPP_VERSION_NAME:
                return getThisAppVersionName();
            case ACTION_RETSTR_GET_DEVICE_MODEL:
                return getDeviceModel();
            case _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES:
                return getAssetsFolderFiles(msg);
            case ACTION_RETSTR_GET_DEVICE_TYPE:
                return "Android";
            // Fixed answers for ads and offerwall: never visible, never ready, size "{0,0}".
            // Subclasses with real ad code answer these first through onHandleRetStringMessage.
            case _ACTION_RETSTR_ADS_VISIBLE:
                return RET_N;
            case ACTION_RETSTR_GET_DEVICE_ORIENTATION:
            case ACTION_RETSTR_ADCOLONY_IS_READY:
                return "0";
            case _ACTION_RETSTR_ADS_REALLY_VISIBLE:
                return RET_N;
            case _ACTION_RETSTR_IS_OFFERWALL_READY:
                return "0";
            case _ACTION_RETSTR_GET_ADS_REAL_SIZE:
                return "{0,0}";
            case _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE:
                return isInternetConnected() ? RET_Y : RET_N;
            case _ACTION_RETSTR_CHECK_WIFI_AVAILABLE:
                return isWifiConnected() ? RET_Y : RET_N;
            case ACTION_RETSTR_GET_IDFA_ORIGINAL:
                return "";
            case ACTION_RETSTR_GET_IDFV_ORIGINAL:
                // The OpenUDID value can be null before the sync in start completes, so null is
                // answered as "".
                String openUDID = OpenUDID_manager.getOpenUDID();
                return openUDID == null ? "" : openUDID;
            case ACTION_RETSTR_GET_DEVICE_OS_FULLNAME:
                return "Android " + Build.VERSION.RELEASE;
            case _ACTION_RETSTR_GET_APK_SIGNATURES:
                return getApkSignatures();
            case ACTION_RETSTR_GET_MAC:
                return getMacSHA1();
            case ACTION_RETSTR_GET_IFA:
                return "";
            case ACTION_RETSTR_GET_UDID:
                return OpenUDID_manager.getOpenUDID() != null ? OpenUDID_manager.getOpenUDID() : "";
            case _ACTION_RETSTR_GET_FENVABEX_CHANNEL:
                return GameChannel.getCurrentChannel();
            case _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION:
                return RET_N;
            case _ACTION_RETSTR_HAS_PERMISSION:
                // The message is a comma list of permission names. RET_Y is returned only when
                // hasPermissions accepts the whole list.
                String[] permissions = msg.split(",");
                return PermissionUtils.hasPermissions(activityObj, permissions) ? RET_Y : RET_N;
            case _ACTION_RETSTR_GET_SYSTEM_LOCALE:
                // Turns "en_US" into "en-US". The language action below returns the raw "en_US"
                // form.
                return Locale.getDefault().toString().replaceAll("_", "-");
            case _ACTION_RETSTR_GET_SYSTEM_LANGUAGE:
                return Locale.getDefault().toString();
            case _ACTION_RETSTR_GET_LOCALIZED_STR:
                return getStringResourceByName(msg);
            case _ACTION_RETSTR_GET_TIME_ZONE:
                return TimeZone.getDefault().getDisplayName();
            case _ACTION_RETSTR_GET_MOREGAME_ENABLED:
                return isMoreGameAvailable() ? "1" : "0";
            case _ACTION_RETSTR_SYSTEM_UPTIME:
                // Seconds since boot, counting deep sleep. For example, 3,723,456 ms is reported
                // as "3723".
                long uptimeMillis = SystemClock.elapsedRealtime();
                return uptimeMillis / 1000 + "";
            case ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE:
                return getDeviceModelFullname();
            case ACTION_RETSTR_GET_DEVICE_OS_VERSION:
                return Build.VERSION.RELEASE;
            case _ACTION_RETSTR_GET_ANDROID_PACKAGENAME:
                return activityObj.getPackageName();
            case _ACTION_RETSTR_GET_PLATFORM_STORE_NAME:
                return getAppUmengChannel();
            case _ACTION_RETSTR_REVIEW_STATUS:
                return ReviewFeatureControl.getReviewStatus();
            case ACTION_GET_PRAISE_REWARD_PARAMS:
                return praiseRewardedParam != null ? praiseRewardedParam : "";
            case _ACTION_RETSTR_GET_SP_ALL_KEY:
                return getGameSPAllKey();
            default:
                return null;
        }
    }

    /**
     * Reads the "<package>.v2.playerprefs" preference file and joins every key with "##@##". Keys
     * a and b give "a##@##b", and an empty file gives "". The key order is whatever the map
     * returns.
     */
    private static String getGameSPAllKey() {
        String pkgName = getInstance().getActivity().getPackageName();
        SharedPreferences preferences = getInstance().getActivity().getSharedPreferences(pkgName + ".v2.playerprefs", Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();
        StringBuilder keys = new StringBuilder();
        for (String key : all.keySet()) {
            if (keys.length() > 0) {
                keys.append("##@##");
            }
            keys.append(key);
        }
        return keys.toString();
    }

    /**
     * Checks each key in order. The first one missing or empty in the manifest meta-data shows an
     * alert and returns false, and the keys after it are not checked.
     */
    protected boolean checkedKey(String... keys) {
        for (String key : keys) {
            String value = getMetaData(key);
            if (value == null || value.length() == 0) {
                alert("ERROR", "Please put Value \"" + key + "\" in meta-data");
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up a string resource by name in this package. An unknown name gives id 0 and an empty
     * string instead of an exception.
     */
    private static String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = activityObj.getResources().getIdentifier(aString, "string", packageName);
        return resId == 0 ? "" : activityObj.getResources().getString(resId);
    }

    public static String getThisAppVersionName() {
        try {
            PackageInfo pinfo = activityObj.getPackageManager().getPackageInfo(activityObj.getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknow";
        }
    }

    public static String getPackageName() {
        return activityObj.getPackageName();
    }

    /**
     * Returns true if any of three measurements has a long-to-short ratio of at least 1.8: the
     * context's WindowManager (treated as 1.7 when absent), the activity's window, then the
     * resource metrics. For example, 1080x2340 is 2.17 and counts, while 1080x1920 is 1.78 and
     * does not.
     */
    private static boolean isAllScreenDevice(Context context) {
        LogUtils.D("get screen ratio start...");
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float ratio = 1.7f;
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            ratio = calculateRatio(outMetrics.widthPixels, outMetrics.heightPixels);
        }
        if (ratio >= 1.8f) {
            return true;
        }
        Display display = activityObj.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float temp = calculateRatio(outMetrics.widthPixels, outMetrics.heightPixels);
        if (temp >= 1.8f) {
            return true;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return calculateRatio(dm.widthPixels, dm.heightPixels) >= 1.8f;
    }

    /**
     * Always divides the longer side by the shorter one, so portrait and landscape give the same
     * value. For example, 1080x2340 and 2340x1080 both give about 2.17.
     */
    private static float calculateRatio(int screenWidth, int screenHeight) {
        float ratio;
        LogUtils.D("wh = " + screenWidth + " * " + screenHeight);
        if (screenWidth > screenHeight) {
            ratio = (float) screenWidth / screenHeight;
        } else {
            ratio = (float) screenHeight / screenWidth;
        }
        LogUtils.D("wh ratio = " + ratio);
        return ratio;
    }

    /**
     * The trailing slash lets callers append a file name directly.
     */
    public static String getWriteablePath() {
        return activityObj.getFilesDir().getPath() + "/";
    }

    /**
     * Runs on the handler's looper, one queued command at a time. The subclass hook sees each
     * message first. It always returns true, so unknown ids are consumed and ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (onHandleMessage(msg)) {
            return true;
        }

        // The parameter can be null. hideSplashView queues ACTION_VOID_DIALOG_HIDE_WAITING with
        // null, and that case does not read params.
        String params = msg.getData().getString("param");
        switch (msg.what) {

            case ACTION_VOID_OPEN_URL:
                openURL(params);
                break;
            case ACTION_VOID_RESCAN_ALBUM:
                scanMediaFile(activityObj, params);
                break;
            case ACTION_VOID_RESCAN_MEDIA_FILE: {
                scanMediaFile(activityObj, params);
                Map<String, String> map = new HashMap<String, String>();
                map.put("device", getDeviceModel());
                MobclickAgent.onEvent(getActivity(), "SaveToPhotos", map);
                break;
            }
            case _ACTION_VOID_CALLBACK_INAPP_PURCHASE:
                // Uses the tag carried by this message, not lastCallbackTag, so the purchase
                // result goes back to the purchase request even if more commands were queued after
                // it.
                lastIapCallbackTag = msg.arg1;
                requestIap(params);
                break;
            case _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE:
                requestIapOnline(params);
                break;
            case ACTION_VOID_SENDMAIL:
            case ACTION_VOID_UPLOAD_PHOTO_FACEBOOK:
                actionSend(getActivity(), msg.what, params);
                break;
            case ACTION_VOID_DIALOG_SHOW_WAITING:
            case ACTION_VOID_CALLBACK_DIALOG_YESNO:
            case ACTION_VOID_CALLBACK_DIALOG_OK:
            case ACTION_VOID_CALLBACK_DIALOG_3BUTTONS:
                actionShowDialog(msg.what, params);
                break;
            case ACTION_VOID_SHOWINFO:
                Toast.makeText(activityObj, params, Toast.LENGTH_LONG).show();
                break;
            case ACTION_VOID_GAME_INIT_COMPLETE:
                hideSplashView();
                onGameInitFinish();
                break;
            case ACTION_VOID_DIALOG_HIDE_WAITING:
                hideDialog(DIALOG_ID_WAITING);
                break;
            case ACTION_VOID_CONFIRM_QUIT:
                // Subclasses can veto the quit prompt by returning false from canExitGame.
                if (canExitGame()) {
                    confirmQuit();
                }
                break;
            // These ids are accepted but do nothing on this platform.
            case ACTION_IOS_SAVEPHOTO_TO_ALBUM:
                break;
            case _ACTION_VOID_MOREGAME_UPDATE:
            case _ACTION_VOID_MOREGAME_SET_FOLDER:
                break;
            case _ACTION_VOID_MOREGAME_SHOW_BUTTON:
                showMoreGameButton(params);
                break;
            case _ACTION_VOID_MOREGAME_SHOW_DIALOG:
                // If the engine already reported a button click (146), the click is not tracked a
                // second time when the dialog opens. The flag is reset afterwards, so an open
                // without a preceding click is tracked.
                if (!MGClickEventSended) {
                    PromoteTracker.trackMoreGameEntry().click().entry(PromoteMoreGameEntryTrackerCreator.ENTRY_GAME).start();
                }
                showMoreGameDialog(params);
                MGClickEventSended = false;
                break;
            case _ACTION_VOID_MOREGAME_HIDE_BUTTON:
                hideMoreGameButton();
                break;
            case _ACTION_VOID_RATE_CHECK_ONSTARTUP:
                checkRatingOnStartup(params);
                break;
            case _ACTION_VOID_RATE_PROMPT:
                promptForRating(params);
                break;
            case _ACTION_VOID_CALLBACK_ARCAMERA:
                // Stores the camera request's own tag before opening the camera, because the
                // result comes back later through mCameraToGameCallBack.
                lastCallbackArCameraTag = msg.arg1;
                showCameraDialog(params);
                break;
            case ACTION_VOID_UMENG:
                umengEvent(params);
                break;
            case ACTION_VOID_AWARD_SHOW_DIALOG:
                showAwardDialog(params);
                break;
            case _ACTION_VOID_FORPARENTS_SHOW_DIALOG:
                showForParentsDialog(params);
                break;
            case _ACTION_VOID_CANDY_STORY:
                showCandyStory(params);
                break;
            case _ACTION_VOID_GIFT_CODE_SHOW_DIALOG:
                showGiftCodeDialog(params);
                break;
            case _ACTION_VOID_VIBRATE:
                vibrateDevice();
                break;
            case _ACTION_VOID_REQUEST_PERMISSION: {
                // An empty permission list returns early, and no permission reply is sent to the
                // engine.
                if (TextUtils.isEmpty(params)) {
                    return true;
                }
                requestPermission(params);
                break;
            }
            case _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON:
                isMoreGameEventCallbackEnabled = true;
                break;
            case _ACTION_VOID_CALLBACK_PLAY_VIDEO:
                playVideo(params);
                break;
            case ACTION_VOID_TALKING_STOP_RECORD:
                LBTalking.getInstance().stopRecord();
                break;
            case ACTION_VOID_TALKING_STOP_PLAYING:
                // "0" stops without the flag. Any other value passes true.
                LBTalking.getInstance().stopPlaying(!params.equals("0"));
                break;
            case ACTION_VOID_CALLBACK_TALKING_START_RECORD:
                talkingStartRecord(params);
                break;
            case ACTION_VOID_CALLBACK_TALKING_START_PLAY:
                talkingStartPlayLast(params);
                break;
            case _ACTION_VOID_CALLBACK_MOREGAME_DATA_READY:
                notifyUnityMGDataChange(params);
                break;
            case _ACTION_VOID_MOREGAME_BUTTON_SHOW:
                PromoteTracker.trackMoreGameEntry().show().entry(PromoteMoreGameEntryTrackerCreator.ENTRY_GAME).start();
                break;
            case _ACTION_VOID_MOREGAME_BUTTON_CLICK:
                MGClickEventSended = true;
                PromoteTracker.trackMoreGameEntry().click().entry(PromoteMoreGameEntryTrackerCreator.ENTRY_GAME).start();
                break;
            case _ACTION_VOID_UI_IMPACT_FEEDBACK:
                impactFeedback(params);
                break;
        }

        return true;
    }

    /**
     * Fetches reward parameters for the app and channel. The data string is kept only when "act"
     * is 1. Any other act is thrown as a JSONException, so every failure ends in the same log line
     * and leaves the old value.
     */
    private void getPraiseRewardParam() {
        HttpRequest req = new HttpRequest.ClientBuilder()
                .addUrlParams("appId", getPackageName())
                .addUrlParams("channel", GameChannel.getCurrentChannel())
                .build();
        HttpUtils.getInstance()
                .get("", "http://mgapi.vendor.example/ad_management/app/five_star_info", req, new StringCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        LogUtils.W("Get Praise rewarded params failed.");
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject ret = new JSONObject(response);
                            int act = ret.getInt("act");
                            if (act == 1) {
                                praiseRewardedParam = ret.getString("data");
                            } else {
                                throw new JSONException("act status = " + act);
                            }
                        } catch (JSONException e) {
                            LogUtils.W("Get Praise rewarded params failed. ");
                        }
                    }
                });
    }

    /**
     * Asks for a comma-separated list of runtime permissions. Granting sends RET_Y. A denial that
     * can be asked again sends RET_N. A permanent denial opens showSettingDialog instead. Replies
     * use lastCallbackTag as it is when the user answers.
     */
    private void requestPermission(String permissions) {
        PermissionUtils.with(getActivity()).runtime()
                .permission(permissions.split(","))
                .rationale(new RuntimeDefaultRationale())
                .onGranted(permissions1 -> {
                    requestPermissionSuccess();
                })
                .onDenied(s -> {
                    if (PermissionUtils.hasAlwaysDeniedPermission(getActivity(), s)) {
                        showSettingDialog(getActivity(), s);
                    } else {
                        requestPermissionFailed();
                    }
                })
                .start();
    }

    /**
     * Joins the localized permission names with a resource separator into the message. The
     * settings button opens system settings, and on return rechecks every listed permission to
     * send Y or N. Cancel sends N.
     */
    private void showSettingDialog(Activity context, List<String> permissions) {
        String sep = context.getString(R.string.dialog_rationale_msg2_sep);
        List<String> permissionNames = Permission.transformText(context, permissions);
        StringBuilder builder = new StringBuilder();
        for (String name : permissionNames) {
            if (builder.length() > 0) {
                builder.append(sep);
            }
            builder.append(name);
        }
        String text = context.getResources().getString(R.string.dialog_rationale_setting_msg2, builder.toString());
        new NoNavigationDialog.MyBuilder(context)
                .setCancelable(false)
                .setMessage(text)
                .setPositiveButton(
                        R.string.dialog_button_setting,
                        (dialog, which)
                                -> PermissionUtils.with(getActivity())
                                .runtime()
                                .setting()
                                .onComeback(() -> {
                                    if (PermissionUtils.hasPermissions(getActivity(), permissions.toArray(new String[0]))) {
                                        requestPermissionSuccess();
                                    } else {
                                        requestPermissionFailed();
                                    }
                                })
                                .start()
                )
                .setNegativeButton(R.string.dialog_button_cancel,
                        (dialog, which)
                                -> requestPermissionFailed()).show();
    }

    public interface IRequestPermissionsCallBack {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * A missing file is only logged, and no reply or toast follows. On Q and later the image is
     * re-encoded into the shared Images collection. Older versions go through the
     * storage-permission flow in requestStoragePermission.
     */
    private void scanMediaFile(final Activity activity, final String path) {
        Log.d("WJUtils", "scanMediaFile: " + Thread.currentThread().getName());
        final File file = new File(path);
        if (!file.exists()) {
            LogUtils.W("scan image imageFile failed. imageFile is not exists. " + path);
            return;
        }

        final ContentResolver contentResolver = activity.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q+: write through MediaStore off the main thread.
            mSingleThreadExecutor.execute(() -> {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                // IS_PENDING 1 keeps the new entry hidden while its bytes are written. It is set
                // back to 0 after writing.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                // A null Uri from insert ends the task silently, with no toast.
                Uri uri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                if (uri != null) {
                    boolean saveSuccess = true;
                    try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "w", null)) {
                        if (pfd == null) {
                            Log.w("WJUtils", "scan image imageFile failed. ParcelFileDescriptor is null.");
                            // Returning here skips the pending-flag reset and the toast below.
                            return;
                        }

                        FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // The file is decoded and re-compressed as JPEG at quality 100, whatever
                        // its original format was.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        bitmap.recycle();
                    } catch (IOException e) {
                        saveSuccess = false;
                        e.printStackTrace();
                    }
                    // The pending flag is cleared even after an IOException, so the entry becomes
                    // visible and the failure toast still shows.
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(uri, values, null, null);

                    boolean finalSaveSuccess = saveSuccess;
                    // The toast is posted back to the handler because this code runs on the
                    // executor thread, which has no looper.
                    handler.post(() -> {
                        LogUtils.D("androidQ save to album complete " + uri);
                        Toast.makeText(activity.getApplicationContext(), finalSaveSuccess ? R.string.save_successfully : R.string.save_failed, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } else {
            Log.d("WJUtils", "step 1");
            requestStoragePermission(activity, file);
        }
    }

    /**
     * The rationale dialog either continues the request or shows a failure toast. Granting saves
     * through scanMediaFileLowerApi. A permanent denial, or a storage denial on the one
     * manufacturer tested by name, opens a settings dialog. Any other denial asks again by calling
     * this method recursively.
     */
    private void requestStoragePermission(Activity activity, File file) {
        PermissionUtils.with(activity)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale((context, permissions, executor) -> {
                    wrapperDialog(new AlertDialog.Builder(context).setTitle(R.string.permission_rationale_title)
                            .setMessage(R.string.permission_rationale_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok_button_text, (dialog, which) -> executor.execute())
                            .setNegativeButton(R.string.cancel_button_text, (dialog, which) ->
                                    Toast.makeText(context.getApplicationContext(), R.string.save_failed, Toast.LENGTH_SHORT).show())
                            .show());
                })
                .onGranted(permissions -> scanMediaFileLowerApi(activity, file))
                .onDenied(permissions -> {
                    // The manufacturer check sends that device family straight to settings after a
                    // storage denial, even when the denial is not reported as permanent.
                    if (PermissionUtils.hasAlwaysDeniedPermission(activity, permissions) || (Build.MANUFACTURER.toLowerCase().contains("vivo") && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        wrapperDialog(
                                new AlertDialog.Builder(activity).setCancelable(false)
                                        .setTitle(R.string.permission_rationale_title)
                                        .setMessage(R.string.permission_setting_message)
                                        .setPositiveButton(R.string.dialog_button_setting,
                                                (dialog, which) -> PermissionUtils.with(activity).runtime().setting().onComeback(() -> {
                                                    if (PermissionUtils.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                        scanMediaFileLowerApi(activity, file);
                                                    }
                                                    else {
                                                        Toast.makeText(activity.getApplicationContext(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                                                    }
                                                }).start())
                                        .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) ->
                                                Toast.makeText(activity.getApplicationContext(), R.string.save_failed, Toast.LENGTH_SHORT).show())
                                        .show());
                    } else {
                        requestStoragePermission(activity, file);
                    }
                })
                .start();

    }

    /**
     * insertImage copies the file into the media store. A null URL shows the failure toast. A
     * missing file or a SecurityException is only logged, with no toast.
     */
    private static void scanMediaFileLowerApi(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        try {
            String url = MediaStore.Images.Media.insertImage(
                    resolver,
                    file.getPath(),
                    file.getName(),
                    "game screenshots");
            Toast.makeText(context.getApplicationContext(), url != null ? R.string.save_successfully : R.string.save_failed, Toast.LENGTH_SHORT).show();
            Log.d("WJUtils", "android lower save to album complete " + url);
        } catch (FileNotFoundException e) {
            Log.w("WJUtils", "android lower save to album failed. file not found.");
        } catch (SecurityException e) {
            Log.w("WJUtils", "android lower save to album failed. permission denied.");
        }
    }

    /**
     * Without microphone permission it requests it and calls itself again once granted; a denial
     * shows a toast and never starts recording. Playback events go to lastCallbackTag as
     * "started", "stoped" and "haveSound". One package name uses the blow-detection mode. Others
     * need at least five comma fields, for example "1.5,0.5,0.2,1,3", and fewer fields start
     * nothing.
     */
    private void talkingStartRecord(String params) {
        if (!PermissionUtils.hasPermissions(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.with(getActivity()).runtime()
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .rationale(new RuntimeDefaultRationale())
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            ToastUtils.show(R.string.failed_record_audio_permission_denied);
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            talkingStartRecord(params);
                        }
                    })
                    .start();
        } else {
            LBTalking.getInstance().setCallback(new LBTalking.Callback() {
                @Override
                public void onTalkingPlayingStarted() {
                    call_cpp_back("started");
                }

                @Override
                public void onTalkingPlayingStoped() {
                    call_cpp_back("stoped");
                }

                @Override
                public void onTalkingPlayingBlowed() {
                    call_cpp_back("haveSound");
                }
            });
            if (getPackageName().contains("com.fenvabex.candycarnival")) {
                LBTalking.getInstance().startRecordForBlowCheck();
            } else {
                String[] items = params.split(",");
                if (items != null && items.length > 4) {
                    float minVoiceSecond = Float.parseFloat(items[0]);
                    float minDataTime = Float.parseFloat(items[1]);
                    float playSubTime = Float.parseFloat(items[2]);
                    // Only the exact string "1" turns on looping recording.
                    boolean isNeeLoopingRecord = "1".equals(items[3]);
                    float recordIntervalTime = Float.parseFloat(items[4]);
                    LBTalking.getInstance().startRecord(minVoiceSecond, minDataTime, playSubTime, isNeeLoopingRecord, recordIntervalTime);
                }
            }
        }

    }

    private void talkingStartPlayLast(String msg) {
        // Non-numeric text throws NumberFormatException here.
        float maxTime = Float.parseFloat(msg);
        LBTalking.getInstance().playLastRecord(maxTime);
    }

    /**
     * Subclasses return true to take a message before the built-in switch sees it.
     */
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    /**
     * Splits params on "|". A single field is just the message, with no title. More fields give
     * title, message, then positive, neutral and negative texts. Missing trailing fields throw
     * inside the try and are silently ignored, so "T|M" gives a title, a message and empty button
     * texts.
     */
    private void actionShowDialog(int msgWhat, String params) {
        String title = "";
        String message = "";
        String positiveText = "";
        String neutralText = "";
        String negativeText = "";

        boolean hasTitle = false;
        String[] args = params.split("\\|");

        if (args.length > 0) {
            try {
                if (args.length == 1) {
                    message = args[0];
                } else {
                    title = args[0];
                    message = args[1];
                    hasTitle = true;
                    positiveText = args[2];
                    neutralText = args[3];
                    negativeText = args[4];
                }
            } catch (Exception ex) {
            }
        }

        // The presence of a title picks between the titled and untitled dialog ids. Only the ids
        // themselves differ, since createDialog builds both the same way.
        switch (msgWhat) {
            case ACTION_VOID_DIALOG_SHOW_WAITING:
                showDialog(DIALOG_ID_WAITING, title, message);
                break;
            case ACTION_VOID_CALLBACK_DIALOG_YESNO:
                showDialog(hasTitle ? DIALOG_ID_YESNO_TITLE : DIALOG_ID_YESNO_NO_TITLE, title, message);
                break;
            case ACTION_VOID_CALLBACK_DIALOG_OK:
                showDialog(hasTitle ? DIALOG_ID_OK_TITLE : DIALOG_ID_OK_NO_TITLE, title, message);
                break;
            case ACTION_VOID_CALLBACK_DIALOG_3BUTTONS:
                showDialog3Buttons(title, message, positiveText, neutralText, negativeText);
                break;
        }
    }

    /**
     * Any cached dialog for this id is dismissed before a fresh one is built and stored, so at
     * most one dialog per id is showing.
     */
    private void showDialog(int dialogId, String title, String message) {
        Dialog o = dialogCacheMap.get(dialogId);
        if (o != null) {
            if (o.isShowing()) {
                o.dismiss();
            }
            dialogCacheMap.remove(o);
        }

        o = createDialog(dialogId, title, message);
        dialogCacheMap.put(dialogId, o);

        o.show();

        wrapperDialog(o);
    }

    /**
     * hide keeps the dialog in the cache. The next showDialog for the same id dismisses and
     * replaces it.
     */
    private static void hideDialog(int dialogId) {
        Dialog o = dialogCacheMap.get(dialogId);
        if (o != null && o.isShowing()) {
            o.hide();
        }
    }

    /**
     * Called from onPause. Dismissing does not fire the cancel listeners, so an open yes/no or OK
     * dialog sends no answer to the engine.
     */
    private static void clearDialog() {
        for (Integer key : dialogCacheMap.keySet()) {
            Dialog o = dialogCacheMap.get(key);
            if (o.isShowing()) {
                o.dismiss();
            }
        }
        dialogCacheMap.clear();
    }

    /**
     * Yes/no dialogs answer RET_Y or RET_N, and cancel answers N. OK dialogs answer "O". Every
     * answer goes to lastCallbackTag. The waiting dialog is an indeterminate progress dialog that
     * sends nothing. The quit dialog calls exitGame on yes and does nothing on no. Any other id
     * throws.
     */
    private Dialog createDialog(int id, String title, String message) {
        String ok;
        String yes;
        String no;
        switch (id) {
            case DIALOG_ID_YESNO_TITLE:
            case DIALOG_ID_YESNO_NO_TITLE: {
                yes = activityObj.getApplicationContext().getString(R.string.yes_button_text);
                no = activityObj.getApplicationContext().getString(R.string.no_button_text);
                return new AlertDialog.Builder(activityObj)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                call_cpp_back(RET_Y);
                            }
                        })
                        .setNegativeButton(no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                call_cpp_back(RET_N);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                call_cpp_back(RET_N);
                            }
                        })
                        .setCancelable(false)
                        .create();
            }
            case DIALOG_ID_OK_TITLE:
            case DIALOG_ID_OK_NO_TITLE: {
                ok = activityObj.getApplicationContext().getString(R.string.ok_button_text);
                return new AlertDialog.Builder(activityObj)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                call_cpp_back("O");
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                call_cpp_back("O");
                            }
                        })
                        .setCancelable(false)
                        .create();
            }
            case DIALOG_ID_WAITING: {
                ProgressDialog progressDialog = new ProgressDialog(activityObj);
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;
            }
            case DIALOG_ID_CONFIRM_QUIT: {
                return new AlertDialog.Builder(activityObj)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(activityObj.getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                exitGame();
                            }
                        })
                        .setNegativeButton(activityObj.getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .create();
            }
            default:
                throw new RuntimeException("unimplement createDialog Id: " + id);
        }
    }

    /**
     * Copies the "title" and "text" bundle values onto the dialog. The message is set only on
     * AlertDialog instances.
     */
    private static void prepareDialog(int id, Dialog dialog, Bundle args) {
        dialog.setTitle(args.getString("title"));
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(args.getString("text"));
        }
    }

    /**
     * Posted to the handler so it can be called from any thread. "Title|Message" shows both; text
     * without "|" shows only a message; fields after the second are ignored.
     */
    public static void showMsgDialog(final String titleAndMsg) {
        handler.post(new Runnable() {
            public void run() {
                String[] items = titleAndMsg.split("\\|");
                if (items.length > 1) {
                    WJUtils.alert(items[0], items[1]);
                } else {
                    WJUtils.alert(null, items[0]);
                }
            }
        });
    }

    /**
     * Expects "x|path|message": the first field is ignored, the path is required, and the message
     * is optional.
     */
    public void uploadPhotoToFacebook(String params) {
        String[] filePathComponents = params.split("\\|");
        String titleMsg = activityObj.getApplicationContext().getString(R.string.share_title);
        String subject = "";
        String filePath = filePathComponents[1];
        String message = filePathComponents.length >= 3 ? filePathComponents[2] : "";
        shareMsg(titleMsg, subject, message, filePath);
    }

    /**
     * On N and later, an existing file is shared through a FileProvider whose authority is the
     * package name plus ".base.gamefileprovider", which must match the manifest entry. Older
     * versions use a file Uri. A missing file falls back to a text-only share. The share result
     * arrives in onActivityResult, and a missing share target shows a toast.
     */
    public void shareMsg(String title, String subject, String msg, String filePath) {
        Log.d("WJUtils", "params = " + filePath);
        File f = new File(filePath);
        Uri myUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (f.exists()) {
                myUri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".base.gamefileprovider",
                        f);
            }
        } else {
            if (f.exists()) {
                myUri = Uri.fromFile(f);
            }
        }
        Log.d("WJUtils", "imageUri = " + myUri);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.setType(myUri != null ? "image/*" : "text/plain");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (myUri != null)
            shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
        try {
            Log.d("WJUtils", "start intent");
            activityObj.startActivityForResult(Intent.createChooser(shareIntent, title), REQUEST_CODE_SHARE_PHOTO);
        } catch (Exception ex) {
            String hint = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
            Toast.makeText(activityObj, hint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A "|||" in the text opens the first part in the in-app web view. "appmarket" links are
     * rewritten to "market", and a store app is chosen from the package-name suffix. The store
     * name fills in the failure toast when no app can open the link.
     */
    public static void openURL(String url) {
        String[] urlParts = url.split("\\|\\|\\|");
        if (urlParts.length > 1) {
            showInnerWebView(urlParts[0], activityObj.getString(R.string.privacy_detail_text_title));
            return;
        }
        String storeName = activityObj.getResources().getString(R.string.str_appstore_name_default);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            if (url.startsWith("appmarket") || url.startsWith("market")) {
                uri = Uri.parse(url.startsWith("appmarket") ? url.replace("appmarket", "market") : url);
                if (getPackageName().endsWith("huawei")) {
                    intent.setPackage("com.huawei.appmarket");
                    storeName = activityObj.getResources().getString(R.string.str_appstore_name_huawei);
                } else if (getPackageName().endsWith("nearme.gamecenter")) {
                    // Tries the newer store package first and falls back to the older one when it
                    // is not installed.
                    String oppoPkg = "com.oppo.market";
                    try {
                        activityObj.getPackageManager().getApplicationInfo("com.heytap.market", 0);
                        oppoPkg = "com.heytap.market";
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    intent.setPackage(oppoPkg);
                    storeName = activityObj.getResources().getString(R.string.str_appstore_name_oppo);
                } else if (getPackageName().endsWith(".mi")) {
                    intent.setPackage("com.xiaomi.market");
                    storeName = activityObj.getResources().getString(R.string.str_appstore_name_mi);
                } else if (getPackageName().endsWith(".vivo")) {
                    intent.setPackage("com.bbk.appstore");
                    storeName = activityObj.getResources().getString(R.string.str_appstore_name_vivo);
                } else if (getPackageName().endsWith(".m4399")) {
                    intent.setPackage("com.m4399.gamecenter");
                    storeName = activityObj.getResources().getString(R.string.str_appstore_name_4399);
                }
            }
            intent.setData(uri);
            activityObj.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Resources res = activityObj.getResources();
            String fmt = res.getString(R.string.str_inter_intent_failed);
            String toastMsg = String.format(fmt, storeName);
            Toast.makeText(activityObj.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void actionSend(Activity activity, int msgWhat, String params) {
        String email = null;
        String titleMsg = null;
        String subject = null;
        String message = null;
        String uri = null;

        try {
            String[] split = params.split("\\|");
            switch (msgWhat) {
                case ACTION_VOID_SENDMAIL:
                    titleMsg = activity.getString(R.string.mail_title);
                    email = split[0];
                    subject = split[1];
                    message = split[2];
                    uri = split[3];
                    break;
                case ACTION_VOID_UPLOAD_PHOTO_FACEBOOK:
                    titleMsg = activity.getString(R.string.share_title);
                    uri = split[1];
                    message = split[2];
                    break;
                default:
                    break;
            }
        } catch (IndexOutOfBoundsException exp) {
            Log.w("WJUtils", "sending mail waring. IndexOutOfBoundsException. ");
        }

        Intent email_intent = new Intent(android.content.Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(email)) {
            email_intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
                    {email});
        }
        if (!TextUtils.isEmpty(subject)) {
            email_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(message)) {
            // For domestic channels, the text is cut at the first blank line, or at the store link
            // when there is none. A Chinese line telling the user to search the app store for the
            // app name is then appended. For example, "Play it!\n\n<link>" becomes "Play it!" plus
            // that line.
            if (!isForeignChannel && message.contains("https://play.google.com/store")) {
                message = message.substring(0, message.contains("\n\n") ? message.indexOf("\n\n") : message.indexOf("https://play.google.com/store"));
                message += "\n请打开“软件商店”搜索“" + AppInfoUtils.getAppName() + "”。";
            }
            email_intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        }
        email_intent.setType("text/plain");
        email_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When a path is given, the file Uri is built without checking the file exists. On N and
        // later the same FileProvider authority as shareMsg is used.
        if (!TextUtils.isEmpty(uri)) {
            Uri mUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".base.gamefileprovider", new File(uri));
            } else {
                mUri = Uri.fromFile(new File(uri));
            }
            if (mUri != null) {
                email_intent.setType("image/*");
                email_intent.putExtra(android.content.Intent.EXTRA_STREAM, mUri);
                email_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // Only photo sharing waits for a result, so only it triggers the share-completed
        // notification in onActivityResult.
        if (msgWhat == ACTION_VOID_UPLOAD_PHOTO_FACEBOOK) {
            activity.startActivityForResult(
                    Intent.createChooser(email_intent, titleMsg),
                    REQUEST_CODE_SHARE_PHOTO);
        } else {
            activity.startActivity(Intent.createChooser(email_intent, titleMsg));
        }
    }

    public void onStart() {
        onActivityStart();

    }

    public void onAttachFragment(Fragment fragment) {

    }

    protected abstract void onActivityCreate();

    protected abstract void onActivityStart();


    /**
     * Unity builds keep the product file under the external files dir and native builds keep it in
     * internal files. The path is store/productInfo.plist in both cases. Any failure, such as no
     * external storage, is only logged.
     */
    protected void syncIapInfoFormServer(String serverUrl) {
        try {
            String localFilePath = getActivity().getFilesDir().getPath() + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
            String iapFilePath;
            if (activityInterface.isUnity()) {
                iapFilePath = getActivity().getExternalFilesDir(null).getPath() + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
            } else {
                iapFilePath = localFilePath;
            }

            WJIapSync.getInstance().startSyncIapInfo(serverUrl, iapFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            WJLog.LOGE("get iapFilePath failed...");
        }
    }

    /**
     * Order: stamp the time and set the flag, hide the rating prompt, pause video, tell the
     * engine, drop cached dialogs, then run the subclass hook. Native builds get tag 15 with "O",
     * while Unity gets the background action id.
     */
    public void onPause() {
        onPausedTime = System.currentTimeMillis();
        isPaused = true;

        WJRate.hidePromptDialog();
        pausePlayVideo();

        if (!activityInterface.isUnity()) {
            callbackPlatform(15, "O", -1);
        } else {
            callbackPlatform(0, "", _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND);
        }
        clearDialog();

        onActivityPause();
    }

    /**
     * The foreground event goes only to Unity, and only after a real pause. isPaused is cleared
     * last, so onActivityResume still sees it as true.
     */
    public void onResume() {
        onResumeTime = System.currentTimeMillis();
        resumePlayVideo();

        if (isPaused && activityInterface.isUnity()) {
            callbackPlatform(0, "", _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND);
        }

        onActivityResume();
        PromoteMoreGameAd.getInstance().onResume();

        isPaused = false;

    }

    protected abstract void onActivityPause();

    protected abstract void onActivityResume();

    /**
     * Raises the overlay on every focus change, so splash, video and subclass views stay above the
     * engine view.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        relativeLayout.bringToFront();
    }

    public void onStop() {
        PromoteMoreGameAd.getInstance().onStop();
        onActivityStop();
    }

    protected abstract void onActivityStop();

    /**
     * Releases the SDKs and sends the engine tag 0 with error 16. That send must come before
     * activityObj and activityInterface are nulled, because callbackPlatform reads them. After
     * this, static helpers that touch the activity fail.
     */
    public void onDestroy() {
        PromoteMoreGameAd.getInstance().onDestroy();
        PromoteSDK.destroy();
        FenvabexCamera.getInstance().destory();
        FenvabexTracking.destroy();
        call_cpp_back(0, "", 16);
        activityObj = null;
        activityInterface = null;
    }

    /**
     * The player releases itself when playback completes. Any error is only printed.
     */
    public void playFenvabexSound() {

        try {

            final MediaPlayer mp = MediaPlayer.create(
                    activityObj.getApplicationContext(), R.raw.titlesound);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            mp.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View splashView;
    private boolean hideSplashWaiting; // the game finished its init before the splash view was shown

    /**
     * Inflates the splash into the overlay, sets the image only for a positive resource id, and
     * hides the notice text when showMommysAdvice is false. The game code is shown unless it is
     * empty or "****". If hideSplashView was already asked for, hiding begins now, and the minimum
     * display time still applies.
     */
    public void showSplashView(int imageResId, boolean showMommysAdvice, String gameCode) {

        Log.d("WJUtils", "show splash.");
        splashIsShowing = true;
        splashView = LayoutInflater.from(activityObj).inflate(R.layout.fenvabex_splash_layout, null);
        TextView notice_title = splashView.findViewById(R.id.tv_notice_title);
        TextView notice = splashView.findViewById(R.id.tv_notice);
        TextView game_code = splashView.findViewById(R.id.tv_game_code);
        if (imageResId > 0) {
            ImageView imageView = splashView.findViewById(R.id.imageView);
            imageView.setImageResource(imageResId);
        }

        if (!showMommysAdvice) {
            notice.setVisibility(View.GONE);
            notice_title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gameCode) && !"****".equals(gameCode)) {
            game_code.setText(gameCode);
        }

        relativeLayout.addView(splashView);
        splashView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        splashStartTime = System.currentTimeMillis();
        Log.d("WJUtils", "show splash finish.");
        if (hideSplashWaiting) {
            hideSplashWaiting = false;
            hideSplashView();
        }

    }

    /**
     * If the splash does not exist yet, the request is remembered for showSplashView and the
     * waiting dialog is hidden through a queued command. Otherwise the fade is scheduled on the
     * splash view.
     */
    private void hideSplashView() {
        Log.d("WJUtils", "hide splash view.");
        if (splashView == null) {
            Log.d("WJUtils", "splash view is not init finish, need wait minute.");
            hideSplashWaiting = true;
            // This queues a command with a null param and the previous tag, which handleMessage
            // turns into hideDialog(DIALOG_ID_WAITING).
            cpp_actionvoid(ACTION_VOID_DIALOG_HIDE_WAITING, null);
            return;
        }

        splashView.post(new Runnable() {
            @Override
            public void run() {
                // Keep the splash visible for roughly three seconds before fading it out.
                long splashShowingTime = System.currentTimeMillis() - splashStartTime;
                // A splash shown for under 2.8 s is re-posted to reach about 3 s. For example,
                // after 1000 ms it waits another 2000 ms and then checks again.
                if (splashShowingTime < 2800) {
                    splashView.postDelayed(this, 3000 - splashShowingTime);
                    Log.d("WJUtils", "splash view is not show finish, need wait minute.");
                    return;
                }

                // Fades to transparent over 500 ms. When the animation ends, the view is hidden
                // and removed from the overlay.
                splashView.animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d("WJUtils", "hide splash view success.");
                        splashView.setVisibility(View.GONE);
                        relativeLayout.removeView(splashView);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();

                // Cleared as the fade starts, not when it ends, so rating prompts can appear
                // during the fade.
                splashIsShowing = false;
                Log.d("WJUtils", "hide splash view , start play splash alpha anim.");
            }
        });

    }

    /**
     * Subclasses return false to ignore the engine's quit request.
     */
    protected boolean canExitGame() {
        return true;
    }

    private void confirmQuit() {
        showDialog(DIALOG_ID_CONFIRM_QUIT,
                activityObj.getResources().getString(R.string.quit_dialog_title),
                activityObj.getResources().getString(R.string.quit_dialog_text));
    }

    /**
     * The analytics SDK is told the process is ending before the activity finishes.
     */
    protected void exitGame() {
        MobclickAgent.onKillProcess(activityObj);
        if (activityObj != null) {
            activityObj.finish();
        }


    }

    /**
     * Paints an opaque rounded rectangle, then draws the bitmap with SRC_IN, so only pixels inside
     * the rounded shape remain. The result is a new ARGB_8888 bitmap of the same size, and a null
     * input gives null.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        if(bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float pixels = radius;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns "" in the base class; subclasses can return a real id.
     */
    protected String getGAID(Context context) {
        return "";
    }

    /**
     * Returns the text after the last "/". A string with no slash is returned whole, since -1 + 1
     * is 0. For example, "a/b/c.png" gives "c.png".
     */
    public static String getUrlFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Every value lives as a string in the "userdatas" preference file, which the int helpers
     * below also use.
     */
    public static String readSharedPreferences(String key) {
        return readSharedPreferences(key, "");
    }

    public static String readSharedPreferences(String key, String defaultValue) {
        SharedPreferences prefs = activityObj.getSharedPreferences(
                "userdatas", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    /**
     * A missing key or non-numeric text returns the default. For example, "12" gives 12 and "x"
     * gives defaultValue.
     */
    public static int readSharedPreferencesInt(String key, int defaultValue) {
        String strValue = readSharedPreferences(key, "");
        if (strValue.equals("")) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(strValue);
        } catch (NumberFormatException nex) {
            return defaultValue;
        }
    }

    /**
     * commit writes synchronously on the calling thread before returning.
     */
    public static void writeSharedPreferences(String key, String value) {
        SharedPreferences prefs = activityObj.getSharedPreferences(
                "userdatas", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void writeSharedPreferencesInt(String key, int value) {
        writeSharedPreferences(key, String.valueOf(value));
    }

    /**
     * Set when the engine reports a more-game button click, so the dialog open that follows does
     * not track the same click again.
     */
    private boolean MGClickEventSended;

    /**
     * Icon style is chosen only when there are exactly five comma fields and the fifth is "1". The
     * whole param string is still passed on.
     */
    private void showMoreGameButton(String param) {
        String[] values = param.split(",");
        boolean isIconStyle = values.length == 5 && values[4].equals("1");
        PromoteMoreGameAd.getInstance().setMoreGameButtonStyle(isIconStyle);
        PromoteMoreGameAd.getInstance().showMoreGameButton(param);
    }

    /**
     * True once the promotion SDK has loaded its ad data.
     */
    public static boolean isMoreGameAvailable() {
        return PromoteMoreGameAd.getInstance().isLoaded();
    }

    public void hideMoreGameButton() {
        PromoteMoreGameAd.getInstance().hideMoreGameButton();
    }

    /**
     * The param is not read; the SDK is only told to notify Unity.
     */
    public void notifyUnityMGDataChange(String param) {
        PromoteMoreGameAd.getInstance().notifyUnity();
    }

    /**
     * Returns the SIM operator code string, or "" when there is no telephony service or no
     * operator.
     */
    public static String getMNC() {
        TelephonyManager tm = (TelephonyManager) activityObj.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String strMnc = tm.getSimOperator();
        return (strMnc == null ? "" : strMnc);
    }

    protected abstract String getPlatformMoreGameUrl();

    /**
     * Stored as the string "1" or "0" through the int preference helpers; a missing key counts as
     * not purchased.
     */
    public static boolean isPurchasedAnything() {
        return readSharedPreferencesInt("purchasedFlag", 0) == 1;
    }

    public static void setPurchasedAnything(boolean bPurchased) {
        writeSharedPreferencesInt("purchasedFlag", bPurchased ? 1 : 0);
    }

    /**
     * Runs on the handler thread with the engine's purchase parameters. Results should come back
     * through iapSuccess and the other iap* methods, so they reach lastIapCallbackTag.
     */
    protected abstract void requestIap(String param);

    protected void requestIapOnline(String param) {

    }

    public void requestIapServerValidation(String param) {

    }

    public abstract void registerIap();

    public abstract void unRegisterIap();

    public abstract void registerNotification();

    public abstract String getStoreName();

    /**
     * The param is ignored; the SDK's own dialog is shown.
     */
    public void showMoreGameDialog(String param) {
        PromoteMoreGameAd.getInstance().show();
    }

    /**
     * True only when an active network reports connected. Any exception, including one from a null
     * activity, counts as offline.
     */
    public static boolean isInternetConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activityObj.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return networkInfo != null &&
                    networkInfo.isConnected();

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * As above, but the active network must also be Wi-Fi; mobile data alone gives false.
     */
    public static boolean isWifiConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activityObj.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return networkInfo != null &&
                    networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Inside WJUtils this nested class hides java.lang.Math, so a plain Math call here resolves to
     * this class unless it is fully qualified.
     */
    public static class Math {
        /**
         * Treats both segments as infinite lines and places the point along the first using ta.x:
         * start + t*(end - start). It returns null when lineIntersect reports no crossing.
         */
        public static PointF linesIntersectPoint(PointF seg1Start, PointF seg1End, PointF seg2Start, PointF seg2End) {
            PointF ta = new PointF();
            if (lineIntersect(seg1Start, seg1End, seg2Start, seg2End, ta)) {
                PointF intersectedPoint = new PointF();
                intersectedPoint.x = seg1Start.x + ta.x * (seg1End.x - seg1Start.x);
                intersectedPoint.y = seg1Start.y + ta.x * (seg1End.y - seg1Start.y);
                return intersectedPoint;
            }
            return null;
        }

        /**
         * True only when both parameters fall in [0, 1], meaning the crossing lies within both
         * segments, endpoints included.
         */
        public static boolean linesSegmentIntersect(PointF seg1Start, PointF seg1End, PointF seg2Start, PointF seg2End) {
            PointF ta = new PointF();
            if (lineIntersect(seg1Start, seg1End, seg2Start, seg2End, ta)) {
                if (ta.x >= 0.0f && ta.x <= 1.0f && ta.y >= 0.0f && ta.y <= 1.0f) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Solves for the crossing in parametric form: ta.x is the fraction along the first segment
         * and ta.y along the second. For (0,0)-(2,2) against (0,2)-(2,0), denom = -8 and both
         * numerators are -4, so ta = (0.5, 0.5) and the point is (1,1). A zero-length segment
         * gives false.
         */
        public static boolean lineIntersect(PointF seg1Start, PointF seg1End, PointF seg2Start, PointF seg2End, PointF ta) {
            if ((seg1Start.x == seg1End.x && seg1Start.y == seg1End.y)
                    || (seg2Start.x == seg2End.x && seg2Start.y == seg2End.y)) {
                return false;
            }
            float x1 = seg1Start.x;
            float y1 = seg1Start.y;
            float x2 = seg1End.x;
            float y2 = seg1End.y;
            float x3 = seg2Start.x;
            float y3 = seg2Start.y;
            float x4 = seg2End.x;
            float y4 = seg2End.y;

            float dx12 = x2 - x1;
            float dy12 = y2 - y1;
            float dx34 = x4 - x3;
            float dy34 = y4 - y3;
            float denom = (dy34 * dx12) - (dx34 * dy12);
            float dx13 = x1 - x3;
            float dy13 = y1 - y3;
            ta.x = (dx34 * dy13) - (dy34 * dx13);
            ta.y = (dx12 * dy13) - (dy12 * dx13);
            // A zero denominator means the lines are parallel. Only the collinear case, where a
            // numerator is also zero, returns true, and then ta is left undivided.
            if (denom == 0) {
                return ta.x == 0 || ta.y == 0;
            }
            ta.x /= denom;
            ta.y /= denom;
            return true;
        }
    }

    /**
     * Reads the comma fields at index 2 (rate URL) and 3 ("1" asks for review first); fewer than
     * four fields throws. While the splash is up, the prompt is delayed once by 2 s and not
     * checked again.
     */
    private static void callRating(String params, boolean isPromptForRating) {
        String[] paramArray = params.split(",");
        Resources res = activityObj.getResources();
        String text = res.getString(R.string.rate_dialog_text);
        String rateUrl = paramArray[2];
        boolean needReviewFirst = "1".equals(paramArray[3]);
        final WJRate rate = WJRate.sharedRate(activityObj, "", text, rateUrl, needReviewFirst);
        if (splashIsShowing) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPromptForRating) {
                        rate.promptForRating();
                    } else {
                        rate.checkRatingOnStartup();
                    }
                }
            }, 2000);
        } else {
            if (isPromptForRating) {
                rate.promptForRating();
            } else {
                rate.checkRatingOnStartup();
            }
        }
    }

    public static void promptForRating(String params) {
        callRating(params, true);
    }

    public static void checkRatingOnStartup(String params) {
        callRating(params, false);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Skips the manufacturer prefix when the model already starts with it. For example, "Acme"
     * with "Acme X1" gives "Acme X1", and "Acme" with "Z9" gives "Acme Z9".
     */
    public static String getDeviceModelFullname() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * "0" here; subclasses override it to answer the engine's back-press query differently.
     */
    public String onBackKeyPressed() {
        return "0";
    }

    /**
     * Answers "0" before start has created the instance.
     */
    public static String onBackPressed() {
        WJUtils u = WJUtils.getInstance();
        if (u != null) {
            return u.onBackKeyPressed();
        }
        return "0";
    }

    /**
     * Positive answers "1", neutral "2" and negative "3". The neutral and negative buttons appear
     * only when they have text, and cancel also answers "3" only when a negative button exists.
     * The dialog is not put in dialogCacheMap, so clearDialog does not dismiss it on pause.
     */
    private void showDialog3Buttons(String title, String message, String positiveText,
                                    String neutralText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityObj)
                .setTitle(title).setMessage(message)
                .setCancelable(false);

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                call_cpp_back("1");
            }
        });

        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    call_cpp_back("2");
                }
            });
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    call_cpp_back("3");
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    call_cpp_back("3");
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.show();

        wrapperDialog(dialog);

    }

    // Keeps dialogs in immersive mode so the navigation bar stays hidden.
    private static void wrapperDialog(Dialog dialog) {
        // Any failure, such as a missing window, is only logged, and the dialog stays shown
        // without immersive flags.
        try {
            View decorView = dialog.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception ex) {
            WJLog.LOGD("dialog window full failed.");
        }
    }

    /**
     * Expects "folder|extension" and returns each matching asset name followed by "|". For
     * example, "sounds|.mp3" could give "a.mp3|b.mp3|". No match gives "", an IO error gives "",
     * and a param without "|" throws.
     */
    private static String getAssetsFolderFiles(String param) {
        String[] split = param.split("\\|");
        String folder = split[0];
        String extension = split[1];
        AssetManager assets = activityObj.getAssets();
        String[] files;
        try {
            files = assets.list(folder);
        } catch (IOException e) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String file : files) {
            if (file.endsWith(extension)) {
                builder.append(file);
                builder.append('|');
            }
        }
        return builder.toString();
    }

    /**
     * Opens the URL in the in-app web dialog with no close action or callback.
     */
    public static void showInnerWebView(String url, String titleMsg) {
        showInnerWebView(url, titleMsg, 0, null);
    }

    public static void showInnerWebView(String url, String titleMsg, int closeActionId, WJAwardDialog
            .Callback closedCallback) {
        WJLog.LOGD("show inner webview:" + titleMsg + ", " + url);
        WJAwardDialog.show(activityObj, url, "", closeActionId, closedCallback);
    }

    /**
     * A single field is used as the URL as it stands. "appId|hostUrl" adds the app id, platform,
     * UDID, hashed MAC and language as query parameters, starting with "?" or "&" depending on
     * whether the host URL already has a query. Values are appended as they are, without URL
     * encoding.
     */
    public void showAwardDialog(String params) {
        String titleMsg = activityObj.getApplicationContext().getString(R.string.award_dialog_title);
        String[] split = params.split("\\|");

        if (split.length == 1) {
            showInnerWebView(params, titleMsg);
            return;
        }

        String app_id = split[0];
        String host_url = split[1];
        String p = getPlatformName();
        String udid = OpenUDID_manager.getOpenUDID();
        String mac = getMacSHA1();

        StringBuilder urlBuilder = new StringBuilder(host_url);
        if (host_url.indexOf('?') < 0) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }

        urlBuilder.append("appId=").append(app_id)
                .append("&platform=").append(p)
                .append("&likeInfo.udid=").append(udid)
                .append("&likeInfo.mac=").append(mac)
                .append("&lang=").append(Locale.getDefault().getLanguage());
        showInnerWebView(urlBuilder.toString(), titleMsg);
    }

    public abstract String getPlatformName();

    public void showGiftCodeDialog(String params) {
        WJGiftCodeDialog.show(activityObj);
    }

    /**
     * Needs "appId|hostUrl" and adds the app id, platform name and system language as query
     * parameters, the same way showAwardDialog does.
     */
    public void showForParentsDialog(String params) {
        String[] split = params.split("\\|");
        String app_id = split[0];
        String host_url = split[1];
        String devicetype = getPlatformName();
        String lang = Locale.getDefault().getLanguage();

        StringBuilder urlBuilder = new StringBuilder(host_url);

        if (host_url.indexOf('?') < 0) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }

        urlBuilder.append("appId=").append(app_id)
                .append("&devicetype=").append(devicetype)
                .append("&os_lang=").append(lang);
        String titleMsg = activityObj.getApplicationContext().getString(R.string.for_parents_title);
        showInnerWebView(urlBuilder.toString(), titleMsg);
    }

    /**
     * When the web dialog closes, the engine gets tag 0 with
     * _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED as the error argument.
     */
    public void showCandyStory(String params) {
        String title = activityObj.getApplicationContext().getString(R.string.candy_story_title);

        showInnerWebView(params, title, _ACTION_VOID_CANDY_STORY, new WJAwardDialog.Callback() {
            @Override
            public void onClose(int closeGameActionId) {
                call_cpp_back(0, "", _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED);
            }
        });
    }

    public void showCameraDialog(String params) {
        FenvabexCamera.getInstance().showCamera(params, mCameraToGameCallBack);
    }

    /**
     * Sends the saved photo path to the tag stored when the camera command was handled, with error
     * -1.
     */
    private ICameraToGameCallBack mCameraToGameCallBack = new ICameraToGameCallBack() {
        @Override
        public void onSuccess(String savePath) {
            call_cpp_back(lastCallbackArCameraTag, savePath);
        }
    };

    /**
     * Any result for the share request code sends the share-completed notification, whatever the
     * resultCode, so a cancelled share is reported too.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SHARE_PHOTO:
                callbackWithNotification("sharePhotoCompleted", "");
                break;
        }
    }

    public Activity getActivity() {
        return activityObj;
    }

    public WJUtilsInterface getInterface() {
        return activityInterface;
    }

    public boolean isAppPaused() {
        return isPaused;
    }

    /**
     * Only the exact SCREEN_ORIENTATION_LANDSCAPE value counts; sensor or reverse landscape gives
     * false.
     */
    public static boolean isLandscape() {
        return activityObj.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Reads the default display size. For one device model, heights of 600 and 1024 are reported
     * as 580 and 1004.
     */
    public static Point getScreenSize() {
        Display display = activityObj.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        if ("Kindle Fire".equals(getDeviceModel())) {
            if (height == 600) {
                height = 580;
            } else if (height == 1024) {
                height = 1004;
            }
        }

        return new Point(width, height);
    }

    /**
     * Records that a purchase happened, then replies to the saved purchase tag with the purchase
     * action id as the error argument.
     */
    public static void iapSuccess(String msg) {
        setPurchasedAnything(true);
        call_cpp_back(lastIapCallbackTag, msg, _ACTION_VOID_CALLBACK_INAPP_PURCHASE);
    }

    public static void iapOnlineSuccess(String msg) {
        setPurchasedAnything(true);
        call_cpp_back(lastIapCallbackTag, msg, _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_SUCCESS);
    }

    public static void iapOnlineFailed(String msg) {
        call_cpp_back(lastIapCallbackTag, msg, _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_FAILED);
    }

    /**
     * Login and user-info results reply to lastCallbackTag as it stands when the result arrives,
     * which may be a newer command than the login request.
     */
    public static void loginSuccess(String msg) {
        call_cpp_back(lastCallbackTag, msg, _ACTION_VOID_CALLBACK_LOGIN_SUCCESS);
    }

    public static void loginFailed(String msg) {
        call_cpp_back(lastCallbackTag, msg, _ACTION_VOID_CALLBACK_LOGIN_FAILED);
    }

    public static void getUserInfoSuccess(String msg) {
        call_cpp_back(lastCallbackTag, msg, _ACTION_VOID_CALLBACK_GETUSERINFO_SUCCESS);
    }

    public static void getUserInfoFailed(String msg) {
        call_cpp_back(lastCallbackTag, msg, _ACTION_VOID_CALLBACK_GETUSERINFO_FAILED);
    }

    /**
     * Both permission results use the same action id and differ only by RET_Y or RET_N.
     */
    private void requestPermissionSuccess() {
        call_cpp_back(lastCallbackTag, RET_Y, _ACTION_VOID_CALLBACK_REQUEST_PERMISSION);
    }

    private void requestPermissionFailed() {
        call_cpp_back(lastCallbackTag, RET_N, _ACTION_VOID_CALLBACK_REQUEST_PERMISSION);
    }

    public RelativeLayout getAbsLayout() {
        return relativeLayout;
    }

    /**
     * Adds 0.5 to round to nearest. For example, 10 dp at density 2.75 is 27.5 + 0.5, which gives
     * 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dip2px: 28 px at density 2.75 is 10.18 + 0.5, which gives 10 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Deletes children depth-first and stops at the first failure, returning false and leaving the
     * rest. A plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static void alert(String title, String content) {
        alert(activityObj, title, content);
    }

    /**
     * The context argument is not used; the dialog is built on activityObj's UI thread, so this
     * can be called from any thread while the activity exists.
     */
    public static void alert(Context context, final String title, final String message) {
        activityObj.runOnUiThread(new Runnable() {
            public void run() {
                String ok = activityObj.getApplicationContext().getString(R.string.ok_button_text);
                AlertDialog.Builder builder = new AlertDialog.Builder(activityObj);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNeutralButton(ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                wrapperDialog(dialog);
            }
        });
    }

    /**
     * Strips the colons, lower-cases the address, turns each hex pair into a byte, hashes the
     * bytes with SHA-1 and returns 40 lower-case hex characters. It returns "" when there is no
     * Wi-Fi service, no connection info, no address, or no SHA-1.
     */
    public static String getMacSHA1() {
        WifiManager wifiManager = (WifiManager) activityObj.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }

        String macAddress = wifiInfo.getMacAddress();
        if (macAddress == null || macAddress.length() == 0) {
            return "";
        }

        String hexStr = macAddress.replaceAll(":", "").toLowerCase();

        byte[] bytesTemp = new byte[hexStr.length() / 2];
        int j = 0;
        for (int i = 0; i <= hexStr.length() - 2; i += 2)
            bytesTemp[j++] = (byte) Integer.parseInt(hexStr.substring(i, i + 2), 16);

        String result = null;

        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");

            sha.update(bytesTemp);
            byte[] messageDigest = sha.digest();
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);

            for (byte b : messageDigest) {
                // Pads single-digit bytes with a leading zero so every byte gives two characters.
                String tempStr = Integer.toString(b & 0xff, 16);
                if (tempStr.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(tempStr);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        return result;
    }

    /**
     * "1" and "2" set amplitudes 1 and 2, and anything else sets 3, on VibrationEffect's 1-255
     * scale. Each pulse is 20 ms. Before Android O the amplitude is ignored and the default
     * strength is used.
     */
    public void impactFeedback(String params) {
        int amplitude = 0;
        if ("1".equals(params)) {
            amplitude = 1;
        } else if ("2".equals(params)) {
            amplitude = 2;
        } else {
            amplitude = 3;
        }
        Vibrator service = (Vibrator) activityObj.getSystemService(Context.VIBRATOR_SERVICE);
        if (service != null) {
            if (service.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    service.vibrate(VibrationEffect.createOneShot(20, amplitude));
                } else {
                    service.vibrate(20);
                }
            }
        }
    }

    /**
     * Vibrates for 500 ms.
     */
    public static void vibrateDevice() {
        Vibrator v = (Vibrator) activityObj.getSystemService(Context.VIBRATOR_SERVICE);

        v.vibrate(500);
    }

    /**
     * Tries the value as a string, then as an int. Because -1 marks a missing int, a real value of
     * -1 comes back as "", as does any missing key.
     */
    public static String getMetaData(String key) {
        ApplicationInfo info;
        try {
            info = activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        if (info.metaData == null) {
            return "";
        }

        String strValue = info.metaData.getString(key);
        if (strValue != null) {
            return strValue;
        }

        int intValue = info.metaData.getInt(key, -1);
        if (intValue != -1) {
            return String.valueOf(intValue);
        }

        return "";
    }

    /**
     * Reads only the int form, so a string meta-data value gives "".
     */
    public static String getMetaDataIntString(String key) {
        ApplicationInfo info;
        try {
            info = activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        if (info.metaData == null) {
            return "";
        }
        int intValue = info.metaData.getInt(key, -1);
        if (intValue != -1) {
            return String.valueOf(intValue);
        }
        return "";
    }

    /**
     * Returns def when the package info or meta-data bundle is missing, or the key is absent.
     */
    public static int getMetaDataInt(String key, int def) {
        ApplicationInfo info;
        try {
            info = activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }

        if (info.metaData == null) {
            return def;
        }

        return info.metaData.getInt(key, def);
    }

    /**
     * "id" alone logs the event with the device model as its label. "id,a,b" logs a map of device,
     * event1=a and event2=b.
     */
    public static void umengEvent(String message) {
        String[] params = message.split(",");
        String eventId = params[0];
        String device = getDeviceModel();
        if (params.length == 1) {
            MobclickAgent.onEvent(activityObj, eventId, device);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("device", device);
            for (int i = 1, count = params.length; i < count; ++i) {
                map.put("event" + i, params[i]);
            }
            MobclickAgent.onEvent(activityObj, eventId, map);
        }
    }

    /**
     * Joins the event and extra with a comma so the single-string form above splits them again. An
     * empty extra logs the event alone.
     */
    public static void umengEvent(String event, String obj) {
        if (obj == null || obj.length() == 0) {
            umengEvent(event);
        } else {
            umengEvent(event + "," + obj);
        }
    }

    /**
     * True only for the seven listed model codes.
     */
    public static boolean isFire89() {
        String device = getDeviceModel();

        return device.equals("KFJWI") ||
                device.equals("KFJWA") ||
                device.equals("KFAPWA") ||
                device.equals("KFAPWI") ||
                device.equals("KFTHWA") ||
                device.equals("KFTHWI") ||
                device.equals("KFSOWI");
    }

    public static boolean isFireKFJWI() {
        String device = getDeviceModel();

        return device.equals("KFJWI");
    }

    /**
     * Joins each signing certificate's hex form with no separator, in the order the package
     * manager returns them.
     */
    private static String getApkSignatures() {
        PackageManager mPackageManager = activityObj.getPackageManager();
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(activityObj.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            StringBuilder builder = new StringBuilder();
            for (Signature signature : signatures) {
                builder.append(signature.toCharsString());
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppUmengChannel() {
        return getMetaData("UMENG_CHANNEL");
    }

    public static String getAppFenvabexChannel() {
        return GameChannel.getCurrentChannel();
    }

    public abstract void extractObbFile();

    /**
     * Expects "path|skipImage|x,y,w,h|x,y,w,h" with all four fields, or it throws. A zero video
     * width plays full screen. The skip button appears only when an image is given and its rect
     * width is positive. For example, "v.mp4||0,0,0,0|0,0,0,0" plays full screen with no button.
     */
    protected void playVideo(String params) {
        String[] split = params.split("\\|");
        String videoPath = split[0];
        String skipButtonImage = split[1];
        Rect skipButtonRect = parseRectString(split[2]);
        Rect videoRect = parseRectString(split[3]);
        player = new WJMoviePlayer(getActivity());
        getAbsLayout().addView(player);
        if (videoRect.width() != 0) {
            player.setFrame(videoRect);
        } else {
            player.setFullScreen();
        }
        player.play(videoPath, this);
        WJLog.LOGD("playVideoparam: " + params);
        if (skipButtonImage.length() > 0 && skipButtonRect.width() > 0) {
            player.showSkipButtonOnClick(skipButtonImage, skipButtonRect);
        }
    }

    protected void resumePlayVideo() {
        if (player != null) {
            player.resume();
        }
    }

    protected void pausePlayVideo() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Tells the engine with tag 0 and the play-video action as the error argument, then removes
     * the finished player from the overlay.
     */
    @Override
    public void onPlayCompleted(WJMoviePlayer moviePlayer) {
        callbackPlatform(0, "", _ACTION_VOID_CALLBACK_PLAY_VIDEO);
        getAbsLayout().removeView(moviePlayer);
    }

    // Parses "x,y,width,height" into a Rect.
    public static Rect parseRectString(String rectString) {
        String[] values = rectString.split(",");
        int x = Integer.parseInt(values[0]);
        int y = Integer.parseInt(values[1]);
        int width = Integer.parseInt(values[2]);
        int height = Integer.parseInt(values[3]);
        // Right and bottom are computed as x + width and y + height. For example, "10,20,100,50"
        // gives Rect(10,20,110,70).
        return new Rect(x, y, width + x, height + y);
    }

    /**
     * Sends tag 0 with the gift-code action as the error argument.
     */
    public static void onGiftCodeSuccess(String msg) {
        callbackPlatform(0, msg, _ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS);
    }

    /**
     * Runs on the handler thread after the game-init command has started hiding the splash.
     */
    protected void onGameInitFinish() {
    }

    /**
     * Return true to consume a reply so it never reaches Unity or the native callback.
     */
    protected boolean onHandleCallbackToPlatform(int tag, String msg, int error) {
        return false;
    }

    /**
     * Return a non-null string to answer a query before the built-in table does.
     */
    protected String onHandleRetStringMessage(int actionId, String msg) {
        return null;
    }
}
