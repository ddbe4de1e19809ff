/*
 * Wraps one shared DolbyAudioEffect to read and change the Dolby switch, profile, ieq preset and
 * 20-band graphic equalizer, and mirrors each change as "key=value" strings through
 * AudioManager.setParameters. One instance is created lazily under a lock and cleared by destory.
 * Most effect calls follow one pattern: try the call, and on an exception release the effect,
 * build a new DolbyAudioEffect(0, 0) and retry once, falling back to false or a default if that
 * fails. GEQ gains are held twice, as ten UI floats in mGeqData and twenty effect integers in
 * mUserGain at 16 steps per unit.
 */
package com.huawei.imedia.dolby.setting;

import android.content.Context;
import android.media.AudioManager;

import com.dolby.dax.DolbyAudioEffect;
import com.dolby.dax.DsParams;
import com.huawei.imedia.dolby.DolbyApplication;
import com.huawei.imedia.dolby.report.ReportData;
import com.huawei.imedia.dolby.util.Constants;
import com.huawei.imedia.dolby.util.DolbyUtil;
import com.huawei.imedia.dolby.util.SWSLog;

import java.util.Arrays;

/**
 * Dolby Audio Effect Setting
 */
public class DolbyAudioEffectSetting {
    private static final String TAG = "DolbyAudioEffectSetting";

    /**
     * Lazily created singleton; destory resets it to null, so the next
     * getDolbyAudioEffectSettingInstance builds a fresh one.
     */
    private static DolbyAudioEffectSetting sDolbyAudioEffectSetting;

    private static final Object LOCK_DOLBY_EFFEC_SETTING = new Object();

    /**
     * Ten UI band gains; setGeqData fills each from the matching even entry of mUserGain divided
     * by 16.
     */
    private float[] mGeqData = new float[10];

    /**
     * Null when construction failed; public setters then return true and getters return defaults
     * without touching an effect.
     */
    private DolbyAudioEffect mDolbyAudio;

    private AudioManager mAudioManager;

    /**
     * Twenty integer gains as sent to and read from the effect, in steps of 1/16 of a UI unit.
     */
    private int[] mUserGain = new int[20];

    private DolbyAudioEffectSetting(Context context) {
        initDolbyAudio(context);
    }

    /**
     * obtain DolbyAudioEffectSetting Instance
     *
     * @param context Context
     * @return result DolbyAudioEffectSetting
     */
    public static DolbyAudioEffectSetting getDolbyAudioEffectSettingInstance(Context context) {
        // A null context yields null instead of an instance.
        if (context == null) {
            return null;
        }
        synchronized (LOCK_DOLBY_EFFEC_SETTING) {
            if (sDolbyAudioEffectSetting == null) {
                sDolbyAudioEffectSetting = new DolbyAudioEffectSetting(context);
            }
        }
        Object audioManager = context.getSystemService(Context.AUDIO_SERVICE);
        // The AudioManager is replaced only when the instance already holds one and the service
        // lookup returns an AudioManager.
        if (sDolbyAudioEffectSetting.mAudioManager != null && audioManager instanceof AudioManager) {
            sDolbyAudioEffectSetting.mAudioManager = (AudioManager) audioManager;
        }
        return sDolbyAudioEffectSetting;
    }

    private void initDolbyAudio(Context context) {
        try {
            // A failing constructor leaves mDolbyAudio null instead of propagating, so the
            // instance still exists without an effect.
            mDolbyAudio = new DolbyAudioEffect(0, 0);
        } catch (RuntimeException e) {
            mDolbyAudio = null;
        }
        if (context != null
                && context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager) {
            mAudioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        SWSLog.i(TAG, "mDolbyAudio is {}", mDolbyAudio);
    }

    /**
     * choose Profile
     *
     * @param profile int
     * @return result boolean
     */
    public boolean chooseProfile(int profile) {
        if (null == mDolbyAudio) {
            // With no effect there is nothing to change, and the call reports success.
            return true;
        }
        Context context = DolbyApplication.getContext().getApplicationContext();
        // Reported before the change is tried, so it is sent even if setting the profile fails.
        ReportData.reportForProfile(context, profile);
        try {
            // Skips a redundant set when the effect already uses this profile; the AudioManager
            // parameters are sent either way.
            if (mDolbyAudio.getProfile() != profile) {
                mDolbyAudio.setProfile(profile);
            }
            setProfileParam(profile);
            return true;
        } catch (RuntimeException e) {
            return chooseProfileException(profile);
        }
    }

    /**
     * Second attempt after a failure: recreates the effect and repeats chooseProfile's steps once;
     * a further failure is logged and returns false.
     */
    private boolean chooseProfileException(int profile) {
        try {
            mDolbyAudio.release();
            mDolbyAudio = new DolbyAudioEffect(0, 0);
            if (mDolbyAudio.getProfile() != profile) {
                mDolbyAudio.setProfile(profile);
            }
            setProfileParam(profile);
            return true;
        } catch (RuntimeException nextE) {
            SWSLog.e(TAG, "mDolbyAudio setProfile Error :{}", nextE.getMessage());
            return false;
        }
    }

    /**
     * set DolbySwitchOn
     *
     * @param open boolean
     * @return result boolean
     */
    public boolean setDolbySwitchOn(boolean open) {
        if (mDolbyAudio == null) {
            return true;
        }
        Context context = DolbyApplication.getContext().getApplicationContext();
        ReportData.reportForSwitch(context, open);
        SWSLog.i(TAG, "mDolbyAudio setDolbySwitchOn is {}", open);
        try {
            if (mDolbyAudio.getDsOn() != open) {
                mDolbyAudio.setDsOn(open);
            }
            // When switching off, -1 is passed so setProfileParam sends VALUE_PROFILE slot 0
            // instead of a profile entry.
            setProfileParam(open ? mDolbyAudio.getProfile() : -1);
            return true;
        } catch (RuntimeException e) {
            return setDolbySwitchOnException(open);
        }
    }

    private boolean setDolbySwitchOnException(boolean open) {
        try {
            mDolbyAudio.release();
            mDolbyAudio = new DolbyAudioEffect(0, 0);
            if (mDolbyAudio.getDsOn() != open) {
                mDolbyAudio.setDsOn(open);
            }
            setProfileParam(open ? mDolbyAudio.getProfile() : -1);
            return true;
        } catch (RuntimeException nextE) {
            SWSLog.e(TAG, "mDolbyAudio setDolbySwitchOn Error :{}", nextE.getMessage());
            return false;
        }
    }

    private void setProfileParam(int param) {
        // Shifts by one because VALUE_PROFILE slot 0 stands for the switched-off state: -1 maps to
        // slot 0, profile 0 to slot 1, profile 2 to slot 3. Values outside the array send nothing.
        int profileIndex = param + 1;
        if (profileIndex > -1 && profileIndex < Constants.AudioManagerKey.VALUE_PROFILE.length) {
            setProfileParameters(param);
        }
    }

    private void setProfileParameters(int profile) {
        String profileStr = "dolby_profile="
                + Constants.AudioManagerKey.VALUE_PROFILE[profile + 1];
        // For profile 2 the string becomes "dolby_profile=<entry>;dolby_ieq=<entry>", provided the
        // effect's current preset indexes VALUE_IEQ.
        if (profile == 2) { // profile 2 also carries the ieq preset
            int currentIeq = mDolbyAudio.getIeqPreset();
            if (currentIeq > -1 && currentIeq < Constants.AudioManagerKey.VALUE_IEQ.length) {
                if (Constants.AudioManagerKey.VALUE_IEQ.length > currentIeq) {
                    profileStr += (";dolby_ieq="
                            + Constants.AudioManagerKey.VALUE_IEQ[currentIeq]);
                } else {
                    SWSLog.e(TAG, "Constants.AudioManagerKey.VALUE_IEQ ArrayIndexOutOfBound");
                }
            }
        }
        // Without an AudioManager the string is only logged.
        if (mAudioManager != null) {
            mAudioManager.setParameters(profileStr);
        }
        SWSLog.i(TAG, "SetProfile :{}", profileStr);
    }

    private void setIeqParameters(int param) {
        // param is the effect-side preset, already shifted by setIeqPreset, and is used directly
        // as the VALUE_IEQ index.
        if (mAudioManager == null) {
            return;
        }
        if (param > -1 && param < Constants.AudioManagerKey.VALUE_IEQ.length) {
            String ieqPreset = "dolby_ieq=";
            if (Constants.AudioManagerKey.VALUE_IEQ.length > param) {
                ieqPreset = "dolby_ieq=" + Constants.AudioManagerKey.VALUE_IEQ[param];
            } else {
                SWSLog.e(TAG, "VALUE_IEQ ArrayIndexOutOfBound");
            }
            mAudioManager.setParameters(ieqPreset);
            SWSLog.i(TAG, "SetIeq :{}", ieqPreset);
        }
    }

    private void setGeqParame(int[] param) {
        if (param == null) {
            return;
        }
        // Exactly 20 gains are needed, since setGeqPrameters reads indices 0 to 19 as four rows of
        // five.
        if (param.length != 20) { // Geq data size is 20
            return;
        }
        setGeqPrameters(param);
    }

    private void setGeqPrameters(int[] param) {
        String equalizerStr = "";
        StringBuilder eqValue = new StringBuilder();
        // Produces
        // "dolby_geq1=g0:g1:g2:g3:g4;dolby_geq2=g5:...;dolby_geq3=...;dolby_geq4=...:g19", sent in
        // one setParameters call.
        for (int i = 0; i < 4; i++) { // 4 rows
            eqValue.setLength(0);
            for (int j = 0; j < 5; j++) { // 5 bands in each row
                if (j == 0) {
                    eqValue.append(param[i * 5 + j]);
                } else {
                    eqValue.append(":").append(param[i * 5 + j]);
                }
            }
            equalizerStr = equalizerStr + getGeqParameters(i, eqValue.toString());
        }
        SWSLog.i(TAG, "setGeq:{}", equalizerStr);
        if (mAudioManager != null) {
            mAudioManager.setParameters(equalizerStr);
        }
    }

    /**
     * Only the first key lacks a leading ';', so the four keys join into one list.
     */
    private String getGeqParameters(int position, String value) {
        if (position == 0) {
            return ("dolby_geq" + (position + 1) + "=" + value);
        } else {
            return (";dolby_geq" + (position + 1) + "=" + value);
        }
    }

    /**
     * get DolbySwitch status.
     *
     * @return isOpen - true when Dolby effect is opened.
     */
    public boolean getDolbySwitchOn() {
        boolean isOpen;
        if (null == mDolbyAudio) {
            return false;
        }
        try {
            isOpen = mDolbyAudio.getDsOn();
        } catch (RuntimeException e) {
            try {
                mDolbyAudio.release();
                mDolbyAudio = new DolbyAudioEffect(0, 0);
                isOpen = mDolbyAudio.getDsOn();
            } catch (RuntimeException ex) {
                isOpen = false;
                SWSLog.e(TAG, "initDolbyAudio,getDolbySwitchOn,Exception is {}", e.getMessage());
            }
        }
        SWSLog.i(TAG, "mDolbyAudio isDolbySwitchOn is {}", isOpen);
        return isOpen;
    }

    /**
     * obtain Dolby Audio Profile
     *
     * @return result int
     */
    public int getDolbyAudioProfile() {
        if (null == mDolbyAudio) {
            return 0;
        }
        int profile;
        try {
            profile = mDolbyAudio.getProfile();
        } catch (RuntimeException e) {
            try {
                mDolbyAudio.release();
                mDolbyAudio = new DolbyAudioEffect(0, 0);
                profile = mDolbyAudio.getProfile();
            } catch (RuntimeException nextE) {
                profile = 0;
                SWSLog.e(TAG, "initDolbyAudio,Exception is {}", e.getMessage());
            }
        }
        SWSLog.i(TAG, "mDolbyAudio getProfile is {}", profile);
        // Anything other than profiles 0, 1 or 2, including the 0 fallback, is returned as 0.
        if (isNotDolbyProfile(profile)) {
            return 0;
        } else {
            return profile;
        }
    }

    /**
     * set Ieq Preset
     *
     * @param ieqPreset ieq preset param int
     * @return result is boolean
     */
    public boolean setIeqPreset(int ieqPreset) {
        if (mDolbyAudio == null) {
            return true;
        }
        Context context = DolbyApplication.getContext().getApplicationContext();
        // Reporting uses the caller's value before mapping.
        ReportData.reportForIeqChoose(context, ieqPreset);
        // Caller values map to effect presets as 3→0, 0→1, 1→2, 2→3: for example 3 becomes -1,
        // then +1 gives 0. getDolbyAudioIeqPreset reverses this.
        if (ieqPreset == 3) {
            ieqPreset = -1;
        }
        ieqPreset += 1;
        SWSLog.i(TAG, "mDolbyAudio setIeqPreset is {}", ieqPreset);
        try {
            if (mDolbyAudio.getIeqPreset() != ieqPreset) {
                mDolbyAudio.setIeqPreset(ieqPreset);
            }
            setIeqParameters(ieqPreset);
            return true;
        } catch (RuntimeException e) {
            // The retry receives the already shifted preset, so it is not shifted twice.
            return setIeqPresetException(ieqPreset);
        }
    }

    private boolean setIeqPresetException(int ieqPreset) {
        try {
            mDolbyAudio.release();
            mDolbyAudio = new DolbyAudioEffect(0, 0);
            if (mDolbyAudio.getIeqPreset() != ieqPreset) {
                mDolbyAudio.setIeqPreset(ieqPreset);
            }
            setIeqParameters(ieqPreset);
            return true;
        } catch (RuntimeException nextE) {
            SWSLog.e(TAG, "setIeqPreset, Exception is {}", nextE.getMessage());
            return false;
        }
    }

    /**
     * obtain Dolby Audio Ieq Preset
     *
     * @return result int
     */
    public int getDolbyAudioIeqPreset() {
        if (null == mDolbyAudio) {
            // -10 means no ieq preset is available
            return -10;
        }
        int ieqPreset;
        try {
            // Reverses setIeqPreset: effect preset 0 gives -1, turned into 3 below; effect preset
            // 2 gives 1.
            ieqPreset = mDolbyAudio.getIeqPreset() - 1;
        } catch (IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {
            try {
                mDolbyAudio.release();
                mDolbyAudio = new DolbyAudioEffect(0, 0);
                ieqPreset = mDolbyAudio.getIeqPreset() - 1;
            } catch (RuntimeException nextE) {
                // -10, as in the missing-effect case, signals that no preset could be read.
                ieqPreset = -10;
                SWSLog.i(TAG, "getDolbyAudioIeqPreset,Exception is {}", e.getMessage());
            }
        }
        if (ieqPreset == -1) {
            ieqPreset = 3;
        }
        SWSLog.i(TAG, "mDolbyAudio getDolbyAudioIeqPreset is {}", ieqPreset);
        return ieqPreset;
    }

    /**
     * has no return, the discretization of GEQ
     *
     * @param gdb param
     */
    public void setGraphicEqualizerBandGain(float[] gdb) {
        // gdb needs at least ten entries, or arraycopy throws.
        System.arraycopy(gdb, 0, mGeqData, 0, 10);
        int length = 10;
        // Expands ten bands to twenty slots: even slot 2i gets band i times 16, odd slots get the
        // average of the two neighbouring bands times 16, and slot 19 repeats band 9. Bands 1.0
        // and 2.0 give slots 16, 24 and 32. The int cast truncates toward zero, so -0.5 gives -8.
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                mUserGain[i] = (int) (mGeqData[i] * 16);
                mUserGain[i + 1] = (int) (((mGeqData[i] + mGeqData[i + 1]) / 2) * 16);
            } else if (i == 9) {
                mUserGain[(i * 2) - 1] = (int) (((mGeqData[i - 1] + mGeqData[i]) / 2) * 16);
                mUserGain[i * 2] = (int) (mGeqData[i] * 16);
                mUserGain[(i * 2) + 1] = (int) (mGeqData[i] * 16);
            } else {
                mUserGain[(i * 2) - 1] = (int) (((mGeqData[i - 1] + mGeqData[i]) / 2) * 16);
                mUserGain[i * 2] = (int) (mGeqData[i] * 16);
                mUserGain[(i * 2) + 1] = (int) (((mGeqData[i] + mGeqData[i + 1]) / 2) * 16);
            }
        }
        SWSLog.i(TAG,
                "mDolbyAudio setGraphicEqualizerBandGain position is changed ,value is {}",
                Arrays.toString(mUserGain));
        setGraphicEqualizerBandGainPrameter(mUserGain);
    }

    /**
     * set the GEQ is enabled or not
     *
     * @param enable is enabled or not
     * @param channel int
     */
    public void setGraphicEqualizerEnable(boolean enable, int channel) {
        if (mDolbyAudio == null) {
            return;
        }
        int paramSize = 1;
        int[] param = new int[paramSize];
        // The enable flag travels as a one-element array, 1 for on and 0 for off.
        param[0] = enable ? 1 : 0;
        int paramId = DsParams.GraphicEqualizerEnable.toInt();
        mDolbyAudio.setDapParameter(2, channel, paramId, param);
    }

    private boolean setGraphicEqualizerBandGainPrameter(int[] param) {
        if (mDolbyAudio == null) {
            return true;
        }
        try {
            // The parameter string is sent only after the effect accepted the gains.
            mDolbyAudio.setGeqBandGains(param);
            setGeqParame(param);
            return true;
        } catch (IllegalArgumentException e) {
            SWSLog.e(TAG, "setGraphicEqualizerBandGainPrameter,IllegalArgumentException {}", e.getMessage());
            try {
                mDolbyAudio.release();
                mDolbyAudio = new DolbyAudioEffect(0, 0);
                mDolbyAudio.setGeqBandGains(param);
                setGeqParame(param);
                return true;
            } catch (RuntimeException nextE) {
                SWSLog.e(TAG, "setGraphicEqualizerBandGainPrameter,Exception is {}", nextE.getMessage());
                return false;
            }
        }
    }

    /**
     * get the GEQ params
     *
     * @return retdata float[]
     */
    public float[] getGraphicEqualizerBandGains() {
        int[] geqBandGains = null;
        if (mDolbyAudio == null) {
            // With no effect, the cached UI gains in memory are returned.
            return DolbyUtil.copyArrayData(mGeqData);
        }
        try {
            geqBandGains = mDolbyAudio.getGeqBandGains();
        } catch (RuntimeException e) {
            try {
                mDolbyAudio.release();
                mDolbyAudio = new DolbyAudioEffect(0, 0);
                geqBandGains = mDolbyAudio.getGeqBandGains();
            } catch (RuntimeException nextE) {
                SWSLog.e(TAG, "getGraphicEqualizerBandGains,Exception is {}", e.getMessage());
            }
        }
        // If both reads failed, geqBandGains is null and the cached values are returned.
        setGeqData(geqBandGains);
        return DolbyUtil.copyArrayData(mGeqData);
    }

    private void setGeqData(int[] geqBandGains) {
        if (geqBandGains != null) {
            SWSLog.i(TAG, "mDolbyAudio getGraphicEqualizerBandGains is {}",
                    Arrays.toString(geqBandGains));
            // Arrays of any other length are ignored. A 20-value array becomes mUserGain itself,
            // and each UI band comes from its even slot, e.g. 32 × 0.0625 gives 2.0.
            if (geqBandGains.length == mUserGain.length) {
                mUserGain = geqBandGains;
                for (int i = 0; i < mGeqData.length; i++) {
                    mGeqData[i] = mUserGain[i * 2] * 0.0625f;
                }
            }
        }
    }

    /**
     * reset universal settings
     */
    public void resetUniversalSettings() {
        if (mDolbyAudio == null) {
            return;
        }
        SWSLog.i(TAG, "mDolbyAudio start resetUniversalSettings !");
        // Zeroes both gain arrays, then pushes the twenty zeros to the effect and to AudioManager.
        reset();
        setGraphicEqualizerBandGainPrameter(mUserGain);
    }

    private void reset() {
        int index = 0;
        for (int i = 0; i < mUserGain.length; i++) {
            mUserGain[i] = 0;
        }
        while (index < mGeqData.length) {
            mGeqData[index] = 0.0f;
            index++;
        }
    }

    /**
     * retAll Settings
     */
    public void retAllSettings() {
        if (mDolbyAudio == null) {
            return;
        }
        SWSLog.i(TAG, "mDolbyAudio start retAllSettings !");
        try {
            // Resets stored settings of profiles 1 and 2, flattens the GEQ, selects profile 0 and
            // turns the effect on. It then reports profile 0 and preset 3, which maps to effect
            // preset 0.
            mDolbyAudio.resetProfileSpecificSettings(1);
            mDolbyAudio.resetProfileSpecificSettings(2);
            resetUniversalSettings();
            mDolbyAudio.setProfile(0);
            setDolbySwitchOn(true);
            Context context = DolbyApplication.getContext().getApplicationContext();
            ReportData.reportForProfile(context, 0);
            ReportData.reportForIeqChoose(context, 3);
        } catch (IllegalArgumentException e) {
            SWSLog.e(TAG, "mDolbyAudio retAllSettings is Error : {}", e.getMessage());
        }
    }

    private void release() {
        SWSLog.i(TAG, "mDolbyAudio start release !");
        if (mDolbyAudio != null) {
            mDolbyAudio.release();
            mDolbyAudio = null;
        }
    }

    public void destory() {
        // Also clears the singleton so a later getDolbyAudioEffectSettingInstance constructs a new
        // effect.
        release();
        sDolbyAudioEffectSetting = null;
    }

    public DolbyAudioEffect getDolbyAudioEffect() {
        return mDolbyAudio;
    }

    /**
     * judge has DolbySetting.
     *
     * @return result boolean
     */
    public static boolean isHasDolbySetting() {
        // True between first creation and destory.
        if (sDolbyAudioEffectSetting == null) {
            return false;
        }
        return true;
    }

    private boolean isNotDolbyProfile(int profile) {
        return (profile != 0 && profile != 1
                && profile != 2);
    }
}
