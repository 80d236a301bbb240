/*
 * Entry screen that uses an English background for non-Chinese locales and has three buttons: two
 * open MainActivity and finish this screen, one opens the web screen with the home page address.
 */
package com.velmefen.chair.activity

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.View
import com.velmefen.chair.Configs
import com.velmefen.chair.R

class LoginActivity: BaseActivity() {

    override fun setContentViewId(): Int {
        return R.layout.activity_login
    }

    override fun initData() {
        val language = resources.configuration.locale.getLanguage()
        language.let{
            if(!it.endsWith("zh")){
                val mainView = findViewById<ConstraintLayout>(R.id.cl_main)
                mainView.setBackgroundResource(R.drawable.login_en)
            }
        }

        findViewById<View>(R.id.control).setOnClickListener {
            startActivity(
                Intent(this, MainActivity::class.java)
            )
            // Finishing removes the login screen from the back stack, so back from MainActivity
            // does not return here.
            finish()
        }
        findViewById<View>(R.id.one_button_start).setOnClickListener {
            startActivity(
                Intent(this, MainActivity::class.java)
            )
            finish()
        }


        findViewById<View>(R.id.official_website).setOnClickListener {
            val i = Intent(this, NetMusicWebActivity::class.java)
            i.putExtra("url", Configs.homepager)
            // No finish here, so back from the web page returns to this screen.
            startActivity(i)
        }
    }
}
