/*
 * Serializable data for the popup shown after an interstitial closes: a flag for the
 * do-not-show-again option, a named picture with its URL, and a table of apps each with id, name,
 * icon, link and link type. The nested beans are serializable so the whole object can travel in an
 * intent or event.
 */
package com.fenvabex.libpromo.api;

import java.io.Serializable;
import java.util.List;

/**
 * 插屏关闭后“猜你喜欢”弹窗数据
 */
public class PromoteVideoAttachData implements Serializable {

    // 是否显示“不再弹出”
    private boolean ifShowReNotPop;
    private MoreGamePicBean moreGamePic;
    private List<TableDataBean> tableData;

    public boolean isIfShowReNotPop() {
        return ifShowReNotPop;
    }

    public MoreGamePicBean getMoreGamePic() {
        return moreGamePic;
    }

    public List<TableDataBean> getTableData() {
        return tableData;
    }

    public static class MoreGamePicBean implements Serializable {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class TableDataBean implements Serializable {
        private String appId;
        private String appName;
        private String icon;
        private String appLink;
        private String linkType;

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
    }
}
