/*
 * Stand-in for AndroidUtilCode's PermissionUtils: checks permissions and asks the system for the
 * missing ones through the current activity, with a headless fragment that receives the answer.
 */
package com.blankj.utilcode.util;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.constant.PermissionConstants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PermissionUtils {
    private final List<String> permissions;
    private OnRationaleListener rationaleListener;
    private FullCallback callback;
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private final List<String> deniedForever = new ArrayList<>();

    private PermissionUtils(List<String> permissions) {
        this.permissions = permissions;
    }

    private static List<String> expand(String... permissions) {
        Set<String> all = new LinkedHashSet<>();
        for (String permission : permissions) {
            for (String one : PermissionConstants.getPermissions(permission)) {
                all.add(one);
            }
        }
        return new ArrayList<>(all);
    }

    private static boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(Utils.getApp(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when every permission, a group standing for its permissions, is granted. */
    public static boolean isGranted(String... permissions) {
        for (String permission : expand(permissions)) {
            if (!granted(permission)) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(expand(permissions));
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        rationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        final FragmentActivity activity = (FragmentActivity) ActivityUtils.getTopActivity();
        final List<String> missing = new ArrayList<>();
        boolean explain = false;
        for (String permission : permissions) {
            if (granted(permission)) {
                granted.add(permission);
            } else {
                missing.add(permission);
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            report();
        } else if (explain && rationaleListener != null) {
            rationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                @Override
                public void again(boolean again) {
                    if (again) {
                        ask(activity, missing);
                    } else {
                        denied.addAll(missing);
                        report();
                    }
                }
            });
        } else {
            ask(activity, missing);
        }
    }

    /**
     * Asks through a headless fragment added to the top activity; the library instead opens its
     * own transparent activity to ask.
     */
    private void ask(FragmentActivity activity, List<String> missing) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.request = this;
        fragment.missing = missing.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    private void onResult(FragmentActivity activity, String[] asked, int[] results) {
        for (int i = 0; i < asked.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(asked[i]);
            } else {
                denied.add(asked[i]);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, asked[i])) {
                    deniedForever.add(asked[i]);
                }
            }
        }
        report();
    }

    private void report() {
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    /** Asks the system when added, and hands its answer back to the request. */
    public static final class PermissionFragment extends Fragment {
        PermissionUtils request;
        String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(missing, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            FragmentActivity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            request.onResult(activity, permissions, grantResults);
        }
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
