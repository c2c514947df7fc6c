/*
 * Turns user actions on a served ad into tracking requests, listener callbacks and landing-page
 * navigation. The caller stores the fetched APIResponse with setApiResponse. Exposure and click
 * handling then read the first entry of its batch list to find the impression or click URLs, and
 * fire one HTTP GET per URL. onAdJumpLandingPage reads the same first entry to try a deep link,
 * and otherwise opens a web page or starts an APK download. Failures go to APIAdListener.onFailed
 * with an error code rather than being thrown; a zero ad count on the landing-page path is only
 * logged.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpUtils;

import java.io.File;
import java.util.List;

class APIResponseHandler implements APIAdAction {

    private static final String TAG = APIResponseHandler.class.getSimpleName();

    /**
     * Event kinds passed to uploadAdViewEvent and getEventUrl: 1 selects the impression URL list
     * of the first batch entry and 2 selects its click URL list.
     */
    private static final int EVENT_EXPOSURE    = 1;
    private static final int EVENT_CLICK      = 2;
    /**
     * Values of a batch entry's adtype that landingPageHandle matches; any value other than
     * redirect or download leads to no navigation once the deep link is absent or fails.
     */
    private static final String AD_TYPE_REDIRECT = "redirect";
    private static final String AD_TYPE_DOWNLOAD = "download";
    private static final String AD_TYPE_BRAND = "brand";

    /**
     * Null until setApiResponse is called; until then exposure and click report a "response is
     * null" failure instead of uploading.
     */
    private APIResponse apiResponse;

    /**
     * Built once in the constructor and reused for every redirect; only the landing URL extra
     * changes between uses.
     */
    private Intent redirectIntent;
    /**
     * Holds the application context rather than the activity passed in; destroy sets it to null.
     */
    private Context mContext;

    private APIAdListener apiAdListener;

    APIResponseHandler(Activity activity, APIAdListener listener) {
        this.mContext = activity.getApplicationContext();
        this.apiAdListener = listener;
        this.redirectIntent = new Intent();
        // NEW_TASK is needed because the intent is started from an application context, and
        // Android refuses to start an activity from a non-activity context without it.
        this.redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.redirectIntent.setClass(activity, WebViweActivity.class);

        // getExternalFilesDir returns null when shared storage is unavailable, so the public
        // Downloads directory is the fallback; the path goes to APIDownloadManager through a
        // static call, not into this handler.
        File extDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (extDir != null) {
            APIDownloadManager.setApkDownloadPath(extDir.getAbsolutePath());
        } else {
            APIDownloadManager.setApkDownloadPath(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        }
    }

    void setApiResponse(APIResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public APIResponse getApiResponse() {
        return apiResponse;
    }

    /**
     * Once the context is cleared, later landing-page actions have no context to start activities
     * or downloads with.
     */
    public void destroy() {
        this.mContext = null;
        APIDownloadManager.destroy();
    }

    @Override
    public void onAdExposured(View view) {
        // The view must be non-null and isShown, meaning it and every ancestor are VISIBLE;
        // otherwise a "not visible" exposure failure is reported and nothing is uploaded.
        if (view != null && view.isShown()) {
            if (apiResponse != null) {
                // The listener's onADExposure is called even when getEventUrl finds no URLs or
                // reports its own failure, so one call can produce both onFailed and onADExposure.
                uploadAdViewEvent(EVENT_EXPOSURE);
                if (apiAdListener != null) {
                    apiAdListener.onADExposure(view);
                }
            } else {
                if (apiAdListener != null) {
                    apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_EXPOSURE_FAILED, "api response is null."));
                }
            }
        } else {
            if (apiAdListener != null) {
                apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_EXPOSURE_FAILED, "api ad is not visible."));
            }
        }
    }

    @Override
    public void onAdClicked(View view) {
        // Same visibility and response checks as onAdExposured, but it uses the click error code
        // and uploads the click URLs.
        if (view != null && view.isShown()) {
            if (apiResponse != null) {
                uploadAdViewEvent(EVENT_CLICK);
                if (apiAdListener != null) {
                    apiAdListener.onADClicked(view);
                }
            } else {
                if (apiAdListener != null) {
                    apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_CLICK_FAILED, "api response is null."));
                }
            }
        } else {
            if (apiAdListener != null) {
                apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_CLICK_FAILED, "api ad is not visible."));
            }
        }
    }

    @Override
    public void onAdJumpLandingPage() {
        try {
            // A null response or null ad throws here and is caught below as OPEN_LAND_FAILED; a
            // batch count of 0 only logs and returns without notifying the listener.
            int totalCount = apiResponse.getAd().getBatch_cnt();
            List<AdData.BatchMaBean> batchMaBeanList = apiResponse.getAd().getBatch_ma();
            if (totalCount == 0) {
                Log.e(TAG, "xunfei ad count is 0");
                return;
            }

            // Only the first batch entry is used; a nonzero count with an empty or null list
            // throws here and is caught below.
            AdData.BatchMaBean batchMaBean = batchMaBeanList.get(0);

            landingPageHandle(batchMaBean);

        } catch (Exception e){
            if (apiAdListener != null) {
                apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_OPEN_LAND_FAILED, "jump landing page failed: " + e.getMessage()));
            }
        }
    }

    private void landingPageHandle(AdData.BatchMaBean batchMaBean) {
        try {
            String adtype = batchMaBean.getAdtype();
            String deep_link = batchMaBean.getDeep_link();
            String landingUrl = batchMaBean.getLanding_url();

            //deep link
            if (deep_link != null) {
                // A deep link, when present, takes priority: if startDeepLink returns true nothing
                // else happens, otherwise control falls through to the adtype handling.
                if (APIDeepLinkManager.startDeepLink(mContext, deep_link, apiAdListener)) {
                    return;
                }
            }

            //处理开屏广告有跳转类型未定义
            switch (adtype) {
                // A null adtype makes the string switch throw NullPointerException, which the
                // catch below reports as OPEN_LAND_FAILED.
                case AD_TYPE_REDIRECT: {
                    // The landing URL goes into the "url_landing_page" extra of the shared intent,
                    // overwriting the value left by any earlier redirect.
                    redirectIntent.putExtra("url_landing_page", landingUrl);
                    mContext.startActivity(redirectIntent);
                    break;
                }
                case AD_TYPE_DOWNLOAD: {
                    String packegName = batchMaBean.getPackage_name();
                    int download_type = batchMaBean.getDownload_type();
                    // download_type 1 sets the flag passed as downloadApk's second argument; any
                    // other value passes false.
                    boolean isYingYongBao = (download_type == 1);
                    List<String> inst_downstart_url = batchMaBean.getInst_downstart_url();
                    List<String> inst_downsucc_url = batchMaBean.getInst_downsucc_url();

                    APIDownloadManager.downloadApk(mContext.getApplicationContext(), isYingYongBao, landingUrl, packegName,
                            inst_downstart_url, inst_downsucc_url,apiAdListener);
                    break;
                }
            }
        } catch (Exception e) {
            if (apiAdListener != null) {
                apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_OPEN_LAND_FAILED, "jump landing page failed: " + e.getMessage()));
            }
        }
    }

    /**
     * Sends one HTTP GET per tracking URL, each with its own callback, so three URLs of which two
     * fail give the listener two onFailed calls; successes are only logged. Returns silently when
     * getEventUrl yields null or an empty list.
     */
    private void uploadAdViewEvent(int eventType) {
        List<String> urls = getEventUrl(eventType);
        if (urls == null || urls.size() <= 0) {
            return;
        }

        for (String url : urls) {
            // The anonymous callback captures eventType, which lets it tell exposure from click
            // when the response arrives.
            HttpUtils.getInstance().get(APIResponseHandler.this, url, null, new StringCallback(){
                @Override
                public void onFailure(Throwable e) {
                    if (eventType == EVENT_EXPOSURE) {
                        if (apiAdListener != null) {
                            apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_UPLOAD_VIEW_EVENT_FAILED, "upload exposure failed. "));
                        }
                    } else if (eventType ==  EVENT_CLICK) {
                        if (apiAdListener != null) {
                            apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_UPLOAD_VIEW_EVENT_FAILED, "upload click failed. "));
                        }
                    }
                }

                @Override
                public void onSuccess(String response) {
                    if (eventType == EVENT_EXPOSURE) {
                        Log.d(TAG, "upload exposure success. ");
                    } else if (eventType ==  EVENT_CLICK) {
                        Log.d(TAG, "upload click success. ");
                    }
                }
            });
        }
    }

    /**
     * Returns the impression or click URL list of the first batch entry, or null. Null comes back
     * silently when no response is stored. It also comes back, after an onFailed report, when the
     * ad is not successful, its count is 0, or reading it throws. An eventType other than 1 or 2
     * also yields null.
     */
    private List<String> getEventUrl(int eventType) {
        List<String> urls = null;
        try {
            if (apiResponse != null) {
                AdData ad = apiResponse.getAd();

                if (!ad.isSuccessful()) {
                    if (apiAdListener != null) {
                        apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_UPLOAD_VIEW_EVENT_FAILED, "xunfei error code is " + ad.getRc()));
                    }
                    return null;
                }

                int totalCount = ad.getBatch_cnt();
                List<AdData.BatchMaBean> batchMaBeanList = ad.getBatch_ma();

                if (totalCount == 0) {
                    if (apiAdListener != null) {
                        apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_UPLOAD_VIEW_EVENT_FAILED, "xunfei ad count is 0"));
                    }
                    return null;
                }

                // As in onAdJumpLandingPage, a nonzero count with an empty list throws here and
                // lands in the catch with urls still null.
                AdData.BatchMaBean batchMaBean = batchMaBeanList.get(0);
                List<String> impressionUrls = batchMaBean.getImpr_url();
                List<String> clickUrls = batchMaBean.getClick_url();
                if (eventType == EVENT_EXPOSURE) {
                    urls = impressionUrls;
                } else if (eventType == EVENT_CLICK) {
                    urls = clickUrls;
                }
            }
        } catch (Exception e) {
            if (apiAdListener != null) {
                apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_UPLOAD_VIEW_EVENT_FAILED, "get event url error " + e.getMessage()));
            }
        }
        return urls;
    }
}
