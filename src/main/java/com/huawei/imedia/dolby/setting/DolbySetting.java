package com.huawei.imedia.dolby.setting;

/**
 * Dolby Setting
 */
public interface DolbySetting {
    /**
     * choose Profile
     *
     * @param profileId type int
     * @return executed successfully or not
     */
    boolean chooseProfile(int profileId);

    /**
     * get DolbySwitch Value
     *
     * @return if dolby switch opened return true, else false
     */
    boolean getDolbySwitchOn();

    /**
     * get ieq preset value with current profile mode
     *
     * @return value of ieq preset
     */
    int getIeqPreset();

    /**
     * reset universal settings
     */
    void resetUniversalSettings();

    /**
     * reset all settings
     */
    void resetAllSettings();

    /**
     * set open param
     *
     * @param isOpen open or close
     * @return is success
     */
    boolean setDolbySwitchOn(boolean isOpen);

    /**
     * set Ieq Preset
     *
     * @param presetId int
     * @return result boolean
     */
    boolean setIeqPreset(int presetId);

    /**
     * set Geq Value
     *
     * @param geqValue float[]
     */
    void setGraphicEqualizerBandGain(float[] geqValue);

    /**
     * set GEQ isEnable
     *
     * @param isEnable boolean
     */
    void setGraphicEqualizerEnable(boolean isEnable);
}
