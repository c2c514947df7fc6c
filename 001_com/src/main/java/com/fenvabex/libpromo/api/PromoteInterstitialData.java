/*
 * Serializable interstitial description parsed from the server reply, handed to
 * PromoteVideoActivity as the "data" intent extra and carried back as the payload of events 1000
 * and 1001. It holds the target app and how its link opens, whether the material is a picture or a
 * video, and the skip settings.
 */
package com.fenvabex.libpromo.api;

import java.io.Serializable;

/**
 * 自推广插屏数据
 */
public class PromoteInterstitialData implements Serializable {

    private String appId;
    private String appName;
    private String icon;
    private String appLink;
    // url, download, app
    private String linkType;
    // pic, vid
    private String materialType;
    /**
     * Whether the video may be skipped; videoJumpDelay gives the seconds before the skip button
     * appears.
     */
    private boolean isVideoSkip;
    // 跳过按钮延迟显示（秒）
    private int videoJumpDelay;
    private MaterialsBean materials;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getIcon() {
        return icon;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getMaterialType() {
        return materialType;
    }

    public boolean isIsVideoSkip() {
        return isVideoSkip;
    }

    public int getVideoJumpDelay() {
        return videoJumpDelay;
    }

    public MaterialsBean getMaterials() {
        return materials;
    }

    /**
     * Must be serializable because the whole object is put into an Intent extra.
     */
    public static class MaterialsBean implements Serializable {
        private String pic;
        private String name;
        private String desc;
        private String vid;

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getVid() {
            return vid;
        }
    }
}
