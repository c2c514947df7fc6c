/*
 * Builds events for accompanying ads. show, pageShow, click or accomShieldOrder set the action,
 * and the last two also set the source. extra sets the table position and the promoted app, and
 * start sends the request through PromoteTracker. createRequest defaults the source to
 * "accom_pro". start is overridden to drop rotation-order reports once Constants.adShowTime
 * exceeds 6.
 */
package com.fenvabex.libpromo.tracker;

import android.text.TextUtils;

import com.fenvabex.libpromo.Constants;

public class PromoteVideoAttachTrackerCreator extends BaseTrackerCreator {

    private TrackerRequestBean requestBean;
    private String mAppId;

    // -1 表示未设置位置
    private int mPosition = -1;

    protected PromoteVideoAttachTrackerCreator(PromoteTracker tracker) {
        super(tracker);
        requestBean = new TrackerRequestBean();
    }

    /**
     * 其他广告拉取完成广告调用此方法
     */
    public PromoteVideoAttachTrackerCreator show() {
        requestBean.setActionType("show");
        return this;
    }

    /**
     * 设置默认广告展示统计
     */
    public PromoteVideoAttachTrackerCreator pageShow() {
        requestBean.setActionType("show");
        // 把默认的“accom_pro”替换为“accom_page”
        requestBean.setAdSource("accom_page");
        return this;
    }


    /**
     * 其他广告入口点击调用此方法
     */
    public PromoteVideoAttachTrackerCreator click() {
        requestBean.setActionType("click");
        return this;
    }

    /**
     * 融合广告轮播广告展示次数统计，作为点击事件上报
     */
    public PromoteVideoAttachTrackerCreator accomShieldOrder() {
        String showTimeOrder;
        requestBean.setAdSource("accom_shield");
        requestBean.setActionType("click");
        // Counts 1 to 6 map to "first" through "sixth"; any other value, including 0 or 7, falls
        // back to "first".
        switch (Constants.adShowTime) {
            case 1:
                showTimeOrder = "first";
                break;
            case 2:
                showTimeOrder = "second";
                break;
            case 3:
                showTimeOrder = "third";
                break;
            case 4:
                showTimeOrder = "fourth";
                break;
            case 5:
                showTimeOrder = "fifth";
                break;
            case 6:
                showTimeOrder = "sixth";
                break;
            default:
                showTimeOrder = "first";
                break;
        }
        requestBean.setAccomShieldOrder(showTimeOrder);
        return this;
    }

    @Override
    public void start() {
        // 只统计前6次点击
        String accomShieldOrder = requestBean.getAccomShieldOrder();
        // Example: adShowTime 7 maps to "first" above, but start then returns without sending;
        // show or click events without an order are not affected.
        if (!TextUtils.isEmpty(accomShieldOrder) && Constants.adShowTime > 6) {
            return;
        }
        super.start();
    }

    public PromoteVideoAttachTrackerCreator extra(int position, String appId) {
        mPosition = position;
        mAppId = appId;
        return this;
    }

    @Override
    protected TrackerRequestBean createRequest() {
        requestBean.setUdid(tracker.udid);
        requestBean.setAppId(tracker.appId);
        requestBean.setDeviceType(tracker.deviceType);
        requestBean.setChannel(tracker.channel);
        // An empty app id leaves any promoted app id already on the reused bean untouched.
        if (!TextUtils.isEmpty(mAppId)) {
            requestBean.setPromotedAppId(mAppId);
        }
        requestBean.setVersion(tracker.version);
        requestBean.setLocalTime(tracker.getLocalTime());
        requestBean.setLocalTimeZone(tracker.timeZone);

        // -1 means no position was given: a position of 3 gives "table_3", and -1 sends no
        // location.
        if (mPosition != -1) {
            requestBean.setAdLocation("table_" + mPosition);
        }

        // 未设置广告来源时默认为“accom_pro”
        if (TextUtils.isEmpty(requestBean.getAdSource())) {
            // Filled only when no setter chose a source, so start's ad-source check always passes
            // here.
            requestBean.setAdSource("accom_pro");
        }
        return requestBean;
    }

}
