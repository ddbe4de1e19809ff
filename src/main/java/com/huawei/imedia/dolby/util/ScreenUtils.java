/*
 * Detects once, at class load, whether the device is foldable, and reports its fold state and
 * split-screen width ratio. If the fold manager class is missing, the device is treated as
 * non-foldable.
 */
package com.huawei.imedia.dolby.util;

import android.content.res.Resources;

import com.huawei.android.fsm.HwFoldScreenManagerEx;

/**
 * 屏幕设备工具类
 *
 */
public class ScreenUtils {
    private static boolean isFoldScreenDevice;

    static {
        try {
            Class.forName("com.huawei.android.fsm.HwFoldScreenManagerEx");
            isFoldScreenDevice = HwFoldScreenManagerEx.isFoldable();
        } catch (ClassNotFoundException e) {
            SWSLog.e("ScreenUtils", "class not found");
        }
    }

    /**
     * 判断当前设备是否为折叠屏设备
     *
     * @return 折叠屏(true); 非折叠屏(false)
     */
    public static boolean isFoldScreenDevice() {
        return isFoldScreenDevice;
    }

    /**
     * getSplitWeight
     *
     * @param resources 资源文件
     * @return 比值
     */
    public static float getSplitWeight(Resources resources) {
        if (resources == null) {
            return 1.0f;
        }
        int weight = 6;
        if (!isFoldScreenDevice()) {
            // 系统资源中的分屏宽度比例
            weight = resources.getInteger(34275329);
        }
        // Foldables use a fixed 6, which gives 0.6; other devices divide a system integer by ten,
        // so 5 gives 0.5. A null resources gives 1.0, the full width.
        return weight * 1.0f / 10;
    }

    /**
     * 判断当前设备是否展开设备
     *
     * @return 展开(true);未展开(false)
     */
    public static boolean isExpandState() {
        // The foldable check runs first, so the fold manager is called only on devices where it
        // was found.
        return isFoldScreenDevice() && HwFoldScreenManagerEx.getDisplayMode() == 1;
    }
}
