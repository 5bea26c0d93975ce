/*
 * Changes each setting on a live Preferences screen while Login runs, and checks that the change
 * reaches what it controls. It covers Login's static values, the timeouts and hidden-file flag of
 * the next FTP session, and the local list's fast scroll. It also covers the notification sound,
 * orientation, the rows' text size, ellipsis and height, and the Back key. Settings changed before
 * the profile is clicked act on the session it opens; those changed while Main shows act on it
 * directly.
 */
package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennorel.ftp.FtpImpl;
import com.zennorel.trial.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 14: each setting, changed on the Preferences screen while Login lives, changes what it governs. */
public class SettingsTest extends AppTestBase {
    Servers server;
    Login login;

    @After
    public void restore() {
        // Runs after the test whatever its outcome; the preferences file named none holds nothing,
        // so each value Login reads falls back to its default.
        if (server != null)
            server.close();
        // Login's statics outlive the test: back to the defaults.
        login.onSharedPreferenceChanged(context().getSharedPreferences("none", Context.MODE_PRIVATE), null);
    }

    @Test
    public void eachSettingChangesWhatItGoverns() throws Exception {
        File local = tmp.newFolder("local");
        // The sub folder gives the Back checks below a folder to enter and leave.
        new File(local, "sub").mkdir();
        new File(local, "sub/in.txt").createNewFile();
        server = Servers.ftp(tmp.newFolder("root"), null);
        saveProfile("s", "FTP", server.port, Servers.PASSWORD, "", local.getPath());
        login = startLogin(new Intent(Intent.ACTION_MAIN));
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        ((CheckBoxPreference) screen.findPreference("fastScroll")).setChecked(false);
        ((CheckBoxPreference) screen.findPreference("showHidden")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("playNotifications")).setChecked(false);
        ((CheckBoxPreference) screen.findPreference("tryClearFirst")).setChecked(true);
        ((EditTextPreference) screen.findPreference("socketConnectionTimeout")).setText("7");
        ((EditTextPreference) screen.findPreference("socketReadTimeout")).setText("9");
        ((EditTextPreference) screen.findPreference("bufferSize")).setText("4096");
        ((ListPreference) screen.findPreference("feAction")).setValue("SKIP");
        waitFor("preferences", () -> true);
        // Login updates its statics from the preference change, so the values hold without
        // restarting it; the SKIP action is stored as 6.
        assertTrue(Login.TRY_CLEAR_FIRST);
        assertEquals(4096, Login.BUFFER_SIZE);
        assertEquals(6, Login.FE_ACTION);

        // The session opened next uses the time-outs and the hidden-files setting.
        clickProfile(login, "s");
        Main main = waitForMain(login);
        org.apache.commons.net.ftp.FTPClient session = ((FtpImpl) Login.FTP).ftp;
        // Timeouts are typed in seconds and applied in milliseconds: 7 becomes 7000 for connecting
        // and 9 becomes 9000 for reads.
        assertEquals(7000, session.getConnectTimeout());
        assertEquals(9000, session.getDefaultTimeout());
        // showHidden reaches the FTP client as its list-hidden-files flag.
        assertTrue(session.getListHiddenFiles());
        LocalFileChooser chooser = local(main);
        assertFalse(chooser.getListView().isFastScrollEnabled());

        // No notification sound.
        chooser.inForeground = false;
        // With the chooser marked as not in the foreground, a notification is posted, and with
        // playNotifications off its defaults lack the sound bit.
        chooser.playNotification("done", "file");
        Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);

        // Orientation, and the rows' text size, height and ellipsis, while Main shows.
        ((ListPreference) screen.findPreference("screenOrientation")).setValue("landscape");
        ((ListPreference) screen.findPreference("listTextSize2")).setValue("24");
        ((ListPreference) screen.findPreference("ellipsize")).setValue("END");
        ((ListPreference) screen.findPreference("listRowSize")).setValue("wide");
        waitFor("preferences", () -> true);
        // Main's requested orientation follows the landscape setting while it shows.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // A row built afresh by the adapter picks up the new text size, ellipsis and row size.
        View row = chooser.fileAdapter.getView(0, null, chooser.getListView());
        TextView name = row.findViewById(R.id.listrow_text1);
        // 24 is in sp, so the expected pixel size is derived from the display metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, context().getResources().getDisplayMetrics()),
                name.getTextSize(), 0.01);
        assertEquals(TextUtils.TruncateAt.END, name.getEllipsize());
        // The wide row size gives rows a WRAP_CONTENT height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);

        // Back goes back through the folders and warns at the start, or, with the setting off, leaves at once.
        chooser.onBackPressed();
        // At the start of the history the first Back only warns.
        assertEquals(context().getString(R.string.message_at_the_top), ShadowToast.getTextOfLatestToast());
        // Row 0 opens sub, as the later check on CURRENT_DIR shows, giving Back a folder to return
        // from.
        shadowOf(chooser.getListView()).performItemClick(0);
        waitFor("layout", () -> true);
        assertTrue(chooser.getListView().requestFocus()); // as the user's tap on a row gives it
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the Back key, as Main gets it
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back through Main's key dispatch returns to local and keeps the chooser open.
        assertEquals(local, LocalFileChooser.CURRENT_DIR);
        assertFalse(chooser.isFinishing());
        shadowOf(chooser.getListView()).performItemClick(0);
        ((CheckBoxPreference) screen.findPreference("useBackButton")).setChecked(false);
        waitFor("preferences", () -> true);
        // With useBackButton off, Back leaves the current folder at sub and finishes the chooser.
        chooser.onBackPressed();
        assertEquals(new File(local, "sub"), LocalFileChooser.CURRENT_DIR);
        assertTrue(chooser.isFinishing());
    }
}
