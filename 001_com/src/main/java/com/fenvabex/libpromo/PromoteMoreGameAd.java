/*
 * Keeps one process-wide instance that fetches "more games" promotion data, drives a floating
 * entry button and opens the full-screen page, then relays that page's events to tracking and to
 * the ad listener. initMoreGameAd must run before getInstance. The constructor builds the shared
 * request body, attaches the button to the host window and subscribes to local broadcast messages.
 * loadAd adds the installed-game list and posts the request. onSuccess caches the data, feeds the
 * button and may push icons to Unity, and show opens the page only once data is cached. Broadcast
 * events 2000, 2002 and 2003 report page entry, page exit and items whose "new" mark was cleared.
 */
package com.fenvabex.libpromo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.libpromo.api.MoreGameVideoAppData;
import com.fenvabex.libpromo.api.PromoteDataRequestImp;
import com.fenvabex.libpromo.api.PromoteMoreGameData;
import com.fenvabex.libpromo.api.PromoteRequestCallback;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.tracker.PromoteMoreGameEntryTrackerCreator;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.ui.PromoteMoreGameActivity;
import com.fenvabex.libpromo.ui.widget.PromoteMoreGameButton;
import com.fenvabex.libpromo.utils.PackagesUtils;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteMoreGameAd extends BasePromoAd implements PromoteRequestCallback<PromoteMoreGameData>,
        IPromoteMessageListener {

    /**
     * Replaced on every initMoreGameAd call; each new instance adds its own button and its own
     * broadcast listener registration.
     */
    private static PromoteMoreGameAd instance;
    /**
     * Read from manifest metadata; the value "GOOGLE_PLAY" turns off the installed-game list in
     * loadAd.
     */
    private final String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
    private PromoteMoreGameData mAdData;
    private PromoteMoreGameButton promoteMoreGameButton;
    /**
     * While true, notifyUnity returns at once, so Unity is neither marked ready nor sent any data.
     */
    private boolean disableUnityNotify = true;
    private boolean isUnityInitFinish;
    private PromoteDataRequestImp<PromoteMoreGameData> promoteDataRequestImp;
    /**
     * Built once in the constructor and reused; loadAd only replaces its installList entry on each
     * call.
     */
    private JSONObject requestParams;

    public static void initMoreGameAd(Activity activity) {
        instance = new PromoteMoreGameAd(activity);
    }

    public static PromoteMoreGameAd getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Unchecked failure when initMoreGameAd has not been called yet in this process.
            throw new RuntimeException("Get More Game instance exception. " +
                    "More Game ad is uninitialized.");
        }
    }

    private PromoteMoreGameAd(Activity activity) {
        super(activity);
        promoteDataRequestImp = new PromoteDataRequestImp<>(activity,
                PromoteMoreGameData.class);
        // Must follow the creation of promoteDataRequestImp, because the request body reads its
        // udid.
        initRequestParams();
        initMoreGameButton();
        LocalBroadcastReceiverManager.getInstance().addPromoteMessageListener(this);
    }

    private void initRequestParams() {
        try {
            requestParams = new JSONObject();
            requestParams.put("appId", getContext().getPackageName());
            requestParams.put("channel", channel);
            requestParams.put("language", PromoteUtils.isChineseLocal() ? "CN" : "EN");
            requestParams.put("deviceType", "ANDR");
            requestParams.put("udid", promoteDataRequestImp.udid);
            // An orientation of 0 is sent as LAND; any other value is sent as PORT.
            requestParams.put("landOrPort",
                    ActivityUtils.getScreenOrientation(getActivity()) == 0 ? "LAND" : "PORT");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initMoreGameButton() {
        promoteMoreGameButton = new PromoteMoreGameButton(getActivity());
        // Precondition: the decor view holds a view tagged "view_frame". Otherwise findViewWithTag
        // returns null and the addView call below throws.
        ViewGroup viewFrame = getActivity().getWindow().getDecorView().findViewWithTag("view_frame");
        promoteMoreGameButton.setOnClickListener(view -> {
            // With no data loaded, show does nothing, but the click is still tracked.
            show();
            PromoteTracker.trackMoreGameEntry().click().entry(PromoteMoreGameEntryTrackerCreator.ENTRY_MAIN).start();
        });
        viewFrame.addView(promoteMoreGameButton);
        promoteMoreGameButton.setStyle(PromoteSDK.isEnableLargeMoreGameButton());
    }

    @Override
    public boolean isLoaded() {
        return mAdData != null;
    }

    @Override
    public void loadAd() {
        try {
            JSONArray installGameArray = new JSONArray();
            // Non-Google-Play channels must send installed games. If that list is not ready yet,
            // loadAd is queued to run again when it is, and no request goes out now.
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
            // Replaces the previous list; Google Play sends an empty array.
            requestParams.put("installList", installGameArray);
            promoteDataRequestImp.requestPromoteAd(Constants.PROMOTE_MOREGAME_URL, requestParams.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        if (mAdData != null) {
            Intent intent = new Intent(getActivity(), PromoteMoreGameActivity.class);
            intent.putExtra("data", mAdData);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the button's runnables that onStop paused, so they only run while the activity
        // is visible.
        promoteMoreGameButton.resumeAllRunnable();
    }

    @Override
    public void onStop() {
        super.onStop();
        promoteMoreGameButton.pauseAllRunnable();
    }

    //--------------------兼容接口--------------------

    public void showMoreGameDialog() {
        show();
    }

    public void setMoreGameButtonStyle(boolean largeIcon) {
        promoteMoreGameButton.setStyle(largeIcon);
    }

    /**
     * Expects four comma-separated integers. For "20,40,1,0", deltaX=20, deltaY=40, left (1) and
     * bottom (0). Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
     * NumberFormatException.
     */
    public void showMoreGameButton(String originalDeltaXDeltaYHorizontalVertical) {
        String[] args = originalDeltaXDeltaYHorizontalVertical.split(",");
        int deltaX = Integer.parseInt(args[0]);
        int deltaY = Integer.parseInt(args[1]);
        int horizontal = Integer.parseInt(args[2]);
        int vertical = Integer.parseInt(args[3]);
        showMoreGameButton(deltaX, deltaY, horizontal, vertical);
    }

    private void showMoreGameButton(int deltaX, int deltaY, int horizontal, int vertical) {
        // The cast requires the button's layout params to be RelativeLayout.LayoutParams; other
        // params throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                promoteMoreGameButton.getLayoutParams();
        // A value of 1 selects left or top; any other value selects right or bottom.
        int horizontalRule = horizontal == 1 ?
                RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;
        int verticalRule = vertical == 1 ?
                RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM;
        // Changes the rules only when the chosen side is not already anchored.
        if (layoutParams.getRules()[horizontalRule] != RelativeLayout.TRUE) {
            layoutParams.addRule(horizontalRule);
            // LEFT + RIGHT - chosen gives the opposite rule. For the LEFT rule it yields RIGHT,
            // which is cleared with 0 so the two anchors never conflict.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT + RelativeLayout.ALIGN_PARENT_RIGHT - horizontalRule, 0);
        }
        if (layoutParams.getRules()[verticalRule] != RelativeLayout.TRUE) {
            layoutParams.addRule(verticalRule);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP + RelativeLayout.ALIGN_PARENT_BOTTOM - verticalRule, 0);
        }
        // Negative offsets are clamped to 0.
        deltaX = deltaX < 0 ? 0 : deltaX;
        deltaY = deltaY < 0 ? 0 : deltaY;
        // The offset is applied only on the anchored sides. For "20,40,1,0" the margins are left
        // 20, top 0, right 0, bottom 40.
        layoutParams.setMargins(horizontal == 1 ? deltaX : 0,
                vertical == 1 ? deltaY : 0,
                horizontal == 1 ? 0 : deltaX,
                vertical == 1 ? 0 : deltaY);

        // The button is shown and tracked only when it reports itself available.
        if (promoteMoreGameButton.isAvailable()) {
            promoteMoreGameButton.show();
            PromoteTracker.trackMoreGameEntry().entry(PromoteMoreGameEntryTrackerCreator.ENTRY_MAIN).show().start();
        } else {
            Log.d("PromoteAd", "Show more game button failed.");
        }
    }

    public void hideMoreGameButton() {
        promoteMoreGameButton.hide();
    }

    public void trackGameMoreGameButtonClick() {
        PromoteTracker.trackMoreGameEntry().entry(PromoteMoreGameEntryTrackerCreator.ENTRY_GAME).click().start();
    }

    public void trackGameMoreGameButtonShown() {
        PromoteTracker.trackMoreGameEntry().entry(PromoteMoreGameEntryTrackerCreator.ENTRY_GAME).show().start();
    }

    /**
     * Sends the cached big icons to Unity through a reflected UnitySendMessage call.
     */
    public void notifyUnity() {
        if (disableUnityNotify) {
            return;
        }
        // Unity is marked ready before the data check, so a later onSuccess resends once data
        // arrives.
        isUnityInitFinish = true;
        if (mAdData == null) {
            return;
        }
        List<String> bigIcons = mAdData.getBigIcons();
        if (bigIcons == null) {
            Log.w("PromoteAd", "Notify unity failed. Data is empty.");
            return;
        }
        String compatJSON = compatibilityOldCode(bigIcons);
        try {
            ObjectMapper mapper = new ObjectMapper();
            // The serialized string is discarded, but a JsonProcessingException here still stops
            // the send.
            mapper.writeValueAsString(bigIcons);
            // Message format is three fields joined by "#$#": "0", the JSON built below, and 144.
            String data = "0" + "#$#" + compatJSON + "#$#" + 144;
            // Reflection avoids a compile-time link to UnityPlayer. Its absence ends in
            // ClassNotFoundException and a warning, and the null receiver is used because
            // UnitySendMessage is called as a static method.
            Class.forName("com.unity3d.player.UnityPlayer").getMethod(
                    "UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, "_LBLibraryUnity_", "Native_Callback", data);
            Log.d("PromoteAd", "Notify unity success.");
        } catch (ClassNotFoundException e) {
            Log.w("PromoteAd", "Notify unity failed. Reflect exception.", e);
        } catch (IllegalAccessException e) {
            Log.w("PromoteAd", "Notify unity failed. Reflect exception.", e);
        } catch (InvocationTargetException e) {
            Log.w("PromoteAd", "Notify unity failed. Reflect exception.", e);
        } catch (NoSuchMethodException e) {
            Log.w("PromoteAd", "Notify unity failed. Reflect exception.", e);
        } catch (JsonProcessingException e) {
            Log.w("PromoteAd", "Notify unity failed. Json exception.", e);
        }
    }

    /**
     * Wraps the icons in the legacy response shape: act 0, a "successfully" msg, and one
     * appTableData entry per icon with only icon filled. It returns null if building the JSON
     * fails.
     */
    private String compatibilityOldCode(List<String> bigIcons) {
        JSONObject dataObject;
        try {
            dataObject = new JSONObject();
            dataObject.put("ifMoreGameOpen", true);
            dataObject.put("bannerRolliInterval", 0);
            dataObject.put("jumpOutTime", 0);
            dataObject.put("appBannerData", new JSONArray());
            JSONArray tableDataArray = new JSONArray();
            for (String bigIcon : bigIcons) {
                JSONObject appData = new JSONObject();
                appData.put("appName", "");
                appData.put("appId", "");
                appData.put("link", "");
                appData.put("icon", bigIcon);
                appData.put("linkType", "");
                appData.put("isNew", "");
                appData.put("banPic", "");
                appData.put("launchUrl", "");
                appData.put("desc", "");
                tableDataArray.put(appData);
            }
            dataObject.put("appTableData", tableDataArray);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("act", 0);
            jsonObject.put("msg", "successfully");
            jsonObject.put("data", dataObject);
            return jsonObject.toString();
        } catch (JSONException ignored) {
        }
        return null;
    }

    //--------------------兼容接口--------------------

    @Override
    public void onSuccess(PromoteMoreGameData data) {
        mAdData = data;
        // Only the small icons go to the button; the page gets the whole object through show.
        promoteMoreGameButton.setData(data.getSmallIcons());
        // Pushes data right away if Unity already signalled readiness; otherwise the next
        // notifyUnity call sends it.
        if (isUnityInitFinish) {
            notifyUnity();
        }
    }

    @Override
    public void onFailed(String message) {
        Log.w("PromoteAd", "Promote more game load failed. " + message);
    }

    @Override
    public void onReceived(int event, Serializable data) {
        // Tracking runs only when the event carries data. The listener is told about page entry
        // (2000) and exit (2002) either way, and other event codes are ignored.
        switch (event) {
            case 2000:
                if (PromoteSDK.isDebug()) {
                    Log.d("PromoteAd", "more game page in ");
                }
                if (data != null) {
                    PromoteTracker.trackMoreGame().pageIn().start();
                }
                if (promoteAdListener != null) {
                    promoteAdListener.onShown();
                }
                break;
            case 2002:
                if (PromoteSDK.isDebug()) {
                    Log.d("PromoteAd", "more game page out ");
                }
                if (data != null) {
                    PromoteTracker.trackMoreGame().pageOut().start();
                }

                if (promoteAdListener != null) {
                    promoteAdListener.onClose();
                }
                break;
            case 2003:
                if (PromoteSDK.isDebug()) {
                    Log.d("PromoteAd", "more game new tag change");
                }
                // Clears the "new" mark in the cached data so later pages launched by show see it.
                // Pool ids other than "A", "B" and "C" are ignored, and this requires mAdData to
                // be loaded and the index to be in range.
                if (data instanceof MoreGameNormalAppData) {
                    MoreGameNormalAppData changeData = (MoreGameNormalAppData) data;
                    String poolId = changeData.getGroupId();
                    int index = changeData.getIndex();
                    if ("A".equals(poolId)) {
                        mAdData.getaPoolData().get(index).setIsNew(false);
                    } else if ("B".equals(poolId)) {
                        mAdData.getbPoolData().get(index).setIsNew(false);
                    } else if ("C".equals(poolId)) {
                        mAdData.getcPoolData().get(index).setIsNew(false);
                    }
                } else if (data instanceof MoreGameVideoAppData) {
                    MoreGameVideoAppData changeData = (MoreGameVideoAppData) data;

                    int index = changeData.getIndex();
                    // Video entries have no pool; the index points straight into the video list.
                    mAdData.getVidData().get(index).setIsNew(false);
                }
                break;
        }
    }
}
