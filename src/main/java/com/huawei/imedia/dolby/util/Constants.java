package com.huawei.imedia.dolby.util;

import com.dolby.dax.DsTuning;

/**
 * 全局常量值
 *
 */
public final class Constants {
    /**
     * DEFAULT_SPEAKER_PORT
     */
    public static final int DEFAULT_SPEAKER_PORT = DsTuning.internal_speaker.toInt();

    /**
     * DEFAULT_HEADPHONE_PORT
     */
    public static final int DEFAULT_HEADPHONE_PORT = DsTuning.headphone.toInt();

    /**
     * DEFAULT_BLUETOOTH_PORT
     */
    public static final int DEFAULT_BLUETOOTH_PORT = DsTuning.bluetooth.toInt();

    /**
     * Dolby音效变量：AudioManager_KEY
     */
    public static class AudioManagerKey {
        /**
         * 模式
         */
        public static final String[] VALUE_PROFILE = {"off", "smart", "movie", "music"};

        /**
         * 智能均衡
         */
        public static final String[] VALUE_IEQ = {"off", "open", "rich", "focus"};
    }
}
