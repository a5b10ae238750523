package com.belrebex.framework;

import android.app.AlertDialog;

import licensing.LicenseCallback;

/**
 * Shows the licence dialog on the UI thread: arg 0 when the licence was refused, 1 when it could
 * not be checked. Its buttons are DialogClickHandler actions on host.
 */
public final class UiRunnable implements Runnable
{
	public final LicenseCallback host;
	public final int arg;
	public final int kind;

	public UiRunnable(LicenseCallback host, int arg, int kind)
	{
		this.host = host;
		this.arg = arg;
		this.kind = kind;
	}

	@Override
	public final void run()
	{
		FeralGameActivity activity = (FeralGameActivity)host.owner;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(activity.getAppDisplayName())
				.setMessage(activity.getGameString(R.string.GameNotLicensedErrorText))
				.setCancelable(false);
		if (arg == 0)
		{
			builder.setPositiveButton(R.string.licence_buy_button, new DialogClickHandler(host, 0))
					.setNegativeButton(R.string.QuitButton, new DialogClickHandler(host, 1))
					.setNeutralButton(R.string.licence_later_button, new DialogClickHandler(host, 4));
		}
		else
		{
			builder.setPositiveButton(R.string.retry, new DialogClickHandler(host, 2))
					.setNegativeButton(R.string.QuitButton, new DialogClickHandler(host, 3));
		}
		builder.show();
	}
}
