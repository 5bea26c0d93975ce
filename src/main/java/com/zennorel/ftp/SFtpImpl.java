/*
 * An SFTP client behind the app's FTPClient interface that runs over an SSH connection, and it
 * connects as soon as it is constructed. connect() checks the host key against an app-private
 * known_hosts file, then tries a key file, a password or keyboard-interactive login, and opens an
 * SFTPv3 session. Most operations log their command and then "OK" or the server's error through
 * logCommand. That method posts to Login.HANDLER, so the entries in commandListeners receive them
 * in order on the handler's thread. get and put move data in blocks of up to 32 KiB, addressed by
 * absolute file offset. They apply the resume, overwrite, skip or rename policy and watch the
 * volatile abort flag that abort() sets from another thread. cwd is kept locally, because SFTP has
 * no server-side working directory.
 */
package com.zennorel.ftp;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.InteractiveCallback;
import ch.ethz.ssh2.PacketTypeException;
import ch.ethz.ssh2.RequestMismatchException;
import ch.ethz.ssh2.SFTPException;
import ch.ethz.ssh2.SFTPv3Client;
import ch.ethz.ssh2.SFTPv3DirectoryEntry;
import ch.ethz.ssh2.SFTPv3FileAttributes;
import ch.ethz.ssh2.SFTPv3FileHandle;

import com.zennorel.AbstractFileChooser;
import com.zennorel.ProgressHandler;
import com.zennorel.Login;
import com.zennorel.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import com.zennorel.FTPClient;

import org.apache.commons.net.ftp.FTPFile;

public final class SFtpImpl extends FTPClient implements InteractiveCallback {
    public Connection                conn;
    /**
     * Assigned only after authentication succeeds, so after a failed reconnect it still refers to
     * the previous session's client.
     */
    public SFTPv3Client              sftp;
    public final String              host;
    public final int                 port;
    public final String              username;
    public final String              password;
    public final String              keyPath;
    public final String              charset;
    public final Context             context;
    /**
     * null means the server's default directory; changeRemoteDirectory stores the path exactly as
     * the caller passed it.
     */
    public String                    cwd;
    /**
     * Set by abort() from another thread and cleared at the start of each get or put; the transfer
     * loops read it after each block.
     */
    public volatile boolean          abort;
    /**
     * total is the absolute position in the file, including any resume offset. sessionTotal counts
     * only the bytes moved by the current call. Both are handed, through this object, to the
     * StatsThread started for each transfer.
     */
    public volatile long             total;
    public volatile long             sessionTotal;
    /**
     * Filled with AbstractFileChooser instances and cast to ProtocolCommandListener when
     * SFtpImpl$2 delivers log lines.
     */
    public final ArrayList commandListeners = new ArrayList(2);
    
    public SFtpImpl(String host, int port, String username, String password, String keyPath, String charset, Context ctx) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.keyPath = keyPath;
        this.charset = charset;
        this.context = ctx;
        
        // Any failure in connect propagates out of the constructor, so no instance is produced for
        // a host that cannot be reached or logged into.
        connect();
    }
    
    public static void setFTPFileAttributes(FTPFile file, SFTPv3FileAttributes attrs) {
        // The symlink check comes first because lstat attributes describe the link itself, not its
        // target.
        if (attrs.isSymlink()) file.setType(FTPFile.SYMBOLIC_LINK_TYPE); 
        else if (attrs.isDirectory()) file.setType(FTPFile.DIRECTORY_TYPE);
        else file.setType(FTPFile.FILE_TYPE);
        file.setSize(attrs.size);
        // mtime is in seconds since the epoch: clear() sets the calendar to the epoch in UTC and
        // the add then moves it forward, so mtime 90 gives 90 seconds past the epoch.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.add(Calendar.SECOND, attrs.mtime.intValue());
        file.setTimestamp(c);
        // The nine low octal bits map to user, group and world read, write and execute; for
        // example permissions 0754 give user rwx, group r-x and world r--.
        file.setPermission(FTPFile.USER_ACCESS, FTPFile.READ_PERMISSION, (attrs.permissions.intValue() & 0400) == 0400);
        file.setPermission(FTPFile.USER_ACCESS, FTPFile.WRITE_PERMISSION, (attrs.permissions.intValue() & 0200) == 0200);
        file.setPermission(FTPFile.USER_ACCESS, FTPFile.EXECUTE_PERMISSION, (attrs.permissions.intValue() & 0100) == 0100);
        file.setPermission(FTPFile.GROUP_ACCESS, FTPFile.READ_PERMISSION, (attrs.permissions.intValue() & 040) == 040);
        file.setPermission(FTPFile.GROUP_ACCESS, FTPFile.WRITE_PERMISSION, (attrs.permissions.intValue() & 020) == 020);
        file.setPermission(FTPFile.GROUP_ACCESS, FTPFile.EXECUTE_PERMISSION, (attrs.permissions.intValue() & 010) == 010);
        file.setPermission(FTPFile.WORLD_ACCESS, FTPFile.READ_PERMISSION, (attrs.permissions.intValue() & 04) == 04);
        file.setPermission(FTPFile.WORLD_ACCESS, FTPFile.WRITE_PERMISSION, (attrs.permissions.intValue() & 02) == 02);
        file.setPermission(FTPFile.WORLD_ACCESS, FTPFile.EXECUTE_PERMISSION, (attrs.permissions.intValue() & 01) == 01);
        // Owner and group are stored as numeric ids in text, with no name lookup.
        file.setUser(attrs.uid + "");
        file.setGroup(attrs.gid + "");
    }
    
    @Override
    public final FTPFile stat(FTPFile file, String dir) throws IOException {
        // The passed file object itself is filled in. A server error returns null, while other
        // IOExceptions propagate to the caller.
        logCommand("ls " + file.getName(), true);
        
        try {
            setFTPFileAttributes(file, sftp.lstat(Utils.getFullPath(dir, file.getName())));
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            return null;
        }
        
        logCommand("OK", false);
        return file;
    }

    @Override
    public final void abort() {
        // This only sets the flag; a running get or put notices it after the block it is moving.
        abort = true;
        logCommand("abort", true);
    }
    
    @Override
    public final void addProtocolCommandListener(AbstractFileChooser listener) {
        commandListeners.add(listener);
        // The connection was made in the constructor before any listener existed, so the first
        // listener gets matching connect and OK lines after the fact.
        if (commandListeners.size() == 1) {
            logCommand("connect " + host, true);
            logCommand("OK", false);
        }
    }
    
    @Override
    public final boolean changeRemoteDirectory(String path) throws IOException {
        boolean rc = false;
        logCommand("cd " + path, true);
        
        try {
            // The directory test uses the server's canonical form of the path, but cwd keeps the
            // original string.
            String canonical = sftp.canonicalPath(path);
            // A path that exists but is not a directory logs FAILED, returns false and leaves cwd
            // unchanged.
            if (sftp.stat(canonical).isDirectory()) {
                cwd = path;
                rc = true;
            }
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            return false;
        }
        
        logCommand((rc ? "OK" : "FAILED"), false);
        return rc;
    }
    
    @Override
    public final void close() {
        // Errors from closing are ignored, so connect's failure path and isConnected can call this
        // on a connection that is broken or was never fully opened.
        try {
            conn.close();
        }
        catch (Exception e) {}
    }
    
    /**
     * Connect to server.
     */
    public final void connect() {
        try {
            conn = new Connection(host, port);
            try {
                File knownHostFile = context.getFileStreamPath("known_hosts");
                // Under the ch.ethz.ssh2 Connection API the two numbers are the TCP connect
                // timeout and the key exchange timeout, in milliseconds.
                conn.connect(new HostVerifier(knownHostFile, context), 10000, 40000);
            }
            catch (SocketTimeoutException e) {
                // connection bad, leave it
                throw e;
            }
            catch (UnknownHostException e) {
                // connection bad, leave it
                throw e;
            }
            catch (IOException e) {
                // build a more descriptive message
                Throwable cause = e.getCause();
                
                // A host-key rejection surfaces as an unfinished key exchange; its reason is taken
                // from the cause's cause if one exists, otherwise from the cause.
                if (cause != null && e.getMessage().startsWith("Key exchange was not finished"))
                    throw new HostVerificationException(
                        cause.getCause() == null ? cause.getMessage() : cause.getCause().getMessage()
                    );
                
                throw e;
            }
            
            boolean authSuccess = false;
            // An empty keyPath means no key. A key is used only if its file exists, and password
            // is passed as its passphrase.
            File key = (keyPath.length() > 0 ? new File(keyPath) : null);
            // The remaining methods are fetched before any attempt, so they reflect what the
            // server offers at the start.
            List authMethods = Arrays.asList(conn.getRemainingAuthMethods(username));
            
            if (key != null && key.exists())
                authSuccess = conn.authenticateWithPublicKey(username, key, password);
            if (!authSuccess) {
                // Password login is tried only if the server offers it and the password is not
                // blank. Keyboard-interactive, which calls replyToChallenge, is used only when
                // password login is not attempted.
                if (authMethods.contains("password") && password != null && password.trim().length() > 0)
                    authSuccess = conn.authenticateWithPassword(username, password);
                else if (authMethods.contains("keyboard-interactive"))
                    authSuccess = conn.authenticateWithKeyboardInteractive(username, this);
            }
            
            if (!authSuccess)
                throw new FtpInvalidUserException("Authentication failed.");
            
            sftp = new SFTPv3Client(conn);
            // Only "UTF-8" or "auto" (in any case) switches the session to UTF-8; any other value
            // keeps the library's default encoding.
            if (charset.equalsIgnoreCase("UTF-8") || charset.equalsIgnoreCase("auto"))
                sftp.setCharset("UTF-8");
        }
        catch (Throwable t) {
            // A failed connect or login closes the connection before the error goes up.
            close();
            // sneakyThrow never returns; it rethrows t unchanged, checked exceptions included, and
            // the throw keyword only satisfies the compiler.
            throw sneakyThrow(t);
        }
    }
    
    @Override
    public final boolean deleteFile(String path) throws IOException {
        logCommand("rm " + path, true);
        
        try {
            // As in the other simple commands, an SFTPException becomes a logged error and a false
            // result, while other IOExceptions propagate.
            sftp.rm(path);
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            return false;
        }
        
        logCommand("OK", false);
        return true;
    }
    
    @Override
    public final boolean get(FTPFile file, File localDir, String remoteDir, ProgressHandler handler) throws IOException {
        logCommand("get " + file.getName(), true);
        // The flag is cleared at the start, so an abort from an earlier transfer does not stop
        // this one.
        abort = false;
        
        // for symlinks, check to see if target is a file or directory;
        // if file then give a chance to set file size in progress dialog
        if (file.isSymbolicLink()) {
            String path = Utils.getFullPath(remoteDir, file.getName());
            // canonicalPath resolves the link, so this lstat describes the target; a directory
            // target is refused with an exception.
            SFTPv3FileAttributes attrs = sftp.lstat(sftp.canonicalPath(path));
            if (attrs.isDirectory()) {
                logCommand("Will not download links to directories.", true);
                throw new FtpTransferInitiationException("Will not download links to directories.");
            }
            else {
                FTPFile ftpFile = new FTPFile();
                ftpFile.setName(file.getName());
                setFTPFileAttributes(ftpFile, attrs);
                file = ftpFile;
                // show progress dialog in default pending state
                Message msg = handler.obtainMessage(8);
                msg.getData().putInt("bytesRead", 0);
                msg.getData().putDouble("kbps", 0);
                msg.getData().putLong("filesize", file.getSize());
                handler.sendMessage(msg);
            }
        }
        
        // An empty remote file returns before any local file is created or touched.
        if (file.getSize() == 0) return true;   //nothing to transfer for empty files
        
        // check for invalid filename
        if (file.getName() == null || file.getName().contains("/"))
            throw new IOException("Invalid file name: " + file);

        File newFile = new File(localDir, file.getName());
        boolean resume = false;
        long restartOffset = 0;
        int fileExistAction = Login.FE_ACTION;
        SFTPv3FileHandle handle = null;
        long size = file.getSize();
        // Milliseconds, the same unit as File.lastModified, for the freshness comparisons below.
        long modified = file.getTimestamp().getTimeInMillis();

        if (newFile.exists() && newFile.length() > 0) {
            // 8 = ask, 5 = resume, 1 = overwrite, 6 = skip, 7 = rename
            if (fileExistAction == 8) fileExistAction = getFileExistAction(handler);
            if (fileExistAction == 5) {
                // Example: local 400 bytes, remote 1000 bytes. If the local copy is older, it is
                // overwritten; otherwise the download resumes at offset 400. A local copy of 1000
                // bytes or more is skipped.
                if (newFile.lastModified() < modified) {
                    fileExistAction = 1;
                }
                else {
                    if (newFile.length() < size) {
                        resume = true;
                        restartOffset = newFile.length();
                    }
                    else {
                        //local copy is not smaller, just skip
                        fileExistAction = 6;
                    }
                }
            }
            
            // Rename picks the first free name: "a.txt" becomes "a_1.txt", then "a_2.txt" and so
            // on, and "a" becomes "a_1".
            if (fileExistAction == 7) {
                File newDir = newFile.getParentFile();
                String fname = Utils.getBasename(newFile.getName());
                String ext = Utils.getExtension(newFile.getName());
                if (!ext.equals("")) ext = "." + ext;
                int i = 0;
                while (newFile.exists()) {
                    newFile = new File(newDir, fname + "_" + ++i + ext);
                }
            }
            else if (!shouldOverwrite(fileExistAction, size, newFile.length(), modified, newFile.lastModified())) {
                handler.sendMessage(handler.obtainMessage(13));
                return true;
            }
        }

        // Opened for appending, and emptied only once the remote file is open, so a refused
        // download leaves an existing local file as it was.
        FileOutputStream os = new FileOutputStream(newFile, true);
        try {
            handle = sftp.openFileRO(Utils.getFullPath(remoteDir, file.getName()));
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            os.close();
            throw new FtpTransferInitiationException(e.getMessage());
        }
        if (!resume) os.getChannel().truncate(0);

        total = restartOffset;
        long filesize = file.getSize();
        int buflen = Login.BUFFER_SIZE;
        // Each read request is capped at 32768 bytes, whatever the configured buffer size.
        if (buflen > 32768) buflen = 32768;
        byte[] buf = new byte[buflen];
        int len = 0;
        sessionTotal = 0;
        long start = SystemClock.uptimeMillis();
        
        // The last argument is 1 here and 2 in put; the thread is interrupted on every exit path
        // below.
        Thread timerThread = new StatsThread(this, start, handler, filesize, 1);
        timerThread.start();
        
        try {
            while (true) {
                // Reads are addressed by absolute offset, so total must start at restartOffset for a
                // resumed download.
                len = sftp.read(handle, total, buf, 0, buf.length);
                // End of file closes both sides, sends a final message 8 with eta 0 and the
                // elapsed seconds, and reports success.
                if (len == -1) {
                    sftp.closeFile(handle);
                    os.close();
                    timerThread.interrupt();
                    Message msg = handler.obtainMessage(8);
                    msg.getData().putLong("bytesRead", total);
                    msg.getData().putLong("filesize", filesize);
                    msg.getData().putLong("eta", 0);
                    msg.getData().putLong("elapsed", (SystemClock.uptimeMillis() - start) / 1000);
                    handler.sendMessage(msg);
                    logCommand("OK", false);
                    return true;
                }
            
                os.write(buf, 0, len);
                total += len;
                sessionTotal += len;
            
                // Abort is checked only after a block is written, so up to one more block reaches
                // the local file.
                if (abort) break;
            }
        }
        catch (IOException e) {
            // A failed read or write still closes the local file, the remote handle and the timer.
            os.close();
            timerThread.interrupt();
            try {
                sftp.closeFile(handle);
            }
            catch (IOException e2) {}
            // The original exception goes up only after cleanup, so the caller sees the real
            // cause.
            throw e;
        }
        
        // Reads sent ahead are still answered after an abort; closeFile takes one answer a call
        // and throws on a data packet, so it is called again until they are all taken.
        while (true) {
            try {
                sftp.closeFile(handle);
                break;
            }
            catch (PacketTypeException | RequestMismatchException e) {}
        }
        os.close();
        timerThread.interrupt();
        // An aborted download sends message 4 and returns false; the partial local file stays on
        // disk.
        handler.sendMessage(handler.obtainMessage(4));
        logCommand("OK", false);
        return false;
    }
    
    @Override
    public final String getAddress() {
        return "sftp://" + host + ":" + port;
    }
    
    @Override
    public final String getWorkingDirectory() throws IOException {
        // The canonical path is asked from the server each time until changeRemoteDirectory sets
        // cwd; it is not cached.
        if (cwd == null) return sftp.canonicalPath(".");
        return cwd;
    }

    @Override
    public final boolean isConnected(String currentDir) {
        boolean isconn = true;
        try {
            // Any exception from this probe, not only a dropped connection, triggers a full close
            // and reconnect.
            sftp.lstat(".");    //just to make sure we aren't disconnected.
        }
        catch (Exception e) {
            isconn = false;
            try {
                logCommand("Disconnected, trying to reconnect.", true);
                close();
                connect();
                // Reconnecting keeps cwd unless the caller passes a directory, and the new session
                // starts in the server's default directory.
                if (currentDir != null) this.cwd = currentDir;
                // true is returned only when the reconnect succeeds; a failed reconnect is logged
                // and returns false.
                isconn = true;
                logCommand("Connected", true);
            }
            catch (Exception e2) {
                logCommand("Not connected", true);
            }
        }
        return isconn;
    }
    
    @Override
    public final FTPFile[] listFiles() throws IOException {
        if (cwd == null) return listFiles(".");
        else return listFiles(cwd);
    }
    
    @Override
    public final FTPFile[] listFiles(String path) throws IOException {
        boolean error = false;
        logCommand("ls " + path, true);
        
        // The empty default means a server error yields an empty array instead of null.
        List files = new Vector();
        try {
            files = sftp.ls(path);
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            error = true;
        }
        
        ArrayList ftpFiles = new ArrayList();
        for (Iterator it = files.iterator(); it.hasNext();) {
            SFTPv3DirectoryEntry entry = (SFTPv3DirectoryEntry) it.next();
            // With hidden files off, any name starting with a dot, including "." and "..", is left
            // out.
            if (!Login.SHOW_HIDDEN && entry.filename.startsWith(".")) continue;
            FTPFile file = new FTPFile();
            file.setName(entry.filename);
            file.setRawListing(entry.longEntry);
            setFTPFileAttributes(file, entry.attributes);
            ftpFiles.add(file);
        }
        
        // On error only the server's message has been logged, and the caller receives the empty
        // result.
        if (!error)logCommand("OK", false);
        return (FTPFile[]) ftpFiles.toArray(new FTPFile[] {});
    }
    
    /**
     * Log command and server reply to listeners on ui thread.
     */
    public final void logCommand(final String message, final boolean send) {
        // Posting keeps listener calls on the handler's thread and in the order they were logged,
        // whichever thread the SFTP call runs on.
        Login.HANDLER.post(new SFtpImpl$2(this, send, message));
    }
    
    @Override
    public final boolean makeDirectory(String path) throws IOException {
        logCommand("mkdir " + path, true);
        
        try {
            // New directories are requested with mode 0755.
            sftp.mkdir(path, 0755);
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            return false;
        }
        
        logCommand("OK", false);
        return true;
    }
    
    @Override
    public final boolean put(File localFile, File localDir, String remoteDir, final ProgressHandler handler) throws IOException {
        logCommand("put " + localFile.getName(), true);
        abort = false;
        
        // Unlike get, the check is on the local size, so no remote file is created for an empty
        // source.
        if (localFile.length() == 0) return true;   //skip local 0-byte files
        
        FileInputStream fis = null;
        // Data is read from localDir plus the file's name, not from localFile's own path.
        File sourceFile = new File(localDir, localFile.getName());
        long remoteSize = 0;
        long remoteModified = 0;
        long offset = 0;
        int len = 0;
        int fileExistAction = Login.FE_ACTION;
        SFTPv3FileHandle handle = null;
        String absFile = Utils.getFullPath(remoteDir, localFile.getName());

        try {
            // Any failure here counts as the file being absent and leaves size and time at 0.
            SFTPv3FileAttributes remoteAttrs = sftp.lstat(absFile);
            remoteSize = remoteAttrs.size;
            // Seconds become milliseconds; the long literal keeps the product from overflowing
            // int.
            remoteModified = remoteAttrs.mtime.intValue() * 1000L;
        }
        catch (Exception e) {} //file doesn't exist or failed lstat() on it

        // Both values must be positive, so an empty remote file is replaced without consulting the
        // existing-file policy.
        if (remoteSize > 0 && remoteModified > 0) {
            // 8 = ask, 5 = resume, 1 = overwrite, 6 = skip, 7 = rename
            if (fileExistAction == 8) fileExistAction = getFileExistAction(handler);
            if (fileExistAction == 5) {
                // Example: local 1000 bytes, remote 400 bytes. If the local copy is newer, the
                // remote file is overwritten; otherwise the upload appends from offset 400 through
                // a read-write handle. A remote file of 1000 bytes or more is skipped.
                if (sourceFile.lastModified() > remoteModified) {
                    fileExistAction = 1;
                }
                else {
                    if (sourceFile.length() > remoteSize) {
                        offset = remoteSize;
                        //open the file in read/write mode so we can append
                        try {
                            handle = sftp.openFileRW(absFile);
                        }
                        catch (SFTPException e) {
                            logCommand(e.getServerErrorCodeVerbose(), false);
                            throw new FtpTransferInitiationException(e.getMessage());
                        }
                    }
                    else {
                        //remote copy is not smaller, just skip
                        fileExistAction = 6;
                    }
                }
            }

            if (fileExistAction == 7) {
                String fname = Utils.getBasename(localFile.getName());
                String ext = Utils.getExtension(localFile.getName());
                if (!ext.equals("")) ext = "." + ext;
                int i = 0;
                // Each candidate is probed with lstat; the first one whose lstat fails is used,
                // whatever the reason for the failure.
                do {
                    absFile = Utils.getFullPath(remoteDir, fname + "_" + ++i + ext);
                    try { sftp.lstat(absFile); }
                    catch (Exception e) { break; }
                } while (true);
            }
            else if (!shouldOverwrite(fileExistAction, sourceFile.length(), remoteSize, sourceFile.lastModified(), remoteModified)) {
                handler.sendMessage(handler.obtainMessage(13));
                return true;
            }
        }

        try {
            // we didn't get a file handle above, so get a new one with the truncate flag
            if (handle == null) handle = sftp.createFileTruncate(absFile);
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            throw new FtpTransferInitiationException(e.getMessage());
        }

        fis = new FileInputStream(sourceFile);
        // Skipping to the resume offset keeps the local read position in step with the remote
        // write offset in total.
        fis.skip(offset);

        total = offset;
        long filesize = localFile.length();
        
        // block size is capped at 32k
        int buflen = Login.BUFFER_SIZE;
        if (buflen > 32768) buflen = 32768;
        byte[] buf = new byte[buflen];

        sessionTotal = 0;
        final long start = SystemClock.uptimeMillis();
        Thread timerThread = new StatsThread(this, start, handler, filesize, 2);
        timerThread.start();

        try {
            while ((len = fis.read(buf)) != -1) {
                // Writes are addressed by absolute offset, so total must start at offset for an
                // appended upload.
                sftp.write(handle, total, buf, 0, len);
                total += len;
                sessionTotal += len;
                // An aborted upload closes both sides, sends message 4 and returns false, leaving
                // the partial remote file in place.
                if (abort) {
                    sftp.closeFile(handle);
                    fis.close();
                    timerThread.interrupt();
                    handler.sendMessage(handler.obtainMessage(4));
                    logCommand("OK", false);
                    return false;
                }
            }
        
            sftp.closeFile(handle);
        }
        catch (IOException e) {
            // A failed read or write still closes the local file, the remote handle and the timer.
            fis.close();
            timerThread.interrupt();
            try {
                sftp.closeFile(handle);
            }
            catch (IOException e2) {}
            throw e;
        }
        fis.close();
        timerThread.interrupt();
        // The final message 8 reports the full byte count, eta 0 and the elapsed seconds.
        Message msg = handler.obtainMessage(8);
        msg.getData().putLong("bytesRead", total);
        msg.getData().putLong("filesize", filesize);
        msg.getData().putLong("eta", 0);
        msg.getData().putLong("elapsed", (SystemClock.uptimeMillis() - start) / 1000);
        handler.sendMessage(msg);
        logCommand("OK", false);
        return true;
    }

    @Override
    public final boolean removeDirectory(String path) throws IOException {
        logCommand("rmdir " + path, true);
        
        try {
            sftp.rmdir(path);
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            return false;
        }
        
        logCommand("OK", false);
        return true;
    }
    
    @Override
    public final boolean rename(String from, String to) throws IOException {
        logCommand("mv " + from + " " + to, true);
        
        try {
            sftp.mv(from, to);
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            return false;
        }
        
        logCommand("OK", false);
        return true;
    }
    
    /**
     * Received interactive challenge.
     */
    @Override
    public final String[] replyToChallenge(String name, String instruction, int numPrompts, final String[] prompt, final boolean[] echo) throws InterruptedException {
        if (numPrompts == 0) {
            // With no prompts, it answers at once without showing any dialog.
            return new String[] {};
        }
        
        final Object lock = new Object();
        final ArrayList replies = new ArrayList();
        // The dialog is built on the handler's thread while this thread blocks, so this method
        // must not run on that thread.
        Login.HANDLER.post(new SFtpImpl$1(this, name, instruction, prompt, echo, replies, lock));
        
        synchronized (lock) {
            // This waits until some thread calls notify on lock, then returns whatever the replies
            // list holds at that moment.
            lock.wait();
        }
        
        return (String[]) replies.toArray(new String[] {});
    }
    
    @Override
    public final boolean setPermissions(String remoteDir, FTPFile file, String permissions) throws IOException {
        // converts string permissions (octal) to unix file attrs
        logCommand("chmod " + permissions + " " + file.getName(), true);
        
        SFTPv3FileAttributes newAttr = new SFTPv3FileAttributes();
        SFTPv3FileAttributes oldAttr = null;
        
        try {
            oldAttr = sftp.lstat(Utils.getFullPath(remoteDir, file.getName()));
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            return false;
        }
        
        // newAttr only needs to contain the fields you want to change
        oldAttr.permissions = oldAttr.permissions.intValue() | 0777;    //set all permission bits before masking
        // A permission string that is not valid octal makes parseInt throw NumberFormatException,
        // which is not caught here.
        newAttr.permissions = oldAttr.permissions & Integer.parseInt(permissions, 8);
        
        try {
            // newAttr holds only permissions, so setstat changes the mode and nothing else.
            sftp.setstat(Utils.getFullPath(remoteDir, file.getName()), newAttr);
        }
        catch (SFTPException e) {
            logCommand(e.getServerErrorCodeVerbose(), false);
            return false;
        }
        
        logCommand("OK", false);
        return true;
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat the throwable as T, so checked exceptions
        // pass through without being declared.
        throw (T) thrown;
    }
}
