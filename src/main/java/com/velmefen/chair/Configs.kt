/*
 * Shared constants: Bluetooth UUIDs in the 16-bit base form for service fff0 and characteristics
 * fff1 and fff2, an oad UUID group, the home page address and a key string.
 */
package com.velmefen.chair

class Configs {
    companion object {
        const val serviceUUID = "0000fff0-0000-1000-8000-00805f9b34fb"

        const val readClientUUID = "0000fff1-0000-1000-8000-00805f9b34fb"

        const val clientUUID = "0000fff2-0000-1000-8000-00805f9b34fb"

        //oad
        const val oadServiceUUID = "f000ffc0-0451-4000-b000-000000000000"

        //通知
        const val oadNotifyUUID = "f000ffc1-0451-4000-b000-000000000000"

        //数据传输
        const val oadBlockUUID = "f000ffc2-0451-4000-b000-000000000000"


        const val homepager = "https://www.chairmaker.example/"

        const val addColorIndex = "add_color_index"
    }
}
