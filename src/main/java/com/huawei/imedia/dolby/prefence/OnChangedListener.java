/*
 * Change callbacks used by the preference rows: a boolean, an int index, a float array, a stop
 * event and a plain click.
 */
package com.huawei.imedia.dolby.prefence;

import android.preference.Preference;

public interface OnChangedListener {
    void onChanged(Preference preference, boolean value);
    void onChanged(Preference preference, int index);
    void onChanged(Preference preference, float[] value);
    void moveVeekbarStop(Preference preference, boolean isChanged);
    void onClick();
}
