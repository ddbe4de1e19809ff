package com.dolby.dax;

/**
 * Stand-in for the effect library's output ports.
 */
public enum DsTuning {
    internal_speaker,
    headphone,
    bluetooth;

    public int toInt() {
        return ordinal();
    }
}
