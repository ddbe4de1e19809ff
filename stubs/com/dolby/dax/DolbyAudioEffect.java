package com.dolby.dax;

import java.util.Arrays;

/**
 * Stand-in for the phone's audio effect library (the effect runs in the audio server there).
 * The effect's state lives in static fields, so every instance sees the same effect.
 */
public class DolbyAudioEffect {
    private static boolean sDsOn = true;
    private static int sProfile = 0;
    private static int sIeqPreset = 0;
    private static int[] sGeqBandGains = new int[20];
    private static int[] sDapParameter;

    public DolbyAudioEffect(int priority, int audioSession) {
    }

    public int getProfile() {
        return sProfile;
    }

    public void setProfile(int profile) {
        sProfile = profile;
    }

    public boolean getDsOn() {
        return sDsOn;
    }

    public void setDsOn(boolean on) {
        sDsOn = on;
    }

    public int getIeqPreset() {
        return sIeqPreset;
    }

    public void setIeqPreset(int preset) {
        sIeqPreset = preset;
    }

    public int[] getGeqBandGains() {
        return Arrays.copyOf(sGeqBandGains, sGeqBandGains.length);
    }

    public void setGeqBandGains(int[] gains) {
        sGeqBandGains = Arrays.copyOf(gains, gains.length);
    }

    public void setDapParameter(int profile, int port, int parameter, int[] values) {
        sDapParameter = Arrays.copyOf(values, values.length);
    }

    public void resetProfileSpecificSettings(int profile) {
        sIeqPreset = 0;
        sGeqBandGains = new int[20];
    }

    public void release() {
    }
}
