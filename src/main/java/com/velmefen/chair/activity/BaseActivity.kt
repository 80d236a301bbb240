package com.velmefen.chair.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Sets the layout given by setContentViewId, then calls initData.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setContentViewId())
        initData()
    }

    abstract fun setContentViewId(): Int

    abstract fun initData()
}
