/*
 * Runs one sequence of remote file operations over FTP and then over SFTP against a server serving
 * root: rename, new folder, recursive delete, permissions and share. Each result is checked both
 * in the app's toasts and on the real disk. The steps run in one session on one folder, so each
 * step relies on what earlier steps left, such as new.txt from the rename.
 */
package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.zennorel.trial.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RemoteFileOpsTest extends RemoteTestBase {
    @Test
    public void ftpFileOperations() throws Exception {
        fileOperations(false);
    }

    @Test
    public void sftpFileOperations() throws Exception {
        fileOperations(true);
    }

    void fileOperations(boolean sftp) throws Exception {
        write(root, "d/e/f.txt", "f");
        write(root, "d/g.txt", "g");
        write(root, "sub/a b.txt", "x");
        write(root, "h/.hidden", "h");
        write(root, "z.txt", "z");
        File old = write(root, "old.txt", "o");
        // old.txt starts as rw-rw-rw- so that the properties dialog later has bits to clear on the
        // renamed file.
        Files.setPosixFilePermissions(old.toPath(), PosixFilePermissions.fromString("rw-rw-rw-"));
        Main main = start(sftp);
        RemoteFileChooser r = remote(main);
        settle();

        // Context item 4 renames, and the typed answer becomes the new name.
        context(r, "old.txt", 4);
        answer("new.txt");
        settle();
        assertEquals("old.txt renamed", ShadowToast.getTextOfLatestToast());
        waitForRemoteFile(r, "new.txt");
        assertTrue(new File(root, "new.txt").exists());
        context(r, "new.txt", 4);
        answer("new.txt");
        // Renaming to the current name is refused with its own message.
        assertEquals(r.getString(R.string.message_rename_same_names), ShadowToast.getTextOfLatestToast());

        // Menu item 5 makes a folder; an empty name is rejected with a toast.
        menu(r, 5);
        answer("");
        assertEquals("Enter a folder name", ShadowToast.getTextOfLatestToast());
        menu(r, 5);
        answer("made");
        settle();
        waitForRemoteFile(r, "made");
        assertTrue(new File(root, "made").isDirectory());

        context(r, "d", 3); // mark the folder, delete it with all inside
        menu(r, 4);
        // Nothing is deleted until the confirmation is accepted; d goes with e and both files
        // inside it.
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "d").exists());
        context(r, "h", 3); // a folder whose hidden file stays, then a file: the delete fails
        context(r, "z.txt", 3);
        menu(r, 4);
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals(r.getString(R.string.message_deleting_file_failed), ShadowToast.getTextOfLatestToast());
        // The failure on h does not stop the other marked item: z.txt is gone although the toast
        // reports a failure.
        assertFalse(new File(root, "z.txt").exists());

        context(r, "new.txt", 6); // properties: rw-rw-rw- becomes rw-r-----
        AlertDialog props = alert();
        assertTrue(((CheckBox) props.findViewById(R.id.owner_read)).isChecked());
        ((CheckBox) props.findViewById(R.id.group_write)).setChecked(false);
        ((CheckBox) props.findViewById(R.id.other_read)).setChecked(false);
        ((CheckBox) props.findViewById(R.id.other_write)).setChecked(false);
        press(props, AlertDialog.BUTTON_POSITIVE);
        settle();
        if (sftp) {
            assertEquals("Permissions set", ShadowToast.getTextOfLatestToast());
            // The file is checked at new.txt beside old.txt's former path; reopening the dialog
            // must read back the changed bits.
            assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(old.toPath().resolveSibling("new.txt"))));
            context(r, "new.txt", 6);
            assertFalse(((CheckBox) alert().findViewById(R.id.group_write)).isChecked());
        } else {
            // Over FTP the permission change is reported as failed, naming the file.
            assertEquals("Could not set permissions of new.txt", ShadowToast.getTextOfLatestToast());
        }

        click(r, "sub");
        // Context item 10 shares: it starts a chooser whose wrapped intent carries the file's URL
        // as text.
        context(r, "a b.txt", 10);
        Intent chooser = shadowOf(r).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The URL uses the protocol's scheme, the loopback address and the bound port, with the
        // space in the name encoded as %20.
        assertEquals((sftp ? "sftp" : "ftp") + "://127.0.0.1:" + server.port + "/sub/a%20b.txt",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
