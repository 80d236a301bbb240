/* Stand-in for AndroidUtilCode's AppUtils. */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public final class AppUtils {
    /** Finishes every live activity. */
    public static void exitApp() {
        // Only finishes activities; the library also ends the process.
        for (Activity activity : new ArrayList<>(Utils.ACTIVITIES)) {
            activity.finish();
        }
    }

    public static String getAppVersionName() {
        try {
            return Utils.getApp().getPackageManager().getPackageInfo(Utils.getApp().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
