/*
 * Drives file transfers through the UI of Main against a test server, running most scenarios once
 * over FTP and once over SFTP through a shared method that passes the sftp flag to start. Each
 * test lays out files under root, the server side, and under localDir before start, then checks
 * the results on disk, in dialogs, in started intents and in notifications. Transfers end
 * asynchronously, so the tests poll with waitFor and read the final status through transferEnd.
 * Login.FE_ACTION is static, so the tests whose targets already exist set it before transferring.
 * progressFigures skips real transfers and feeds handler messages to the dialog through send.
 */
package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

public class TransferTest extends RemoteTestBase {
    @Test
    public void ftpDownloadUploadOpen() throws Exception {
        transfers(false);
    }

    @Test
    public void sftpDownloadUploadOpen() throws Exception {
        transfers(true);
    }

    /** Downloads a file and a folder, uploads a file and a folder, and opens a remote file. */
    void transfers(boolean sftp) throws Exception {
        write(root, "f.txt", "remote file");
        write(root, "dir/g.txt", "g");
        write(root, "dir/sub/h.txt", "hh");
        write(localDir, "up.txt", "upload");
        write(localDir, "updir/k.txt", "k");
        Main main = start(sftp);
        RemoteFileChooser r = remote(main);
        settle();
        // Both f.txt and dir get action 3 before one click, and the assertions below expect both,
        // including dir/sub/h.txt, so one download covers several items and folders are copied
        // recursively.
        context(r, "f.txt", 3);
        context(r, "dir", 3);
        r.downloadButton.performClick();
        assertEquals("Transfer complete", transferEnd(r));
        assertEquals("remote file", read(new File(localDir, "f.txt")));
        assertEquals("hh", read(new File(localDir, "dir/sub/h.txt")));
        LocalFileChooser l = local(main);
        // The local list refreshes asynchronously after the download, so it is polled until both
        // new names show.
        waitFor("local list refreshed", () -> names(l).contains("f.txt") && names(l).contains("dir"));

        context(l, "up.txt", 3);
        context(l, "updir", 3);
        l.uploadButton.performClick();
        assertEquals("Transfer complete", transferEnd(l));
        assertEquals("upload", read(new File(root, "up.txt")));
        assertEquals("k", read(new File(root, "updir/k.txt")));
        // Waits until the uploaded folder is listed on the remote side before r is used again.
        waitForRemoteFile(r, "updir");

        remote(main);
        // f.txt already exists in localDir from the download above, but opening goes to r.tmpDir,
        // which the asserts below check.
        context(r, "f.txt", 8); // open: download into tmpDir, then view
        // One-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals; the loop stops at the first non-null one.
        Intent[] view = new Intent[1];
        waitFor("viewer", () -> (view[0] = shadowOf(r).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals(Uri.fromFile(new File(r.tmpDir, "f.txt")), view[0].getData());
        assertEquals("remote file", read(new File(r.tmpDir, "f.txt")));
    }

    @Test
    public void ftpAbort() throws Exception {
        abort(false);
    }

    @Test
    public void sftpAbort() throws Exception {
        abort(true);
    }

    /**
     * Aborts a download with the progress dialog's button and an upload with the back key, each
     * while the file-exists question waits, so the abort lands after the first buffer.
     */
    void abort(boolean sftp) throws Exception {
        // 100,000 'x' characters: the char array starts as all '\0' and replace turns each into
        // 'x'.
        String big = new String(new char[100_000]).replace('\0', 'x');
        write(root, "down.txt", big);
        // Each target already exists with "old", so the file-exists question shows and the
        // transfer waits on it.
        write(localDir, "down.txt", "old");
        write(localDir, "up.txt", big);
        write(root, "up.txt", "old");
        Main main = start(sftp);
        settle();
        for (boolean download : new boolean[] {true, false}) {
            Login.FE_ACTION = 8;
            AbstractFileChooser chooser = transfer(main, download, download ? "down.txt" : "up.txt");
            // Kept so it can be answered only after the abort has been requested.
            AlertDialog ask = waitForDialog(null);
            if (download)
                chooser.progressButton.performClick();
            else
                chooser.progressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The two implementations name the flag differently, so the cast picks abort for SFTP
            // and aborted for FTP; answering only once it is set makes the abort land during the
            // copy.
            waitFor("abort", () -> sftp ? ((com.zennorel.ftp.SFtpImpl) Login.FTP).abort : ((com.zennorel.ftp.FtpImpl) Login.FTP).aborted);
            press(ask, AlertDialog.BUTTON_POSITIVE); // overwrite
            assertEquals("Transfer aborted", transferEnd(chooser));
            File target = new File(download ? localDir : root, download ? "down.txt" : "up.txt");
            // Strictly between 0 and 100,000 bytes: some data was written, but not all of it.
            assertTrue(target.length() > 0 && target.length() < big.length());
        }
        // With the transfer over, the back key closes the dialog instead of aborting.
        LocalFileChooser l = local(main); // back once the transfer ended closes the dialog
        l.progressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(l.progressDialog.isShowing());
    }

    @Test
    public void ftpFailedTransfers() throws Exception {
        failedTransfers(false);
    }

    @Test
    public void sftpFailedTransfers() throws Exception {
        failedTransfers(true);
    }

    /**
     * A download that the server refuses leaves the local file as it was; a download to a full
     * disk and an upload to one (/dev/full on either side) close the local file and stop the
     * progress thread.
     */
    void failedTransfers(boolean sftp) throws Exception {
        String big = new String(new char[100_000]).replace('\0', 'x');
        write(root, "gone.txt", "remote");
        File kept = write(localDir, "gone.txt", "local");
        write(root, "full.txt", big);
        // Writes to /dev/full fail with "no space left", so the download fails while writing
        // locally.
        Files.createSymbolicLink(new File(localDir, "full.txt").toPath(), Paths.get("/dev/full"));
        File up = write(localDir, "up.txt", big);
        Files.createSymbolicLink(new File(root, "up.txt").toPath(), Paths.get("/dev/full"));
        Main main = start(sftp);
        RemoteFileChooser r = remote(main);
        settle();
        // Deleted only after settle, so the chooser still lists it while the server can no longer
        // send it.
        new File(root, "gone.txt").delete(); // removed on the server after the listing
        Login.FE_ACTION = 1;
        r.downloadFile(null, localDir, file(r, "gone.txt"));
        assertEquals("Transfer failed", transferEnd(r));
        assertEquals("local", read(kept));
        // No descriptor stays open on the untouched local file after the failure.
        assertEquals(0, openFiles(kept.getCanonicalPath()));

        for (boolean download : new boolean[] {true, false}) {
            transferEnd(transfer(main, download, download ? "full.txt" : "up.txt"));
            // Stats is the progress thread named in the doc comment; it must end even though the
            // transfer failed.
            waitFor("progress thread to stop", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().equals("Stats")));
            // For a download the symlink resolves, so the open descriptor would point at
            // /dev/full; for an upload the local source file is checked.
            assertEquals(0, openFiles(download ? "/dev/full" : up.getCanonicalPath()));
        }
    }

    /** How many of this process's file descriptors are open on path. */
    static long openFiles(String path) throws Exception {
        // On Linux each entry in /proc/self/fd is a symlink to the path its descriptor has open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void notifiesWhenNotInFront() throws Exception {
        write(root, "f.txt", "f");
        Main main = start(false);
        RemoteFileChooser r = remote(main);
        settle();
        // Stops Main so that the finished transfer is reported by a notification.
        new android.app.Instrumentation().callActivityOnStop(main); // Main leaves the front
        r.downloadFile(null, localDir, file(r, "f.txt"));
        assertEquals("Transfer complete", transferEnd(r));
        NotificationManager manager = (NotificationManager) r.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is APP_NAME, " - ", then the status shown in the dialog.
        assertEquals(Login.APP_NAME + " - Transfer complete",
                shadowOf(manager).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
        r.progressButton.performClick(); // OK closes the dialog and the notification
        assertFalse(r.progressDialog.isShowing());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * data holds alternating key/value pairs; each value's type picks the Bundle put method (Long,
     * Integer, Double, otherwise String), so an odd count or any other value type throws.
     */
    static void send(AbstractFileChooser chooser, int what, Object... data) {
        Message message = chooser.handler.obtainMessage(what);
        for (int i = 0; i < data.length; i += 2) {
            if (data[i + 1] instanceof Long) message.getData().putLong((String) data[i], (Long) data[i + 1]);
            else if (data[i + 1] instanceof Integer) message.getData().putInt((String) data[i], (Integer) data[i + 1]);
            else if (data[i + 1] instanceof Double) message.getData().putDouble((String) data[i], (Double) data[i + 1]);
            else message.getData().putString((String) data[i], (String) data[i + 1]);
        }
        message.sendToTarget();
        // Runs the handler on the main looper so the message is handled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressFigures() throws Exception {
        Main main = start(false);
        RemoteFileChooser r = remote(main);
        settle();
        r.showDialog(0);
        send(r, 9, "filename", "big.iso", "filesize", 5_000_000_000L, "totalfiles", 4, "currentfile", 3);
        // 5,000,000,000 / 1000 = 5,000,000; the secondary progress of 2,500,000 is half of that,
        // matching 2 of 4 files done before file 3.
        assertEquals(5_000_000, r.progressBar.getMax()); // counted in thousands above 2 GB
        assertEquals(2_500_000, r.progressBar.getSecondaryProgress());
        assertEquals("3/4", r.status.getText().toString());
        assertEquals("Cancel", r.progressButton.getText().toString());
        // 1,250,000,000 / 1024³ ≈ 1.16 and 5,000,000,000 / 1024³ ≈ 4.66, so the sizes use binary
        // units; eta 95 s shows as ~2m, and elapsed 3725 s = 1h 2m 5s.
        send(r, 8, "bytesRead", 1_250_000_000L, "filesize", 5_000_000_000L, "kbps", 2048.0, "eta", 95L, "elapsed", 3725L);
        assertEquals(1_250_000, r.progressBar.getProgress());
        assertEquals("25%", r.percentage.getText().toString());
        assertEquals("1.16 / 4.66 GB", r.complete.getText().toString());
        assertEquals("2048.00 KB/s", r.speed.getText().toString());
        assertEquals("Remaining: ~2m ", r.eta.getText().toString());
        assertEquals("Elapsed: 01h 02m 05s", r.elapsed.getText().toString());
        // 1,572,864 and 3,145,728 bytes are 1.5 and 3 MiB. An eta under 10 s shows as "<10s", and
        // elapsed drops the hours and minutes when they are zero.
        send(r, 8, "bytesRead", 1_572_864L, "filesize", 3_145_728L, "eta", 7L, "elapsed", 42L);
        assertEquals("50%", r.percentage.getText().toString());
        assertEquals("1.50 / 3.00 MB", r.complete.getText().toString());
        assertEquals("Remaining: <10s", r.eta.getText().toString());
        assertEquals("Elapsed: 42s", r.elapsed.getText().toString());
        // Whole kilobytes show without decimals, and an eta of 0 clears the text.
        send(r, 8, "bytesRead", 2048L, "filesize", 4096L, "eta", 0L);
        assertEquals("2 / 4 KB", r.complete.getText().toString());
        assertEquals("", r.eta.getText().toString());
        send(r, 8, "bytesRead", 100L, "filesize", 1000L);
        assertEquals("100 / 1000 B", r.complete.getText().toString());
        // A negative total leaves only the current file number in the status.
        send(r, 9, "filename", "a", "filesize", 10L, "totalfiles", -1, "currentfile", 2);
        assertEquals("2", r.status.getText().toString());
        // What 2 ends the transfer: 100%, progress at the current file's size of 10, and the
        // completion title.
        send(r, 2);
        assertEquals("100%", r.percentage.getText().toString());
        assertEquals(10, r.progressBar.getProgress());
        assertEquals("Transfer complete", String.valueOf(shadowOf(r.progressDialog).getTitle()));
    }
}
