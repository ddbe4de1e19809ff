/*
 * Shows a floating value marker over a vertical seek bar's thumb in a separate full-screen panel
 * window that is not touchable and not focusable, attached to the parent view's window token.
 * showIndicatorX builds the window params, places the window from the parent's location, centres
 * the marker on the thumb, adds the view and fades its alpha in while the marker opens. move
 * repositions the marker while shown, and dismiss fades out before closing the marker.
 * dismissComplete removes the window and is also called from Floater.onClosingComplete. mShowing
 * keeps add and remove paired, and mDrawingLocation and mMoveLength carry values from showing into
 * later moves.
 */
package com.huawei.imedia.dolby.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.imedia.dolby.DolbyApplication;
import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.internal.compat.SeekBarCompat;
import com.huawei.imedia.dolby.internal.drawable.MarkerDrawable;
import com.huawei.imedia.dolby.util.SWSLog;

/**
 * The real implementation of the popup pop.
 *
 */
public class VerticalPopupIndicator {
    /**
     * Full-screen container added to the window manager; it stays null if the constructor got a
     * null context.
     */
    private Floater mPopupView;

    /**
     * Stays null if the window service lookup fails or no context was given.
     */
    private WindowManager mWindowManager;

    /**
     * Parent's x and y within its window, filled when the popup is shown and read by every later
     * horizontal move.
     */
    private int[] mDrawingLocation =  new int[2];

    /**
     * True from showIndicatorX until dismissComplete, so the view is added once and removed only
     * after it was added.
     */
    private boolean mShowing;

    private Point mScreenSize = new Point();

    private MarkerDrawable.MarkerAnimationListener mListener;

    /**
     * Half the thumb bounds' width, set on each show: the window is raised by twice this and the
     * marker lowered by it. A thumb from 100 to 140 gives 20.
     */
    private int mMoveLength = 0;

    /**
     * Constructor.
     *
     * @param context the context to be used.
     * @param attrs the attribute set to be used.
     * @param defStyleAttr the default style attribute.
     * @param sizes the size to be used.
     */
    public VerticalPopupIndicator(Context context, AttributeSet attrs, int defStyleAttr, String sizes) {
        // With a null context both fields stay null.
        if (context != null) {
            Object systemService = context.getSystemService(Context.WINDOW_SERVICE);
            if (systemService instanceof WindowManager) {
                this.mWindowManager = (WindowManager) systemService;
            } else {
                SWSLog.e("VerticalPopupIndicator", "mWindowManager init fail");
            }
            this.mPopupView = new Floater(context, attrs, defStyleAttr, sizes);
        }
    }

    /**
     * Update the size of VerticalPopupIndicator view.
     * The popup is dismissed immediately before the sizes are reset.
     *
     * @param sizes the style size to be used.
     */
    public void updateSizes(String sizes) {
        // The window is removed before the marker changes size; the next showIndicatorX measures
        // the popup again.
        dismissComplete();
        if (mPopupView != null) {
            mPopupView.mMarker.resetSizes(sizes);
        }
    }

    /**
     * Sets the listener for the marker animation events.
     *
     * @param listener the animation listener to be used.
     */
    public void setListener(MarkerDrawable.MarkerAnimationListener listener) {
        this.mListener = listener;
    }

    /**
     * Width is exactly the screen width and height at most the screen height; Floater.onMeasure
     * takes both spec sizes as its own size.
     */
    private void measureFloater() {
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(mScreenSize.x, View.MeasureSpec.EXACTLY);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(mScreenSize.y, View.MeasureSpec.AT_MOST);
        mPopupView.measure(measureSpecWidth, measureSpecHeight);
    }

    /**
     * This call changes the values of the popup pop.
     *
     * @param value the value to be used.
     */
    public void setValue(CharSequence value) {
        if (mPopupView != null) {
            mPopupView.mMarker.setValue(value);
        }
    }

    private boolean isShowing() {
        return this.mShowing;
    }

    /**
     * This method will show the popup indicator of the VerticalDiscreteSeekBar.
     *
     * @param parent the parent view to create the popup in.
     * @param bounds the bounds for the thumb rect for positioning.
     */
    public void showIndicatorX(View parent, Rect bounds) {
        // When already shown, or when there is no parent, only the fade-in runs again and no
        // second window is added.
        if (isShowing() || parent == null) {
            this.popupViewAnimator(true);
            return;
        }
        IBinder windowToken = parent.getWindowToken();
        // A panel window needs the parent's window token, which only exists while the parent is
        // attached.
        if (windowToken == null || bounds == null) {
            return;
        }
        WindowManager.LayoutParams topLayoutParams = createPopupLayout(windowToken);
        topLayoutParams.gravity = Gravity.START | Gravity.TOP;
        mMoveLength = Math.abs(bounds.right - bounds.left) / 2;
        // mMoveLength must be set before this call because the window's y uses it, and this call
        // fills mDrawingLocation and measures the marker before the translate calls read them.
        updateLayoutParamsForPositionX(parent, topLayoutParams);
        this.mShowing = true;
        translateViewIntoPositionY(bounds.centerY());
        translateViewIntoPositionX(bounds.centerX());
        invokePopup(topLayoutParams);
    }

    /**
     * This method will move the popup indicator of the VerticalDiscreteSeekBar.
     *
     * @param bounds the bounds for the thumb rect for positioning.
     */
    public void move(Rect bounds) {
        // Only offsets the marker inside the existing window; the window position and mMoveLength
        // keep their values from showIndicatorX.
        if (isShowing()) {
            if (bounds != null) {
                translateViewIntoPositionY(bounds.centerY());
                translateViewIntoPositionX(bounds.centerX());
            }
        }
    }

    /**
     * This method will dismiss the popup indicator of the VerticalDiscreteSeekBar.
     *
     * @param animate the true  indicates dismiss with animation.
     */
    public void dismiss(boolean animate) {
        // With animation the popup fades from 1 to 0 and then closes the marker; without it the
        // marker closes at once.
        if (animate) {
            this.popupViewAnimator(false);
        } else {
            this.mPopupView.mMarker.animateClose();
        }
    }

    /**
     * Each call builds a new 200 ms alpha animator. On open, the marker starts its opening
     * animation as the fade begins; on close, it starts closing only after the popup has faded
     * out.
     */
    private void popupViewAnimator(final boolean isOpen) {
        ObjectAnimator anim = getObjectAnimator(isOpen);
        if (anim == null) {
            return;
        }
        anim.setDuration(200);
        if (isOpen) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mPopupView.mMarker.animateOpen();
                }
            });
        } else {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mPopupView.mMarker.animateClose();
                }
            });
        }
        anim.start();
    }

    private ObjectAnimator getObjectAnimator(final boolean isOpen) {
        float start = isOpen ? 0.0f : 1.0f;
        float end = isOpen ? 1.0f : 0.0f;
        String propertyName = "alpha";
        // ObjectAnimator drives View.setAlpha through the "alpha" property, from 0 to 1 on open
        // and from 1 to 0 on close.
        return ObjectAnimator.ofFloat(mPopupView, propertyName, start, end);
    }

    /**
     * Removes the popup indicator from the window immediately.
     *
     */
    public void dismissComplete() {
        // removeViewImmediate detaches the view synchronously, and clearing mShowing lets the next
        // showIndicatorX add it again.
        if (isShowing()) {
            this.mShowing = false;
            this.mWindowManager.removeViewImmediate(this.mPopupView);
        }
    }

    private void updateLayoutParamsForPositionX(View parent, WindowManager.LayoutParams topLayoutParams) {
        if (parent == null || topLayoutParams == null) {
            return;
        }
        Resources resources =  parent.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The display size feeds measureFloater, which needs it before the marker's measured size
        // can be used for placement.
        this.mScreenSize.set(displayMetrics.widthPixels, displayMetrics.heightPixels);
        measureFloater();
        parent.getLocationInWindow(this.mDrawingLocation);
        // The window starts at the left edge, so horizontal placement is entirely the marker's
        // offset inside the full-width window.
        topLayoutParams.x = 0;
        if (mDrawingLocation.length > 1) {
            int margin = DolbyApplication.getApplication().getResources()
                    .getDimensionPixelOffset(R.dimen.dimen_8dip);
            // Example: parent at window y 500, mMoveLength 20 and a margin that resolves to 16 px
            // give y = 500 - 40 - 16 = 444.
            topLayoutParams.y = this.mDrawingLocation[1] - mMoveLength * 2 - margin;
        } else {
            SWSLog.e("VerticalPopupIndicator", "mDrawingLocation ArrayIndexOutOfBound");
        }
        // The right clamp limit is recomputed from the current display width on every show.
        mPopupView.resetSaftRight();
    }

    private void translateViewIntoPositionX(int x) {
        if (mDrawingLocation.length > 0) {
            // The thumb's centre x is shifted by the parent's window x; a parent at x 30 and a
            // centre of 150 put the marker centre at 180.
            this.mPopupView.setFloatOffsetX(this.mDrawingLocation[0] + x);
        } else {
            SWSLog.e("VerticalPopupIndicator", "translateViewIntoPositionX, mDrawingLocation ArrayIndexOutOfBound");
        }
    }

    private void translateViewIntoPositionY(int y) {
        // The parent's y is already in the window position, so only mMoveLength is added. Marker
        // centre on screen = parent y + centre y - mMoveLength - margin, half a thumb width plus
        // the margin above the thumb centre.
        this.mPopupView.setFloatOffsetY(y + mMoveLength);
    }

    private void invokePopup(WindowManager.LayoutParams layoutParams) {
        // The view must be added before the fade-in, because the animator changes the alpha of the
        // attached view.
        this.mWindowManager.addView(mPopupView, layoutParams);
        this.popupViewAnimator(true);
    }

    private WindowManager.LayoutParams createPopupLayout(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();

        /*
         * showIndicatorX() sets the gravity again after this call.
         */
        p.gravity = Gravity.START | Gravity.TOP;
        /*
         * This is what makes it full screen.
         */
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;

        /*
         * Translucent pixel format; the window flags come from computeFlags().
         */
        p.format = PixelFormat.TRANSLUCENT;
        p.flags = computeFlags(p.flags);
        // An application panel is layered above the window whose token it carries.
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        /*
         * Attach the popup to the window of the given view.
         */
        p.token = token;

        /*
         * Keep the soft input hidden while the popup is shown.
         */
        p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        // The hex hash code makes each instance's window title distinct.
        p.setTitle("DiscreteSeekBar Indicator:" + Integer.toHexString(hashCode()));

        return p;
    }

    /**
     * Clears six flags and then sets four of them again, so watch-outside-touch and
     * alt-focusable-IM end up cleared while all other incoming bits are kept.
     */
    private int computeFlags(int flags) {
        flags &= ~(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        return flags;
    }

    /**
     * Full-window FrameLayout holding a single Marker whose centre sits at (mOffset,
     * mOffsetYAxis); horizontal placement is clamped between mSafeLeft and mSafeRight.
     */
    private class Floater extends FrameLayout implements MarkerDrawable.MarkerAnimationListener {

        private Marker mMarker;

        private int mOffsetYAxis;

        private int mOffset;

        /**
         * Margin kept from the screen edges; it is also the left clamp limit.
         */
        private int mSateMargin;

        private int mSafeLeft;
        private int mSafeRight;

        Floater(Context context, AttributeSet attrs, int defStyleAttr, String sizes) {
            super(context);
            this.mMarker = new Marker(context, attrs, defStyleAttr, sizes);
            mMarker.resetSizes(sizes);
            addView(mMarker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
            mSateMargin = (int) getContext().getResources().getDimension(R.dimen.dimen_4dip);
            mSafeLeft = mSateMargin;
        }

        /**
         * Right limit = display width - margin + the application's safe left. For example, 1080 -
         * 12 + 0 = 1068. It is left unchanged unless the application context is a
         * DolbyApplication.
         */
        private void resetSaftRight() {
            Resources resources = getContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Context context = getContext().getApplicationContext();
            if (displayMetrics != null && context instanceof DolbyApplication) {
                mSafeRight = displayMetrics.widthPixels - mSateMargin
                    + ((DolbyApplication) context).getSafeLeft();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The marker is measured within the full specs, while the Floater always takes the
            // spec sizes as its own size.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Uses the same centring as the setFloatOffset methods, so a relayout keeps the marker
            // where those offsets put it.
            int left = this.mOffset - this.mMarker.getMeasuredWidth() / 2;
            int top = this.mOffsetYAxis - this.mMarker.getMeasuredHeight() / 2;
            this.mMarker.layout(
                    left,
                    top,
                    left + this.mMarker.getMeasuredWidth(),
                    top + this.mMarker.getMeasuredHeight());
        }

        /**
         * Example: half width 50 and mSafeLeft 12 give a lower limit of 62, so 40 is clamped to 62
         * and the marker gets x offset 40 - 12 - 50 = -22. With mSafeRight 1068, 1040 is clamped
         * to 1018 and the offset is 22. Inside the limits the offset is 0.
         */
        private void setFloatOffsetX(int newOffset) {
            int childWidth = mMarker.getMeasuredWidth() / 2;
            mMarker.setXAxisOffset(newOffset);
            if (newOffset < mSafeLeft + childWidth) {
                mMarker.setXAxisOffset(newOffset - mSafeLeft - childWidth);
                newOffset = mSafeLeft + childWidth;
            } else if (newOffset > mSafeRight - childWidth) {
                mMarker.setXAxisOffset(newOffset + childWidth - mSafeRight);
                newOffset = mSafeRight - childWidth;
            } else {
                mMarker.setXAxisOffset(0);
            }
            this.mOffset = newOffset;
            // Shifts the marker by the difference from its current left edge, so its left becomes
            // mOffset minus half its width without a relayout.
            this.mMarker.offsetLeftAndRight(this.mOffset - childWidth - this.mMarker.getLeft());
            // Without hardware acceleration, an explicit invalidate is needed to redraw after the
            // offset change.
            if (!SeekBarCompat.isHardwareAccelerated(this)) {
                invalidate();
            }
        }

        /**
         * Unlike the x axis, no clamp is applied vertically.
         */
        private void setFloatOffsetY(int newOffset) {
            this.mOffsetYAxis = newOffset;
            int measuredHeight = this.mMarker.getMeasuredHeight() / 2;
            int childTop = this.mOffsetYAxis - measuredHeight;
            this.mMarker.offsetTopAndBottom(childTop - this.mMarker.getTop());
            if (!SeekBarCompat.isHardwareAccelerated(this)) {
                invalidate();
            }
        }

        @Override
        public void onClosingComplete() {
            // The outer listener is told first, while the popup is still attached; then the window
            // is removed.
            if (mListener != null) {
                mListener.onClosingComplete();
            }
            dismissComplete();
        }

        @Override
        public void onOpeningComplete() {
            if (mListener != null) {
                mListener.onOpeningComplete();
            }
        }
    }

}
