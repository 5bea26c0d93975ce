/*
 * Hosts two tabs, a local chooser and a remote chooser, under an editable path bar in the action
 * bar, with a banner ad below. onCreate finishes at once when Login.FTP is null or when the
 * activity is recreated from saved state. Otherwise it builds the bar, adds both tabs with the
 * launching intent's extras, selects the starting tab and sets up the ad. Paths typed into the bar
 * reach the choosers through titleListeners, and child title changes write the current path back
 * into the bar. Option menus are delegated to whichever tab activity is current.
 */
package com.zennorel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.trial.R;
import com.zennorel.utils.Utils;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

public class Main extends TabActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public AdView adView;
	/**
	 * alertTitleChanged casts every entry to LocalFileChooser$6; the list is emptied in onDestroy.
	 */
	public final ArrayList titleListeners = new ArrayList();

	public TextView barText;

	// Hides the keyboard and hands the typed path to every title listener.
	public static void alertTitleChanged(Main main, String path) {
		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(main.barText.getWindowToken(), 0);
		ArrayList listeners = main.titleListeners;
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			LocalFileChooser$6 listener = (LocalFileChooser$6) listeners.get(i);
			// classId 0 marks a local chooser, and any other value marks a remote chooser.
			switch (listener.classId) {
				case 0: {
					LocalFileChooser chooser = (LocalFileChooser) listener.owner;
					// Only the chooser whose list is on screen reacts, so the typed path affects
					// the visible tab alone.
					if (!chooser.getListView().isShown()) {
						break;
					}
					File file = null;
					try {
						// Absolute paths are used as typed, while relative ones resolve against
						// LocalFileChooser.CURRENT_DIR, so "docs" under "/sdcard" becomes
						// "/sdcard/docs".
						if (path.startsWith("/")) {
							file = new File(path);
						} else {
							file = new File(LocalFileChooser.CURRENT_DIR, path);
						}
					} catch (Throwable e) {
					}
					// A missing path, a non-directory or an exception while building the File all
					// end in the same toast.
					if (file != null && file.exists() && file.isDirectory()) {
						chooser.displayFiles(file, false);
					} else {
						Toast.makeText(chooser.getApplicationContext(), "Invalid path", Toast.LENGTH_LONG).show();
					}
					break;
				}
				default: {
					RemoteFileChooser chooser = (RemoteFileChooser) listener.owner;
					if (chooser.getListView().isShown()) {
						// The remote path is not checked here; it is passed on as
						// Utils.makeFTPFile builds it.
						chooser.displayFiles(Utils.makeFTPFile(path));
					}
					break;
				}
			}
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Returning true keeps a menu in place; its items are filled each time by
		// onPrepareOptionsMenu from the current tab.
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// A failure inside the tab's menu code is recorded and returns false, so no menu
			// appears.
			return getLocalActivityManager().getCurrentActivity().onCreateOptionsMenu(menu);
		} catch (Exception e) {
			// Report failures to Firebase Crashlytics
			FirebaseCrashlytics.getInstance().recordException(e);
			return false;
		}
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		return getLocalActivityManager().getCurrentActivity().onMenuItemSelected(featureId, item);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Application app = getApplication();
		AndroidApp block = (AndroidApp) app;
		// Ad setup reruns after a configuration change, which reloads the banner for the new
		// configuration.
		block.setupAdmob(this.adView);
	}
	
	@Override
	public final void onChildTitleChanged(Activity activity, CharSequence title) {
		// A null child title clears the bar instead of failing.
		String path = (title == null) ? "" : title.toString();
		this.barText.setText(path);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		this.titleListeners.clear();
	}

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both cases close the screen instead of rebuilding it, so a restored instance never shows
		// tabs.
		if(Login.FTP == null || savedInstanceState != null) {
			finish();
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			// Applies the stored orientation once before the layout is set; later changes arrive
			// through the listener.
			onSharedPreferenceChanged(prefs, "screenOrientation");
			setContentView(R.layout.main);

			this.adView = (AdView) findViewById(R.id.adView);
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.action_bar_view, null);
			actionBar.setCustomView(layout);

			this.barText = (TextView) layout.findViewById(R.id.barText);
			this.barText.setOnEditorActionListener(new Main$1(this));
			
			((ImageView) layout.findViewById(R.id.barGo)).setOnClickListener(new Main$2(this, 0));

			TabHost tabHost = getTabHost();  // The activity TabHost
			TabHost.TabSpec spec;  // Reusable TabSpec for each tab
			Intent intent;  // Reusable Intent for each tab
			intent = new Intent(this, LocalFileChooser.class);
			// Both tabs receive the same launching extras, so each chooser sees values such as
			// fileToSend.
			if(getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			spec = tabHost.newTabSpec("local");
			spec.setIndicator(getString(R.string.main_tab_local), getResources().getDrawable(R.drawable.tab_home));
			spec.setContent(intent);
			tabHost.addTab(spec);
			// Make sure the tab icon is shown
			try {
				// Assumes the indicator is a LinearLayout with an ImageView first; any other shape
				// is ignored and the tab keeps its default look.
				LinearLayout ll = (LinearLayout) tabHost.getTabWidget().getChildAt(0);
				ImageView iv = (ImageView) ll.getChildAt(0);
				iv.setImageResource(R.drawable.tab_home);
				iv.setVisibility(View.VISIBLE);
			} catch(Throwable e) {
				
			}
			
			intent = new Intent(this, RemoteFileChooser.class);
			if(getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			spec = tabHost.newTabSpec("remote");
			spec.setIndicator(getString(R.string.main_tab_remote), getResources().getDrawable(R.drawable.tab_remote));
			spec.setContent(intent);
			tabHost.addTab(spec);
			// Make sure the tab icon is shown
			try {
				LinearLayout ll = (LinearLayout) tabHost.getTabWidget().getChildAt(1);
				ImageView iv = (ImageView) ll.getChildAt(0);
				iv.setImageResource(R.drawable.tab_remote);
				iv.setVisibility(View.VISIBLE);
			} catch(Throwable e) {
				
			}
			// A fileToSend extra opens the local tab (0); otherwise the remote tab (1) is shown.
			if(getIntent().getStringExtra("fileToSend") != null) {
				tabHost.setCurrentTab(0);
			} else {
				tabHost.setCurrentTab(1);
			}
			Application app = getApplication();
			AndroidApp block = (AndroidApp) app;
			block.setupAdmob(this.adView);

            // Keeps the keyboard closed on start even though the path bar accepts text.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals("screenOrientation")) {
			// The default is "auto"; any value other than "portrait" or "landscape" leaves
			// orientation to the system.
			String or = sharedPreferences.getString(key, "auto");
			if(or.equals("portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if(or.equals("landscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}
}
