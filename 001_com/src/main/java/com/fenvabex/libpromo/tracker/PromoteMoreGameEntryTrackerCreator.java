/*
 * Builds events for the more-game entry button. show or click sets the action, entry records which
 * entry is in use, extra adds the icon name, and start sends the request through PromoteTracker.
 * The entry is also stored on the shared tracker, where later more-game events read it as their
 * entrance source.
 */
package com.fenvabex.libpromo.tracker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PromoteMoreGameEntryTrackerCreator extends BaseTrackerCreator {

    private TrackerRequestBean requestBean;

    public static final String ENTRY_MAIN = "moregame_butt_main_entry";
    public static final String ENTRY_GAME = "moregame_butt_game_own";
    public static final String ENTRY_INTER_ATTACH = "moregame_promotion";

    protected PromoteMoreGameEntryTrackerCreator(PromoteTracker tracker) {
        super(tracker);
        requestBean = new TrackerRequestBean();
    }

    /**
     * 更多游戏入口拉取完成广告调用此方法
     */
    public PromoteMoreGameEntryTrackerCreator show() {
        requestBean.setActionType("show");
        return this;
    }

    /**
     * 更多游戏入口点击调用此方法
     */
    public PromoteMoreGameEntryTrackerCreator click() {
        requestBean.setActionType("click");
        return this;
    }

    /**
     * 设置当前更多游戏入口位置
     */
    public PromoteMoreGameEntryTrackerCreator entry(@Entry String entry) {
        // This writes the shared PromoteTracker state, so every more-game event built after this
        // call reports this entry until another entry is set.
        tracker.currentEntry = entry;
        requestBean.setAdShowType(entry);
        requestBean.setEntranceSource(entry);
        return this;
    }

    /**
     * 统计数据附加数据。<br>
     * 用于入口图标的名字统计。
     */
    public PromoteMoreGameEntryTrackerCreator extra(String name) {
        requestBean.setPictureName(name);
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

        // Only the source is set here; the action must come from show or click, or start throws.
        requestBean.setAdSource("moregame_new");

        return requestBean;
    }

    /**
     * Source-only marker; it declares no allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Entry {}

}
