/*
 * Tests the chair list in the main screen's drawer header: the start-up scan and its auto-connect,
 * the refresh scan dialog, hiding the list, tapping to connect or disconnect, reconnect timing
 * after a drop, and what a closed main screen does. The helpers lay out the RecyclerView so its
 * rows exist, read the adapter's device names, tap rows and read the latest dialog's message.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.Chair;
import com.clj.fastble.data.BleDevice;
import com.velmefen.chair.activity.MainActivity;
import com.velmefen.chair.adapter.BluetoothListAdapter;

import com.velmefen.chair.manager.BluetoothManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ChairListTest extends Harness {
    /**
     * Measures at 600 px wide and up to 2000 px tall, then lays out, so the RecyclerView binds
     * rows and findViewHolderForAdapterPosition can find them.
     */
    private static RecyclerView list(MainActivity main) {
        RecyclerView list = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.rv_drawer);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        return list;
    }

    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (BleDevice device : ((BluetoothListAdapter) list(main).getAdapter()).getData()) {
            names.add(device.getName());
        }
        return names;
    }

    private static void tapRow(MainActivity main, int row) {
        // Idling afterwards lets the click's posted work, such as the confirm dialog, run before
        // the caller checks.
        list(main).findViewHolderForAdapterPosition(row).itemView.performClick();
        idle(0);
    }

    private static boolean connected(Chair chair) {
        return BleManager.getInstance().isConnected(chair.getDevice());
    }

    /**
     * Throws when no AlertDialog is showing, because dialog() then returns null.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startupScanConnectsTheSavedChairAndListsItFirst() {
        Chair first = chairInRange("AD-1");
        Chair saved = chairInRange("AD-2");
        chairInRange("AD-3");
        // This chair advertises a different service UUID and has no read characteristic.
        Chair.putInRange("AD-4", "0000abcd-0000-1000-8000-00805f9b34fb", Configs.clientUUID);
        store().encode("bluetooth_name", "AD-2");
        MainActivity main = startMain();
        // Four chairs are in range, yet the toast counts 2 and the list shows only AD-2 and AD-1;
        // AD-3 and AD-4 stay out.
        assertTrue(ShadowToast.showedToast("Scan finished, found 2 chair(s)"));
        assertEquals("Connected: AD-2", toast());
        assertTrue(connected(saved));
        assertFalse(connected(first));
        // The connected chair is listed first, even though AD-1 was put in range earlier.
        assertEquals(List.of("AD-2", "AD-1"), names(main));
        // The row icon marks the connection: mobile for the connected row, gray_mob for the other.
        assertEquals(R.drawable.mobile, icon(main, 0));
        assertEquals(R.drawable.gray_mob, icon(main, 1));
        BluetoothManager.instance.sendData("{}");
        assertEquals(List.of("{}"), sent(saved));
    }

    private static int icon(MainActivity main, int row) {
        ImageView icon = list(main).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_arrow);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutASavedNameTheFirstChairIsConnectedAndItsNameSaved() {
        chairInRange("XY-0");
        Chair first = chairInRange("AD-1");
        chairInRange("AD-2");
        MainActivity main = startMain();
        // XY-0 counts toward the 3 found but is neither connected nor listed; the first AD chair
        // is both connected and listed.
        assertTrue(ShadowToast.showedToast("Scan finished, found 3 chair(s)"));
        assertTrue(connected(first));
        assertEquals("AD-1", store().decodeString("bluetooth_name"));
        assertEquals(List.of("AD-1", "AD-2"), names(main));
    }

    @Test
    public void refreshNamesEachChairAndStopEndsTheScan() {
        MainActivity main = startMain();
        assertTrue(ShadowToast.showedToast("Scan finished, found 0 chair(s)"));
        assertEquals(List.of(), names(main));
        chairInRange("AD-1");
        chairInRange("AD-2");
        main.findViewById(R.id.ll_refresh).performClick();
        // Refresh opens a scan dialog. After one idle the dialog names the last chair found, and
        // its negative button ends the scan with the count toast.
        assertEquals(app.getString(R.string.start_scan_ble), message());
        idle(0);
        assertEquals("Found: AD-2", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Scan finished, found 2 chair(s)", toast());
        assertEquals(List.of("AD-1", "AD-2"), names(main));
        // Refreshing only lists chairs; none of them gets connected.
        assertTrue(BleManager.getInstance().getAllConnectedDevice().isEmpty());
    }

    @Test
    public void arrowHidesAndShowsTheList() {
        MainActivity main = startMain();
        View arrow = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ib_arrow);
        arrow.performClick();
        // Each tap on the arrow flips the list between GONE and VISIBLE; arrow_up is the arrow's
        // background while the list is hidden.
        assertEquals(View.GONE, list(main).getVisibility());
        assertEquals(R.drawable.arrow_up, shadowOf(arrow.getBackground()).getCreatedFromResId());
        arrow.performClick();
        assertEquals(View.VISIBLE, list(main).getVisibility());
    }

    @Test
    public void tapConnectsAnotherChairOrDisconnectsAndForgetsIt() {
        Chair first = chairInRange("AD-1");
        Chair second = chairInRange("AD-2");
        MainActivity main = startMain();
        tapRow(main, 1);
        // Tapping a row that is not connected asks whether to connect. Confirming drops AD-1,
        // connects AD-2 and moves AD-2 to the top.
        assertEquals(app.getString(R.string.is_connect), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(connected(first));
        assertTrue(connected(second));
        assertEquals(List.of("AD-2", "AD-1"), names(main));
        tapRow(main, 0);
        // Tapping the connected row asks whether to disconnect. Confirming also removes the saved
        // name, and 30 s of idling shows that no reconnect follows.
        assertEquals(app.getString(R.string.is_disconnect), message());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(connected(second));
        assertEquals(null, store().decodeString("bluetooth_name"));
        assertEquals("AD-2 disconnected", toast());
        idle(30000);
        assertTrue(BleManager.getInstance().getAllConnectedDevice().isEmpty());
    }

    @Test
    public void droppedChairIsRetriedAfterTwoSecondsThenEveryFiveWhileItFails() {
        Chair chair = chairInRange("AD-1");
        startMain();
        chair.leave();
        idle(0);
        assertEquals("AD-1 disconnected", toast());
        chair.comeBack();
        // The retry fires 2000 ms after the drop, so at 1999 ms the chair is still not connected
        // and 1 ms later it is.
        idle(1999);
        assertFalse(connected(chair));
        idle(1);
        assertTrue(connected(chair));

        chair.leave();
        // tries at 2 s, the radio's two retries at 7 s and 12 s fail, then the app's at 17 s
        idle(13000);
        chair.comeBack();
        // 13000 + 3999 = 16999 ms, just before the 17 s try; the next 100 ms passes that try.
        idle(3999);
        assertFalse(connected(chair));
        idle(100);
        assertTrue(connected(chair));
    }

    @Test
    public void aClosedMainScreenConnectsNothingMoreAndLetsGoOfItsChair() {
        Chair chair = chairInRange("AD-1");
        startMain();
        // With the chair disconnected and its name forgotten, the next screen must scan and
        // auto-connect by itself.
        BleManager.getInstance().disconnect(chair.getDevice());
        store().remove("bluetooth_name");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // This screen is destroyed before its scan ends, so after SCAN_TIME nothing is connected.
        screen.pause().stop().destroy();
        idle(BleManager.SCAN_TIME);
        assertFalse(connected(chair));
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle(BleManager.SCAN_TIME);
        // A screen left open finishes its scan and connects the only chair; destroying that screen
        // disconnects the chair.
        assertTrue(connected(chair));
        screen.pause().stop().destroy();
        idle(0);
        assertFalse(connected(chair));
    }
}
