package androidx.activity;

import android.util.ArrayMap;
import android.view.Window;
import android.widget.ExpandableListView;

import com.belrebex.framework.fragments.FeralOverlay_FeralNet;
import com.belrebex.framework.fragments.SettingsListFragment;
import com.belrebex.framework.fragments.SoftKeyboardDialog;

/**
 * Follow-ups of the framework's UI classes, chosen by kind.
 * Kind 5 (a SoftKeyboardDialog, 500 ms after it lost focus): still without focus, it closes,
 * which ends the text input.
 * Kind 7 (a web tab): loads the tab's URL.
 * Kind 8 (the settings list, after a screen is selected): marks the selected row.
 */
public final class UiFollowUpRunnable implements Runnable
{
    public final Object target;
    public final int kind;

    public UiFollowUpRunnable(Object target, int kind)
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run()
    {
        switch (kind)
        {
            case 5:
            {
                SoftKeyboardDialog dialog = (SoftKeyboardDialog) target;
                Window window = dialog.getWindow();
                if (dialog.isShowing() && window != null && !window.getDecorView().hasWindowFocus())
                {
                    dialog.dismiss();
                }
                break;
            }
            case 7:
            {
                FeralOverlay_FeralNet tab = (FeralOverlay_FeralNet) target;
                if (tab.webView != null && tab.url != null)
                {
                    tab.webView.loadUrl(tab.url);
                }
                break;
            }
            case 8:
            {
                SettingsListFragment settings = (SettingsListFragment) target;
                ExpandableListView list = settings.listView;
                for (int i = 0, count = list == null ? 0 : list.getCount(); i < count; i++)
                {
                    Object row = list.getItemAtPosition(i);
                    if (row instanceof ArrayMap && Integer.valueOf(settings.selectedPosition).equals(((ArrayMap) row).get("ENTRY_ID")))
                    {
                        list.setItemChecked(i, true);
                        break;
                    }
                }
                break;
            }
        }
    }
}
