/*
 * Checks start-up with the plain Robolectric runner: Utils returns Robolectric's Application, MMKV
 * gives a default instance, and the splash screen opens LoginActivity and finishes after two
 * seconds of main-looper time.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.tencent.mmkv.MMKV;
import com.velmefen.chair.activity.LoginActivity;
import com.velmefen.chair.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appIsSetUpAndTheSplashOpensLoginAfterTwoSeconds() {
        assertSame(RuntimeEnvironment.getApplication(), Utils.getApp());
        assertNotNull(MMKV.defaultMMKV());
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // 1999 ms is one short of the delay, so nothing may have started yet; the extra 1 ms below
        // brings the total to 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
