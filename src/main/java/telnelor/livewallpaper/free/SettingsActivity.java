/*
 * Shows R.xml.settings and keeps its choices in a named preference file.
 */
package telnelor.livewallpaper.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets the theme and the density in the preferences that WallpaperEngine reads. The wallpaper
 * chooser opens it through android:settingsActivity in res/xml/wallpaper.xml.
 */
public class SettingsActivity extends PreferenceActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before the screen is added, so its preferences use this file and not the
		// default one.
		getPreferenceManager().setSharedPreferencesName("telnelor.livewallpaper.free");
		addPreferencesFromResource(R.xml.settings);
	}
}
