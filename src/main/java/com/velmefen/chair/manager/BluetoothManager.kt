/*
 * Keeps one shared link to a BLE device. init stores the device and turns on indications for the
 * Configs.readClientUUID characteristic. sendData, writeOTAIdentify and writeOTABlock then write
 * to that stored device. init must run first: until it does, currentBle is null and every write is
 * skipped without any error. Incoming chunks are joined into one text message. When the message
 * holds certain keys it is posted as a TimeEvent on EventBus, and a "switch" value also updates
 * the switch field and posts a SwitchEvent.
 */
package com.velmefen.chair.manager

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.velmefen.chair.Configs
import com.velmefen.chair.evet.SwitchEvent
import com.velmefen.chair.evet.TimeEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class BluetoothManager private constructor() {
    /**
     * Set only by init. Every write method checks it against null before writing.
     */
    private var currentBle: BleDevice? = null
    /**
     * Bound to the main looper, so the delayed write after an indication failure runs on the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Its value is built once, when Holder is first loaded, so every access gets the same manager.
     */
    private object Holder {
        val holder = BluetoothManager()
    }

    companion object {
        // A field, not a getter, so that it does not clash with getInstance() on the JVM.
        @JvmField
        val instance = Holder.holder

        fun getInstance() = instance
    }

    /**
     * 50 formatted as "%02x00" gives "3200", so the starting value is "0b3200".
     */
    var lastModeData = "0b" + String.format("%02x00", 50)
    var lastColor = "ff0000"
    var brightness = 100
    var speed = 50

    var switch = true

    fun init(bleDevice: BleDevice) {
        currentBle = bleDevice
        // Local to this init call and captured by the callback, so each init starts with its own
        // empty buffer.
        var receivedData = ""

        BleManager.getInstance().indicate(
            bleDevice,
            Configs.serviceUUID,
            Configs.readClientUUID,
            object : BleIndicateCallback() {
                override fun onIndicateSuccess() {
                    LogUtils.e("打开通知成功")

                }

                override fun onIndicateFailure(exception: BleException) {
                    LogUtils.e("打开通知操作失败" + exception.description)
                    // After 2000 ms it writes {"state":1} through sendData. It does not try to
                    // enable indications again.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            val obj = JSONObject()
                            obj.put("state", 1)
                            sendData(obj.toString())
                            LogUtils.e(obj.toString())
                        }
                    }, 2000)

                }

                override fun onCharacteristicChanged(data: ByteArray) {
                    try {
                        val res = String(data)
                        // A chunk not ending with '}' is kept as part of a split message
                        if (!res.endsWith("}")) {
                            // Every unterminated chunk is joined until the closing one arrives.
                            receivedData += res
                            LogUtils.e(receivedData)
                            // Returning here skips the reset at the end, so the partial text is
                            // kept for the next chunk.
                            return
                        } else {
                            receivedData += res
                            LogUtils.e(receivedData)
                            // These are plain substring checks on the raw text. Any message
                            // containing one of the keys is posted, whether or not it parses as
                            // JSON.
                            if (receivedData.contains("gts") || receivedData.contains("et") || receivedData.contains("switch")) {
                                EventBus.getDefault().post(TimeEvent(receivedData))

                                if (receivedData.contains("switch")) {
                                        // If the text is not valid JSON, this throws. The empty
                                        // catch swallows the error, and the buffer is still
                                        // cleared below.
                                        val obj = JSONObject(receivedData)
                                        if (obj.has("switch")) {
                                            switch = obj.getBoolean("switch")
                                            LogUtils.e(switch)
                                            EventBus.getDefault().post(SwitchEvent(switch))
                                        }


                                }

                            }
                        }
                    } catch (e: Exception) {
                    }
                    // Runs after every message that ends with '}', whether it was handled, ignored
                    // or failed to parse.
                    receivedData = ""


                }
            })
    }

    /**
     * The string is sent as UTF-8 bytes to Configs.clientUUID. The result is only logged, so
     * callers get no feedback.
     */
    fun sendData(string: String) {
        if (currentBle != null) {
            BleManager.getInstance().write(
                currentBle,
                Configs.serviceUUID,
                Configs.clientUUID,
                string.toByteArray(),
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        LogUtils.e("发送数据成功")
                    }

                    override fun onWriteFailure(exception: BleException) {
                        LogUtils.e("发送数据失败" + exception.description)
                    }
                })
        }

    }

    /**
     * Unlike the other writes, this one targets Configs.readClientUUID, the same characteristic
     * init subscribes to.
     */
    fun writeOTAIdentify(data: ByteArray) {
        if (currentBle != null) {
            BleManager.getInstance().write(
                currentBle,
                Configs.serviceUUID,
                Configs.readClientUUID,
                data,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                        LogUtils.e(justWrite)
                    }

                    override fun onWriteFailure(exception: BleException) {
                        LogUtils.e(exception.description)
                    }
                })
        }

    }

    /**
     * Writes to Configs.clientUUID with empty callbacks, so neither success nor failure is
     * reported or logged.
     */
    fun writeOTABlock(data: ByteArray) {
        if (currentBle != null) {
            BleManager.getInstance().write(
                currentBle,
                Configs.serviceUUID,
                Configs.clientUUID,
                data,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(
                        current: Int,
                        total: Int,
                        justWrite: ByteArray
                    ) {
                    }

                    override fun onWriteFailure(exception: BleException) {
                    }
                })
        }
    }
}
