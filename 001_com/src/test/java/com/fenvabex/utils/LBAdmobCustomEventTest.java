/*
 * Exercises the banner, interstitial and rewarded custom event classes the way the ads SDK's
 * mediation layer calls them. Every listener and callback those events talk to is a dynamic proxy
 * from sdk, which logs each method name into calls and each argument into args. Each test
 * therefore asserts the exact sequence of calls the custom event made. The main looper is idled
 * between steps so that loading and showing can finish.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The custom events called as the Google Mobile Ads SDK calls them; the test plays the SDK's mediation side. */
@RunWith(RobolectricTestRunner.class)
public class LBAdmobCustomEventTest {
    /**
     * Ad unit passed to the interstitial directly, and to the rewarded event inside a bundle under
     * the key parameter.
     */
    private static final String UNIT = "ca-app-pub-3940256099942544/1033173712";

    /**
     * A fully set-up activity, built anew for each test instance.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    private final List<Object> args = new ArrayList<>();

    /** A listener/callback of the SDK that records the calls it gets (onSuccess answers the rewarded ad's callback). */
    @SuppressWarnings("unchecked")
    private <T> T sdk(Class<T> type) {
        // onSuccess must hand back the rewarded ad's callback, so it returns another recording
        // proxy. That proxy shares calls and args, so the ad's later events land in the same list
        // right after onSuccess; every other method returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            calls.add(m.getName());
            if (a != null) args.addAll(Arrays.asList(a));
            return m.getName().equals("onSuccess") ? sdk(MediationRewardedAdCallback.class) : null;
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerHandsTheLoadedViewToMediation() {
        new LBAdmobBannerCustomEvent().requestBannerAd(activity, sdk(CustomEventBannerListener.class),
                "ca-app-pub-3940256099942544/6300978111", AdSize.BANNER, null, null);
        idle();
        assertEquals(Collections.singletonList("onAdLoaded"), calls);
        // The view passed with onAdLoaded is the loaded AdView itself.
        assertTrue(args.get(0) instanceof AdView);
    }

    @Test
    public void interstitialLoadsThenShows() {
        LBAdmobInterstitialCustomEvent event = new LBAdmobInterstitialCustomEvent();
        event.requestInterstitialAd(activity, sdk(CustomEventInterstitialListener.class), UNIT, null, null);
        event.showInterstitial(); // not loaded yet: nothing happens
        idle();
        // After idling, the load has finished, so this call shows the ad and the listener hears it
        // open and close.
        event.showInterstitial();
        idle();
        assertEquals(Arrays.asList("onAdLoaded", "onAdOpened", "onAdClosed"), calls);
    }

    @Test
    public void rewardedNeedsAnActivityAndAnAdUnit() {
        LBAdmobRewardedCustomEvent event = new LBAdmobRewardedCustomEvent();
        Bundle unit = new Bundle();
        unit.putString("parameter", UNIT);
        List<MediationConfiguration> withUnit = Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, unit));
        InitializationCompleteCallback init = sdk(InitializationCompleteCallback.class);
        // An application context rather than an Activity: initialization fails.
        event.initialize(RuntimeEnvironment.getApplication(), init, withUnit);
        // An Activity, but the bundle has no parameter entry: initialization fails again.
        event.initialize(activity, init, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, new Bundle())));
        // Only an Activity together with an ad unit succeeds, which gives the three results
        // asserted below in this order.
        event.initialize(activity, init, withUnit);
        assertEquals(Arrays.asList("onInitializationFailed", "onInitializationFailed", "onInitializationSucceeded"), calls);

        calls.clear();
        event.loadRewardedAd(new MediationRewardedAdConfiguration(activity, unit), sdk(MediationAdLoadCallback.class));
        idle();
        event.showAd(activity);
        idle();
        // onSuccess comes from the load callback. Every later name comes from the callback proxy
        // it returned, in the order the ad reports opening, video start, impression, video end,
        // reward and closing.
        assertEquals(Arrays.asList("onSuccess", "onAdOpened", "onVideoStart", "reportAdImpression", "onVideoComplete",
                "onUserEarnedReward", "onAdClosed"), calls);
    }
}
