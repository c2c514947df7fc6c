package com.libiitech;

/**
 * Stand-in for com.libiitech.LBTalking, a vendor voice record/playback SDK on a device (not served): a plain
 * stand-in that records nothing; playing the last record answers its Callback as started, then stopped.
 */
public class LBTalking {
    public interface Callback {
        void onTalkingPlayingStarted();

        void onTalkingPlayingStoped();

        void onTalkingPlayingBlowed();
    }

    private static final LBTalking INSTANCE = new LBTalking();
    private Callback callback;

    public static LBTalking getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void startRecordForBlowCheck() {
    }

    public void startRecord(float minVoiceSecond, float minDataTime, float playSubTime, boolean loop, float intervalSecond) {
    }

    public void stopRecord() {
    }

    public void playLastRecord(float maxTime) {
        if (callback != null) {
            callback.onTalkingPlayingStarted();
            callback.onTalkingPlayingStoped();
        }
    }

    public void stopPlaying(boolean notify) {
    }
}
