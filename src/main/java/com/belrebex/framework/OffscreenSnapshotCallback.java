/*
 * When the WebView reports its visual state ready, draws it into a new ARGB_8888 bitmap sized from
 * width and height. The bitmap goes to FeralOffscreenWebView with the request id stored at
 * construction rather than the callback's own argument.
 */
package com.belrebex.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

public final class OffscreenSnapshotCallback extends WebView.VisualStateCallback {
    public final FeralOffscreenWebView view;
    public final int requestId;

    public OffscreenSnapshotCallback(FeralOffscreenWebView view, int requestId) {
        this.view = view;
        this.requestId = requestId;
    }

    @Override
    public void onComplete(long requestID) {
        // Adding 0.5 before the int cast rounds a fractional, non-negative size to the nearest
        // pixel: 99.6 becomes 100.
        Bitmap result = Bitmap.createBitmap((int)(view.width + 0.5), (int)(view.height + 0.5), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        view.draw(canvas);

        FeralOffscreenWebView.notifyCaptureDraw(result, requestId);
    }
}
