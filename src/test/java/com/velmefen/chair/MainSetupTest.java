/*
 * Tests MainActivity's start-up checks, each judged by the dialog message, toast or intent that
 * follows. Location permissions are requested on start; a grant leads to the scanning dialog, a
 * denial with rationale to the exit prompt, and a denial without rationale to an offer of the
 * app's settings page. With Bluetooth off, the activity asks to enable it and shows its dialog
 * only after a successful result. answer plays the user's reply to the last permission request.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.velmefen.chair.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class MainSetupTest extends Harness {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Every requested permission gets the same result; a grant is also recorded on the app so
     * later permission checks agree with the callback, and the looper then idles so the resulting
     * dialog appears.
     */
    private void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(0);
    }

    private String message() {
        // Reads the framework's standard message view of the current dialog, so it fails if no
        // dialog is showing.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void grantedLocationStartsTheScan() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Fine location must be requested first and coarse second, in one request.
        assertEquals(Arrays.asList(FINE, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        answer(main, true);
        assertEquals(app.getString(R.string.start_scan_ble), message());
    }

    @Test
    public void rationaleAsksAgainOrEndsInTheExitPrompt() {
        // Rationale is set for both permissions, so setup shows the rationale dialog before
        // requesting anything.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(app.getString(R.string.permission_rationale), message());
        // Accepting the rationale makes the request; denying it leads to the exit prompt, whose
        // positive button finishes the activity.
        press(DialogInterface.BUTTON_POSITIVE);
        answer(main, false);
        assertEquals(app.getString(R.string.message_exit), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        // A fresh activity with the rationale still on: declining the rationale skips the request
        // entirely and goes straight to the exit prompt.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, shadowOf(again).getLastRequestedPermission());
        assertEquals(app.getString(R.string.message_exit), message());
    }

    @Test
    public void denialForGoodOffersTheSettings() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With no rationale set, a denial is treated as permanent, and accepting the dialog opens
        // the application details settings for this package.
        answer(main, false);
        assertEquals(app.getString(R.string.permission_denied_forever), message());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.velmefen.chair", settings.getDataString());
    }

    @Test
    public void bluetoothOffAsksToEnableThenScans() {
        // With the adapter off and BLE reported missing, start shows the no-support toast and
        // still asks to enable Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        MainActivity main = startMain();
        assertEquals(app.getString(R.string.no_support_ble), toast());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Nothing is shown until the enable request returns.
        assertEquals(null, dialog());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // An OK result with the adapter now enabled makes the dialog appear.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertNotNull(dialog());
    }
}
