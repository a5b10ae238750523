/*
 * Listens for asset pack state updates and provides load, cancel and progress-wait entry points.
 * These are marked @Keep so that code shrinking keeps them under their names. onStateUpdate reads
 * the pack's name and status.
 */
package com.belrebex.framework;

import androidx.annotation.Keep;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;

class FeralAssetPacksHandler implements AssetPackStateUpdateListener {
    @Keep
    public boolean loadBundle(final String packName) {
        throw null;
    }

    @Keep
    public void cancelLoadBundle(final String packName) {
        throw null;
    }

    @Override
    public final void onStateUpdate(final AssetPackState assetPackState) {
        assetPackState.name();
        assetPackState.status();
        throw null;
    }

    @Keep
    public void waitForProgress() {
        throw null;
    }

    @Keep
    public void stopWaitingForProgress() {
        throw null;
    }
}
