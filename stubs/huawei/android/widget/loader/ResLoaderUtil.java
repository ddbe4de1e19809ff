package huawei.android.widget.loader;

import android.content.Context;

/**
 * Stand-in for the vendor's resource loader: a drawable's id by name, 0 when there is none.
 */
public class ResLoaderUtil {
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
