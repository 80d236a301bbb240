/*
 * A dialog anchored to the bottom of the screen with hour and minute pickers preset to the current
 * time. On confirm it turns the picked clock time into a countdown, in seconds, to the next time
 * that hour and minute come round. It then passes the picked hour, the picked minute and that
 * count to the listener. Cancel only dismisses. The window spans the full width, and its height is
 * a fraction of the display height.
 */
package com.velmefen.chair.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.velmefen.chair.R;

import java.util.Calendar;
import java.util.Locale;

public class BottomDialogView extends Dialog
{
	private boolean isCancelable;
	private boolean isCanceledOnTouchOutside = false;
	/**
	 * Fraction of the display height given to the window. It is 0.62 unless the second constructor
	 * sets it.
	 */
	private Double mHeight = 0.62;
	private Context context;
	private ClickDialogListener clickDialogListener;

	public void setClickDialogListener(ClickDialogListener clickDialogListener)
	{
		this.clickDialogListener = clickDialogListener;
	}

	public BottomDialogView(Context context)
	{
		super(context, R.style.BottomDialog);
		this.context = context;
		// With this false, the back key does not close the dialog; only the two buttons do.
		this.isCancelable = false;
	}

	public BottomDialogView(Context context, double height)
	{
		super(context,R.style.BottomDialog2);
		this.context = context;
		this.isCancelable = false;
		this.mHeight = height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = View.inflate(context, R.layout.dialog_time_edit, null);
		final TimeNumberPicker tnp_hour = view.findViewById(R.id.tnp_hour);
		final TimeNumberPicker tnp_minute = view.findViewById(R.id.tnp_minute);

		tnp_hour.setNumberPicker(tnp_hour);
		tnp_hour.setDividerColor(tnp_hour, Color.parseColor("#444749"));
		tnp_hour.setMaxValue(23);
		Calendar cal = Calendar.getInstance();
		// The time is read once in onCreate. The countdown is measured from when the dialog was
		// created, not from when OK is pressed.
		final int hour = cal.get(Calendar.HOUR_OF_DAY);
		tnp_hour.setValue(hour);
		tnp_hour.setMinValue(0);

		tnp_minute.setNumberPicker(tnp_minute);
		tnp_minute.setDividerColor(tnp_minute, Color.parseColor("#444749"));
		final int minute = cal.get(Calendar.MINUTE);
		final int second = cal.get(Calendar.SECOND);
		tnp_minute.setMaxValue(59);
		tnp_minute.setMinValue(0);
		tnp_minute.setValue(minute);

		//确定取消的点击监听
		TextView tvOk = view.findViewById(R.id.tv_ok);
		TextView tvCancel = view.findViewById(R.id.tv_cancel);
		tvOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With no listener set, OK only dismisses.
				if (clickDialogListener != null)
				{
					//倒计时通过当前的时间以及结束的时间,进行计算
					int diffHour;
					int diffMinute;
					int countdownSeconds;
					// Example: at 22:50:30, picking 01:10 gives diffHour 3 - 1 = 2 and diffMinute
					// 60 - 50 + 10 = 20, so countdownSeconds is 2*3600 + 20*60 - 30 = 8370.
					if (tnp_hour.getValue() < hour)
					{
						//小时小于当前，则隔天
						diffHour = 24 - hour + tnp_hour.getValue();
						//当前的的分钟小于开始时候的分钟，则算一个小时
						if (tnp_minute.getValue() < minute)
						{
							// A picked minute earlier than now's minute borrows one hour, which is
							// then added as 60 minutes.
							diffHour = diffHour - 1;
							diffMinute = 60 - minute + tnp_minute.getValue();
						} else
						{
							diffMinute = tnp_minute.getValue() - minute;
						}

					} else
					{
						// Same or later hour, today. Example: at 10:30 picking 12:15 gives
						// diffHour 2 - 1 = 1 and diffMinute 15 + 60 - 30 = 45.
						diffHour = tnp_hour.getValue() - hour;
						if (tnp_minute.getValue() < minute)
						{
							diffHour = diffHour - 1;
							diffMinute = tnp_minute.getValue() + 60 - minute;
						} else
						{
							diffMinute = tnp_minute.getValue() - minute;
						}
					}
					// A later minute in the current hour is handled above. An earlier minute, e.g.
					// 10:20 picked at 10:30, gives -1 here, which becomes 23 hours 50 minutes, the
					// next day; the current minute becomes 24 hours.
					if (diffHour<0 || diffHour == 0 && diffMinute == 0)
					{
						// This only runs when diffHour is -1 or both parts are zero, so the result
						// is 23 or 24 hours.
						diffHour = diffHour+24;
					}
					// Subtracting the current second makes the countdown end at the start of the
					// picked minute.
					countdownSeconds = diffHour * 3600 + diffMinute * 60-second;

					LogUtils.e("秒"+second);
					// The toast shows whole hours and minutes before the seconds are subtracted.
					// At 10:30:45 picking 10:31 shows 0 hours 1 minute for a 15-second countdown.
					ToastUtils.showLong(String.format(Locale.getDefault(), getContext().getString(R.string.countdown), diffHour, diffMinute));
					// The listener gets the picked clock time, not the difference, together with
					// the countdown.
					clickDialogListener.onClickDialogListener(tnp_hour.getValue(), tnp_minute.getValue(), countdownSeconds);
				}
				// Runs whether or not a listener is set.
				dismiss();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		setContentView(view);

		//设置是否在点击屏幕返回时是否取消对话框
		setCancelable(isCancelable);
		//设置是否在外部点击屏幕时是否取消对话框
		setCanceledOnTouchOutside(isCanceledOnTouchOutside);

		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Display height in pixels times mHeight. For example, 1920 * 0.62 = 1190.4, which
		// truncates to 1190.
		double clientHeight = window.getWindowManager().getDefaultDisplay().getHeight();
		params.height = (int) (clientHeight * mHeight);
		window.setAttributes(params);
	}


	public interface ClickDialogListener
	{
		void onClickDialogListener(int hour, int minute, int countdownSeconds);
	}

}
