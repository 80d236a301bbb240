/* Plain stand-in for Bugly's CrashReport, a remote crash-collection service no machine here reaches. */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
