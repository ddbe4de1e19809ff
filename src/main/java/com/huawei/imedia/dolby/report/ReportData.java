/*
 * Formats Dolby settings as short JSON-like strings and sends each one as a HiViewEx event, with a
 * separate event id for each kind of report. Each public method builds its own payload, mapping
 * raw values through the private get helpers, and then calls report. The ieq and geq choices only
 * count when the switch is open and the model is 2; in every other case they are sent as 0.
 */
package com.huawei.imedia.dolby.report;

import android.content.Context;

import com.huawei.android.app.HiViewEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.imedia.dolby.util.SWSLog;

import java.util.Locale;

public class ReportData {
    private static final String TAG = "ReportData";

    /**
     * These are the event ids given to HiViewEx, one for each public report method.
     */
    private static final int ID_REPORT_FOR_ALL = 990981001;

    private static final int ID_REPORT_FOR_RESET = 990981002;

    private static final int ID_REPORT_FOR_PROFILE = 990981003;

    private static final int ID_REPORT_FOR_IEQ_CHOOSE = 990981004;

    private static final int ID_REPORT_FOR_SWITCH = 990981005;

    private static final int STATE_OPENED = 1;

    private static final int STATE_CLOSED = 2;

    private static final int PROFILE_MUSIC_BASE = 1;

    private static final int PROFILE_MOVIE_BASE = 2;

    private static final int PROFILE_GAME_BASE = 3;

    private static final int IEQ_NONE = 0;

    private static final int IEQ_NIGHT_BASE = 1;

    private static final int IEQ_HEAVY_BASE = 2;

    private static final int IEQ_DENSE_BASE = 3;

    private static final int IEQ_NATURAL_BASE = 4;

    private static final int GEQ_DEFAULT = 0;

    private static final int GEQ_OPENED = 1;

    private static final int GEQ_CLOSED = 2;

    /**
     * report checks this flag first; while it is false, every report is dropped without a message.
     */
    private static boolean sIsSupportBigData = true;

    public static void reportForALL(Context context, ReportDataEntry data) {
        if (data == null) {
            return;
        }
        // Example: state 5, open, model 2, ieq 1, geq off gives
        // {state:1,switch:true,profile:3,ieqChoose:2,geqChoose:2}. With the switch closed,
        // profile, ieqChoose and geqChoose all become 0.
        String formatStr = String.format(Locale.ENGLISH,
                "{state:%s,switch:%s,profile:%s,ieqChoose:%s,geqChoose:%s}",
                getState(data.getState()), data.isOpen(),
                getProfile(data.isOpen(), data.getModel()),
                getIeqChoose(data.isOpen(), data.getModel(), data.getIeq()),
                getGeqChoose(data.isOpen(), data.getModel(), data.isGeq()));
        report(context, ID_REPORT_FOR_ALL, formatStr);
    }

    public static void reportForReset(Context context, int profile) {
        // The raw profile int is sent under the key model without mapping, unlike in
        // reportForProfile.
        String formatStr = String.format(Locale.ENGLISH, "{model:%s}", profile);
        report(context, ID_REPORT_FOR_RESET, formatStr);
    }

    public static void reportForProfile(Context context, int profile) {
        // Passing true forces the mapping, so 0, 1 and 2 become 1, 2 and 3, and any other value
        // becomes 0.
        String formatStr = String.format(Locale.ENGLISH, "{profile:%s}",
                getProfile(true, profile));
        report(context, ID_REPORT_FOR_PROFILE, formatStr);

    }

    public static void reportForIeqChoose(Context context, int ieqChoose) {
        String formatStr = String.format(Locale.ENGLISH,
                "{Profile:Music, IeqChoose:%s}",
                getIeqChoose(true, PROFILE_MUSIC_BASE + 1, ieqChoose));
        report(context, ID_REPORT_FOR_IEQ_CHOOSE, formatStr);
    }

    public static void reportForSwitch(Context context, boolean isOpen) {
        String formatStr = String.format(Locale.ENGLISH, "{switch:%s}", isOpen);
        report(context, ID_REPORT_FOR_SWITCH, formatStr);
    }

    private static void report(Context context, int eventId, String content) {
        if (!sIsSupportBigData) {
            return;
        }
        try {
            // Both catch blocks only log, so a failed report never reaches the caller.
            HiViewEx.report(HiViewEx.byJson(eventId, content).putAppInfo(context));
        } catch (NoExtAPIException nex) {
            SWSLog.e(TAG, "report NoExtAPIException");
        } catch (Exception ex) {
            SWSLog.e(TAG, "report Exception");
        }
    }

    private static int getState(int value) {
        if (value != 0) {
            return STATE_OPENED;
        }
        return STATE_CLOSED;
    }

    private static int getProfile(boolean isOpen, int model) {
        int profile = IEQ_NONE;
        if (!isOpen) {
            return profile;
        }
        if (model == 0) {
            profile = PROFILE_MUSIC_BASE;
        } else if (model == 1) {
            profile = PROFILE_MOVIE_BASE;
        } else if (model == 2) {
            profile = PROFILE_GAME_BASE;
        }
        return profile;
    }

    private static int getIeqChoose(boolean isOpen, int model, int value) {
        int ieqChoose = IEQ_NONE;
        // A closed switch, a model other than 2, or a value outside 0 to 3 each leave the result
        // at 0.
        if (!isOpen || model != 2) {
            return ieqChoose;
        }
        if (value == 0) {
            ieqChoose = IEQ_NIGHT_BASE;
        } else if (value == 1) {
            ieqChoose = IEQ_HEAVY_BASE;
        } else if (value == 2) {
            ieqChoose = IEQ_DENSE_BASE;
        } else if (value == 3) {
            ieqChoose = IEQ_NATURAL_BASE;
        }
        return ieqChoose;
    }

    private static int getGeqChoose(boolean isOpen, int model, boolean isOpenGeq) {
        int geqChoose = GEQ_DEFAULT;
        if (!isOpen || model != 2) {
            return geqChoose;
        }
        // 1 means geq on and 2 means geq off; 0 is kept for the cases filtered out above.
        return isOpenGeq ? GEQ_OPENED : GEQ_CLOSED;
    }
}
