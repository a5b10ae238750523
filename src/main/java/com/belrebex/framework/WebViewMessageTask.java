/*
 * Runnable that sends a string to the activity's offscreen web view. Mode 0 loads it as a URL, and
 * any other mode posts it as a web message; with no web view it does nothing.
 */
package com.belrebex.framework;

import android.net.Uri;
import android.webkit.WebMessage;

public final class WebViewMessageTask implements Runnable
{
    public final FeralGameActivity activity;
    public final String message;

    public final int mode;

    public WebViewMessageTask(final FeralGameActivity activity, final String message, final int mode)
    {
        this.mode = mode;

        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run()
    {
        switch(mode)
        {
            case 0:
            {
                FeralOffscreenWebView webView = activity.offscreenWebView;

                if(webView != null)
                {
                    webView.loadUrl(message);
                }

                break;
            }

            default:
            {
                FeralOffscreenWebView webView = activity.offscreenWebView;

                if(webView != null)
                {
                    // Uri.EMPTY as the target origin lets the message reach a page of any origin.
                    webView.postWebMessage(new WebMessage(message), Uri.EMPTY);
                }

                break;
            }
        }
    }
}
