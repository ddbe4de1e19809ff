/*
 * Static helpers for the Dolby UI: a system-user check, a float array copy and the status bar
 * height. The height path reads three system properties once, at class load. Only in pad desktop
 * mode outside factory mode does it ask the WindowManager whether the default display is a
 * non-default one; in that case the height is reported as zero.
 */
package com.huawei.imedia.dolby.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.UserManager;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * Dolby工具类
 *
 */
public class DolbyUtil {
    /**
     * 判断当前是否为系统用户
     *
     * @param context 上下文对象
     * @return true 系统用户；false 非系统用户
     */
    public static boolean isSystemUer(Context context) {
        if (context != null) {
            Object service = context.getSystemService(Context.USER_SERVICE);
            if (service instanceof UserManager) {
                return ((UserManager) service).isSystemUser();
            }
        }
        // 无法获取用户服务时默认为系统用户
        return true;
    }

    /**
     * 数组拷贝
     *
     * @param source 源数据
     * @return 数组
     */
    public static float[] copyArrayData(float[] source) {
        if (source == null) {
            return null;
        }
        // The result is a new array with the same values, so later writes to either array do not
        // affect the other. A null source gives null.
        float[] target = new float[source.length];
        System.arraycopy(source, 0, target, 0, source.length);
        return target;
    }

    /**
     * 是否为EMUI桌面模式
     */
    private static final boolean IS_EMUI_DESKTOP_MODE = SystemPropertiesEx
            .getBoolean("ro.config.hw_emui_desktop_mode", false);

    /**
     * 工厂模式
     */
    private static final boolean IS_FACTORY_MODE = "factory".equals(SystemPropertiesEx
            .get("ro.runmode", "normal"));

    /**
     * pad PC模式是否启用
     */
    private static final boolean ENABLED_IN_PAD = SystemPropertiesEx
            .getBoolean("ro.config.hw_emui_pad_pc_mode", false);

    private static boolean isNotDisplayStatusBar(Context context) {
        boolean isDesktopMode = IS_EMUI_DESKTOP_MODE;
        // Factory run mode overrides the desktop-mode property, so in that mode the status bar is
        // always treated as shown.
        if (IS_FACTORY_MODE) {
            // 当前处于工厂模式
            isDesktopMode = false;
        }
        boolean isCurrentPadDesktopMode = isDesktopMode && ENABLED_IN_PAD;
        boolean isCheckDisplay = isCurrentPadDesktopMode && context != null;
        // The window service is queried only when both desktop-mode properties hold and a context
        // exists. Otherwise service stays null, the instanceof check fails and false is returned.
        Object service = isCheckDisplay ? context.getSystemService(Context.WINDOW_SERVICE) : null;
        if (service instanceof WindowManager) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return isNotDefaultDisplay(windowManager.getDefaultDisplay());
        }
        return false;
    }

    /**
     * 判断是否为非默认显示屏
     *
     * @param display 获取默认窗口显示
     * @return 非默认显示屏时为true
     */
    private static boolean isNotDefaultDisplay(Display display) {
        return display.getDisplayId() != Display.DEFAULT_DISPLAY;
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 返回像素值
     */
    public static final int getStatusBarHeight(Context context) {
        if (context != null && !isNotDisplayStatusBar(context)) {
            // Returns 0 when context is null or isNotDisplayStatusBar holds. Otherwise it returns
            // the pixel size of the platform dimen named status_bar_height.
            int resourcesId = context.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            Resources resources = context.getResources();
            return resources.getDimensionPixelSize(resourcesId);
        }
        return 0;
    }
}
