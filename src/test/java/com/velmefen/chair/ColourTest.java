/*
 * Tests the colour page of a main screen connected to a chair. Swatches send their colour scaled
 * by the stored brightness. The on/off switch sends its state and mirrors the chair's. The page
 * resends the stored colour when its tab is shown again, and the ring palette maps touch angles to
 * colours. drag and touch work the widgets, then idle so the sends reach the chair.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.velmefen.chair.view.RainbowPalette;

import org.junit.Before;
import org.junit.Test;

/** The colour page (ModeColorFragment) and the palette. */
public class ColourTest extends Harness {
    @Before
    public void mainScreenWithAChair() {
        mainWithChair();
    }

    static void drag(SeekBar bar, int progress) {
        // Calls the listener's start and stop callbacks around setProgress, as a finger drag
        // would, because setProgress alone calls neither of them.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        idle(0);
    }

    static void touch(RainbowPalette palette, float x, float y) {
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    @Test
    public void swatchSendsItsColourDimmedByTheSavedBrightness() {
        main.findViewById(R.id.iv_classic_two).performClick();
        assertEquals("{\"color\":\"00ff00\"}", lastSent(chair));
        drag(main.findViewById(R.id.sb), 50);
        assertEquals(50, store().decodeInt("brightness_data"));
        // At brightness 50 each channel becomes 255 × 50 / 100 = 127.5, which rounds to 128, or
        // 0x80.
        assertEquals("{\"color\":\"008000\"}", lastSent(chair));
        drag(main.findViewById(R.id.sb), 0);
        assertEquals("Brightness: 1", ((TextView) main.findViewById(R.id.tv_progress)).getText().toString());
        // Progress 0 counts as brightness 1: 255 × 1 / 100 = 2.55, which rounds to 3. The saved
        // colour stays undimmed.
        assertEquals("{\"color\":\"000300\"}", lastSent(chair));
        assertEquals(0xFF00FF00, store().decodeInt("color_data"));
    }

    @Test
    public void switchSendsItsStateAndFollowsTheChair() {
        SwitchButton button = main.findViewById(R.id.switch_button);
        button.performClick();
        // Harness starts with the switch on, so one click turns it off.
        assertEquals("{\"switch\":false}", lastSent(chair));
        chair.send(Configs.readClientUUID, "{\"switch\":true}");
        idle(0);
        assertEquals(true, button.isChecked());
    }

    @Test
    public void storedColourIsResentWhenThePageIsShownAgain() {
        main.findViewById(R.id.iv_classic_three).performClick();
        ((RadioButton) main.findViewById(R.id.rb_mode)).setChecked(true);
        idle(1000);
        ((RadioButton) main.findViewById(R.id.rb_color)).setChecked(true);
        // The resend arrives more than 190 ms and at most 250 ms after the colour tab is checked.
        idle(190);
        assertFalse("{\"color\":\"0000ff\"}".equals(lastSent(chair)));
        idle(60);
        assertEquals("{\"color\":\"0000ff\"}", lastSent(chair));
    }

    @Test
    public void paletteGivesTheRingColourAtTheTouchedAngle() {
        RainbowPalette palette = main.findViewById(R.id.rp);
        float centre = palette.getWidth() / 2f;
        // The offsets are in screen coordinates, where y grows downward: right of, below, left of,
        // above and lower right of the centre, 50 px per axis.
        float[][] touches = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}};
        String[] colours = {"00ff00", "0080ff", "ff00ff", "ff8000", "00ffbf"};
        for (int i = 0; i < touches.length; i++) {
            touch(palette, centre + 50 * touches[i][0], centre + 50 * touches[i][1]);
            assertEquals("{\"color\":\"" + colours[i] + "\"}", lastSent(chair));
        }
        RainbowPalette made = new RainbowPalette(main);
        // measure(0, 0) passes two UNSPECIFIED specs of size 0, which leaves the size to the
        // view's own onMeasure.
        made.measure(0, 0);
        made.draw(new Canvas(Bitmap.createBitmap(made.getMeasuredWidth(), made.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(Color.RED, made.getCurrentColor());
    }
}
