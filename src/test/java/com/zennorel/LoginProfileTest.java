package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennorel.trial.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

public class LoginProfileTest extends AppTestBase {

    /** Opens the Profile that Login started. */
    static Profile open(Login login) {
        return Robolectric.buildActivity(Profile.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Presses save or cancel in Profile and hands its result back to Login. */
    static void finish(Login login, Profile profile, int button) {
        profile.commonTab.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        ShadowActivity result = shadowOf((Activity) profile);
        shadowOf(login).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
    }

    static void contextItem(Login login, int id, int position) {
        login.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    @Test
    public void newProfileIsSavedListedAndConnects() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "hello.txt").createNewFile();
        Servers server = Servers.ftp(root, null);
        try {
            Login login = startLogin(new Intent(Intent.ACTION_MAIN));
            login.onOptionsItemSelected(new RoboMenuItem(1));
            Profile profile = open(login);
            // The mode sets the port.
            for (int mode : new int[] {1, 3, 2, 0}) {
                profile.ftpModes.setSelection(mode);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(Arrays.asList("21", "990", "990", "22").get(mode), profile.portText.getText().toString());
            }
            profile.sessionName.setText("new");
            profile.hostText.setText("127.0.0.1");
            profile.userText.setText(Servers.USER);
            profile.passText.setText(Servers.PASSWORD);
            profile.portText.setText("" + server.port);
            finish(login, profile, R.id.save);
            assertEquals(Arrays.asList("new"), Profile.getProfiles(context()));
            assertEquals(1, login.getListView().getCount());
            assertTrue(context().getSharedPreferences(Profile.uniqueName, 0).getAll().isEmpty());
            SharedPreferences saved = context().getSharedPreferences("new", 0);
            assertEquals(server.port, saved.getInt("port", 0));
            assertEquals("FTP", saved.getString("mode", null));
            clickProfile(login, "new");
            waitForRemoteFile(remote(waitForMain(login)), "hello.txt");
        } finally {
            server.close();
        }
    }

    @Test
    public void editCancelAndDeleteFromContextMenu() {
        saveProfile("p", "FTP", 21, "pw", "/r", "/l");
        Login login = startLogin(new Intent(Intent.ACTION_MAIN));
        SharedPreferences prefs = context().getSharedPreferences("p", 0);
        // Cancel keeps the stored values; save writes the edit to the profile's own file.
        for (int button : new int[] {R.id.cancel, R.id.save}) {
            contextItem(login, 1, 0);
            Profile profile = open(login);
            assertEquals("127.0.0.1 /r /l", profile.hostText.getText() + " " + profile.remotePathText.getText()
                    + " " + profile.localPathText.getText());
            profile.hostText.setText("example");
            finish(login, profile, button);
        }
        assertEquals("example", prefs.getString("host", null));
        assertEquals(Arrays.asList("p"), Profile.getProfiles(context()));
        // Delete only after the confirmation.
        contextItem(login, 2, 0);
        assertEquals(1, login.getListView().getCount());
        LoginConnectTest.click(alert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, login.getListView().getCount());
        assertTrue(Profile.getProfiles(context()).isEmpty());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void profileStateIsKeptAcrossRecreation() {
        ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class).setup();
        Profile profile = controller.get();
        profile.ftpModes.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        profile.sessionName.setText("s");
        profile.portText.setText("2222");
        profile.remotePathText.setText("/r");
        profile.savePassword.setChecked(false);
        profile = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SFTP", profile.ftpModes.getSelectedItem());
        assertEquals("s 2222 /r false", profile.sessionName.getText() + " " + profile.portText.getText() + " "
                + profile.remotePathText.getText() + " " + profile.savePassword.isChecked());
        profile.getTabHost().setCurrentTab(1);
        assertEquals(1, controller.recreate().get().getTabHost().getCurrentTab());
    }

    /** Opens the browse dialog of the button, clicks the given rows in turn and presses OK. */
    static void browse(Profile profile, android.view.View button, File... rows) {
        button.performClick();
        ListView list = shadowOf(profile.browse).getView().findViewById(R.id.list);
        for (File row : rows)
            for (int i = 0; i < list.getCount(); i++)
                if (row.equals(list.getItemAtPosition(i)))
                    shadowOf(list).performItemClick(i);
        LoginConnectTest.click(profile.browse, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void browseDialogsPickLocalPathAndKeyFile() throws Exception {
        File dir = tmp.newFolder("dir");
        File sub = new File(dir, "sub");
        sub.mkdir();
        File key = new File(dir, "id_rsa");
        key.createNewFile();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // Starts in the parent of the typed path; folders open, and OK takes the folder shown.
        profile.localPathText.setText(dir.getPath());
        browse(profile, profile.extraTab.findViewById(R.id.button_local_path_browse), dir, sub);
        assertEquals(sub.getPath(), profile.localPathText.getText().toString());
        // A file can be checked as the key; the password becomes the key's.
        profile.privateKeyText.setText(sub.getPath());
        browse(profile, profile.commonTab.findViewById(R.id.button_private_key_browse), key);
        assertEquals(key.getPath(), profile.privateKeyText.getText().toString());
        assertEquals(context().getString(R.string.label_key_password),
                ((TextView) profile.commonTab.findViewById(R.id.label_password)).getText().toString());
    }
}
