/*
 * Builds a HwColumnSystem grid for the current screen and derives a left margin from it.
 * getPerfectColumnSystem starts from a 4/8/12-column layout spec. In split mode on a non-foldable
 * device, or on an expanded foldable, it recomputes the grid for the width share given by
 * ScreenUtils.getSplitWeight. getColumnMargin then reads the column count, margin and gutter from
 * such a grid and widens the margin when not in split mode. Both methods read the split-mode flag
 * from DolbyApplication.
 */
package com.huawei.imedia.dolby.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.huawei.imedia.dolby.DolbyApplication;

import huawei.android.widget.columnsystem.HwColumnSystem;

import java.util.Optional;

/**
 * ColumnSystem工具类
 *
 */
public class ColumnSystemUtils {
    /**
     * 获取适配当前屏幕及分屏状态的栅格系统
     *
     * @param context 上下文
     * @return 容器
     */
    public static Optional<HwColumnSystem> getPerfectColumnSystem(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return Optional.empty();
        }
        boolean isFoldScreenDevice = ScreenUtils.isFoldScreenDevice();
        boolean isExpandState = ScreenUtils.isExpandState();
        boolean isSplitMode = DolbyApplication.getApplication().isSplitMode();
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context, "c4m12g12-c8m12g12-c12m12g12");
        // Only split mode reshapes the grid, and on a foldable only while it is expanded; a folded
        // foldable in split mode keeps the full-screen grid. Example: a width of 1080 with weight
        // 0.6 gives (int)(648 + 0.5) = 648 pixels.
        if ((isExpandState && isSplitMode) || (!isFoldScreenDevice && isSplitMode)) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            float density = displayMetrics.density;
            float weight = ScreenUtils.getSplitWeight(resources);
            hwColumnSystem.updateConfigation(context,
                    (int) (width * weight + 0.5f),
                    height,
                    density);
        }
        return Optional.of(hwColumnSystem);
    }

    /**
     * 根据8和12分栏规则获取首行左分栏边距
     *
     * @param assistant hwColumnSystem
     * @return 计算完毕的栏宽值
     */
    public static int getColumnMargin(HwColumnSystem assistant) {
        int totalColumnCount = assistant.getTotalColumnCount();
        int margin = assistant.getMargin();
        int gutter = assistant.getGutter();
        SWSLog.i("ColumnSystemUtils", "totalColumnCount={}, margin={}",
                totalColumnCount, margin);
        // Outside split mode the margin grows to skip the first columns: one column on an 8-column
        // grid and two on a 12-column grid, each plus one gutter. Example: margin 24, gutter 16
        // and a two-column width of 150.4 on 12 columns give 24 + 16 + 150 = 190. Any other column
        // count, and split mode, return the plain margin.
        if (!DolbyApplication.getApplication().isSplitMode()) {
            if (totalColumnCount == 8) {
                margin = margin + gutter + Math.round(assistant.getColumnWidth(1));
            }
            if (totalColumnCount == 12) {
                margin = margin + gutter + Math.round(assistant.getColumnWidth(2));
            }
        }
        return margin;
    }
}
