// Stand-in for Tencent Bugly's CrashReport (crash-report cloud service; not available here).
// No crash handler is installed and nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    /** Nothing is uploaded; the trace goes to stderr so a caught crash is not silently lost. */
    public static void postCatchedException(Throwable e, Thread thread) {
        if (e != null) e.printStackTrace();
    }
}
