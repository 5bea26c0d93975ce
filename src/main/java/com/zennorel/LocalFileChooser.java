/*
 * Activity that lists a local directory and lets the user mark entries to upload, rename, delete,
 * open, share or inspect. It also keeps a back/forward history of visited directories.
 * displayFiles ties the view together: it saves the scroll position, resolves the new static
 * CURRENT_DIR, reloads and sorts the adapter with the shared sorter, updates cursor and
 * cursorIndex and the buttons, and checks whether removable storage is writable. Long-running work
 * runs on threads (LocalFileChooser$8 for uploads, LocalFileChooser$9 for deletes) that report
 * back through the handler field. CURRENT_DIR and instance are static, so every instance of the
 * activity and the helper classes share them.
 */
package com.zennorel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennorel.trial.R;
import com.zennorel.utils.Pair;
import com.zennorel.utils.Utils;
import com.zennorel.utils.sd.FileUtil;

import java.io.File;
import java.nio.file.FileAlreadyExistsException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class LocalFileChooser extends AbstractFileChooser {
	
	/**
	 * Set in onCreate; the post-upload refresh runnables reach the live chooser through it.
	 */
	public static LocalFileChooser instance;
	/**
	 * Directory currently on screen. It is static so background tasks and helper classes can read
	 * it without a reference to the activity.
	 */
	public static File CURRENT_DIR;
	/**
	 * External storage root in canonical form, or the raw path if that fails; it is the fallback
	 * start directory.
	 */
	public static final File SD_CARD;
	/**
	 * Maps extensions, leading dot included, to drawable ids; several extensions share one icon.
	 */
	public static final HashMap TYPE_ICON;
	/**
	 * Directory-first comparator in File mode (id 0), shared by all instances.
	 */
	public static final LocalFileChooser$1 sorter;
	public Button backButton;
	public Button uploadButton;
	/**
	 * Index into cursor of the directory on screen; back and forward move it.
	 */
	public int cursorIndex;
	/**
	 * Set by the first back press at the oldest history entry, so that the second press exits.
	 */
	public boolean exitWarned;
	public MyArrayAdapter fileAdapter;
	public TableLayout filePropsView;
	/**
	 * File named by the fileToSend extra; if it exists it is preselected and the upload button
	 * starts enabled.
	 */
	public File fileToSend;
	public Button forwardButton;
	public Button upButton;
	/**
	 * History of visited directories; entries after cursorIndex form the forward history.
	 */
	public final LinkedList cursor = new LinkedList();
	/**
	 * Scroll position (first visible index, top offset) saved for each directory as it is left.
	 */
	public final HashMap scrollPositions = new HashMap();
	
	static {
		Integer I_TGZ = R.drawable.tgz;
		Integer I_TAR = R.drawable.tar;
		Integer I_IMAGE = R.drawable.image;
		Integer I_VIDEO = R.drawable.mime_video;
		Integer I_AUDIO = R.drawable.mime_audio;
		Integer I_TXT = R.drawable.mime_txt;
		File ext = Environment.getExternalStorageDirectory();
		try {
			ext = ext.getCanonicalFile(); // keep the raw path if it cannot be resolved
		} catch (Throwable e) {}
		// CURRENT_DIR and SD_CARD start as the same directory; onCreate may move CURRENT_DIR
		// elsewhere.
		CURRENT_DIR = ext;
		SD_CARD = CURRENT_DIR;
		TYPE_ICON = new HashMap();
		TYPE_ICON.put(".txt", I_TXT);
		TYPE_ICON.put(".csv", I_TXT);
		TYPE_ICON.put(".htm", I_TXT);
		TYPE_ICON.put(".html", I_TXT);
		TYPE_ICON.put(".java", I_TXT);
		TYPE_ICON.put(".log", I_TXT);
		TYPE_ICON.put(".xml", I_TXT);
		TYPE_ICON.put(".mp3", I_AUDIO);
		TYPE_ICON.put(".wav", I_AUDIO);
		TYPE_ICON.put(".ogg", I_AUDIO);
		TYPE_ICON.put(".mid", I_AUDIO);
		TYPE_ICON.put(".wma", I_AUDIO);
		TYPE_ICON.put(".mp4", I_VIDEO);
		TYPE_ICON.put(".mpg", I_VIDEO);
		TYPE_ICON.put(".mpeg", I_VIDEO);
		TYPE_ICON.put(".divx", I_VIDEO);
		TYPE_ICON.put(".wmv", I_VIDEO);
		TYPE_ICON.put(".png", I_IMAGE);
		TYPE_ICON.put(".jpg", I_IMAGE);
		TYPE_ICON.put(".jpeg", I_IMAGE);
		TYPE_ICON.put(".gif", I_IMAGE);
		TYPE_ICON.put(".bmp", I_IMAGE);
		TYPE_ICON.put(".jar", I_TGZ);
		TYPE_ICON.put(".zip", I_TGZ);
		TYPE_ICON.put(".rar", I_TGZ);
		TYPE_ICON.put(".tar", I_TGZ);
		TYPE_ICON.put(".gz", I_TGZ);
		TYPE_ICON.put(".apk", I_TAR);
		sorter = new LocalFileChooser$1(0);
	}

	/**
	 * Shows an indeterminate progress dialog, naming the file when exactly one is chosen, then
	 * deletes on a new thread. LocalFileChooser$9$1 dismisses the dialog when the thread finishes.
	 */
	public static void deleteFiles(LocalFileChooser chooser, ArrayList files) {
		String message = files.size() == 1 ? chooser.getString(R.string.message_deleting_file, ((File) files.get(0)).getName())
				: chooser.getString(R.string.message_deleting_files);
		ProgressDialog dialog = ProgressDialog.show(chooser, "", message, true);
		new Thread(new LocalFileChooser$9(chooser, files, dialog, 0)).start();
	}

	/**
	 * Renames within CURRENT_DIR, not within the file's own parent, and reports the outcome in a
	 * toast.
	 */
	public static void renameFile(LocalFileChooser chooser, File file, String newName) {
		// When the new name equals the old one, only a toast is shown and nothing is touched.
		if (file.getName().equals(newName)) {
			Toast.makeText(chooser, R.string.message_rename_same_names, Toast.LENGTH_LONG).show();
			return;
		}
		File newFile = new File(CURRENT_DIR, newName);
		String oldName = file.getName();
		String succeeded;
		String failed;
		String msgText;
		if (file.isDirectory()) {
			succeeded = chooser.getString(R.string.message_renaming_dir_success, oldName);
			failed = chooser.getString(R.string.message_renaming_dir_failed, oldName);
			// msgText starts as the "already exists" text and stays the toast text whenever the
			// try block throws, whether from the existence check or a later step.
			msgText = chooser.getString(R.string.message_renaming_dir_failed_exist, oldName);
		} else {
			succeeded = chooser.getString(R.string.message_renaming_file_success, oldName);
			failed = chooser.getString(R.string.message_renaming_file_failed, oldName);
			msgText = chooser.getString(R.string.message_renaming_file_failed_exist, oldName);
		}
		boolean success = false;
		try {
			if (newFile.exists()) // File.renameTo would replace it
				throw new FileAlreadyExistsException(newFile.getPath());
			AndroidApp app = (AndroidApp) chooser.getApplication();
			boolean isRemovable = false;
			try {
				isRemovable = Environment.isExternalStorageRemovable(file);
			} catch (Exception e) {}
			// When the copy succeeds but deleting the original fails, success stays false, which
			// lets the plain rename below run.
			if (isRemovable && app.getStoragePermittedUri() != null) {
				FileUtil fileUtil = chooser.fileUtil;
				// move: rename directly, otherwise copy and delete the original
				if (file.renameTo(newFile)) {
					success = true;
				} else {
					success = fileUtil.copyFile(file, newFile);
					if (success)
						success = fileUtil.deleteFile(file);
				}
			}
			// Plain File.renameTo handles non-removable storage and is the last attempt on
			// removable storage.
			if (!success)
				success = file.renameTo(newFile);
			msgText = success ? succeeded : failed;
		} catch (Exception e) {
			// the "already exists" message is shown
		}
		Toast.makeText(chooser, msgText, Toast.LENGTH_LONG).show();
		// Only a successful rename reloads the listing.
		if (success)
			chooser.displayFiles(null, false);
	}

	/**
	 * Lists a directory's children without "." and ".."; a non-directory, or a directory whose
	 * listFiles returns null, gives an empty list.
	 */
	public static ArrayList getFiles(File dir){
		ArrayList list = new ArrayList();
		if (dir.isDirectory()) {
	 		File[] files = dir.listFiles();
	 		if (files != null) {
		 		for (int i = 0; i < files.length; i++)
					if (!files[i].getName().equals("..") && !files[i].getName().equals("."))
		 				list.add(files[i]);
	 		}
		}
		return list;
	}

	/**
	 * Posts the storage alert (LocalFileChooser$7 id 1) when dir is on removable storage, no tree
	 * URI has been granted and FileUtil.isWritable returns false. An exception from the removable
	 * check counts as not removable.
	 */
	public final void checkLollipopSdCardSituation(File dir) {
		AndroidApp app = (AndroidApp) getApplication();
		boolean isRemovable = false;
		try {
			isRemovable = Environment.isExternalStorageRemovable(dir);
		} catch (Exception e) {}
		if (isRemovable && app.getStoragePermittedUri() == null && !FileUtil.isWritable(dir))
			handler.post(new LocalFileChooser$7(this, 1));
	}
	
	/**
	 * historical is true for back/forward moves, which must not rewrite the history.
	 */
	public final void displayFiles(File dir, boolean historical){
		// null means reload the current directory.
		if (dir == null)
			dir = CURRENT_DIR;
		// A non-directory target is ignored before any state changes.
		if (!dir.isDirectory())
			return;
		View v = this.getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// Saves the position of the directory being left, keyed by the old CURRENT_DIR.
		scrollPositions.put(CURRENT_DIR, new Pair(this.getListView().getFirstVisiblePosition(), top));
		try {
			// A ".." name means the parent of CURRENT_DIR, not of dir.
			if (dir.getName().equals("..")){
				if (CURRENT_DIR.getParentFile() == null) {
					Toast.makeText(this, R.string.message_top_level_reached, Toast.LENGTH_SHORT).show();
					return;
				}
				CURRENT_DIR = CURRENT_DIR.getParentFile().getCanonicalFile();
			} else
				CURRENT_DIR = dir.getCanonicalFile();
		} catch (Exception e){
			CURRENT_DIR = dir;
		}
		// Checked positions would point at the wrong items after reloading, so they are cleared.
		this.getListView().clearChoices();
		fileAdapter.clear();
		for (Object file : getFiles(CURRENT_DIR))
			fileAdapter.add((File) file);
		try {
			// If sorting throws, the unsorted listing stays in place.
			fileAdapter.sort(sorter);
		} catch (Exception e) {}
		fileAdapter.notifyDataSetChanged();
		if (this.getListView().isShown())
			this.setTitle(CURRENT_DIR.getAbsolutePath());
		if (!historical){
			// On a new visit the forward history is dropped, then the directory is appended unless
			// it is already last. Example: cursor [A, B, C] with cursorIndex 0; opening D leaves
			// [A, D] with cursorIndex 1.
			while ((cursor.size() - 1) > cursorIndex)
				cursor.removeLast();
			if (cursor.isEmpty() || !cursor.getLast().equals(CURRENT_DIR))
				cursor.add(CURRENT_DIR);
			cursorIndex = cursor.size() - 1;
		}
		// Ends by scrolling to the top; callers that want the old position restore it afterwards
		// from scrollPositions.
		this.getListView().setSelectionFromTop(0, 0);
		updateButtons();
		// The storage check runs again after each successful directory change.
		checkLollipopSdCardSituation(CURRENT_DIR);
	}

	@Override
	public final void displayFiles(Object dir) {
		displayFiles((File) dir, false);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With request code 1 and an OK result, the returned URI is given persistable read and
		// write permission.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
			      | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	@Override
	public final void onBackPressed() {
		Log.i("foo", "LOCAL BACK PRESSED");
		// With USE_BACK_BUTTON the key walks back through the history. At the oldest entry the
		// first press warns and the second one finishes the activity.
		if (Login.USE_BACK_BUTTON) {
			if (backButton.isEnabled()) {
				backButton.performClick();
				// Resetting the flag after a history step means the warning is needed again the
				// next time the oldest entry is reached.
				exitWarned = false;
				return;
			}
			if (exitWarned) {
				finish();
				return;
			}
			Toast.makeText(this, R.string.message_at_the_top, Toast.LENGTH_LONG).show();
			exitWarned = true;
			return;
		}
		finish();
	}

    @Override
    public final boolean onContextItemSelected(MenuItem item)
    {
		// The item ids match the ones added in onCreateContextMenu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final File file = (File) this.getListView().getItemAtPosition(info.position);
		switch (item.getItemId())
		{
			case 3:
				this.getListView().setItemChecked(info.position, true);
				updateButtons();
				return true;
			case 7:
				this.getListView().setItemChecked(info.position, false);
				updateButtons();
				return true;
			case 2:
				// Uploads just the long-pressed entry, whatever else is checked.
				File[] files = {file};
				showDialog(0);
				new Thread(new LocalFileChooser$8(this, files), "upload").start();
				return true;
			case 8:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
				String ext = Utils.getExtension(file.getName()).toLowerCase();
				if (mimeMap.hasExtension(ext))
					intent.setDataAndType(Uri.fromFile(file), mimeMap.getMimeTypeFromExtension(ext));
				else
					intent.setDataAndType(Uri.fromFile(file), "*/*");
				try {
					startActivity(intent);
				} catch (Throwable t){
					// A failed launch, for example when no app matches, is shown as a toast.
					Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
				}
				return true;
			case 4:
				int msg;
				if (file.isDirectory())
					msg = R.string.message_rename_input_dir;
				else
					msg = R.string.message_rename_input_file;
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.message_rename_input_title)
				.setMessage(msg);
				final EditText input = new EditText(this);
				input.setSingleLine();
				input.setText(file.getName());
				builder.setView(input);
				// The rename input is prefilled with the current name.
				builder.setPositiveButton(R.string.button_ok, new LocalFileChooser$10(this, file, input, 0));
				builder.setNegativeButton(R.string.button_cancel, null);
				builder.show();
				return true;
			case 5:
				String confirmMsg = getString(R.string.message_deleting_file_confirm, file.getName());
				builder = new AlertDialog.Builder(this).setTitle(R.string.message_deleting_file_title)
						.setMessage(confirmMsg);
				// Confirmation passes the single file to a Login$5 in mode 1.
				builder.setPositiveButton(R.string.button_ok, new Login$5(1, this, file));
				builder.setNegativeButton(R.string.button_cancel, null);
				builder.show();
				return true;
			case 9:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String extension = Utils.getExtension(file.getName()).toLowerCase();
				if (mime.hasExtension(extension))
					shareIntent.setType(mime.getMimeTypeFromExtension(extension));
				else
					shareIntent.setType("*/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM,  Uri.fromFile(file));
				try {
					startActivity(Intent.createChooser(shareIntent, getString(R.string.label_share_file_title)));
				} catch (Throwable t){
					Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
				}
				return true;
			case 6:
				builder = new AlertDialog.Builder(this).setTitle(R.string.message_file_properties_title);
				TextView tmpView = ((TextView)filePropsView.findViewById(R.id.file_name));
				tmpView.setText(file.getName());
				tmpView = ((TextView)filePropsView.findViewById(R.id.file_size));
				// The size is shown in raw bytes.
				tmpView.setText(file.length() + " B");
				tmpView = ((TextView)filePropsView.findViewById(R.id.file_type));
				tmpView.setText(file.isDirectory() ? "directory" : "file");
				tmpView = ((TextView)filePropsView.findViewById(R.id.file_time));
				tmpView.setText(Utils.MEDIUM_DATE_FORMAT.format(new Date(file.lastModified())));
				CheckBox tmpBox = (CheckBox)filePropsView.findViewById(R.id.read);
				tmpBox.setChecked(file.canRead());
				tmpBox = (CheckBox)filePropsView.findViewById(R.id.write);
				tmpBox.setChecked(file.canWrite());
				// filePropsView is inflated once in onCreate and reused for every properties
				// dialog; a Login$4$2 with id 2 runs when the dialog is dismissed.
				builder.setView(filePropsView);
				builder.setPositiveButton(R.string.button_ok, null);
				
				Dialog d = builder.create();
				d.setOnDismissListener(new Login$4$2(this, 2));
				d.show();

				return true;
			default:
				return false;
		}
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// instance is set first so that background refreshes find this activity.
		instance = this;
		filePropsView = (TableLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.localfile_props, null);
		
		// Start directory: the localPath extra if it names an existing directory, otherwise
		// SD_CARD. An existing fileToSend then overrides it with that file's parent.
		String path = this.getIntent().getStringExtra("localPath");
		if (path != null && !path.equals("")) {
			File loc = new File(path);
			if (loc.exists() && loc.isDirectory())
				CURRENT_DIR = loc;
			else
				CURRENT_DIR = SD_CARD;
		} else
			CURRENT_DIR = SD_CARD;
		
		path = this.getIntent().getStringExtra("fileToSend");
		if (path != null){
			fileToSend = new File(path);
			if (fileToSend.exists())
				CURRENT_DIR = fileToSend.getParentFile();
		}
		
		ArrayList files = getFiles(CURRENT_DIR);
		
		// The history starts with the start directory at cursorIndex 0.
		cursor.add(CURRENT_DIR);
		this.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		fileAdapter = new MyArrayAdapter(this, files);
		try {
			fileAdapter.sort(sorter);
		} catch (Exception e) {}
		setListAdapter(fileAdapter);
		// An existing fileToSend is checked and scrolled to; getChildAt returns null before
		// layout, which gives an offset of 0.
		if (fileToSend != null && fileToSend.exists()){
			int pos = fileAdapter.getPosition(fileToSend);
			this.getListView().setItemChecked(pos, true);
			View v = this.getListView().getChildAt(pos);
			int top = (v == null) ? 0 : v.getTop();
			this.getListView().setSelectionFromTop(pos, top);
		}
		uploadButton = (Button) findViewById(R.id.chooser_button);
		uploadButton.setText(R.string.button_upload);
		// Upload starts enabled only for an existing preselected file; back and forward start
		// disabled because the history holds one entry.
		uploadButton.setEnabled(fileToSend != null && fileToSend.exists());
		uploadButton.setOnClickListener(new LocalFileChooser$2(this, 0));
		backButton = (Button) findViewById(R.id.chooser_back);
		backButton.setEnabled(false);
		backButton.setOnClickListener(new LocalFileChooser$2(this, 1));
		forwardButton = (Button) findViewById(R.id.chooser_forward);
		forwardButton.setEnabled(false);
		forwardButton.setOnClickListener(new LocalFileChooser$2(this, 2));
		
		upButton = (Button) findViewById(R.id.chooser_up);
		upButton.setOnClickListener(new LocalFileChooser$2(this, 3));
		
		((Main)this.getParent()).titleListeners.add(new LocalFileChooser$6(this, 0));
		checkLollipopSdCardSituation(CURRENT_DIR);
    }
	
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		File file = (File) this.getListView().getItemAtPosition(info.position);
		// A ".." entry gets no menu.
		if (file.getName().equals("..")){
			return;
		}
		// Mark or unmark depends on the current check state; open and share are added only for
		// plain files.
		if (this.getListView().isItemChecked(info.position))
			menu.add(0, 7, 0, R.string.cmenu_unmark);
		else
			menu.add(0, 3, 0, R.string.cmenu_mark);
		menu.add(0, 2, 0, R.string.cmenu_upload);
		if (file.isFile()) {
			menu.add(0, 8, 0, R.string.cmenu_open);
		}
		menu.add(0, 4, 0, R.string.cmenu_rename);
		menu.add(0, 5, 0, R.string.cmenu_delete);
		if (file.isFile()) {
			menu.add(0, 9, 0, R.string.cmenu_share);
		}
		menu.add(0, 6, 0, R.string.cmenu_file_properties);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
		// Rebuilt after each invalidateOptionsMenu call from updateButtons, so the enabled states
		// follow the checked count: upload and delete need at least one checked entry, rename
		// exactly one.
		menu.clear();
		int count = getCheckedItems().size();
		
		MenuItem tmpItem = menu.add(0, 1, 0, R.string.menu_upload);
		tmpItem.setIcon(R.drawable.ic_menu_move_up);
		tmpItem.setEnabled(count > 0);
				
		tmpItem = menu.add(0, 3, 1, R.string.menu_rename);
		tmpItem.setIcon(android.R.drawable.ic_menu_edit);
		tmpItem.setEnabled(count == 1);
		
		tmpItem = menu.add(0, 4, 2, R.string.menu_delete);
		tmpItem.setIcon(android.R.drawable.ic_menu_delete);
		tmpItem.setEnabled(count > 0);
		
		tmpItem = menu.add(0, 5, 3, R.string.menu_mkdir);
		tmpItem.setIcon(android.R.drawable.ic_menu_add);
		
		// Sort items: 12 name, 14 size, 13 date, which set SORTING to 1, 3 and 2 in
		// onOptionsItemSelected.
		SubMenu subMenu = menu.addSubMenu(0, 11, 4, R.string.menu_sort);
		subMenu.add(0, 12, 1, R.string.menu_sort_name);
		subMenu.add(0, 14, 2, R.string.menu_sort_size);
		subMenu.add(0, 13, 3, R.string.menu_sort_date);
		
		tmpItem = menu.add(0, 6, 5, R.string.menu_refresh);
		tmpItem.setIcon(android.R.drawable.ic_menu_rotate);
		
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
		// The checked items are read once for the cases below.
		final ArrayList files = getCheckedItems();
		
		AlertDialog.Builder builder;
		switch (item.getItemId())
		{
			case 1:
				if (files.size() == 0) {
					Toast.makeText(this, R.string.message_upload_select_something, Toast.LENGTH_LONG).show();
					return true;
				}
				// Unlike the upload button, this path leaves the checked items as they are.
				File[] filesArray = (File[]) getCheckedItems().toArray(new File[0]);
				showDialog(0);
				new Thread(new LocalFileChooser$8(this, filesArray), "upload").start();
				return true;
			case 3:
				if (files.size() > 1){
					Toast.makeText(this, R.string.message_rename_warning, Toast.LENGTH_LONG).show();
					return true;
				} else if (files.size() == 1){
					final File file = (File) files.get(0);
					int msg;
					if (file.isDirectory())
						msg = R.string.message_rename_input_dir;
					else
						msg = R.string.message_rename_input_file;
					builder = new AlertDialog.Builder(this).setTitle(R.string.message_rename_input_title)
					.setMessage(msg);
					final EditText input = new EditText(this);
					input.setSingleLine();
					input.setText(file.getName());
					builder.setView(input);
					builder.setPositiveButton(R.string.button_ok, new LocalFileChooser$10(this, file, input, 1));
					builder.setNegativeButton(R.string.button_cancel, null);
					builder.show();
				} else {
					Toast.makeText(this, R.string.message_rename_select_something, Toast.LENGTH_LONG).show();
					return true;
				}
				return true;
			case 4:
				if (files.size() > 0){
					String confirmMsg = (files.size() == 1) ? getString(R.string.message_deleting_file_confirm, ((File) files.get(0)).getName())
						: getString(R.string.message_deleting_files_confirm);
					builder = new AlertDialog.Builder(this).setTitle(R.string.message_deleting_file_title)
							.setMessage(confirmMsg);
					// The confirmation passes the whole checked list to a Login$5 in mode 2.
					builder.setPositiveButton(R.string.button_ok, new Login$5(2, this, files));
					builder.setNegativeButton(R.string.button_cancel, null);
					builder.show();
				} else {
					Toast.makeText(this, R.string.message_delete_select_something, Toast.LENGTH_LONG).show();
					return true;
				}
				return true;
			case 5:
				builder = new AlertDialog.Builder(this).setTitle(R.string.message_mkdir_input_title)
						.setMessage(getString(R.string.message_mkdir_input));
				final EditText dirInput = new EditText(this);
				dirInput.setSingleLine();
				builder.setView(dirInput);
				// Directory creation goes to a Login$5 in mode 3, together with the input field.
				builder.setPositiveButton(R.string.button_ok, new Login$5(3, this, dirInput));
				builder.setNegativeButton(R.string.button_cancel, null);
				builder.show();
				return true;
			case 6:
				displayFiles(CURRENT_DIR, false);
				return true;
			case 15:
				builder = new AlertDialog.Builder(this).setTitle(R.string.dialog_filter_title)
						.setMessage(R.string.dialog_filter_message);
				final EditText filterText = new EditText(this);
				filterText.setSingleLine();
				builder.setView(filterText);
				// Login$12 receives the filter field, which LocalFileChooser$16$1 reads to match
				// names.
				builder.setPositiveButton(R.string.button_ok, new Login$12(this, filterText));
				builder.setNegativeButton(R.string.button_cancel, null);
				builder.show();
				return true;
			case 10:
				ListView list = this.getListView();
				// Select-all toggles. If fewer than half the entries are checked, plain files get
				// checked; otherwise they get unchecked. Example: 10 entries with 3 checked gives
				// 3 < 5, so files get checked. Directories keep their state.
				boolean check = getCheckedItems().size() < getListAdapter().getCount() / 2;
				for (int i = 0; i < getListAdapter().getCount(); i++){
					if (((File) list.getItemAtPosition(i)).isFile())
						list.setItemChecked(i, check);
				}
				updateButtons();
				return true;
			case 12:
				// Choosing the active key again flips the direction, while choosing a new key
				// keeps it. Example: sorted by name ascending, picking name gives descending, but
				// picking date stays ascending.
				Login.SORT_ASCENDING = Login.SORTING == 1 ? !Login.SORT_ASCENDING : Login.SORT_ASCENDING;
				Login.SORTING = 1;
				displayFiles(CURRENT_DIR, false);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putString("sorting", "name");
				// The choice is committed to the default preferences as "sorting" and
				// "sorting_ascending".
				editor.putBoolean("sorting_ascending", Login.SORT_ASCENDING).commit();
				return true;
			case 13:
				Login.SORT_ASCENDING = Login.SORTING == 2 ? !Login.SORT_ASCENDING : Login.SORT_ASCENDING;
				Login.SORTING = 2;
				displayFiles(CURRENT_DIR, false);
				editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putString("sorting", "date");
				editor.putBoolean("sorting_ascending", Login.SORT_ASCENDING).commit();
				return true;
			case 14:
				Login.SORT_ASCENDING = Login.SORTING == 3 ? !Login.SORT_ASCENDING : Login.SORT_ASCENDING;
				Login.SORTING = 3;
				displayFiles(CURRENT_DIR, false);
				editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putString("sorting", "size");
				editor.putBoolean("sorting_ascending", Login.SORT_ASCENDING).commit();
				return true;
			case 8:
				startActivity(new Intent(this, Preferences.class));
				return true;
			case 9:
				Login.showAbout(this.getParent());
				return true;
			case 7:
			// The home item also finishes the activity.
			case android.R.id.home:
				this.finish();
				return true;
			default:
				// Unrecognised ids are still reported as handled.
				return true;
		}
    }
	
	@Override
	public final void onPause() {
		super.onPause();
		// The title shows the app name while paused and the path again once resumed.
		this.setTitle(Login.APP_NAME);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		this.setTitle(CURRENT_DIR.getAbsolutePath());
		// adjustScroll runs 500 ms after resuming, through LocalFileChooser$7 id 0.
		handler.postDelayed(new LocalFileChooser$7(this, 0), 500);
	}
	
	@Override
	public final void updateButtons(){
		// Up needs a parent directory, back an earlier history entry, forward a later one and
		// upload at least one checked item.
		upButton.setEnabled(CURRENT_DIR.getParent() != null);
		backButton.setEnabled(cursor.size() > 0 && cursorIndex > 0);
		forwardButton.setEnabled(cursorIndex < (cursor.size() - 1));
		uploadButton.setEnabled(getCheckedItems().size() > 0);
		this.getListView().requestFocus();
		// Also rebuilds the options menu so its enabled states track the selection.
		invalidateOptionsMenu();
	}
}
