/* Stand-in for AndroidUtilCode's ActivityUtils: the activity the user sees, from Utils' list. */
package com.blankj.utilcode.util;

import android.app.Activity;

public final class ActivityUtils {
    public static Activity getTopActivity() {
        return Utils.ACTIVITIES.isEmpty() ? null : Utils.ACTIVITIES.getLast();
    }
}
