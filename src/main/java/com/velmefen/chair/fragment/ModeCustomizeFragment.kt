/*
 * Shows a grid of twenty-five image buttons in five groups of five, and opens AddColorActivity for
 * whichever one is tapped. initData registers this fragment as the click listener for every
 * button. onClick maps the tapped view's id to an index from 1 to 25 and passes it as the
 * Configs.addColorIndex extra. Each group takes a block of five in order: single colour 1-5, more
 * colour 6-10, jumping 11-15, strobe flash 16-20 and colourful 21-25. Nothing is stored here; the
 * index is the only data handed on.
 */
package com.velmefen.chair.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.velmefen.chair.Configs
import com.velmefen.chair.R
import com.velmefen.chair.activity.AddColorActivity

class ModeCustomizeFragment : BaseFragment(), View.OnClickListener {



    /**
     * The index is group offset plus slot number, with offsets 0, 5, 10, 15 and 20 for the five
     * groups. For example, iv_more_jumping_color_three gives 10 + 3 = 13 and iv_colorful_color_one
     * gives 20 + 1 = 21.
     */
    override fun onClick(v: View) {
        val intent = Intent(context, AddColorActivity::class.java)
        val index = when (v.id) {
            R.id.iv_single_color_one -> 1
            R.id.iv_single_color_two -> 2
            R.id.iv_single_color_three -> 3
            R.id.iv_single_color_four -> 4
            R.id.iv_single_color_five -> 5

            R.id.iv_more_color_one -> 6
            R.id.iv_more_color_two -> 7
            R.id.iv_more_color_three -> 8
            R.id.iv_more_color_four -> 9
            R.id.iv_more_color_five -> 10

            R.id.iv_more_jumping_color_one -> 11
            R.id.iv_more_jumping_color_two -> 12
            R.id.iv_more_jumping_color_three -> 13
            R.id.iv_more_jumping_color_four -> 14
            R.id.iv_more_jumping_color_five -> 15

            R.id.iv_more_strobe_flash_color_one -> 16
            R.id.iv_more_strobe_flash_color_two -> 17
            R.id.iv_more_strobe_flash_color_three -> 18
            R.id.iv_more_strobe_flash_color_four -> 19
            R.id.iv_more_strobe_flash_color_five -> 20

            R.id.iv_colorful_color_one -> 21
            R.id.iv_colorful_color_two -> 22
            R.id.iv_colorful_color_three -> 23
            R.id.iv_colorful_color_four -> 24
            R.id.iv_colorful_color_five -> 25

            else -> 0
        }
        // Sent with every click, so the started activity always receives an index, 0 included.
        intent.putExtra(Configs.addColorIndex, index)
        startActivity(intent)
    }


    override fun setContentViewId(): Int {
        return R.layout.fragment_mode_customize
    }

    /**
     * Each registration here needs a matching branch in onClick's when. A button added here
     * without one would open AddColorActivity with index 0.
     */
    override fun initData(view: View) {
        requireView().findViewById<ImageView>(R.id.iv_single_color_one).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_single_color_two).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_single_color_three).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_single_color_four).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_single_color_five).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.iv_more_color_one).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_color_two).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_color_three).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_color_four).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_color_five).setOnClickListener(this)


        requireView().findViewById<ImageView>(R.id.iv_more_jumping_color_one)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_jumping_color_two)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_jumping_color_three)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_jumping_color_four)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_jumping_color_five)
            .setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.iv_more_strobe_flash_color_one)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_strobe_flash_color_two)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_strobe_flash_color_three)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_strobe_flash_color_four)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more_strobe_flash_color_five)
            .setOnClickListener(this)


        requireView().findViewById<ImageView>(R.id.iv_colorful_color_one)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_colorful_color_two)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_colorful_color_three)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_colorful_color_four)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_colorful_color_five)
            .setOnClickListener(this)
    }
}
