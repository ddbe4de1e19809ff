/*
 * Provides one radio row in a group of modes, with its checked state stored as a boolean under its
 * key, defaulting to false. onCreateView gives the row a card background chosen by key. Binding
 * reads the stored state into the radio button, makes the row its own click handler and sets
 * column margins. A click notifies the listener with true and then checks the row; this class
 * never unchecks itself.
 */
package com.huawei.imedia.dolby.prefence;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.util.ColumnSystemUtils;

public class RadioPrefence extends Preference implements View.OnClickListener {
    private boolean mIsChecked;
    private RadioButton mRadioButton;
    private OnChangedListener mListener;
    private LinearLayout mLinearLayout;

    public RadioPrefence(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public RadioPrefence(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RadioPrefence(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadioPrefence(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mIsChecked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getKey(), false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // initLayoutBackground uses mode_layout without a null check, so the created view must
        // contain it whenever the key is set.
        mLinearLayout = view.findViewById(R.id.mode_layout);
        initLayoutBackground();
        return view;
    }

    private void initLayoutBackground() {
        String key = getKey();
        // With a null or empty key, the layout keeps the background it already has.
        if (key == null || "".equals(key)) {
            return;
        }
        // DynamicModelRadio gets the top-cornered card and MovieModelRadio the card with no
        // corners; any other key, the last row, gets the bottom-cornered card.
        if ("DynamicModelRadio".equals(key)) {
            mLinearLayout.setBackground(getContext().getResources().
                    getDrawable(R.drawable.card_top_coner_bg, getContext().getTheme()));
        } else if ("MovieModelRadio".equals(key)) {
            mLinearLayout.setBackground(getContext().getResources().
                    getDrawable(R.drawable.card_no_coner_bg, getContext().getTheme()));
        } else {
            mLinearLayout.setBackground(getContext().getResources().
                    getDrawable(R.drawable.card_buttom_coner_bg, getContext().getTheme()));
        }
    }

    @Override
    protected void onBindView(View view) {
        if (view != null) {
            mRadioButton = view.findViewById(R.id.radioBtn);
            view.setOnClickListener(this);
            setLayoutParams();
        }
        // The state is read again on each bind so that changes stored elsewhere show up.
        mIsChecked = getSharedPreferences().getBoolean(getKey(), false);
        mRadioButton.setChecked(mIsChecked);
        super.onBindView(view);
    }

    private void setLayoutParams() {
        int margin = ColumnSystemUtils
                .getColumnMargin(ColumnSystemUtils.getPerfectColumnSystem(getContext()).get());
        if (mLinearLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
            marginLayoutParams.setMarginStart(margin);
            marginLayoutParams.setMarginEnd(margin);
            mLinearLayout.setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener runs before setChecked, so isChecked() still returns the old value during
        // the callback.
        if (mListener != null) {
            mListener.onChanged(this, true);
        }
        setChecked(true);
    }

    public void setChecked(boolean checked) {
        // Does nothing when the value is the same, so clicking a row that is already checked
        // notifies the listener but stores nothing.
        if (mIsChecked != checked) {
            mIsChecked = checked;
            if (mRadioButton != null) {
                mRadioButton.setChecked(checked);
            }
            // Without shared preferences the field and button still change.
            if (getSharedPreferences() != null) {
                getSharedPreferences().edit().putBoolean(getKey(), checked).apply();
            }
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setListener(OnChangedListener listener) {
        mListener = listener;
    }
}
