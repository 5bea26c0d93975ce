/*
 * Edits one connection profile on a two-tab screen. onCreate fills each field from the
 * saved-instance Bundle when it holds that key, or else from a per-profile SharedPreferences file,
 * and wires listeners that change the port and the visible rows when the mode spinner changes.
 * onSaveInstanceState writes the same keys that onCreate reads, so unsaved edits survive
 * recreation. Save passes every widget to BrowserService.setPreferences, updates the '|'-joined
 * name list through getProfiles and setProfiles, and returns the profile name in the result
 * intent. showFileDialog lets the user pick a path into a field, and the screenOrientation
 * preference is applied at start and on each change.
 */
package com.zennorel;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.zennorel.trial.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Profile extends TabActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Widget fields are set in onCreate and read later by onSaveInstanceState and the save
	 * handler, so they are null until onCreate has found their views.
	 */
	public EditText sessionName, hostText, userText, passText, portText;
	public EditText remotePathText, localPathText, privateKeyText;
	public CheckBox savePassword, passiveC, binaryC;
	public Spinner ftpModes, charset;

	/**
	 * Per-profile file opened in onCreate, named by the "profile" extra, or by uniqueName when the
	 * extra is absent.
	 */
	public SharedPreferences preferences;

	/**
	 * Splits the "profiles" string on '|' and drops empty pieces, so the trailing separator from
	 * setProfiles and the "" default for a missing key add no entries; e.g. "home|work|" gives
	 * [home, work]. The list is raw and holds Strings.
	 */
	public static ArrayList getProfiles(Context ctx) {
		String serialized = PreferenceManager.getDefaultSharedPreferences(ctx).getString("profiles", "");
		ArrayList profiles = new ArrayList();
		for (String profile : serialized.split("\\|")) {
			if (profile.length() > 0)
				profiles.add(profile);
		}
		return profiles;
	}

	/**
	 * Writes each name followed by '|', so [home, work] becomes "home|work|" and an empty list
	 * becomes "". Each element is cast to String, so any other type throws ClassCastException.
	 * commit() writes synchronously.
	 */
	public static void setProfiles(Context ctx, ArrayList profiles) {
		StringBuffer sb = new StringBuffer();
		for (Object obj : profiles) {
			sb.append((String) obj);
			sb.append('|');
		}
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("profiles", sb.toString()).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the registration made in onCreate, so preference changes no longer call into a
		// destroyed activity.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

		// Closes a file dialog still on screen, so it does not outlive the activity's window.
		if (browse != null && browse.isShowing()) {
			browse.dismiss();
		}
	}

	/**
	 * Both roots are set by the tab factory while the "Common" tab is being added.
	 */
	public LinearLayout commonTab, extraTab;
	/**
	 * Name of the preferences file used for a new profile. The save handler passes the same name,
	 * so a new profile's settings are written under it.
	 */
	public static final String uniqueName = "A91827364547382910";
	
	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);

		// An empty Bundle on a fresh start makes every later savedState.getString return null and
		// each getBoolean return its fallback, so the stored preference value is used.
		final Bundle savedState = instanceState == null ? new Bundle() : instanceState;

		final Intent intent = getIntent();
		final String profileName = intent.getStringExtra("profile");

		setTitle(profileName == null ? R.string.label_profile_title_new : R.string.label_profile_title_edit);

		preferences = getSharedPreferences(profileName == null ? uniqueName : profileName, MODE_PRIVATE);

		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultPrefs.registerOnSharedPreferenceChangeListener(this);
		// Applies the current orientation now, because the listener only fires on later changes.
		onSharedPreferenceChanged(defaultPrefs, "screenOrientation");

        setContentView(R.layout.profile_frame);
        final TabHost tabHost = getTabHost();

		final LayoutInflater inflater = (LayoutInflater) tabHost.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// config the tab host; both tab layouts are inflated together for the first tab
		TabHost.TabContentFactory tabFactory = new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				// Both layouts are built when the "Common" tab is created, because addTab on the
				// first tab calls this factory immediately; the code below reads views from extraTab
				// right after the tabs are added, before the "Extra" tab is ever shown.
				if (tag.equals("Common")) {
					commonTab = (LinearLayout) inflater.inflate(R.layout.profile1, null);
					extraTab = (LinearLayout) inflater.inflate(R.layout.profile2, null);
					return commonTab;
				}
				// Returns the extraTab already inflated for "Common"; this relies on "Common" being
				// added first.
				return extraTab;
			}
		};
		
		TabHost.TabSpec tabSpecCommon = tabHost.newTabSpec("Common");
		tabSpecCommon.setIndicator(getString(R.string.label_profile_tab_common));
		tabSpecCommon.setContent(tabFactory);
		tabHost.addTab(tabSpecCommon);
		
		TabHost.TabSpec tabSpecExtra = tabHost.newTabSpec("Extra");
		tabSpecExtra.setIndicator(getString(R.string.label_profile_tab_optional));
		tabSpecExtra.setContent(tabFactory);
		tabHost.addTab(tabSpecExtra);

		// tabs: smaller height for short screens
		int tabHeightInDp = ( this.getResources().getDisplayMetrics().heightPixels<400 ) ? 40 : 50;
		float scale = this.getResources().getDisplayMetrics().density;
		// Converts dp to pixels by the display density; e.g. 50 dp at density 1.5 gives 75 px,
		// truncated to an int.
		int tabHeightInPix = ( int )( tabHeightInDp * scale );

		tabHost.getTabWidget().getChildAt( 0 ).getLayoutParams().height = tabHeightInPix;
		tabHost.getTabWidget().getChildAt( 1 ).getLayoutParams().height = tabHeightInPix;

		// Restores the tab the user was on; on a fresh start the fallback is 0, the "Common" tab.
		tabHost.setCurrentTab(savedState.getInt("tab", 0));

        // The port is stored as an int (default 21) and shown as text. A Bundle value, when
        // present, overrides it, the same rule used for each field below.
        portText = (EditText)extraTab.findViewById(R.id.port);
        String savedPort = "" + preferences.getInt("port", 21);
        String statePort = savedState.getString("port");
        portText.setText(statePort == null ? savedPort : statePort);
        
		sessionName = (EditText)commonTab.findViewById(R.id.session_name);
		final String savedSessionName = preferences.getString("session", "");
		final String stateSession = savedState.getString("session");
		sessionName.setText(stateSession == null ? savedSessionName : stateSession);
		
		
		final LinearLayout modeRow = (LinearLayout)commonTab.findViewById(R.id.transfer_mode_row);
		final LinearLayout pkRow = (LinearLayout)commonTab.findViewById(R.id.private_key_row);
		final TextView passwordLabel = (TextView)commonTab.findViewById(R.id.label_password);
		privateKeyText = (EditText)commonTab.findViewById(R.id.text_private_key);
        String savedKeyPath = preferences.getString("keyPath", "");
        String stateKeyPath = savedState.getString("keyPath");
        privateKeyText.setText(stateKeyPath == null ? savedKeyPath : stateKeyPath);

        // Uses the stored mode rather than the Bundle's, so the key-password label is chosen only
        // when a key path exists and the saved mode starts with "SFTP".
        if (privateKeyText.getText().length() > 0 && preferences.getString("mode", "").startsWith("SFTP")) {
        	// we have a private key saved - if mode is SFTP, then convert the user/password fields
        	passwordLabel.setText(R.string.label_key_password);
        } else {
        	passwordLabel.setText(R.string.label_password);
        }
        
        // After setup, typing in the key field switches the label whatever the mode: non-empty
        // text shows the key-password label, and empty text shows the plain one.
        privateKeyText.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					passwordLabel.setText(R.string.label_key_password);
				} else {
					passwordLabel.setText(R.string.label_password);
				}
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

        });
        

        Button button = (Button)commonTab.findViewById(R.id.button_private_key_browse);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Key browsing lets a plain file be chosen, but not a directory.
				showFileDialog(Profile.this, privateKeyText, getString(R.string.dialog_browse_key), false, true);
			}});

		ftpModes = (Spinner)commonTab.findViewById(R.id.ftp_mode);
		ArrayAdapter adapter = ArrayAdapter.createFromResource(
				this, R.array.ftp_modes, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		ftpModes.setAdapter(adapter);

        String savedTransferMode = preferences.getString("mode", "FTP");
        String stateTransferMode = savedState.getString("mode");
        savedTransferMode = stateTransferMode == null ? savedTransferMode : stateTransferMode;
        ftpModes.setSelection(adapter.getPosition(savedTransferMode));
        // For SFTP, hides the transfer-mode row and shows the key row. Other modes keep the
        // visibility set by the layout.
        if (savedTransferMode.startsWith("SFTP")) {
        	modeRow.setVisibility(View.GONE);
        	pkRow.setVisibility(View.VISIBLE);
        }

		ftpModes.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
		        // the first selection event comes from the initial setup, not from the user
		        private boolean initPhase = true;
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                                if (initPhase) {
                                        initPhase = false;
                                        return;
                                }
                                // After the skipped first event, one further event is also skipped
                                // when the Bundle carried a mode. The key is removed so later user
                                // choices are handled, and a restored port is not overwritten by
                                // the mode's default.
                                if (savedState.containsKey("mode")) {
                                    savedState.remove("mode");
                                    return;
                                }

				// The mode prefix picks the default port: FTPS gives 990, SFTP gives 22, and
				// anything else gives 21. Any port the user typed is replaced.
				String mode = ftpModes.getItemAtPosition(pos).toString();
				// Resets the label first. Only the SFTP branch switches it back to key password,
				// and only when a key path is filled in.
				passwordLabel.setText(R.string.label_password);
				if (mode.startsWith("FTPS")) {
					portText.setText("990");
		        	modeRow.setVisibility(View.VISIBLE);
		        	pkRow.setVisibility(View.GONE);
				}
				else if (mode.startsWith("SFTP")) {
					portText.setText("22");
		        	modeRow.setVisibility(View.GONE);
		        	pkRow.setVisibility(View.VISIBLE);
					if (privateKeyText.getText().length()> 0) {
						passwordLabel.setText(R.string.label_key_password);
					}
				}
				else {
					// FTP
					portText.setText("21");
		        	modeRow.setVisibility(View.VISIBLE);
		        	pkRow.setVisibility(View.GONE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}});

		hostText = (EditText)commonTab.findViewById(R.id.host);
        String savedHost = preferences.getString("host", "");
        String stateHost = savedState.getString("host");
        hostText.setText(stateHost == null ? savedHost : stateHost);

		userText = (EditText)commonTab.findViewById(R.id.user);
        String savedUser = preferences.getString("user", "");
        String stateUser = savedState.getString("user");
        userText.setText(stateUser == null ? savedUser : stateUser);

		passText = (EditText)commonTab.findViewById(R.id.password);
        String savedPassword = preferences.getString("password", "");
        String statePassword = savedState.getString("password");
        passText.setText(statePassword == null ? savedPassword : statePassword);

		savePassword = (CheckBox)commonTab.findViewById(R.id.save_password);
        // "Save password" defaults to checked. The password field is editable only while the box
        // is checked, both at start and after each toggle.
        boolean savePasswordChecked = preferences.getBoolean("savePassword", true);
        savePasswordChecked = savedState.getBoolean("savePassword", savePasswordChecked);
        savePassword.setChecked(savePasswordChecked);
        passText.setEnabled(savePassword.isChecked());

        savePassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passText.setEnabled(isChecked);
            }
        });

		// Charset choices come from R.array.charsets, with UTF-8 as the default. getPosition looks
		// up the stored string in that array.
		charset = (Spinner)extraTab.findViewById(R.id.charset);
        adapter = ArrayAdapter.createFromResource(this, R.array.charsets, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		charset.setAdapter(adapter);
        String savedCharset = preferences.getString("charset", "UTF-8");
        String stateCharset = savedState.getString("charset");
        savedCharset = stateCharset == null ? savedCharset : stateCharset;
        charset.setSelection(adapter.getPosition(savedCharset));

		// Passive and binary default to true when neither the file nor the Bundle has a value.
		passiveC = (CheckBox)commonTab.findViewById(R.id.passive);
        boolean passiveBool = preferences.getBoolean("passive", true);
        passiveBool = savedState.getBoolean("passive", passiveBool);
        passiveC.setChecked(passiveBool);

		binaryC = (CheckBox)commonTab.findViewById(R.id.binary);
        boolean binaryMode = preferences.getBoolean("binary", true);
        binaryMode = savedState.getBoolean("binary", binaryMode);
        binaryC.setChecked(binaryMode);

		remotePathText = (EditText)extraTab.findViewById(R.id.remote_path);
        String remoteStr = preferences.getString("remotePath", "");
        String stateRemoteStr = savedState.getString("remotePath");
        remotePathText.setText(stateRemoteStr == null ? remoteStr : stateRemoteStr);

		localPathText = (EditText)extraTab.findViewById(R.id.local_path);
        String localStr = preferences.getString("localPath", "");
        String stateLocalStr = savedState.getString("localPath");
        localPathText.setText(stateLocalStr == null ? localStr : stateLocalStr);

		// Local-path browsing lets a directory be picked, but not a plain file.
		button = (Button)extraTab.findViewById(R.id.button_local_path_browse);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showFileDialog(Profile.this, localPathText, getString(R.string.label_local_path), true, false);
			}});

		button = (Button)commonTab.findViewById(R.id.save);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Receives the same file name chosen in onCreate, so an edited profile is written
				// back to its own file.
				BrowserService.setPreferences(Profile.this, profileName == null ? uniqueName : profileName, portText, 
						sessionName, privateKeyText, ftpModes, hostText, userText,
						passText, savePassword, charset, passiveC, binaryC,
						remotePathText, localPathText);
				ArrayList profiles = getProfiles(Profile.this);
				// For a new profile, the typed session name is appended to the list and put into
				// the intent as "profile", so the caller learns which name was saved.
				if (profileName == null) {
					profiles.add(sessionName.getText().toString());
					setProfiles(Profile.this, profiles);
					intent.putExtra("profile", sessionName.getText().toString());
				}
				else if (profiles.contains(profileName) == false) {
					profiles.add(profileName);
					setProfiles(Profile.this, profiles);
				}
				// Returns the launching intent as result data, together with any "profile" extra
				// added above.
				setResult(RESULT_OK, intent);
				finish();
			}});
		button = (Button)commonTab.findViewById(R.id.cancel);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Cancel ends the activity without writing anything.
				setResult(RESULT_CANCELED);
				finish();
			}});
		// the second tab's buttons forward to the first tab's buttons
		button = (Button)extraTab.findViewById(R.id.save);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commonTab.findViewById(R.id.save).performClick();		
			}});
		button = (Button)extraTab.findViewById(R.id.cancel);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commonTab.findViewById(R.id.cancel).performClick();		
			}});

		// remove focus from first edittext
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
	    super.onSaveInstanceState(outState);

	    // Keys mirror those read in onCreate. Spinner values are saved as item strings and mapped
	    // back to positions there by adapter.getPosition.
	    Bundle bundle = outState == null ? new Bundle() : outState;
	    bundle.putInt("tab", getTabHost().getCurrentTab());
	    bundle.putString("port", portText.getText().toString());
	    bundle.putString("session", sessionName.getText().toString());
	    bundle.putString("keyPath", privateKeyText.getText().toString());
	    bundle.putString("mode", ftpModes.getSelectedItem().toString());
	    bundle.putString("host", hostText.getText().toString());
	    bundle.putString("user", userText.getText().toString());
	    bundle.putString("password", passText.getText().toString());
	    bundle.putBoolean("savePassword", savePassword.isChecked());
	    bundle.putString("charset", charset.getSelectedItem().toString());
	    bundle.putBoolean("passive", passiveC.isChecked());
	    bundle.putBoolean("binary", binaryC.isChecked());
	    bundle.putString("remotePath", remotePathText.getText().toString());
	    bundle.putString("localPath", localPathText.getText().toString());
    }

	/**
	 * Holds the dialog last created by showFileDialog, so onDestroy can dismiss it.
	 */
	public AlertDialog browse;
	/**
	 * The directory the dialog is listing. Navigation updates it, and OK falls back to it when
	 * nothing is checked and directories are selectable.
	 */
	public File currentDir;
	
	/**
	 * Opens a file browser starting in the parent of the path in textView, or in external storage
	 * when that path does not exist. isDirSelectable lets a directory be picked; isFileSelectable
	 * lets a plain file be checked.
	 */
	public static void showFileDialog(final Profile profile, final TextView textView, String dialogTitle,
                                   final boolean isDirSelectable, final boolean isFileSelectable) {
            
		// Each call replaces any earlier dialog reference with a new one.
		profile.browse = new AlertDialog.Builder(profile).create();

		LayoutInflater inflater = (LayoutInflater)profile.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.file_browser_preference, null);
		
		profile.browse.setTitle(dialogTitle);
		profile.browse.setCancelable(true);

	    Rect rect = new Rect();
	    profile.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

	    // Sizes the dialog to at least 90% of the visible frame; e.g. a 480x800 frame gives a
	    // minimum of 432x720.
	    layout.setMinimumWidth((int)(rect.width() * 0.9f));
	    layout.setMinimumHeight((int)(rect.height() * 0.9f));
		profile.browse.setView(layout);

		final TextView pathText = (TextView)layout.findViewById(R.id.path);
		final ListView listView = (ListView)layout.findViewById(R.id.list);
		// Multiple choice is set, but the click handler clears the others so that at most one
		// entry stays checked.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Starts in external storage. When the field names an existing path, it starts in that
		// path's parent instead, or in "/" when getParentFile() returns null.
		profile.currentDir = Environment.getExternalStorageDirectory();
		File toCheck = new File(textView.getText().toString());
		if (toCheck.exists()) {
                    profile.currentDir = toCheck.getParentFile();
                    if (profile.currentDir == null) profile.currentDir = new File("/");
		}
                
                pathText.setText(profile.currentDir.getAbsolutePath());
                final ArrayList<File> newList = new ArrayList<File>();
                // When listFiles() returns null, the exception is swallowed and the list stays
                // empty apart from "..".
                try {
                    Collections.addAll(newList, profile.currentDir.listFiles());
                    Collections.sort(newList, LocalFileChooser.sorter);
                } catch (Throwable t) {}

		// The ".." entry always sits at position 0. Only its name is tested later, to detect a
		// move up.
		newList.add(0, new File(".."));
		final FileBrowserArrayAdapter adapter = new FileBrowserArrayAdapter(profile, newList, isDirSelectable, isFileSelectable, LocalFileChooser.TYPE_ICON);
		listView.setAdapter(adapter);
		// Pre-checks the field's current path when its kind is selectable. indexOf compares File
		// objects, so it matches only when the listed entry equals toCheck.
		if ((toCheck.isFile() && isFileSelectable) ||
                    (toCheck.isDirectory() && isDirSelectable)) {
			listView.setItemChecked(newList.indexOf(toCheck), true);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public final void onItemClick(AdapterView l, View v, int position, long id) {
					File checkedFile = (File) listView.getItemAtPosition(position);
					boolean checked = listView.isItemChecked(position);
					// Files cannot stay checked unless isFileSelectable; clearing other choices keeps
					// at most one entry checked despite CHOICE_MODE_MULTIPLE.
					if (checkedFile.isFile() && isFileSelectable == false) {
						checked = false;
					}
					listView.clearChoices();
					listView.setItemChecked(position, checked);

					// Plain files stop here after their check state is updated; only directories
					// trigger navigation.
					if (checkedFile.isDirectory() == false) { return; }
					boolean wentUp = checkedFile.getName().equals("..");
					File newDir = checkedFile;

					if (wentUp) {
						// Going up uses currentDir's parent, and stays at "/" at the root.
						newDir = profile.currentDir.getParentFile();
						if (newDir == null) { newDir = new File("/"); }
					}

                    // keep the ".." entry at the top while refilling the list
                    listView.clearChoices();
                    // Reuses the same ".." object so it can be put back at position 0 after the
                    // refill.
                    File upEntry = newList.get(0);
                    newList.clear();

                    // An unreadable directory returns null, so the list shows only "..", yet
                    // currentDir still moves into it below.
                    File[] files = newDir.listFiles();
                    if (files != null) {
                    	Collections.addAll(newList, files);
                    	try {
                    		Collections.sort(newList, LocalFileChooser.sorter);
                    	} catch (Throwable t) {}
                    }
                    
                    newList.add(0, upEntry);
				   	adapter.notifyDataSetChanged();

				    profile.currentDir = newDir;
                    pathText.setText(profile.currentDir.getAbsolutePath());
				}});
        
		profile.browse.setButton(AlertDialog.BUTTON1, profile.getString(R.string.button_ok),
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Takes the first position whose checked flag is true. With none, the current
				// directory is used when directories are selectable; otherwise result stays "",
				// which empties the field.
				File selected = null;
				Adapter a = listView.getAdapter();
				SparseBooleanArray sba = listView.getCheckedItemPositions();
				for (int i=0; i < sba.size(); i++) {
					if (sba.valueAt(i)) {
						selected = (File)a.getItem(sba.keyAt(i));
						break;
					}
				}
				String result = "";
				if (selected == null) {
					if (isDirSelectable) {
						selected = profile.currentDir;
						result = selected.getAbsolutePath();
					}
				}
				else {
					result = selected.getAbsolutePath();
				}
				textView.setText(result);
				profile.browse.dismiss();
			}});

		// The cancel button is handled by Login$15, constructed with the activity and 3.
		profile.browse.setButton(AlertDialog.BUTTON2, profile.getString(R.string.button_cancel),
			new Login$15(profile, 3));
		profile.browse.show();
	}

    /**
     * "portrait" and "landscape" lock the screen to that orientation, and any other value,
     * including the default "auto", leaves it unspecified. Keys other than screenOrientation are
     * ignored.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("screenOrientation")) {
            String orientation = prefs.getString(key, "auto");
            if (orientation.equals("portrait")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (orientation.equals("landscape")) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    } 
}
