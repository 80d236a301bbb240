/*
 * Tests the two timers on the main screen's notifications tab: opening the tab asks the chair for
 * its timers, the chair's answer sets the toggles and time colours, and a time picked in the
 * dialog is shown, stored and, while its toggle is on, sent to the chair as a countdown. Before
 * each test the setup builds the main screen through mainWithChair and selects that tab.
 * countdowns runs an action and builds each message the app could have sent, one from the clock
 * before the action and one from after, because a second or minute may pass in between.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** The two timers (TimeFragment and BottomDialogView). */
public class TimerTest extends Harness {
    @Before
    public void timeScreen() {
        mainWithChair();
        ((BottomNavigationView) main.findViewById(R.id.bu_nav_view)).setSelectedItemId(R.id.navigation_notifications);
        idle(0);
    }

    /**
     * Minutes since midnight, e.g. 13:05 gives 785.
     */
    private static int minutesNow(Calendar now) {
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /** The two countdowns the app may have counted, whichever second the action fell in. */
    private interface Action {
        void run();
    }

    private static Set<String> countdowns(int target, String order, Action action) {
        Calendar before = Calendar.getInstance();
        action.run();
        Calendar after = Calendar.getInstance();
        Set<String> expected = new HashSet<>();
        for (Calendar now : new Calendar[]{before, after}) {
            // Minutes until the target, from 1 to 1440, turned into seconds less those already
            // gone this minute: target 800 at 13:05:20 gives (800 − 785 + 1439) % 1440 + 1 = 15
            // min, 900 − 20 = 880 s, written 00370; the current minute gives a whole day.
            int seconds = ((target - minutesNow(now) + 1439) % 1440 + 1) * 60 - now.get(Calendar.SECOND);
            // The order prefix is 011 while the toggle is on and 001 once it is turned off, as the
            // tests pass it.
            expected.add("{\"ts\":\"" + order + String.format("%05x", seconds) + "\"}");
        }
        return expected;
    }

    private static String text(int minutes) {
        // Locale.US keeps the expected text in ASCII digits.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private void pick(int minutes) {
        main.findViewById(R.id.cl_time_one).performClick();
        idle(0);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.tnp_hour)).setValue(minutes / 60);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.tnp_minute)).setValue(minutes % 60);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle(0);
    }

    @Test
    public void showingAsksTheChairAndItsAnswerSetsTheToggles() {
        assertEquals("{\"gts\":1}", lastSent(chair));
        chair.send(Configs.readClientUUID, "{\"gts\":\"0110\"}");
        idle(0);
        assertTrue(((SwitchButton) main.findViewById(R.id.iv_toggle_one)).isChecked());
        assertEquals(false, ((SwitchButton) main.findViewById(R.id.iv_toggle_two)).isChecked());
        assertEquals(app.getResources().getColor(R.color.colorTimeOn), ((TextView) main.findViewById(R.id.tv_time_one)).getCurrentTextColor());
        chair.send(Configs.readClientUUID, "{\"et\":0}");
        idle(0);
        assertEquals(false, ((SwitchButton) main.findViewById(R.id.iv_toggle_one)).isChecked());
        assertEquals(app.getResources().getColor(R.color.drawer_text_color), ((TextView) main.findViewById(R.id.tv_time_one)).getCurrentTextColor());
    }

    @Test
    public void pickedTimeIsShownStoredAndSentWhileItsToggleIsOn() {
        int target = (minutesNow(Calendar.getInstance()) + 10) % 1440;
        pick(target);
        assertEquals(text(target), ((TextView) main.findViewById(R.id.tv_time_one)).getText().toString());
        assertEquals(text(target), store().decodeString("one_time_text"));
        // Picking with the toggle off sends nothing: the last message is still the timer query.
        assertEquals("{\"gts\":1}", lastSent(chair));

        SwitchButton toggle = main.findViewById(R.id.iv_toggle_one);
        Set<String> on = countdowns(target, "011", toggle::performClick);
        assertTrue(on.contains(lastSent(chair)));
        // Ten minutes ahead gives 0 hours in the toast.
        assertTrue(toast().startsWith("The lights switch in 0 h"));
        Set<String> picked = countdowns(target, "011", () -> pick(target));
        assertTrue(picked.contains(lastSent(chair)));
        Set<String> off = countdowns(target, "001", toggle::performClick);
        assertTrue(off.contains(lastSent(chair)));
        assertEquals(app.getString(R.string.close_time_success), toast());
    }

    @Test
    public void countdownRunsAcrossMidnightForATimeAlreadyPastToday() {
        int target = (minutesNow(Calendar.getInstance()) + 1440 - 70) % 1440;
        pick(target);
        // Seventy minutes back is 1370 minutes ahead, 22 h 50 min, or 49 once the seconds already
        // gone are taken off.
        assertTrue(toast(), toast().matches("The lights switch in 22 h (50|49) min"));
        SwitchButton toggle = main.findViewById(R.id.iv_toggle_one);
        Set<String> on = countdowns(target, "011", toggle::performClick);
        assertTrue(on.contains(lastSent(chair)));
        // the current minute is a whole day away
        int now = minutesNow(Calendar.getInstance());
        // Picking the current minute counts a full day, not zero.
        Set<String> picked = countdowns(now, "011", () -> pick(now));
        assertTrue(picked.contains(lastSent(chair)));
        // Off, then on again below, which resends the same day-long countdown.
        toggle.performClick();
        Set<String> again = countdowns(now, "011", toggle::performClick);
        assertTrue(again.contains(lastSent(chair)));
    }
}
