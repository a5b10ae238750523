/*
 * Overlay tab that shows a page in a WebView and bridges the page's JavaScript to native property
 * calls. onCreateView builds and configures a fresh WebView and registers one WebViewInterface as
 * both its client and the JavaScript object named feral. The JavaScript methods forward to static
 * wrappers over native methods and turn their boolean results into "success" or null. dispatch
 * serves numbered commands, such as those from FeralOverlay.sendCommand, and setUserVisibleHint
 * resumes or pauses the WebView as the tab is shown or hidden.
 */
package com.belrebex.framework.fragments;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

import com.belrebex.framework.R;

import actions.DelayedAction;

public class FeralOverlay_FeralNet extends BaseOverlayFragment implements View.OnClickListener
{
	/**
	 * Replaced by each onCreateView and null before the first one, which is why commands 100 and
	 * 102 check it.
	 */
	public WebView			webView;
	/**
	 * Set only by command 101, and only to a non-empty string; setUserVisibleHint acts on it again
	 * each time the tab becomes visible.
	 */
	public String			url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_overlay_web, container, false);

		//and back button, which we will use as the new close button
		view.findViewById(R.id.title_bar_close_button).setOnClickListener(this);

		// Each view is inflated anew with its own WebView, which is configured here.
		{
			//To stop the default white background bleed through
			webView = view.findViewById(R.id.web_view);
			// The software layer paired with the transparent colour lets the overlay's dimmed
			// background show through the page.
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			WebSettings settings = webView.getSettings();

			// Network loads are blocked, so pages must come from local sources such as the file
			// URLs allowed here.
			settings.setAllowContentAccess(false);
			settings.setAllowFileAccess(true);
			settings.setAllowFileAccessFromFileURLs(true);
			settings.setJavaScriptEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setBlockNetworkLoads(true);

			settings.setSupportZoom(false);
			settings.setBuiltInZoomControls(false);
			settings.setDatabaseEnabled(false);
			settings.setSupportZoom(false);

			// A single instance serves as the page client and as the JavaScript bridge, so both
			// roles share the outer fragment's state.
			WebViewInterface webViewInterface = new WebViewInterface();

			webView.setWebViewClient(webViewInterface);
			webView.addJavascriptInterface(webViewInterface, "feral");

			// Content debugging is a process-wide static switch, turned on only when the
			// application is built debuggable.
			if((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			{
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		return view;
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
		super.setUserVisibleHint(isVisibleToUser);

		// Before resume or after pause the hint is only recorded, and the WebView is left
		// untouched.
		if(isResumed())
		{
			if(isVisibleToUser)
			{
				//Turn the webview on
				webView.onResume();
				// resumeTimers and pauseTimers act on every WebView in the process, not just this
				// one.
				webView.resumeTimers();

				//Load the url specified
				if(url != null && !url.isEmpty())
				{
					//Load the url if we are visible
					if(isVisible())
					{
						getActivity().runOnUiThread(new androidx.activity.UiFollowUpRunnable(this, 7));
					}
				}
			}
			else
			{
				//Turn the webview off
				webView.pauseTimers();
				// Timers are paused before onPause, the reverse of the resume order above.
				webView.onPause();
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.title_bar_close_button)
		{
			// The close button hides the whole overlay rather than leaving this tab.
			overlay.animateOpen(false);
		}
	}


	@Override
	public Object dispatch(int commandID, Object param)
	{
		// Unknown command ids fall through and return null.
		Object returnObject = null;
		switch(commandID)
		{
			//Get the current url
			case 100:
			{
				if(webView != null)
				{
					// Returns null when no view exists yet.
					returnObject = webView.getUrl();
				}
				break;
			}
			//Reload as the given url
			case 101:
			{
				// A non-String param throws ClassCastException; null or an empty string is ignored
				// and leaves url unchanged.
				String newUrl = (String)param;
				if(newUrl != null && !newUrl.isEmpty())
				{
					url = newUrl;
					//Load the url if we are visible
					if(isVisible())
					{
						// While hidden the url is only stored, and the next visible
						// setUserVisibleHint acts on it.
						getActivity().runOnUiThread(new androidx.activity.UiFollowUpRunnable(this, 7));
					}
				}
				break;
			}
			//Reload Current Url
			case 102:
			{
				// Unlike 101, the param is passed on even when null or empty.
				String newUrl = (String)param;
				if(webView != null)
				{
					//Call the reload function
					getActivity().runOnUiThread(new DelayedAction(this, newUrl, 8));
				}
				break;
			}
		}
		return returnObject;
	}

    public class WebViewInterface extends WebViewClient
    {
		/**
		 * Methods marked for JavaScript run on a WebView thread, not the main thread.
		 */
		@JavascriptInterface
		@Keep
		public String setPropertyValue(String categoryName, String propertyName, String propertyValue)
		{
			// The HideOverlay category closes the overlay without calling native code, and the
			// other two arguments are ignored.
			if(categoryName.equals("HideOverlay"))
			{
				overlay.animateOpen(false);
				return "success";
			}
			// A false native result reaches the page as null.
			return setProperty(categoryName, propertyName, propertyValue)?"success":null;
		}

		@Override
		public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
		{
		}

		@JavascriptInterface
		@Keep
		public String getPropertyValue(String categoryName, String propertyName)
		{
			// The native string is returned as it is, so a null from native code reaches the page
			// as null.
			return getProperty(categoryName, propertyName);
		}

		@JavascriptInterface
		@Keep
		public String resetPropertyList()
		{
			return resetProperties()?"success":null;
		}

		@JavascriptInterface
		@Keep
		public String registerProperty(String categoryName, String displayNameString, String propertyName)
		{
			return addProperty(categoryName, displayNameString, propertyName)?"success":null;
		}

		@JavascriptInterface
		@Keep
		public String log(String value)
		{
			return "success";
		}
	}

	public static String getProperty(String category, String property)
	{
		return nativeGetPropertyValue(category, property);
	}

	public static boolean setProperty(String category, String property, String value)
	{
		return nativeSetPropertyValue(category, property, value);
	}

	public static boolean resetProperties()
	{
		return nativeResetPropertyList();
	}

	public static boolean addProperty(String category, String displayName, String property)
	{
		return nativeRegisterProperty(category, displayName, property);
	}

	/**
	 * Every property call from the page ends in one of these four native functions.
	 */
	private static native String	nativeGetPropertyValue(String category, String property);
	private static native boolean	nativeRegisterProperty(String category, String displayName, String property);
	private static native boolean	nativeResetPropertyList();
	private static native boolean	nativeSetPropertyValue(String category, String property, String value);
}
