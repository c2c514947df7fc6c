/*
 * Loads a video promotion tied to the current app and shows it in a dialog over the host activity.
 * The constructor records the app id, builds the request body and creates the dialog. When the
 * user dismisses the dialog with its check option set, the dialog callback reports not to show the
 * pop again. loadAd clears any cached data before requesting, and onSuccess stores the reply. show
 * either displays the dialog or finishes the host activity.
 */
package com.fenvabex.libpromo;

import android.app.Activity;
import android.util.Log;

import com.fenvabex.libpromo.api.PromoteDataRequestImp;
import com.fenvabex.libpromo.api.PromoteRequestCallback;
import com.fenvabex.libpromo.api.PromoteVideoAttachData;
import com.fenvabex.libpromo.ui.PromoteVideoAttachDialogFragment;
import com.fenvabex.libpromo.utils.PackagesUtils;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.MetaDataUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteVideoAttachAd extends BasePromoAd implements PromoteRequestCallback<PromoteVideoAttachData> {

    private final String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");

    private final PromoteDataRequestImp<PromoteVideoAttachData> promoteDataRequestImp;

    private final PromoteVideoAttachDialogFragment mAttachlDialog;

    private PromoteVideoAttachData mAdData;
    private String currentAppId;
    private JSONObject requestParams;

    public PromoteVideoAttachAd(Activity activity) {
        super(activity);

        // Must be set before initRequestParams, which puts it in the body; the same holds for
        // promoteDataRequestImp, whose udid is read there.
        currentAppId = getActivity().getPackageName();
        this.promoteDataRequestImp = new PromoteDataRequestImp<>(activity,
                PromoteVideoAttachData.class);
        initRequestParams();
        mAttachlDialog = new PromoteVideoAttachDialogFragment();
        // Only a dismissal with the check option set sends the not-show request; other dismissals
        // send nothing.
        mAttachlDialog.setDismissLisenter((isCheckAd, view) -> {
            if (isCheckAd) {
                promoteDataRequestImp.requestPromoteNotShowPop(Constants.PROMOTE_ASSOCIATED_CLICKNOTPOP_URL,
                        channel,
                        currentAppId,
                        promoteDataRequestImp.udid);
            }
        });
    }


    private void initRequestParams() {
        try {
            requestParams = new JSONObject();
            requestParams.put("appId", currentAppId);
            requestParams.put("channel", channel);
            requestParams.put("language", PromoteUtils.isChineseLocal() ? "CN" : "EN");
            requestParams.put("deviceType", "ANDR");
            requestParams.put("udid", promoteDataRequestImp.udid);
            // Sends the SDK initialisation time taken from PromoteSDK.
            requestParams.put("launchTime", PromoteSDK.getInitTime());
            requestParams.put("landOrPort", ActivityUtils.getScreenOrientation(getActivity()) == 0 ? "LAND" : "PORT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAd() {
        try {
            // Cleared first so a failed or pending request leaves no stale data; show then
            // finishes the activity instead.
            mAdData = null;
            JSONArray installGameArray = new JSONArray();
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
            requestParams.put("installList", installGameArray);
            promoteDataRequestImp.requestPromoteAd(Constants.PROMOTE_ASSOCIATED_URL, requestParams.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {

        // The host activity is finished when there is nothing to show or the dialog is already
        // attached.
        if (mAdData == null || mAttachlDialog.isAdded()) {
            getActivity().finish();
        } else {
            mAttachlDialog.setAdData(mAdData);
            mAttachlDialog.show(getActivity().getFragmentManager(), "mAttachlDialog");
            // The dialog's animation duration, read from resources, is passed to setFocusable.
            int focusTime = getActivity().getResources().getInteger(R.integer.dialog_anim_duration);
            mAttachlDialog.setFocusable(focusTime);
        }
    }


    @Override
    public void onSuccess(PromoteVideoAttachData data) {
        mAdData = data;
    }

    @Override
    public void onFailed(String message) {
        Log.w("PromoteAd", "Promote video attachad load failed. " + message);
    }

}
