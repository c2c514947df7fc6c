/*
 * Fetches two JSON payloads for ad management over HTTP, control parameters and position ID lists,
 * and keeps each raw response in SPUtils storage. The parsed forms are cached lazily. init starts
 * both requests unless the channel is one of three named stores. On failure, each request retries
 * with growing delays posted to a main-looper Handler, up to six times. A success sets its finish
 * flag, stores the response and rebuilds both caches. The readiness checks accept either data
 * already in storage or a completed fetch in this run, while initFinish looks only at this run's
 * flags.
 */
package com.fenvabex.fm.ads.mg;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.SPUtils;

import java.io.IOException;
import java.util.List;

class AdManagerService {

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static AdManagerService sInstance = null;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final String TAG = AdManagerService.class.getSimpleName();

    // 是否初始化完成的标志
    private boolean initAdUnitIdsFinish;
    /**
     * Both flags become true only in the onSuccess of their own request in this process, and
     * nothing resets them.
     */
    private boolean initAdControlFinish;

    private static final String MODULE_TAG = "ad_management";

    private static final String URL_AD_MANAGER = URLConsts.BASE_URL_AD_MANAGER + "app/ad_manage_info";
    private static final String URL_AD_UNIT_IDS = URLConsts.BASE_URL_AD_MANAGER + "app/sdk/ad_ids/v0_00";

    private static final String RESPONSE_TAG_AD_CONTROL = "ad_control_params";
    private static final String RESPONSE_TAG_IDS = "params_ad_ids";

    /**
     * Parsed forms of the stored responses. Null means not yet parsed or parsing failed, so the
     * getters parse again on the next call.
     */
    private AdParamInfo mParamCached;
    private List<ADPosIdsInfo> mPosIdsCached;

    /**
     * Count failed attempts per request. Each stops retrying once it reaches 6, and success does
     * not reset it.
     */
    private int retryCountUnitIds, retryCountControl;

    private AdManagerService() {
    }

    //单例
    static synchronized AdManagerService getInstance() {
        if (sInstance == null) {
            sInstance = new AdManagerService();
        }
        return sInstance;
    }

    boolean adControlIsReady() {
        // Data already in storage counts as ready even before this run's request has answered, so
        // callers need not wait on the network.
        if (!TextUtils.isEmpty(getDataByKey(RESPONSE_TAG_AD_CONTROL))) {
            return true;
        }
        return initAdControlFinish;
    }

    boolean adUnitIdsIsReady() {
        if (!TextUtils.isEmpty(getDataByKey(RESPONSE_TAG_IDS))) {
            return true;
        }
        return initAdUnitIdsFinish;
    }

    boolean initFinish(){
        // Unlike the readiness checks this ignores stored data, so it stays false for the skipped
        // channels.
        return initAdUnitIdsFinish && initAdControlFinish;
    }


    void init() {
        syncAdManagementParam();
    }

    //同步获取广告管理参数
    private void syncAdManagementParam() {
        String channelId = AppInfoUtils.getFenvabexChannel();
        // For these channels neither request is sent, so both finish flags stay false and
        // readiness rests only on data already stored.
        if ("GOOGLE_PLAY".equals(channelId) || "AMAZON".equals(channelId) || "SAMSUNG".equals(channelId)) {
            return;
        }

        getSdkControlParams();
        getAdUnitId();
    }

    /*	管控参数，get请求，参数：渠道、包名、设备标识、AppVersion 	*/

    private void getSdkControlParams() {
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("channel", AppInfoUtils.getFenvabexChannel())
                .addUrlParams("appid", AppInfoUtils.getPackageName())
                .addUrlParams("uuid", DeviceUtils.getDeviceIdV2())
                .addUrlParams("version", AppInfoUtils.getVersionName())
                .build();

        HttpUtils.getInstance().get(MODULE_TAG, URL_AD_MANAGER, request, new StringCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (e != null) {
                    Log.e(TAG, "unitIds init failed. " + e.getMessage());
                }
                if (retryCountControl < 6) {
                    retryCountControl++;
                    // The counter is raised before the delay is chosen, so the six retries wait 30
                    // s, 60 s, 5 min, 10 min, 10 min and 10 min.
                    long delay = getRetryDelay(retryCountControl);
                    // The retry is posted to the main-looper handler, so each later attempt is
                    // started from the main thread.
                    HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSdkControlParams();
                        }
                    }, delay);
                }
            }

            @Override
            public void onSuccess(String data) {
                // The flag is set before saving, and the response is stored as received without
                // checking that it parses.
                initAdControlFinish = true;
                saveData(RESPONSE_TAG_AD_CONTROL, data);
            }
        });
    }

    /*	广告id，get请求，参数：渠道、包名	*/

    private void getAdUnitId() {
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("appPkgName", AppInfoUtils.getPackageName())
                .addUrlParams("channelId", AppInfoUtils.getFenvabexChannel())
                .build();
        HttpUtils.getInstance().get(MODULE_TAG, URL_AD_UNIT_IDS, request, new StringCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (e != null) {
                    Log.e(TAG, "unitIds init failed. " + e.getMessage());
                }
                // Same retry scheme as the control request, with its own counter, so one request
                // failing does not delay the other.
                if (retryCountUnitIds < 6) {
                    retryCountUnitIds++;
                    long delay = getRetryDelay(retryCountUnitIds);
                    HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getAdUnitId();
                        }
                    }, delay);
                }
            }

            @Override
            public void onSuccess(String data) {
                initAdUnitIdsFinish = true;
                saveData(RESPONSE_TAG_IDS, data);
            }
        });
    }

    private long getRetryDelay(int retryTimes) {
        // Example: retryTimes 3 gives 1000*60*5 = 300000 ms, and any value from 4 up falls to the
        // default of 600000 ms.
        long delay = 1000 * 60;
        switch (retryTimes) {
            case 0:
                delay = 1000 * 10;
                break;
            case 1:
                delay = (long) (1000 * 60 * 0.5);
                break;
            case 2:
                delay = 1000 * 60;
                break;
            case 3:
                delay = 1000 * 60 * 5;
                break;
            default:
                delay = 1000 * 60 * 10;
        }
        return delay;
    }

    private void saveData(String key, String data) {
        // Storing and then refreshing means both caches are reparsed, including the one whose data
        // did not change.
        SPUtils.getInstance().put(key, data);
        refreshCached();
    }

    private String getDataByKey(String key) {
        return SPUtils.getInstance().getString(key, "");
    }

    private void refreshCached(){
        // Clearing first is required because the getters return any non-null cache, so without
        // this they would hand back the old objects.
        mParamCached = null;
        mPosIdsCached = null;
        mParamCached = getAdParamInfo();
        mPosIdsCached = getAdPosIdInfo();
    }

    List<ADPosIdsInfo> getAdPosIdInfo() {
        if (mPosIdsCached != null) {
            return mPosIdsCached;
        }
        try {
            String data = SPUtils.getInstance().getString(RESPONSE_TAG_IDS, "");
            if (TextUtils.isEmpty(data)) {
                Log.e(TAG, "ad management param is null. ");
                return null;
            }
            ObjectMapper objectMapper = new ObjectMapper();
            // JSON fields that ADPosIdsInfo does not declare are ignored instead of failing the
            // parse.
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // A failed parse returns null and leaves the cache null, so each later call reads and
            // parses the stored string again.
            return mPosIdsCached = objectMapper.readValue(data, new TypeReference<List<ADPosIdsInfo>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    AdParamInfo getAdParamInfo() {
        if (mParamCached != null) {
            return mParamCached;
        }
        try {
            // This read passes no default, unlike getAdPosIdInfo; a null or empty result returns
            // null without parsing.
            String data = SPUtils.getInstance().getString(RESPONSE_TAG_AD_CONTROL);
            if (TextUtils.isEmpty(data)) {
                Log.e(TAG, "ad management param is null. ");
                return null;
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return mParamCached = objectMapper.readValue(data, AdParamInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

}
