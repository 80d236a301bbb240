/*
 * Runs the microphone in the background while bound and reports a loudness value to one listener.
 * An AudioEvent.START from the default EventBus opens an 8000 Hz, 16-bit PCM recorder and starts a
 * thread. That thread reads a buffer, turns its mean square into decibels, calls the listener and
 * then waits interval milliseconds. Any other event calls stopSelf, and onDestroy clears
 * isRecording so the thread leaves its loop and releases the recorder. EventBus registration is
 * made in onCreate and undone in onDestroy.
 */
package com.velmefen.chair.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.velmefen.chair.bean.AudioEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioRecorderService extends Service
{
	/**
	 * Minimum size in bytes for this format. It sizes the AudioRecord and also sets how many
	 * shorts each read asks for.
	 */
	static final int bufferSize = AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_IN_DEFAULT,AudioFormat.ENCODING_PCM_16BIT);
	/**
	 * Set only after the recorder initialises, and cleared by stopRecording. The recording thread
	 * loops while it is true.
	 */
	private boolean isRecording;
	private AudioRecord audioRecord;
	/**
	 * Used only as the object the recording thread waits on. Nothing in this class notifies it, so
	 * each wait lasts the full interval.
	 */
	private Object lock;
	private Thread recordThread;
	/**
	 * Pause in milliseconds after each reading. 100 gives at most ten readings a second, since
	 * each read also takes time.
	 */
	private int interval = 100;
	private OnVolumeChangeListener listener;

	private void startRecording()
	{
		// A START that arrives while recording is only logged, so at most one recording thread
		// runs.
		if (isRecording)
		{
			Log.e("AudioRecorderService", "还在录着呢");
			return;
		}

		lock = new Object();
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_DEFAULT,
											 AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// A recorder that could not take the mic (no permission, mic busy) is released, and a later
		// START tries again.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
		{
			Log.e("sound", "mAudioRecord初始化失败");
			audioRecord.release();
			audioRecord = null;
			return;
		}
		isRecording = true;
		recordThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				audioRecord.startRecording();
				short[] buffer = new short[bufferSize];
				while (isRecording)
				{
					try
					{
						// r is the count of shorts actually read, and the loop below sums only
						// those.
						int r = audioRecord.read(buffer, 0, bufferSize);
						long v = 0;
						// 将 buffer 内容取出，进行平方和运算
						for (int i = 0; i < r; i++)
						{
							// Each square is at most 32768 * 32768 = 1073741824, which fits in an
							// int, and the sum is kept in a long.
							v += buffer[i] * buffer[i];
						}
						// 平方和除以数据总长度，得到音量大小。
						double mean = v / (double) r;
						// Decibels of the mean square relative to 1: samples of constant size 100
						// give mean 10000 and volume 40. A buffer of all zeros gives log10(0),
						// which is negative infinity.
						double volume = 10 * Math.log10(mean);
						if (null != listener)
						{
							// Called on the recording thread, not the main thread.
							listener.onVolumeChanged(volume);
						}
						// 大概一秒十次
						synchronized (lock)
						{
							lock.wait(interval);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Any exception, such as an interrupt during the wait, ends the loop, and
						// the recorder is still stopped and released below.
						break;
					}
				}
				// Once started, only the recording thread stops and releases the recorder, after it
				// sees isRecording cleared.
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		});
		recordThread.start();
	}

	private void stopRecording()
	{
		// Clears the flag and returns at once. The thread notices only after its current read and
		// wait, up to about interval milliseconds later.
		isRecording = false;
	}

	public void setOnVolumeChangeListener(OnVolumeChangeListener listener)
	{
		this.listener = listener;
	}

	public interface OnVolumeChangeListener
	{
		void onVolumeChanged(double volume);
	}

	public AudioRecorderService()
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Callers use the binder's getService to reach this instance and set the volume listener.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate()
	{
		EventBus.getDefault().register(this);
		super.onCreate();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AudioEvent event)
	{
		if (event == AudioEvent.START)
		{
			startRecording();
		}
		else
		{
			// Every event other than START stops the service, which leads to onDestroy and the end
			// of recording.
			stopSelf();
		}
	}

	@Override
	public void onDestroy()
	{
		stopRecording();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Returning START_NOT_STICKY means the system does not recreate the service after killing
		// it.
		return START_NOT_STICKY;
	}

	//绑定服务
	public class ServiceBinder extends Binder
	{
		final AudioRecorderService service;

		public ServiceBinder(AudioRecorderService service)
		{
			this.service = service;
		}

		public AudioRecorderService getService()
		{
			return service;
		}
	}
}
