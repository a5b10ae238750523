/*
 * Runs one of several deferred UI or input jobs, picked by the integer kind given at construction,
 * and casts the payload to the matching owner. Kinds 0, 1 and 2 expect a FeralGameActivity: kind 0
 * builds its offscreen web view, kind 1 shows or updates the mouse capture overlay, and kind 2
 * dismisses that overlay. Any other kind expects a FeralInputDeviceDetector and turns its device
 * listening on or off. Every branch reads or writes fields on the payload, so the task must run on
 * the thread that owns those views.
 */
package com.belrebex.framework;

import android.graphics.Color;
import android.hardware.input.InputManager;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.belrebex.framework.fragments.FeralMouseCaptureView;
import com.belrebex.gridautosport_edition_android.R;

import java.util.ArrayList;

import com.belrebex.framework.fragments.MouseCaptureDialogFragment;

public final class DeferredUiTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DeferredUiTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Kinds 0 to 2 return from inside the switch; only other values fall through to the input
        // detector code below.
        switch (this.kind) {
            case 0: {
                FeralGameActivity activity = (FeralGameActivity) payload;
                // The web view is created only once, and later runs leave an existing one
                // untouched.
                if (activity.offscreenWebView == null) {
                    FeralOffscreenWebView webView = new FeralOffscreenWebView(activity.getApplicationContext());
                    WebSettings settings = webView.getSettings();
                    settings.setAllowContentAccess(false);
                    settings.setAllowFileAccess(true);
                    settings.setAllowFileAccessFromFileURLs(true);
                    settings.setJavaScriptEnabled(true);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // Network loads are blocked and file access is allowed, so pages can come only
                    // from local files.
                    settings.setBlockNetworkLoads(true);
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setDatabaseEnabled(false);
                    settings.setSupportZoom(false);
                    settings.setLoadWithOverviewMode(false);
                    settings.setUseWideViewPort(false);
                    settings.setSafeBrowsingEnabled(false);
                    // The view is never attached to a window, so it gets explicit 100x100 layout
                    // params, sizes and a manual layout() call to give it real dimensions.
                    int size = 100;
                    webView.setInitialScale(size);
                    ViewGroup.LayoutParams params = webView.getLayoutParams();
                    if (params != null) {
                        params.width = size;
                        params.height = size;
                    } else {
                        params = new ViewGroup.LayoutParams(size, size);
                    }
                    webView.setLayoutParams(params);
                    webView.width = size;
                    webView.height = size;
                    webView.layout(0, 0, size, size);
                    // One object serves both as the web view client and as the JavaScript bridge,
                    // exposed to page scripts under the name "feral".
                    FeralOffscreenWebView.WebViewInterface jsInterface = new FeralOffscreenWebView.WebViewInterface();
                    webView.setWebViewClient(jsInterface);
                    webView.addJavascriptInterface(jsInterface, "feral");
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    activity.offscreenWebView = webView;
                }
                return;
            }
            case 1: {
                FeralGameActivity activity = (FeralGameActivity) payload;
                FeralInputDeviceDetector inputDeviceDetector = activity.inputDeviceDetector;
                // The overlay is shown or updated only while a mouse is connected and there is
                // either a cursor to draw or an overlay already up.
                if (inputDeviceDetector != null && inputDeviceDetector.isMouseConnected() && (activity.cursorBitmap != null || activity.mouseOverlay != null)) {
                    if (activity.mouseOverlay == null) {
                        MouseCaptureDialogFragment overlay = new MouseCaptureDialogFragment(0);
                        overlay.theme = R.style.feralCaptureOverlay;
                        overlay.show(activity.getFragmentManager(), "MouseOverlay");
                        activity.mouseOverlay = overlay;
                    }
                    // The cursor and its clamp setting are pushed on every run, so this also
                    // refreshes an overlay that already existed.
                    activity.mouseOverlay.setCursor(activity.cursorBitmap, activity.cursorBounds);
                    FeralMouseCaptureView captureView = activity.mouseOverlay.captureView;
                    if (captureView != null) {
                        captureView.setCursorClamp(activity.cursorClamp);
                    }
                }
                return;
            }
            case 2: {
                FeralGameActivity activity = (FeralGameActivity) payload;
                if (activity.mouseOverlay != null) {
                    FeralInputDeviceDetector inputDeviceDetector = activity.inputDeviceDetector;
                    // The overlay is dismissed and cleared only when no mouse is connected any
                    // more, or when there is no detector.
                    if (inputDeviceDetector == null || !inputDeviceDetector.isMouseConnected()) {
                        activity.mouseOverlay.dismiss();
                        activity.mouseOverlay = null;
                    }
                }
                return;
            }
        }

        FeralInputDeviceDetector inputDeviceDetector = (FeralInputDeviceDetector) payload;
        ArrayList<Integer> connectedDevices = inputDeviceDetector.connectedGamepadIds;
        InputManager inputManager = inputDeviceDetector.inputManager;

        // Listening needs the detector to be both enabled and resumed; a device scan then picks up
        // devices that are already plugged in.
        if (inputDeviceDetector.trackingEnabled && inputDeviceDetector.resumed) {
            // A null handler makes the input manager deliver callbacks on the calling thread's
            // looper.
            inputManager.registerInputDeviceListener(inputDeviceDetector, null);
            inputDeviceDetector.scanDevices();
        } else {
            int connectedDevicesSize = connectedDevices.size();

            // Walk backwards, removal may shrink the list.
            while (--connectedDevicesSize >= 0) {
                inputDeviceDetector.onInputDeviceRemoved(connectedDevices.get(connectedDevicesSize));
            }

            inputManager.unregisterInputDeviceListener(inputDeviceDetector);
        }
    }

}
