/*
 * Provides a switch row whose checked value is stored as a boolean under its key, defaulting to
 * true. The value is read once at construction and again on every bind. A click anywhere on the
 * row flips the cached value, updates the switch widget, stores the value and then passes the new
 * value to the listener. The base SwitchPreference checked state is never set.
 */
package com.huawei.imedia.dolby.prefence;

import android.content.Context;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.util.ColumnSystemUtils;

public class NewSwitchPreference extends SwitchPreference implements View.OnClickListener{

    private Switch mSwitch;
    private LinearLayout mLinearLayout;
    private boolean mIsChecked;
    private OnChangedListener mListener;

    public NewSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public NewSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NewSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewSwitchPreference(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setWidgetLayoutResource(R.layout.switch_view);
        // Reads the default shared preferences, with true when nothing is stored.
        mIsChecked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getKey(), true);
    }


    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mSwitch = view.findViewById(R.id.switchView);
        // The row view itself takes clicks, so toggling goes through onClick below.
        view.setOnClickListener(this);
        // The value is read again on each bind so that values stored elsewhere show up.
        mIsChecked = getSharedPreferences().getBoolean(getKey(), true);
        if (mSwitch != null) {
            mSwitch.setChecked(mIsChecked);
        }
        int margin = ColumnSystemUtils.getColumnMargin(ColumnSystemUtils.getPerfectColumnSystem(getContext()).get());
        mLinearLayout = view.findViewById(R.id.new_switch);
        if (mLinearLayout != null) {
            ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
                marginLayoutParams.setMarginStart(margin);
                marginLayoutParams.setMarginEnd(margin);
                mLinearLayout.setLayoutParams(marginLayoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Flips the cached value, not the widget: a stored true becomes false, which is then
        // stored and passed to the listener.
        boolean curChecked = !mIsChecked;
        setSwitchChecked(curChecked);
        if (mListener != null) {
            mListener.onChanged(this, curChecked);
        }
    }

    /**
     * Writes even when the value is unchanged. Without shared preferences only the field and
     * widget change.
     */
    public void setSwitchChecked(boolean isChecked) {
        if (mSwitch != null) {
            mSwitch.setChecked(isChecked);
        }
        mIsChecked = isChecked;
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putBoolean(getKey(), mIsChecked).apply();
        }
    }

    public boolean isSwitchChecked() {
        // Returns the cached field, not the base class's checked state.
        return mIsChecked;
    }

    public void setListener(OnChangedListener listener) {
        mListener = listener;
    }
}
