/*
 * Builds interstitial promotion events. Callers pick an action with one of the chained setters,
 * supply the ad with extra, then call start, which runs createRequest and sends the result through
 * PromoteTracker. The builder keeps one TrackerRequestBean that each chained call changes, so the
 * last action setter called before start wins.
 */
package com.fenvabex.libpromo.tracker;

import com.fenvabex.libpromo.api.PromoteInterstitialData;

public class PromoteInterTrackerCreator extends BaseTrackerCreator {

    /**
     * Reused across every start call on this instance; a bean sent as a click is also kept by
     * reference in PromoteTracker's click cache.
     */
    private TrackerRequestBean requestBean;
    private PromoteInterstitialData data;

    public PromoteInterTrackerCreator(PromoteTracker tracker) {
        super(tracker);
        requestBean = new TrackerRequestBean();
    }

    /**
     * 此方法已废弃。<br>
     * 请求数据完成后统计
     */
    @Deprecated
    public PromoteInterTrackerCreator get() {
        requestBean.setActionType("get");
        return this;
    }

    /**
     * 此方法已废弃。<br>
     * 缓存数据完成后统计
     */
    @Deprecated
    public PromoteInterTrackerCreator buffer() {
        requestBean.setActionType("buffer");
        return this;
    }

    /**
     * 广告显示（缓存完成可显示时）调用此方法
     * <br/>
     * 对应接口中的"show"字段
     */
    public PromoteInterTrackerCreator show() {
        requestBean.setActionType("show");
        return this;
    }

    /**
     * 广告点击调用此方法
     * <br/>
     * 对应接口中的"click"字段
     */
    public PromoteInterTrackerCreator click() {
        requestBean.setActionType("click");
        return this;
    }

    /**
     * 视频播放完成跳转时调用
     * <br/>
     * 对应接口中的"playOver"字段
     */
    public PromoteInterTrackerCreator videoComplete() {
        requestBean.setActionType("playOver");
        return this;
    }

    /**
     * 跳过视频播放时调用
     * <br/>
     * 对应接口中的"palySkip"字段
     */
    public PromoteInterTrackerCreator videoSkip() {
        requestBean.setActionType("palySkip");
        return this;
    }

    /**
     * 插屏推广广告数据。<br>
     * 在所有统计数据时，该值为必传值。
     */
    public PromoteInterTrackerCreator extra(PromoteInterstitialData data) {
        this.data = data;
        return this;
    }

    /**
     * extra must be called before start, because data is read here without a null check.
     */
    @Override
    protected TrackerRequestBean createRequest() {
        requestBean.setUdid(tracker.udid);
        requestBean.setAppId(tracker.appId);
        requestBean.setDeviceType(tracker.deviceType);
        requestBean.setChannel(tracker.channel);
        requestBean.setVersion(tracker.version);
        requestBean.setLocalTime(tracker.getLocalTime());
        requestBean.setLocalTimeZone(tracker.timeZone);

        // Source and show type are fixed, so start's ad-source check always passes for this
        // builder.
        requestBean.setAdSource("inner");
        requestBean.setAdShowType("inter");
        requestBean.setPromotedAppId(data.getAppId());

        String materialType = data.getMaterialType();
        PromoteInterstitialData.MaterialsBean materialsBean = data.getMaterials();
        // Only one material id is set: the pic field for "pic" materials, the name for "vid"
        // materials, and neither for any other type.
        if ("pic".equals(materialType)) {
            requestBean.setPictureId(materialsBean.getPic());
        } else if ("vid".equals(materialType)) {
            requestBean.setVideoId(materialsBean.getName());
        }

        return requestBean;
    }

}
