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

/**
 * WebView whose capture draws and page script calls are forwarded to native code.
 */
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

	private static native boolean onCaptureDraw(Object bitmap, int capture);

	// Object

	public static void notifyCaptureDraw(Bitmap bitmap, int capture)
	{
		// The native result is discarded.
		onCaptureDraw(bitmap, capture);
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
		public String getPropertyValue(String str, String str2)
		{
			return getPropertyValue2(str, str2);
		}

		@Keep
		@JavascriptInterface
		public String resetPropertyList()
		{
			return resetPropertyList2() ? "success" : null;
		}

		@Keep
		@JavascriptInterface
		public String registerProperty(String str, String str2, String str3)
		{
			return registerProperty2(str, str2, str3) ? "success" : null;
		}

		@Keep
		@JavascriptInterface
		public String log(String str)
		{
			// The message is discarded; the call always reports success.
			return "success";
		}

		@Keep
		@JavascriptInterface
		public String setPropertyValue(String str, String str2, String str3)
		{
			return setPropertyValue2(str, str2, str3) ? "success": null;
		}
	}

	// Native

	private static native String nativeGetPropertyValue(String str, String str2);
	private static native boolean nativeResetPropertyList();
	private static native boolean nativeRegisterProperty(String str, String str2, String str3);
	private static native boolean nativeSetPropertyValue(String str, String str2, String str3);

	// Object

	public static boolean resetPropertyList2()
	{
		return nativeResetPropertyList();
	}

	public static String getPropertyValue2(String str, String str2)
	{
		return nativeGetPropertyValue(str, str2);
	}

	public static boolean setPropertyValue2(String str, String str2, String str3)
	{
		return nativeSetPropertyValue(str, str2, str3);
	}

	public static boolean registerProperty2(String str, String str2, String str3)
	{
		return nativeRegisterProperty(str, str2, str3);
	}

}
