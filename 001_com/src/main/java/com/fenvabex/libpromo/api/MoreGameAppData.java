/*
 * Serializable bean for one app on the more-game page, carrying its id, name, icon, description,
 * link and link type, its media, and where it sits: index in its list and pool A, B or C. Only
 * isNew has a setter, so the new mark can be cleared locally; event 2003 carries an object of this
 * type.
 */
package com.fenvabex.libpromo.api;

import java.io.Serializable;

/**
 * 更多游戏中一个推广应用的数据
 */
public class MoreGameAppData implements Serializable {

    private String appId;
    private String appName;
    private String icon;
    private String desc;
    private String appLink;
    // url, download, app
    private String linkType;
    private boolean isNew;
    // 在所属列表中的位置
    private int index;
    // 所属池 A, B, C
    private String groupId;
    /**
     * Media for the app: name, picture, video and description.
     */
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

    public String getDesc() {
        return desc;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getLinkType() {
        return linkType;
    }

    public boolean isIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getIndex() {
        return index;
    }

    public String getGroupId() {
        return groupId;
    }

    public MaterialsBean getMaterials() {
        return materials;
    }

    /**
     * Serializable as well, since the outer object travels in intents and events and a
     * non-serializable field would make that fail.
     */
    public static class MaterialsBean implements Serializable {
        private String name;
        private String pic;
        private String vid;
        private String desc;

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getVid() {
            return vid;
        }

        public String getDesc() {
            return desc;
        }
    }
}
