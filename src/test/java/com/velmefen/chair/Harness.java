/*
 * Base class for the Robolectric tests. Before each test it resets the default EventBus, calls
 * Chair.reset, enables the Bluetooth adapter, and resets BluetoothManager's device and mode
 * values. Its helpers advance the paused main looper, place chairs in range, read what a chair
 * received, and find the latest toast or dialog. Tests usually call startMain or mainWithChair
 * first, because a chair receives data only once a main screen has connected it.
 */
package com.velmefen.chair;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.clj.fastble.BleManager;
import com.clj.fastble.Chair;
import com.velmefen.chair.activity.MainActivity;
import com.velmefen.chair.manager.BluetoothManager;
import com.velmefen.chair.service.AudioRecorderService;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Shared test set-up: a fresh world (no chair, no subscribers, a new manager state) per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected App app;
    protected Chair chair;
    protected MainActivity main;

    @Before
    public void freshWorld() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // Clearing the static default instance makes the next getDefault build a new bus, which
        // drops subscribers left by earlier tests.
        setField(EventBus.class, null, "defaultInstance", null);
        Chair.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothManager manager = BluetoothManager.instance;
        // With no current device, sends are dropped until a main screen connects a chair.
        setField(BluetoothManager.class, manager, "currentBle", null);
        // Tests rely on these starting values; for example, brightness 100 sends swatch colours
        // undimmed, and the switch starts on.
        manager.setLastModeData("0b3200");
        manager.setBrightness(100);
        manager.setSpeed(50);
        manager.setSwitch(true);
    }

    static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        // A null target sets a static field, as is done for EventBus.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object getField(Object target, String name) throws Exception {
        // Looks only at fields declared by the target's own runtime class, not at inherited
        // fields.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void idle(long millis) {
        // Runs every main-looper task that falls due within the next millis; 0 runs only the tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Chair chairInRange(String name) {
        return Chair.putInRange(name, Configs.serviceUUID, Configs.readClientUUID, Configs.clientUUID);
    }

    static MMKV store() {
        return MMKV.defaultMMKV();
    }

    /** What the chair received on fff2, the data characteristic. */
    static List<String> sent(Chair chair) {
        idle(0);
        return chair.received(Configs.clientUUID);
    }

    static String lastSent(Chair chair) {
        List<String> sent = sent(chair);
        // Null when the chair has received nothing yet.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is an AlertDialog that is showing, in which case press
        // throws.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    /** The recording service, created and bound as the system would when the app asks for it. */
    ServiceController<AudioRecorderService> recorder() {
        ServiceController<AudioRecorderService> service = Robolectric.buildService(AudioRecorderService.class).create();
        // Registering the binder lets bindService connect straight to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioRecorderService.class), service.get().onBind(null));
        return service;
    }

    /** A chair in range, and the main screen connected to it. */
    void mainWithChair() {
        chair = chairInRange("AD-1");
        main = startMain();
    }

    /** Main screen with location granted, after the start-up scan and its auto-connect. */
    MainActivity startMain() {
        // Granted before launch, so the screen finds location allowed from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle(BleManager.SCAN_TIME);
        return main;
    }
}
