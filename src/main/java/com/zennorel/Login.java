/*
 * Shows the saved profile names and opens a session for the one picked. The settings are copied
 * into static fields whenever the default preferences change, and the other screens read those
 * fields. Connecting runs on a worker thread: the new client is stored in FTP on the main thread,
 * and Main is started after that. Profiles can also arrive as an imported file or from the
 * new-profile editor's scratch file, and both paths end in refresh.
 */
package com.zennorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.zzcw;
import com.zennorel.ftp.FtpImpl;
import com.zennorel.ftp.FtpInvalidUserException;
import com.zennorel.ftp.HostVerificationException;
import com.zennorel.ftp.SFtpImpl;
import com.zennorel.trial.R;
import com.zennorel.utils.Utils;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

/**
 * The start: lists the saved profiles and connects to one. Its statics hold the session and the
 * settings that the other screens read.
 */
public class Login extends ListActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set only on the main thread, inside connect's success callback and before Main starts.
	 */
	public static FTPClient FTP;
	/**
	 * Worker threads post their UI work here, because it runs on the main looper.
	 */
	public static final Handler HANDLER = new Handler(Looper.getMainLooper());
	public static String APP_NAME = "";
	public static String VERSION = "";
	public static final boolean TRIAL = true;
	/**
	 * Set only by Login$$ExternalSyntheticLambda1, once billing reports the purchases.
	 */
	public static boolean IAP_UPGRADED;
	public static boolean PLAY_NOTIFICATIONS = true;
	public static boolean SHOW_HIDDEN;
	public static int SOCKET_CONNECTION_TIMEOUT = 10;
	public static int SOCKET_READ_TIMEOUT = 40;
	public static boolean TRY_CLEAR_FIRST;
	/**
	 * Default 8 is the index of "ASK" in FTPClient.FE_ACTIONS.
	 */
	public static int FE_ACTION = 8;
	public static int BUFFER_SIZE = 8192;
	public static boolean FAST_SCROLL = true;
	public static boolean USE_BACK_BUTTON = true;
	/** 1 name, 2 date, 3 size. */
	public static int SORTING = 1;
	public static boolean SORT_ASCENDING = true;
	/**
	 * The defaults of these fields match the defaults that onSharedPreferenceChanged uses.
	 */
	public static int LIST_FONT_SIZE = 16;
	public static String ROW_SIZE = "narrow";
	public static TextUtils.TruncateAt ELLIPSIZE = TextUtils.TruncateAt.MIDDLE;

	public ArrayAdapter profiles;
	public String fileToSend;

	public static void showAbout(Activity activity) {
		TextView text = new TextView(activity);
		String consent = activity.getString(R.string.label_consent);
		text.setPadding(32, 32, 32, 32);
		text.setText(APP_NAME + " " + VERSION + "\n\n" + consent);
		Utils.linkify(activity, text, consent, "method://processConsent");
		new AlertDialog.Builder(activity).setTitle(R.string.menu_about).setView(text)
				.setPositiveButton(R.string.button_ok, null).show();
	}

	/**
	 * Every setting is reloaded whatever key changed, so the method also works for onCreate's
	 * first call with a null key.
	 */
	public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		PLAY_NOTIFICATIONS = prefs.getBoolean("playNotifications", true);
		SHOW_HIDDEN = prefs.getBoolean("showHidden", false);
		// The numeric settings are stored as strings, so a value that is not a number makes
		// parseInt throw.
		SOCKET_CONNECTION_TIMEOUT = Integer.parseInt(prefs.getString("socketConnectionTimeout", "10"));
		SOCKET_READ_TIMEOUT = Integer.parseInt(prefs.getString("socketReadTimeout", "40"));
		TRY_CLEAR_FIRST = prefs.getBoolean("tryClearFirst", false);
		// indexOf gives -1 for a stored string that is not in FE_ACTIONS.
		FE_ACTION = FTPClient.FE_ACTIONS.indexOf(prefs.getString("feAction", "ASK"));
		BUFFER_SIZE = Integer.parseInt(prefs.getString("bufferSize", "8192"));
		FAST_SCROLL = prefs.getBoolean("fastScroll", true);
		USE_BACK_BUTTON = prefs.getBoolean("useBackButton", true);
		String sorting = prefs.getString("sorting", "name");
		// For example, "size" gives 3, and any value other than "date" or "size" gives 1.
		SORTING = sorting.equals("date") ? 2 : sorting.equals("size") ? 3 : 1;
		SORT_ASCENDING = prefs.getBoolean("sorting_ascending", true);
		LIST_FONT_SIZE = Integer.parseInt(prefs.getString("listTextSize2", "16"));
		ROW_SIZE = prefs.getString("listRowSize", "narrow");
		// valueOf throws IllegalArgumentException for a name that TextUtils.TruncateAt does not
		// define.
		ELLIPSIZE = TextUtils.TruncateAt.valueOf(prefs.getString("ellipsize", "MIDDLE"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APP_NAME = getString(R.string.app_name_trial);
		try {
			// If the lookup fails, VERSION stays at "".
			VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Loads the statics once at startup; later changes arrive through the listener registered
		// above.
		onSharedPreferenceChanged(prefs, null);
		// The channel that AbstractFileChooser.playNotification posts to in this build.
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
				new NotificationChannel(APP_NAME, APP_NAME, NotificationManager.IMPORTANCE_DEFAULT));
		// Billing tells whether the in-app upgrade was bought; only a reported purchase sets it.
		zzcw client = new zzcw(this);
		Login$$ExternalSyntheticLambda1 purchases = new Login$$ExternalSyntheticLambda1();
		// Starts the billing task, with Login$7 as the state listener and the purchase receiver
		// passed along.
		new LocalFileChooser$9(client, new Login$7(client, purchases), purchases, 8, true).run();

		Intent intent = getIntent();
		// A shared stream's path is kept in fileToSend and handed to Main after a successful
		// connect.
		if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null)
			fileToSend = ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
			importProfile(intent.getData());

		// Rows are the profile names; a click on one connects to that profile.
		profiles = new ArrayAdapter(this, android.R.layout.simple_list_item_1, Profile.getProfiles(this));
		setListAdapter(profiles);
		registerForContextMenu(getListView());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * A profile file (shared-preferences XML or properties) becomes the profile named by its
	 * "session" value.
	 */
	public final void importProfile(Uri uri) {
		// try-with-resources closes the stream even when parsing fails.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			// The "\\A" delimiter makes next() return the whole stream as one string; an empty
			// stream throws, and the catch below reports it.
			Map<String, String> map = Utils.getProfileMap(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			String name = map.get("session");
			SharedPreferences.Editor editor = getSharedPreferences(name, MODE_PRIVATE).edit();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// port and the three flags keep the types that BrowserService writes; every other
				// key is stored as a string.
				if (entry.getKey().equals("port"))
					editor.putInt("port", Integer.parseInt(entry.getValue()));
				else if (Arrays.asList("passive", "binary", "savePassword").contains(entry.getKey()))
					editor.putBoolean(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
				else
					editor.putString(entry.getKey(), entry.getValue());
			}
			editor.commit();
			ArrayList names = Profile.getProfiles(this);
			// The name is added only once, so importing the same profile again overwrites its
			// values without making a duplicate row.
			if (!names.contains(name)) {
				names.add(name);
				Profile.setProfiles(this, names);
			}
		} catch (Exception e) {
			// String.valueOf turns a null message into "null", so the alert always gets text.
			Utils.showOKAlert(this, getString(R.string.exception_generic_title), String.valueOf(e.getMessage()));
		}
	}

	public final void refresh() {
		profiles.clear();
		profiles.addAll(Profile.getProfiles(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new profile was edited in Profile's scratch file: its values move to the file of its
		// name.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The editor wrote the new profile under Profile.uniqueName; the extra "profile" gives
			// the real name.
			SharedPreferences scratch = getSharedPreferences(Profile.uniqueName, MODE_PRIVATE);
			SharedPreferences.Editor editor = getSharedPreferences(data.getStringExtra("profile"), MODE_PRIVATE).edit();
			for (Map.Entry<String, ?> entry : scratch.getAll().entrySet()) {
				// The copy keeps each value's type, so getInt and getBoolean still work on the
				// target file.
				if (entry.getValue() instanceof Integer)
					editor.putInt(entry.getKey(), (Integer) entry.getValue());
				else if (entry.getValue() instanceof Boolean)
					editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
				else
					editor.putString(entry.getKey(), (String) entry.getValue());
			}
			editor.commit();
			// The scratch file is emptied after the copy, so the next new profile starts blank.
			scratch.edit().clear().commit();
		}
		// The list is refreshed for every result, including edits (request 2) and cancels.
		refresh();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		connect((String) profiles.getItem(position));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2 and 4 are the ones that onOptionsItemSelected handles.
		menu.add(0, 1, 0, R.string.menu_new_profile).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, 2, 1, R.string.pref_preferences);
		menu.add(0, 4, 2, R.string.menu_exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				startActivityForResult(new Intent(this, Profile.class), 1);
				return true;
			case 2:
				startActivity(new Intent(this, Preferences.class));
				return true;
			case 4:
				finish();
				return true;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 0, 0, R.string.cmenu_connect);
		menu.add(0, 1, 1, R.string.cmenu_edit);
		menu.add(0, 2, 2, R.string.cmenu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The long-pressed row's position comes from the context menu info and is resolved to a
		// profile name before the switch.
		final String name = (String) profiles.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		switch (item.getItemId()) {
			case 0:
				connect(name);
				return true;
			case 1:
				startActivityForResult(new Intent(this, Profile.class).putExtra("profile", name), 2);
				return true;
			case 2:
				new AlertDialog.Builder(this).setTitle(R.string.message_deleting_file_title)
						.setMessage(getString(R.string.message_deleting_file_confirm, name))
						.setPositiveButton(R.string.button_ok, (dialog, which) -> {
							// The name is removed from the list, then the profile's own file is
							// cleared, and then the rows are reloaded.
							ArrayList names = Profile.getProfiles(this);
							names.remove(name);
							Profile.setProfiles(this, names);
							getSharedPreferences(name, MODE_PRIVATE).edit().clear().commit();
							refresh();
						})
						.setNegativeButton(R.string.button_cancel, null).show();
				return true;
		}
		return false;
	}

	/**
	 * Asks for the password first when the profile does not save it.
	 */
	public final void connect(String name) {
		SharedPreferences profile = getSharedPreferences(name, MODE_PRIVATE);
		// A profile without the savePassword key counts as saving it, and then connects with the
		// stored password or "".
		if (profile.getBoolean("savePassword", true)) {
			connect(profile, profile.getString("password", ""));
			return;
		}
		EditText input = new EditText(this);
		input.setSingleLine();
		input.setTransformationMethod(new PasswordTransformationMethod());
		new AlertDialog.Builder(this).setTitle(R.string.label_password).setView(input)
				.setPositiveButton(R.string.button_ok, (dialog, which) -> connect(profile, input.getText().toString()))
				.setNegativeButton(R.string.button_cancel, null).show();
	}

	/**
	 * Opens the session on a worker thread: the host-key and keyboard-interactive prompts show
	 * over this activity meanwhile. On success Main opens; on failure the reason is shown.
	 */
	public final void connect(SharedPreferences profile, String password) {
		// The progress dialog is dismissed in both of the main-thread callbacks posted below.
		ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.message_connecting), true);
		// Connecting does network I/O, which Android does not allow on the main thread.
		new Thread(() -> {
			String host = profile.getString("host", "");
			String user = profile.getString("user", "");
			// Port 21 is used when the profile holds no port.
			int port = profile.getInt("port", 21);
			String charset = profile.getString("charset", "UTF-8");
			// 0 FTP, 1 explicit FTPS, 2 implicit FTPS, 3 SFTP, as in R.array.ftp_modes
			int mode = Arrays.asList(getResources().getStringArray(R.array.ftp_modes)).indexOf(profile.getString("mode", "FTP"));
			try {
				FTPClient ftp;
				if (mode == 3)
					ftp = new SFtpImpl(host, port, user, password, profile.getString("keyPath", ""), charset, this);
				else
					ftp = new FtpImpl(host, user, password, port, mode == 1 || mode == 2 ? (Boolean) (mode == 2) : null,
							profile.getBoolean("passive", true), profile.getBoolean("binary", true), charset, this);
				// FTP is set on the main thread before Main starts, so Main sees the new session.
				HANDLER.post(() -> {
					progress.dismiss();
					FTP = ftp;
					Intent intent = new Intent(this, Main.class);
					intent.putExtra("localPath", profile.getString("localPath", ""));
					intent.putExtra("remotePath", profile.getString("remotePath", ""));
					if (fileToSend != null)
						intent.putExtra("fileToSend", fileToSend);
					startActivity(intent);
				});
			} catch (Throwable e) {
				// The error class picks the message; for example, a SocketTimeoutException wrapped
				// as the cause still shows as host unreachable.
				int message = e instanceof FtpInvalidUserException ? R.string.message_login_failed
						: e instanceof HostVerificationException ? R.string.message_host_key_refused
						: e instanceof UnknownHostException || e instanceof SocketTimeoutException
								|| e.getCause() instanceof SocketTimeoutException ? R.string.message_host_unreachable
						: R.string.exception_generic;
				HANDLER.post(() -> {
					progress.dismiss();
					// String concatenation prints a null exception message as "null".
					Utils.showOKAlert(this, getString(R.string.exception_generic_title), getString(message) + "\n" + e.getMessage());
				});
			}
		}).start();
	}

	/**
	 * A row's check box toggles that row in the chooser's list.
	 */
	public static final class MyOnClickListener implements View.OnClickListener {
		public final MyArrayAdapter adapter;
		public final ViewGroup parent;
		public final MyArrayAdapter.ViewHolder holder;

		public MyOnClickListener(MyArrayAdapter adapter, ViewGroup parent, MyArrayAdapter.ViewHolder holder) {
			this.adapter = adapter;
			this.parent = parent;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			ListView listView = (ListView) parent;
			// Only this row is toggled and the other checked rows are kept, so several rows can be
			// selected.
			listView.setItemChecked(holder.pos, !listView.isItemChecked(holder.pos));
			// Redraws the rows so each check box shows the list's new state.
			adapter.notifyDataSetChanged();
			((AbstractFileChooser) adapter.getContext()).updateButtons();
		}
	}
}
