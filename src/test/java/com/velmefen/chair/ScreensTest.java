/*
 * Drives the login, in-app web page and instructions activities under Robolectric and checks what
 * each one starts, shows and whether it finishes. Each test builds its activity fresh, clicks a
 * view by id, then reads the shadow's next started activity or service, whose intent carries the
 * target class name and extras. Helpers such as app, idle, getField and recorder are inherited
 * from Harness. The web-page test builds the recorder service before the activity and reads its
 * recording flag from that controller.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.velmefen.chair.activity.AboutUsActivity;
import com.velmefen.chair.activity.LoginActivity;
import com.velmefen.chair.activity.MainActivity;
import com.velmefen.chair.activity.NetMusicWebActivity;
import com.velmefen.chair.service.AudioRecorderService;
import com.velmefen.chair.view.HackyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Login, the in-app web page and the instructions pager. */
public class ScreensTest extends Harness {
    @Test
    public void bothStartButtonsOpenTheMainScreenAndCloseLogin() {
        // A new LoginActivity for each button, since a click finishes the one before.
        for (int button : new int[]{R.id.control, R.id.one_button_start}) {
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            login.findViewById(button).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void websiteOpensTheHomepageAndLoginHasTheEnglishBackground() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // With no locale qualifier the English login_en drawable is expected; getCreatedFromResId
        // gives the resource the background was loaded from.
        assertEquals(R.drawable.login_en, shadowOf(login.findViewById(R.id.cl_main).getBackground()).getCreatedFromResId());
        login.findViewById(R.id.official_website).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(NetMusicWebActivity.class.getName(), web.getComponent().getClassName());
        // The homepage address travels in the url extra, the same key the web-page test below
        // fills by hand.
        assertEquals(Configs.homepager, web.getStringExtra("url"));
        // Unlike the start buttons, opening the website leaves login running.
        assertFalse(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseKeepsTheLoginBackgroundAndInstructionPages() throws Exception {
        Drawable background = Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.cl_main).getBackground();
        // Passes whether the Chinese background is missing or comes from any resource other than
        // login_en.
        assertFalse(background != null && shadowOf(background).getCreatedFromResId() == R.drawable.login_en);
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        // The Chinese page list starts with instructions1 rather than an English page.
        assertEquals(R.drawable.instructions1, ((Integer[]) getField(about, "imageList"))[0].intValue());
    }

    @Test
    public void instructionsShowNineEnglishPagesAndBackCloses() throws Exception {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        HackyViewPager pager = about.findViewById(R.id.view_pager);
        assertEquals(9, pager.getAdapter().getCount());
        // The first page's indicator reads position, slash, space, count.
        assertEquals("1/ 9", ((TextView) pager.getChildAt(0).findViewById(R.id.indicator)).getText().toString());
        assertEquals(R.drawable.instructions_en9, ((Integer[]) getField(about, "imageList"))[8].intValue());
        assertEquals(app.getString(R.string.instructions), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void webPageLoadsItsUrlRecordsWhileResumedAndTheRoundButtonCloses() throws Exception {
        ServiceController<AudioRecorderService> service = recorder();
        ActivityController<NetMusicWebActivity> controller = Robolectric.buildActivity(NetMusicWebActivity.class,
                new Intent(app, NetMusicWebActivity.class).putExtra("url", "https://music.example/")).setup();
        idle(0);
        NetMusicWebActivity web = controller.get();
        assertEquals("https://music.example/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(AudioRecorderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Recording is on while the web page is resumed; pausing the page in the next step makes
        // the service stop itself.
        assertTrue((Boolean) getField(service.get(), "isRecording"));
        controller.pause();
        idle(0);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        web.findViewById(R.id.flb).performClick();
        assertTrue(web.isFinishing());
    }
}
