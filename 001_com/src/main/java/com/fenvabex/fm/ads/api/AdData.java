/*
 * Ad payload inside APIResponse, holding a status code rc and a list of ads; success here is
 * judged by rc alone, apart from the outer ret. Each BatchMaBean holds one ad's image, its link
 * targets and package, and lists of tracking URLs for impressions, clicks and download events.
 */
package com.fenvabex.fm.ads.api;

import java.util.List;

/**
 * 广告数据（讯飞格式）：rc 为 70200 表示成功，batch_ma 为广告列表
 */
public class AdData {
    /**
     * Any other rc, including 0 from a field that was never filled, makes isSuccessful false.
     */
    private static final int RC_SUCCESS = 70200;

    private int rc;
    /**
     * Count as sent by the server; nothing here checks it against the size of batch_ma.
     */
    private int batch_cnt;
    private List<BatchMaBean> batch_ma;

    public boolean isSuccessful() {
        return rc == RC_SUCCESS;
    }

    public int getRc() {
        return rc;
    }

    public int getBatch_cnt() {
        return batch_cnt;
    }

    public List<BatchMaBean> getBatch_ma() {
        return batch_ma;
    }

    public static class BatchMaBean {
        private String adtype; // redirect、download、brand
        private String image; // 素材图片地址
        private String deep_link;
        private String landing_url;
        private String package_name;
        private int download_type; // 1：先请求landing_url得到dstlink再下载
        /**
         * Each list can hold several URLs to report to for one event; a getter returns null when
         * its field was never set.
         */
        private List<String> impr_url;
        private List<String> click_url;
        private List<String> inst_downstart_url;
        private List<String> inst_downsucc_url;

        public String getAdtype() {
            return adtype;
        }

        public String getImage() {
            return image;
        }

        public String getDeep_link() {
            return deep_link;
        }

        public String getLanding_url() {
            return landing_url;
        }

        public String getPackage_name() {
            return package_name;
        }

        public int getDownload_type() {
            return download_type;
        }

        public List<String> getImpr_url() {
            return impr_url;
        }

        public List<String> getClick_url() {
            return click_url;
        }

        public List<String> getInst_downstart_url() {
            return inst_downstart_url;
        }

        public List<String> getInst_downsucc_url() {
            return inst_downsucc_url;
        }
    }
}
