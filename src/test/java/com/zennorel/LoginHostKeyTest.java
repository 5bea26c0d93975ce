package com.zennorel;

import static com.zennorel.LoginConnectTest.click;
import static com.zennorel.LoginConnectTest.failure;
import static com.zennorel.LoginConnectTest.startLoginAndClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;

import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.signature.RSAPublicKey;
import ch.ethz.ssh2.signature.RSASHA1Verify;

import com.zennorel.ftp.HostVerifier;
import com.zennorel.trial.R;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;

import org.junit.Test;

public class LoginHostKeyTest extends AppTestBase {

    static String firstLine(int id) {
        return context().getString(id, "127.0.0.1", "ssh-rsa", "").split("\n")[0];
    }

    static AlertDialog prompt(int messageId) {
        AlertDialog prompt = waitForDialog(null);
        assertEquals(firstLine(messageId), shadowOf(prompt).getMessage().toString().split("\n")[0]);
        return prompt;
    }

    @Test
    public void hostKeyPromptSavesAcceptedKeyAndRefusalFailsConnect() throws Exception {
        File root = tmp.newFolder("root");
        File knownHosts = context().getFileStreamPath("known_hosts");
        knownHosts.delete();
        // Keys of earlier tests stay in the static database: a key new to this test is "changed"
        // when the database already holds another key of 127.0.0.1.
        byte[] probe = RSASHA1Verify.encodeSSHRSAPublicKey(new RSAPublicKey(BigInteger.valueOf(65537), BigInteger.TEN.pow(300)));
        int firstMessage = HostVerifier.database.verifyHostkey("127.0.0.1", "ssh-rsa", probe) == KnownHosts.HOSTKEY_IS_NEW
                ? R.string.message_accept_new_host_key : R.string.message_accept_changed_host_key;
        Servers a = Servers.sftp(root, new File(tmp.getRoot(), "a.key"));
        Servers b = Servers.sftp(root, new File(tmp.getRoot(), "b.key"));
        try {
            saveProfile("a", "SFTP", a.port, Servers.PASSWORD, "", root.getPath());
            saveProfile("b", "SFTP", b.port, Servers.PASSWORD, "", root.getPath());
            // Accepted with the box unticked: connects, saves nothing, and asks again next time.
            Login login = startLoginAndClick("a");
            AlertDialog prompt = prompt(firstMessage);
            ((CheckBox) shadowOf(prompt).getView()).setChecked(false);
            click(prompt, AlertDialog.BUTTON_POSITIVE);
            waitForMain(login);
            assertFalse(knownHosts.exists());
            login = startLoginAndClick("a");
            click(prompt(firstMessage), AlertDialog.BUTTON_POSITIVE);
            waitForMain(login);
            assertTrue(new String(Files.readAllBytes(knownHosts.toPath())).startsWith("127.0.0.1 ssh-rsa "));
            // Saved: no prompt.
            connect("a");
            // Another key for 127.0.0.1 is a changed key; refusing it fails the connect.
            login = startLoginAndClick("b");
            click(prompt(R.string.message_accept_changed_host_key), AlertDialog.BUTTON_NEGATIVE);
            assertTrue(failure(login).startsWith(context().getString(R.string.message_host_key_refused)));
        } finally {
            a.close();
            b.close();
        }
    }
}
