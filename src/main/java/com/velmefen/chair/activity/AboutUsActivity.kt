/*
 * Shows nine instruction images in a swipeable pager with a page counter, choosing the Chinese or
 * English image set from the device locale in initData before the adapter is attached. Each page
 * inflates a layout holding a zoomable PhotoView that Glide fills from the drawable id. A back
 * arrow closes the screen.
 */
package com.velmefen.chair.activity

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.velmefen.chair.R
import com.velmefen.chair.view.HackyViewPager

class AboutUsActivity : BaseActivity() {
    /**
     * Chinese image set by default; initData may replace it, and the adapter reads it on every
     * call, so it must be final before the adapter is set.
     */
    private var imageList: Array<Int> = arrayOf(
        R.drawable.instructions1, R.drawable.instructions2,
        R.drawable.instructions3, R.drawable.instructions4,
        R.drawable.instructions5, R.drawable.instructions6,
        R.drawable.instructions7, R.drawable.instructions8,
        R.drawable.instructions9
    )

    override fun setContentViewId(): Int {
        return R.layout.activity_about_us
    }

    override fun initData() {
        val language = resources.configuration.locale.getLanguage()
        language.let{
            // Any language code not ending in zh, such as en or de, switches to the English
            // images.
            if(!it.endsWith("zh")){
                imageList = arrayOf(
                    R.drawable.instructions_en1,R.drawable.instructions_en2,R.drawable.instructions_en3,
                    R.drawable.instructions_en4,R.drawable.instructions_en5,R.drawable.instructions_en6,
                    R.drawable.instructions_en7,R.drawable.instructions_en8,R.drawable.instructions_en9,)
            }
        }
        val mViewPager = findViewById<HackyViewPager>(R.id.view_pager)
        mViewPager.adapter = InstructionsPagerAdapter()


        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.instructions)


        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finish() }
    }

    inner class InstructionsPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return imageList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val view = View.inflate(this@AboutUsActivity, R.layout.viewpager_item, null)
            val photoView = view.findViewById<PhotoView>(R.id.photoview)
            val txtIndex = view.findViewById<TextView>(R.id.indicator)
            Glide.with(this@AboutUsActivity).load(imageList[position]).into(photoView)
            // The counter is one-based: position 0 of nine images shows 1 over 9.
            val format = String.format("%1d/%2d", position + 1, count)
            txtIndex.text = format
            // The page must be added to the container itself and returned as the key, since
            // isViewFromObject compares the two by identity.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as View
            container.removeView(view)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }
}
