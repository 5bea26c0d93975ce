package com.zennorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConnectTest extends AppTestBase {
    @Test
    public void ftpConnectShowsRemoteListing() throws Exception {
        File root = tmp.newFolder("root");
        Files.write(new File(root, "hello.txt").toPath(), "hi".getBytes());
        Servers server = Servers.ftp(root, null);
        try {
            saveProfile("ftp", "FTP", server.port, Servers.PASSWORD, "", tmp.newFolder("local").getPath());
            Main main = connect("ftp");
            RemoteFileChooser remote = remote(main);
            waitForRemoteFile(remote, "hello.txt");
            assertEquals("..", ((org.apache.commons.net.ftp.FTPFile) remote.fileAdapter.getItem(0)).getName());
            assertTrue(Login.FTP instanceof com.zennorel.ftp.FtpImpl);
        } finally {
            server.close();
        }
    }
}
