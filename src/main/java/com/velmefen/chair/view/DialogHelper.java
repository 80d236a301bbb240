package com.velmefen.chair.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.velmefen.chair.R;

/**
 * Permission dialogs shown on the current activity.
 */
public class DialogHelper
{
	/**
	 * Says why the permission is needed; OK asks again, cancel ends the request as denied.
	 */
	public static void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest)
	{
		new AlertDialog.Builder(ActivityUtils.getTopActivity())
				.setTitle(R.string.tips)
				.setMessage(R.string.permission_rationale)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						shouldRequest.again(true);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						shouldRequest.again(false);
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * For a permission denied for good: OK opens this app's page in the system settings.
	 */
	public static void showOpenAppSettingDialog()
	{
		final Activity activity = ActivityUtils.getTopActivity();
		new AlertDialog.Builder(activity)
				.setTitle(R.string.tips)
				.setMessage(R.string.permission_denied_forever)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.parse("package:" + activity.getPackageName())));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
