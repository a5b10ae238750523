/*
 * A WebView subclass whose static methods forward to native code. A captured draw is reported with
 * its bitmap and request id, and the nested WebViewClient exposes JavaScript bridge methods that
 * read, set, register and reset named properties grouped by category. The bridge turns each native
 * boolean result into "success" or null so page script can test it, while log takes a message and
 * always answers "success".
 */
package com.belrebex.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

import java.util.Objects;

public class FeralOffscreenWebView extends WebView
{
	// Object

	public int height;
	public int width;

	public FeralOffscreenWebView(Context context)
	{
		super(context);
	}

	// Native

	private static native boolean onCaptureDraw(Object bitmap, int requestId);

	// Object

	public static void notifyCaptureDraw(Bitmap bitmap, int requestId)
	{
		// The native boolean result is dropped, so callers get no return value.
		onCaptureDraw(bitmap, requestId);
	}

	public static class WebViewInterface extends WebViewClient
	{
		@Override
		public final void onReceivedError(WebView view, WebResourceRequest req, WebResourceError e)
		{
			super.onReceivedError(view, req, e);
			Objects.toString(req);
			Objects.toString(e);
		}

		@Keep
		@JavascriptInterface
		public String getPropertyValue(String category, String property)
		{
			// Returns the native string unchanged, which can include null.
			return getProperty(category, property);
		}

		@Keep
		@JavascriptInterface
		public String resetPropertyList()
		{
			// null means the native reset reported failure.
			return resetProperties() ? "success" : null;
		}

		@Keep
		@JavascriptInterface
		public String registerProperty(String category, String displayName, String property)
		{
			// null means native registration reported failure.
			return addProperty(category, displayName, property) ? "success" : null;
		}

		@Keep
		@JavascriptInterface
		public String log(String message)
		{
			return "success";
		}

		@Keep
		@JavascriptInterface
		public String setPropertyValue(String category, String property, String value)
		{
			// null means native code rejected the value.
			return setProperty(category, property, value) ? "success": null;
		}
	}

	// Native

	private static native String nativeGetPropertyValue(String category, String property);
	private static native boolean nativeResetPropertyList();
	private static native boolean nativeRegisterProperty(String category, String displayName, String property);
	private static native boolean nativeSetPropertyValue(String category, String property, String value);

	// Object

	public static boolean resetProperties()
	{
		return nativeResetPropertyList();
	}

	public static String getProperty(String category, String property)
	{
		return nativeGetPropertyValue(category, property);
	}

	public static boolean setProperty(String category, String property, String value)
	{
		return nativeSetPropertyValue(category, property, value);
	}

	public static boolean addProperty(String category, String displayName, String property)
	{
		return nativeRegisterProperty(category, displayName, property);
	}

}
