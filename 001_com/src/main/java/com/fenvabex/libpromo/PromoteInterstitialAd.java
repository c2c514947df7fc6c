/*
 * Fetches interstitial promo data from the server and opens PromoteVideoActivity to play it. The
 * constructor builds the fixed request fields and registers for in-process messages; loadAd adds
 * the installed-games list, except on the GOOGLE_PLAY channel, and posts the request, and
 * onSuccess stores the result. show hands the data to the activity and clears it, so each loaded
 * ad is shown once. Close event 1002 calls loadAd again, so fresh data is fetched after every
 * close; events 1000 and 1001 are tracked and forwarded to the listener.
 */
package com.fenvabex.libpromo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fenvabex.libpromo.api.PromoteDataRequestImp;
import com.fenvabex.libpromo.api.PromoteInterstitialData;
import com.fenvabex.libpromo.api.PromoteRequestCallback;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.ui.PromoteVideoActivity;
import com.fenvabex.libpromo.utils.PackagesUtils;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.MetaDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 自推广视频插屏：展示后数据即用掉，关闭后重新加载
 */
public class PromoteInterstitialAd extends BasePromoAd implements PromoteRequestCallback<PromoteInterstitialData>,
        IPromoteMessageListener {

    /**
     * Channel value for the request; GOOGLE_PLAY also skips sending the installed-games list.
     */
    private final String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
    private final PromoteDataRequestImp<PromoteInterstitialData> promoteDataRequestImp;
    private PromoteInterstitialData mAdData;
    private boolean clickClose;
    /**
     * Built once in the constructor; each loadAd only replaces its installList entry before
     * sending.
     */
    private JSONObject requestParams;

    public PromoteInterstitialAd(Activity activity) {
        super(activity);
        promoteDataRequestImp = new PromoteDataRequestImp<>(activity, PromoteInterstitialData.class);
        try {
            requestParams = new JSONObject();
            requestParams.put("appId", getContext().getPackageName());
            requestParams.put("channel", channel);
            requestParams.put("language", PromoteUtils.isChineseLocal() ? "CN" : "EN");
            requestParams.put("deviceType", "ANDR");
            requestParams.put("udid", promoteDataRequestImp.udid);
            // Orientation code 0 maps to LAND, any other value to PORT.
            requestParams.put("landOrPort", ActivityUtils.getScreenOrientation(activity) == 0 ? "LAND" : "PORT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays in the singleton's list until onDestroy removes it.
        LocalBroadcastReceiverManager.getInstance().addPromoteMessageListener(this);
    }

    /**
     * 点击广告链接后是否马上关闭插屏
     */
    public void setClickClose(boolean clickClose) {
        this.clickClose = clickClose;
    }

    @Override
    public boolean isLoaded() {
        return mAdData != null;
    }

    @Override
    public void loadAd() {
        try {
            JSONArray installGameArray = new JSONArray();
            // Outside GOOGLE_PLAY the request must carry installed games; if that list is not read
            // yet, loadAd queues itself and returns without a request, running again once
            // PackagesUtils finishes reading.
            if (!"GOOGLE_PLAY".equals(channel)) {
                if (!PackagesUtils.isAvailable()) {
                    //已安装游戏列表就绪后重新加载
                    PackagesUtils.addInstalledGameUpdateFinishListener(this::loadAd);
                    return;
                }
                for (String packageName : PackagesUtils.getInstalledGame()) {
                    installGameArray.put(packageName);
                }
            }
            // put replaces the previous installList, so repeated loads do not pile up entries.
            requestParams.put("installList", installGameArray);
            promoteDataRequestImp.requestPromoteAd(Constants.PROMOTE_INTERSTITIAL_URL, requestParams.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // Clearing mAdData after starting the activity makes isLoaded false until the next
        // successful load, so a second show call does nothing.
        if (mAdData != null) {
            Intent intent = new Intent(getActivity(), PromoteVideoActivity.class);
            intent.putExtra("data", mAdData);
            intent.putExtra("clickClose", clickClose);
            getActivity().startActivity(intent);
            mAdData = null;
        }
    }

    @Override
    public void onSuccess(PromoteInterstitialData data) {
        // Replaces any data not yet shown.
        mAdData = data;
    }

    @Override
    public void onFailed(String message) {
        // On failure mAdData keeps its previous value and no retry is made here.
        Log.w("PromoteAd", "Promote interstitial load failed. " + message);
    }

    @Override
    public void onReceived(int event, Serializable data) {
        // The payload of 1000 and 1001 is cast to PromoteInterstitialData for tracking, so senders
        // of those codes must pass that type; other codes, such as 2000, are ignored.
        switch (event) {
            case 1000:
                PromoteTracker.trackInter().show().extra((PromoteInterstitialData) data).start();
                if (promoteAdListener != null) {
                    promoteAdListener.onShown();
                }
                break;
            case 1001:
                PromoteTracker.trackInter().click().extra((PromoteInterstitialData) data).start();
                if (promoteAdListener != null) {
                    promoteAdListener.onClick();
                }
                break;
            case 1002:
                if (promoteAdListener != null) {
                    promoteAdListener.onClose();
                }
                // Reloading after close gives the next show call data to use.
                loadAd();
                break;
        }
    }
}
