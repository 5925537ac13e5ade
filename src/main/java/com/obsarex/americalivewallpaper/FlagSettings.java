package com.obsarex.americalivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, named in R.xml.wallpaper. It shows R.xml.prefs, whose
 * ImageListPreferences need an Activity as their context.
 */
public class FlagSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
