/*
 * Provides an info row that colors its tv_info text with the theme's textColorSecondary and sets
 * column-system start and end margins on its textview container before the base binding runs.
 */
package com.huawei.imedia.dolby.prefence;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.util.ColumnSystemUtils;

public class TextPreference extends Preference {

    private LinearLayout mLinearLayout;
    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        mLinearLayout = view.findViewById(R.id.textview);
        // tv_info is used without a null check, so the bound layout must contain it.
        TextView textView = view.findViewById(R.id.tv_info);
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so resourceId names the final color resource. If the attribute is
        // not found, the text keeps the color set in its layout.
        boolean isSuccessed = getContext().getTheme()
                .resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        if (isSuccessed) {
            textView.setTextColor(
                    getContext().getResources().getColor(typedValue.resourceId, getContext().getTheme()));
        }
        int margin = ColumnSystemUtils.getColumnMargin(
                ColumnSystemUtils.getPerfectColumnSystem(getContext()).get());
        // Margins apply only when the container exists and has margin layout params.
        if (mLinearLayout != null) {
            ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.setMarginStart(margin);
                marginLayoutParams.setMarginEnd(margin);
                mLinearLayout.setLayoutParams(marginLayoutParams);
            }
        }
        // The base binding runs last, after color and margins are set.
        super.onBindView(view);
    }
}
