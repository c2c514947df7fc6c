/*
 * Requests ad data for one placement from the ad server. A reused APIRequest is refreshed with app
 * and device details, serialized to JSON with Jackson, and posted with this instance as the
 * request tag. A successful response is stored in the APIResponseHandler, and that handler is
 * passed to the listener's onAdLoaded. Network failures and server-side errors reach onFailed with
 * the load-failed code. destroy releases the handler, drops the activity and cancels requests
 * tagged with this instance.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;

public final class APIAd {
    private final static String TAG = APIAd.class.getSimpleName();

    /**
     * Codes carried by APIAdErrorCode: 1xxx for the ad itself, 2xxx for opening its target, 3xxx
     * for event reporting and 4xxx for APK downloads.
     */
    static final int ERROR_CODE_CLICK_FAILED = 1002;            // 点击失败
    static final int ERROR_CODE_LOAD_FAILED = 1001;             // 请求失败
    static final int ERROR_CODE_EXPOSURE_FAILED = 1000;         // 曝光失败
    static final int ERROR_CODE_DEEP_LINK_FAILED = 2000;        // deeplink失败
    static final int ERROR_CODE_OPEN_LAND_FAILED = 2001;        // 落地页开启失败
    static final int ERROR_CODE_UPLOAD_VIEW_EVENT_FAILED = 3000;      // 上报view事件失败
    static final int ERROR_CODE_UPLOAD_DOWNLOAD_EVENT_FAILED = 3001;  // 上报下载事件失败
    static final int ERROR_CODE_DOWNLOAD_FAILED = 4000;         // 下载失败

    private final static String URL_API = "https://ads.example/ad_management/app/api/ad_request";

    private Activity mHostActivity;

    private ObjectMapper objectMapper;
    private APIResponseHandler apiResponseHandler;
    private APIRequest apiRequest;
    private APIAdListener apiAdListener;

    public APIAd(Activity activity, APIAdListener apiAdListener) {
        this.mHostActivity = activity;
        this.apiAdListener = apiAdListener;
        // One handler lives as long as this object, and each successful load replaces the response
        // it holds.
        apiResponseHandler = new APIResponseHandler(mHostActivity, this.apiAdListener);
        objectMapper = new ObjectMapper();
        // Allow serializing beans without properties instead of failing
        objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    }

    public void load(PositionEnum position) {
        getApiAdDataFromServer(position);
    }

    public void destroy() {
        if (apiResponseHandler != null) apiResponseHandler.destroy();
        if (mHostActivity != null) {
            mHostActivity = null;
        }

        // Loads are posted with this object as the tag, so this cancels the pending requests of
        // this instance.
        HttpUtils.getInstance().cancelRequestByTag(this);
    }

    private void getApiAdDataFromServer(PositionEnum position) {
        // Created lazily and reused across loads; update overwrites its per-request fields each
        // time.
        if (apiRequest == null) {
            apiRequest = new APIRequest();
        }
        String adPosition;
        // Maps the placement to the adtype code sent to the server. Any other placement is logged,
        // and no request or callback follows.
        if (position.equals(PositionEnum.BANNER)) {
            adPosition = "ban";
        } else if (position.equals(PositionEnum.SPLASH)) {
            adPosition = "splash";
        } else if (position.equals(PositionEnum.INTERSTITIAL)) {
            adPosition = "inter";
        } else {
            Log.e(TAG, "load api data failed. ad position is error. ");
            return;
        }

        try {
            // update must run before serialization so that the body carries the current timestamp
            // and placement.
            apiRequest.update(mHostActivity, adPosition);
            String requestJsonStr = objectMapper.writeValueAsString(apiRequest);

            HttpRequest request = new HttpRequest.ClientBuilder()
                    .addBodyParams(requestJsonStr)
                    .build();

            HttpUtils.getInstance().post(this, URL_API, request, new BeanCallback<APIResponse>() {

                @Override
                public void onFailure(Throwable throwable) {
                    if (throwable != null) {
                        Log.d(TAG, "failed. " + throwable.getMessage());
                    }

                    if (apiResponseHandler != null) {
                        // Resets the handler's response to null before the failure is reported.
                        apiResponseHandler.setApiResponse(null);
                    }

                    if (apiAdListener != null) {
                        apiAdListener.onFailed(new APIAdErrorCode(ERROR_CODE_LOAD_FAILED,
                                "load ad data failed. "));
                    }
                }

                @Override
                public void onSuccess(APIResponse apiResponse) {
                    // A null response produces no callback at all. An unsuccessful one leaves the
                    // handler's response untouched and reports the server message.
                    if (apiResponse != null) {
                        if (apiResponse.isSuccessFul()) {
                            if (apiResponseHandler != null) {
                                apiResponseHandler.setApiResponse(apiResponse);
                            }

                            if (apiAdListener != null) {
                                apiAdListener.onAdLoaded(apiResponseHandler);
                            }
                        } else {
                            if (apiAdListener != null) {
                                apiAdListener.onFailed(new APIAdErrorCode(ERROR_CODE_LOAD_FAILED,
                                        "server error msg:" + apiResponse.getMsg()));
                            }
                        }
                    }

                }
            });
        } catch (JsonProcessingException e) {
            // A serialization failure is only printed; the listener gets no callback.
            e.printStackTrace();
        }
    }
}
