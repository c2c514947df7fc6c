/* Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the game engine of a Unity game): not Unity. */
package com.unity3d.player;

/** UnitySendMessage hands each message to the engine stand-in that listens (stubs/host); with none it is dropped. */
public class UnityPlayer {

    /** The engine side: gets (game object, method, message) as Unity would deliver it to a script. */
    public interface Receiver {
        void onMessage(String gameObject, String method, String message);
    }

    public static volatile Receiver receiver;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Receiver r = receiver;
        if (r != null) {
            r.onMessage(gameObject, method, message);
        }
    }
}
