/*
 * Hosts three child fragments (color, mode, customize) in one container and switches between them
 * with the radio group `rg`, tracking the shown one in `lastSelect`. Each time this fragment
 * becomes visible again, it posts an `Event(1)`. After 200 ms it sends a JSON payload over
 * Bluetooth that depends on the selected tab.
 */
package com.velmefen.chair.fragment

import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.velmefen.chair.App
import com.velmefen.chair.R
import com.velmefen.chair.evet.Event
import com.velmefen.chair.manager.BluetoothManager
import kotlinx.android.synthetic.main.fragment_mode.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ModeFragment : BaseFragment() {

    /**
     * Index 0, 1 and 2 match the values of `lastSelect`. The array is filled in `initData`, so no
     * tab switch may run before that.
     */
    lateinit var fragments: Array<BaseFragment>
    override fun setContentViewId(): Int {
        return R.layout.fragment_mode
    }


    override fun initData(view: View) {
        // Each branch acts only when the target differs from `lastSelect`. `lastSelect` is updated
        // after the switch so the hide step still uses the old index.
        rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_color -> {
                    if (lastSelect != 0) {
                        setDefaultFragment(lastSelect, 0)
                        lastSelect = 0
                    }

                }
                R.id.rb_mode -> {
                    if (lastSelect != 1) {
                        setDefaultFragment(lastSelect, 1)

                        lastSelect = 1
                    }


                }
                R.id.rb_customize -> {
                    if (lastSelect != 2) {
                        setDefaultFragment(lastSelect, 2)
                        lastSelect = 2
                    }
                }
            }

        }

        val colorFragment = ModeColorFragment()
        val modeFragment = ModeModeFragment()
        val customizeFragment = ModeCustomizeFragment()
        fragments = arrayOf(
            colorFragment,
            modeFragment,
            customizeFragment
        )
        //开启Fragment事务
        val transaction = childFragmentManager.beginTransaction()

        // Only the color fragment is added up front. The other two are added the first time their
        // tab is chosen.
        transaction.add(R.id.mode_content, colorFragment).show(colorFragment).commit()
    }


    /**
     * @param lastSelect   当前显示的Fragment的索引
     * @param targetSelect 需要被显示的Fragment的索引
     * 切换到指定的tab显示
     */
    private fun setDefaultFragment(lastSelect: Int, targetSelect: Int) {
        //开启事务
        val transaction = childFragmentManager.beginTransaction()
        transaction.hide(fragments[lastSelect])
        // Without this check, showing a tab a second time would add the same fragment again.
        if (!fragments[targetSelect].isAdded) {
            transaction.add(R.id.mode_content, fragments[targetSelect])
        }
        transaction.show(fragments[targetSelect]).commit()
    }

    /**
     * Starts at 0 to match the color fragment shown by `initData`.
     */
    private var lastSelect = 0

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            EventBus.getDefault().post(Event(1))
            if(rg!=null){
                rg.postDelayed({

                    val jsonObject = JSONObject()
                    // Example: tab 0 sends {"color": defaultColor}; tab 1 or 2 sends
                    // {"scene_data": lastModeData}.
                    if(lastSelect==0){
                        jsonObject.put("color", App.instance().defaultColor)
                    }else{
                        jsonObject.put("scene_data", BluetoothManager.instance.lastModeData)

                    }
                    BluetoothManager.instance.sendData(jsonObject.toString())
                    LogUtils.e(jsonObject.toString())
                },200)
            }

        }
    }
}
