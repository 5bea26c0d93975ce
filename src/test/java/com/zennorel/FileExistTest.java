/*
 * Sends files both ways while a target of the same name is already present, and checks what each
 * file-exists action leaves there, first over FTP and then over SFTP, against the server root and
 * local folder from RemoteTestBase. Each table row runs with its own file name, so rows do not
 * collide. The last part drives the ask dialog, whose choice can be saved and then reused without
 * asking.
 */
package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zennorel.trial.R;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each file-exists action (Login.FE_ACTION) on download and upload, over FTP (FtpImpl.copyStreams) and SFTP (SFtpImpl.get/put). */
public class FileExistTest extends RemoteTestBase {
    /**
     * Set as modification times, with one side getting OLD and the other NEW.
     */
    static final long OLD = 1_700_000_000_000L, NEW = OLD + 3_600_000L; // an hour apart
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void awayFromUtc() {
        // The five-hour shift exceeds the one-hour gap, so a server date read in the wrong zone
        // would flip which side looks newer.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00")); // servers send dates in UTC
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }
    // action, source text, source newer than target, target text, target text afterwards (null: kept, "(skipped)" shown)
    static final Object[][] CASES = {
        {1, "abc", false, "target", "abc"},
        {2, "abc", true, "xyz", "abc"},
        {2, "abc", false, "xyz", null},
        {3, "abcd", false, "xy", "abcd"},
        {3, "abcd", true, "wxyz", null},
        {5, "abcdefgh", false, "XYZ", "XYZdefgh"}, // resumed at the target's length
        {5, "ab", false, "XYZ", null},
        {5, "abcdefgh", true, "XYZ", "abcdefgh"}, // a newer source is sent whole
        {6, "abc", true, "xyz", null},
    };

    @Test
    public void ftpFileExistActions() throws Exception {
        fileExistActions(false);
    }

    @Test
    public void sftpFileExistActions() throws Exception {
        fileExistActions(true);
    }

    /**
     * Reading the table for action 3, a 2-byte target is replaced by the 4-byte source, but a
     * 4-byte target of equal length is kept even though the source is newer. For action 5, the
     * 3-byte "XYZ" is kept when the source has only 2 bytes.
     */
    void fileExistActions(boolean sftp) throws Exception {
        write(root, "keep.txt", "k"); // keeps the remote list from being empty
        Main main = start(sftp);
        settle();
        for (boolean download : new boolean[] {true, false}) {
            // A download copies from the server root into the local folder, and an upload goes the
            // other way.
            File from = download ? root : localDir, to = download ? localDir : root;
            for (int i = 0; i < CASES.length; i++) {
                Object[] c = CASES[i];
                String name = (download ? "d" : "u") + i + ".txt", label = name + " action " + c[0];
                boolean newer = (Boolean) c[2];
                // write returns the file, so its time is set at once; when newer is false, the
                // target holds NEW, an hour ahead of the source.
                write(from, name, (String) c[1]).setLastModified(newer ? NEW : OLD);
                write(to, name, (String) c[3]).setLastModified(newer ? OLD : NEW);
                Login.FE_ACTION = (Integer) c[0];
                AbstractFileChooser chooser = transfer(main, download, name);
                assertEquals(label, "Transfer complete", transferEnd(chooser));
                // A null expectation means the target's original text must remain.
                assertEquals(label, c[4] == null ? c[3] : c[4], read(new File(to, name)));
                assertEquals(label, c[4] == null, chooser.filename.getText().toString().endsWith("(skipped)"));
            }

            // ask: rename is chosen and remembered; rename again numbers on; ask again, cancelled: skipped
            String name = download ? "ask.txt" : "up.txt";
            // Both sides differ in content, so a rename shows in the files that result.
            write(from, name, "new");
            write(to, name, "old");
            Login.FE_ACTION = 8;
            AbstractFileChooser chooser = transfer(main, download, name);
            // Action 8 halts the transfer at a dialog; position 5 of its spinner is the choice
            // that the saved preference below records as RENAME.
            AlertDialog ask = waitForDialog(null);
            ((Spinner) ask.findViewById(R.id.fe_actions)).setSelection(5);
            ((CheckBox) ask.findViewById(R.id.checkbox_save_fe_action)).setChecked(true);
            press(ask, AlertDialog.BUTTON_POSITIVE);
            transferEnd(chooser);
            assertEquals("RENAME", PreferenceManager.getDefaultSharedPreferences(chooser).getString("feAction", ""));
            // With the choice saved, this transfer ends without a dialog and writes base_2, after
            // base_1 from the first one.
            Login.FE_ACTION = 7;
            transferEnd(transfer(main, download, name));
            String base = name.substring(0, name.length() - 4);
            assertEquals("new", read(new File(to, base + "_1.txt")));
            assertEquals("new", read(new File(to, base + "_2.txt")));
            assertEquals("old", read(new File(to, name)));
            Login.FE_ACTION = 8;
            chooser = transfer(main, download, name);
            ask = waitForDialog(null);
            // The remembered choice comes preselected, and the negative button then skips the
            // file, so no base_3 appears.
            assertEquals(5, ((Spinner) ask.findViewById(R.id.fe_actions)).getSelectedItemPosition());
            press(ask, AlertDialog.BUTTON_NEGATIVE);
            transferEnd(chooser);
            assertFalse(new File(to, base + "_3.txt").exists());
            assertEquals(name + " (skipped)", chooser.filename.getText().toString());
        }
    }
}
