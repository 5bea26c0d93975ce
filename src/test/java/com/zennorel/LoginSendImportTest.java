package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LoginSendImportTest extends AppTestBase {

    @Test
    public void sentFileIsCheckedInLocalTab() throws Exception {
        File root = tmp.newFolder("root");
        File shared = new File(tmp.newFolder("shared"), "photo.jpg");
        Files.write(shared.toPath(), "jpg".getBytes());
        Servers server = Servers.ftp(root, null);
        try {
            saveProfile("ftp", "FTP", server.port, Servers.PASSWORD, "", root.getPath());
            Login login = startLogin(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
            clickProfile(login, "ftp");
            Main main = waitForMain(login);
            assertEquals(0, main.getTabHost().getCurrentTab());
            assertEquals(java.util.Arrays.asList(shared), local(main).getCheckedItems());
        } finally {
            server.close();
        }
    }

    @Test
    public void importedProfileIsListedWithItsValues() throws Exception {
        File xml = tmp.newFile("x.xml");
        Files.write(xml.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<string name=\"session\">fromXml</string>\n<string name=\"host\">h1</string>\n"
                + "<int name=\"port\" value=\"2121\" />\n<boolean name=\"passive\" value=\"false\" />\n</map>\n").getBytes());
        File props = tmp.newFile("p.properties");
        Files.write(props.toPath(), "session=fromProps\nhost=h2\nport=22\nmode=SFTP\nsavePassword=false\n".getBytes());
        for (File file : new File[] {xml, props})
            startLogin(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        Login login = startLogin(new Intent(Intent.ACTION_MAIN));
        assertEquals(2, login.getListView().getCount());
        SharedPreferences p = context().getSharedPreferences("fromXml", 0);
        assertEquals("h1", p.getString("host", null));
        assertEquals(2121, p.getInt("port", 0));
        assertTrue(!p.getBoolean("passive", true));
        p = context().getSharedPreferences("fromProps", 0);
        assertEquals("h2 22 SFTP false", p.getString("host", null) + " " + p.getInt("port", 0) + " "
                + p.getString("mode", null) + " " + p.getBoolean("savePassword", true));
    }
}
