/*
 * Activity that shows one remote FTP directory at a time in a multiple-choice list and starts
 * remote actions from toolbar buttons, the options menu and a per-row context menu. Listings are
 * loaded by LocalFileChooser$9 worker threads or shown again from a per-directory cache. The
 * static CURRENT_DIR holds the shown path and is read by the helper runnables, while cursor keeps
 * the visited paths for back and forward. Each network action shows a progress dialog, runs on a
 * new thread and reports back through the inherited handler and helper runnables. Files downloaded
 * for opening go to tmpDir, which is deleted when the activity is destroyed.
 */
package com.zennorel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.ftp.Ftp$1;
import com.zennorel.trial.R;
import com.zennorel.utils.Pair;
import com.zennorel.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * The File Chooser.
 */
public class RemoteFileChooser extends AbstractFileChooser
{
	// Fields
	// ------------------------------------------------------------------------------------
	public static RemoteFileChooser instance;
	/**
	 * ftp current dir
	 */
	public static String CURRENT_DIR = "/";
	/**
	 * Set by the first back press at the start of the history, so the next such press finishes the
	 * activity; stepping back resets it.
	 */
	public boolean exitWarned;
	/**
	 * Per-instance folder on external storage, named with the creation time and used by the open
	 * action. onDestroy deletes it.
	 */
	public File tmpDir;
	/**
	 * Staging folder chosen lazily by the download task for removable storage; it is null until
	 * first needed.
	 */
	public File cacheDir; 
	/**
	 * Taken from the intent extra, with an empty string stored as null.
	 */
	public String remotePath;
	/**
	 * Synthetic ".." directory row, inserted at position 0 of each cached listing and opened by
	 * the up button.
	 */
	public final FTPFile goUPFile = new FTPFile();
	public MyArrayAdapter fileAdapter;
	public TableLayout filePropsView;
	public Button downloadButton;
	public Button backButton;
	public Button forwardButton;
	public Button upButton;
	// cache
	public final HashMap cache = new HashMap();
	/**
	 * Scroll state per directory path, as a Pair of the first visible position and that row's top
	 * offset. It is saved when a directory is left and restored when the directory is shown again
	 * from the cache.
	 */
	public final HashMap scrollPositions = new HashMap();
	/**
	 * Visited directory paths in order; back and forward take the entry before or after
	 * CURRENT_DIR.
	 */
	public final LinkedList cursor = new LinkedList();
	/**
	 * Index of CURRENT_DIR in cursor, -1 when absent, recomputed on each cached display.
	 */
	public int cursorIndex;
	public final LocalFileChooser$1 sorter = new LocalFileChooser$1(1);

	public static void _$$Nest$mdeleteFiles(RemoteFileChooser chooser, ArrayList files)
	{
		// The message names the file when exactly one is selected and uses the plural text
		// otherwise. A LocalFileChooser$9 thread (classId 9) that receives the progress dialog
		// does the deleting.
		final ProgressDialog progress = ProgressDialog.show(chooser, "", files.size() == 1
				? chooser.getString(R.string.message_deleting_file, ((FTPFile) files.get(0)).getName())
				: chooser.getString(R.string.message_deleting_files), true);
		new Thread(new LocalFileChooser$9(chooser, progress, files, 9)).start();
	}

	public static void _$$Nest$mrenameFile(RemoteFileChooser chooser, String oldName, String newName)
	{
		// An unchanged name is rejected with a toast before any dialog or thread is created;
		// otherwise an Ftp$1 task (classId 2) does the rename on a new thread.
		if (oldName.equals(newName))
		{
			Toast.makeText(chooser, R.string.message_rename_same_names, Toast.LENGTH_LONG).show();
			return;
		}
		final ProgressDialog progress = ProgressDialog.show(chooser, "",
				chooser.getString(R.string.message_renaming_file), true);
		new Thread(new Ftp$1(chooser, progress, oldName, newName, 2)).start();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = RemoteFileChooser.this;
		
		// The timestamp suffix gives each chooser instance its own temporary folder name.
		tmpDir = new File(Environment.getExternalStorageDirectory(), ".tmp" + System.currentTimeMillis());
		
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filePropsView = (TableLayout) li.inflate(R.layout.ftpfile_props, null);
		// The ".." row is typed as a directory, so displayFiles accepts it and the file-only
		// selection in the menu leaves it alone.
		goUPFile.setName("..");
		goUPFile.setType(FTPFile.DIRECTORY_TYPE);
		goUPFile.setRawListing("..");
		ListView listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		fileAdapter = new MyArrayAdapter(this, new ArrayList());
		setListAdapter(fileAdapter);
		remotePath = getIntent().getStringExtra("remotePath");
		remotePath = "".equals(remotePath) ? null : remotePath;
		// The first listing starts with a null file, which takes the reload path and returns
		// before touching the buttons. That is why it can run before the buttons are looked up
		// below.
		displayFiles((FTPFile) null);
		downloadButton = (Button) findViewById(R.id.chooser_button);
		downloadButton.setText(R.string.button_download);
		downloadButton.setEnabled(false);
		// All four toolbar buttons share RemoteFileChooser$2, each with its own classId: 0
		// download, 1 back, 2 forward, 3 up.
		downloadButton.setOnClickListener(new RemoteFileChooser$2(this, 0));
		backButton = (Button) findViewById(R.id.chooser_back);
		backButton.setEnabled(false);
		backButton.setOnClickListener(new RemoteFileChooser$2(this, 1));
		forwardButton = (Button) findViewById(R.id.chooser_forward);
		forwardButton.setEnabled(false);
		forwardButton.setOnClickListener(new RemoteFileChooser$2(this, 2));
		upButton = (Button) findViewById(R.id.chooser_up);
		upButton.setEnabled(false);
		upButton.setOnClickListener(new RemoteFileChooser$2(this, 3));
		Main parent = (Main) this.getParent();
		// Registers with the hosting Main activity's title listeners.
		parent.titleListeners.add(new LocalFileChooser$6(this, 1));
	}
	/* (non-Javadoc)
	* @see android.app.Activity#onPause()
	*/
	@Override
	public final void onPause()
	{
		super.onPause();
		// The title shows the app name while paused, and onResume puts the current path back.
		this.setTitle(Login.APP_NAME);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public final void onResume()
	{
		super.onResume();
		this.setTitle(CURRENT_DIR);
		// The scroll position is adjusted after a 500 ms delay through RemoteFileChooser$7 with
		// classId 0.
		handler.postDelayed(new RemoteFileChooser$7(this, 0), 500);
	}
	/**
	 * Downloads the given remote files into a local directory on a background thread.
	 * 
	 * @param callback run after a successful download, may be null
	 * @param localDirectory
	 * @param files
	 */
	public final void downloadFile(Login$9$1 callback, File localDirectory, FTPFile... files)
	{
		// Dialog 0 is opened before the download thread, named "download", starts.
		showDialog(0);
		new Thread(new RemoteFileChooser$8(this, files, localDirectory, callback), "download").start();
	}

	@Override
	public final void displayFiles(Object file)
	{
		displayFiles((FTPFile) file);
	}
	/**
	 * Display files
	 * 
	 * @param file
	 */
	public final void displayFiles(FTPFile file)
	{
		displayFiles(file, true, false);
	}
	/**
	 * Display files
	 * 
	 * @param file
	 * 
	 * @param showProgress
	 * 
	 * @param fromCache show the cached listing instead of reloading it from the server
	 */
	public final void displayFiles(FTPFile file, boolean showProgress, boolean fromCache)
	{
		// Plain files are ignored; null, directories and links go on.
		if (file == null || file.isFile() == false)
		{
			// The scroll state of the directory being left is saved under CURRENT_DIR before that
			// value changes. With no visible rows the top offset is 0.
			View c = getListView().getChildAt(0);
			int top = c == null ? 0 : c.getTop();
			Pair pos = new Pair(getListView().getFirstVisiblePosition(), top);
			scrollPositions.put(CURRENT_DIR, pos);
			final ProgressDialog progress = new ProgressDialog(RemoteFileChooser.this);
			progress.setMessage(getString(R.string.message_getting_content));
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			// The progress dialog is built either way but shown only when asked; the reload thread
			// also receives it.
			if (showProgress)
				progress.show();
			// The reload path hands the file, which may be null, to a LocalFileChooser$9 thread
			// with classId 11 and returns.
			if (fromCache == false)
			{
				// update ftp content
				new Thread(new LocalFileChooser$9(this, progress, file, 11)).start();
				return;
			}
			// On the cache path the file must be non-null. Its name serves as the full directory
			// path: it is the cache key, the new CURRENT_DIR and the title.
			String dir = file.getName();
			List files = (List) cache.get(dir);
			// On a cache miss the list stays as it is.
			if (files != null)
			{
				getListView().clearChoices();
				fileAdapter.clear();
				for (FTPFile f : (List<FTPFile>) files)
				{
					fileAdapter.add(f);
				}
				try
				{
					// A failing sort is ignored, and the listing is shown unsorted.
					fileAdapter.sort(sorter);
				}
				catch (Throwable e)
				{}
				// ".." is inserted after sorting so it stays on top.
				fileAdapter.insert(goUPFile, 0);
				fileAdapter.notifyDataSetChanged();
				CURRENT_DIR = dir;
				setTitle(dir);
				// cursor itself is not changed here, so back and forward move within the existing
				// history.
				cursorIndex = cursor.indexOf(CURRENT_DIR);
				updateButtons();
				Pair lastPos = (Pair) scrollPositions.get(CURRENT_DIR);
				if (lastPos != null)
					getListView().setSelectionFromTop(lastPos.first, lastPos.second);
			}
			// The dialog is closed on both a hit and a miss. On a miss the list, the title and
			// CURRENT_DIR stay as they were.
			if (progress.isShowing())
				progress.dismiss();
		}
	}
	@Override
	public final void updateButtons()
	{
		// Up is off at the root. Back is off when the history is empty or CURRENT_DIR is its first
		// entry, and forward is off when CURRENT_DIR is its last entry.
		upButton.setEnabled(!CURRENT_DIR.equals("/"));
		downloadButton.setEnabled(getCheckedItems().size() > 0);
		backButton.setEnabled(!cursor.isEmpty() && !cursor.getFirst().equals(CURRENT_DIR));
		forwardButton.setEnabled(!cursor.isEmpty() && !cursor.getLast().equals(CURRENT_DIR));
		this.getListView().requestFocus();
		// Makes the system rebuild the options menu so that item enabled states follow the
		// selection.
		invalidateOptionsMenu();
	}
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu is rebuilt from scratch each time, and its item ids match the cases in
		// onOptionsItemSelected.
		menu.clear();
		int selectedFileCount = getCheckedItems().size();
		MenuItem downloadItem = menu.add(0, 0, 0, R.string.menu_download);
		downloadItem.setIcon(R.drawable.ic_menu_move_down);
		downloadItem.setEnabled(selectedFileCount > 0);
		MenuItem renameItem = menu.add(0, 3, 1, R.string.menu_rename);
		renameItem.setIcon(android.R.drawable.ic_menu_edit);
		// Rename needs exactly one checked item, while download and delete need at least one.
		renameItem.setEnabled(selectedFileCount == 1);
		MenuItem deleteItem = menu.add(0, 4, 2, R.string.menu_delete);
		deleteItem.setIcon(android.R.drawable.ic_menu_delete);
		deleteItem.setEnabled(selectedFileCount > 0);
		MenuItem mkdirItem = menu.add(0, 5, 3, R.string.menu_mkdir);
		mkdirItem.setIcon(android.R.drawable.ic_menu_add);
		
		/// Sort menu
		Menu sortmenu = menu.addSubMenu(0, 11, 4, R.string.menu_sort);
		sortmenu.add(0, 12, 1, R.string.menu_sort_name);
		sortmenu.add(0, 14, 2, R.string.menu_sort_size);
		sortmenu.add(0, 13, 3, R.string.menu_sort_date);
		///
		
		MenuItem refreshItem = menu.add(0, 6, 5, R.string.menu_refresh);
		refreshItem.setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(0, 10, 6, R.string.menu_select_all);
		menu.add(0, 15, 7, R.string.menu_select_by_filter);
		
		menu.add(0, 8, 8, R.string.pref_preferences);
		menu.add(0, 9, 9, R.string.menu_about);
		menu.add(0, 7, 10, R.string.menu_exit);
		return true;
	}
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		final ArrayList files = getCheckedItems();
		switch (item.getItemId())
		{
			case 0: // download
				// Checked files go to the local chooser's current folder.
				if (files.size() > 0)
					downloadFile(null, LocalFileChooser.CURRENT_DIR, (FTPFile[]) files.toArray(new FTPFile[] {}));
				else
					Toast.makeText(this, R.string.message_download_select_something, Toast.LENGTH_LONG)
							.show();
				return true;
			case 3: // rename
				// More than one checked item gets a warning and none gets a hint. Exactly one
				// opens the rename dialog, prefilled with the current name.
				if (files.size() > 1)
				{
					Toast.makeText(this, R.string.message_rename_warning, Toast.LENGTH_LONG).show();
				}
				else if (files.size() == 1)
				{
					final FTPFile file = (FTPFile) files.get(0);
					int messageId = file.isDirectory() ? R.string.message_rename_input_dir
							: R.string.message_rename_input_file;
					AlertDialog.Builder alert = new AlertDialog.Builder(this)
							.setTitle(R.string.message_rename_input_title).setMessage(messageId);
					// Set an EditText view to get user input
					final EditText input = new EditText(this);
					input.setSingleLine();
					input.setText(file.getName());
					alert.setView(input);
					alert.setPositiveButton(R.string.button_ok, new RemoteFileChooser$15(this, file, input, 1));
					alert.setNegativeButton(R.string.button_cancel, null);
					alert.show();
				}
				else
				{
					Toast.makeText(this, R.string.message_rename_select_something, Toast.LENGTH_LONG)
							.show();
				}
				return true;
				
			case 4: // delete
				if (files.size() > 0)
				{
					String message = files.size() == 1 ? getString(R.string.message_deleting_file_confirm,
							((FTPFile) files.get(0)).getName())
							: getString(R.string.message_deleting_files_confirm);
					AlertDialog.Builder alert = new AlertDialog.Builder(this)
							.setTitle(R.string.message_deleting_file_title).setMessage(message);
					// Login$15 with classId 4 handles the confirmed delete.
					alert.setPositiveButton(R.string.button_ok, new Login$15(this, 4));
					alert.setNegativeButton(R.string.button_cancel, null);
					alert.show();
				}
				else
				{
					Toast.makeText(this, R.string.message_delete_select_something, Toast.LENGTH_LONG)
							.show();
				}
				return true;
			case 5: // create dir
				AlertDialog.Builder alert = new AlertDialog.Builder(this)
						.setTitle(R.string.message_mkdir_input_title).setMessage(
								getString(R.string.message_mkdir_input));
				// Set an EditText view to get user input
				final EditText input = new EditText(this);
				input.setSingleLine();
				alert.setView(input);
				alert.setPositiveButton(R.string.button_ok, new RemoteFileChooser$21(this, input, 0));
				alert.setNegativeButton(R.string.button_cancel, null);
				alert.show();
				return true;
				
			case 6: // menu refresh
				// Refresh sends the current path down the reload path.
				displayFiles(Utils.makeFTPFile(CURRENT_DIR));
				return true;
			case 10: // select all
				final ListView listView = getListView();
				// Checks all files when fewer than half the rows are checked, otherwise unchecks
				// them; the count includes the ".." row. E.g. 7 rows give 3, so 2 checked means
				// check all and 3 means uncheck all.
				boolean checkall = getCheckedItems().size() < getListAdapter().getCount() / 2;
				for (int i = 0; i < getListAdapter().getCount(); i++)
				{
					// Only file rows change; directories, links and ".." keep their state.
					FTPFile f = (FTPFile) listView.getItemAtPosition(i);
					if (f.isFile())
						listView.setItemChecked(i, checkall);
				}
				updateButtons();
				return true;
			case 15: // select by filter
				AlertDialog.Builder filterAlert = new AlertDialog.Builder(this)
						.setTitle(R.string.dialog_filter_title).setMessage(R.string.dialog_filter_message);
				// Set an EditText view to get user input
				final EditText filterInput = new EditText(this);
				filterInput.setSingleLine();
				filterAlert.setView(filterInput);
				filterAlert.setPositiveButton(R.string.button_ok, new RemoteFileChooser$21(this, filterInput, 1));
				filterAlert.setNegativeButton(R.string.button_cancel, null);
				filterAlert.show();
				return true;
			case 8: // show settings
				startActivity(new Intent(this, Preferences.class));
				return true;
			case 7: // exit
			// The home button also closes the chooser.
			case android.R.id.home:
				finish();
				return true;
			// E.g. name ascending picked again becomes name descending, and picking size next
			// keeps descending and changes only the key.
			case 12: // sort name
				// choosing the active sort again flips the direction
				Login.SORT_ASCENDING = (Login.SORTING == 1) ? !Login.SORT_ASCENDING
						: Login.SORT_ASCENDING;
				Login.SORTING = 1;
				// The current listing is redrawn from the cache in the new order, and then the
				// choice is committed to preferences.
				displayFiles(Utils.makeFTPFile(CURRENT_DIR), true, true);
				// store into prefs
				SharedPreferences.Editor prefs12 = PreferenceManager.getDefaultSharedPreferences(this).edit();
				prefs12.putString("sorting", "name");
				prefs12.putBoolean("sorting_ascending", Login.SORT_ASCENDING).commit();
				return true;
			case 14: // sort size
				Login.SORT_ASCENDING = (Login.SORTING == 3) ? !Login.SORT_ASCENDING
						: Login.SORT_ASCENDING;
				Login.SORTING = 3;
				displayFiles(Utils.makeFTPFile(CURRENT_DIR), true, true);
				// store into prefs
				SharedPreferences.Editor prefs14 = PreferenceManager.getDefaultSharedPreferences(this).edit();
				prefs14.putString("sorting", "size");
				prefs14.putBoolean("sorting_ascending", Login.SORT_ASCENDING).commit();
				return true;
			
			case 13: // sort date
				Login.SORT_ASCENDING = (Login.SORTING == 2) ? !Login.SORT_ASCENDING
						: Login.SORT_ASCENDING;
				Login.SORTING = 2;
				displayFiles(Utils.makeFTPFile(CURRENT_DIR), true, true);
				// store into prefs
				SharedPreferences.Editor prefs13 = PreferenceManager.getDefaultSharedPreferences(this).edit();
				prefs13.putString("sorting", "date");
				prefs13.putBoolean("sorting_ascending", Login.SORT_ASCENDING).commit();
				return true;
			
			case 9: // about
				Login.showAbout(getParent());
				return true;
			default:
				return false;
		}
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public final void onBackPressed()
	{
		// When USE_BACK_BUTTON is false, Back finishes the activity at once.
		if (Login.USE_BACK_BUTTON == false)
		{
			finish();
		}
		else if (cursor.isEmpty()
				|| cursor.getFirst().equals(CURRENT_DIR))
		{
			// At the start of the history the first press only warns and a second finishes, unless
			// a step back in between has reset the flag.
			if (exitWarned)
				finish();
			else
			{
				Toast.makeText(this, R.string.message_at_the_top, Toast.LENGTH_LONG)
						.show();
				exitWarned = true;
			}
		}
		else
		{
			// Steps to the previous entry from the cache, like the back button does.
			displayFiles(Utils.makeFTPFile((String) cursor.get(cursor.indexOf(CURRENT_DIR) - 1)),
					true, true);
			exitWarned = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		FTPFile f = (FTPFile) getListView().getItemAtPosition(info.position);
		// The ".." row gets no context menu.
		if (f.getName().equals(".."))
			return;
		// Mark or unmark is offered depending on the row's checked state.
		if (getListView().isItemChecked(info.position))
			menu.add(0, 7, 0, R.string.cmenu_unmark);
		else
			menu.add(0, 3, 0, R.string.cmenu_mark);
		menu.add(0, 0, 0, R.string.cmenu_download);
		// Open is listed for plain files only.
		if (f.isFile())
			menu.add(0, 8, 0, R.string.cmenu_open);
		menu.add(0, 4, 0, R.string.cmenu_rename);
		menu.add(0, 5, 0, R.string.cmenu_delete);
		menu.add(0, 10, 0, R.string.cmenu_share_link);
		menu.add(0, 6, 0, R.string.cmenu_file_properties);
	}
	/* (non-Javadoc)
	 * @see android.app.ListActivity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final FTPFile f = (FTPFile) getListView().getItemAtPosition(info.position);
		switch (item.getItemId())
		{
			case 3: // mark
				getListView().setItemChecked(info.position, true);
				updateButtons();
				return true;
			case 7: // unmark
				getListView().setItemChecked(info.position, false);
				updateButtons();
				return true;
			case 0: // download
				downloadFile(null, LocalFileChooser.CURRENT_DIR, f);
				return true;
			case 8: // open
				tmpDir.mkdirs();
				// The folder's existence is checked after mkdirs, because mkdirs can fail without
				// throwing.
				if (tmpDir.exists() == false)
				{
					Toast.makeText(RemoteFileChooser.this, R.string.message_cannot_write_tmp,
							Toast.LENGTH_LONG).show();
					return true;
				}
				// listener
				Login$9$1 listener = new Login$9$1(this, f, 19, false);
				
				// The file is downloaded into tmpDir, and the Login$9$1 listener (classId 19) runs
				// after a successful download.
				downloadFile(listener, tmpDir, f);
				return true;
			case 4: // rename
				final AlertDialog.Builder alert = new AlertDialog.Builder(this)
						.setTitle(R.string.message_rename_input_title).setMessage(
								f.isDirectory() ? R.string.message_rename_input_dir
										: R.string.message_rename_input_file);
				// Set an EditText view to get user input
				final EditText input = new EditText(this);
				input.setSingleLine();
				input.setText(f.getName());
				alert.setView(input);
				// The context-menu rename uses classId 0, with the same behaviour as the
				// options-menu dialog.
				alert.setPositiveButton(R.string.button_ok, new RemoteFileChooser$15(this, f, input, 0));
				alert.setNegativeButton(R.string.button_cancel, null);
				alert.show();
				return true;
			case 5: // delete
				String message = getString(R.string.message_deleting_file_confirm, f.getName());
				AlertDialog.Builder deleteAlert = new AlertDialog.Builder(this).setTitle(
						R.string.message_deleting_file_title).setMessage(message);
				// Login$5 with classId 5 deletes this single file after confirmation.
				deleteAlert.setPositiveButton(R.string.button_ok, new Login$5(5, this, f));
				deleteAlert.setNegativeButton(R.string.button_cancel, null);
				deleteAlert.show();
				return true;
			case 10: // share link
				String path = CURRENT_DIR;
				// The path is built from CURRENT_DIR without a doubled slash at the root: "/" and
				// "a.txt" give "/a.txt", while "/pub" gives "/pub/a.txt".
				path = (path.equals("/") ? "/" : path + "/") + f.getName();
				try {
					// Form encoding turns spaces into "+" and slashes into "%2F"; slashes are put
					// back so the path keeps its separators, and a space is written "%20" as a URL
					// path needs, e.g. "/pub/a b" becomes "/pub/a%20b".
					path = URLEncoder.encode(path, "UTF-8");
					path = path.replace("%2F", "/").replace("+", "%20");
				} catch (Exception e) {
				}
				// If encoding failed, the raw path is used. The link is the FTP address followed
				// by the path.
				String link = ftp.getAddress() + path;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.label_share_link_subject));
				intent.putExtra(android.content.Intent.EXTRA_TEXT, link);
				// If no share target can be started, the exception's message is shown as a toast.
				try
				{
					startActivity(Intent.createChooser(intent, getString(R.string.label_share_link_title)));
				}
				catch (Throwable e)
				{
					Toast.makeText(RemoteFileChooser.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
				return true;
				
			case 6: // properties dialog
				// filePropsView is one view inflated in onCreate and filled again for every
				// properties dialog.
				AlertDialog.Builder propsAlert = new AlertDialog.Builder(this)
						.setTitle(R.string.message_file_properties_title);
				((TextView) filePropsView.findViewById(R.id.file_name)).setText(f.getName());
				((TextView) filePropsView.findViewById(R.id.file_size)).setText(f.getSize() + " B");
				((TextView) filePropsView.findViewById(R.id.file_type)).setText(getString(f
						.isDirectory() ? R.string.label_file_type_dir
						: (f.isSymbolicLink() ? R.string.label_file_type_link
								: R.string.label_file_type_file)));
				((TextView) filePropsView.findViewById(R.id.file_time)).setText(Utils.MEDIUM_DATE_FORMAT
						.format(f.getTimestamp().getTime()));
				((TextView) filePropsView.findViewById(R.id.file_owner)).setText(f.getUser());
				// Each checkbox starts from the file's listed permission, and the OK handler
				// RemoteFileChooser$17 reads them back to build the new mode.
				CheckBox ur = (CheckBox) filePropsView.findViewById(R.id.owner_read);
				ur.setChecked(f.hasPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION));
				CheckBox uw = (CheckBox) filePropsView.findViewById(R.id.owner_write);
				uw.setChecked(f.hasPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION));
				CheckBox ue = (CheckBox) filePropsView.findViewById(R.id.owner_execute);
				ue.setChecked(f.hasPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION));
				((TextView) filePropsView.findViewById(R.id.file_group)).setText(f.getGroup());
				CheckBox gr = (CheckBox) filePropsView.findViewById(R.id.group_read);
				gr.setChecked(f.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.READ_PERMISSION));
				CheckBox gw = (CheckBox) filePropsView.findViewById(R.id.group_write);
				gw.setChecked(f.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.WRITE_PERMISSION));
				CheckBox ge = (CheckBox) filePropsView.findViewById(R.id.group_execute);
				ge.setChecked(f.hasPermission(FTPFile.GROUP_ACCESS, FTPFile.EXECUTE_PERMISSION));
				CheckBox or = (CheckBox) filePropsView.findViewById(R.id.other_read);
				or.setChecked(f.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.READ_PERMISSION));
				CheckBox ow = (CheckBox) filePropsView.findViewById(R.id.other_write);
				ow.setChecked(f.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.WRITE_PERMISSION));
				CheckBox oe = (CheckBox) filePropsView.findViewById(R.id.other_execute);
				oe.setChecked(f.hasPermission(FTPFile.WORLD_ACCESS, FTPFile.EXECUTE_PERMISSION));
				propsAlert.setView(filePropsView);
				propsAlert.setPositiveButton(R.string.button_ok,
						new RemoteFileChooser$17(this, ur, uw, ue, gr, gw, ge, or, ow, oe, f));
				propsAlert.setNegativeButton(R.string.button_cancel, null);
				
				Dialog d = propsAlert.create();
				// Login$4$2 with classId 3 runs when the dialog closes.
				d.setOnDismissListener(new Login$4$2(this, 3));
				d.show();
				return true;
		}
		return false;
	}

	@Override
	public final void onLowMemory()
	{
		super.onLowMemory();
		// After this, every cached display misses until listings are stored again, and cursorIndex
		// starts over at 0.
		cache.clear();
		cursor.clear();
		scrollPositions.clear();
		cursorIndex = 0;
		// Back and forward lose their history with it.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
	}

	@Override
	public final void onDestroy()
	{
		// After the platform teardown, tmpDir is deleted on a background RemoteFileChooser$7
		// thread (classId 1), which ignores errors.
		super.onDestroy();
		// try clean tmp
		new Thread(new RemoteFileChooser$7(this, 1)).start();
	}
	
}
