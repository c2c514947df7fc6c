/*
 * Pairs an APK tag, which serves as the lookup key, with the local path of a downloaded file.
 * Equality compares only the tag, so a fresh bean built from the same tag finds an entry in the
 * download bookkeeping. The path stays null until a download has finished.
 */
package com.fenvabex.fm.ads.api;

class APIAPKCacheBean {
    private String apkPath;
    private String apkTag;

    public APIAPKCacheBean(String apkTag) {
        this(apkTag, null);
    }

    public APIAPKCacheBean(String apkTag, String apkPath) {
        this.apkTag = apkTag;
        this.apkPath = apkPath;
    }

    public String getApkTag() {
        return apkTag;
    }

    public void setApkTag(String apkTag) {
        this.apkTag = apkTag;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof APIAPKCacheBean) {
            return apkTag.equals(((APIAPKCacheBean) obj).getApkTag());
        }
        return false;
    }
}
