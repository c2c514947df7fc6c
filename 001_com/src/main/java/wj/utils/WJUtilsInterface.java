/*
 * Contract the game activity implements: it exposes the activity and engine type, receives engine
 * callbacks, and answers queries before WJUtils does.
 */
package wj.utils;

import android.app.Activity;

/**
 * 游戏activity实现的接口, WJUtils通过它拿到activity并回调引擎
 */
public interface WJUtilsInterface {

    Activity getActivity();

    boolean isUnity();

    /**
     * Unity引擎时, 回调交给Unity
     */
    void unityCallback(int tag, String msg, int error);

    /**
     * 在WJUtils之前处理查询
     *
     * @return null表示没有处理
     */
    String onBeforeHandleRetStringMessage(int id, String msg);
}
