/*
 * Draws a vertical track with a round thumb and turns finger drags into an integer progress,
 * clamped to a range read from the DiscreteSeekBar attributes. onTouchEvent maps the finger's y to
 * a value through progressAt, and onDraw maps the value back to a y through yOf. Both use the same
 * inset track ends, so the thumb stays under the finger. Every change, whether from code or from a
 * drag, goes through the private setProgress, which redraws and then notifies the single listener.
 */
package com.huawei.imedia.dolby.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.huawei.imedia.dolby.R$styleable;

/**
 * Vertical band control of the graphic equalizer: the top is the minimum progress and the bottom
 * the maximum.
 */
public class VerticalDiscreteSeekBar extends View {
    /**
     * Positions in the DiscreteSeekBar attribute array at which the constructor reads the maximum,
     * minimum and starting value.
     */
    private static final int INDEX_MAX = 7;
    private static final int INDEX_MIN = 8;
    private static final int INDEX_VALUE = 16;
    private static final int COLOR_ENABLED = Color.rgb(0x1E, 0x88, 0xE5);
    private static final int COLOR_DISABLED = Color.rgb(0xBD, 0xBD, 0xBD);
    private static final int COLOR_TRACK = Color.rgb(0xE0, 0xE0, 0xE0);

    /**
     * One paint serves every shape; onDraw sets its cap, width and colour before each use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels; also the inset of both track ends from the padding, so the whole thumb stays
     * inside the view at either end.
     */
    private final float mThumbRadius;
    private final float mTrackWidth;
    private int mMin;
    private int mMax;
    /**
     * Kept between mMin and mMax by the constructor and by setProgress.
     */
    private int mProgress;
    private OnVerticalProgressChangeListener mListener;

    public VerticalDiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R$styleable.DiscreteSeekBar);
        try {
            mMax = typedArray.getInteger(INDEX_MAX, 100);
            mMin = typedArray.getInteger(INDEX_MIN, 0);
            // The starting value defaults to the minimum and is clamped like any later value, so
            // 150 in XML with the default maximum of 100 starts at 100.
            mProgress = Math.max(mMin, Math.min(mMax, typedArray.getInteger(INDEX_VALUE, mMin)));
        } finally {
            typedArray.recycle();
        }
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: on a density-3 screen the thumb radius is 24 px and the track is 12 px
        // wide.
        mThumbRadius = 8 * density;
        mTrackWidth = 4 * density;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        int value = Math.max(mMin, Math.min(mMax, progress));
        // Clamping first means a drag past either end yields the same value again, which returns
        // here with no redraw and no callback.
        if (value == mProgress) {
            return;
        }
        mProgress = value;
        // The view is invalidated before the listener runs, so a listener that reads getProgress
        // already sees the new value.
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, value, fromUser);
        }
    }

    public void setOnProgressChangeListener(OnVerticalProgressChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar consumes not even the down event, so it gets no further events of
            // that touch.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a scrolling parent such as a list from taking over the vertical drag.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // Returning true is what brings the later move and up events here; the thumb does
                // not jump to the touch point on down.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only moves change the progress, so a tap without movement leaves the value as it
                // was.
                setProgress(progressAt(event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float trackTop() {
        return getPaddingTop() + mThumbRadius;
    }

    private float trackBottom() {
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    private int progressAt(float y) {
        float length = trackBottom() - trackTop();
        // A track of zero or negative length, as before layout or in a view shorter than two thumb
        // radii plus padding, keeps the current value rather than dividing by it.
        if (length <= 0) {
            return mProgress;
        }
        float fraction = Math.max(0f, Math.min(1f, (y - trackTop()) / length));
        // At density 1, with no padding and a height of 200, the track runs from 8 to 192. A y of
        // 100 gives 92/184 = 0.5, which is progress 50 for a range of 0 to 100, and any y above 8
        // clamps to the minimum.
        return Math.round(mMin + fraction * (mMax - mMin));
    }

    private float yOf(float progress) {
        // An empty range puts the thumb at the track top instead of dividing by zero.
        float fraction = mMax == mMin ? 0f : (progress - mMin) / (mMax - mMin);
        return trackTop() + fraction * (trackBottom() - trackTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float thumbY = yOf(mProgress);
        // The coloured fill runs from the middle of the range to the thumb, so for 0 to 100 it
        // starts at 50 and grows up or down.
        float centreY = yOf((mMin + mMax) / 2f);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mTrackWidth);
        mPaint.setColor(COLOR_TRACK);
        canvas.drawLine(x, trackTop(), x, trackBottom(), mPaint);
        mPaint.setColor(isEnabled() ? COLOR_ENABLED : COLOR_DISABLED);
        canvas.drawLine(x, centreY, x, thumbY, mPaint);
        canvas.drawCircle(x, thumbY, mThumbRadius, mPaint);
    }

    /**
     * Told of each progress change, fromUser being true for a change by the finger, and of the
     * start and end of a touch.
     */
    public interface OnVerticalProgressChangeListener {
        void onProgressChanged(VerticalDiscreteSeekBar seekBar, int progress, boolean fromUser);

        /**
         * Called on each down event, before any progress change of that touch.
         */
        void onStartTrackingTouch(VerticalDiscreteSeekBar seekBar);

        /**
         * Called on up or cancel, even when the touch changed nothing.
         */
        void onStopTrackingTouch(VerticalDiscreteSeekBar seekBar);
    }
}
