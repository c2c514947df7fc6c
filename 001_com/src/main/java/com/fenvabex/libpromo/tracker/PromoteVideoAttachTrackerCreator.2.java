package com.fenvabex.libpromo.tracker;

import android.text.TextUtils;

import com.fenvabex.libpromo.Constants;

public class PromoteVideoAttachTrackerCreator extends BaseTrackerCreator {
    private TrackerRequestBean requestBean;
    private int mPosition = -1;
    private String mAppId;

    protected PromoteVideoAttachTrackerCreator(PromoteTracker tracker) {
        super(tracker);
        requestBean = new TrackerRequestBean();
    }

    public PromoteVideoAttachTrackerCreator show() {
        requestBean.setActionType("show");
        return this;
    }

    public PromoteVideoAttachTrackerCreator pageShow() {
        requestBean.setActionType("show");
        requestBean.setAdSource("accom_page");
        return this;
    }

    public PromoteVideoAttachTrackerCreator click() {
        requestBean.setActionType("click");
        return this;
    }

    public PromoteVideoAttachTrackerCreator accomShieldOrder() {
        requestBean.setAdSource("accom_shield");
        requestBean.setActionType("click");
        String order;
        switch (Constants.adShowTime) {
            case 2:
                order = "second";
                break;
            case 3:
                order = "third";
                break;
            case 4:
                order = "fourth";
                break;
            case 5:
                order = "fifth";
                break;
            case 6:
                order = "sixth";
                break;
            case 1:
            default:
                order = "first";
        }
        requestBean.setAccomShieldOrder(order);
        return this;
    }

    @Override
    public void start() {
        if (!TextUtils.isEmpty(requestBean.getAccomShieldOrder()) && Constants.adShowTime > 6) {
            return;
        }
        super.start();
    }

    public PromoteVideoAttachTrackerCreator extra(int mPosition, String mAppId) {
        this.mPosition = mPosition;
        this.mAppId = mAppId;
        return this;
    }

    @Override
    protected TrackerRequestBean createRequest() {
        requestBean.setUdid(tracker.udid);
        requestBean.setAppId(tracker.appId);
        requestBean.setDeviceType(tracker.deviceType);
        requestBean.setChannel(tracker.channel);
        if (!TextUtils.isEmpty(mAppId)) {
            requestBean.setPromotedAppId(mAppId);
        }
        requestBean.setVersion(tracker.version);
        requestBean.setLocalTime(tracker.getLocalTime());
        requestBean.setLocalTimeZone(tracker.timeZone);
        if (mPosition != -1) {
            requestBean.setAdLocation("table_" + mPosition);
        }
        if (TextUtils.isEmpty(requestBean.getAdSource())) {
            requestBean.setAdSource("accom_pro");
        }

        return requestBean;
    }
}
