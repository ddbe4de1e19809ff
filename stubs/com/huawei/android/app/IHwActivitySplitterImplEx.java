package com.huawei.android.app;

import android.app.Activity;

/**
 * Stand-in for the vendor's activity splitter: reports the activity's multi-window state.
 */
public class IHwActivitySplitterImplEx {
    private final Activity mActivity;

    public IHwActivitySplitterImplEx(Activity activity, boolean isBase) {
        mActivity = activity;
    }

    public boolean isSplitMode() {
        return mActivity != null && mActivity.isInMultiWindowMode();
    }
}
