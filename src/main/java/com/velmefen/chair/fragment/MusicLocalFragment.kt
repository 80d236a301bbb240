/*
 * Plays audio files found on the device in a fragment with play and pause, previous, next, a
 * play-mode toggle, a seek bar and a song-list dialog, and turns live audio analysis into a color
 * that is sent over Bluetooth. initData gets permissions; havePermission then loads the song list
 * off the main thread, shows the first song and builds the rotation animator, and wires every
 * control. startPlayMusic creates the MediaPlayer and Visualizer on first use, then uses mState to
 * pick between loading a new source and resuming. pauseMusic and the completion listener both feed
 * back into that choice. A Handler message 0 repeats each second to move the progress display
 * while playing, and the waveform capture writes currentVolume, which the FFT capture reads for
 * brightness.
 */
package com.velmefen.chair.fragment

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.media.MediaPlayer
import android.media.audiofx.Visualizer
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.SeekBar

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.velmefen.chair.R
import com.velmefen.chair.evet.Event
import com.velmefen.chair.manager.BluetoothManager
import com.velmefen.chair.music.LocalMusicUtils
import com.velmefen.chair.music.Song
import com.velmefen.chair.utils.ColorUtil
import com.velmefen.chair.view.DialogHelper
import com.velmefen.chair.view.MusicListDialogView

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.math.log10
import kotlin.math.pow
import kotlin.random.Random

import kotlinx.android.synthetic.main.fragment_music_local.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class MusicLocalFragment : BaseFragment() {
    /**
     * mState takes one of these three values once initAnimator has run; its starting 0 matches
     * none of them.
     */
    val STATE_PLAYING = 1
    val STATE_PAUSE = 2
    val STATE_STOP = 3
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Starts at 5, which is MODE_CYCLE in the companion object.
     */
    var playMode = 5
    var mState = 0
    private var musicList: List<Song> = ArrayList()
    private var mAnimator: ObjectAnimator? = null
    private var isPlay = false
    /**
     * Index into musicList of the song shown or playing; every control that moves it wraps within
     * the list bounds.
     */
    internal var currentMusicPosition = 0
    private var visualizer: Visualizer? = null
    private var currentVolume = 0
    /**
     * Counts waveform captures so that only odd-numbered ones are processed, halving the work.
     */
    private var volumeCount = 0
    private var currentFrequency = 0
    /**
     * Scratch hue, saturation and value array, refilled on each processed FFT capture.
     */
    private val mHSVColor = FloatArray(3)
    private var frequencyCount = 0
    internal var musicListDialogView: MusicListDialogView? = null

    @SuppressLint("WrongConstant")
    override fun initData(view: View) {
        // Registration lets clickColorFragmentEvent receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // When storage is already granted, no request is made at all, including for RECORD_AUDIO.
        if (PermissionUtils.isGranted(PermissionConstants.STORAGE)) {
            havePermission()
        } else {
            PermissionUtils.permission(PermissionConstants.STORAGE, Manifest.permission.RECORD_AUDIO)
                    .rationale { shouldRequest -> DialogHelper.showRationaleDialog(shouldRequest) }
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: List<String>) {
                            LogUtils.e(permissionsGranted)
                            havePermission()
                        }

                        // On denial havePermission never runs, so no songs load and no control
                        // listeners are attached.
                        override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                            if (!permissionsDeniedForever.isEmpty()) {
                                DialogHelper.showOpenAppSettingDialog()
                            }
                            LogUtils.e(permissionsDeniedForever, permissionsDenied)
                        }
                    }).request()
        }
    }

    override fun setContentViewId(): Int {
        return R.layout.fragment_music_local
    }

    /**
     * Disposing the load keeps its callback from running after destruction; stopPlayMusic then
     * frees the visualizer and player; clearing and nulling the handler ends the tick chain and
     * turns every later handler call into a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        musicListDisposable?.dispose()
        stopPlayMusic()
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    private var handler: Handler? = null
    private var musicListDisposable: Disposable? = null

    private fun havePermission() {
        LogUtils.e("开始加载音乐")
        // Emits a single list once, with no completion; the subscriber receives it on the main
        // thread.
        val observable = Observable.create(ObservableOnSubscribe<List<Song>> { e -> e.onNext(LocalMusicUtils.getMusic(context)) })
        musicListDisposable = observable
                .subscribeOn(Schedulers.io())//被观察者的执行的线程，Schedulers.io()表示Rxjava中处理IO操作的线程，线程池实现的
                .observeOn(AndroidSchedulers.mainThread())//观察者的执行的线程，此处为android主线程
                .subscribe {
                    musicList = it
                    LogUtils.e("音乐加载完成" + musicList.size)
                    if (musicList.size == 0) {
                        ToastUtils.showLong(getString(R.string.no_music_tips))
                    } else {
                        // The first song is only displayed, not played; initAnimator sets mState
                        // to STATE_STOP so the first press of play takes the prepare branch.
                        initMusicInfo(musicList.get(0))
                        initAnimator()
                    }
                }

        //暂停播放
        iv_music_play.setOnClickListener(View.OnClickListener {
            // Guards presses made before the list arrives or when it is empty.
            if (musicList.size == 0) return@OnClickListener
            // Passing false resumes a paused song in place; it reloads only when mState is
            // STATE_STOP.
            isPlay = !isPlay
            if (isPlay) {
                startPlayMusic(musicList.get(currentMusicPosition), false)
            } else {
                pauseMusic()
            }
        })
        //上一首
        iv_music_last.setOnClickListener(View.OnClickListener {
            if (musicList.size == 0) return@OnClickListener
            // Wraps backward; with 5 songs, index 0 moves to 4.
            if (currentMusicPosition == 0) {
                currentMusicPosition = musicList.size - 1
            } else {
                currentMusicPosition--
            }
            startPlayMusic(musicList.get(currentMusicPosition), true)
        })
        //下一首
        iv_music_next.setOnClickListener(View.OnClickListener {
            if (musicList.size == 0) return@OnClickListener
            playNextMusic()
        })
        //播放模式
        iv_music_cycle.setOnClickListener(View.OnClickListener {
            // Each press cycles CYCLE to RANDOM to SINGLE and back to CYCLE. Looping is turned on
            // only by the completion listener in single mode, so it is cleared when leaving
            // SINGLE.
            when (playMode) {
                MODE_CYCLE -> {
                    mMediaPlayer?.setLooping(false)
                    playMode = MODE_RANDOM
                    iv_music_cycle.setImageResource(R.drawable.music_random)
                    ToastUtils.showLong(getString(R.string.music_play_random))
                }

                MODE_RANDOM -> {
                    playMode = MODE_SINGLE
                    iv_music_cycle.setImageResource(R.drawable.music_single)
                    ToastUtils.showLong(getString(R.string.music_play_single))
                }

                MODE_SINGLE -> {
                    mMediaPlayer?.setLooping(false)
                    playMode = MODE_CYCLE
                    iv_music_cycle.setImageResource(R.drawable.music_cycle)
                    ToastUtils.showLong(getString(R.string.music_play_cycle))
                }
            }
        })
        // Seeks only when the thumb is released; progress is in milliseconds because initMusicInfo
        // sets the max to the song duration.
        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mMediaPlayer != null) {
                    mMediaPlayer!!.seekTo(seekBar.getProgress())
                }
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }
        })

        //音乐列表
        iv_music_list.setOnClickListener(View.OnClickListener {

            // The dialog is built once, with a copy of the list and the play mode at that moment;
            // later presses show the same instance.
            if (musicList.size > 0 && musicListDialogView == null) {
                musicListDialogView = MusicListDialogView(
                        context, ArrayList(musicList), playMode, object : MusicListDialogView.ClickDialogListener {
                    override fun onDelete(song: Song?) {
                        // Example: with 4 songs, playing index 3 and deleting index 3, the size
                        // becomes 3, which equals the position, so it drops to 2.
                        val index = musicList.indexOf(song)
                        (musicList as MutableCollection<Song?>).remove(song)
                        // A song removed before the played one shifts it down; past the end it
                        // goes to the last song.
                        if (index < currentMusicPosition || currentMusicPosition == musicList.size) currentMusicPosition--
                        if (musicList.isEmpty()) pauseMusic()
                    }

                    // Changing the mode here does not restart or stop the current song.
                    override fun onChangePlayMode(playMode: Int) {
                        if (playMode != MODE_SINGLE) mMediaPlayer?.setLooping(false)
                        this@MusicLocalFragment.playMode = playMode
                        when (playMode) {
                            MODE_CYCLE -> iv_music_cycle.setImageResource(R.drawable.music_cycle)
                            MODE_RANDOM -> iv_music_cycle.setImageResource(R.drawable.music_random)
                            MODE_SINGLE -> iv_music_cycle.setImageResource(R.drawable.music_single)
                        }
                    }

                    override fun onChangePlaySong(song: Song?) {
                        // The lookup is done in the fragment's own list, by equality, not in the
                        // dialog's copy.
                        currentMusicPosition = musicList.indexOf(song)
                        startPlayMusic(musicList[currentMusicPosition], true)

                    }
                })
            }

            if (musicList.size > 0 && musicListDialogView != null) {
                if (!musicListDialogView!!.isShowing) {
                    musicListDialogView!!.show()
                }
            }
        })
        // Each tick reschedules itself only while the player is playing, so the chain ends at the
        // first tick after a pause. Returning false lets the Handler's own handleMessage run too,
        // and that method does nothing here.
        handler = Handler(Handler.Callback {
            if (it.what == 0 && mMediaPlayer != null) {//判断 what 值以及判断mediaPlayer 是否等于null
                if (mMediaPlayer!!.isPlaying) {//判断 正在播放音乐
                    tv_music_progress.text = getFormatString(mMediaPlayer!!.currentPosition)
                    sb.setProgress(mMediaPlayer!!.currentPosition)
                    handler?.sendEmptyMessageDelayed(0, 1000)
                }
            }
            false
        })
    }

    /**
     * Shows the paused icon and stops the arm animation and icon rotation without resetting the
     * seek position.
     */
    private fun pauseMusic() {
        iv_music_play.setImageResource(R.drawable.music_pause)
        if (mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying()) {
                mMediaPlayer!!.pause()
            }
        }
        iv_music_handle.clearAnimation()
        mAnimator?.pause()
        isPlay = false
        // Only a started song is paused; one never started still needs the full prepare branch.
        if (mState == STATE_PLAYING) mState = STATE_PAUSE

        // This tick finds the player not playing and does not reschedule, so no further ticks
        // follow.
        handler?.sendEmptyMessageDelayed(0, 1000)

    }

    private fun playNextMusic() {
        // Wraps forward; the last index goes back to 0.
        if (currentMusicPosition == musicList.size - 1) {//上一首是播放列表最后一首
            currentMusicPosition = 0
        } else {//上一首不是播放列表最后一首
            currentMusicPosition++
        }
        startPlayMusic(musicList[currentMusicPosition], true)
    }

    /**
     * These values are also what MusicListDialogView receives and passes back through
     * onChangePlayMode.
     */
    companion object {
        const val MODE_SINGLE = 4 //单曲循环
        const val MODE_CYCLE = 5 //列表循环
        const val MODE_RANDOM = 6 //随机播放
    }

    private fun initAnimator() {
        mState = STATE_STOP
        // Spins the cover image one turn every 5 seconds, at constant speed and without end; it is
        // started on each load, paused on pause and resumed on resume.
        mAnimator = ObjectAnimator.ofFloat(iv_music_icon, "rotation", 0.0f, 360.0f)
        mAnimator?.setDuration(5000)
        mAnimator?.setRepeatCount(ValueAnimator.INFINITE)
        mAnimator?.setRepeatMode(ValueAnimator.RESTART)
        mAnimator?.setInterpolator(LinearInterpolator())
    }

    /**
     * When isChangeMusic is true, the song always reloads from the start. When it is false, a
     * paused song resumes from where it stopped.
     */
    fun startPlayMusic(song: Song, isChangeMusic: Boolean) {
        iv_music_play.setImageResource(R.drawable.music_play)
        isPlay = true
        initMusicInfo(song)

        val animation = AnimationUtils.loadAnimation(context, R.anim.music_album_rotate)
        iv_music_handle.setAnimation(animation)

        animation.start()
        try {
            // The player and visualizer are created together once, so the visualizer stays bound
            // to this player's audio session.
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer()
                initVisualizer()
                mMediaPlayer!!.setOnCompletionListener { mp ->
                    when (playMode) {
                        MODE_CYCLE -> playNextMusic()//列表循环
                        MODE_SINGLE -> {//单曲循环
                            // After this the player loops on its own, and MediaPlayer does not
                            // call the completion listener while looping.
                            mp.setLooping(true)
                            mp.start()
                        }
                        MODE_RANDOM -> {//随机播放
                            // The random pick can land on the same song, and that song then
                            // reloads from the start.
                            currentMusicPosition = Random.nextInt(musicList.size)
                            startPlayMusic(musicList[currentMusicPosition], true)
                        }
                    }
                }
            }
            // Clears any pending tick so only one once-per-second chain runs after this call.
            handler?.removeMessages(0)

            if (isChangeMusic || mState == STATE_STOP) {
                mAnimator?.start()
                sb.setProgress(0)
                tv_music_progress.text = "00:00"
                mState = STATE_PLAYING
                // reset returns the player to idle so a new source can be set; playback and the
                // first tick begin only once asynchronous preparation finishes.
                mMediaPlayer!!.reset()
                mMediaPlayer!!.setDataSource(song.path)
                mMediaPlayer!!.prepareAsync()
                mMediaPlayer!!.setOnPreparedListener {
                    mMediaPlayer!!.start()
                    handler?.sendEmptyMessageDelayed(0, 1000)
                }
            } else if (mState == STATE_PAUSE) {
                mAnimator?.resume()
                mState = STATE_PLAYING
                if (mMediaPlayer != null) {
                    mMediaPlayer!!.start()
                }
                handler?.sendEmptyMessageDelayed(0, 1000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initVisualizer() {
        // Attaches analysis to this player's audio session and uses the largest capture size the
        // device allows.
        val audioSessionId = mMediaPlayer!!.getAudioSessionId()
        visualizer = Visualizer(audioSessionId)
        visualizer!!.setCaptureSize(Visualizer.getCaptureSizeRange()[1])
        visualizer!!.setDataCaptureListener(object : Visualizer.OnDataCaptureListener {
            override fun onWaveFormDataCapture(visualizer: Visualizer, waveform: ByteArray, samplingRate: Int) {
                // Only odd-numbered waveform captures are measured.
                volumeCount++
                if (volumeCount % 2 != 0) {
                    var volume = 0L

                    for (aWaveform in waveform) {
                        // Waveform bytes are unsigned 8-bit samples centred at 128.
                        volume += ((aWaveform.toInt() and 0xff) - 128).toDouble().pow(2.0).toLong()

                    }
                    // Mean of squared deviations in decibels: if every sample is 138, each
                    // deviation is 10 and its square 100, the mean is 100, and 10 times log10(100)
                    // gives 20.
                    currentVolume = (10 * log10((volume / waveform.size.toDouble()))).toInt()//转成db

                    LogUtils.e("currentVolume" + currentVolume)


                }
            }

            override fun onFftDataCapture(visualizer: Visualizer, fft: ByteArray, samplingRate: Int) {
                if (mMediaPlayer == null) {
                    return
                }
                // Captures are ignored while the player is paused or stopped, so the color and
                // Bluetooth output freeze.
                if (mMediaPlayer!!.isPlaying()) {
                    frequencyCount++

                    if (frequencyCount % 2 != 0) {
                        // The bytes alternate real and imaginary parts, so there are half as many
                        // bins; each magnitude is computed with hypot.
                        val fftf = FloatArray(fft.size / 2)
                        var maxPosition = 0
                        for (i in fftf.indices) {
                            val rfk = fft[2 * i].toDouble()
                            val ifk = fft[2 * i + 1].toDouble()
                            val value = Math.hypot(rfk, ifk)
                            fftf[i] = value.toFloat()
                            // Strict less-than keeps the earliest bin when magnitudes tie.
                            if (fftf[maxPosition] < fftf[i]) {
                                maxPosition = i
                            }
                        }
                        // Samples arrive in millihertz, so bin index times rate over capture size
                        // gives the peak frequency in mHz. For example, bin 10 at 44100000 with
                        // 1024 bytes gives 441000000 / 1024 = 430664. The product is a Long, since
                        // from bin 49 up it exceeds Int.MAX_VALUE.
                        val originFrequency = maxPosition.toLong() * samplingRate
                        val frequencyValue = (originFrequency / fft.size).toInt()//最后频率的值
                        LogUtils.e("音频值", frequencyValue)
                        // A repeated non-zero frequency is swapped for a random value below 140 so
                        // the color keeps changing; a repeated zero stays zero.
                        if ((frequencyValue == currentFrequency) && (frequencyValue != 0)) {
                            currentFrequency = Random.nextInt(140)
                        } else {
                            currentFrequency = frequencyValue
                        }
                        // A negative value is dropped before it can index the color table.
                        if (currentFrequency < 0) {
                            return
                        }
                        //140个颜色中取一个颜色值
                        Color.colorToHSV(ColorUtil.COLOR_LIST_140[currentFrequency % 140], mHSVColor)
                        // Brightness comes from the dB level over 100. Centred samples run from
                        // -128 to 127, so the mean square is at most 16384 and the level stays near
                        // 42 or below, giving about 0.42. Silence gives log10(0), which is
                        // -Infinity, and that becomes Int.MIN_VALUE after toInt.
                        mHSVColor[2] = (currentVolume / 100.0).toFloat()
                        // The hue and saturation come from table entry currentFrequency modulo
                        // 140; the commented example of 430664 gives entry 24.
                        val color = Color.HSVToColor(mHSVColor)
                        iv_music_icon.setBorderColor(color)
                        val jsonObject = JSONObject()
                        // The RGB string starts with '#', which substring removes; the JSON such
                        // as {"music":"RRGGBB"} is sent for every processed capture.
                        val colorString = ColorUtils.int2RgbString(color)
                        val hexColor = colorString.substring(1)
                        jsonObject.put("music", hexColor)
                        BluetoothManager.getInstance().sendData(jsonObject.toString())
                        LogUtils.e(jsonObject.toString())
                    }
                }
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true)

        // Enabling starts both waveform and FFT callbacks at half the maximum capture rate.
        visualizer?.enabled = true
    }


    private fun initMusicInfo(song: Song) {
        //歌名
        tv_music_name.text = song.name
        //封面
        val albumArt = LocalMusicUtils.getAlbumArt(context, song.albumId)
        // Cover art is looked up by album id and set straight onto the rotating image.
        iv_music_icon.setImageBitmap(albumArt)

        //时间
        val time = getFormatString(song.duration)
        tv_music_time.text = time
        //进度条
        sb.setMax(song.duration)
    }

    /**
     * Takes milliseconds: 125000 gives "02:05". Minutes are not capped, so 3600000 gives "60:00".
     */
    private fun getFormatString(duration: Int): String {
        val minute = duration / 1000 / 60
        val second = duration / 1000 % 60
        return String.format("%02d:%02d", minute, second)
    }

    private fun stopPlayMusic() {
        // The visualizer is released before the player whose session it watches.
        if (visualizer != null) visualizer!!.release()
        if (mMediaPlayer == null) return
        try {
            // An IllegalStateException from stop skips both release and the nulling of the player.
            mMediaPlayer!!.stop()
            mMediaPlayer!!.release()
            mMediaPlayer = null
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }


    /**
     * Hiding pauses playback, but showing the fragment again does not resume it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("onHiddenChanged$hidden")
        if (hidden) {
            pauseMusic()
        }
    }

    /**
     * Only events of type 1 pause playback; all others are ignored.
     */
    @Subscribe
    fun clickColorFragmentEvent(event: Event) {
        if (event.type == 1) {
            pauseMusic()
        }
    }
}
