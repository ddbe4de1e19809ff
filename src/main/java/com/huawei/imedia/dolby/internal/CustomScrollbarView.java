/*
 * Static helpers that attach a scrollbar view to a list: bindScrollView hands an AbsListView to
 * HwScrollbarHelper, and setScrollbarLayoutParmas sizes the scrollbar to sit beside the list.
 */
package com.huawei.imedia.dolby.internal;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.huawei.imedia.dolby.util.SWSLog;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

public class CustomScrollbarView extends HwScrollbarView {
    /**
     * Passes a null context to the superclass; both helpers below are static.
     */
    protected CustomScrollbarView () {
        super(null);
    }

    /**
     * Binds the scrollbar view to the list view.
     *
     * @param listView ListView
     * @param scrollbaView ScrollbarView
     */
    public static void bindScrollView(View listView, HwScrollbarView scrollbaView) {
        if (listView == null || scrollbaView == null) {
            // Only logs; a null listView is still skipped by the instanceof test below, since null
            // is never an instance.
            SWSLog.i("bindScrollView", "is null");
        }
        if (listView instanceof AbsListView) {
            HwScrollbarHelper.bindListView((AbsListView) listView, scrollbaView);
        }
    }

    /**
     * set the LayoutParmas of scrollbarView
     * @param listView ListView
     * @param scrollbar ScrollbarView
     */
    public static void setScrollbarLayoutParmas(View listView, View scrollbar) {
        if (listView == null || scrollbar == null) {
            SWSLog.i("listView is null or scrollbar", " is null");
            return;
        }
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // Copies only the list's width and height, so the scrollbar keeps the list's height, wraps
        // its own width and sits at the end edge of a FrameLayout parent.
        FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(lp);
        layout_params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout_params.gravity = Gravity.END;
        scrollbar.setLayoutParams(layout_params);
    }
}
