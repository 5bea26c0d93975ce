package com.zennorel;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zennorel.trial.R;

/**
 * The settings screen; Login reloads its statics when one of them changes.
 */
public class Preferences extends PreferenceActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The values are stored in the default SharedPreferences, which Login listens to.
		addPreferencesFromResource(R.xml.preferences);
	}
}
