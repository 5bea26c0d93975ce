/*
 * Drives Main's remote tab against real in-process FTP and SFTP servers rooted at a temporary
 * folder. It checks the listed rows, the back/forward history, the static
 * RemoteFileChooser.CURRENT_DIR, toasts and the session log. Each scenario first writes files
 * under root, then starts the app through RemoteTestBase.start. It then acts through menus, row
 * clicks and the action bar, calling settle after each step that loads a listing so the assertions
 * see the finished list.
 */
package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;

import com.zennorel.ftp.FtpImpl;
import com.zennorel.ftp.SFtpImpl;
import com.zennorel.utils.Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RemoteBrowseTest extends RemoteTestBase {
    /** Types a path in the action bar and presses Go. */
    static void go(Main main, String path) {
        main.barText.setText(path);
        // Setting the text alone opens nothing; the IME_ACTION_GO editor action makes the bar open
        // the path, and settle then waits for the listing's progress dialog to close.
        main.barText.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle();
    }

    @Test
    public void ftpBrowseNavigatesAndReconnects() throws Exception {
        write(root, "a/inner.txt", "in");
        new File(root, "b").mkdir();
        write(root, "x.txt", "xxx");
        write(root, ".hidden", "h");
        Main main = start(false);
        RemoteFileChooser r = remote(main);
        settle();
        // The FTP listing leaves out .hidden and puts folders before files.
        assertEquals(Arrays.asList("..", "a", "b", "x.txt"), names(r));
        // At the root there is no parent, so up starts disabled.
        assertFalse(r.upButton.isEnabled());
        click(r, "a");
        assertEquals(Arrays.asList("..", "inner.txt"), names(r));
        assertEquals("/a", main.barText.getText().toString());
        // Back and forward walk the history that the click on a built, changing the folder without
        // clicking a row.
        r.backButton.performClick();
        assertEquals(Arrays.asList("..", "a", "b", "x.txt"), names(r));
        assertEquals("/", RemoteFileChooser.CURRENT_DIR);
        r.forwardButton.performClick();
        assertEquals("/a", RemoteFileChooser.CURRENT_DIR);
        r.upButton.performClick();
        settle();
        assertEquals("/", RemoteFileChooser.CURRENT_DIR);
        // Clicking .. at the root only shows a toast and stays at /.
        click(r, "..");
        assertEquals("Top level reached", ShadowToast.getTextOfLatestToast());
        r.onBackPressed(); // back key at the top of the history: warned first
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // A path typed without a leading slash is taken relative to the current folder, so a from
        // / opens /a.
        go(main, "a");
        assertEquals(Arrays.asList("..", "inner.txt"), names(r));
        // With history behind it, the back key steps back instead of warning.
        r.onBackPressed();
        assertEquals("/", RemoteFileChooser.CURRENT_DIR);
        r.forwardButton.performClick();
        // A folder that cannot be opened shows a toast and leaves the current folder at /a, where
        // forward put it.
        go(main, "/nope");
        assertEquals("Could not open the folder", ShadowToast.getTextOfLatestToast());
        assertEquals("/a", RemoteFileChooser.CURRENT_DIR);
        // Commands are logged after < and replies after >, so the change to /a shows as the CWD
        // line followed by reply code 250.
        assertTrue(r.mLog.getText().toString().contains("<CWD /a\n>250"));

        write(root, "a/new.txt", "n");
        // Only log text written after this length is checked below, so the first login does not
        // count.
        int logged = r.mLog.getText().length();
        ((FtpImpl) Login.FTP).ftp.disconnect(); // a dropped connection: refresh reconnects
        // After the disconnect, the refresh must log in again before it lists /a, which now
        // includes new.txt written to disk.
        menu(r, 6);
        settle();
        assertEquals(Arrays.asList("..", "inner.txt", "new.txt"), names(r));
        String log = r.mLog.getText().toString().substring(logged);
        assertTrue(log.contains("<SYST")); // the log goes on after it, without the login
        assertFalse(log.contains("PASS") || log.contains(Servers.PASSWORD));

        server.close();
        ((FtpImpl) Login.FTP).ftp.disconnect();
        menu(r, 6);
        // With the server stopped, the refresh cannot reconnect and ends in a dialog titled
        // Connection closed.
        assertEquals("Connection closed", String.valueOf(shadowOf(waitForDialog(null)).getTitle()));
    }

    @Test
    public void sftpBrowseShowsHiddenFilesPerSetting() throws Exception {
        write(root, "a/.inner", "in");
        write(root, ".hidden", "h");
        Main main = start(true);
        RemoteFileChooser r = remote(main);
        settle();
        // The only file inside a is hidden, so with the default setting a lists just .., and the
        // root shows a but not .hidden.
        assertEquals(Arrays.asList("..", "a"), names(r));
        click(r, "a");
        assertEquals(Arrays.asList(".."), names(r));
        // Login.SHOW_HIDDEN is static, so it stays true for the rest of this test; the refresh
        // that follows lists .inner.
        Login.SHOW_HIDDEN = true;
        menu(r, 6);
        settle();
        assertEquals(Arrays.asList("..", ".inner"), names(r));
        click(r, "..");
        // Folders still come before files, so a precedes .hidden.
        assertEquals(Arrays.asList("..", "a", ".hidden"), names(r));
        assertTrue(r.mLog.getText().toString().contains("<cd /\n>OK"));

        ((SFtpImpl) Login.FTP).conn.close(); // a dropped connection: refresh reconnects
        // After the SSH connection is closed, the refresh logs the reconnect notice and lists the
        // root with the same rows.
        menu(r, 6);
        settle();
        assertEquals(Arrays.asList("..", "a", ".hidden"), names(r));
        assertTrue(r.mLog.getText().toString().contains("Disconnected, trying to reconnect."));
    }

    @Test
    public void sortSelectAndMark() throws Exception {
        long now = System.currentTimeMillis();
        // Dates a day apart order the files c, a, B from oldest; the sizes 3, 1 and 2 bytes order
        // them a, c, B from largest.
        write(root, "a.txt", "aaa").setLastModified(now - 2 * 86400000L);
        write(root, "B.txt", "b").setLastModified(now - 86400000L);
        write(root, "c.txt", "cc").setLastModified(now - 3 * 86400000L);
        new File(root, "d").mkdir();
        Main main = start(false);
        RemoteFileChooser r = remote(main);
        settle();
        // The default is by name ascending, ignoring case, with folder d above the files.
        assertEquals(Arrays.asList("..", "d", "a.txt", "B.txt", "c.txt"), names(r));
        // The expected orders fit this rule: choosing the current key again flips the direction
        // and a new key keeps it. So name turns descending, size stays descending, size again
        // turns ascending, date stays ascending and date again turns descending.
        String[][] orders = { // after menu 12 (name), 14 (size), 14, 13 (date), 13
            {"c.txt", "B.txt", "a.txt"}, {"a.txt", "c.txt", "B.txt"}, {"B.txt", "c.txt", "a.txt"},
            {"c.txt", "a.txt", "B.txt"}, {"B.txt", "a.txt", "c.txt"}};
        int[] items = {12, 14, 14, 13, 13};
        for (int i = 0; i < items.length; i++) {
            menu(r, items[i]);
            settle();
            assertEquals(Arrays.asList("..", "d", orders[i][0], orders[i][1], orders[i][2]), names(r));
        }
        assertEquals("date", PreferenceManager.getDefaultSharedPreferences(r).getString("sorting", ""));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(r).getBoolean("sorting_ascending", true));

        menu(r, 10); // select all: files only
        // The checked files follow the displayed date order, and with files checked download is
        // enabled.
        assertEquals(Arrays.asList("B.txt", "a.txt", "c.txt"), checked(r));
        assertTrue(r.downloadButton.isEnabled());
        menu(r, 10); // again: none
        assertEquals(Arrays.asList(), checked(r));
        menu(r, 15);
        answer("B.T");
        assertEquals(Arrays.asList("B.txt"), checked(r));
        // Context item 3 marks folder d and item 7 clears B.txt, leaving d as the only checked
        // row.
        context(r, "d", 3);
        context(r, "B.txt", 7);
        assertEquals(Arrays.asList("d"), checked(r));

        click(r, "d");
        r.onLowMemory(); // drops the cached listings and the history
        // With the history dropped, back is disabled even right after opening d.
        assertFalse(r.backButton.isEnabled());
        menu(r, 12); // a sort with no cached listing leaves no dialog waiting
        settle();
    }

    @Test
    public void fullPath() {
        // Joining at the root does not double the slash, and .. drops the last segment, down to /
        // from a top-level folder.
        assertEquals("/x", Utils.getFullPath("/", "x"));
        assertEquals("/a/x", Utils.getFullPath("/a", "x"));
        assertEquals("/a", Utils.getFullPath("/a/b", ".."));
        assertEquals("/", Utils.getFullPath("/a", ".."));
    }
}
