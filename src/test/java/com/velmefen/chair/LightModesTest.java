/*
 * Exercises the mode screen's inner pages with the main screen and the chair from Harness set up
 * before each test. Each test checks a radio-button tab, takes the child page that became visible,
 * then drives its views: wheel touches, slider drags, clicks, and private calls through
 * reflection. Results are checked as the exact JSON last sent to the chair, values kept in the
 * key-value store, and the index extra on intents that open the colour editor.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.velmefen.chair.activity.AddColorActivity;
import com.velmefen.chair.fragment.ModeColorFragment;
import com.velmefen.chair.fragment.ModeCustomizeFragment;
import com.velmefen.chair.fragment.ModeModeFragment;
import com.velmefen.chair.manager.BluetoothManager;
import com.velmefen.chair.view.PickerScrollView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;

/** The mode screen's tabs, the light modes page and the presets page. */
public class LightModesTest extends Harness {
    @Before
    public void mainScreenWithAChair() {
        mainWithChair();
    }

    /**
     * Checking the radio button switches the inner page; after the looper idles, the child
     * fragments of top-level fragment 0 are searched for a visible one of the wanted type, and
     * null is returned when there is none.
     */
    private Fragment tab(int button, Class<?> type) {
        ((RadioButton) main.findViewById(button)).setChecked(true);
        idle(0);
        for (Fragment page : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.isVisible()) {
                return page;
            }
        }
        return null;
    }

    /**
     * Wraps a mode string as the scene_data JSON, e.g. frame("0b1000") gives
     * {"scene_data":"0b1000"}.
     */
    private String frame(String mode) {
        return "{\"scene_data\":\"" + mode + "\"}";
    }

    @Test
    public void savedModeIsRestoredAndSentOnOpenAndTheWheelSendsThePickedMode() throws Exception {
        // Mode 2 and speed 16 are stored before the page opens, so the frame expected on opening
        // comes from these restored values.
        store().encode("currentMode", 2);
        store().encode("mode_speed_data", 16);
        View page = tab(R.id.rb_mode, ModeModeFragment.class).getView();
        assertEquals(frame("041000ff000000ff000000ffffff0000ffffff00ffffffff"), lastSent(chair));
        PickerScrollView wheel = page.findViewById(R.id.psv);
        // A drag from y=100 to y=70 moves the wheel 30 pixels up, which the test expects to select
        // mode 3.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 70, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 70, 0));
        // The frame may arrive after the touch events return, so this polls up to 100 times at 20
        // ms, about two seconds, before asserting.
        for (int i = 0; i < 100 && !frame("051000ff0000").equals(lastSent(chair)); i++) {
            Thread.sleep(20);
        }
        assertEquals(frame("051000ff0000"), lastSent(chair));
        assertEquals(3, store().decodeInt("currentMode"));
        // Each slider drag resends the whole scene frame with the new value, as the literal
        // expectations show.
        ColourTest.drag(page.findViewById(R.id.sb), 50);
        assertEquals(frame("051000800000"), lastSent(chair));
        ColourTest.drag(page.findViewById(R.id.sb_brightness), 60);
        assertEquals(frame("053c00800000"), lastSent(chair));
        // Turning the switch off sends a separate switch message instead of a scene frame.
        page.findViewById(R.id.switch_button).performClick();
        assertEquals("{\"switch\":false}", lastSent(chair));
        page.findViewById(R.id.tv_edit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddColorActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the currently selected mode, 3, under Configs.addColorIndex.
        assertEquals(3, edit.getIntExtra(Configs.addColorIndex, -1));
        // Selecting by label looks up the text at index 5 of the modes array, so the wheel must
        // map a label back to its position.
        wheel.setSelected(app.getResources().getStringArray(R.array.modes)[5]);
        assertEquals(5, wheel.getSelectPosition());
    }

    @Test
    public void modesPageSwitchFollowsTheChair() {
        View page = tab(R.id.rb_mode, ModeModeFragment.class).getView();
        // A switch-off message arriving from the chair must uncheck the page's switch without any
        // touch on the page.
        chair.send(Configs.readClientUUID, "{\"switch\":false}");
        idle(0);
        assertFalse(((SwitchButton) page.findViewById(R.id.switch_button)).isChecked());
    }

    @Test
    public void eachKindOfModeBuildsItsFrame() throws Exception {
        ModeModeFragment page = (ModeModeFragment) tab(R.id.rb_mode, ModeModeFragment.class);
        // sendData(int) is private, so it is called through reflection with access forced on.
        Method send = ModeModeFragment.class.getDeclaredMethod("sendData", int.class);
        send.setAccessible(true);
        // Brightness 50, speed 16 and the trailing colour and direction are set once; every
        // expected frame below is built from these values.
        BluetoothManager.instance.setBrightness(50);
        BluetoothManager.instance.setSpeed(16);
        store().encode("color_mode_trailing", "123456");
        store().encode("color_mode_trailingdirection", 1);
        // Each row pairs a mode index with its exact frame, which must also become
        // BluetoothManager's last mode data.
        Object[][] cases = {
                {0, "021000800000"},
                {4, "061000800000008000000080"},
                {8, "0a1000800000008000000080808000008080800080808080"},
                {9, "0b1000"},
                {12, "0f1000"},
                {10, "0d1000ffffff"},
                {13, "101001123456"},
        };
        for (Object[] c : cases) {
            send.invoke(page, c[0]);
            assertEquals(frame((String) c[1]), lastSent(chair));
            assertEquals(c[1], BluetoothManager.instance.getLastModeData());
            int editVisibility = page.getView().findViewById(R.id.tv_edit).getVisibility();
            // Modes 9 and 12 hide the edit link; every other listed mode shows it.
            assertEquals((int) c[0] == 9 || (int) c[0] == 12 ? View.GONE : View.VISIBLE, editVisibility);
        }
    }

    @Test
    public void screenTabsSwitchAndShowingResendsTheColourOrTheLastFrame() {
        Fragment presets = tab(R.id.rb_customize, ModeCustomizeFragment.class);
        assertTrue(presets != null);
        BottomNavigationView tabs = main.findViewById(R.id.bu_nav_view);
        // Leaving the home tab and coming back re-shows the mode screen; with the presets page
        // current, the last frame is sent again.
        tabs.setSelectedItemId(R.id.navigation_notifications);
        tabs.setSelectedItemId(R.id.navigation_home);
        idle(250);
        assertEquals(frame("0b3200"), lastSent(chair));
        tab(R.id.rb_color, ModeColorFragment.class);
        idle(250);
        // With the colour page current, the same round trip sends the app's default colour, set
        // here to 123456, instead of a scene frame.
        app.setDefaultColor("123456");
        tabs.setSelectedItemId(R.id.navigation_notifications);
        tabs.setSelectedItemId(R.id.navigation_home);
        idle(250);
        assertTrue(sent(chair).contains("{\"color\":\"123456\"}"));
    }

    @Test
    public void eachPresetSlotOpensTheEditorWithItsIndex() {
        View presets = tab(R.id.rb_customize, ModeCustomizeFragment.class).getView();
        // The 25 slot ids are built as iv_<row>_<slot>: i / 5 picks the row and i % 5 the slot,
        // e.g. i = 7 gives iv_more_color_three, which must open the editor with index 8.
        String[] rows = {"single_color", "more_color", "more_jumping_color", "more_strobe_flash_color", "colorful_color"};
        String[] slots = {"one", "two", "three", "four", "five"};
        for (int i = 0; i < 25; i++) {
            int id = app.getResources().getIdentifier("iv_" + rows[i / 5] + "_" + slots[i % 5], "id", app.getPackageName());
            presets.findViewById(id).performClick();
            // Slots are numbered from 1, so slot i passes i + 1.
            assertEquals(i + 1, shadowOf(main).getNextStartedActivity().getIntExtra(Configs.addColorIndex, -1));
        }
    }
}
