/*
 * Shows the url extra in a WebView with wide viewport and overview zoom, with a floating button
 * that closes it; resume and pause also start and stop an AudioRecordManager.
 */
package com.velmefen.chair.activity

import android.support.design.widget.FloatingActionButton
import android.webkit.WebView
import com.velmefen.chair.R
import com.velmefen.chair.view.AudioRecordManager

class NetMusicWebActivity : BaseActivity() {
    lateinit var audioRecordManager: AudioRecordManager

    override fun setContentViewId(): Int {
        return R.layout.activity_net_music_web
    }

    override fun initData() {
        findViewById<FloatingActionButton>(R.id.flb).setOnClickListener {
            finish()
        }

        val url = intent.getStringExtra("url")
        val webSettings = findViewById<WebView>(R.id.webView).getSettings()
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    override fun onResume() {
        // A new manager is built on every resume, with an empty callback; onPause calls stopRecord
        // on this same instance.
        audioRecordManager = AudioRecordManager()
        audioRecordManager.getNoiseLevel {
        }
        super.onResume()
    }

    override fun onPause() {
        audioRecordManager.stopRecord()
        super.onPause()
    }
}
