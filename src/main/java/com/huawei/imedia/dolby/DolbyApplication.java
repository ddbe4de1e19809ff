/*
 * Keeps the process-wide DolbyApplication instance and two display values written by BaseActivity:
 * the cutout's left safe inset and whether split mode is active.
 */
package com.huawei.imedia.dolby;

import android.app.Application;
import android.content.Context;
import android.view.View;

/**
 * Application that keeps its instance and shared display state.
 */

public class DolbyApplication extends Application {
    /**
     * Set in onCreate before super.onCreate; getContext and getApplication return null until then,
     * and isRtl depends on it.
     */
    private static DolbyApplication sInstance;
    private int mSafeLeft = 0;
    private boolean mIsSplitMode = false;

    /**
     * return Context.
     *
     * @return Context.
     */
    public static Context getContext() {
        return sInstance;
    }

    public int getSafeLeft() {
        return mSafeLeft;
    }

    public void setSafeLeft(int safeLeft) {
        mSafeLeft = safeLeft;
    }

    public static boolean isRtl() {
        // Reads the current configuration on each call, so the result follows layout direction
        // changes.
        return sInstance.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void onCreate() {
        sInstance = this;
        super.onCreate();
    }

    public boolean isSplitMode() {
        return mIsSplitMode;
    }

    public void setSplitMode(boolean isSplitMode) {
        mIsSplitMode = isSplitMode;
    }

    public static DolbyApplication getApplication() {
        return sInstance;
    }
}
