/*
 * Carries ad settings as three independent sections: a switch for SDK ads, API-side shielding
 * rules and per-position channel tuning. The top-level object only holds references to the nested
 * section objects, and each section is a plain mutable holder with no validation or parsing.
 * Values sit exactly as they are set, so any interpretation of strings such as dates, periods or
 * priorities falls to the code that reads them. Nothing here is synchronized, so an instance
 * shared across threads needs outside coordination.
 */
package com.fenvabex.fm.ads.mg;

public class AdParamInfo {

    /**
     * Each section reference stays null until its setter runs, so a reader must check for null
     * before reaching into a section; no empty default object is created.
     */
    private SDKManageInfo sdkManageInfo;
    private APIManageInfo apiManageInfo;
    private ChannelManageInfo channelManageInfo;

    /**
     * Returns the stored section itself rather than a copy, so changes made through the returned
     * object show up in this holder.
     */
    public SDKManageInfo getSdkManageInfo() {
        return sdkManageInfo;
    }

    /**
     * Accepts null and simply replaces any earlier section; there is no merge with previous
     * values.
     */
    public void setSdkManageInfo(SDKManageInfo sdkManageInfo) {
        this.sdkManageInfo = sdkManageInfo;
    }

    public APIManageInfo getApiManageInfo() {
        return apiManageInfo;
    }

    public void setApiManageInfo(APIManageInfo apiManageInfo) {
        this.apiManageInfo = apiManageInfo;
    }

    public ChannelManageInfo getChannelManageInfo() {
        return channelManageInfo;
    }

    public void setChannelManageInfo(ChannelManageInfo channelManageInfo) {
        this.channelManageInfo = channelManageInfo;
    }

    /**
     * Holds one flag for SDK ads; when the section exists but the flag was never set, it reads
     * false, the Java default.
     */
    public static class SDKManageInfo {
        private boolean ifAdOpen;

        public boolean isIfAdOpen() {
            return ifAdOpen;
        }

        public void setIfAdOpen(boolean ifAdOpen) {
            this.ifAdOpen = ifAdOpen;
        }
    }

    /**
     * Groups the API-side rules; string fields hold raw text and are returned untouched, so their
     * format is whatever the setter received.
     */
    public static class APIManageInfo {
        private String shieldedWorkdays;
        private boolean isWorkday;
        private String shieldedDate;
        /**
         * Unset int fields read 0 and unset strings read null, so a reader cannot tell a missing
         * value from an explicit 0 here.
         */
        private int interInterval;
        private String shieldedPeriod;
        private boolean ifAdOpen;

        public int getInterInterval() {
            return interInterval;
        }

        public void setInterInterval(int interInterval) {
            this.interInterval = interInterval;
        }

        public String getShieldedPeriod() {
            return shieldedPeriod;
        }

        public void setShieldedPeriod(String shieldedPeriod) {
            this.shieldedPeriod = shieldedPeriod;
        }

        public boolean isIfAdOpen() {
            return ifAdOpen;
        }

        /**
         * This flag is separate from the one in SDKManageInfo; setting one leaves the other
         * unchanged.
         */
        public void setIfAdOpen(boolean ifAdOpen) {
            this.ifAdOpen = ifAdOpen;
        }

        public String getShieldedWorkdays() {
            return shieldedWorkdays;
        }

        public void setShieldedWorkdays(String shieldedWorkdays) {
            this.shieldedWorkdays = shieldedWorkdays;
        }

        public boolean isWorkday() {
            return isWorkday;
        }

        /**
         * Assigns the field without the this prefix because the parameter is named workday, so
         * there is no shadowing to resolve.
         */
        public void setIsWorkday(boolean workday) {
            isWorkday = workday;
        }

        public String getShieldedDate() {
            return shieldedDate;
        }

        public void setShieldedDate(String shieldedDate) {
            this.shieldedDate = shieldedDate;
        }
    }

    /**
     * Groups tuning values whose names carry a prefix for the position or mode they belong to,
     * such as splash, inter, ban or getFree; none of the fields depends on another inside this
     * class.
     */
    public static class ChannelManageInfo {
        /**
         * Countdown, interval and size fields take any int, including zero or negatives; no range
         * or unit is enforced when a value is set.
         */
        private int interCloseCountdown;
        private boolean banIfDisCloseButt;
        private boolean banIfClickRefresh;
        private int getFreeInterCloseCountdown;
        private int getFreeNatiButtSize;
        private int interInterDisInterval;
        /**
         * Priority values are stored as single strings; any list structure inside them is not
         * split or checked here.
         */
        private String banOriginPriority;
        private int interNatiInterval;
        private int splashCloseCountdown;
        private String getFreeOriginPriority;
        private int interNatiButtSize;
        private int banRefreshInterval;
        private int banNatiButtSize;
        private int interDelayCloseCountdown;
        private int getFreeEffectCountdown;
        private int getFreeDelayCloseCountdown;
        private String interOriginPriority;
        private String splashOriginPriority;
        private int banButtInterval;

        public int getBanNatiButtSize() {
            return banNatiButtSize;
        }

        /**
         * Each setter overwrites the field directly, so the last call wins when the same value is
         * set more than once.
         */
        public void setBanNatiButtSize(int banNatiButtSize) {
            this.banNatiButtSize = banNatiButtSize;
        }

        public int getInterNatiButtSize() {
            return interNatiButtSize;
        }

        public void setInterNatiButtSize(int interNatiButtSize) {
            this.interNatiButtSize = interNatiButtSize;
        }

        public int getGetFreeNatiButtSize() {
            return getFreeNatiButtSize;
        }

        public void setGetFreeNatiButtSize(int getFreeNatiButtSize) {
            this.getFreeNatiButtSize = getFreeNatiButtSize;
        }

        public int getBanButtInterval() {
            return banButtInterval;
        }

        public void setBanButtInterval(int banButtInterval) {
            this.banButtInterval = banButtInterval;
        }

        public String getGetFreeOriginPriority() {
            return getFreeOriginPriority;
        }

        public void setGetFreeOriginPriority(String getFreeOriginPriority) {
            this.getFreeOriginPriority = getFreeOriginPriority;
        }

        public int getGetFreeInterCloseCountdown() {
            return getFreeInterCloseCountdown;
        }

        public void setGetFreeInterCloseCountdown(int getFreeInterCloseCountdown) {
            this.getFreeInterCloseCountdown = getFreeInterCloseCountdown;
        }

        /**
         * Boolean accessors use the is prefix; unset flags read false, so a disabled and a
         * never-configured option look the same.
         */
        public boolean isBanIfDisCloseButt() {
            return banIfDisCloseButt;
        }

        public void setBanIfDisCloseButt(boolean banIfDisCloseButt) {
            this.banIfDisCloseButt = banIfDisCloseButt;
        }

        public boolean isBanIfClickRefresh() {
            return banIfClickRefresh;
        }

        public void setBanIfClickRefresh(boolean banIfClickRefresh) {
            this.banIfClickRefresh = banIfClickRefresh;
        }

        public int getInterInterDisInterval() {
            return interInterDisInterval;
        }

        public void setInterInterDisInterval(int interInterDisInterval) {
            this.interInterDisInterval = interInterDisInterval;
        }

        public String getInterOriginPriority() {
            return interOriginPriority;
        }

        public void setInterOriginPriority(String interOriginPriority) {
            this.interOriginPriority = interOriginPriority;
        }

        public int getBanRefreshInterval() {
            return banRefreshInterval;
        }

        public void setBanRefreshInterval(int banRefreshInterval) {
            this.banRefreshInterval = banRefreshInterval;
        }

        public int getSplashCloseCountdown() {
            return splashCloseCountdown;
        }

        public void setSplashCloseCountdown(int splashCloseCountdown) {
            this.splashCloseCountdown = splashCloseCountdown;
        }

        public String getBanOriginPriority() {
            return banOriginPriority;
        }

        public void setBanOriginPriority(String banOriginPriority) {
            this.banOriginPriority = banOriginPriority;
        }

        public int getInterNatiInterval() {
            return interNatiInterval;
        }

        public void setInterNatiInterval(int interNatiInterval) {
            this.interNatiInterval = interNatiInterval;
        }

        public int getInterCloseCountdown() {
            return interCloseCountdown;
        }

        public void setInterCloseCountdown(int interCloseCountdown) {
            this.interCloseCountdown = interCloseCountdown;
        }

        public String getSplashOriginPriority() {
            return splashOriginPriority;
        }

        public void setSplashOriginPriority(String splashOriginPriority) {
            this.splashOriginPriority = splashOriginPriority;
        }

        public int getInterDelayCloseCountdown() {
            return interDelayCloseCountdown;
        }

        public void setInterDelayCloseCountdown(int interDelayCloseCountdown) {
            this.interDelayCloseCountdown = interDelayCloseCountdown;
        }

        public int getGetFreeEffectCountdown() {
            return getFreeEffectCountdown;
        }

        public void setGetFreeEffectCountdown(int getFreeEffectCountdown) {
            this.getFreeEffectCountdown = getFreeEffectCountdown;
        }

        public int getGetFreeDelayCloseCountdown() {
            return getFreeDelayCloseCountdown;
        }

        public void setGetFreeDelayCloseCountdown(int getFreeDelayCloseCountdown) {
            this.getFreeDelayCloseCountdown = getFreeDelayCloseCountdown;
        }

    }

}
