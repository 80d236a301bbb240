/*
 * Lets the user set two daily timers on a Bluetooth-connected device, shows and stores their times
 * and on/off states in MMKV, and sends JSON commands through BluetoothManager. Tapping a time card
 * records which timer in index and opens a BottomDialogView, whose callback updates that timer
 * and, if its switch is on, sends a "ts" command. Flipping a switch stores it, restyles the card
 * and sends a "ts" command whose countdown runs from now to the shown time. initTime sends a
 * {"gts":1} query whenever the fragment is set up or shown again. Replies come back through
 * EventBus as TimeEvent and reset the switches; registration in initData is paired with
 * unregistration in onDestroy.
 */
package com.velmefen.chair.fragment

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.kyleduo.switchbutton.SwitchButton
import com.velmefen.chair.R
import com.velmefen.chair.evet.Event
import com.velmefen.chair.evet.TimeEvent
import com.velmefen.chair.manager.BluetoothManager
import com.velmefen.chair.view.BottomDialogView
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as the dialog's listener, so every time picked in a dialog opened by showDialog returns
 * through onClickDialogListener.
 */
class TimeFragment : BaseFragment() , BottomDialogView.ClickDialogListener {
    override fun setContentViewId(): Int = R.layout.fragment_time

    /**
     * 0 selects the first timer and any other value the second; the card click listeners set it
     * just before showDialog, and onClickDialogListener reads it.
     */
    private var index = 0

    /**
     * Replaced by a new dialog on each showDialog call.
     */
    private var bottomDialogView: BottomDialogView? = null

    /**
     * The time text is shown and stored even when the switch is off, but a command goes out only
     * when it is on. The countdown comes from the dialog and is not computed by sendToggleData.
     */
    override fun onClickDialogListener(hour: Int, minute: Int, countdownSeconds: Int) {
        // Hour 9 and minute 5 give "09:05", the form that sendToggleData later splits on ":".
        val textTime = String.format("%02d:%02d", hour, minute)
        if (index == 0) {
            view!!.findViewById<TextView>(R.id.tv_time_one).text = textTime
            MMKV.defaultMMKV().encode("one_time_text", textTime)
            if (view!!.findViewById<SwitchButton>(R.id.iv_toggle_one).isChecked) {
                // A countdown of 3600 seconds becomes "00e10".
                val hexTime = String.format("%05x", countdownSeconds)
                val jsonObject = JSONObject()
                // Uses the same "011" prefix as the first timer's switch-on command.
                jsonObject.put("ts", "011$hexTime")
                LogUtils.e(jsonObject.toString())
                BluetoothManager.getInstance().sendData(jsonObject.toString())
            }
        } else {
            view!!.findViewById<TextView>(R.id.tv_time_two).text = textTime
            MMKV.defaultMMKV().encode("two_time_text", textTime)
            if (view!!.findViewById<SwitchButton>(R.id.iv_toggle_two).isChecked) {
                val hexTime = String.format("%05x", countdownSeconds)
                val jsonObject = JSONObject()
                jsonObject.put("ts", "110$hexTime")
                LogUtils.e(jsonObject.toString())
                BluetoothManager.getInstance().sendData(jsonObject.toString())
            }
        }
    }

    /**
     * initTime reads the view, so it runs here once the view exists. Registering lets
     * queryTimeEvent receive TimeEvent posts.
     */
    override fun initData(view: View) {
        initTime()
        EventBus.getDefault().register(this)

        getView()!!.findViewById<ConstraintLayout>(R.id.cl_time_one).setOnClickListener {
            index = 0
            showDialog()
        }
        getView()!!.findViewById<ConstraintLayout>(R.id.cl_time_two).setOnClickListener {
            index = 1
            showDialog()
        }
        // Stores the new switch state, styles the card the same way initBg does, picks the on or
        // off prefix, then sends a countdown to the time currently shown.
        getView()!!.findViewById<SwitchButton>(R.id.iv_toggle_one).setOnClickListener {
            MMKV.defaultMMKV().encode("one_time_toggle", getView()!!.findViewById<SwitchButton>(R.id.iv_toggle_one).isChecked)
            val order: String
            if (getView()!!.findViewById<SwitchButton>(R.id.iv_toggle_one).isChecked) {
                getView()!!.findViewById<TextView>(R.id.tv_time_one).setTextColor(resources.getColor(R.color.colorTimeOn))
                getView()!!.findViewById<ConstraintLayout>(R.id.cl_time_one).setBackgroundResource(R.drawable.time_on_bg)
                order = "011" //开启定时指令
            } else {
                getView()!!.findViewById<TextView>(R.id.tv_time_one).setTextColor(resources.getColor(R.color.drawer_text_color))
                getView()!!.findViewById<ConstraintLayout>(R.id.cl_time_one).setBackgroundResource(R.drawable.time_off_bg)
                order = "001" //关闭定时指令
            }
            sendToggleData(
                getView()!!.findViewById<SwitchButton>(R.id.iv_toggle_one).isChecked,
                order,
                getView()!!.findViewById<TextView>(R.id.tv_time_one).text.toString()
            )
        }
        // Same flow for the second timer, with the "110" and "100" prefixes.
        getView()!!.findViewById<SwitchButton>(R.id.iv_toggle_two).setOnClickListener {
            MMKV.defaultMMKV().encode("two_time_toggle", getView()!!.findViewById<SwitchButton>(R.id.iv_toggle_two).isChecked)
            val order: String
            if (getView()!!.findViewById<SwitchButton>(R.id.iv_toggle_two).isChecked) {
                getView()!!.findViewById<TextView>(R.id.tv_time_two).setTextColor(resources.getColor(R.color.colorTimeOn))
                getView()!!.findViewById<ConstraintLayout>(R.id.cl_time_two).setBackgroundResource(R.drawable.time_on_bg)
                order = "110" //开启定时指令
            } else {
                getView()!!.findViewById<TextView>(R.id.tv_time_two).setTextColor(resources.getColor(R.color.drawer_text_color))
                getView()!!.findViewById<ConstraintLayout>(R.id.cl_time_two).setBackgroundResource(R.drawable.time_off_bg)
                order = "100" //关闭定时指令
            }
            sendToggleData(
                getView()!!.findViewById<SwitchButton>(R.id.iv_toggle_two).isChecked,
                order,
                getView()!!.findViewById<TextView>(R.id.tv_time_two).text.toString()
            )
        }
    }

    /**
     * Counts hours and minutes from the current time to the target "HH:mm", moving to the next day
     * when the target has passed. Now 22:40:15 with target 06:10 gives diffHour 8, then 7 with
     * diffMinute 30, so the countdown is 26985 seconds.
     */
    private fun sendToggleData(
        isChecked: Boolean,
        order: String,
        text: String
    ) {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val seconds = calendar.get(Calendar.SECOND)

        // text must be "HH:mm". Any other form makes toInt or the index access throw, and nothing
        // here catches it.
        val times = text.split(":")
        LogUtils.e(times)

        var diffHour = 0
        var diffMinute = 0
        // A target hour earlier than the current hour falls on the next day.
        if (times[0].toInt() < hour) {
            diffHour = 24 - hour + times[0].toInt()
            if (times[1].toInt() < minute) {
                diffHour--
                diffMinute = 60 - minute + times[1].toInt()
            } else {
                diffMinute = times[1].toInt() - minute
            }
        } else {
            // Same or later hour. At 10:30 with target 12:10, diffHour is 2, then drops to 1
            // because 10 < 30, and diffMinute is 40.
            diffHour = times[0].toInt() - hour
            if (times[1].toInt() < minute) {
                diffHour--
                diffMinute = 60 + times[1].toInt() - minute
            } else {
                diffMinute = times[1].toInt() - minute
            }
        }
        // Target hour equals the current hour but its minute has passed or is the current one, so
        // it falls on the next day. At 10:30 with target 10:20, diffHour goes from -1 to 23 and
        // diffMinute is 50; target 10:30 gives 24 hours.
        if (diffHour < 0 || diffHour == 0 && diffMinute == 0) diffHour += 24

        // The current seconds are subtracted so the count ends at the start of the target minute.
        // 1 h 40 min at second 20 gives 6000 − 20 = 5980.
        val countdownSeconds = diffHour * 3600 + diffMinute * 60 - seconds
        // Five hex digits cover any count up to one day (86400 is 0x15180), so the value has a
        // fixed width. 31185 becomes "079d1".
        val hexTime = String.format("%05x", countdownSeconds)
        // The toast shows only whole hours and minutes, not the seconds.
        val timeString = String.format(Locale.getDefault(), getString(R.string.countdown), diffHour, diffMinute)
        // Only the toast depends on isChecked. The command, with its countdown, is sent in both
        // cases.
        if (isChecked) {
            ToastUtils.showLong(timeString)
        } else {
            ToastUtils.showLong(getString(R.string.close_time_success))
        }
        val jsonObject = JSONObject()
        // The payload is the three-character order followed by five hex digits, e.g. "001079d1".
        jsonObject.put("ts", order + hexTime)
        LogUtils.e(jsonObject.toString())
        BluetoothManager.getInstance().sendData(jsonObject.toString())
    }

    /**
     * Undoes the registration made in initData.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The listener is attached before show, so any time picked in this dialog reaches
     * onClickDialogListener.
     */
    private fun showDialog() {
        bottomDialogView = BottomDialogView(context)
        bottomDialogView!!.setClickDialogListener(this)
        bottomDialogView!!.show()
    }

    /**
     * When the fragment becomes visible again, it posts Event(1), re-sends the gts query and
     * reloads the stored times.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            EventBus.getDefault().post(Event(1))
            initTime()
        }
    }

    /**
     * Handles two reply shapes. With "et", a value of 0 switches off the first timer and any other
     * value the second, updating the switch, storage and style. With "gts", the characters at
     * index 1 and 3 set the two switches: "0110" turns the first on and the second off. Any
     * exception, such as bad JSON, a string shorter than four characters or a null view, is only
     * logged.
     */
    @Subscribe
    fun queryTimeEvent(event: TimeEvent) {
        try {
            val jsonObject = JSONObject(event.data)
            if (jsonObject.has("et")) {
                if (jsonObject.getInt("et") == 0) {
                    view!!.findViewById<SwitchButton>(R.id.iv_toggle_one).isChecked = false
                    MMKV.defaultMMKV().encode("one_time_toggle", false)
                    view!!.findViewById<TextView>(R.id.tv_time_one).setTextColor(resources.getColor(R.color.drawer_text_color))
                    view!!.findViewById<ConstraintLayout>(R.id.cl_time_one)
                        .setBackgroundResource(R.drawable.time_off_bg)
                } else {
                    view!!.findViewById<SwitchButton>(R.id.iv_toggle_two).isChecked = false
                    MMKV.defaultMMKV().encode("two_time_toggle", false)
                    view!!.findViewById<TextView>(R.id.tv_time_two).setTextColor(resources.getColor(R.color.drawer_text_color))
                    view!!.findViewById<ConstraintLayout>(R.id.cl_time_two)
                        .setBackgroundResource(R.drawable.time_off_bg)
                }
            } else if (jsonObject.has("gts")) {
                val controlValue = jsonObject.getString("gts")
                //第2位：定时一 1打开，其他关闭
                val oneTime = controlValue.substring(1, 2) == "1"
                //第4位：定时二 1打开，其他关闭
                val twoTime = controlValue.substring(3, 4) == "1"
                MMKV.defaultMMKV().encode("one_time_toggle", oneTime)
                MMKV.defaultMMKV().encode("two_time_toggle", twoTime)
                // Setting isChecked in code does not run the click listeners, so initBg applies
                // the matching colors and backgrounds afterwards.
                view!!.findViewById<SwitchButton>(R.id.iv_toggle_one).isChecked = oneTime
                view!!.findViewById<SwitchButton>(R.id.iv_toggle_two).isChecked = twoTime
                initBg()
            }
        } catch (e: Exception) {
            LogUtils.e(e.message)
        }
    }

    /**
     * Sends the state query, then fills both time labels from MMKV. It needs a non-null view.
     */
    private fun initTime() {
        LogUtils.e("初始化时间")
        val order = JSONObject()
        order.put("gts", 1)
        LogUtils.e(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date()))
        BluetoothManager.getInstance().sendData(order.toString())
        // A timer with no stored text shows the current time as "HH:mm".
        val oneTimeText = MMKV.defaultMMKV().decodeString("one_time_text", TimeUtils.getNowString(SimpleDateFormat("HH:mm", Locale.getDefault())))
        LogUtils.e(oneTimeText)
        view!!.findViewById<TextView>(R.id.tv_time_one).text = oneTimeText
        val twoTimeText = MMKV.defaultMMKV().decodeString("two_time_text", TimeUtils.getNowString(SimpleDateFormat("HH:mm", Locale.getDefault())))
        view!!.findViewById<TextView>(R.id.tv_time_two).text = twoTimeText
    }

    /**
     * Styles each card from its switch state, using the same colors and backgrounds as the switch
     * listeners.
     */
    private fun initBg() {
        if (view!!.findViewById<SwitchButton>(R.id.iv_toggle_one).isChecked) {
            view!!.findViewById<TextView>(R.id.tv_time_one).setTextColor(resources.getColor(R.color.colorTimeOn))
            view!!.findViewById<ConstraintLayout>(R.id.cl_time_one)
                .setBackgroundResource(R.drawable.time_on_bg)
        } else {
            view!!.findViewById<TextView>(R.id.tv_time_one).setTextColor(resources.getColor(R.color.drawer_text_color))
            view!!.findViewById<ConstraintLayout>(R.id.cl_time_one)
                .setBackgroundResource(R.drawable.time_off_bg)
        }
        if (view!!.findViewById<SwitchButton>(R.id.iv_toggle_two).isChecked) {
            view!!.findViewById<TextView>(R.id.tv_time_two).setTextColor(resources.getColor(R.color.colorTimeOn))
            view!!.findViewById<ConstraintLayout>(R.id.cl_time_two)
                .setBackgroundResource(R.drawable.time_on_bg)
        } else {
            view!!.findViewById<TextView>(R.id.tv_time_two).setTextColor(resources.getColor(R.color.drawer_text_color))
            view!!.findViewById<ConstraintLayout>(R.id.cl_time_two)
                .setBackgroundResource(R.drawable.time_off_bg)
        }
    }

}
