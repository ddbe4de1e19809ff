/*
 * Provides a single-choice picker over four ItemDrawableLayout items, with the chosen index stored
 * as an int under the preference key. Each getView reads the stored index, inflates a fresh
 * layout, sets margins and binds. Binding makes this object the click handler of every item and
 * marks only the chosen one as selected. Clicking a different item notifies the listener with the
 * new index. setClickIndex then unselects the old item, stores the new index and selects the new
 * item.
 */
package com.huawei.imedia.dolby.prefence;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.util.ColumnSystemUtils;
import com.huawei.imedia.dolby.views.ItemDrawableLayout;

public class GraphicPrefence extends Preference implements View.OnClickListener {
    /**
     * Index value that means no item is selected.
     */
    private static final int NO_SELECT = -1;
    /**
     * Static, so all instances share it. It is held only while the selection in the view changes.
     */
    private static final Object CLICK_INDEX_LOCK = new Object();
    private int[] mIds = new int[]{R.id.open, R.id.rich, R.id.focus, R.id.none};
    private View mView;
    private LinearLayout mLinearLayout;
    private int mClickIndex = NO_SELECT;
    private OnChangedListener mListener;

    public GraphicPrefence(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GraphicPrefence(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GraphicPrefence(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphicPrefence(Context context) {
        super(context);
    }

    /**
     * With a null context or no inflater service, nothing is inflated and mView stays as it was.
     */
    private void initView(Context context) {
        if (context == null) {
            return;
        }
        Object service = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (!(service instanceof LayoutInflater)) {
            return;
        }
        initViewInflate(context);
    }

    private void initViewInflate(Context context) {
        LayoutInflater layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                instanceof LayoutInflater
                ? (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                : null;
        if (layoutInflater == null) {
            return;
        }
        // The view is inflated without a parent and kept in mView, which getView returns.
        mView = layoutInflater.inflate(R.layout.ly_drawable_layout, null);
        mLinearLayout = mView.findViewById(R.id.graphic);
        int margin = ColumnSystemUtils
                .getColumnMargin(ColumnSystemUtils.getPerfectColumnSystem(getContext()).get());
        if (mLinearLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.setMarginStart(margin);
            marginLayoutParams.setMarginEnd(margin);
            // The bottom margin follows the index read in getView: index 3, the last item, gives
            // 0, and index 1 gives dimen_24dip. A later click does not change it until the next
            // getView.
            if (mClickIndex == mIds.length - 1) {
                marginLayoutParams.bottomMargin = 0;
            } else {
                marginLayoutParams.bottomMargin = (int)getContext().getResources()
                        .getDimension(R.dimen.dimen_24dip);
            }
            mLinearLayout.setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // With nothing stored the default is mIds.length - 1, which is 3, so the last item (none)
        // starts selected.
        mClickIndex = getSharedPreferences().getInt(getKey(), mIds.length - 1);
        initView(getContext());
        onBindView(mView);
        return mView;
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            return;
        }
        // Items are marked before the base binding runs.
        setViewItem(view);
        super.onBindView(view);
    }

    private void setViewItem(View view) {
        if (view == null) {
            return;
        }
        for (int i = 0; i < mIds.length; i++) {
            ItemDrawableLayout itemDrawableLayout = view.findViewById(mIds[i]);
            if (itemDrawableLayout != null) {
                setClickSelect(itemDrawableLayout, i);
            }
        }
    }

    /**
     * Every item gets this object as its listener, but only the one matching mClickIndex is marked
     * selected.
     */
    private void setClickSelect(ItemDrawableLayout itemDrawableLayout, int clickIndex) {
        itemDrawableLayout.setOnClickListener(this);
        if (mClickIndex == clickIndex) {
            itemDrawableLayout.hasSelect(true);
        } else {
            itemDrawableLayout.hasSelect(false);
        }
    }

    public void setClickIndex(int clickIndex) {
        int tempIndex = mClickIndex;
        int allCount = mIds.length;
        // Example: with current 3, an index of 1 passes and applying 1 again does not. Callers
        // must pass an index below mIds.length, because viewHasSelect indexes mIds with it.
        boolean isNeedSet = clickIndex > NO_SELECT && tempIndex < allCount && clickIndex != tempIndex;
        if (isNeedSet) {
            synchronized (CLICK_INDEX_LOCK) {
                viewHasSelect(clickIndex);
            }
        }
    }

    private void viewHasSelect(int clickIndex) {
        // Without an inflated view the index is neither changed nor stored.
        if (mView == null) {
            return;
        }
        // The old item is unselected only when the old index is in range, so the first choice
        // after NO_SELECT skips this step.
        if (isHasSelect()) {
            ItemDrawableLayout itemDrawableLayout = mView.findViewById(mIds[mClickIndex]);
            if (itemDrawableLayout != null) {
                itemDrawableLayout.hasSelect(false);
            }
        }
        mClickIndex = clickIndex;
        // apply() writes the stored value in the background; the field already holds the new
        // index.
        getSharedPreferences().edit().putInt(getKey(), mClickIndex).apply();
        ItemDrawableLayout itemDrawableLayout = mView.findViewById(mIds[mClickIndex]);
        if (itemDrawableLayout != null) {
            itemDrawableLayout.hasSelect(true);
        }
    }

    private boolean isHasSelect() {
        return mClickIndex > NO_SELECT && mClickIndex < mIds.length;
    }

    public void setListener(OnChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        for (int i = 0; i < mIds.length; i++) {
            if (mIds[i] == v.getId()) {
                if (mClickIndex != i) {
                    notifyOnChanged(i);
                    setClickIndex(i);
                }
                break;
            }
        }
    }

    private void notifyOnChanged(int index) {
        if (mListener != null) {
            mListener.onChanged(this, index);
        }

    }

    /**
     * Returns the in-memory index, which may be NO_SELECT.
     */
    public int getIndex() {
        return mClickIndex;
    }
}
