/*
 * Drives the local tab of a Main as a user would. Main is connected through Login to a local FTP
 * server, with the profile's local path set to a temporary folder. The test clicks rows, picks
 * menu items by id and context menu entries by label, types paths into the bar and answers
 * dialogs. Results are checked through the adapter's order, the checked rows, toasts, started
 * intents and the files on disk. After each action the helpers idle the main looper, so queued
 * work has run before the checks.
 */
package com.zennorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennorel.trial.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The local tab (jobs 9 and 11): a connected Main whose profile's local path is a tmp folder. */
public class LocalTabTest extends AppTestBase {
    /**
     * One server per test, started by the first connect; each later connect adds another profile
     * against it.
     */
    Servers server;

    /**
     * Closes the server if one was started, and restores sort 1 ascending, since the sort menu
     * changes these static fields.
     */
    @After
    public void closeServer() {
        if (server != null)
            server.close();
        Login.SORTING = 1;
        Login.SORT_ASCENDING = true;
    }

    /**
     * The intent goes to Login, so a test can connect with ACTION_SEND as another app would;
     * profile names p0, p1, ... stay distinct within a test.
     */
    Main connectWith(String localPath, Intent loginIntent) throws Exception {
        if (server == null)
            server = Servers.ftp(tmp.newFolder("root"), null);
        String name = "p" + Profile.getProfiles(context()).size();
        saveProfile(name, "FTP", server.port, Servers.PASSWORD, "", localPath);
        Login login = startLogin(loginIntent);
        clickProfile(login, name);
        return waitForMain(login);
    }

    LocalFileChooser open(File localDir) throws Exception {
        return local(connectWith(localDir.getPath(), new Intent(Intent.ACTION_MAIN)));
    }

    /**
     * The content is the name itself, so each file's size equals the length of its name, which the
     * properties check relies on.
     */
    static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    /**
     * Names in adapter order, which is the order the rows show.
     */
    static String[] names(LocalFileChooser chooser) {
        String[] names = new String[chooser.fileAdapter.getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((File) chooser.fileAdapter.getItem(i)).getName();
        return names;
    }

    /**
     * Gives -1 when the name is not listed.
     */
    static int position(LocalFileChooser chooser, String name) {
        return Arrays.asList(names(chooser)).indexOf(name);
    }

    /**
     * The always-true condition makes waitFor idle the main looper once, so work posted by the
     * item has run.
     */
    static void menu(LocalFileChooser chooser, int id) {
        chooser.onOptionsItemSelected(new RoboMenuItem(id));
        waitFor("menu " + id, () -> true);
    }

    /** Long-presses the row of name and chooses the context menu item labelled title. */
    static void contextMenu(LocalFileChooser chooser, String name, int title) {
        // Scrolls the row into view first, because getChildAt counts only rows on screen; the
        // child index is the position minus the first visible one.
        ListView list = chooser.getListView();
        int pos = position(chooser, name);
        list.setSelection(pos);
        waitFor("row " + name, () -> list.getFirstVisiblePosition() <= pos && pos <= list.getLastVisiblePosition());
        assertTrue(list.showContextMenuForChild(list.getChildAt(pos - list.getFirstVisiblePosition())));
        waitFor("context menu", () -> true);
        // The context menu shows as an alert whose item is found by its text; when no item
        // matches, the test fails.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItem(i).toString().equals(chooser.getString(title))) {
                shadowOf(menu).clickOnItem(i);
                waitFor("context item", () -> true);
                return;
            }
        throw new AssertionError("no " + chooser.getString(title) + " for " + name);
    }

    /** Types text into the newest dialog's field and presses OK. */
    static void answer(String text) {
        // The dialog's view is taken to be its text field.
        AlertDialog dialog = alert();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("answer", () -> true);
    }

    /**
     * Sends GO on the bar's field, as the keyboard's go key does.
     */
    static void typePath(LocalFileChooser chooser, String path) {
        Main main = (Main) chooser.getParent();
        main.barText.setText(path);
        main.barText.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor("typed path", () -> true);
    }

    /**
     * Builds the row for the name and returns the resource id of its left drawable.
     */
    static int icon(LocalFileChooser chooser, String name) {
        View row = chooser.fileAdapter.getView(position(chooser, name), null, chooser.getListView());
        TextView text1 = row.findViewById(R.id.listrow_text1);
        return shadowOf(text1.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void startDirectoryListsFoldersFirstWithIconsByType() throws Exception {
        File local = tmp.newFolder("local");
        new File(local, "sub").mkdir();
        new File(local, "Beta").mkdir();
        for (String name : new String[] {"a.txt", "Z.png", "c.JPG", "m.mp3", "noext"})
            file(local, name);
        LocalFileChooser chooser = open(local);
        // Compared in canonical form, so a temporary path reached through a link still matches.
        assertEquals(local.getCanonicalFile(), LocalFileChooser.CURRENT_DIR.getCanonicalFile());
        // Folders come first, then files by name without case, so c.JPG precedes m.mp3 and Z.png
        // comes last.
        assertArrayEquals(new String[] {"Beta", "sub", "a.txt", "c.JPG", "m.mp3", "noext", "Z.png"}, names(chooser));
        assertEquals(R.drawable.folder, icon(chooser, "sub"));
        assertEquals(R.drawable.mime_txt, icon(chooser, "a.txt"));
        assertEquals(R.drawable.image, icon(chooser, "c.JPG"));
        assertEquals(R.drawable.mime_audio, icon(chooser, "m.mp3"));
        assertEquals(R.drawable.unknown, icon(chooser, "noext"));
        assertEquals(local.getPath(), ((Main) chooser.getParent()).barText.getText().toString());

        // Sort by size, again reversed; the choice is saved.
        String[] bySize = {"noext", "Z.png", "a.txt", "c.JPG", "m.mp3"};
        // Gives sizes of 0, 10, 20, 30 and 40 bytes in bySize order, overwriting the contents
        // written earlier.
        for (int i = 0; i < bySize.length; i++)
            Files.write(new File(local, bySize[i]).toPath(), new byte[10 * i]);
        menu(chooser, 14);
        // Rows 2 to 6 skip the two folders, which stay on top.
        assertEquals(Arrays.asList(bySize), Arrays.asList(names(chooser)).subList(2, 7));
        // Choosing size a second time reverses the order.
        menu(chooser, 14);
        Collections.reverse(Arrays.asList(bySize));
        assertEquals(Arrays.asList(bySize), Arrays.asList(names(chooser)).subList(2, 7));
        // The choice persists in the default preferences as "size", with ascending false.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context());
        assertEquals("size", prefs.getString("sorting", null));
        assertFalse(prefs.getBoolean("sorting_ascending", true));

        // No local path: external storage.
        assertEquals(LocalFileChooser.SD_CARD, local(connectWith("", new Intent(Intent.ACTION_MAIN))).CURRENT_DIR);

        // A file sent from another app: its folder opens in the local tab with the file checked.
        File sent = file(tmp.newFolder("shared"), "photo.jpg");
        // Connects again with a share intent whose file Uri lies outside the profile's local path.
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sent));
        Main main = connectWith(local.getPath(), send);
        // The local tab is current, its folder is the file's parent, the file is checked and
        // upload is enabled.
        assertEquals(0, main.getTabHost().getCurrentTab());
        chooser = local(main);
        assertEquals(sent.getParentFile(), LocalFileChooser.CURRENT_DIR);
        assertEquals(sent, chooser.getCheckedItems().get(0));
        assertTrue(chooser.uploadButton.isEnabled());
    }

    @Test
    public void navigatesFoldersHistoryTypedPathsAndRefresh() throws Exception {
        File local = tmp.newFolder("local");
        File many = new File(local, "many");
        many.mkdir();
        // Eighty files, f00 to f79, make the list long enough to scroll to row 40.
        for (int i = 0; i < 80; i++)
            file(many, String.format("f%02d", i));
        File sub = new File(local, "sub");
        sub.mkdir();
        file(sub, "inner.txt");
        LocalFileChooser chooser = open(local);
        ListView list = chooser.getListView();

        // Open a folder with a click, scroll it, go up, then back (scroll kept) and forward.
        shadowOf(list).performItemClick(position(chooser, "many"));
        assertEquals(many, LocalFileChooser.CURRENT_DIR);
        list.setSelectionFromTop(40, 0);
        waitFor("scrolled", () -> list.getFirstVisiblePosition() == 40);
        // Going up lands at the top of the parent and enables back but not forward.
        chooser.upButton.performClick();
        waitFor("top", () -> list.getFirstVisiblePosition() == 0);
        assertEquals(local, LocalFileChooser.CURRENT_DIR);
        assertTrue(chooser.backButton.isEnabled());
        assertFalse(chooser.forwardButton.isEnabled());
        // Back restores both the folder and its scroll position at row 40.
        chooser.backButton.performClick();
        assertEquals(many, LocalFileChooser.CURRENT_DIR);
        waitFor("layout", () -> true);
        assertEquals(40, list.getFirstVisiblePosition());
        assertTrue(chooser.forwardButton.isEnabled());
        chooser.forwardButton.performClick();
        assertEquals(local, LocalFileChooser.CURRENT_DIR);

        // Typed paths: relative, "..", absolute, an invalid one, and ".." at the root.
        typePath(chooser, "sub");
        assertEquals(sub, LocalFileChooser.CURRENT_DIR);
        assertArrayEquals(new String[] {"inner.txt"}, names(chooser));
        Main main = (Main) chooser.getParent();
        // The go button beside the field then acts as the keyboard's go key does.
        main.barText.setText("..");
        ((View) main.barText.getParent()).findViewById(R.id.barGo).performClick();
        assertEquals(local, LocalFileChooser.CURRENT_DIR);
        // A path that names a file is refused with a toast, and the folder stays.
        typePath(chooser, sub.getPath() + "/inner.txt");
        assertEquals("Invalid path", ShadowToast.getTextOfLatestToast());
        assertEquals(local, LocalFileChooser.CURRENT_DIR);
        // At the root, up is disabled, and ".." only shows the top-level message.
        typePath(chooser, "/");
        assertFalse(chooser.upButton.isEnabled());
        typePath(chooser, "..");
        assertEquals(context().getString(R.string.message_top_level_reached), ShadowToast.getTextOfLatestToast());
        assertEquals(new File("/"), LocalFileChooser.CURRENT_DIR);

        // Refresh shows a file made meanwhile; a new folder drops the forward history.
        typePath(chooser, sub.getPath());
        // Made after the folder was listed, so only a refresh can show it.
        file(sub, "later.txt");
        // Menu 6 lists the folder again, now including later.txt.
        menu(chooser, 6);
        assertArrayEquals(new String[] {"inner.txt", "later.txt"}, names(chooser));
        assertFalse(chooser.forwardButton.isEnabled());
    }

    @Test
    public void selectAllFilterAndMarks() throws Exception {
        File local = tmp.newFolder("local");
        // A folder named dir.txt also matches the filter, so it shows that folders are never
        // checked by select-all or by the filter.
        new File(local, "dir.txt").mkdir();
        for (String name : new String[] {"a.txt", "b.TXT", "c.png", "d.jpg"})
            file(local, name);
        LocalFileChooser chooser = open(local);
        ListView list = chooser.getListView();

        // Select all checks the files only; again unchecks them.
        menu(chooser, 10);
        // Menu 10 checks the four files and enables upload; pressing it again clears them all.
        assertEquals(4, chooser.getCheckedItems().size());
        assertFalse(list.isItemChecked(position(chooser, "dir.txt")));
        assertTrue(chooser.uploadButton.isEnabled());
        menu(chooser, 10);
        assertEquals(0, chooser.getCheckedItems().size());
        assertFalse(chooser.uploadButton.isEnabled());

        // Select by filter: files whose name holds the text, case-insensitive, replacing the old selection.
        contextMenu(chooser, "c.png", R.string.cmenu_mark);
        // c.png was marked just before, so replacing the old selection shows: after the filter it
        // is no longer checked.
        menu(chooser, 15);
        // "TxT" matches both a.txt and b.TXT regardless of case.
        answer("TxT");
        assertEquals(2, chooser.getCheckedItems().size());
        assertTrue(list.isItemChecked(position(chooser, "a.txt")));
        assertTrue(list.isItemChecked(position(chooser, "b.TXT")));
        menu(chooser, 15);
        // An empty filter leaves nothing checked.
        answer("");
        assertEquals(0, chooser.getCheckedItems().size());

        // Mark and unmark from the context menu, and the row's check box.
        contextMenu(chooser, "d.jpg", R.string.cmenu_mark);
        assertTrue(list.isItemChecked(position(chooser, "d.jpg")));
        contextMenu(chooser, "d.jpg", R.string.cmenu_unmark);
        assertFalse(list.isItemChecked(position(chooser, "d.jpg")));
        // Builds a fresh row view for c.png; clicking its check box checks the list row and
        // enables upload.
        View row = chooser.fileAdapter.getView(position(chooser, "c.png"), null, list);
        row.findViewById(R.id.check).performClick();
        assertTrue(list.isItemChecked(position(chooser, "c.png")));
        assertTrue(chooser.uploadButton.isEnabled());
    }

    @Test
    public void renameDeleteMkdirOpenShareAndProperties() throws Exception {
        File local = tmp.newFolder("local");
        File dir = new File(local, "dir");
        new File(dir, "deep").mkdirs();
        file(new File(dir, "deep"), "x.txt");
        file(local, "a.txt");
        file(local, "b.zzz");
        LocalFileChooser chooser = open(local);

        // Rename: the same name is refused; file and folder each have their message.
        contextMenu(chooser, "a.txt", R.string.cmenu_rename);
        // Renaming to the same name is refused with a message of its own.
        answer("a.txt");
        assertEquals(context().getString(R.string.message_rename_same_names), ShadowToast.getTextOfLatestToast());
        contextMenu(chooser, "a.txt", R.string.cmenu_rename);
        answer("c.txt");
        assertEquals(context().getString(R.string.message_renaming_file_success, "a.txt"), ShadowToast.getTextOfLatestToast());
        contextMenu(chooser, "b.zzz", R.string.cmenu_rename); // onto an existing name: refused, nothing lost
        answer("c.txt");
        assertEquals(context().getString(R.string.message_renaming_file_failed_exist, "b.zzz"), ShadowToast.getTextOfLatestToast());
        // Each file holds its first name, so c.txt reading "a.txt" proves it is the renamed file
        // and b.zzz is unchanged.
        assertEquals("a.txt|b.zzz", new String(Files.readAllBytes(new File(local, "c.txt").toPath())) + "|"
                + new String(Files.readAllBytes(new File(local, "b.zzz").toPath())));
        // With the folder marked, menu 3 renames the checked item and prompts with the folder
        // message.
        contextMenu(chooser, "dir", R.string.cmenu_mark);
        menu(chooser, 3);
        assertEquals(context().getString(R.string.message_rename_input_dir), shadowOf(alert()).getMessage());
        answer("folder");
        assertEquals(context().getString(R.string.message_renaming_dir_success, "dir"), ShadowToast.getTextOfLatestToast());
        // Folders first, then files: folder, b.zzz, c.txt.
        assertArrayEquals(new String[] {"folder", "b.zzz", "c.txt"}, names(chooser));

        // Make directory: an empty name is refused.
        menu(chooser, 5);
        // Menu 5 makes a folder, and an empty answer is refused.
        answer("");
        assertEquals(context().getString(R.string.message_mkdir_empty_name), ShadowToast.getTextOfLatestToast());
        menu(chooser, 5);
        answer("new");
        assertTrue(new File(local, "new").isDirectory());
        assertEquals(context().getString(R.string.message_mkdir_success, "new"), ShadowToast.getTextOfLatestToast());
        // The new folder sorts after "folder" and before the files.
        assertArrayEquals(new String[] {"folder", "new", "b.zzz", "c.txt"}, names(chooser));

        // Delete after confirmation, the folder with all it holds.
        contextMenu(chooser, "folder", R.string.cmenu_delete);
        // A single item asks with its name in the message; the checked-items delete below uses a
        // different message.
        assertEquals(context().getString(R.string.message_deleting_file_confirm, "folder"), shadowOf(alert()).getMessage());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the success toast instead of checking at once, and the folder goes
        // together with deep/x.txt inside it.
        waitFor("delete", () -> context().getString(R.string.message_deleting_file_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(local, "folder").exists());
        assertArrayEquals(new String[] {"new", "b.zzz", "c.txt"}, names(chooser));

        // Open and share: the intents, typed by extension.
        ShadowActivity shadow = shadowOf(chooser);
        // The .txt extension gives type text/plain on a view intent carrying the file Uri.
        contextMenu(chooser, "c.txt", R.string.cmenu_open);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(local, "c.txt")), view.getData());
        assertEquals("text/plain", view.getType());
        contextMenu(chooser, "b.zzz", R.string.cmenu_share);
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("*/*", share.getType());
        assertEquals(Uri.fromFile(new File(local, "b.zzz")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Properties, twice: the reused view leaves the closed dialog.
        for (String name : new String[] {"c.txt", "b.zzz"}) {
            // Runs twice, so the second dialog must show its own file's details.
            contextMenu(chooser, name, R.string.cmenu_file_properties);
            AlertDialog props = alert();
            assertEquals(name, ((TextView) props.findViewById(R.id.file_name)).getText().toString());
            // c.txt holds "a.txt" and b.zzz holds "b.zzz", 5 bytes each, matching their
            // 5-character names.
            assertEquals(name.length() + " B", ((TextView) props.findViewById(R.id.file_size)).getText().toString());
            assertEquals("file", ((TextView) props.findViewById(R.id.file_type)).getText().toString());
            // Dismissed before the next round, so alert() finds the new dialog.
            props.dismiss();
            waitFor("dismissed", () -> true);
        }

        // Delete the checked items from the menu.
        contextMenu(chooser, "new", R.string.cmenu_mark);
        // With new and b.zzz marked, menu 4 asks once for all checked items, and the wait ends
        // when only c.txt remains.
        contextMenu(chooser, "b.zzz", R.string.cmenu_mark);
        menu(chooser, 4);
        assertEquals(context().getString(R.string.message_deleting_files_confirm), shadowOf(alert()).getMessage());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("delete", () -> names(chooser).length == 1);
        assertFalse(new File(local, "new").exists());
    }

    @Test
    public void removableStorageThatCannotBeWrittenAsksForTheTree() throws Exception {
        // /proc/sys cannot be written, not even by root.
        File card = new File("/proc/sys");
        // Marks /proc/sys as removable storage, so the tab treats it as a card.
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        LocalFileChooser chooser = open(tmp.newFolder("local"));
        // Opening the temporary folder shows no prompt.
        assertNull(alert());
        typePath(chooser, card.getPath());
        // Typing the removable path that cannot be written shows the prompt for write access.
        AlertDialog prompt = alert();
        assertNotNull(prompt);
        assertEquals(context().getString(R.string.write_to_sdcard_text), shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("click", () -> true);
        // The loop skips started activities with other request codes until it reaches code 1.
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(chooser).getNextStartedActivityForResult()).requestCode != 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(1, request.requestCode);

        // The granted tree is kept, and the prompt does not come again.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // Feeding the granted tree back as the result stores it on the app.
        chooser.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, ((AndroidApp) chooser.getApplication()).getStoragePermittedUri());
        prompt.dismiss();
        // With the tree stored, a refresh brings no new prompt.
        menu(chooser, 6);
        assertNull(alert());
    }
}
