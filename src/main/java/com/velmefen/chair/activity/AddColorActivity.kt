/*
 * Edits the stored colours for one lighting mode, chosen by the addColorIndex extra, and pushes
 * the result to the device. initData uses the index to pick a load helper: singleColor, threeColor
 * or sevenColor for indices 0–8, and hiddenColor for 10, 11, 13 and 14. Each helper reads a saved
 * hex string from default MMKV into the oneColor…sevenColor fields and tints the matching
 * swatches. Swatch taps set checkedSlot, the RainbowPalette writes its colour into that slot, and
 * the preset row and the direction radio group feed oneColor and direction. Save re-encodes the
 * fields under the same MMKV key, sends a scene_data JSON string through BluetoothManager and
 * finishes.
 */
package com.velmefen.chair.activity

import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.velmefen.chair.Configs
import com.velmefen.chair.R
import com.velmefen.chair.manager.BluetoothManager
import com.velmefen.chair.view.RainbowPalette
import com.tencent.mmkv.MMKV
import org.json.JSONObject

class AddColorActivity : BaseActivity() {

    /**
     * Mode index from the launching intent. The same value selects both the load helper in
     * initData and the save helper in the Save listener, so both must use the same key for a given
     * index.
     */
    var addColorIndex = 0
    /**
     * 0 when left_rb is checked and 1 otherwise. Only the meteor, star chase, trailing and
     * accumulation modes read it or persist it.
     */
    var direction = 0
    /**
     * Working colours for slots one to seven, held as packed ARGB ints. They start as red and are
     * overwritten from MMKV by the load helper. Only as many slots as the mode shows are saved.
     */
    var oneColor = Color.RED
    var twoColor = Color.RED
    var threeColor = Color.RED
    var fourColor = Color.RED
    var fiveColor = Color.RED
    var sixColor = Color.RED
    var sevenColor = Color.RED
    var checkedSlot = 1
    /**
     * Preset colours offered in cl_classic. Indices 0–6 line up with iv_one to iv_seven through
     * clickClassicColor.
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

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.edit)
        // A missing extra yields 10, which opens the meteor mode. Values not listed in the when
        // below, such as 9 or 12, run no helper, so the views keep their layout state and Save
        // only finishes.
        addColorIndex = intent.getIntExtra(Configs.addColorIndex, 10)
        LogUtils.e(addColorIndex)
        // Indices 0–8 cover three effects (gradient, breathing, strobe), each offered with one,
        // three or seven colours. The string passed to each helper is the MMKV key that holds that
        // mode's colours.
        when (addColorIndex) {
            0 -> {
                singleColor("one_color_gradient")
            }
            1 -> {
                threeColor("three_color_gradient")
            }
            2 -> {
                sevenColor("seven_color_gradient")
            }
            3 -> {
                singleColor("one_color_breathing")
            }
            4 -> {
                threeColor("three_color_breathing")
            }
            5 -> {
                sevenColor("seven_color_breathing")
            }
            6 -> {
                singleColor("one_color_strobe")
            }
            7 -> {
                threeColor("three_color_strobe")
            }
            8 -> {
                sevenColor("seven_color_strobe")
            }
            // The second argument is the hex colour used when this key has never been saved.
            10 -> {
                hiddenColor("color_mode_meteor", "ffffff")
            }
            11 -> {
                hiddenColor("color_mode_star_chase", "ffffff")
            }
            13 -> {
                hiddenColor("color_mode_trailing", "00ff00")
            }
            14 -> {
                hiddenColor("color_mode_accumulation", "ff0000")
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // checkedSlot picks which slot the palette writes to; it starts at 1, so palette changes
        // go to slot one until another swatch is tapped.
        findViewById<ImageView>(R.id.iv_classic_one).setOnClickListener {
            checkedSlot = 1
        }
        findViewById<ImageView>(R.id.iv_classic_two).setOnClickListener {
            checkedSlot = 2
        }
        findViewById<ImageView>(R.id.iv_classic_three).setOnClickListener {
            checkedSlot = 3
        }
        findViewById<ImageView>(R.id.iv_classic_four).setOnClickListener {
            checkedSlot = 4
        }
        findViewById<ImageView>(R.id.iv_classic_five).setOnClickListener {
            checkedSlot = 5
        }
        findViewById<ImageView>(R.id.iv_classic_six).setOnClickListener {
            checkedSlot = 6
        }
        findViewById<ImageView>(R.id.iv_classic_seven).setOnClickListener {
            checkedSlot = 7
        }

        // This listener is registered after hiddenColor has already called check(), so the
        // direction restored there does not pass through here. From this point on, each user
        // change rewrites direction.
        findViewById<RadioGroup>(R.id.rgoup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.left_rb -> {
                    direction = 0
                }
                else -> {
                    direction = 1
                }
            }
        }
        val rp = findViewById<RainbowPalette>(R.id.rp)
        // Each palette change tints the swatch named by checkedSlot and stores the colour in that
        // slot's field. Slots hidden by the mode cannot be tapped, and checkedSlot starts at the
        // always-visible slot one, so writes land only on visible slots.
        rp.setOnChangeListener { color, action, degree ->
            LogUtils.e(color)
            when (checkedSlot) {
                1 -> {
                    findViewById<ImageView>(R.id.iv_classic_one).setColorFilter(color)
                    oneColor = color
                }
                2 -> {
                    findViewById<ImageView>(R.id.iv_classic_two).setColorFilter(color)
                    twoColor = color
                }

                3 -> {
                    findViewById<ImageView>(R.id.iv_classic_three).setColorFilter(color)
                    threeColor = color
                }

                4 -> {
                    findViewById<ImageView>(R.id.iv_classic_four).setColorFilter(color)
                    fourColor = color
                }

                5 -> {
                    findViewById<ImageView>(R.id.iv_classic_five).setColorFilter(color)
                    fiveColor = color
                }

                6 -> {
                    findViewById<ImageView>(R.id.iv_classic_six).setColorFilter(color)
                    sixColor = color
                }

                7 -> {
                    findViewById<ImageView>(R.id.iv_classic_seven).setColorFilter(color)
                    sevenColor = color
                }
            }
        }
        // This branch must mirror the one in initData. Each index saves under the same key it
        // loaded from, using a save helper of the same width.
        findViewById<Button>(R.id.bt_save).setOnClickListener {
            when (addColorIndex) {
                0 -> {
                    saveSingleColor("one_color_gradient")
                }
                1 -> {
                    saveThreeColor("three_color_gradient")
                }
                2 -> {
                    saveSevenColor("seven_color_gradient")
                }
                3 -> {
                    saveSingleColor("one_color_breathing")
                }
                4 -> {
                    saveThreeColor("three_color_breathing")
                }
                5 -> {
                    saveSevenColor("seven_color_breathing")
                }
                6 -> {
                    saveSingleColor("one_color_strobe")
                }
                7 -> {
                    saveThreeColor("three_color_strobe")
                }
                8 -> {
                    saveSevenColor("seven_color_strobe")
                }
                10 -> {
                    saveOneColor("color_mode_meteor")
                }
                11 -> {
                    saveOneColor("color_mode_star_chase")
                }
                13 -> {
                    saveOneColor("color_mode_trailing")
                }
                14 -> {
                    saveOneColor("color_mode_accumulation")
                }
            }

            // Runs whether or not a branch above matched, after any sendData call has been made.
            finish()
        }
        findViewById<ImageView>(R.id.iv_one).setOnClickListener {
            clickClassicColor(0)
        }
        findViewById<ImageView>(R.id.iv_two).setOnClickListener {
            clickClassicColor(1)
        }
        findViewById<ImageView>(R.id.iv_three).setOnClickListener {
            clickClassicColor(2)
        }
        findViewById<ImageView>(R.id.iv_four).setOnClickListener {
            clickClassicColor(3)
        }
        findViewById<ImageView>(R.id.iv_five).setOnClickListener {
            clickClassicColor(4)
        }
        findViewById<ImageView>(R.id.iv_six).setOnClickListener {
            clickClassicColor(5)
        }
        findViewById<ImageView>(R.id.iv_seven).setOnClickListener {
            clickClassicColor(6)
        }
    }

    /**
     * Preset swatches always replace slot one, whatever checkedSlot is. cl_classic is shown only
     * by hiddenColor(), where slot one is the only slot.
     */
    private fun clickClassicColor(index: Int) {
        findViewById<ImageView>(R.id.iv_classic_one).setColorFilter(classicColor[index])
        oneColor = classicColor[index]
    }

    /**
     * Shows slots one to three and hides the presets and the direction group. The stored value is
     * 18 hex digits: characters 0–5, 6–11 and 12–17 become slots one, two and three. A stored
     * string shorter than 18 characters makes substring throw, and non-hex text makes
     * Color.parseColor throw.
     */
    private fun threeColor(key: String) {
        findViewById<ConstraintLayout>(R.id.cl_classic).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_one).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_two).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_three).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_four).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_five).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_six).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_seven).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rgoup).visibility = View.GONE
        val color = MMKV.defaultMMKV().decodeString(key, "ff000000ff000000ff")
        val oneColorStr = "#${color.substring(0, 6)}"
        val twoColorStr = "#${color.substring(6, 12)}"
        val threeColorStr = "#${color.substring(12, 18)}"
        oneColor = Color.parseColor(oneColorStr)
        twoColor = Color.parseColor(twoColorStr)
        threeColor = Color.parseColor(threeColorStr)
        findViewById<ImageView>(R.id.iv_classic_one).setColorFilter(oneColor)
        findViewById<ImageView>(R.id.iv_classic_two).setColorFilter(twoColor)
        findViewById<ImageView>(R.id.iv_classic_three).setColorFilter(threeColor)
    }

    /**
     * Same layout handling as threeColor, but with all seven slots shown. The value is 42 hex
     * digits cut into seven six-character colours; for example, characters 18–23 go to fourColor.
     */
    private fun sevenColor(key: String) {
        findViewById<ConstraintLayout>(R.id.cl_classic).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_one).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_two).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_three).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_four).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_five).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_six).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_seven).visibility = View.VISIBLE
        findViewById<RadioGroup>(R.id.rgoup).visibility = View.GONE
        val color = MMKV.defaultMMKV().decodeString(key, "ff000000ff000000ffffff0000ffffff00ffffffff")

        oneColor = Color.parseColor("#${color.substring(0, 6)}")
        twoColor = Color.parseColor("#${color.substring(6, 12)}")
        threeColor = Color.parseColor("#${color.substring(12, 18)}")
        fourColor = Color.parseColor("#${color.substring(18, 24)}")
        fiveColor = Color.parseColor("#${color.substring(24, 30)}")
        sixColor = Color.parseColor("#${color.substring(30, 36)}")
        sevenColor = Color.parseColor("#${color.substring(36, 42)}")

        findViewById<ImageView>(R.id.iv_classic_one).setColorFilter(oneColor)
        findViewById<ImageView>(R.id.iv_classic_two).setColorFilter(twoColor)
        findViewById<ImageView>(R.id.iv_classic_three).setColorFilter(threeColor)
        findViewById<ImageView>(R.id.iv_classic_four).setColorFilter(fourColor)
        findViewById<ImageView>(R.id.iv_classic_five).setColorFilter(fiveColor)
        findViewById<ImageView>(R.id.iv_classic_six).setColorFilter(sixColor)
        findViewById<ImageView>(R.id.iv_classic_seven).setColorFilter(sevenColor)
    }

    /**
     * Only slot one is visible, and the stored value is a single six-digit hex colour. cl_classic
     * visibility is not set here, so it stays as the layout defines it.
     */
    private fun singleColor(key: String) {
        findViewById<ImageView>(R.id.iv_classic_one).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_two).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_three).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_four).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_five).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_six).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_seven).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rgoup).visibility = View.GONE

        oneColor = Color.parseColor("#${MMKV.defaultMMKV().decodeString(key, "ff0000")}")
        findViewById<ImageView>(R.id.iv_classic_one).setColorFilter(oneColor)
    }

    /**
     * Used by the modes that also have a direction. It shows the preset row, slot one and the
     * direction radio group, and value is the hex fallback when key is unset.
     */
    private fun hiddenColor(key: String, value: String) {
        findViewById<ConstraintLayout>(R.id.cl_classic).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_one).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_classic_two).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_three).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_four).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_five).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_six).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_classic_seven).visibility = View.GONE
        findViewById<RadioGroup>(R.id.rgoup).visibility = View.VISIBLE

        oneColor = Color.parseColor("#${MMKV.defaultMMKV().decodeString(key, value)}")
        findViewById<ImageView>(R.id.iv_classic_one).setColorFilter(oneColor)
        // The direction is stored under the mode key with "direction" appended, for example
        // color_mode_meteordirection. decodeInt yields 0 when nothing was saved, so left_rb is
        // checked by default.
        direction = MMKV.defaultMMKV().decodeInt("${key}direction")
        LogUtils.e("方向${direction}")
        if (direction == 0) {
            findViewById<RadioGroup>(R.id.rgoup).check(R.id.left_rb)
        } else {
            findViewById<RadioGroup>(R.id.rgoup).check(R.id.right_rb)
        }

    }

    /**
     * Packs slots one to three into the 18-digit form that threeColor reads. int2RgbString gives
     * "#" plus six hex digits, and substring(1) drops the "#", so three colours become three
     * six-digit groups joined together. The sent scene_data is the first six characters of
     * lastModeData followed by that string, 24 characters in all. lastModeData must hold at least
     * six characters or substring throws.
     */
    private fun saveThreeColor(key: String) {
        MMKV.defaultMMKV()
            .encode(key, "${ColorUtils.int2RgbString(oneColor).substring(1)}${ColorUtils.int2RgbString(twoColor).substring(1)}${ColorUtils.int2RgbString(threeColor).substring(1)}")
        LogUtils.e(MMKV.defaultMMKV().decodeString(key))
        // The payload is read back from MMKV rather than rebuilt, so it matches exactly what the
        // next load will see.
        val sendStr = "${BluetoothManager.getInstance().lastModeData.substring(0, 6)}${MMKV.defaultMMKV().decodeString(key)}"
        val json = JSONObject()
        json.put("scene_data", sendStr)
        BluetoothManager.getInstance().sendData(json.toString())
        LogUtils.e(json.toString())
    }

    /**
     * Seven-slot version of saveThreeColor: it stores 42 hex digits and sends 48 characters, the
     * six-character prefix plus the colours.
     */
    private fun saveSevenColor(key: String) {
        MMKV.defaultMMKV().encode(key,
                "${ColorUtils.int2RgbString(oneColor).substring(1)}" +
                        "${ColorUtils.int2RgbString(twoColor).substring(1)}" +
                        "${ColorUtils.int2RgbString(threeColor).substring(1)}" +
                        "${ColorUtils.int2RgbString(fourColor).substring(1)}" +
                        "${ColorUtils.int2RgbString(fiveColor).substring(1)}" +
                        "${ColorUtils.int2RgbString(sixColor).substring(1)}" +
                        "${ColorUtils.int2RgbString(sevenColor).substring(1)}")
        LogUtils.e(MMKV.defaultMMKV().decodeString(key))

        val sendStr = "${BluetoothManager.getInstance().lastModeData.substring(0, 6)}${MMKV.defaultMMKV().decodeString(key)}"
        val json = JSONObject()
        json.put("scene_data", sendStr)
        BluetoothManager.getInstance().sendData(json.toString())
        LogUtils.e(json.toString())
    }

    /**
     * Stores slot one as six hex digits and sends the six-character prefix plus those digits, 12
     * characters in all. It does not read or save direction.
     */
    private fun saveSingleColor(key: String) {
        MMKV.defaultMMKV().encode(key, ColorUtils.int2RgbString(oneColor).substring(1))
        val sendStr = "${BluetoothManager.getInstance().lastModeData.substring(0, 6)}${MMKV.defaultMMKV().decodeString(key)}"
        val json = JSONObject()
        json.put("scene_data", sendStr)
        BluetoothManager.getInstance().sendData(json.toString())
        LogUtils.e(json.toString())
    }

    /**
     * Saves slot one and the direction for a direction mode. The direction goes under key +
     * "direction", where hiddenColor reads it back. For example, with direction 1 and a green
     * slot, the payload is five prefix characters, then "1", then six hex digits for green, 12
     * characters in all.
     */
    private fun saveOneColor(key: String) {
        MMKV.defaultMMKV().encode(key, ColorUtils.int2RgbString(oneColor).substring(1))
        MMKV.defaultMMKV().encode("${key}direction", direction)
        LogUtils.e(MMKV.defaultMMKV().decodeString(key))
        // the sixth character of the mode prefix is replaced by the direction flag
        val sendStr = "${BluetoothManager.getInstance().lastModeData.substring(0, 5)}${direction}${MMKV.defaultMMKV().decodeString(key)}"
        val json = JSONObject()
        json.put("scene_data", sendStr)
        BluetoothManager.getInstance().sendData(json.toString())
        LogUtils.e(json.toString())
    }

    /**
     * The layout must contain every view id looked up in this activity, since each findViewById
     * result is used without a null check.
     */
    override fun setContentViewId(): Int {
        return R.layout.activity_add_color
    }
}
