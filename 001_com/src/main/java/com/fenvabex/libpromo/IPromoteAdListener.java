/*
 * Callbacks an ad raises when it is shown, closed or clicked; the nested class has empty bodies so
 * a caller overrides only what it needs.
 */
package com.fenvabex.libpromo;

/**
 * 推广广告回调
 */
public interface IPromoteAdListener {

    void onShown();

    void onClose();

    void onClick();

    /**
     * 空实现，按需覆写
     */
    class PromoteAdDefaultListener implements IPromoteAdListener {

        @Override
        public void onShown() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onClick() {
        }
    }
}
