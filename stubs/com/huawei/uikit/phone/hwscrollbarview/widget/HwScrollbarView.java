package com.huawei.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the vendor's scrollbar view: a plain view; the list keeps its own scrollbar.
 */
public class HwScrollbarView extends View {
    public HwScrollbarView(Context context) {
        super(context);
    }
}
