package com.huawei.android.fsm;

/**
 * Stand-in for the vendor's fold screen manager: a phone that does not fold.
 */
public class HwFoldScreenManagerEx {
    public static boolean isFoldable() {
        return false;
    }

    public static int getDisplayMode() {
        return 0;
    }
}
