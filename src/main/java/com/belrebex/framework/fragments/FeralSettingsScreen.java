/*
 * Preference tab whose values live in native code rather than in Android storage. onCreate
 * inflates one or two XML resources and collects every leaf preference into a list, dropping
 * hidden categories and notices. loadValues then fetches native values in that list's order into
 * currentValues and primes each widget. onPreferenceChange records only values that differ into
 * pendingValues, and saveValues, run on stop or when the tab is hidden, sends them to native code.
 * currentValues and preferences must stay index-aligned, so collecting has to happen before any
 * load.
 */
package com.belrebex.framework.fragments;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.util.ArrayMap;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;
import com.belrebex.framework.Utilities;
import com.belrebex.framework.layoutComponents.HideablePreferenceCategory;
import com.belrebex.framework.layoutComponents.NoticePreference;
import com.belrebex.framework.layoutComponents.NumberEditPreference;
import com.belrebex.framework.layoutComponents.SeekBarPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

public class FeralSettingsScreen extends PreferenceFragment implements Preference.OnPreferenceChangeListener
{
	/**
	 * 0 means no preferences, so onCreate, onStart, onStop and setUserVisibleHint skip collecting,
	 * loading and saving.
	 */
	public int											preferencesResId;
	/**
	 * When nonzero, its preferences are shown first and the primary resource's items follow them.
	 */
	public int											secondaryPreferencesResId;

	/**
	 * Leaf preferences in tree order; positions match keys sent to and values returned from native
	 * code.
	 */
	public ArrayList<Preference>						preferences;
	public Utilities.VariantData[]							currentValues;
	/**
	 * Edits awaiting save, keyed by preference key; cleared by every load and save.
	 */
	public ArrayMap<String, Utilities.VariantData>			pendingValues;
	public String										localeKey;
	/**
	 * Keys from two string-array resources; saving any of them sets the updateConfig flag.
	 */
	public ArrayList<String>							internalKeys;

	public FeralSettingsScreen()
	{
	}

	public FeralSettingsScreen(int resId)
	{
	}

	/**
	 * Formats the stored template with the value, e.g. "Level: %s" with "High" gives "Level:
	 * High"; null becomes "", and preferences without the extra are left alone.
	 */
	public static void setSummaryFromExtras(Preference preference, Object newValue)
	{
		Bundle extras = preference.getExtras();
		if (extras.containsKey("manual_summary"))
		{
			preference.setSummary(String.format(extras.getString("manual_summary"), newValue == null ? "" : newValue));
		}
	}

	/**
	 * A null parent starts a new list at the screen root; each group is recursed into and never
	 * added itself.
	 */
	public final void collectPreferences(PreferenceGroup parent)
    {
		if(parent == null)
		{
			// Replaces the list, so a second top-level call drops earlier entries instead of
			// doubling them.
			preferences = new ArrayList<>();
			parent = getPreferenceScreen();
		}

		for(int i = 0, count = parent.getPreferenceCount(); i < count; i++)
		{
			Preference child = parent.getPreference(i);

			if(child instanceof PreferenceGroup)
			{
				boolean removeThis = false;
				if(child instanceof HideablePreferenceCategory)
				{
					// A hidden category and all its children are removed from the tree and not
					// collected.
					removeThis = ((HideablePreferenceCategory) child).hidden;
					if(removeThis)
					{
						parent.removePreference(child);
						// Removal shifts later children down, so the index and count step back to
						// visit the next one.
						i--;
						count--;
					}
				}

				// Nested PreferenceScreens are not descended into, so their children get no
				// listener and no native value.
				if(!(child instanceof PreferenceScreen) && !removeThis)
				{
					collectPreferences((PreferenceGroup) child);
				}
			}
			else
			{
				// The number widgets format their summary template when it is read, so theirs is left as it is.
				String summary = (child instanceof SeekBarPreference || child instanceof NumberEditPreference) ? null : (String) child.getSummary();
				// Doubling line breaks turns "A\nB" into "A\n\nB".
				if(summary != null && !summary.isEmpty())
				{
					//Process the summary if we need to
					summary = summary.replace("\n", "\n\n");

					summary = FeralGameActivity.processNativeString(summary);
					child.setSummary(summary);

					boolean hasReplace = summary.contains("%s");
					if (child instanceof EditTextPreference)
					{
						hasReplace = summary.contains("%s");
					}
					else if(child instanceof ListPreference)
					{
						ListPreference list = (ListPreference)child;
						CharSequence listEntryString = list.getEntry();
						// ListPreference fills its summary template with the selected entry, so a
						// read-back equal to that entry marks it for manual formatting.
						hasReplace = listEntryString != null && summary.contentEquals(listEntryString);
					}
					if (hasReplace)
					{
						//ListPreference entries will not have the same summary as entry until one of them have been selected
						//so we need to manually (and temporarily) set the summary
						child.getExtras().putString("manual_summary", summary);
					}
				}
				// Notices get no listener and no slot in preferences, so they are never loaded or
				// saved.
				if(!(child instanceof NoticePreference))
				{
					child.setOnPreferenceChangeListener(this);

					preferences.add(child);
				}
			}
		}
    }

    public final void loadValues()
    {
		// Loading discards unsaved edits, so saveValues must run first to keep them.
		pendingValues.clear();
		int count = preferences.size();
		if(count > 0)
		{
			String[] keys = new String[count];
			int[] typeHints = new int[count];

			for(int i = 0; i < count; i++)
			{
				keys[i] = preferences.get(i).getKey();
				// No type hint is given, so native code chooses each value's type.
				typeHints[i] = Utilities.VariantData.TYPE_UNKNOWN;
			}

			// The result is indexed like keys; a null array or a null entry leaves those widgets
			// as they are.
			currentValues = nativeGetPreferenceValues(keys, typeHints);
			if(currentValues != null)
			{
				for(int i = 0; i < count; i++)
				{
					Utilities.VariantData value = currentValues[i];
					if(value != null)
					{
						Preference preference = preferences.get(i);

						//Prime
						if (preference instanceof TwoStatePreference)
						{
							// An invalid value shows as unchecked.
							boolean boolValue = value.isValid() && value.getBoolean();
							((TwoStatePreference) preference).setChecked(boolValue);
						}
						else if (preference instanceof SeekBarPreference)
						{
							((SeekBarPreference) preference).setCurrentValue((float)value.getFloat());
						}
						else if (preference instanceof NumberEditPreference)
						{
							NumberEditPreference numberPreference = (NumberEditPreference)preference;
							int intData = value.getInteger();
							// E.g. -3 shows as "0" unless negatives are allowed.
							if(!numberPreference.allowNegative && intData < 0)
								intData = 0;

							numberPreference.setText(Integer.toString(intData));
						}
						else if (preference instanceof EditTextPreference)
						{
							String data = value.getString();
							((EditTextPreference) preference).setText(data);

							setSummaryFromExtras(preference, data);
						}
						else if (preference instanceof ListPreference)
						{
							ListPreference listPreference = (ListPreference)preference;
							String data;
							switch (value.mType)
							{
								case Utilities.VariantData.TYPE_INTEGER:
									// Integers become decimal strings, e.g. 2 becomes "2", to
									// match string entry values.
									data = Integer.toString(value.getInteger());
									break;
								case Utilities.VariantData.TYPE_STRING:
									data = value.getString();
									break;
								default:
									//Default to the first item
									data = (String) listPreference.getEntryValues()[0];
									break;
							}
							listPreference.setValue(data);

							setSummaryFromExtras(preference, data);
						}
					}
				}
			}
		}
    }

    public final void saveValues()
    {
		if(pendingValues.size() > 0)
		{
			boolean updateConfig = false;
			// Keys and values come from the same map, so the two arrays line up position by
			// position.
			Set<String> keys = pendingValues.keySet();
			for(String key : keys)
			{
				if(internalKeys.contains(key))
				{
					updateConfig = true;
					break;
				}
			}

			// One native call stores every pending edit together.
			nativeSetPreferenceValues(keys.toArray(new String[0]), pendingValues.values().toArray(new Utilities.VariantData[0]), updateConfig);
		}
		// Cleared even when nothing was pending.
		pendingValues.clear();
    }
    
    // ------------------------------------------------------------------------------------------------
    // Override of PreferenceFragment to display our preferences
    // ------------------------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Internal keys come from two arrays, plain and boolean, merged into one list.
		String[] internalKeysArray = getActivity().getResources().getStringArray(R.array.config_internal_keys);
		String[] internalBooleanKeysArray = getActivity().getResources().getStringArray(R.array.config_internal_boolean_keys);
		internalKeys = new ArrayList<>(Arrays.asList(internalKeysArray));
		internalKeys.addAll(Arrays.asList(internalBooleanKeysArray));

		pendingValues = new ArrayMap<>();

		if (preferencesResId != 0)
		{
			if (secondaryPreferencesResId != 0)
			{
				addPreferencesFromResource(preferencesResId);
				PreferenceScreen preferenceScreen = getPreferenceScreen();

				// Children are copied out before removeAll so they can be re-added under the
				// secondary resource's items.
				List<Preference> preferencesBackup = new ArrayList<>(preferenceScreen.getPreferenceCount());
				for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++){
					preferencesBackup.add(preferenceScreen.getPreference(i));
				}
				preferenceScreen.removeAll();
				// Inflating into an existing screen adds to it rather than replacing it.
				addPreferencesFromResource(secondaryPreferencesResId);
				preferenceScreen = getPreferenceScreen();
				for (int i = 0; i < preferencesBackup.size(); i++){
					// The screen sorts by order: a new order puts the item after the secondary ones.
					preferencesBackup.get(i).setOrder(Preference.DEFAULT_ORDER);
					preferenceScreen.addPreference(preferencesBackup.get(i));
				}
			}
			else
			{
				addPreferencesFromResource(preferencesResId);
			}

			// Collected once, after the final tree is built, so later loads and saves use this
			// order.
			collectPreferences(null);
		}
		// Read for onPreferenceChange, where a change of this key also changes the activity's
		// locale.
		localeKey = getActivity().getResources().getString(R.string.config_locale_key);
	}
    
    @Override
    public void onStart()
    {
    	super.onStart();

    	if(preferencesResId != 0)
    	{
			// Values are reloaded from native code on each start, replacing whatever the widgets
			// held.
			loadValues();
		}
    }
    
    @Override
    public void onStop()
    {
    	if(preferencesResId != 0)
    	{
			// Pending edits are sent before the fragment stops.
			saveValues();
		}
    	super.onStop();
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// The base hint is recorded first, whether or not values are loaded or saved.
		super.setUserVisibleHint(isVisibleToUser);

		// While resumed, a tab switch reloads on show and saves on hide, when there are
		// preferences.
		if(isResumed() && preferencesResId != 0)
		{
			if(isVisibleToUser)
			{
				loadValues();
			}
			else
			{
				saveValues();
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// The summary shows the raw new value before any conversion.
		setSummaryFromExtras(preference, newValue);

		//List values that are plain integers are stored as integers
		if (preference instanceof ListPreference && newValue instanceof String && !((String)newValue).isEmpty())
		{
			final Matcher matcher = Utilities.integerPattern.matcher((String)newValue);
			if (matcher.matches())
			{
				// Strings matching integerPattern become Integer, parsed base 10.
				newValue = Integer.parseInt((String)newValue, 10);
			}
		}

		Utilities.VariantData variant = null;
		if(newValue instanceof Boolean)
		{
			// Booleans are stored as integers, true as 1 and false as 0.
			variant = new Utilities.VariantData(Utilities.VariantData.TYPE_INTEGER);
			variant.mInt = ((Boolean)newValue).booleanValue() ? 1 : 0;
		}
		else if(newValue instanceof Integer)
		{
			variant = new Utilities.VariantData(Utilities.VariantData.TYPE_INTEGER);
			variant.mInt = (Integer)newValue;
		}
		else if(newValue instanceof Float)
		{
			variant = new Utilities.VariantData(Utilities.VariantData.TYPE_FLOAT);
			variant.mFloat = ((Float)newValue).floatValue();
		}
		else if(newValue instanceof String)
		{
			variant = new Utilities.VariantData(Utilities.VariantData.TYPE_STRING);
			variant.mString = (String)newValue;

			FeralGameActivity activity = (FeralGameActivity)getActivity();

			if(activity != null)
			{
				// The locale key updates the activity's locale at once instead of waiting for
				// save.
				if (preference.getKey().equals(localeKey))
					activity.setCurrentLocale(variant.getString());
				else if (preference.getKey().equals("CommandLineText") && newValue.equals("feralinternal"))
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("feralinternal", true).apply();
				else if (preference.getKey().equals("CommandLineText") && newValue.equals("feralinternal harmfulinternalfeatures"))
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("feralinternal harmfulinternalfeatures", true).apply();
				else
				{
					// Any other string edit, on any key, clears both flags.
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("feralinternal", false).apply();
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("feralinternal harmfulinternalfeatures", false).apply();
				}
			}
		}

		// Only store the new value if it differs from the current value
		boolean valueChanged = false;
		if(variant != null)
		{
			// Searches currentValues by key; with no stored value for the key, valueChanged stays
			// false.
			int count = preferences.size();
			if (count > 0 && preference.hasKey() && currentValues != null)
			{
				for (int i = 0; i < count; i++)
				{
					Utilities.VariantData value = currentValues[i];
					String key = preferences.get(i).getKey();
					if (value != null && key.equals(preference.getKey()))
					{
						// Compares with the converted newValue, not the variant built from it.
						valueChanged = !value.equals(newValue);
						break;
					}
				}
			}
		}

		if (valueChanged)
		{
			pendingValues.put(preference.getKey(), variant);
		}
		else
		{
			// An edit back to the stored value, or to a key with no stored value, is dropped from
			// pending.
			pendingValues.remove(preference.getKey());
		}
		// Returning true always lets the widget keep the new value.
		return true;
	}

    /**
     * types must have the same length as keys; the returned array is indexed the same way.
     */
    private static native Utilities.VariantData[] nativeGetPreferenceValues(String[] keys, int[] types);
    /**
     * keys and values are parallel arrays; updateConfig is true when any key is internal.
     */
    private static native void nativeSetPreferenceValues(String[] keys, Utilities.VariantData[] values, boolean updateConfig);
}
