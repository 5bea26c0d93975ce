package com.zennorel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.kex.KeyExchangeFactory;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.keyboard.DefaultKeyboardInteractiveAuthenticator;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractiveFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/** Real in-process FTP/FTPS/SFTP servers on 127.0.0.1 (random port) for tests. User "user", password "secret". */
public final class Servers {
    public static final String USER = "user";
    public static final String PASSWORD = "secret";
    private static File keystore; // FTPS server keystore, made once per JVM

    /**
     * Set by the factory method from the bound listener or SSH server.
     */
    public int port;
    /** SFTP public key auth: null accepts any key, otherwise only this key. */
    public volatile PublicKey acceptedKey;
    /**
     * Each factory sets only one of ftp and sshd, so close stops just that one.
     */
    private FtpServer ftp;
    private SshServer sshd;

    /**
     * Private, so every instance comes from a factory method that has already started its server.
     */
    private Servers() {}

    /** implicit: null plain FTP, false explicit FTPS (AUTH TLS), true implicit FTPS. */
    public static Servers ftp(File root, Boolean implicit) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, so repeated runs do not collide.
        listener.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections are bound and advertised on loopback too, so the PASV reply
        // points the client back at 127.0.0.1.
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        // A non-null implicit adds TLS without client certificates: true speaks TLS from the first
        // byte, false waits for AUTH TLS.
        if (implicit != null) {
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore());
            // This must match the storepass and keypass that keytool was given.
            ssl.setKeystorePassword("password");
            ssl.setKeystoreType("PKCS12");
            ssl.setClientAuthentication("NONE");
            listener.setSslConfiguration(ssl.createSslConfiguration());
            listener.setImplicitSsl(implicit);
        }
        factory.addListener("default", listener.createListener());

        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        // WritePermission lets the user change files under the home folder, which uploads, renames
        // and deletes need.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);

        Servers s = new Servers();
        s.ftp = factory.createServer();
        s.ftp.start();
        s.port = factory.getListener("default").getPort(); // the real port once bound
        return s;
    }

    /**
     * Synchronized so concurrent callers generate the keystore at most once; later calls return
     * the cached file.
     */
    private static synchronized File keystore() throws Exception {
        if (keystore == null) {
            File dir = Files.createTempDirectory("ftps").toFile();
            File ks = new File(dir, "server.p12");
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(),
                    "-storepass", "password", "-keypass", "password")
                    .redirectErrorStream(true).start();
            // Errors are merged into standard output and read to the end before waitFor, so
            // keytool cannot stall on a full pipe and its message is kept for the exception.
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
            dir.deleteOnExit(); // deleted in reverse order: the file, then the directory
            ks.deleteOnExit();
            keystore = ks;
        }
        return keystore;
    }

    /** SFTP with password, keyboard-interactive and public key auth; RSA host key kept in hostKeyFile. */
    public static Servers sftp(File root, File hostKeyFile) throws IOException {
        return sftp(root, hostKeyFile, false);
    }

    /** SFTP server that offers only keyboard-interactive (one non-echo prompt "Password: "). */
    public static Servers sftpKeyboardInteractiveOnly(File root, File hostKeyFile) throws IOException {
        return sftp(root, hostKeyFile, true);
    }

    @SuppressWarnings("deprecation") // dhg14, dhgex: deprecated, but ganymed needs them
    private static Servers sftp(File root, File hostKeyFile, boolean kbdInteractiveOnly) throws IOException {
        Servers s = new Servers();
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        // The provider creates an RSA key in hostKeyFile when the file is absent and loads it
        // otherwise, so servers sharing the file present the same host key.
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(hostKeyFile.toPath());
        hostKey.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        sshd.setKeyPairProvider(hostKey);

        // Older algorithms that ganymed-ssh2 262 speaks.
        List<KeyExchangeFactory> kex = new ArrayList<>(sshd.getKeyExchangeFactories());
        // These are added to the default list rather than replacing it, so clients that speak
        // newer algorithms still connect.
        kex.add(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg14));
        kex.add(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhgex));
        sshd.setKeyExchangeFactories(kex);
        List<NamedFactory<Signature>> sigs = new ArrayList<>(sshd.getSignatureFactories());
        // Plain ssh-rsa signatures are added beside the defaults, for clients that only sign with
        // it.
        sigs.add(BuiltinSignatures.rsa);
        sshd.setSignatureFactories(sigs);

        sshd.setPasswordAuthenticator((u, p, session) -> USER.equals(u) && PASSWORD.equals(p));
        // Asks "Password: " (no echo) and checks the answer with the password authenticator above.
        sshd.setKeyboardInteractiveAuthenticator(DefaultKeyboardInteractiveAuthenticator.INSTANCE);
        // acceptedKey is read at each attempt, so a test may change it after start; volatile makes
        // the change visible to the server's threads.
        sshd.setPublickeyAuthenticator((u, key, session) ->
                USER.equals(u) && (s.acceptedKey == null || KeyUtils.compareKeys(s.acceptedKey, key)));
        if (kbdInteractiveOnly) {
            // Replacing the factory list leaves keyboard-interactive as the only method offered,
            // so password and public key are not advertised.
            sshd.setUserAuthFactories(Collections.singletonList(UserAuthKeyboardInteractiveFactory.INSTANCE));
        }

        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // The client's / maps onto root's absolute path.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.getAbsoluteFile().toPath()));
        sshd.start();
        s.sshd = sshd;
        s.port = sshd.getPort(); // the real port once bound
        return s;
    }

    public void close() {
        try {
            if (ftp != null) ftp.stop();
            // stop(true) stops at once rather than waiting for open sessions to end.
            if (sshd != null) sshd.stop(true);
        } catch (IOException e) {
            // Rethrown unchecked so callers need not declare IOException.
            throw new RuntimeException(e);
        }
    }
}
