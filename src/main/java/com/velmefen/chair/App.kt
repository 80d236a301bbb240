/*
 * Application subclass whose onCreate stores itself for the static instance() accessor,
 * initializes the utilcode helpers with logging off, initializes MMKV and starts Bugly crash
 * reporting.
 */
package com.velmefen.chair

import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV

class App : Application() {

    var defaultColor: String = "ff0000"


    companion object {

        private var mInstance: App? = null

        fun instance(): App {
            // Throws NullPointerException if called before onCreate has run.
            return mInstance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this

        Utils.init(this)

        val logconfig = LogUtils.getConfig()
        logconfig.setLogSwitch(false)

        MMKV.initialize(this)

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
    }
}
