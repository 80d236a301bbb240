/*
 * A bottom dialog, half the display tall, that lists songs in a RecyclerView and shows the current
 * play mode with an icon and a label. Tapping the label steps the mode through single, cycle and
 * random in turn, updates the icon and label, and reports the new mode. Tapping a row reports that
 * song. The same listener is also handed to MusicListAdapter.
 */
package com.velmefen.chair.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velmefen.chair.R;
import com.velmefen.chair.adapter.MusicListAdapter;
import com.velmefen.chair.fragment.MusicLocalFragment;
import com.velmefen.chair.music.Song;

import java.util.List;

public class MusicListDialogView extends Dialog
{
	private Context context;
	private List<Song> songList;
	/**
	 * Starts as the mode passed in and is overwritten on each tap, so later taps step on from the
	 * last choice.
	 */
	private int playMode;
	private ClickDialogListener clickDialogListener;

	private MusicListAdapter listAdapter;

	public MusicListDialogView(Context context, List<Song> songList, int playMode, ClickDialogListener clickDialogListener)
	{
		super(context, R.style.BottomDialog);
		this.context = context;
		this.songList = songList;
		this.playMode = playMode;
		this.clickDialogListener = clickDialogListener;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = View.inflate(context, R.layout.dialog_music_list, null);
		final TextView musicMode = view.findViewById(R.id.tv_music_mode);
		final ImageView ivMusicMode = view.findViewById(R.id.iv_music_mode);
		RecyclerView rvMusicList = view.findViewById(R.id.rv_music_list);
		this.listAdapter = new MusicListAdapter(clickDialogListener);
		rvMusicList.setAdapter(listAdapter);
		rvMusicList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
		// The adapter gets songList itself, so row positions match indexes into songList.
		listAdapter.setNewData(songList);
		// 4: 单曲, 5: 循环, 其他: 随机
		if (playMode == MusicLocalFragment.MODE_SINGLE)
		{
			ivMusicMode.setImageResource(R.drawable.music_list_single);
			musicMode.setText(R.string.music_play_single);
		}else if (playMode == MusicLocalFragment.MODE_CYCLE)
		{
			ivMusicMode.setImageResource(R.drawable.music_list_cycle);
			musicMode.setText(R.string.music_play_cycle);
		}else
		{
			ivMusicMode.setImageResource(R.drawable.music_list_random);
			musicMode.setText(R.string.music_play_random);
		}

		musicMode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				// With no listener, tapping the label does nothing and the mode stays as it is.
				if (clickDialogListener!=null)
				{
					if (playMode == MusicLocalFragment.MODE_SINGLE)
					{
						playMode = MusicLocalFragment.MODE_CYCLE;
						ivMusicMode.setImageResource(R.drawable.music_list_cycle);
						musicMode.setText(R.string.music_play_cycle);
					}else if (playMode == MusicLocalFragment.MODE_CYCLE)
					{
						playMode = MusicLocalFragment.MODE_RANDOM;
						ivMusicMode.setImageResource(R.drawable.music_list_random);
						musicMode.setText(R.string.music_play_random);
					}else
					{
						playMode = MusicLocalFragment.MODE_SINGLE;
						ivMusicMode.setImageResource(R.drawable.music_list_single);
						musicMode.setText(R.string.music_play_single);
					}
					// Reported after the icon and label already show the new mode.
					clickDialogListener.onChangePlayMode(playMode);
				}
			}
		});

		listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position)
			{
				if (clickDialogListener != null)
				{
					// The clicked position is used directly as an index into songList, the same
					// list the adapter was given.
					clickDialogListener.onChangePlaySong(songList.get(position));
				}
			}
		});



		setContentView(view);
		//设置是否在点击屏幕返回时是否取消对话框
		setCancelable(true);
		//设置是否在外部点击屏幕时是否取消对话框
		setCanceledOnTouchOutside(true);

		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		double clientHeight = window.getWindowManager().getDefaultDisplay().getHeight();

		// Half the display height in pixels, truncated to an int.
		params.height = (int) (clientHeight * 0.5);
		window.setAttributes(params);
	}

	public interface ClickDialogListener
	{
		void onDelete(Song song);

		void onChangePlaySong(Song song);

		void onChangePlayMode(int playMode);
	}

}
