/*
 * Draws one chosen layer of a state-list progress drawable, which is looked up by resource name,
 * and stretches it vertically. The constructor takes the state list and its current LayerDrawable,
 * then picks a layer index from the RTL and "second" flags. setState passes the states to the
 * state list and adopts the new current LayerDrawable if its constant state changed. It then takes
 * the chosen layer again and sets it to full level. draw extends the bounds by half the layer's
 * intrinsic height above and below before drawing it.
 */
package com.huawei.imedia.dolby.internal.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import huawei.android.widget.loader.ResLoaderUtil;

public class TintStateDrawable extends Drawable {
	
	/**
	 * The layer that draw() paints: item mItemIndex of mLayerDrawable, set to level 10000.
	 */
	private Drawable mCurrentDrawable;
	private LayerDrawable mLayerDrawable;
	private StateListDrawable mStateListDrawable;
	/**
	 * Either 0 or 2, set once by setItemIndex.
	 */
	private int mItemIndex;
	
	public TintStateDrawable(Context context, boolean isRtl, boolean isSecond) {
        Drawable drawable = context != null
                ? context.getDrawable(ResLoaderUtil.getDrawableId(context, "scrubber_progress_horizontal_emui"))
                : null;
        if (drawable instanceof StateListDrawable) {
            mStateListDrawable = (StateListDrawable) drawable;
            if (mStateListDrawable.getCurrent() instanceof LayerDrawable) {
                mLayerDrawable = (LayerDrawable) mStateListDrawable.getCurrent();
            }
        }
        setItemIndex(isRtl, isSecond);
        // The layer is picked now, so a draw before the first setState has one to draw.
        if (mLayerDrawable != null) {
            doDrawCurrentDrawable();
        }
    }
	
	/**
	 * The two flags swap under RTL: LTR first gives 0, LTR second gives 2, RTL first gives 2, RTL
	 * second gives 0.
	 */
	private void setItemIndex(boolean isRtl, boolean isSecond) {
		if (isRtl) {
			mItemIndex = isSecond ? 0 : 2;	
		} else {
			mItemIndex = isSecond ? 2 : 0;		
		}	
	}
		
    @Override
    public void draw(Canvas canvas) {
    	doDraw(canvas);    		
    }

    @Override
    public boolean isStateful() {    	
    	// Reports stateful only when a state list was loaded, so no state changes reach this
    	// wrapper otherwise.
    	return mStateListDrawable != null && mStateListDrawable.isStateful();
    }
    
	@Override
	public boolean setState(int[] states) {
		// super.setState runs first and is kept in a local, so the base state is always recorded
		// and updateDrawable always runs.
		boolean superState = super.setState(states);		
		return updateDrawable(states) || superState;
	}
	
	/**
	 * Alpha is not passed to the layer, so this call has no effect.
	 */
	@Override
	public void setAlpha(int alpha) {
		
	}

	/**
	 * Color filters are not passed to the layer either.
	 */
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		
	}

	@Override
	public int getOpacity() {
		// Always reports translucent, whatever the layer is.
		return PixelFormat.TRANSLUCENT;
	}
	
	/**
	 * Expects the constructor to have set mStateListDrawable and mLayerDrawable. If the state
	 * list's new current drawable is not a LayerDrawable, it returns false and keeps the previous
	 * layer.
	 */
	private boolean updateDrawable(int[] stateSet) {
		mStateListDrawable.setState(stateSet);
		LayerDrawable mutateLayerDrawable = (LayerDrawable) (mStateListDrawable.getCurrent().mutate() instanceof LayerDrawable
                ? mStateListDrawable.getCurrent().mutate() : null);
		if (mutateLayerDrawable == null) {
			return false;
		}
		if (mLayerDrawable.getConstantState() != mutateLayerDrawable.getConstantState()) {
			mLayerDrawable = mutateLayerDrawable;
		} else {
			mCurrentDrawable = mLayerDrawable.getDrawable(mItemIndex);
		}
		doDrawCurrentDrawable();
		invalidateSelf();
		return true;
	}

	private void doDraw(Canvas canvas) {
		// Example: an intrinsic height of 12 and bounds with top 40 and bottom 44 draw the layer
		// from 34 to 50.
		int halfHeight = mCurrentDrawable.getIntrinsicHeight() / 2;
		Rect rect =  getBounds();
		// extend the bounds vertically by half the intrinsic height on each side
		Rect temp = new Rect(rect.left, rect.top - halfHeight, rect.right, rect.bottom + halfHeight);
		mCurrentDrawable.setBounds(temp);
		mCurrentDrawable.draw(canvas);
	}

	private void doDrawCurrentDrawable() {
		mCurrentDrawable =  mLayerDrawable.getDrawable(mItemIndex);
		// 10000 is the highest Drawable level, so a clip- or scale-style layer is shown in full.
		mCurrentDrawable.setLevel(10000);
	}
	
}
