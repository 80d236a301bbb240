/*
 * Splash screen that, 2000 ms after start, opens the login screen and finishes itself so back
 * cannot return to it.
 */
package com.velmefen.chair.activity

import android.content.Intent
import android.widget.ImageView
import com.velmefen.chair.R

class WelcomeActivity: BaseActivity() {
    override fun setContentViewId(): Int {
        return R.layout.activity_welcome
    }

    override fun initData() {
        findViewById<ImageView>(R.id.fullscreen_content).postDelayed({
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }, 2000)
    }
}
