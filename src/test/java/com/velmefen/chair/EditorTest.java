/*
 * Tests the mode colour editor. The mode number in the intent decides how many colour slots show
 * and which stored key is read and written. Save stores the colours, sends them as scene_data
 * after the mode data prefix, and closes the screen. Each test starts with a chair connected to
 * the main screen, so the send reaches it.
 */
package com.velmefen.chair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velmefen.chair.activity.AddColorActivity;
import com.velmefen.chair.manager.BluetoothManager;
import com.velmefen.chair.view.RainbowPalette;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The mode colour editor (AddColorActivity). */
public class EditorTest extends Harness {
    @Before
    public void connectedChair() {
        mainWithChair();
    }

    private AddColorActivity editor(int mode) {
        // Builds a fresh editor for the given mode and takes it through create, start and resume.
        return Robolectric.buildActivity(AddColorActivity.class,
                new Intent(app, AddColorActivity.class).putExtra(Configs.addColorIndex, mode)).setup().get();
    }

    private static int visibleSlots(AddColorActivity editor) {
        int visible = 0;
        for (int id : new int[]{R.id.iv_classic_one, R.id.iv_classic_two, R.id.iv_classic_three, R.id.iv_classic_four,
                R.id.iv_classic_five, R.id.iv_classic_six, R.id.iv_classic_seven}) {
            // Counts the seven swatch slots by visibility only; hidden slots still exist.
            visible += editor.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void threeColourEditorLoadsSetsAndSavesItsSlots() {
        // Three six-digit hex colours back to back: 112233, 445566 and 778899.
        store().encode("three_color_gradient", "112233445566778899");
        AddColorActivity editor = editor(1);
        assertEquals(3, visibleSlots(editor));
        // Slot two shows the middle stored colour, with an alpha of FF added.
        assertEquals(0xFF445566, editor.getTwoColor());
        editor.findViewById(R.id.iv_classic_two).performClick();
        RainbowPalette palette = editor.findViewById(R.id.rp);
        ColourTest.touch(palette, palette.getWidth() / 2f + 50, palette.getWidth() / 2f);
        editor.findViewById(R.id.iv_three).performClick();
        editor.findViewById(R.id.bt_save).performClick();
        // The first two slots change and the third keeps 778899. The sent data is the 0b3200
        // prefix set by Harness followed by the same 18 digits.
        assertEquals("0000ff00ff00778899", store().decodeString("three_color_gradient"));
        assertEquals("{\"scene_data\":\"0b32000000ff00ff00778899\"}", lastSent(chair));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void directionEditorSavesColourAndDirection() {
        store().encode("color_mode_meteor", "abcdef");
        store().encode("color_mode_meteordirection", 1);
        BluetoothManager.instance.setLastModeData("0d3201ffffff");
        AddColorActivity editor = editor(10);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.cl_classic).getVisibility());
        // The stored direction 1 checks the right button.
        assertEquals(R.id.right_rb, ((RadioGroup) editor.findViewById(R.id.rgoup)).getCheckedRadioButtonId());
        ((RadioButton) editor.findViewById(R.id.left_rb)).setChecked(true);
        editor.findViewById(R.id.bt_save).performClick();
        // Choosing left saves 0; the default of 5 tells a written 0 apart from a missing key.
        assertEquals(0, store().decodeInt("color_mode_meteordirection", 5));
        // 0d32 is kept from the last mode data, while its 01 and ffffff give way to the new
        // direction 00 and the stored abcdef.
        assertEquals("{\"scene_data\":\"0d3200abcdef\"}", lastSent(chair));
    }

    @Test
    public void sevenAndOneColourEditorsSaveTheirFormatsAndModesWithoutColoursSaveNothing() {
        AddColorActivity seven = editor(5);
        assertEquals(7, visibleSlots(seven));
        seven.findViewById(R.id.bt_save).performClick();
        // With nothing stored, the seven default colours are saved: 42 hex digits, 6 for each
        // colour.
        assertEquals("ff000000ff000000ffffff0000ffffff00ffffffff", store().decodeString("seven_color_breathing"));
        assertEquals("{\"scene_data\":\"0b3200ff000000ff000000ffffff0000ffffff00ffffffff\"}", lastSent(chair));

        AddColorActivity one = editor(6);
        assertEquals(1, visibleSlots(one));
        one.findViewById(R.id.iv_six).performClick();
        one.findViewById(R.id.bt_save).performClick();
        assertEquals("ff00ff", store().decodeString("one_color_strobe"));
        assertEquals("{\"scene_data\":\"0b3200ff00ff\"}", lastSent(chair));

        // Mode 9 has no colours: Save only closes the editor, and the chair gets no new message.
        int count = sent(chair).size();
        AddColorActivity none = editor(9);
        none.findViewById(R.id.bt_save).performClick();
        assertTrue(none.isFinishing());
        assertEquals(count, sent(chair).size());
    }
}
