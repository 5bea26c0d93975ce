package com.zennorel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as a user: saved profiles, Login, and Main with its two tabs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static session state would otherwise carry from one test into the next.
     */
    @Before
    public void resetSession() {
        RemoteFileChooser.CURRENT_DIR = "/";
        Login.FTP = null;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until cond holds, failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // A wall-clock deadline of 20000 ms, checked before every idle.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets other threads, such as the servers, make progress between idles.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One final idle even when cond held at once, so waitFor(what, () -> true) is one idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest alert showing, not counting progress dialogs; null if none. */
    public static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is itself an AlertDialog, so it has to be excluded by type.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** The newest alert, once one other than the given one shows. */
    public static AlertDialog waitForDialog(AlertDialog previous) {
        // Compared by identity, so the previous dialog still showing does not count.
        waitFor("a dialog", () -> alert() != null && alert() != previous);
        return alert();
    }

    /** Stores a profile as Profile does, and lists it. mode is an R.array.ftp_modes entry. */
    public static void saveProfile(String name, String mode, int port, String password, String remotePath, String localPath) {
        // Each profile lives in its own preferences file, named after the profile.
        SharedPreferences.Editor editor = context().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString("session", name).putString("host", "127.0.0.1").putString("user", Servers.USER)
                .putInt("port", port).putString("mode", mode).putString("keyPath", "").putString("charset", "UTF-8")
                .putBoolean("passive", true).putBoolean("binary", true).putBoolean("savePassword", password != null)
                .putString("remotePath", remotePath).putString("localPath", localPath);
        // A null password saves the profile with savePassword false and no password key.
        if (password != null)
            editor.putString("password", password);
        // commit writes at once, so the values are there before Login reads them.
        editor.commit();
        ArrayList profiles = Profile.getProfiles(context());
        profiles.add(name);
        Profile.setProfiles(context(), profiles);
    }

    public static Login startLogin(Intent intent) {
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    /** Clicks the profile's row in Login, as a user connects. */
    public static void clickProfile(Login login, String name) {
        ListView list = login.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i)))
                shadowOf(list).performItemClick(i);
    }

    /** Waits for Login to start Main (failing if an alert shows instead) and starts it. */
    public static Main waitForMain(Login login) {
        Intent[] started = new Intent[1];
        // An alert also ends the wait, so a failed connect fails at once with its message.
        waitFor("Main to start", () -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
                || alert() != null);
        assertTrue("connect failed: " + (started[0] == null ? shadowOf(alert()).getMessage() : ""),
                started[0] != null);
        // The recorded intent is only captured, so Main is built from it here.
        Main main = Robolectric.buildActivity(Main.class, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Connects with the saved profile through Login and opens Main. */
    public static Main connect(String name) {
        Login login = startLogin(new Intent(Intent.ACTION_MAIN));
        clickProfile(login, name);
        return waitForMain(login);
    }

    public static RemoteFileChooser remote(Main main) {
        // The tab is selected first; its activity is then fetched by the tab's tag.
        main.getTabHost().setCurrentTab(1);
        return (RemoteFileChooser) main.getLocalActivityManager().getActivity("remote");
    }

    public static LocalFileChooser local(Main main) {
        main.getTabHost().setCurrentTab(0);
        return (LocalFileChooser) main.getLocalActivityManager().getActivity("local");
    }

    /** Waits until the remote list shows name. */
    public static void waitForRemoteFile(RemoteFileChooser chooser, String name) {
        waitFor("remote " + name, () -> {
            // Rescanned on every poll, as the list is refilled from the server asynchronously.
            for (int i = 0; i < chooser.fileAdapter.getCount(); i++)
                if (((org.apache.commons.net.ftp.FTPFile) chooser.fileAdapter.getItem(i)).getName().equals(name))
                    return true;
            return false;
        });
    }

    public static File dir(TemporaryFolder tmp, String name) throws Exception {
        return tmp.newFolder(name);
    }
}
