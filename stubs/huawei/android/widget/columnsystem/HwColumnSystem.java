package huawei.android.widget.columnsystem;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the vendor's column grid. The spec holds one group per width class, such as
 * "c4m12g12-c8m12g12-c12m12g12": c columns, m margin in dp and g gutter in dp; the first group
 * serves widths below 600dp, the second below 840dp, the third the rest.
 */
public class HwColumnSystem {
    private final String[] mGroups;
    private int mWidth;
    private int mColumnCount;
    private int mMargin;
    private int mGutter;

    public HwColumnSystem(Context context, String spec) {
        mGroups = spec.split("-");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        updateConfigation(context, metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    public void updateConfigation(Context context, int width, int height, float density) {
        mWidth = width;
        float widthDp = width / density;
        String group = mGroups[Math.min(widthDp < 600 ? 0 : widthDp < 840 ? 1 : 2, mGroups.length - 1)];
        int marginAt = group.indexOf('m');
        int gutterAt = group.indexOf('g');
        mColumnCount = Integer.parseInt(group.substring(1, marginAt));
        mMargin = Math.round(Integer.parseInt(group.substring(marginAt + 1, gutterAt)) * density);
        mGutter = Math.round(Integer.parseInt(group.substring(gutterAt + 1)) * density);
    }

    public int getTotalColumnCount() {
        return mColumnCount;
    }

    public int getMargin() {
        return mMargin;
    }

    public int getGutter() {
        return mGutter;
    }

    public float getColumnWidth(int columns) {
        float column = (mWidth - 2f * mMargin - (mColumnCount - 1) * mGutter) / mColumnCount;
        return columns * column + (columns - 1) * mGutter;
    }
}
