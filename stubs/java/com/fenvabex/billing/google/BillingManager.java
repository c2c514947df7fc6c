/* Stand-in for the Google Play billing service behind com.fenvabex.billing.google.BillingManager: not Google Play. */
package com.fenvabex.billing.google;

import wj.utils.WJUtils;

/** Nothing can be bought here: a purchase answers unpaid through WJUtils' purchase-failed route; nothing is owned. */
public class BillingManager {

    public BillingManager(WJUtils utils) {
    }

    public void initiatePurchaseFlow(String productTag) {
        WJUtils.iapOnlineFailed(productTag);
    }

    /** No subscription is paid: nothing to report. */
    public void checkSubscriptionStatus() {
    }

    /** The owned products: none. */
    public String getOwnedEntitlements() {
        return "";
    }

    public void destroy() {
    }
}
