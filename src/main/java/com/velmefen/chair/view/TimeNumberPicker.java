/*
 * Styles a NumberPicker's children as they are added: focus on its descendants is blocked, the
 * picker itself takes focus, and any EditText child gets size-20 text in a fixed color.
 * setDividerColor reaches the picker's private selection divider by reflection and swaps in a
 * plain color drawable.
 */
package com.velmefen.chair.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class TimeNumberPicker extends NumberPicker {

    public TimeNumberPicker(Context context) {
        super(context);
    }

    public TimeNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The framework's one- and two-argument addView overloads end in this one, so every added
        // child passes through setNumberPicker.
        super.addView(child, index, params);
        setNumberPicker(child);
    }

    /**
     * Blocking descendant focus keeps the inner text field from taking focus; calling this once
     * per child just sets the same flags again.
     */
    public void setNumberPicker(View child) {
        //阻止子控件获取焦点
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if (child instanceof EditText) {
            ((EditText) child).setTextSize(20);
            ((EditText) child).setTextColor(Color.parseColor("#00DFBB"));
        }
    }


    public void setDividerColor(NumberPicker picker, int color) {

        // Scans the fields declared by NumberPicker itself; if none is named mSelectionDivider,
        // nothing changes. The target is the picker passed in, which need not be this one.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields) {

            if (pf.getName().equals("mSelectionDivider")) {

                pf.setAccessible(true);

                try {

                    ColorDrawable colorDrawable = new ColorDrawable(color);

                    // A failure here is printed and swallowed, so the old divider stays in place.
                    pf.set(picker, colorDrawable);

                } catch (IllegalArgumentException e) {

                    e.printStackTrace();

                } catch (Resources.NotFoundException e) {

                    e.printStackTrace();

                } catch (IllegalAccessException e) {

                    e.printStackTrace();

                }

                break;

            }

        }

    }
}
