/* Stand-in for AndroidUtilCode's LogUtils: logs its arguments through android.util.Log while on. */
package com.blankj.utilcode.util;

import android.util.Log;

import java.util.Arrays;

public final class LogUtils {
    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    public static void e(Object... contents) {
        if (!CONFIG.logSwitch) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Object content : contents) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(content instanceof byte[] ? Arrays.toString((byte[]) content) : String.valueOf(content));
        }
        // The tag is fixed here; the library defaults to the caller's file name.
        Log.e("LogUtils", text.toString());
    }

    public static final class Config {
        private boolean logSwitch = true;

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }
    }
}
