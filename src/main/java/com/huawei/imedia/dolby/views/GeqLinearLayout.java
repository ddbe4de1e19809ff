/*
 * A LinearLayout that paints a dashed horizontal guide line across its middle, behind its
 * children, using one paint set up in the constructor.
 */
package com.huawei.imedia.dolby.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.imedia.dolby.R;

/**
 * GEQ线型布局
 *
 */
public class GeqLinearLayout extends LinearLayout {
    private Paint mPaint;

    public GeqLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip draw by default; clearing this flag makes the overridden draw run.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        int color = context.getResources().getColor(R.color.linearlayout_imaginary_line_color, context.getTheme());
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        // 设置画笔的效果为："分割线"或"点线"
        mPaint.setPathEffect(new DashPathEffect(new float[]{15, 15}, 0));
        mPaint.setStrokeWidth(4);
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = new Path();
        // 设置中心点，并设置线长度
        int startY = getHeight() / 2;
        int stopX = getWidth();
        int stopY = getHeight() / 2;
        // startY holds the vertical center, so the line runs horizontally at mid-height from x 0
        // to the full width.
        path.moveTo(0, startY);
        path.lineTo(stopX, stopY);
        if (canvas == null) {
            return;
        }
        // The line is drawn before super.draw, so the view's own background and children paint on
        // top of it.
        canvas.drawPath(path, mPaint);
        super.draw(canvas);
    }
}
