/* Stand-in for the AppLovin SDK: not the real SDK; initializeSdk does nothing (no networking). */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
