package com.huawei.android.app;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the phone's usage-report service: each report is written to the log.
 */
public class HiViewEx {
    private static final String TAG = "HiViewEx";

    public static HiEvent byJson(int eventId, String content) {
        return new HiEvent(eventId, content);
    }

    public static void report(HiEvent event) {
        Log.i(TAG, "event " + event.mEventId + " " + event.mContent);
    }

    /**
     * One usage event.
     */
    public static class HiEvent {
        private final int mEventId;
        private final String mContent;

        HiEvent(int eventId, String content) {
            mEventId = eventId;
            mContent = content;
        }

        public HiEvent putAppInfo(Context context) {
            return this;
        }
    }
}
