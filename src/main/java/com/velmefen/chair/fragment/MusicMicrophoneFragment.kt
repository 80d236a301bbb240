/*
 * Shows live microphone volume on the CircleProgressView R.id.cpv. A recording starts on entry, on
 * resume, when unhidden, or on a type-2 Event, and it stops on pause or hide. Each start puts a
 * new AudioRecordManager in audioRecordManager, so stopRecord acts on the most recent one. The
 * fragment stays registered on the default EventBus from initData until onDestroy.
 */
package com.velmefen.chair.fragment

import android.view.View

import com.velmefen.chair.R
import com.velmefen.chair.evet.Event
import com.velmefen.chair.view.AudioRecordManager
import com.velmefen.chair.view.CircleProgressView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MusicMicrophoneFragment : BaseFragment() {
    override fun setContentViewId(): Int {
        return R.layout.fragment_music_microphone
    }

    lateinit var audioRecordManager: AudioRecordManager

    override fun initData(view: View) {
        EventBus.getDefault().register(this)
        startRecord()
    }

    override fun onResume() {
        startRecord()
        super.onResume()
    }

    private fun startRecord() {
        audioRecordManager = AudioRecordManager()
        audioRecordManager.getNoiseLevel(object : AudioRecordManager.VolumeLevelCallback {
            // Each reported volume goes straight to the progress view as its progress value.
            override fun onVolumeChangeCallback(volume: Int) {
                this@MusicMicrophoneFragment.view!!.findViewById<CircleProgressView>(R.id.cpv).setProgressNotInUiThread(volume)
            }
        })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        audioRecordManager.stopRecord()
        super.onPause()
    }

    /**
     * MusicFragment posts type 2 when it is shown again while this page is the selected child.
     */
    @Subscribe
    fun recordEvent(event: Event) {
        if (event.type == 2) {
            startRecord()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            audioRecordManager.stopRecord()
        } else {
            startRecord()
        }
    }
}
