/*
 * Binds each scanned BLE device to a list row, showing its name and choosing the row icon by
 * whether that name equals isConnectName.
 */
package com.velmefen.chair.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.clj.fastble.data.BleDevice
import com.velmefen.chair.R

/**
 * item蓝牙
 */
class BluetoothListAdapter :
    BaseQuickAdapter<BleDevice, BaseViewHolder>(R.layout.adapter_blutooth_list) {
    /**
     * Changing this value does not redraw rows by itself; an icon updates only when convert runs
     * for that row again.
     */
    var isConnectName: String = ""
    override fun convert(helper: BaseViewHolder, item: BleDevice) {
        helper.setText(R.id.tv_bluetooth_name, item.name)
        val imageView: ImageView = helper.getView(R.id.iv_arrow)
        if (isConnectName == item.name) {
            imageView.setImageResource(R.drawable.mobile)
        } else {
            imageView.setImageResource(R.drawable.gray_mob)
        }
    }
}
