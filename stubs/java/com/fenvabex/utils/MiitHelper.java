package com.fenvabex.utils;

/**
 * Stand-in for the helper over the MSA OAID SDK (China, not served): no OAID here, so
 * DeviceUtils.getDeviceIdentifiers falls back to ANDROID_ID.
 */
public final class MiitHelper {

    public static String getOAID() {
        return null;
    }
}
