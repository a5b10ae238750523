package com.belrebex.framework.fragments;

// Runs a dialog action and dismisses the dialog unless the listener keeps it open
public final class DialogActionTask implements Runnable
{
	public final FeralCommonDialog dialog;
	public final int actionId;
	public final int value;
	public final Object[] args;

	public DialogActionTask(FeralCommonDialog dialog, int actionId, int value, Object[] args)
	{
		this.dialog = dialog;
		this.actionId = actionId;
		this.value = value;
		this.args = args;
	}

	@Override
	public void run()
	{
		// When the listener returns true, the dialog stays open. actionPending is cleared either
		// way, after any dismissal.
		if(!dialog.actionListener.onDialogAction(dialog, actionId, value, args))
		{
			dialog.dismiss();
		}
		dialog.actionPending = false;
	}
}
