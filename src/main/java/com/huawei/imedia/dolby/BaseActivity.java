/*
 * Gives each subclass a window that draws edge to edge under the status bar and display cutout.
 * The window has an HwToolbar from base_layout as its action bar and a FrameLayout below it that
 * receives whatever content the subclass sets. onCreate builds this shell, and the three
 * setContentView overrides redirect content into its container. An insets listener on the
 * container stores the cutout's left safe inset in DolbyApplication. Split mode is recomputed on
 * create, resume and configuration change and also stored there.
 */
package com.huawei.imedia.dolby;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.android.app.IHwActivitySplitterImplEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.imedia.dolby.util.DolbyUtil;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

/**
 * Base activity that places the content below a Huawei toolbar.
 */

public class BaseActivity extends Activity {
    /**
     * Container for subclass content; it stays null when the layout has no toolbar, so the
     * setContentView overrides then fall back to the whole window.
     */
    private FrameLayout mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the shell before the container lookup below. Subclasses must call
        // super.onCreate before their own setContentView, or this layout replaces their content.
        super.setContentView(R.layout.base_layout);

        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Lets the layout extend under the status bar; the toolbar top padding set further down
        // makes room for it.
        decorView.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Short-edges mode lets the window extend into a display cutout, which is why the left
        // safe inset is recorded by the listener.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(layoutParams);

        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(
                getWindow().getAttributes());
        layoutParamsEx.setDisplaySideMode(1);

        HwToolbar toolbar = findViewById(R.id.hwtoolbar);
        // Replaces the flags set above, again starting from the original uiOptions, and adds
        // stable layout and immersive mode to the fullscreen layout flag.
        decorView.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        final TypedValue colorValue = new TypedValue();
        // The status and navigation bars are recoloured only when the theme resolves this
        // attribute; otherwise they keep their theme colours.
        if (getTheme().resolveAttribute(33620252, colorValue, true)) {
            getWindow().setStatusBarColor(getResources().getColor(colorValue.resourceId, getTheme()));
            getWindow().setNavigationBarColor(getResources().getColor(colorValue.resourceId, getTheme()));
        }
        if (toolbar != null) {
            // Top padding equal to the status bar height keeps the toolbar's controls below the
            // status bar that the window now draws under.
            toolbar.setPadding(toolbar.getPaddingLeft(), DolbyUtil.getStatusBarHeight(this), toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom());
            setActionBar(toolbar);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                ActionBarEx.setStartIcon(actionBar, toolbar, false, null, null);
                ActionBarEx.setEndIcon(actionBar, toolbar, false, null, null);
            }
            mContentView = findViewById(R.id.content);
            RelativeLayout relativeLayout = findViewById(R.id.toolbar_container);
            if (relativeLayout != null) {
                // Copies the toolbar's background to its container so the padded strip behind the
                // status bar shows the same colour.
                relativeLayout.setBackground(toolbar.getBackground());
            }
            if (mContentView != null) {
                // Attached only when both the toolbar and the container exist; otherwise the
                // stored safe inset stays at its default of 0.
                mContentView.setOnApplyWindowInsetsListener(mListener);
            }
        }

        setSplitMode();
    }

    @Override
    public void setContentView(View view) {
        if (mContentView != null) {
            // Clearing first keeps exactly one content view in the container across repeated
            // calls.
            mContentView.removeAllViews();
            mContentView.addView(view);
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (mContentView != null) {
            mContentView.removeAllViews();
            // Inflating with the container as root attaches the layout to it and gives it the
            // container's layout params.
            getLayoutInflater().inflate(layoutResID, mContentView);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (mContentView != null) {
            mContentView.removeAllViews();
            mContentView.addView(view, params);
        } else {
            super.setContentView(view, params);
        }
    }

    private View.OnApplyWindowInsetsListener mListener = new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            if (insets == null) {
                return null;
            }
            DisplayCutout displayCutout = insets.getDisplayCutout();
            Application application = getApplication();
            // The cutout is null when the display reports none, and the cast needs the running
            // Application to be a DolbyApplication; in either other case the stored inset is left
            // unchanged.
            if (displayCutout != null && application instanceof DolbyApplication) {
                int left = displayCutout.getSafeInsetLeft();
                ((DolbyApplication) application).setSafeLeft(left);
            }
            // Insets are returned unconsumed so the container's children still receive them.
            return insets;
        }
    };

    @Override
    protected void onResume() {
        // The window may have entered or left split screen while paused, so the stored flag is
        // refreshed on every resume.
        setSplitMode();
        super.onResume();
    }

    private void setSplitMode() {
        // Relies on DolbyApplication.onCreate having set its static instance; before that,
        // getApplication returns null.
        DolbyApplication application = DolbyApplication.getApplication();
        application.setSplitMode(isSplitMode(this));
    }

    private boolean isSplitMode(Activity activity) {
        return new IHwActivitySplitterImplEx(activity, false).isSplitMode();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Size or orientation changes can enter or leave split mode without a resume, so the flag
        // is refreshed here too.
        setSplitMode();
    }
}
