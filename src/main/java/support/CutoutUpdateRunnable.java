package support;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;

import com.belrebex.framework.FeralDisplayCutoutWatcher;

import java.util.List;

/**
 * Hands the display cutout's bounding rectangles to the engine as four arrays of edges (none when
 * there is no cutout). Kind 6 is the only one.
 */
public final class CutoutUpdateRunnable implements Runnable {
    public final View view;
    public final DisplayCutout cutout;
    public final int kind;

    public CutoutUpdateRunnable(View view, DisplayCutout cutout, int kind) {
        this.view = view;
        this.cutout = cutout;
        this.kind = kind;
    }

    @Override
    public void run() {
        List<Rect> rects = cutout != null ? cutout.getBoundingRects() : List.of();
        int n = rects.size();
        float[] left = new float[n], top = new float[n], right = new float[n], bottom = new float[n];
        for (int i = 0; i < n; i++) {
            Rect r = rects.get(i);
            left[i] = r.left;
            top[i] = r.top;
            right[i] = r.right;
            bottom[i] = r.bottom;
        }
        FeralDisplayCutoutWatcher.setCutouts(n, left, top, right, bottom);
    }
}
