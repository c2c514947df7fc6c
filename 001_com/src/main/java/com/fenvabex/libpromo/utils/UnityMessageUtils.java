/*
 * Forwards promo events to a Unity game through reflection, so the library still runs when the
 * Unity player class is absent. A static block looks the player class up once. sendMessage joins
 * the space type, space id and message type into one string and passes it to
 * UnityPlayer.UnitySendMessage with a fixed target object and callback name. Reflection failures
 * are logged, not thrown.
 */
package com.fenvabex.libpromo.utils;

import com.fenvabex.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityMessageUtils {
    private static final String TAG = UnityMessageUtils.class.getSimpleName();

    private static final String UNITY_TARGET_NAME = "_LBLibraryUnity_";
    private static final String UNITY_CALLBACK_FUNCTION_NAME = "Native_Callback";

    /**
     * 自定义消息分隔符
     */
    private static final String SEPARATOR = "#$#";

    /**
     * 是否存在Unity界面
     */
    private static Class<?> sUnityPlayerClass = null;

    static {
        try {
            // If this lookup fails the field stays null, and every later sendMessage call silently
            // does nothing.
            sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
        } catch (ClassNotFoundException e) {
            LogUtils.W("Promo Init Unity Message Utils failed.");
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     *
     * @param messageType 消息类型
     * @param spaceType   spaceType
     * @param spaceId     spaceId
     */
    public static void sendMessage(int messageType, int spaceType, String spaceId) {
        try {
            if (sUnityPlayerClass != null) {
                // Example: spaceType 2, spaceId "abc", messageType 5 gives "2#$#abc#$#5"; the
                // Unity side must split on the same separator in this order.
                String message = new StringBuilder()
                        .append(spaceType)
                        .append(SEPARATOR)
                        .append(spaceId)
                        .append(SEPARATOR)
                        .append(messageType)
                        .toString();

                // The method is looked up again on every send rather than cached.
                Method unitySendMessage = sUnityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
                // The null receiver is used because UnitySendMessage is called as a static method.
                unitySendMessage.invoke(null, UNITY_TARGET_NAME, UNITY_CALLBACK_FUNCTION_NAME, message);
                LogUtils.W("Promo Send Unity Message success.");
            }
        } catch (NoSuchMethodException e) {
            LogUtils.W("Promo Send Unity Message failed.");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtils.W("Promo Send Unity Message failed.");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtils.W("Promo Send Unity Message failed.");
            e.printStackTrace();
        }
    }
}
