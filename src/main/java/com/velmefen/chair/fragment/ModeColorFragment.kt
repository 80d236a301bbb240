/*
 * Lets the user pick a light colour and a brightness, then sends the result as JSON through
 * BluetoothManager. The colour comes from the RainbowPalette, from one of seven preset buttons or
 * from the saved colour. Every colour path ends in setColor, which replaces the colour's HSV value
 * with brightness/100 before sending. The unscaled colour and the brightness are saved in MMKV
 * under "color_data" and "brightness_data" and restored in initData. The on/off switch mirrors
 * BluetoothManager.instance.switch and SwitchEvent posts, and a click on it sends {"switch": ...}.
 * EventBus registration happens in initData and is undone in onDestroy.
 */
package com.velmefen.chair.fragment

import android.graphics.Color
import android.support.v7.widget.AppCompatSeekBar
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.kyleduo.switchbutton.SwitchButton
import com.velmefen.chair.App
import com.velmefen.chair.R
import com.velmefen.chair.evet.Event
import com.velmefen.chair.evet.SwitchEvent
import com.velmefen.chair.manager.BluetoothManager
import com.velmefen.chair.view.RainbowPalette
import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class ModeColorFragment : BaseFragment() {

    //亮度 最小为1
    private var brightness = 100
    /**
     * Scratch HSV buffer reused by setColor. colorToHSV overwrites all three entries on each call,
     * so nothing carries over between colours.
     */
    private val mHSVColor = FloatArray(3)
    /**
     * Preset colours indexed 0 to 6, tied to iv_classic_one through iv_classic_seven by
     * sendClassicData.
     */
    private val classicColor = intArrayOf(
        Color.RED,
        Color.GREEN,
        Color.BLUE,
        Color.YELLOW,
        Color.CYAN,
        Color.MAGENTA,
        Color.WHITE
    )
    /**
     * Last colour passed to setColor, kept without brightness scaling. Brightness is applied only
     * at send time, so a later brightness change rescales the original hue and saturation.
     */
    private var currentColor = Color.RED

    /**
     * Delivered only while registered, between initData and onDestroy. It only sets the widget,
     * and setting isChecked does not run the click listener, so no switch JSON is sent back.
     */
    @Subscribe
    fun switchEvent(event: SwitchEvent) {
        val switchButton = requireView().findViewById<SwitchButton>(R.id.switch_button)
        switchButton.isChecked = event.switch
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun initData(view: View) {
        EventBus.getDefault().register(this)
        // Restore the saved colour and brightness, falling back to red and 100 when nothing is
        // stored.
        currentColor = MMKV.defaultMMKV().decodeInt("color_data", Color.RED)
        brightness = MMKV.defaultMMKV().decodeInt("brightness_data", 100)
        val sb = requireView().findViewById<AppCompatSeekBar>(R.id.sb)
        sb.progress = brightness
        val tvProgress = requireView().findViewById<TextView>(R.id.tv_progress)
        tvProgress.text = getString(R.string.brightness) + "$brightness"
        val switchButton = requireView().findViewById<SwitchButton>(R.id.switch_button)
        // Initial switch state comes from BluetoothManager; later changes arrive through
        // switchEvent.
        switchButton.isChecked = BluetoothManager.instance.switch
        requireView().findViewById<AppCompatSeekBar>(R.id.sb)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // While dragging, this only updates the field and label, and sends nothing. A
                // progress of 0 is shown and stored as 1, so the HSV value used by setColor never
                // becomes 0.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (progress > 0) {
                        brightness = seekBar.progress
                        requireView().findViewById<TextView>(R.id.tv_progress)
                            .text = getString(R.string.brightness) + "$brightness"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_progress)
                            .text = getString(R.string.brightness) + "1"
                        brightness = 1
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                // On release, this applies the same clamp, persists brightness and resends
                // currentColor so the new level takes effect. For example, releasing at 0 stores
                // and sends with brightness 1.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    if (seekBar.progress > 0) {
                        brightness = seekBar.progress
                        requireView().findViewById<TextView>(R.id.tv_progress)
                            .text = getString(R.string.brightness) + "$brightness"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_progress)
                            .text = getString(R.string.brightness) + "1"
                        brightness = 1
                    }
                    MMKV.defaultMMKV().encode("brightness_data", brightness)
                    //设置颜色
                    setColor(currentColor)
                }
            })

        requireView().findViewById<RainbowPalette>(R.id.rp)
            .setOnChangeListener(object : RainbowPalette.ColorChangeListener {
                // Each palette change is sent at once; action and degree are not used.
                override fun onColorChangeListener(color: Int, action: Int, degree: Double) {
                    LogUtils.e(color)
                    setColor(color)
                }
            })
        // Sends the switch's checked state as read when the click listener runs, e.g.
        // {"switch":true}.
        requireView().findViewById<SwitchButton>(R.id.switch_button).setOnClickListener {
            val json = JSONObject()
            json.put("switch", requireView().findViewById<SwitchButton>(R.id.switch_button).isChecked)
            BluetoothManager.instance.sendData(json.toString())
        }
        requireView().findViewById<ImageView>(R.id.iv_classic_one).setOnClickListener {
            sendClassicData(0)
        }
        requireView().findViewById<ImageView>(R.id.iv_classic_two).setOnClickListener {
            sendClassicData(1)
        }
        requireView().findViewById<ImageView>(R.id.iv_classic_three).setOnClickListener {
            sendClassicData(2)
        }
        requireView().findViewById<ImageView>(R.id.iv_classic_four).setOnClickListener {
            sendClassicData(3)
        }
        requireView().findViewById<ImageView>(R.id.iv_classic_five).setOnClickListener {
            sendClassicData(4)
        }
        requireView().findViewById<ImageView>(R.id.iv_classic_six).setOnClickListener {
            sendClassicData(5)
        }
        requireView().findViewById<ImageView>(R.id.iv_classic_seven).setOnClickListener {
            sendClassicData(6)
        }
    }

    /**
     * colorIndex must be 0 to 6; any other value throws on the array access.
     */
    private fun sendClassicData(colorIndex: Int) {
        val color = classicColor[colorIndex]
        setColor(color)
    }


    /**
     * When the fragment becomes visible, this posts Event(1). After 200 ms, queued on the palette
     * view, it resends currentColor at the current brightness.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            EventBus.getDefault().post(Event(1))
            requireView().findViewById<RainbowPalette>(R.id.rp)?.postDelayed({
                //设置颜色
                setColor(currentColor)
            }, 200)
        }
    }

    /**
     * Shows the seven presets and their label only when lastModeData starts with 01, 02, 05 or 08;
     * any other prefix hides them.
     */
    private fun showOrHiddenClassic() {
        if (BluetoothManager.instance.lastModeData.startsWith("01") ||
            BluetoothManager.instance.lastModeData.startsWith("02") ||
            BluetoothManager.instance.lastModeData.startsWith("05") ||
            BluetoothManager.instance.lastModeData.startsWith("08")
        ) {
            //显示经典颜色
            showClassicColor()
        } else {
            //隐藏经典颜色
            hiddenClassicColor()
        }
    }

    private fun hiddenClassicColor() {
        requireView().findViewById<TextView>(R.id.tv_classic).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_classic_one).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_classic_two).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_classic_three).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_classic_four).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_classic_five).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_classic_six).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_classic_seven).visibility = View.GONE
    }

    private fun showClassicColor() {
        requireView().findViewById<TextView>(R.id.tv_classic).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_classic_one).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_classic_two).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_classic_three).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_classic_four).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_classic_five).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_classic_six).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_classic_seven).visibility = View.VISIBLE
    }

    /**
     * Stores the unscaled colour in currentColor and MMKV, swaps its HSV value for brightness/100,
     * and sends the result under "color"; the result is also kept in App.defaultColor. For
     * example, Color.RED at brightness 50 becomes HSV (0, 1, 0.5), about half-intensity red.
     */
    private fun setColor(pickedColor: Int) {
        currentColor = pickedColor
        //当前颜色
        Color.colorToHSV(pickedColor, mHSVColor)
        //存到缓存
        MMKV.defaultMMKV().encode("color_data", pickedColor)

        mHSVColor[2] = (brightness / 100.0).toFloat()
        val color = Color.HSVToColor(mHSVColor)
        // int2RgbString gives '#' plus six hex digits; substring(1) drops the '#', leaving e.g.
        // "ff0000" at full brightness.
        App.instance().defaultColor = ColorUtils.int2RgbString(color).substring(1)
        val json = JSONObject()
        json.put("color", App.instance().defaultColor)
        BluetoothManager.instance.sendData(json.toString())
        LogUtils.e(json.toString())
    }

    override fun setContentViewId(): Int {
        return R.layout.fragment_mode_color
    }

}
