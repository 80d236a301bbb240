package com.velmefen.chair.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velmefen.chair.App;
import com.velmefen.chair.bean.AudioEvent;
import com.velmefen.chair.service.AudioRecorderService;

import org.greenrobot.eventbus.EventBus;

/**
 * Drives AudioRecorderService: getNoiseLevel starts it and hands each volume on, stopRecord stops
 * it, whichever instance started it.
 */
public class AudioRecordManager
{
	public interface VolumeLevelCallback
	{
		void onVolumeChangeCallback(int volume);
	}

	/**
	 * The callback runs on the recording thread with the level in dB.
	 */
	public void getNoiseLevel(final VolumeLevelCallback callback)
	{
		final Context context = App.Companion.instance();
		Intent intent = new Intent(context, AudioRecorderService.class);
		context.startService(intent);
		// Bound only to reach the service; it keeps running as a started service until STOP.
		context.bindService(intent, new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				AudioRecorderService service = ((AudioRecorderService.ServiceBinder) binder).getService();
				service.setOnVolumeChangeListener(new AudioRecorderService.OnVolumeChangeListener()
				{
					@Override
					public void onVolumeChanged(double volume)
					{
						callback.onVolumeChangeCallback((int) volume);
					}
				});
				EventBus.getDefault().post(AudioEvent.START);
				context.unbindService(this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public void stopRecord()
	{
		EventBus.getDefault().post(AudioEvent.STOP);
	}
}
