/*
 * Lets the user pick a lighting mode from a picker and tune its brightness and speed, then encodes
 * each choice as a hex string and sends it as JSON under "scene_data" through the BluetoothManager
 * singleton. Brightness, speed and the on/off switch are held on that singleton, so the seek bars
 * write to it and sendData reads it back when it builds a payload. sendData chooses an encoder by
 * mode index. The color encoders load stored hex colors from MMKV, set each color's HSV value to
 * the current brightness, and append the result after a mode code and a speed byte. Brightness,
 * speed and the chosen mode are saved in MMKV across runs, and the last payload is sent again when
 * the fragment becomes visible.
 */
package com.velmefen.chair.fragment

import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.AppCompatSeekBar
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.kyleduo.switchbutton.SwitchButton
import com.velmefen.chair.Configs
import com.velmefen.chair.R
import com.velmefen.chair.activity.AddColorActivity
import com.velmefen.chair.bean.LampModeBean
import com.velmefen.chair.evet.Event
import com.velmefen.chair.evet.SwitchEvent
import com.velmefen.chair.manager.BluetoothManager
import com.velmefen.chair.view.PickerScrollView
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.fragment_mode_mode.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class ModeModeFragment : BaseFragment() {

    /**
     * Scratch HSV buffer shared by all three color encoders. Each conversion overwrites it, so it
     * holds no state between calls.
     */
    private val mHSVColor = FloatArray(3)
    /**
     * Index of the mode last encoded by sendData. It is also the mode handed to AddColorActivity
     * for editing, and it defaults to 9 when MMKV has no saved "currentMode".
     */
    private var currentMode = 9

    override fun setContentViewId(): Int {
        return R.layout.fragment_mode_mode
    }

    override fun initData(view: View) {
        EventBus.getDefault().register(this)
        // Saved values are restored onto the singleton before any UI reads them, so the labels,
        // bars and first payload all use the same numbers.
        BluetoothManager.getInstance().brightness =
            MMKV.defaultMMKV().decodeInt("mode_brightness_data", BluetoothManager.getInstance().brightness)
        BluetoothManager.getInstance().speed =
            MMKV.defaultMMKV().decodeInt("mode_speed_data", BluetoothManager.getInstance().speed)
        tv_progress.text = getString(R.string.brightness) + BluetoothManager.getInstance().brightness.toString()
        sb.progress = BluetoothManager.getInstance().brightness
        tv_brightness.text = getString(R.string.speed) + BluetoothManager.getInstance().speed
        sb_brightness.progress = BluetoothManager.getInstance().speed
        switch_button.isChecked = BluetoothManager.getInstance().switch
        // The bar named sb controls brightness. Its label follows the drag, but the singleton is
        // updated only on release.
        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_progress.text = getString(R.string.brightness) + seekBar.progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // A released brightness of 0 is stored as 1. A value of 0 would set the HSV value
                // to 0 in the encoders.
                if (seekBar.progress > 0) {
                    tv_progress.text = getString(R.string.brightness) + seekBar.progress
                    BluetoothManager.getInstance().brightness = seekBar.progress
                } else {
                    tv_progress.text = getString(R.string.brightness) + "1"
                    BluetoothManager.getInstance().brightness = 1
                }
                // The mode is re-encoded with the new brightness, using the picker's current
                // position.
                sendData(psv.selectPosition)
            }

        })
        sb_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Unlike brightness, speed is written to the singleton on every change, and it is sent
            // again on release.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_brightness.text = getString(R.string.speed) + seekBar.progress
                BluetoothManager.getInstance().speed = seekBar.progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                tv_brightness.text = getString(R.string.speed) + seekBar.progress
                BluetoothManager.getInstance().speed = seekBar.progress
                sendData(psv.selectPosition)
            }

        })
        // Sends only the switch state as {"switch": true/false}. switchEvent keeps the button in
        // step when the state changes elsewhere.
        switch_button.setOnClickListener {
            val jsonObject = JSONObject()
            jsonObject.put("switch", switch_button.isChecked)
            BluetoothManager.getInstance().sendData(jsonObject.toString())
        }
        psv.setOnSelectListener(object : PickerScrollView.ColorModeChange {
            override fun onColorModeChangeListener(bean: LampModeBean, click: Boolean) {
                // Only user clicks send data and persist the mode. Selections that are not clicks
                // are ignored here.
                if (click) {
                    sendData(bean.modeIndex)
                    MMKV.defaultMMKV().encode("currentMode", bean.modeIndex)
                }
            }

        })

        tv_edit.setOnClickListener {
            val intent = Intent(context, AddColorActivity::class.java)
            intent.putExtra(Configs.addColorIndex, currentMode)
            startActivity(intent)
        }
        // The saved mode is restored and applied to the picker, and its payload is sent at once so
        // the device matches the screen when it opens.
        currentMode = MMKV.defaultMMKV().decodeInt("currentMode", currentMode)
        psv.setSelected(currentMode)
        sendData(psv.selectPosition)
    }

    /**
     * EventBus handler registered in initData. It mirrors a switch state that comes from outside
     * this fragment.
     */
    @Subscribe
    fun switchEvent(event: SwitchEvent) {
        switch_button.isChecked = event.switch
    }

    /**
     * When the fragment is shown again, Event(1) is posted and the last payload is resent after
     * 200 ms.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            EventBus.getDefault().post(Event(1))
            // psv can be null if the view has not been created, so no delayed resend is scheduled
            // in that case.
            if (psv != null) {
                psv.postDelayed({
                    val jsonObject = JSONObject()
                    jsonObject.put("scene_data", BluetoothManager.getInstance().lastModeData)
                    BluetoothManager.getInstance().sendData(jsonObject.toString())
                    LogUtils.e(jsonObject.toString())
                }, 200)
            }
        }
    }

    /**
     * Brightness and speed are saved before unregistering, so the next initData restores them.
     */
    override fun onDestroy() {
        MMKV.defaultMMKV().encode("mode_brightness_data", BluetoothManager.getInstance().brightness)
        MMKV.defaultMMKV().encode("mode_speed_data", BluetoothManager.getInstance().speed)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Records the index as currentMode, adjusts the controls, encodes the mode, sends it, and
     * keeps the string as lastModeData for onHiddenChanged. Any index outside 0 to 14 sends
     * "000000".
     */
    private fun sendData(index: Int) {
        currentMode = index
        showView(index)
        val jsonObject = JSONObject()
        val data: String = when (index) {
            0 -> singleData("02", "one_color_gradient")
            1 -> threeColorData("03", "three_color_gradient", "ff000000ff000000ff")
            2 -> sevenColorData(
                "04", "seven_color_gradient", "ff000000ff000000ffffff0000ffffff00ffffffff"
            )
            3 -> singleData("05", "one_color_breathing")
            4 -> threeColorData("06", "three_color_breathing", "ff000000ff000000ff")
            5 -> sevenColorData(
                "07", "seven_color_breathing", "ff000000ff000000ffffff0000ffffff00ffffffff"
            )
            6 -> singleData("08", "one_color_strobe")
            7 -> threeColorData("09", "three_color_strobe", "ff000000ff000000ff")
            8 -> sevenColorData(
                "0a", "seven_color_strobe", "ff000000ff000000ffffff0000ffffff00ffffffff"
            )
            // These speed-only modes send the code, a two-digit hex speed and "00". For example,
            // speed 20 gives "0b1400".
            9 -> {
                val speedResult = String.format("%02x00", BluetoothManager.getInstance().speed)
                "0b$speedResult"
            }
            // The format is a hex speed, "0", a one-digit direction from MMKV, then a stored
            // color. For example, speed 20 and direction 1 give "0d1401" plus the color.
            10 -> {//流星
                val speedResult = String.format(
                    "%02x0%1d",
                    BluetoothManager.getInstance().speed,
                    MMKV.defaultMMKV().decodeInt("color_mode_meteordirection")
                )
                "0d$speedResult" + MMKV.defaultMMKV().decodeString("color_mode_meteor", "ffffff")
            }

            11 -> {//追逐
                val speedResult = String.format(
                    "%02x0%1d",
                    BluetoothManager.getInstance().speed,
                    MMKV.defaultMMKV().decodeInt("color_mode_star_chasedirection")
                )
                "0e$speedResult" + MMKV.defaultMMKV().decodeString("color_mode_star_chase", "ffffff")
            }
            12 -> {
                val speedResult = String.format("%02x00", BluetoothManager.getInstance().speed)
                "0f$speedResult"
            }
            13 -> {//拖尾
                val speedResult = String.format(
                    "%02x0%1d",
                    BluetoothManager.getInstance().speed,
                    MMKV.defaultMMKV().decodeInt("color_mode_trailingdirection")
                )
                "10$speedResult" + MMKV.defaultMMKV().decodeString("color_mode_trailing", "00ff00")
            }
            14 -> {//积累
                val speedResult = String.format(
                    "%02x0%1d",
                    BluetoothManager.getInstance().speed,
                    MMKV.defaultMMKV().decodeInt("color_mode_accumulationdirection")
                )
                "11$speedResult" + MMKV.defaultMMKV().decodeString("color_mode_accumulation", "ff0000")
            }

            else -> {
                "000000"
            }
        }
        jsonObject.put("scene_data", data)
        BluetoothManager.getInstance().sendData(jsonObject.toString())
        // Stored after sending, so onHiddenChanged can replay exactly this payload.
        BluetoothManager.getInstance().lastModeData = data
        LogUtils.e(jsonObject.toString())
    }

    private fun showView(index: Int) {
        // Modes 9 to 14 do not pass brightness into their payload, so the brightness bar is hidden
        // for them.
        if (index in 9..14) {
            tv_progress.visibility = View.GONE
            sb.visibility = View.GONE
        } else {
            tv_progress.visibility = View.VISIBLE
            sb.visibility = View.VISIBLE
        }
        sb_brightness.visibility = View.VISIBLE
        tv_brightness.visibility = View.VISIBLE
        // Modes 9 and 12 carry no color in sendData, so there is nothing to edit.
        if (index == 9 || index == 12) {
            tv_edit.visibility = View.GONE
        } else {
            tv_edit.visibility = View.VISIBLE
        }
    }

    /**
     * Reads three 6-character hex colors from MMKV under key, or from defaultValue if none are
     * stored. It returns the mode code, the speed plus "00", and 18 hex characters of adjusted
     * colors.
     */
    private fun threeColorData(data:String,key:String,defaultValue:String): String {
        val defaultValue = MMKV.defaultMMKV().decodeString(key, defaultValue)
        var colorResult = ""
        for (thisColor in 1..3) {
            // Color number i takes characters (i-1)*6 up to i*6, so color 2 uses characters 6 to
            // 11.
            val rColor = Color.parseColor("#" + defaultValue.substring((thisColor - 1) * 6, thisColor * 6))
            Color.colorToHSV(rColor, mHSVColor)
            // Hue and saturation are kept and only the value is replaced. Brightness 50 gives a
            // value of 0.5.
            mHSVColor[2] = (BluetoothManager.getInstance().brightness / 100.0).toFloat()
            val rgbInt = Color.HSVToColor(mHSVColor)
            // The leading '#' from int2RgbString is dropped, leaving six hex digits.
            colorResult += ColorUtils.int2RgbString(rgbInt).substring(1)
        }
        val speedResult = String.format("%02x00", BluetoothManager.getInstance().speed)
        return data + speedResult + colorResult
    }

    /**
     * Same scheme as threeColorData, but it reads seven colors and appends 42 hex characters.
     */
    private fun sevenColorData(data:String,key:String,defaultValue:String): String {
        val defaultValue = MMKV.defaultMMKV().decodeString(key, defaultValue)
        var colorResult = ""
        for (thisColor in 1..7) {
            val rColor = Color.parseColor("#" + defaultValue.substring((thisColor - 1) * 6, thisColor * 6))
            Color.colorToHSV(rColor, mHSVColor)
            mHSVColor[2] = (BluetoothManager.getInstance().brightness / 100.0).toFloat()
            val rgbInt = Color.HSVToColor(mHSVColor)
            colorResult += ColorUtils.int2RgbString(rgbInt).substring(1)
        }
        val speedResult = String.format("%02x00", BluetoothManager.getInstance().speed)
        return data + speedResult + colorResult
    }

    /**
     * Encodes one stored color, with "ff0000" used when none is saved, scaled to the current
     * brightness. The result is the code, the speed plus "00", and six hex digits.
     */
    private fun singleData(data:String,key: String): String {
        val defaultValue = MMKV.defaultMMKV().decodeString(key, "ff0000")
        val rColor = Color.parseColor("#$defaultValue")
        Color.colorToHSV(rColor, mHSVColor)
        mHSVColor[2] = (BluetoothManager.getInstance().brightness / 100.0).toFloat()
        val rgbInt = Color.HSVToColor(mHSVColor)
        return data + String.format("%02x00", BluetoothManager.getInstance().speed) + ColorUtils.int2RgbString(rgbInt)
            .substring(1)
    }
}
