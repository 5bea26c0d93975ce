package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zennorel.ftp.FtpImpl;
import com.zennorel.ftp.SFtpImpl;
import com.zennorel.trial.R;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Test;

public class LoginConnectTest extends AppTestBase {

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Login startLoginAndClick(String name) {
        Login login = startLogin(new Intent(Intent.ACTION_MAIN));
        clickProfile(login, name);
        return login;
    }

    /** Clicks the SFTP profile and accepts the host key, which is new to the test's key file. */
    static Login sftpLogin(String name) {
        Login login = startLoginAndClick(name);
        click(waitForDialog(null), AlertDialog.BUTTON_POSITIVE);
        return login;
    }

    /** Waits for the failure alert and checks that Main did not start. */
    static String failure(Login login) {
        AlertDialog failed = waitForDialog(null);
        assertNull(shadowOf(login).getNextStartedActivity());
        failed.dismiss();
        return shadowOf(failed).getMessage().toString();
    }

    @Test
    public void ftpsExplicitAndImplicitOpenRemoteListing() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "hello.txt").createNewFile();
        for (Boolean implicit : new Boolean[] {false, true}) {
            Servers server = Servers.ftp(root, implicit);
            try {
                String mode = implicit ? "FTPS (implicit)" : "FTPS (explicit)";
                saveProfile(mode, mode, server.port, Servers.PASSWORD, "", root.getPath());
                Main main = connect(mode);
                waitForRemoteFile(remote(main), "hello.txt");
                assertEquals(implicit, ((FtpImpl) Login.FTP).implicit);
            } finally {
                server.close();
            }
        }
    }

    @Test
    public void sftpByPasswordAndByPublicKey() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "hello.txt").createNewFile();
        Servers server = Servers.sftp(root, new File(tmp.getRoot(), "host.key"));
        try {
            saveProfile("sftp", "SFTP", server.port, Servers.PASSWORD, "", root.getPath());
            waitForRemoteFile(remote(waitForMain(sftpLogin("sftp"))), "hello.txt");
            assertTrue(Login.FTP instanceof SFtpImpl);
            // A key file (PKCS#1 PEM: the PKCS#8 encoding of a 2048-bit RSA key less its 26-byte
            // header) logs in although the password is wrong.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            byte[] pkcs8 = pair.getPrivate().getEncoded();
            File key = tmp.newFile("id_rsa");
            Files.write(key.toPath(), ("-----BEGIN RSA PRIVATE KEY-----\n"
                    + Base64.encodeToString(Arrays.copyOfRange(pkcs8, 26, pkcs8.length), Base64.DEFAULT)
                    + "-----END RSA PRIVATE KEY-----\n").getBytes());
            server.acceptedKey = pair.getPublic();
            saveProfile("key", "SFTP", server.port, "wrong", "", root.getPath());
            context().getSharedPreferences("key", 0).edit().putString("keyPath", key.getPath()).commit();
            waitForMain(startLoginAndClick("key"));
        } finally {
            server.close();
        }
    }

    @Test
    public void keyboardInteractiveAnswerLogsIn() throws Exception {
        File root = tmp.newFolder("root");
        Servers server = Servers.sftpKeyboardInteractiveOnly(root, new File(tmp.getRoot(), "host.key"));
        try {
            saveProfile("kbd", "SFTP", server.port, "", "", root.getPath());
            Login login = sftpLogin("kbd");
            AlertDialog prompt = waitForDialog(null);
            // The prompt's fields: instruction, prompt text, answer.
            ViewGroup fields = (ViewGroup) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0);
            ((EditText) fields.getChildAt(2)).setText(Servers.PASSWORD);
            click(prompt, AlertDialog.BUTTON_POSITIVE);
            waitForMain(login);
        } finally {
            server.close();
        }
    }

    @Test
    public void wrongPasswordAndTimeOutAreReported() throws Exception {
        File root = tmp.newFolder("root");
        Servers ftp = Servers.ftp(root, null);
        Servers sftp = Servers.sftp(root, new File(tmp.getRoot(), "host.key"));
        // A server that takes the connection and never greets: the read times out.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("socketReadTimeout", "1").commit();
            saveProfile("silent", "FTP", silent.getLocalPort(), Servers.PASSWORD, "", root.getPath());
            assertTrue(failure(startLoginAndClick("silent")).startsWith(context().getString(R.string.message_host_unreachable)));

            String expected = context().getString(R.string.message_login_failed);
            saveProfile("ftp", "FTP", ftp.port, "wrong", "", root.getPath());
            assertTrue(failure(startLoginAndClick("ftp")).startsWith(expected));
            saveProfile("sftp", "SFTP", sftp.port, "wrong", "", root.getPath());
            assertTrue(failure(sftpLogin("sftp")).startsWith(expected));
        } finally {
            ftp.close();
            sftp.close();
        }
    }

    @Test
    public void unsavedPasswordIsAskedFor() throws Exception {
        File root = tmp.newFolder("root");
        Servers server = Servers.ftp(root, null);
        try {
            saveProfile("ask", "FTP", server.port, null, "", root.getPath());
            Login login = startLoginAndClick("ask");
            AlertDialog ask = alert();
            ((EditText) shadowOf(ask).getView()).setText(Servers.PASSWORD);
            click(ask, AlertDialog.BUTTON_POSITIVE);
            waitForMain(login);
        } finally {
            server.close();
        }
    }
}
