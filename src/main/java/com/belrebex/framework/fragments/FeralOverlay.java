package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.belrebex.framework.DeferredAction;
import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;
import com.google.android.gms.common.annotation.KeepName;

/**
 * Overlay dialog whose content slides in from the left over the game. Tabs are child fragments
 * keyed by index, and one at a time fills the fragment container.
 */
@KeepName
public class FeralOverlay extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener
{
	public static final int		DEFAULT_TAB = 0;
	public FeralGameActivity	parentActivity;					// Reference to activity
	public FeralGameActivity	activity;
	public Dialog				dialog;
	public View				contentView;					// The visible parts of thing
	public TextView			titleView;						// Text
	public ColorDrawable		backgroundDrawable;				// The Alpha
	public int					backgroundAlpha;				// The original alpha
	public boolean				shown,				started;	// Show status
	public boolean				dialogVisible;					// Show status
	/**
	 * -1 means no position has been set yet. onStart hides the overlay while it is still -1.
	 */
	public float				position	= -1;				// The current position
	public int					screenWidth;					// The width of the screen
	public boolean				overlayOpened;					// Open flag for when initially visible
	//Fragments
	public final ArrayMap<Integer, BaseOverlayFragment>	tabs	= new ArrayMap<Integer, BaseOverlayFragment>();
	/**
	 * -1 means no tab has been shown yet.
	 */
	public int				currentTab		= -1;

	public FeralOverlay() 
	{
		super();
		forceShow = true;
	}

	/**
	 * Returns null when no tab is registered under tabIndex.
	 */
	@Keep
	public Object sendCommand(int tabIndex, int message, Object payload)
	{
		BaseOverlayFragment fragment = tabs.get(tabIndex);
		return fragment != null ? fragment.dispatch(message, payload) : null;
	}

	//Show the dialog fragment once the activity allows it
	public final void ensureShown()
	{
		// shown is set only once show() has been called. While the activity is missing or not
		// accepting dialogs, nothing happens and a later call retries.
		if(!shown)
		{
			if(activity != null && activity.canShowDialogs)
			{
				show(activity.getFragmentManager(), "overlay");
				shown = true;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The dialog is built once and reused, so a re-created view gets the same window and
		// background drawable.
		if(dialog == null)
		{
			dialog = new Dialog(activity, R.style.FullscreenDialogTheme);

			Resources resources = getResources();
			int color = resources.getColor(R.color.dialog_background_card, null);

			backgroundDrawable = new ColorDrawable(color);
			// The background starts fully transparent. applyPosition raises it toward
			// backgroundAlpha as the content slides in.
			backgroundDrawable.setAlpha(0);
			backgroundAlpha = Color.alpha(color);

			Window window = dialog.getWindow();
			if (window != null)
			{
				window.setBackgroundDrawable(backgroundDrawable);
			}
			dialog.setOnKeyListener(this);
			//We need the screen width
			Point size = new Point();
			Display defaultDisplay = dialog.getWindow().getWindowManager().getDefaultDisplay();
			defaultDisplay.getSize(size);
			// All positions are measured against the display width taken here.
			screenWidth = size.x;
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = contentView = inflater.inflate(R.layout.layout_overlay, container, false);

		//Set up the title bar
		titleView = view.findViewById(R.id.title_bar_text);

		//and back button, which we will use as the new close button
		view.findViewById(R.id.title_bar_back_button).setOnClickListener(this);

		// On a fresh create, the first key in the ArrayMap's key order is shown, unless a tab was
		// asked for before start, which onStart shows. The tab's titleResId is the
		// title's string resource id.
		if (savedInstanceState == null && tabs.size() > 0 && !(overlayOpened && currentTab != -1))
		{
			Integer defaultTabIndex = (Integer)tabs.keySet().toArray()[DEFAULT_TAB];
			BaseOverlayFragment defaultTab = tabs.get(defaultTabIndex);
			if (defaultTab != null)
			{
				titleView.setText(getResources().getString(defaultTab.titleResId));
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, defaultTab).commit();
				currentTab = defaultTabIndex;
			}
		}

		//Move us to starting location
		// Negative positions, including the unset -1, clamp to 0. This places the content one
		// screen width to the left, fully off-screen, with alpha 0.
		applyPosition(-screenWidth+Math.max(position, 0));
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		started = true;
		dialogVisible = false;
		if(position == -1)
		{
			hideOverlay();
		}
		// A showTab call made before start is replayed here. currentTab is reset first so showTab
		// sees a change and commits the fragment.
		if(overlayOpened)
		{
			if(currentTab != -1)
			{
				int tabIndex = currentTab;
				currentTab = -1;
				showTab(tabIndex);
			}
		}
	}

	//Back closes the overlay
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Back closes the overlay and consumes the key. Other keys fall through to default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			animateOpen(false);
			handled = true;
		}

		return handled;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		activity = (FeralGameActivity)getActivity();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		activity = null;
	}

	// Moves the content and fades the background to match
	public final void applyPosition(float position)
	{
		contentView.setTranslationX(position);
		// Example: screenWidth 1000 and position -250 give progress 0.75, so alpha is 0.75 of
		// backgroundAlpha. Positions above 0 cap at 1.
		float progress = Math.min((screenWidth+position)/screenWidth, 1.0f);
		backgroundDrawable.setAlpha((int)(backgroundAlpha*progress));
	}

	@Keep
	public void animateOpen(boolean open)
	{
		if(activity != null)
		{
			// Posted to the UI thread. Does nothing while detached.
			activity.runOnUiThread(new DeferredAction(this, 2, open));
		}
	}

	@Keep
	public boolean isOverlayOpened()
	{
		return overlayOpened;
	}

	@Keep
	public void animatePosition(float destination)
	{
		if(activity != null)
		{
			activity.runOnUiThread(new OverlayTargetRunnable(this, destination));
		}
	}

	@Keep
	public void animatePositionEnd(float destination)
	{
		if (contentView != null)
		{
			//Determine the end state from the target
			animateOpen(destination >= screenWidth/2);
		}
		else
		{
			// Without a view, the closed position is recorded so onCreateView starts closed.
			position = 0.0f;
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.title_bar_back_button)
		{
			animateOpen(false);
		}
	}

	//Show the overlay if it's not already there
	public final void showOverlay()
	{
		if(!dialogVisible)
		{
			dialogVisible = true;

			BaseOverlayFragment currentTabFragment = tabs.get(currentTab);
			if (currentTabFragment != null)
				currentTabFragment.setUserVisibleHint(true);

			getDialog().show();
			Window window = getDialog().getWindow();
			if(window != null)
			{
				// Clearing these flags lets the dialog take focus and keyboard input while open.
				// hideOverlay sets them back.
				window.setFlags(0,
								LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_NOT_FOCUSABLE);
			}

			if(parentActivity != null)
			{
				parentActivity.setOverlayUpdated(true);
			}
		}
	}

	public final BaseOverlayFragment getDefaultTab()
	{
		return tabs.get(1);
	}

	//Hide overlay
	public final void hideOverlay()
	{
		// Hides without dismissing, so the dialog and tab fragments persist. Requires
		// onCreateDialog to have run.
		dialog.hide();

		Window window = dialog.getWindow();
		window.setFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_NOT_FOCUSABLE,
						LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_NOT_FOCUSABLE);

		BaseOverlayFragment currentTabFragment = tabs.get(currentTab);
		if (currentTabFragment != null)
			currentTabFragment.setUserVisibleHint(false);

		//Were we actually visible?
		if(dialogVisible)
		{
			dialogVisible = false;
			if(parentActivity != null)
			{
				parentActivity.setOverlayUpdated(false);
			}
		}
	}

	@Keep
	public void showTab(int tabIndex)
	{
		// Before onStart, the request is stored for onStart to replay.
		if(started)
		{
			//Switch the tab
			if (tabIndex != currentTab)
			{
				BaseOverlayFragment newTab = tabs.get(tabIndex);
				if (newTab != null)
				{
					titleView.setText(getResources().getString(newTab.titleResId));
					getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).replace(R.id.fragment_container, newTab).commit();
					currentTab = tabIndex;
				}
			}
			//Animate open
			animateOpen(true);
		}
		else
		{
			//We will animate open when we are finished starting
			overlayOpened = true;
			currentTab = tabIndex;
		}
	}
}
