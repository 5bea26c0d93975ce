package com.zennorel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the remote tab and the transfers: list rows, menus, dialogs, the progress dialog. */
public abstract class RemoteTestBase extends AppTestBase {
    /**
     * server is closed after each test; root is the folder it serves and localDir the profile's
     * local folder.
     */
    Servers server;
    File root, localDir;
    /**
     * The row-1 object seen before an upload, or null; transfer waits until the list holds a new
     * object.
     */
    Object listed;

    @org.junit.Before
    public void makeRoots() throws Exception {
        root = tmp.newFolder("root");
        localDir = tmp.newFolder("local");
    }

    @org.junit.After
    public void stopServer() {
        if (server != null) server.close();
    }

    /** Serves root by FTP or SFTP, with a profile whose local folder is localDir, and connects through Login. */
    Main start(boolean sftp) throws Exception {
        server = sftp ? Servers.sftp(root, new File(tmp.getRoot(), "hostkey")) : Servers.ftp(root, null);
        saveProfile("p", sftp ? "SFTP" : "FTP", server.port, Servers.PASSWORD, "", localDir.getPath());
        Login login = startLogin(new android.content.Intent(android.content.Intent.ACTION_MAIN));
        clickProfile(login, "p");
        if (sftp) { // accept the host key if asked
            // Either the host key alert or Main's start can come first, so wait for whichever
            // shows.
            waitFor("host key or Main", () -> alert() != null || shadowOf(login).peekNextStartedActivity() != null);
            if (alert() != null) press(alert(), AlertDialog.BUTTON_POSITIVE);
        }
        return waitForMain(login);
    }

    /**
     * Makes missing parent folders, so names like "a/inner.txt" work; the text uses the platform's
     * default charset.
     */
    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Row names in list order; the remote list holds FTPFile rows, the local list File rows.
     */
    static List<String> names(Activity chooser) {
        ListView list = ((android.app.ListActivity) chooser).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            names.add(o instanceof FTPFile ? ((FTPFile) o).getName() : ((File) o).getName());
        }
        return names;
    }

    /**
     * Fails the test and prints the listed names when the row is missing.
     */
    static int pos(Activity chooser, String name) {
        int i = names(chooser).indexOf(name);
        assertTrue(name + " not listed in " + names(chooser), i >= 0);
        return i;
    }

    static FTPFile file(RemoteFileChooser chooser, String name) {
        return (FTPFile) chooser.fileAdapter.getItem(pos(chooser, name));
    }

    /** Chooses a context menu item on the named row. */
    static void context(Activity chooser, String name, int id) {
        // The menu item returns this info, as a long press on that row would give it.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos(chooser, name), 0);
        chooser.onContextItemSelected(new RoboMenuItem(id) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        });
    }

    /** Clicks the named row, as a user opens a folder, and waits for the listing. */
    static void click(Activity chooser, String name) {
        shadowOf(((android.app.ListActivity) chooser).getListView()).performItemClick(pos(chooser, name));
        settle();
    }

    static List<String> checked(AbstractFileChooser chooser) {
        List<String> names = new ArrayList<>();
        for (Object o : chooser.getCheckedItems())
            names.add(o instanceof FTPFile ? ((FTPFile) o).getName() : ((File) o).getName());
        return names;
    }

    static void menu(Activity chooser, int id) {
        chooser.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** Types text into the newest alert's input and presses OK. */
    static void answer(String text) {
        AlertDialog dialog = alert();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Presses a dialog button and runs what it posts. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted to the main looper, so the dialog's action has begun before
        // the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until no "please wait" dialog shows. */
    static void settle() {
        // A ProgressDialog still showing means a listing or an operation is still under way.
        waitFor("progress dialogs to close", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * Starts a transfer of the named file as a user does: a download of it checked in the remote tab,
     * or an upload of it checked in the local tab (waiting for the remote list it refreshes).
     */
    AbstractFileChooser transfer(Main main, boolean download, String name) {
        RemoteFileChooser r = remote(main);
        if (listed != null) // the refresh after an upload: the connection serves one thread at a time
            waitFor("remote list refreshed", () -> r.fileAdapter.getItem(1) != listed);
        listed = null;
        // Refresh first, so the row to mark is listed and current.
        menu(r, 6);
        settle();
        if (download) {
            context(r, name, 3);
            r.downloadButton.performClick();
            return r;
        }
        // Row 1 is the first entry after ".."; the next call waits until the refresh replaces it.
        listed = r.fileAdapter.getItem(1);
        LocalFileChooser l = local(main);
        // The local list is refreshed too, so the file to upload is there to mark.
        menu(l, 6);
        context(l, name, 3);
        l.uploadButton.performClick();
        return l;
    }

    /**
     * Waits for the transfer thread to end and returns the progress dialog's title. (Robolectric
     * prepares a managed dialog only when it first shows it, so the button's state cannot tell.)
     */
    static String transferEnd(AbstractFileChooser chooser) {
        // The transfer threads are named "download" and "upload"; none alive means the transfer
        // ended.
        waitFor("transfer end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("download") || t.getName().equals("upload")));
        return String.valueOf(shadowOf(chooser.progressDialog).getTitle());
    }
}
