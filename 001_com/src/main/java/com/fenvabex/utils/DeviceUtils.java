/*
 * Device-level queries built on the shared UtilsContentProvider.context: screen size class,
 * identifiers, operator code, user agent and connection type. getDeviceIdentifiers chains several
 * sources and returns the first non-empty one. It tries OAID from MiitHelper on API 29 and above,
 * and otherwise IMEI/MEID or serial when READ_PHONE_STATE is granted or runtime permissions do not
 * apply. It then falls back to ANDROID_ID, and finally to a UUID derived from Build fields. The
 * advertising-ID lookup loads the Google Play services client by reflection. Its callback variant
 * runs the lookup on a new thread and posts the outcome to the main thread through HANDLER.
 */
package com.fenvabex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public final class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getSimpleName();

    /**
     * Bound to the main looper, so results posted from the worker thread in the callback lookup
     * run on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Return values of getDeviceType.
     */
    public static final int TYPE_PHONE = 0x01;
    public static final int TYPE_PAD = 0x02;

    /**
     * 判断网络是否连通
     *
     * @return {@link com.fenvabex.utils.NetworkUtils#isInternetConnected()}
     */
    @Deprecated
    public static boolean isNetworkConnected() {
        return NetworkUtils.isInternetConnected();
    }

    /**
     * 获取设备类型
     * <p>
     * 1: 手机
     * 2: 平板电脑
     *
     * @return 设备类型
     */
    public static int getDeviceType() {
        // Masks out the size bits of screenLayout. LARGE and XLARGE count as a pad; SMALL, NORMAL
        // and UNDEFINED count as a phone.
        return (UtilsContentProvider.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE ? TYPE_PAD : TYPE_PHONE;
    }

    @Deprecated
    public static String getDeviceIdV2() {
        return getDeviceIdentifiers();
    }

    /**
     * 获取设备标识符
     *
     * @return 设备标识符
     */
    public static String getDeviceIdentifiers() {
        String deviceId = null;

        try {
            // From API 29 the OAID is used. Below that, a denied READ_PHONE_STATE leaves deviceId
            // null, so the ANDROID_ID fallback takes over.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = MiitHelper.getOAID();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && UtilsContentProvider.context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // if do not grant the permission
            } else {
                // first try get phone imei/meid
                TelephonyManager telephonyManager = (TelephonyManager) UtilsContentProvider.context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceId = telephonyManager.getImei();
                        // or cannot get imei/meid
                        if (deviceId == null) {
                            // Build.getSerial also needs READ_PHONE_STATE. If it throws, control
                            // reaches the catch with deviceId still null.
                            deviceId = Build.getSerial();
                        }
                    } else {
                        deviceId = telephonyManager.getDeviceId();

                        // or cannot get device id
                        if (deviceId == null) {
                            deviceId = Build.SERIAL;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Exceptions from the OAID, IMEI or serial lookups are swallowed so the fallbacks
            // below still run.
            Log.w(TAG, "Get Device Identifiers exception. ");
        }

        // cannot get imei/meid, try android_id
        if (TextUtils.isEmpty(deviceId)) {
            // TextUtils.isEmpty treats null and "" alike, so an empty IMEI also falls through to
            // ANDROID_ID.
            deviceId = Settings.Secure.getString(UtilsContentProvider.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // still nothing, generate one from build info
        if (TextUtils.isEmpty(deviceId)) {
            // This is the last resort, and it returns a UUID string, so the method does not end
            // with an empty result.
            deviceId = generateDeviceIdentifiers();
        }

        return deviceId;
    }

    /**
     * 根据设备构建信息生成UUID
     */
    private static String generateDeviceIdentifiers() {
        // On API 21 and above the count of supported ABIs is used; otherwise the length of the
        // CPU_ABI string is used. Either way only its last digit enters the string.
        int supportAbis;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportAbis = Build.SUPPORTED_ABIS.length;
        } else {
            supportAbis = Build.CPU_ABI.length();
        }

        // Builds the fixed prefix followed by the last decimal digit of each value, e.g. a BRAND
        // of length 7 adds "7" and a MODEL of length 12 adds "2". Devices whose field lengths
        // match produce the same digits.
        String buildInfo = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                supportAbis % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

        // The high 64 bits come from the digit string's hashCode and the low 64 bits from
        // Build.FINGERPRINT's hashCode, each int sign-extended to long. The same build therefore
        // gives the same UUID on every call.
        return new UUID(
                buildInfo.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static String getDeviceIdByGooglePlay(Context context) {
        try {
            // Reflection keeps Google Play services optional: a missing class or method is logged
            // and yields null. The static getAdvertisingIdInfo blocks and rejects main-thread
            // calls. That failure arrives as InvocationTargetException and also yields null, so
            // call this variant off the UI thread or use the callback one.
            Class<?> adClientCls = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method methodInfo = adClientCls.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            Object info = methodInfo.invoke(null, context);
            if (info != null) {
                Class<?> infoCls = info.getClass();
                Method methodId = infoCls.getDeclaredMethod("getId");
                return (String) methodId.invoke(info);
            }
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Get google id error. Class not found.");
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "Get google id error. Method not found.");
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Get google id error. Method no public.");
        } catch (InvocationTargetException e) {
            Log.w(TAG, "Get google id error. Method inner exception.");
        }
        return null;
    }

    public static void getDeviceIdByGooglePlay(Context context, Callback callback) {
        // Each call starts a new thread. A null id is turned into an exception so that both a
        // failed lookup and any runtime error reach onFailed. Both callbacks run on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String id = getDeviceIdByGooglePlay(context);
                    if (id == null) {
                        throw new IllegalStateException("no advertising id."); // the lookup failed: onFailed
                    }
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // For a null id the message is "no advertising id."; other exceptions
                            // pass whatever getMessage returns, which may be null.
                            callback.onFailed(e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    public static String getDeviceAndroidId() {
        return Settings.Secure.getString(UtilsContentProvider.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) UtilsContentProvider.context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, such as a SecurityException without READ_PHONE_STATE or a null
            // TelephonyManager, returns "" instead of throwing.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) UtilsContentProvider.context.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or any other exception gives "" rather than propagating.
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return MCC+MNC
     */
    public static String getOperatorNumber() {
        TelephonyManager tm = (TelephonyManager) UtilsContentProvider.context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager also gives "".
        return tm == null ? "" : tm.getSimOperator();
    }

    public static String getDefaultUserAgent() {
        try {
            // If WebView cannot supply a user agent, the JVM's http.agent property is used
            // instead, and that may be null.
            return WebSettings.getDefaultUserAgent(UtilsContentProvider.context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }

    /**
     * @return 0: 无网络/未知; 2: wifi; 6: 移动网络
     */
    public static int getConnectedNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) UtilsContentProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // 0 covers both a missing ConnectivityManager and the absence of a connected active
            // network. Any connected type other than Wi-Fi, such as ethernet, maps to 6.
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 6;
    }

    /**
     * Receives the result of the asynchronous advertising-ID lookup on the main thread.
     */
    public interface Callback {
        void onSuccess(String id);

        void onFailed(String msg);
    }

    public String getDeviceIdByGooglePlay() {
        return null;
    }
}
