package com.huawei.android.view;

import android.view.WindowManager;

/**
 * Stand-in for the vendor's window manager extensions.
 */
public class WindowManagerEx {
    /**
     * Keeps the display side mode asked for the window.
     */
    public static class LayoutParamsEx {
        private int mDisplaySideMode;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
        }

        public void setDisplaySideMode(int mode) {
            mDisplaySideMode = mode;
        }
    }
}
