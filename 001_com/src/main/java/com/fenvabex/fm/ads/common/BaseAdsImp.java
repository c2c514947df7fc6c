/*
 * Shared base for ad placements that keeps load and display state, default template sizes and an
 * optional full-screen window overlay. The constructor reads the screen size, derives default
 * dimensions from position(), and registers an internal listener first. As a result, every event
 * raised through event(...) updates isCached, isShowNow and the exposure counter before any later
 * listener sees it. Subclasses implement loading and showing, report progress by calling event
 * with an EventEnum, and may show a view as a full-screen window via showAdByDisplayer and remove
 * it with closeAdByDisplayer. onDestroy cancels pending handler work, removes that window and
 * drops the activity references.
 */
package com.fenvabex.fm.ads.common;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvabex.fm.R;
import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.fm.utils.AdUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdsImp implements IBehavior, IAdsLifeCycle {
    private final String TAG = this.getClass().getSimpleName();

    private Activity       mHostActivity;
    private ViewGroup      mRootViewGroup; //根布局
    /**
     * Called in insertion order; the state listener from addListener is always at index 0.
     */
    private List<IEventListener> mAdEventListeners = new ArrayList<>(); //事件监听器

    private String appId;
    private String posId;

    /**
     * True after LOAD_SUCCESS; commonHandler clears it on LOAD_FAILED and DESTROY, and on CLOSE
     * for every position except banners.
     */
    protected boolean isCached;        //功能：控制加载状态
    /**
     * True from EXPOSURE until EXPOSURE_ERROR, CLOSE or DESTROY; showAdByDisplayer adds nothing
     * while it is true.
     */
    protected boolean isShowNow;        //功能：控制展示状态

    /**
     * Counts non-reward interstitial exposures and records their last show time, which
     * interIsCDFinish reads back through ExposureCounterImp.getInstance().
     */
    private  ICounter counter;          //功能：计数
    /**
     * Main-looper handler, created lazily by getHANDLER; onDestroy clears its callbacks only when
     * it was created.
     */
    private Handler               HANDLER      = null;

    /**
     * Comma-separated value set through param(String); bannerIsTop reads its third field.
     */
    private String mActionParam;

    //用于插屏与激励的countDown显示
    private WindowManager WM;
    /**
     * Built only inside getInterDisplayer, so it must not be read before that method has run once.
     */
    private WindowManager.LayoutParams WMLP;
    /**
     * View currently added to the window manager, or null when none is shown.
     */
    private View          mViewCache;

    //屏幕宽高
    private int mScreenWidth;
    private int mScreenHeight;
    private int mCloseIconSize;

    //用于广告模板尺寸
    private int mDefaultWidth; // 默认宽
    private int mDefaultHeight; // 默认高

    public int getCloseIconSize() {
        return mCloseIconSize;
    }

    public void setCloseIconSize(int closeIconSize) {
        this.mCloseIconSize = closeIconSize;
    }

    /**
     * Set to true by the constructor for VIDEO placements; reward ads are left out of interstitial
     * exposure counting.
     */
    private boolean isRewardAd;

    public boolean isRewardAd() {
        return isRewardAd;
    }

    public void setRewardAd(boolean rewardAd) {
        isRewardAd = rewardAd;
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    protected int getDefaultHeight() {
        return mDefaultHeight;
    }

    protected int getDefaultWidth() {
        return mDefaultWidth;
    }

    public BaseAdsImp(Activity activity) {
        this.mHostActivity = activity;
        counter = ExposureCounterImp.getInstance();
        // position() is called here, before any subclass field initializers run, so
        // implementations must return a value that does not depend on subclass instance state.
        if (position() == PositionEnum.VIDEO) {
            setRewardAd(true);
        }
        init();
    }

    private void init() {
        mRootViewGroup = AdUtils.getActivityViewFrame(mHostActivity);
        DisplayMetrics metrics = ActivityUtils.getScreenMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mDefaultWidth = mScreenWidth;
        mDefaultHeight = mScreenHeight;

        // Banners keep the full screen width with a fixed 55 dp height converted to pixels.
        if (position() == PositionEnum.BANNER) {
            mDefaultHeight = ConvertUtils.dip2px(55.0F);
        }

        if (position() == PositionEnum.INTERSTITIAL) {
            // Interstitials take 69% of the screen width with a 1.78 width-to-height ratio,
            // truncated to int: a 1080 px wide screen gives 745 x 418.
            mDefaultWidth = (int) (mScreenWidth * 0.69F);
            mDefaultHeight = (int) (mDefaultWidth / 1.78F);
        }

        // This listener ends up first in the list, because no other listener can be added before
        // the constructor finishes.
        addListener();
    }

    private void addListener() {
        addAdEventListener(new IEventListener() {
            @Override
            public void onEvent(IBehavior b, EventEnum e) {
                commonHandler(b, e);
            }
        });
    }

    /**
     * For non-reward interstitials, EXPOSURE increments the counter and CLOSE records the last
     * show time that interIsCDFinish compares against. Banners keep isCached true after CLOSE, so
     * isAdLoaded still reports them loaded; other positions report not loaded until the next
     * LOAD_SUCCESS.
     */
    private void commonHandler(IBehavior b, EventEnum e) {
        switch (e) {
            case LOAD_SUCCESS:
                isCached = true;
                break;
            case LOAD_FAILED:
                isCached = false;
                break;
            case EXPOSURE:
                isShowNow = true;
                if (position() == PositionEnum.INTERSTITIAL && !isRewardAd()) {
                    counter.plus();
                }
                break;
            case EXPOSURE_ERROR:
                isShowNow = false;
                break;
            case CLOSE:
                isShowNow = false;
                if (position() != PositionEnum.BANNER) {
                    isCached = false;
                }
                if (position() == PositionEnum.INTERSTITIAL && !isRewardAd()) {
                    counter.updateLastShowTime();
                }
                break;
            case DESTROY:
                isCached = false;
                isShowNow = false;
                break;
        }
    }

    /***************************get & set方法**********************************/

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    protected String getAppId() {
        return appId;
    }

    protected String getPosId() {
        return posId;
    }

    public Activity getHostActivity() {
        return mHostActivity;
    }

    public ViewGroup getRootViewGroup() {
        return mRootViewGroup;
    }

    public void addAdEventListener(IEventListener aec) {
        if (aec != null) {
            mAdEventListeners.add(aec);
        }
    }


    /**************************common方法********************************************/
    public Handler getHANDLER() {
        // Bound to the main looper, so posted work runs on the UI thread whichever thread asks for
        // the handler.
        if (HANDLER == null) {
            HANDLER = new Handler(Looper.getMainLooper());
        }
        return HANDLER;
    }

    public String param() {
        return mActionParam;
    }

    /**
     * Returns true only when a third comma-separated field exists and equals "-1": "a,b,-1" gives
     * true, while "a,b" or an empty param gives false.
     */
    protected boolean bannerIsTop() {
        if (!TextUtils.isEmpty(param())) {
            String[] temp = param().split(",");
            if (temp.length > 2) {
                return "-1".equals(temp[2]);
            }
        }
        return false;
    }

    /**
     * Dispatches synchronously on the calling thread to each listener in registration order,
     * passing this instance as the source.
     */
    protected void event(EventEnum eventEnum) {
        if (mAdEventListeners.size() <= 0) {
            return;
        }
        for (IEventListener aec : mAdEventListeners) {
            if (aec != null) {
                aec.onEvent(this, eventEnum);
            }
        }
    }

    protected WindowManager getInterDisplayer() {
        // The WindowManager and layout params are fetched and built once, on first use, then
        // reused for every show.
        if (WM == null) {
            WM = getHostActivity().getWindowManager();

            WMLP = new WindowManager.LayoutParams();
            WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
            WMLP.height = WindowManager.LayoutParams.MATCH_PARENT;
            WMLP.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            WMLP.format = PixelFormat.RGBA_8888;
            WMLP.gravity = Gravity.CENTER;
            WMLP.windowAnimations = R.style.ad_window_anim;
            // The immersive flags are applied only on API 19 and above, where
            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WMLP.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
        }
        return WM;
    }

    protected void showAdByDisplayer(ViewGroup viewCache) {
        // isShowNow turns true only on an EXPOSURE event, so this guard blocks a second add only
        // after the subclass has raised it.
        if (isAdShown()) {
            return;
        }
        this.mViewCache = viewCache;
        // getInterDisplayer() is evaluated before the call's arguments, so WMLP is already built
        // when it is passed in.
        getInterDisplayer().addView(mViewCache, WMLP);
    }

    protected void closeAdByDisplayer() {
        // If removeView throws, the exception is printed and mViewCache stays set.
        try {
            if (mViewCache != null) {
                getInterDisplayer().removeView(mViewCache);
                mViewCache = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean interIsCDFinish(int second) {
        // True when more than "second" seconds have passed since the counter's last show time;
        // multiplying by 1000L keeps the math in long. With second 30 and a last show 20 s ago,
        // 20000 > 30000 is false.
        return (System.currentTimeMillis() - ExposureCounterImp.getInstance().getLastShowTime()) > second * 1000L;
    }

    @Override
    public void onCreate() {
        // Only a missing host activity is fatal; a missing root view (checked for banners only),
        // app id or pos id is just logged.
        if (getHostActivity() == null) {
            throw new NullPointerException("create failed, host activity is null.");
        }

        if (mRootViewGroup == null && position() == PositionEnum.BANNER) {
            LogUtils.ITag(TAG, "main view group is null. ");
        }


        if (TextUtils.isEmpty(appId)) {
            LogUtils.ITag(TAG, "app id is null. ");
        }

        if (TextUtils.isEmpty(posId)) {
            LogUtils.WTag(TAG, "pos id is null. ");
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (HANDLER != null) {
            HANDLER.removeCallbacksAndMessages(null);
        }
        // Runs before mHostActivity is cleared, because getInterDisplayer falls back to the host
        // activity when the window manager was never fetched.
        closeAdByDisplayer();
        mHostActivity = null;
        mRootViewGroup = null;
    }

    @Override
    public boolean isAdLoaded() {
        return isCached;
    }

    @Override
    public boolean isAdShown() {
        return isShowNow;
    }

    @Override
    public void close() {

    }

    @Override
    public void param(String param) {
        mActionParam = param;
    }

    @Override
    public String getAdWH() {
        if (position() == PositionEnum.BANNER) {
            // Reports width 100 and the banner's pixel height, for example "{100,165}" when
            // mDefaultHeight is 165; other positions report "{0,0}".
            return "{100," + mDefaultHeight + "}";
        }
        return "{0,0}";
    }

}
