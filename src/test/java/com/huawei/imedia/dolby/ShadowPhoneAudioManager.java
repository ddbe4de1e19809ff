package com.huawei.imedia.dolby;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Stands in for the phone's audio routing: music goes to the newest output device added to the
 * shadow (the speaker when there is none), and parameters are taken as the platform takes them.
 */
@Implements(AudioManager.class)
public class ShadowPhoneAudioManager extends ShadowAudioManager {
    private static final int DEVICE_OUT_SPEAKER = 2;

    @Implementation
    protected int getDevicesForStream(int streamType) {
        AudioDeviceInfo[] devices = getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (devices.length == 0) {
            return DEVICE_OUT_SPEAKER;
        }
        return AudioDeviceInfo.convertDeviceTypeToInternalDevice(devices[devices.length - 1].getType());
    }

    @Override
    @Implementation
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
