/*
 * Builds events for ads inside the more-game page. A chained setter picks the action, extra
 * supplies the ad's data, and start sends the filled request through PromoteTracker. createRequest
 * chooses show type, location and material fields by the runtime class of that data. It takes the
 * entrance source from the entry last set by PromoteMoreGameEntryTrackerCreator on the shared
 * tracker. Page actions such as pageIn and pageOut can be sent without extra; in that case no ad
 * fields are filled.
 */
package com.fenvabex.libpromo.tracker;

import com.fenvabex.libpromo.api.MoreGameAppData;
import com.fenvabex.libpromo.api.MoreGameBannerAppData;
import com.fenvabex.libpromo.api.MoreGameLargeImageAppData;
import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.libpromo.api.MoreGameVideoAppData;

public class PromoteMoreGameTrackerCreator extends BaseTrackerCreator {

    /**
     * One bean per builder, changed by each chained call and reused if start is called again.
     */
    private TrackerRequestBean requestBean;
    private MoreGameAppData data;

    protected PromoteMoreGameTrackerCreator(PromoteTracker tracker) {
        super(tracker);
        requestBean = new TrackerRequestBean();
    }

    /**
     * 此方法已废弃。<br>
     * 请求数据完成后统计
     */
    @Deprecated
    public PromoteMoreGameTrackerCreator get() {
        requestBean.setActionType("get");
        return this;
    }

    /**
     * 此方法已废弃。<br>
     * 缓存数据完成后统计
     */
    @Deprecated
    public PromoteMoreGameTrackerCreator buffer() {
        requestBean.setActionType("buffer");
        return this;
    }

    /**
     * 广告显示（缓存完成可显示时）调用此方法
     * <br/>
     * 对应接口中的"show"字段
     */
    public PromoteMoreGameTrackerCreator show() {
        requestBean.setActionType("show");
        return this;
    }

    /**
     * 广告点击调用此方法
     * <br/>
     * 对应接口中的"click"字段
     */
    public PromoteMoreGameTrackerCreator click() {
        requestBean.setActionType("click");
        return this;
    }

    /**
     * 更多游戏页面显示调用此方法，与{@link #pageOut()}对应
     * <br/>
     * 对应接口中的"pageIn"字段
     */
    public PromoteMoreGameTrackerCreator pageIn() {
        requestBean.setActionType("pageIn");
        return this;
    }

    /**
     * 更多游戏页面关闭调用此方法，与{@link #pageIn()}对应
     * <br/>
     * 对应接口中的"pageOut"字段
     */
    public PromoteMoreGameTrackerCreator pageOut() {
        requestBean.setActionType("pageOut");
        return this;
    }

    /**
     * 点击开始视频播放时调用
     * <br/>
     * 对应接口中的"videoPlay"字段
     */
    public PromoteMoreGameTrackerCreator videoStart() {
        requestBean.setActionType("videoPlay");
        return this;
    }

    /**
     * 视频播放完成跳转时调用
     * <br/>
     * 对应接口中的"playOver"字段
     */
    public PromoteMoreGameTrackerCreator videoComplete() {
        requestBean.setActionType("playOver");
        return this;
    }

    /**
     * 更多游戏元信息。<br>
     * 在所有更多游戏统计数据时，该值为必传值。
     */
    public PromoteMoreGameTrackerCreator extra(MoreGameAppData data) {
        this.data = data;
        return this;
    }

    @Override
    protected TrackerRequestBean createRequest() {
        requestBean.setUdid(tracker.udid);
        requestBean.setAppId(tracker.appId);
        requestBean.setDeviceType(tracker.deviceType);
        requestBean.setChannel(tracker.channel);
        requestBean.setVersion(tracker.version);
        requestBean.setLocalTime(tracker.getLocalTime());
        requestBean.setLocalTimeZone(tracker.timeZone);

        // This is null until an entry builder has called entry; after that it holds the most
        // recent entry.
        requestBean.setEntranceSource(tracker.currentEntry);
        requestBean.setAdSource("moregame_new");

        // Each data subclass gets its own show type and location format; data that is null or of
        // another class leaves these fields empty.
        if (data instanceof MoreGameBannerAppData) {
            requestBean.setPromotedAppId(data.getAppId());
            requestBean.setAdShowType("banner");
            // Banner, video and large-image locations are the plain index, e.g. index 3 gives "3".
            requestBean.setAdLocation(String.valueOf(data.getIndex()));
        } else if (data instanceof MoreGameNormalAppData) {
            requestBean.setPromotedAppId(data.getAppId());
            requestBean.setAdShowType("list");
            // List items combine group and index, e.g. group 2 with index 5 gives "2_5".
            requestBean.setAdLocation(data.getGroupId() + "_" + data.getIndex());
        } else if (data instanceof MoreGameVideoAppData) {
            requestBean.setPromotedAppId(data.getAppId());
            requestBean.setAdShowType("video");
            // Video ads send the material name as videoName and no video id.
            requestBean.setVideoName(data.getMaterials().getName());
            requestBean.setAdLocation(String.valueOf(data.getIndex()));
        } else if (data instanceof MoreGameLargeImageAppData) {
            requestBean.setPromotedAppId(data.getAppId());
            requestBean.setAdShowType("picture");
            // Large images send both the picture id and its name.
            requestBean.setPictureId(data.getMaterials().getPic());
            requestBean.setPictureName(data.getMaterials().getName());
            requestBean.setAdLocation(String.valueOf(data.getIndex()));
        }

        return requestBean;
    }

}
