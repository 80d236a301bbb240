/*
 * Walks the app's chain of screens in one Robolectric test, starting at WelcomeActivity and ending
 * at the first screen that starts nothing within two seconds of main-looper time. Each step shows
 * the current screen, advances the looper, and builds the next activity from the intent the screen
 * started. Native graphics mode is what lets drawing the decor view into a bitmap produce real
 * pixels for the saved images.
 */
package com.velmefen.chair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmefen.chair.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the Android system's part in Robolectric. It launches the launcher activity,
 * lets the main looper run, follows each activity started, and for each screen prints its name
 * and visible texts and saves target/&lt;Activity&gt;.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.setupActivity(WelcomeActivity.class);
        while (screen != null) {
            show(screen);
            // This runs delayed main-looper tasks due within two seconds; a screen whose next
            // start is posted later ends the walk, because no started intent is queued yet.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Robolectric hands back and removes the first queued started intent, so if a screen
            // starts several activities only the first is followed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Only explicit intents can be followed: the component's class name is loaded by
            // reflection and asSubclass throws if it is not an Activity.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
        // The bitmap takes the decor view's laid-out size from setup(); a width or height of zero
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so the target folder must exist before the
        // run.
        try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible or gone view is skipped together with its whole subtree, so texts inside a
        // hidden container never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each non-empty one is appended as " [text]" in depth-first
        // order, parents before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
