/*
 * Tests the main activity's shell: the right drawer's header rows and the settings menu item,
 * bottom tabs that hide and re-show the same fragment instances with their inner state, and the
 * back button. Back first closes an open drawer; after that, a press shows an exit tip and saves
 * brightness and speed, and only a second press within 1200 ms finishes the activity. Drawer state
 * is read through drawerOpen, because the slide moves only when the window is drawn.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RadioButton;

import com.velmefen.chair.activity.AboutUsActivity;
import com.velmefen.chair.activity.MainActivity;
import com.velmefen.chair.activity.NetMusicWebActivity;
import com.velmefen.chair.fragment.ModeFragment;
import com.velmefen.chair.fragment.ModeModeFragment;
import com.velmefen.chair.fragment.MusicFragment;
import com.velmefen.chair.manager.BluetoothManager;

import org.junit.Test;

public class MainScreenTest extends Harness {
    /** Lets the drawer's slide finish: it moves when the screen is drawn. */
    private static boolean drawerOpen(MainActivity main, int gravity) {
        // Advancing a second of looper time lets the slide animation's tasks run; the forced draw
        // then applies the new offset, and idle(0) runs whatever that draw posted.
        idle(1000);
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(0);
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(gravity);
    }

    @Test
    public void rightDrawerRowsAndMenu() {
        MainActivity main = startMain();
        NavigationView right = main.findViewById(R.id.nav_view_right);
        // Header rows live in header view 0 of the right NavigationView, not in its menu.
        right.getHeaderView(0).findViewById(R.id.rl_instructions).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        right.getHeaderView(0).findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(NetMusicWebActivity.class.getName(), about.getComponent().getClassName());
        // The about row opens the web screen with the vendor address in the "url" extra.
        assertEquals("https://www.vendor.example/", about.getStringExtra("url"));
        right.getHeaderView(0).findViewById(R.id.rl_version).performClick();
        // The version row shows a toast instead of opening a screen.
        assertEquals("Version: 1.0", toast());

        // The settings menu item opens the end-side drawer, the one on the right.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertTrue(drawerOpen(main, GravityCompat.END));
    }

    @Test
    public void bottomTabsSwitchScreensAndKeepTheirState() {
        MainActivity main = startMain();
        BottomNavigationView tabs = main.findViewById(R.id.bu_nav_view);
        // Fragment 0 is the mode screen; fragment 1, the music screen, exists only once its tab
        // has been selected.
        Fragment mode = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(mode instanceof ModeFragment);
        ((RadioButton) main.findViewById(R.id.rb_mode)).setChecked(true);
        idle(0);
        tabs.setSelectedItemId(R.id.navigation_dashboard);
        idle(0);
        // Switching tabs hides the mode screen instead of removing it, which is why the same
        // instance can be checked later.
        assertTrue(mode.isHidden());
        Fragment music = main.getSupportFragmentManager().getFragments().get(1);
        assertTrue(music instanceof MusicFragment && music.isVisible());
        tabs.setSelectedItemId(R.id.navigation_notifications);
        tabs.setSelectedItemId(R.id.navigation_home);
        idle(0);
        // assertSame shows the home tab's fragment was kept, not recreated, and its child at index
        // 1 being ModeModeFragment shows the inner tab chosen earlier survived.
        assertSame(mode, main.getSupportFragmentManager().getFragments().get(0));
        assertTrue(mode.isVisible() && music.isHidden());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_mode)).isChecked());
        assertTrue(mode.getChildFragmentManager().getFragments().get(1) instanceof ModeModeFragment);
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithin1200ms() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.iv_left_menu).performClick();
        assertTrue(drawerOpen(main, GravityCompat.START));
        main.onBackPressed();
        assertFalse(drawerOpen(main, GravityCompat.START));
        assertFalse(main.isFinishing());

        // These values are set so the first press after the drawer closed can be seen saving them
        // to the store.
        BluetoothManager.instance.setBrightness(40);
        BluetoothManager.instance.setSpeed(70);
        main.onBackPressed();
        assertEquals(app.getString(R.string.click_exit_app_tips), toast());
        assertEquals(40, store().decodeInt("mode_brightness_data"));
        assertEquals(70, store().decodeInt("mode_speed_data"));
        // Sleeping 1300 ms, past the 1200 ms window, makes the next press count as a new first
        // press; only the immediate press after it finishes.
        Thread.sleep(1300);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
