/*
 * Handles a dialog button press with an int code fixed at construction, acting on the
 * FeralGameActivity reached through host.owner: 0 opens the app's store page and finishes, 1 and 3
 * finish, 2 restarts the app, and any other code calls startupState with 3.
 */
package com.belrebex.framework;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import licensing.LicenseCallback;
import text.StringUtil;

public final class DialogClickHandler implements DialogInterface.OnClickListener
{
	public final int actionType;
	public final LicenseCallback host;

	public DialogClickHandler(LicenseCallback host, int actionType)
	{
		super();

		this.actionType = actionType;
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		switch (actionType)
		{
			case 0:
				// host.owner must be a FeralGameActivity, or this cast throws ClassCastException.
				FeralGameActivity activity = (FeralGameActivity)host.owner;
				String marketUri = StringUtil.concat("market://details?id=", activity.getPackageName());
				activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(marketUri)));
				// finish comes after startActivity, so the store page is already launched when
				// this activity closes.
				activity.finish();
				return;
			case 1:
				((FeralGameActivity)host.owner).finish();
				return;
			case 2:
				((FeralGameActivity)host.owner).restartApp();
				return;
			case 3:
				((FeralGameActivity)host.owner).finish();
				return;
			default:
				FeralGameActivity.startupState(3L, null);
				return;
		}
	}
}
