/*
 * A settings row that shows its title in upper case beside a reset icon, and hides the icon and
 * notifies a listener when the icon is tapped. One inflated view is kept in fields and returned
 * from every getView call, which reapplies the stored visibility and enabled state. Disabling the
 * row blocks icon clicks and dims the icon.
 */
package com.huawei.imedia.dolby.prefence;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.imedia.dolby.R;

import java.util.Locale;

public class ResetPreference extends Preference implements View.OnClickListener {
    private int mVisibility = View.GONE;

    private View mView;

    private ImageView mImageView;

    private OnChangedListener mClick;

    private boolean mIsClickable = true;

    public ResetPreference(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mView = LayoutInflater.from(context).inflate(R.layout.reset_preference_view, null);
        mImageView = mView.findViewById(R.id.resetBtn);
        mImageView.setOnClickListener(this);
    }

    public ResetPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ResetPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The layout is inflated again only when there is no icon reference; otherwise the same
        // view is reused and convertView is ignored.
        if (mImageView == null) {
            mView = LayoutInflater.from(getContext()).inflate(R.layout.reset_preference_view, null);
            mImageView = mView.findViewById(R.id.resetBtn);
        }
        TextView titleView = mView.findViewById(R.id.title_left);
        String title = getTitle().toString();
        // An English locale keeps upper-casing independent of the device locale.
        titleView.setText(title.toUpperCase(Locale.ENGLISH));
        mImageView.setEnabled(mIsClickable);
        mImageView.setVisibility(mVisibility);
        return mView;
    }


    @Override
    public void onClick(View v) {
        if (!mIsClickable) {
            return;
        }
        // The icon is hidden before the listener runs, so the listener can make it visible again.
        setImageViewVisbility(View.GONE);
        if (mClick != null) {
            mClick.onClick();
        }
    }

    public void setImageClick(OnChangedListener click) {
        mClick = click;
    }

    /**
     * [Function] 设置图标可见性
     * @param visibility 图标的 View 可见性值, 如 View.VISIBLE 或 View.GONE
     */
    public void setImageViewVisbility(int visibility) {
        if(mVisibility == visibility) {
            // 如果设置相同直接返回
            return;
        }
        if (mImageView != null) {
            mImageView.setVisibility(visibility);
        }
        // The value is stored even without an icon, so the next getView applies it.
        mVisibility = visibility;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mIsClickable = enabled;
        if (mImageView != null) {
            mImageView.setEnabled(enabled);
            if (enabled) {
                mImageView.setAlpha(1.0f);
            } else {
                // Half opacity dims the disabled icon; enabling restores full opacity.
                mImageView.setAlpha(0.5f);
            }
        }
        super.setEnabled(enabled);
    }
}
