package com.brivitro.classic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * This class provides a component for setting
 * the user's default play mode.
 */
public class PodcastPreferences extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	//the list of play options
	private ListPreference playModePreference;

	/**
	 * Returns the user's preferred play mode
	 * @param context: the application context
	 * @return the preferred play mode, STREAM if no settings are available
	 */
	public static PlayerType getDefaultPlayMode(Context context) {
		PlayerType result = PlayerType.STREAM;

		// user defaults store
		SharedPreferences userSettings = PreferenceManager
				.getDefaultSharedPreferences(context);

		// The stored string must be the exact name of a PlayerType constant, because valueOf
		// throws IllegalArgumentException for any other value. An absent key yields STREAM.
		if (userSettings != null) {
			// read the default play mode from the user's default
			result = PlayerType.valueOf(userSettings.getString(
					"DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
		} // end if

		// return the default play mode
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.actionbarsherlock.app.SherlockPreferenceActivity#onCreate(android
	 * .os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//create the activity
		super.onCreate(savedInstanceState);
		// The XML must hold a ListPreference with the key DEFAULT_PLAY_MODE, since onCreate casts
		// the lookup to ListPreference and getDefaultPlayMode reads that same key.
		addPreferencesFromResource(R.xml.podcast_prefs);

		// get action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// configure how the home icon is displayed
			ShareHelper.setHomeDisplay(actionBar, true, false);
			
			// set the title to the app name
			ShareHelper.setTitle(actionBar, this.getString(R.string.app_name));
			
			// the home button is not enabled
			actionBar.setHomeButtonEnabled(false);
		}

		
		// get handle to play mode component
		playModePreference = (ListPreference) getPreferenceScreen()
				.findPreference("DEFAULT_PLAY_MODE");
	}

	/**
	 * Updates the summary text, which shows the current setting of the user's
	 * default play mode. Register the event handler for the list of play modes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The change listener fires only when the value changes, so the summary for the stored
		// value is set here each time the screen resumes.
		playModePreference.setSummary(
				//show the text of the selected item 
				playModePreference.getEntry().toString());
		SharedPreferences userSettings = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (userSettings != null) {
			// register the handler for processing play mode select events
			userSettings.registerOnSharedPreferenceChangeListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#
	 * onSharedPreferenceChanged(android.content.SharedPreferences,
	 * java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// findPreference returns null for a key that is not on this screen, and instanceof is
		// false for null, so changes to such keys are ignored.
		Preference connectionPref = findPreference(key);

		// if the event came from a list box,
		// update the summary to show the current selection
		if (connectionPref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) connectionPref;
			connectionPref.setSummary(listPref.getEntry());
		}
	}

	@Override
	protected void onPause() {
		SharedPreferences userSettings = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (userSettings != null) {
			// stop processing play mode select events while not visible
			userSettings.unregisterOnSharedPreferenceChangeListener(this);
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHelper.onStop(this);

	}

}
