/*
 * A clickable list row that inflates an icon, a radio button and a label into itself, and fills
 * the icon and label from XML attributes. hasSelect drives the radio button. setEnabled switches
 * the label between two colors loaded in the constructor. The one- and two-argument constructors
 * chain to the three-argument one.
 */
package com.huawei.imedia.dolby.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.imedia.dolby.R;
import com.huawei.imedia.dolby.R$styleable;
import com.huawei.imedia.dolby.util.SWSLog;

/**
 * 列表头Layout
 *
 */
public class ItemDrawableLayout extends FrameLayout {
    private ImageView mImageView;
    private RadioButton mRadioButton;
    private TextView mTextView;
    private int mTextViewEnableColor;
    private int mTextViewNotEnableColor;

    public ItemDrawableLayout(Context context) {
        this(context, null);
    }

    public ItemDrawableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemDrawableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (LayoutInflater.from(context) != null) {
            // Inflating with attachToRoot true adds the row's views under this layout, so
            // findViewById can then find them. The helpers below null-check these fields because
            // they stay null when no inflater is available.
            LayoutInflater.from(context).inflate(R.layout.item_drawable, this, true);
            mImageView = findViewById(R.id.icon);
            mRadioButton = findViewById(R.id.radioBtn);
            mTextView = findViewById(R.id.text);
        }
        // Attribute index 0 is read as the icon drawable and index 1 as the label text. An
        // IllegalArgumentException while resolving them is logged, and the array is recycled in
        // every case.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R$styleable.ItemDrawableLayout);
        try {
            if (typedArray != null) {
                setImageViewDrawable(typedArray.getDrawable(0));
                // Both zero arguments are MeasureSpec values of UNSPECIFIED mode with size 0.
                measure(0, 0);
                setText(typedArray.getString(1));
            }
        } catch (IllegalArgumentException exception) {
            SWSLog.e("ItemDrawableLayout", "Failed to resolve attribute");
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        setClickable(true);
        // Loaded after the attributes; setEnabled uses the first color while enabled and the
        // second while disabled.
        mTextViewEnableColor = context.getColor(R.color.atmos_svg_attr_color);
        mTextViewNotEnableColor = context.getColor(R.color.radio_enable_attr_color);
    }

    /**
     * A null drawable leaves the inflated icon unchanged.
     */
    private void setImageViewDrawable(Drawable drawable) {
        if (drawable != null && mImageView != null) {
            mImageView.setImageDrawable(drawable);
        }
    }

    private void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    /**
     * 是否选中
     *
     * @param select 要设置的状态
     */
    public void hasSelect(boolean select) {
        if (mRadioButton != null) {
            mRadioButton.setChecked(select);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mTextView != null) {
            mTextView.setTextColor(enabled ? mTextViewEnableColor : mTextViewNotEnableColor);
        }
    }
}
