package com.huawei.android.view;

import android.view.WindowManager;

/**
 * Stand-in for the vendor's window manager extensions.
 */
public class WindowManagerEx {
    /**
     * The display side mode is a feature of the phone's window manager; the stand-in takes it and
     * changes nothing.
     */
    public static class LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams params) {
        }

        public void setDisplaySideMode(int mode) {
        }
    }
}
