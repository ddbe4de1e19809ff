/*
 * Provides a category header that inflates its own layout once and returns that same view from
 * every getView call, so convertView is ignored. Each getView upper-cases the title, applies
 * column margins and binds. On the first call it also finds the reset button, makes this object
 * its click handler and applies the cached enabled and visibility values. Clicking the enabled
 * reset button hides it and then calls the listener's onClick(). Visibility and enabled state are
 * kept in fields, so values set before the button is found take effect on the first getView.
 */
package com.huawei.imedia.dolby.prefence;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.util.ColumnSystemUtils;

import java.util.Locale;

public class DolbyPreferenceCategory extends PreferenceCategory implements View.OnClickListener  {

    private View mView;
    private LinearLayout mImageView;
    private LinearLayout mLinearLayout;
    private OnChangedListener mClick;
    /**
     * GONE by default, so the reset button stays hidden until setImageViewVisbility shows it.
     */
    private int mVisibility = View.GONE;

    private boolean mIsClickable = true;


    public DolbyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = LayoutInflater.from(context).inflate(R.layout.preference_category, null);
        if (mView != null) {
            // Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the view is measured at the
            // size it asks for.
            mView.measure(0, 0);
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (mView != null) {
            TextView textView = mView.findViewById(R.id.title_left);
            if (textView != null) {
                CharSequence charSequence = getTitle();
                // An English locale keeps the upper-casing the same on every device locale.
                // getTitle() must not be null here.
                textView.setText(charSequence.toString().toUpperCase(Locale.ENGLISH));
            }
            // Only the first call wires the button. Later changes reach it through
            // setImageViewVisbility and setEnabled.
            if (mImageView == null) {
                mImageView = mView.findViewById(R.id.resetBtn);
                mImageView.setOnClickListener(this);
                mImageView.setEnabled(mIsClickable);
                // 0.5 alpha matches the disabled look that setEnabled applies.
                mImageView.setAlpha(mIsClickable ? 1.0f : 0.5f);
                mImageView.setVisibility(mVisibility);
            }
            mLinearLayout = mView.findViewById(R.id.dolby_Preference);
            int margin = ColumnSystemUtils
                    .getColumnMargin(ColumnSystemUtils.getPerfectColumnSystem(getContext()).get());
            if (mLinearLayout != null) {
                ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    marginLayoutParams.setMarginStart(margin);
                    marginLayoutParams.setMarginEnd(margin);
                    mLinearLayout.setLayoutParams(marginLayoutParams);
                }
            }
            onBindView(mView);
        }

        return mView;
    }

    @Override
    public void onClick(View v) {
        // A disabled category ignores clicks, even if the button is somehow still clickable.
        if (!mIsClickable) {
            return;
        }
        // The button is hidden before the listener runs, so the listener can show it again.
        setImageViewVisbility(View.GONE);
        if (mClick != null) {
            mClick.onClick();
        }
    }

    public void setImageClick(OnChangedListener click) {
        mClick = click;
    }

    public void setImageViewVisbility(int visbility) {
        // The new value is stored even when the button is not found yet; getView applies it later.
        if (mVisibility != visbility) {
            if (mImageView != null) {
                mImageView.setVisibility(visbility);
            }
            mVisibility = visbility;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        mIsClickable = enabled;
        if (mImageView != null) {
            mImageView.setEnabled(enabled);
            if (enabled) {
                mImageView.setAlpha(1.0f);
            } else {
                mImageView.setAlpha(0.5f);
            }
        }
        // The base enabled state is updated after the button, so both agree.
        super.setEnabled(enabled);
    }
}
