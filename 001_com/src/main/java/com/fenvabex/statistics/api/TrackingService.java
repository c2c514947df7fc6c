/*
 * Collects app usage events and posts each one as signed JSON to a tracking server. The
 * constructor reads the package name, version name and a channel meta-data value, loads the stored
 * first-play flag and session counter, sends a launch event and registers the service for the
 * Application's activity lifecycle callbacks. Every track method fills a request bean with the
 * shared fields (app id, channel, version, local time, time zone) and passes it to
 * getDeviceIdAndDoTrack. That method adds a device id on a background scheduler, then serializes,
 * signs and posts the bean from the main thread. The lifecycle callbacks react only to the
 * activity class named AppActivity: creation sends install or active, resume and pause send
 * sessionIn and sessionOut, and a resume after a long enough pause first raises the stored session
 * counter.
 */
package com.fenvabex.statistics.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.bean.AdTrackReqBean;
import com.fenvabex.statistics.bean.BaseTrackReqBean;
import com.fenvabex.statistics.bean.UserTrackReqBean;
import com.fenvabex.statistics.exception.FenvabexTrackException;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.JacksonUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.HttpException;

/**
 * 统计采集服务
 *
 */
public class TrackingService implements Application.ActivityLifecycleCallbacks {

    /**
     * Tag used for every log line written by the upload callbacks and the app key check.
     */
    private static final String TAG = "fenvabex-statistics";

    // 接口
    private static final String HOST = "https://track.example/v2";
    /**
     * Endpoint paths are appended to HOST in onNext. JOIN_CUSTOM is used only when
     * trackCustomEvent is called with isCustom true, and JOIN_PROMO only by the ad and promo
     * methods.
     */
    private static final String JOIN_PRE = "/event_pre";
    private static final String JOIN_CUSTOM = "/event_custom";
    private static final String JOIN_PROMO = "/promo";

    // 时间格式
    private static final String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // 参数
    private static final String CHANNEL_KEY = "FENVABEX_CHANNEL"; // 渠道号的meta-data键
    /**
     * When mChannel equals this value, the device id comes from
     * DeviceUtils.getDeviceIdByGooglePlay(mContext). Any other channel, including null, uses
     * DeviceUtils.getDeviceIdentifiers().
     */
    private static final String CHANNEL_GOOGLE_PLAY = "GOOGLE_PLAY"; // Google Play渠道
    /**
     * Name of the request header that carries the hex digest produced by signParam.
     */
    private static final String KEY_SIGN = "sign";

    // 本地缓存
    private static final String KEY_FIRST_PLAY = "first_play";
    /**
     * Key of the persisted session counter in the "track" preferences file.
     */
    private static final String KEY_SESSION_FLAG = "sessionId";

    // 系统参数
    private String mAppId;
    /**
     * mAppId is the package name and mVersion is the versionName. mChannel is the CHANNEL_KEY
     * meta-data value. Version and channel stay null if the meta-data is missing or the package
     * lookup fails.
     */
    private String mVersion;
    private String mChannel;
    private String mTimeZone;

    // session控制
    private int mSessionFlag = -1;
    /**
     * mPauseTime starts at 0, so the first resume after construction is always far past
     * mSessionContinueMillis and raises the session counter before the first sessionIn.
     */
    private long mPauseTime;

    // 对外参数
    private SimpleDateFormat mTimeFormat;
    /**
     * The app key is never sent itself. It is appended to the JSON before hashing, and checkAppKey
     * rejects an empty key in the constructor.
     */
    private String mAppKey;
    /**
     * True until the first install event is recorded. It is mirrored to KEY_FIRST_PLAY so it
     * survives restarts.
     */
    private boolean mFirstPlay;
    /**
     * 超过  mSessionContinueMillis 毫秒从后台切换则记录一次新的session(默认60秒)
     */
    private long mSessionContinueMillis = 60000;
    /**
     * Holds the application context so no activity is retained. The constructor casts it to
     * Application, so the context must return an Application from getApplicationContext.
     */
    private Context mContext;
    private SharedPreferences mSharedPreference;

    /**
     * 统计采集服务
     *
     * @param context 上下文
     * @param appKey  注册的AppKey
     */
    public TrackingService(Context context, String appKey) {

        // Order matters here. The app key is checked before any event is built, so an empty key
        // aborts construction. The app params are loaded before trackLauncher copies them into the
        // bean, and callback registration comes last so lifecycle events only start after setup.
        this.mAppKey = appKey;
        this.mContext = context.getApplicationContext();
        // Locale.US keeps the digits and separators of the local time string ASCII, whatever the
        // device locale.
        this.mTimeFormat = new SimpleDateFormat(DATA_FORMAT, Locale.US);

        // 本地保存
        mSharedPreference = mContext.getSharedPreferences("track", Context.MODE_PRIVATE);
        // Defaults to true when nothing is stored, as on a fresh install, so the first AppActivity
        // creation reports install.
        mFirstPlay = mSharedPreference.getBoolean(KEY_FIRST_PLAY, true);

        // 获取时区
        getTimezone();

        // 检查AppKey
        checkAppKey();

        // 获取appID和版本、渠道
        getAppParam();

        // 获取SessionFlag
        getSessionFlag();

        // 上报启动
        trackLauncher();

        // 注册周期
        ((Application) mContext).registerActivityLifecycleCallbacks(this);
    }

    /**
     * 获取时区
     */
    private void getTimezone() {

        // The short display name depends on whether daylight time is in effect right now. Any
        // error is swallowed, which leaves mTimeZone null, and it is sent that way.
        try {
            TimeZone tz = TimeZone.getDefault();
            mTimeZone = tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
        } catch (AssertionError | Exception ignore) {
        }
    }

    /**
     * 设置session间隔
     *
     * @param continueMillis session间隔
     */
    public void setSessionContinueMillis(long continueMillis) {

        // Read on each onActivityResumed, so the change only affects later resumes. With 0, any
        // resume at least one millisecond after the last pause starts a new session.
        mSessionContinueMillis = continueMillis;
    }

    /**
     * Purchase events go to JOIN_PRE with actionType "purchase". Like the other non-session
     * events, they carry session flag -1 instead of the real counter.
     */
    public void trackPurchase(String currency, double purchaseCost, String purchaseItem) {

        UserTrackReqBean bean = new UserTrackReqBean();
        bean.setAppId(mAppId);
        bean.setChannel(mChannel);
        bean.setLocalTime(mTimeFormat.format(new Date()));
        bean.setLocalTimeZone(mTimeZone);
        bean.setDeviceType("Android");
        bean.setVersion(mVersion);
        bean.setSessionFlag(-1);
        bean.setActionType("purchase");
        bean.setCurrency(currency);
        bean.setPurchaseCost(purchaseCost);
        bean.setPurchaseItem(purchaseItem);
        getDeviceIdAndDoTrack(JOIN_PRE, bean);
    }

    /**
     * 用户行为
     *
     * @param isTeamPayAction 是否为tp_pay来源的行为
     * @param isCustom        是否是自定义事件
     * @param action          行为事件名称
     * @param values          自定义参数 最多有8个
     */
    public void trackCustomEvent(boolean isTeamPayAction, boolean isCustom, String action,
                                 String... values) {

        UserTrackReqBean reqBean = new UserTrackReqBean();
        reqBean.setAppId(mAppId);
        reqBean.setChannel(mChannel);
        reqBean.setLocalTime(mTimeFormat.format(new Date()));
        reqBean.setLocalTimeZone(mTimeZone);
        reqBean.setDeviceType("Android");

        // actionSource is "tp_pay" only for team-pay actions. Otherwise it is set to null.
        String source = isTeamPayAction ? "tp_pay" : null;
        reqBean.setActionSource(source);

        reqBean.setVersion(mVersion);
        reqBean.setSessionFlag(-1);

        // A custom event is sent as actionType "custom" with its name in customEvent. A built-in
        // event uses the action name itself as actionType. The endpoint is chosen to match at the
        // end of the method.
        if (isCustom) {
            reqBean.setActionType("custom");
            reqBean.setCustomEvent(action);
        } else {
            reqBean.setActionType(action);
        }

        if (null != values && values.length > 0) {

            try {

                int i = 0;
                // Copies at most eight values into setV1..setV8 by reflection. For example, with
                // 10 values, i runs from 0 to 7 and fills setV1..setV8, and the ninth and tenth
                // values are dropped.
                while (i < values.length && i <= 7) {

                    // If a reflection call fails, the loop stops and the catch only prints the
                    // trace. Values already set are kept, and the event is still sent below.
                    Class clz = reqBean.getClass();
                    java.lang.reflect.Method method = clz.getMethod("setV" + (i + 1), String
                            .class);

                    method.invoke(reqBean, values[i]);
                    ++i;
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        getDeviceIdAndDoTrack(isCustom ? JOIN_CUSTOM : JOIN_PRE, reqBean);
    }

    /**
     * 游戏启动 Key = launch
     */
    private void trackLauncher() {

        // Sent once per construction. Unlike most events, it includes the device model and the OS
        // release string.
        UserTrackReqBean reqBean = new UserTrackReqBean();
        reqBean.setAppId(mAppId);
        reqBean.setChannel(mChannel);
        reqBean.setLocalTime(mTimeFormat.format(new Date()));
        reqBean.setLocalTimeZone(mTimeZone);
        reqBean.setDeviceType("Android");
        reqBean.setDeviceModel(Build.MODEL);
        reqBean.setOsVersion(Build.VERSION.RELEASE);
        reqBean.setVersion(mVersion);
        reqBean.setActionType("launch");
        reqBean.setSessionFlag(-1);

        getDeviceIdAndDoTrack(JOIN_PRE, reqBean);
    }

    /**
     * 安装或激活
     */
    private void trackActive() {

        UserTrackReqBean reqBean = new UserTrackReqBean();
        reqBean.setAppId(mAppId);
        reqBean.setChannel(mChannel);
        reqBean.setLocalTime(mTimeFormat.format(new Date()));
        reqBean.setLocalTimeZone(mTimeZone);
        reqBean.setDeviceType("Android");
        reqBean.setDeviceModel(Build.MODEL);
        reqBean.setOsVersion(Build.VERSION.RELEASE);
        reqBean.setVersion(mVersion);
        reqBean.setSessionFlag(-1);

        // Only the very first call sends "install", and it flips the flag in memory and in
        // preferences. Every later call sends "active". apply() writes asynchronously, while the
        // in-memory flag changes at once.
        if (mFirstPlay) {
            reqBean.setActionType("install");
            mFirstPlay = false;
            mSharedPreference.edit().putBoolean(KEY_FIRST_PLAY, false).apply();
        } else {
            reqBean.setActionType("active");
        }
        getDeviceIdAndDoTrack(JOIN_PRE, reqBean);
    }

    /**
     * 会话
     *
     * @param isSessionIn 并入会话或退出会话
     */
    private void trackSession(boolean isSessionIn) {

        UserTrackReqBean reqBean = new UserTrackReqBean();
        reqBean.setAppId(mAppId);
        reqBean.setChannel(mChannel);
        reqBean.setLocalTime(mTimeFormat.format(new Date()));
        reqBean.setLocalTimeZone(mTimeZone);
        reqBean.setDeviceType("Android");
        reqBean.setVersion(mVersion);
        // Only session events carry the real counter. It is raised in onActivityResumed before
        // sessionIn when a new session starts.
        reqBean.setSessionFlag(mSessionFlag);
        reqBean.setActionType(isSessionIn ? "sessionIn" : "sessionOut");

        getDeviceIdAndDoTrack(JOIN_PRE, reqBean);
    }

    /**
     * 外部广告追踪
     *
     * @param adShowType 广告位置
     * @param action     行为
     */
    public void trackOuterAdEvent(String action, String adShowType) {

        // Outer ads are tagged with adSource "outer". Unlike the promo variants, no promoted app,
        // picture, location or video id is set.
        AdTrackReqBean reqBean = new AdTrackReqBean();
        reqBean.setAppId(mAppId);
        reqBean.setDeviceType("Android");
        reqBean.setChannel(mChannel);
        reqBean.setVersion(mVersion);
        reqBean.setActionType(action);
        reqBean.setAdSource("outer");
        reqBean.setAdShowType(adShowType);
        reqBean.setLocalTime(mTimeFormat.format(new Date()));
        reqBean.setLocalTimeZone(mTimeZone);

        getDeviceIdAndDoTrack(JOIN_PROMO, reqBean);
    }

    /**
     * 内部推广追踪
     *
     * @param trackParameters 推广参数
     */
    public void trackInnerPromo(PromoTrackParameters trackParameters) {

        // Position, picture ids, event location and video ids come from the parameters' extra data
        // by key. The promo type becomes adSource.
        AdTrackReqBean reqBean = new AdTrackReqBean();
        reqBean.setAppId(mAppId);
        reqBean.setDeviceType("Android");
        reqBean.setChannel(mChannel);
        reqBean.setVersion(mVersion);
        reqBean.setPromotedAppId(trackParameters.getAdAppId());
        reqBean.setAdSource(trackParameters.getPromoType());
        reqBean.setActionType(trackParameters.getAction());
        reqBean.setAdShowType(trackParameters.getExtData(PromoTrackParameters.KEY_POSITION));
        reqBean.setPictureId(trackParameters.getExtData(PromoTrackParameters.KEY_PICTURE_IDS));
        reqBean.setAdLocation(trackParameters.getExtData(PromoTrackParameters.KEY_EVENT_LOCATION));
        reqBean.setVideoId(trackParameters.getExtData(PromoTrackParameters.KEY_VIDEO_IDS));
        reqBean.setLocalTime(mTimeFormat.format(new Date()));
        reqBean.setLocalTimeZone(mTimeZone);

        getDeviceIdAndDoTrack(JOIN_PROMO, reqBean);
    }

    /**
     * 内部推广追踪
     *
     * @param promotedAppId 推广的AppID
     * @param adSource      推广类型 moregame/inner
     * @param action        行为
     * @param pictureId     图片ID
     * @param adShowType    广告位置
     * @param event         事件位置
     */
    @Deprecated
    public void trackInnerPromo(String promotedAppId, String adSource, String action, String
            pictureId, String adShowType, String event) {

        // Builds the same bean as the parameter-object overload from explicit arguments. `event`
        // maps to adLocation, and no video id is set.
        AdTrackReqBean reqBean = new AdTrackReqBean();
        reqBean.setAppId(mAppId);
        reqBean.setDeviceType("Android");
        reqBean.setChannel(mChannel);
        reqBean.setVersion(mVersion);
        reqBean.setPromotedAppId(promotedAppId);
        reqBean.setAdSource(adSource);
        reqBean.setActionType(action);
        reqBean.setAdShowType(adShowType);
        reqBean.setPictureId(pictureId);
        reqBean.setAdLocation(event);
        reqBean.setLocalTime(mTimeFormat.format(new Date()));
        reqBean.setLocalTimeZone(mTimeZone);

        getDeviceIdAndDoTrack(JOIN_PROMO, reqBean);
    }

    /**
     * 获取设备唯一ID并上报数据
     *
     * @param joinUrl      接口
     * @param trackReqBean 上报数据bean
     */
    private void getDeviceIdAndDoTrack(final String joinUrl, final BaseTrackReqBean trackReqBean) {

        // The map step runs on Schedulers.single(), so device id lookups stay off the main thread
        // and run one at a time across all calls. The result is delivered to onNext on the main
        // thread.
        Observable.just(trackReqBean).map(new Function<BaseTrackReqBean,
                BaseTrackReqBean>() {

            @Override
            public BaseTrackReqBean apply(BaseTrackReqBean deviceUidBean) throws Exception {

                if (CHANNEL_GOOGLE_PLAY.equals(mChannel)) {
                    deviceUidBean.setUdid(DeviceUtils.getDeviceIdByGooglePlay(mContext));
                } else {
                    deviceUidBean.setUdid(DeviceUtils.getDeviceIdentifiers());
                }

                return deviceUidBean;
            }

        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseTrackReqBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final BaseTrackReqBean bean) {

                        // The full URL is HOST plus the endpoint path chosen by the calling track
                        // method.
                        final String reqUrl = HOST + joinUrl;

                        // The signature is computed over exactly the JSON string that becomes the
                        // body. The header and body must therefore come from this same string.
                        String jsonParam = JacksonUtils.beanAsString(bean);
                        String signParam = signParam(jsonParam);

                        HttpRequest request = new HttpRequest.ClientBuilder().addHeaderParams
                                (KEY_SIGN, signParam).addBodyParams(jsonParam).build();

                        // 发送数据
                        HttpUtils.getInstance().post(this, reqUrl, request, new StringCallback() {

                            // An HttpException logs its status code, any other error logs its
                            // message, and a null error logs "null". There is no retry, so the
                            // event is lost.
                            @Override
                            public void onFailure(Throwable e) {

                                if (null != e) {

                                    if (e instanceof HttpException) {
                                        Log.e(TAG, "Track failed. Join = " + joinUrl +
                                                " | actionType = " + trackReqBean.getActionType() +
                                                " | msg = " + ((HttpException) e).code());
                                    } else {
                                        Log.e(TAG, "Track failed. Join = " + joinUrl +
                                                " | actionType = " + trackReqBean.getActionType() +
                                                " | msg = " + e.getMessage());
                                    }

                                } else {
                                    Log.e(TAG, "Track failed. Join = " + joinUrl +
                                            " | actionType = " + trackReqBean.getActionType() +
                                            " | msg = " + "null");
                                }
                            }

                            @Override
                            public void onSuccess(String body) {

                                // Success is only logged, together with the device id that was
                                // attached in the map step.
                                Log.i(TAG, "Track success. ActionType = " + trackReqBean
                                        .getActionType() + " | uid = " + bean.getUdid());
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Reached when the map step throws, for example from a device id lookup.
                        // The event is then dropped without an HTTP request.
                        Log.e(TAG, "Track failed. Join = " + joinUrl + " | actionType = " +
                                trackReqBean.getActionType() + " | msg = " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 检查AppKey
     */
    private void checkAppKey() {

        // An empty key throws the track exception out of the constructor, so no service instance
        // exists and no callbacks are registered.
        if (mAppKey.isEmpty()) {
            throw new FenvabexTrackException("appKey is invalid.");
        } else {
            Log.d(TAG, "app key checked.");
        }
    }

    /**
     * 获取APP属性
     */
    private void getAppParam() {

        // The package name is used as the app id. It is also the name passed to both
        // PackageManager lookups.
        mAppId = mContext.getPackageName();
        PackageManager packageManager = mContext.getPackageManager();

        try {
            // getApplicationInfo with GET_META_DATA is needed so that metaData is populated. If
            // either lookup throws NameNotFoundException, the trace is printed and mVersion and
            // mChannel keep their earlier values, which are null when called from the constructor.
            PackageInfo packageInfo = packageManager.getPackageInfo(mAppId, 0);
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mAppId, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                mVersion = packageInfo.versionName;
            }
            if (applicationInfo.metaData != null) {
                mChannel = applicationInfo.metaData.getString(CHANNEL_KEY);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 会话计数总数增加
     */
    private void updateSessionFlag() {

        // -1 marks a counter not yet loaded, and the value is then read from preferences first.
        // For example, a stored 4 becomes 5, which is written back at once so the next launch
        // continues from 5.
        if (mSessionFlag == -1) {

            getSessionFlag();
        }
        ++mSessionFlag;

        mSharedPreference.edit().putInt(KEY_SESSION_FLAG, mSessionFlag).apply();
    }

    /**
     * 获取会话计数总数
     */
    private void getSessionFlag() {
        // Defaults to 0 when no counter is stored, so the first new session becomes 1.
        mSessionFlag = mSharedPreference.getInt(KEY_SESSION_FLAG, 0);
    }

    /**
     * 签名
     *
     * @param jsonParam json参数
     * @return 签名
     */
    private String signParam(String jsonParam) {

        try {
            // The signature is the MD5 of the JSON text followed by the app key, encoded as
            // lowercase hex. getBytes() uses the platform default charset.
            String baseParam = jsonParam + mAppKey;
            byte[] digest = MessageDigest.getInstance("MD5").digest(baseParam.getBytes());

            StringBuilder stringBuilder = new StringBuilder();

            for (byte b : digest) {
                // Masking with 0xFF turns a signed byte into 0..255. For example, byte -1 gives
                // "ff" and byte 10 gives "a", which is padded to "0a", so the 16 digest bytes
                // always give 32 characters.
                String s = Integer.toHexString(b & 0xFF);

                if (s.length() == 1) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(s);
            }
            return stringBuilder.toString();

        } catch (NoSuchAlgorithmException t) {
            t.printStackTrace();
        }
        return null;
    }


    /**
     * 是否App主入口
     *
     * @param activity 对象
     * @return App主入口页面为true, 其他false
     */
    private boolean isAppActivity(Object activity) {

        // The exact class must match, so subclasses of AppActivity are not counted. If the class
        // cannot be found, the check returns false and none of the lifecycle tracking fires.
        try {
            Class<?> claz = Class.forName("com.fenvabex.AppActivity");
            return activity.getClass() == claz;

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    //------------------------Application生命周期回调-------------------------

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // Runs each time AppActivity is created, including when Android recreates it. Each
        // creation therefore sends another "active" event after the first install.
        if (isAppActivity(activity)) {
            trackActive();
        }
    }

    /**
     * Started, stopped, save-state and destroyed are not used. Sessions rely only on the resumed
     * and paused callbacks.
     */
    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        if (isAppActivity(activity)) {

            // With the default 60000 ms, a pause at 100000 and a resume at 130000 gives a gap of
            // 30000, which keeps the same counter. A resume at 170000 gives a gap of 70000, which
            // is greater than 60000, so the counter is raised first. sessionIn is sent in both
            // cases.
            if (System.currentTimeMillis() - mPauseTime > mSessionContinueMillis) {
                updateSessionFlag();
            }
            trackSession(true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        if (isAppActivity(activity)) {

            // The pause time is stored before sessionOut so the next resume can measure how long
            // the app was away.
            mPauseTime = System.currentTimeMillis();
            trackSession(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
