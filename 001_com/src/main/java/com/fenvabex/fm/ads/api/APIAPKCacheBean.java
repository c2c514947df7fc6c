package com.fenvabex.fm.ads.api;

class APIAPKCacheBean {
    private String apkPath;
    private String apkTAg;

    public APIAPKCacheBean(String apkTag) {
        this(apkTag, null);
    }

    public APIAPKCacheBean(String apkTag, String apkPath) {
        this.apkTAg = apkTag;
        this.apkPath = apkPath;
    }

    public String getApkTAg() {
        return apkTAg;
    }

    public void setApkTAg(String apkTAg) {
        this.apkTAg = apkTAg;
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
            return apkTAg.equals(((APIAPKCacheBean) obj).getApkTAg());
        }
        return false;
    }
}
