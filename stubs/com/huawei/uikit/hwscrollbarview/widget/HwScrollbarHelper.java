package com.huawei.uikit.hwscrollbarview.widget;

import android.widget.AbsListView;

import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

/**
 * Stand-in for the vendor's scrollbar binding: the list keeps its own scrollbar.
 */
public class HwScrollbarHelper {
    public static void bindListView(AbsListView listView, HwScrollbarView scrollbarView) {
    }
}
