/*
 * A settings panel that lists its screens in a two-level list whose groups are always expanded.
 * The chosen screen's fragment goes into settings_container. addEntry fills entries, and
 * onCreateView turns them into group and child rows, creates a FeralSettingsScreen for each
 * non-header entry, and restores any pending selection. selectEntry swaps in the chosen screen,
 * stepping from a header to the entry that follows it, and dispatch action 200 finds an entry by
 * its key. selectedPosition ties these together: -1 means nothing is selected, and in that case
 * onResume selects position 0.
 */
package com.belrebex.framework.fragments;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.activity.UiFollowUpRunnable;

import com.belrebex.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * entries is a flat list. An entry with header true is a group header, and the entries after it
 * are its screens. addEntry only adds a header before the very first entry.
 */
public final class SettingsListFragment extends BaseOverlayFragment implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener
{
    /**
     * Screens are created only in onCreateView, so entries added later have no screen until the
     * view is made again.
     */
    public final ArrayList entries = new ArrayList<ScreenSettings>();
    public ExpandableListView listView;
    /**
     * The index into entries of the chosen entry, or -1 for none. It is set even when no screen
     * can be shown yet, and onCreateView replays it.
     */
    public int selectedPosition = -1;

    @Override
    public final Object dispatch(int action, Object parameter)
    {
        switch (action)
        {
            case 200 /* locate preference */:
                // This switches to tab 1 even when no key matches.
                overlay.showTab(1);
                if (parameter instanceof String)
                {
                    String keyToLocate = (String)parameter;
                    int count = entries.size();
                    for (int i = 0; i < count; ++i)
                    {
                        ScreenSettings settings = (ScreenSettings)entries.get(i);
                        if (settings.key != null && settings.key.equals(keyToLocate))
                        {
                            // selectEntry does nothing if i is already the selected position.
                            selectEntry(i);
                            break;
                        }
                    }
                }
                break;
        }

        // Every action, handled or not, returns null.
        return null;
    }

    /**
     * onCreateView gives a screen preferencesResId and, when nonzero, secondaryPreferencesResId.
     * titleResId is a string resource used as the row title.
     */
    public final void addEntry(int preferencesResId, int secondaryPreferencesResId, int titleResId, String key)
    {
        // the first entry added is preceded by a group entry
        if (entries.size() == 0)
        {
            // The header reuses the first entry's titleResId, so the group row and its first child
            // show the same title.
            ScreenSettings entry = new ScreenSettings();
            entry.header = true;
            entry.titleResId = titleResId;
            entry.preferencesResId = 0;
            entry.secondaryPreferencesResId = 0;
            entry.key = null;
            entry.screen = null;
            entries.add(entry);
        }

        ScreenSettings entry = new ScreenSettings();
        entry.titleResId = titleResId;
        entry.preferencesResId = preferencesResId;
        entry.secondaryPreferencesResId = secondaryPreferencesResId;
        entry.key = key;
        entry.screen = null;
        entries.add(entry);
    }

    public final void selectEntry(int position)
    {
        // Reselecting the current position, or asking for one out of range, does nothing. Example:
        // selectEntry(0) on [header, A, B] moves selectedPosition to 1 and shows A's screen.
        if (selectedPosition != position && position >= 0 && position < entries.size())
        {
            selectedPosition = position;
            ScreenSettings settings = (ScreenSettings)entries.get(position);
            if (settings != null)
            {
                FeralSettingsScreen fragment = settings.screen;

                // if this is a group, select the first item in the group
                if (fragment == null && settings.header && position + 1 < entries.size())
                {
                    ++selectedPosition;
                    ScreenSettings nextSettings = (ScreenSettings)entries.get(selectedPosition);
                    // If the next entry is also a header, selectedPosition still moves forward but
                    // nothing is shown.
                    if (nextSettings != null && nextSettings.header == false)
                    {
                        fragment = nextSettings.screen;
                    }
                }

                // Before onCreateView every screen is null, so only selectedPosition changes here.
                if (fragment != null)
                {
                    getChildFragmentManager().beginTransaction().setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out).replace(R.id.settings_container, fragment).commit();

                    // A UiFollowUpRunnable with code 8 is posted to the UI thread after the
                    // replace is committed.
                    getActivity().runOnUiThread(new UiFollowUpRunnable(this, 8));
                }
            }
        }
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        // Returning true consumes group clicks, so the groups that onCreateView expands stay open.
        return true;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        long packedIndex = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        // The packed child position is turned into a flat row index. That row's map carries
        // ENTRY_ID, the index into entries set in onCreateView.
        long flatIndex = listView.getFlatListPosition(packedIndex);
        Object item = listView.getItemAtPosition((int)flatIndex);
        if (item instanceof ArrayMap)
        {
            selectEntry((Integer)((ArrayMap)item).get("ENTRY_ID"));
        }
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // groups holds one map per header. allChildren holds, at the same index, the list of that
        // header's child maps.
        final ArrayList groups = new ArrayList<ArrayMap<String, String>>();
        List children = null;
        final ArrayList allChildren = new ArrayList();
        int count = entries.size();
        for (int i = 0; i < count; ++i)
        {
            ScreenSettings settings = (ScreenSettings)entries.get(i);
            ArrayMap map = new ArrayMap(2);

            // Each row map has TITLE, the resolved string, and ENTRY_ID, the entry's index in
            // entries.
            map.put("TITLE", getActivity().getString(settings.titleResId));
            map.put("ENTRY_ID", i);
            if (settings.header)
            {
                groups.add(map);
                children = new ArrayList();
                allChildren.add(children);
            }
            else
            {
                // Each onCreateView replaces every entry's screen with a new FeralSettingsScreen.
                FeralSettingsScreen screen = new FeralSettingsScreen(0);
                screen.preferencesResId = settings.preferencesResId;
                int secondaryResId = settings.secondaryPreferencesResId;
                if (secondaryResId != 0)
                {
                    screen.secondaryPreferencesResId = secondaryResId;
                }
                settings.screen = screen;
                // An entry before the first header would have no group and is left out of the
                // list. The header added by addEntry keeps this from happening.
                if (children != null)
                {
                    children.add(map);
                }
            }
        }

        View view = inflater.inflate(R.layout.settings_list, container, false);
        listView = view.findViewById(R.id.settings_list);

        listView.setGroupIndicator(null);
        final String[] columns =
        {
            "TITLE"
        };
        final int[] fields =
        {
            android.R.id.text1
        };
        final SimpleExpandableListAdapter adapter =
            new SimpleExpandableListAdapter(
                getActivity(), // context
                groups, // groupData
                R.layout.settings_list_group, // expandedGroupLayout
                columns, // groupFrom
                fields, // groupTo
                allChildren, // childData
                R.layout.settings_list_item,   // childLayout
                columns, // childFrom
                fields); // childTo

        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        count = adapter.getGroupCount();
        for (int i = 0; i < count; i++)
        {
            listView.expandGroup(i);
        }

        // selectedPosition is reset to -1 first because selectEntry ignores the position already
        // selected. This forces the screen to be put back into the new view.
        if (selectedPosition != -1 && entries.size() > 0)
        {
            int position = selectedPosition;
            selectedPosition = -1;
            selectEntry(position);
        }

        return view;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Example: on the first resume after entries were added, this selects 0, which steps on to
        // entry 1.
        if (selectedPosition == -1 && entries.size() > 0)
        {
            selectEntry(0);
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Position 0 is the header added by addEntry, which has no screen, so it is skipped.
        if (isResumed() && selectedPosition > 0 && selectedPosition < entries.size())
        {
            FeralSettingsScreen curFragment = ((ScreenSettings)entries.get(selectedPosition)).screen;
            if (curFragment != null)
            {
                curFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
