/*
 * Turns audio device add and remove events from AudioManager into view refreshes for one
 * OnUpdateViewListener. Each event calls the listener at once and also queues this same instance,
 * as a Runnable, to call it again 2000 ms later. A newer event cancels the queued run first, so a
 * burst of events ends with one delayed refresh. mIsPost records whether a run is queued, and the
 * Handler and callback use the constructing thread's Looper.
 */
package com.huawei.imedia.dolby.setting;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;

/**
 * DolbyAudioDeviceCallback
 */
public final class DolbyAudioDeviceCallback implements Runnable {
    private AudioManager mAudioManager;

    private OnUpdateViewListener mListener;

    /**
     * True only while this runnable is queued on mHandler, so removeCallbacks and postDelay skip
     * redundant work.
     */
    private boolean mIsPost;

    private Handler mHandler;

    public DolbyAudioDeviceCallback(AudioManager audioManager) {
        mAudioManager = audioManager;
        mHandler = new Handler();
        mIsPost = false;
        // Events start arriving once the constructor runs; unregisterAudioDeviceCallback stops
        // them.
        mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, mHandler);
    }

    private AudioDeviceCallback mAudioDeviceCallback =
            new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    refreshHeadphoneStatus();
                    super.onAudioDevicesAdded(addedDevices);
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    refreshHeadphoneStatus();
                    super.onAudioDevicesRemoved(removedDevices);
                }
            };

    @Override
    public void run() {
        if (null != mListener) {
            mListener.updateView();
        }
        // Clearing the flag lets the next device event queue a fresh delayed refresh.
        mIsPost = false;
    }

    public void setListener(OnUpdateViewListener listener) {
        mListener = listener;
    }

    private void refreshHeadphoneStatus() {
        // Cancel before posting, otherwise postDelay would see mIsPost still true and keep the
        // older, earlier deadline.
        removeCallbacks();
        postDelay();
        if (null != mListener) {
            mListener.updateView();
        }
    }

    private void removeCallbacks() {
        if (null != mHandler && mIsPost) {
            mHandler.removeCallbacks(this);
            mIsPost = false;
        }
    }

    private void postDelay() {
        if (null != mHandler && !mIsPost) {
            mHandler.postDelayed(this, 2000L);
            mIsPost = true;
        }
    }

    public void unregisterAudioDeviceCallback() {
        if (null != mAudioManager) {
            mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
        }
    }

    /**
     * OnUpdateViewListener for DolbyAudioDeviceCallback
     */
    public interface OnUpdateViewListener {
        /**
         * update view
         */
        void updateView();
    }
}
