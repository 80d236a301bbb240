/*
 * Switches between three child pages inside R.id.mode_content as the radio group changes, and
 * pauses or resumes microphone recording as this page is hidden or shown. initData builds all
 * three pages but adds only the local page. The other two are added to the child fragment manager
 * the first time they are picked. After that, a switch only hides the old page and shows the new
 * one. lastSelect holds the index of the page now shown and must change after each switch, because
 * setDefaultFragment hides fragments[lastIndex].
 */
package com.velmefen.chair.fragment

import android.view.View
import android.widget.RadioGroup

import com.velmefen.chair.R
import com.velmefen.chair.evet.Event
import com.velmefen.chair.view.AudioRecordManager

import org.greenrobot.eventbus.EventBus

/**
 * Hosts three child pages in R.id.mode_content, switched by the radio group: index 0 is the local
 * page, 1 the microphone page, 2 the web music page.
 */
class MusicFragment : BaseFragment() {
    override fun setContentViewId(): Int {
        return R.layout.fragment_music
    }

    /**
     * Uses the same 0 to 2 indices as lastSelect and is filled at the end of initData.
     */
    lateinit var fragments: Array<BaseFragment>
    private var lastSelect = 0
    override fun initData(view: View) {
        view.findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_local -> {
                    // Picking the page already shown does nothing, so no transaction hides and
                    // re-shows the same page.
                    if (lastSelect != 0) {
                        setDefaultFragment(lastSelect, 0)
                        lastSelect = 0
                    }
                }
                R.id.rb_microphone -> {
                    if (lastSelect != 1) {
                        setDefaultFragment(lastSelect, 1)
                        lastSelect = 1
                    }
                }
                R.id.rb_net -> {
                    if (lastSelect != 2) {
                        setDefaultFragment(lastSelect, 2)
                        lastSelect = 2
                    }
                }
            }
        }

        val musicLocalFragment = MusicLocalFragment()
        val musicMicrophoneFragment = MusicMicrophoneFragment()
        val musicNetFragment = MusicNetFragment()
        fragments = arrayOf(musicLocalFragment, musicMicrophoneFragment, musicNetFragment)

        childFragmentManager.beginTransaction().add(R.id.mode_content, musicLocalFragment).show(musicLocalFragment).commit()
    }

    private fun setDefaultFragment(lastIndex: Int, index: Int) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.hide(fragments[lastIndex])
        // A page is added only once and keeps its state after that. For example, local → net →
        // local adds net on its first pick, and later picks only show it.
        if (!fragments[index].isAdded) {
            transaction.add(R.id.mode_content, fragments[index])
        }
        transaction.show(fragments[index]).commit()
    }

    /**
     * MusicMicrophoneFragment.recordEvent answers the type-2 Event by starting a recording again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            AudioRecordManager().stopRecord()
        } else if (lastSelect == 1) {
            // Tell the microphone page to resume recording
            EventBus.getDefault().post(Event(2))
        }
    }
}
