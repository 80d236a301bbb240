/* Stand-in for AndroidUtilCode's PermissionConstants: permission groups and what they hold. */
package com.blankj.utilcode.constant;

import android.Manifest;

public final class PermissionConstants {
    public static final String LOCATION = "android.permission-group.LOCATION";
    public static final String STORAGE = "android.permission-group.STORAGE";

    /** A group name gives its permissions; any other name stands for itself. */
    public static String[] getPermissions(String permission) {
        switch (permission) {
            case LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[]{permission};
        }
    }
}
