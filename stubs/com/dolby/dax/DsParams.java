package com.dolby.dax;

/**
 * Stand-in for the effect library's parameter ids.
 */
public enum DsParams {
    GraphicEqualizerEnable;

    public int toInt() {
        return ordinal();
    }
}
