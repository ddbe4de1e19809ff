/*
 * Applies the column system's margin as start and end margins to the bound view's divider_layout
 * child, but only when that child exists and has margin layout params.
 */
package com.huawei.imedia.dolby.prefence;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.util.ColumnSystemUtils;

public class DividerPreference extends Preference {

	private LinearLayout mLinearLayout;

	public DividerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mLinearLayout = view.findViewById(R.id.divider_layout);
		int margin = ColumnSystemUtils.getColumnMargin(
				ColumnSystemUtils.getPerfectColumnSystem(getContext()).get());
		if (mLinearLayout != null) {
			ViewGroup.LayoutParams layoutParams = mLinearLayout
					.getLayoutParams();
			if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
				marginLayoutParams.setMarginStart(margin);
				marginLayoutParams.setMarginEnd(margin);
				// Setting the params again asks the layout to take the new margins.
				mLinearLayout.setLayoutParams(marginLayoutParams);
			}
		}
	}
}
