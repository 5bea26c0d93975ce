/*
 * Wraps an Apache Commons Net FTPClient, or an FTPSClient when implicit is non-null, behind the
 * app's FTP client type; it connects and logs in from the constructor and can reconnect on demand.
 * connect builds a new client, sets encoding and timeouts, negotiates data protection for FTPS,
 * reads FEAT into the three support flags, logs in, reattaches stored listeners and applies a
 * server-type config. get and put both run through copyStreams, which checks the remote copy with
 * SIZE and MDTM, applies the file-exists action and streams the bytes. While it streams it updates
 * total and sessionTotal, which a StatsThread started for that transfer reads to post progress.
 * abort only sets a volatile flag that the copy loop polls after each buffer.
 */
package com.zennorel.ftp;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zennorel.AbstractFileChooser;
import com.zennorel.ProgressHandler;
import com.zennorel.Login;
import com.zennorel.trial.R;
import com.zennorel.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TimeZone;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLException;


import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPCommand;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.KeyManagerUtils;

public final class FtpImpl extends com.zennorel.FTPClient {

	/**
	 * null selects plain FTP; true or false is handed to the FTPSClient constructor.
	 */
	public final Boolean implicit;
    public final String host, user, pass, charset;
    public final int port;
    public final boolean passive, binary;
    public final Activity activity;
	public FTPClient ftp;
	/**
	 * Written by abort from another thread and read in the copy loop, hence volatile; copyStreams
	 * clears it at the start of each transfer.
	 */
	public volatile boolean aborted;
	/**
	 * The three flags are set only from the FEAT reply in connect; listFiles can later clear
	 * MLSD_supported.
	 */
	public boolean UTF8_supported;
	public boolean CLNT_supported;
	public boolean MLSD_supported;
	/**
	 * total includes any resume offset, while sessionTotal counts only bytes moved in the current
	 * call; StatsThread reads both from its own thread.
	 */
	public volatile long total, sessionTotal;
	/** The protocol log's listeners, given again to the client that a reconnect makes. */
	public final ArrayList listeners = new ArrayList(2);

    /**
     *
     * @param activity		The calling activity
     * @param host			Host to connect to
     * @param user			Username
     * @param pass			Password
     * @param port			Port to connect on
     * @param implicit		Use FTPS implicit security, or null for plain FTP
     * @param passive		Use PASV
     * @param binary		Use BINARY mode transfers
     * @param charset 		Control connection encoding
     */
    public FtpImpl(String host, String user, String pass,
			int port, Boolean implicit, boolean passive, boolean binary,
			String charset, Activity activity) {
        this.passive = passive;
        this.binary = binary;

        this.user = user;
        this.host = host;
        this.pass = pass;
        this.port = port;
        this.charset = charset;
		this.implicit = implicit;

        this.activity = activity;
        // Connecting here means a failed connection or login surfaces from the constructor, for
        // example as an FtpInvalidUserException rethrown by sneakyThrow.
        connect();
    }

	@Override
	public void abort() {
		aborted = true;
	}

	@Override
    public void addProtocolCommandListener(AbstractFileChooser uiCallback) {
        listeners.add(uiCallback);
        ftp.addProtocolCommandListener(uiCallback);
    }

	@Override
	public boolean changeRemoteDirectory(String workingDir) throws IOException {
		return ftp.changeWorkingDirectory(workingDir);
	}

	@Override
    public void close() {
        // logout and disconnect sit in separate try blocks, so a logout that fails on a dead
        // connection still lets disconnect run.
        try {
            ftp.logout();
        } catch (Exception e) {}
        try {
            ftp.disconnect();
        } catch (Exception e) {}
    }

    /**
     * Each call replaces ftp with a fresh client, so settings and listeners are applied again;
     * isConnected relies on this to reconnect.
     */
    public void connect() {
		try {
			if (implicit != null) {
				final FTPSClient ftps = new FTPSClient(implicit);

				// The client key manager for FTPS comes from a key store bundled as a raw
				// resource.
				KeyStore keyStore = KeyStore.getInstance("BKS", "BC"); //$NON-NLS-1$ //$NON-NLS-2$

				final InputStream keyStoreStream = activity.getResources().openRawResource(R.raw.store);

				keyStore.load(keyStoreStream, "password".toCharArray());

				KeyManager keyManager = KeyManagerUtils.createClientKeyManager(
						keyStore, "foo", "password");

				ftps.setKeyManager(keyManager);

				ftp = ftps;
			} else {
				ftp = new FTPClient();
			}

			// An empty value or "auto" starts with UTF-8; after FEAT, "auto" falls back to the
			// platform default if the server does not list UTF8.
			if (charset.equals("") || charset.equalsIgnoreCase("auto")) {
				ftp.setControlEncoding("UTF-8");
			} else if (charset.equalsIgnoreCase("default")) {
				ftp.setControlEncoding(Charset.defaultCharset().name());
			} else {
				ftp.setControlEncoding(charset);
			}

	        ftp.setListHiddenFiles(Login.SHOW_HIDDEN);

			// The Login timeouts are in seconds and the client takes milliseconds.
			ftp.setConnectTimeout(Login.SOCKET_CONNECTION_TIMEOUT * 1000);
			ftp.setDefaultTimeout(Login.SOCKET_READ_TIMEOUT * 1000);

			// Connect
			ftp.connect(host, port);
			if (ftp instanceof FTPSClient) {
				FTPSClient ftpsClient = ((FTPSClient) ftp);
				// PBSZ 0 is sent before PROT, as FTPS expects.
				ftpsClient.execPBSZ(0);
				// With TRY_CLEAR_FIRST a clear data channel ("C") is tried first, and an
				// SSLException falls back to a private one ("P").
				if (Login.TRY_CLEAR_FIRST) {
					try {
						ftpsClient.execPROT("C");
					} catch (SSLException e) {
						ftpsClient.execPROT("P");

					} catch (SocketTimeoutException e) {
						throw e;
					} catch (UnknownHostException e) {
						throw e;
					}
				} else {
					ftpsClient.execPROT("P");
				}
			}
			ftp.setDataTimeout(Login.SOCKET_READ_TIMEOUT * 1000);

	        // The reply code is that of the last command: the greeting for plain FTP, the PROT
	        // reply for FTPS.
	        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				close();
				throw new IOException("FTP server refused connection.");
			}

			// FEAT lines such as " UTF8" are trimmed and matched case-insensitively; MLSD matches
			// by prefix so variants are accepted.
			if (FTPReply.isPositiveCompletion(ftp.sendCommand("FEAT"))) {
	            String[] featLines = ftp.getReplyString().split("\\r?\\n");
	            for (String feat : featLines) {
	                if (feat.trim().equalsIgnoreCase("utf8")) {
	                    UTF8_supported = true;
	                } else if (feat.trim().equalsIgnoreCase("clnt")) {
	                    CLNT_supported = true;
	                } else if (feat.trim().toLowerCase().startsWith("mlsd")) {
	                    MLSD_supported = true;
	                }
	            }
	        }

	        if (!ftp.login(user, pass)) {
				close();
				throw new FtpInvalidUserException("Invalid username or password.");
			}
			// On a reconnect, listeners already in the list are attached to the new client after
			// login.
			for (Object listener : listeners)
				ftp.addProtocolCommandListener((AbstractFileChooser) listener);

			// Enable UTF-8
			if (charset.equalsIgnoreCase("UTF-8") || charset.equalsIgnoreCase("auto")) {
				if (CLNT_supported) {
					ftp.sendCommand("CLNT " + user);
				}

				if (UTF8_supported) {
					ftp.sendCommand("OPTS UTF8 ON");
				} else {
					if (charset.equalsIgnoreCase("auto")) {
						ftp.setControlEncoding(Charset.defaultCharset().name());
					}
				}
			}

			if (passive) {
				ftp.enterLocalPassiveMode();
			} else {
				ftp.enterLocalActiveMode();
			}

			ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);

			// Get system config
			final Properties ftpConfigs = new Properties();
			final InputStream ftpConfigStream = activity.getResources().openRawResource(
					R.raw.ftp_system_type);
	        ftpConfigs.load(ftpConfigStream);
			ftpConfigStream.close();
			// The SYST reply, uppercased, is looked up as a key in the ftp_system_type properties;
			// with no match the client is left unconfigured.
			final String system = ftp.getSystemType().toUpperCase();
			if (ftpConfigs.containsKey(system)) {
				FTPClientConfig ftpc = new FTPClientConfig(ftpConfigs
						.getProperty(system));

				ftp.configure(ftpc);
			}
		} catch (Throwable e) {
			// Whatever failed once the socket was open, the control connection is closed first.
			try {
				ftp.disconnect();
			} catch (Exception e2) {}
			// sneakyThrow rethrows the original exception unwrapped, so callers see the checked
			// type such as FtpInvalidUserException.
			throw sneakyThrow(e);
		}
	}

	/**
	 * read is true for a download. Returns true on success or when the file is skipped, false on
	 * abort, and throws on failure; a zero size returns at once, so no empty local file is
	 * created.
	 */
	public boolean copyStreams(final boolean read, final String targetName,
                                final File localRoot, final String remoteRoot,
                                final Handler progressHandler, long transferFileSize)
			throws IOException {
		if (transferFileSize == 0) {
			return true;
		}

		// A name with "/" is refused so the file stays directly inside localRoot and remoteDir.
		if (targetName == null || targetName.contains("/")) {
			throw new IOException("Invalid file name: " + targetName);
		}

		aborted = false;

		File localFile = new File(localRoot, targetName);
		// A root of "/" becomes "", so remoteRoot "/pub" and name "a.txt" give "/pub/a.txt", and
		// root "/" gives "/a.txt".
		final String remoteDir = (remoteRoot.equals("/") ? "" : remoteRoot) + '/';
		String targetPath = remoteDir + targetName;
		long remoteSize = 0;
		long remoteDate = 0;
		long localFileLength = 0;
		long localFileLastModified = 0;
		// Offset at which a resumed transfer starts
		long restartOffset = 0;
		// Action 8 defers to getFileExistAction. Action 1 skips SIZE and MDTM, leaving remote size
		// and date at 0, so the existing-file handling below is bypassed.
		int fileExistAction = Login.FE_ACTION;
		if (fileExistAction != 1) {
			if (FTPReply.isPositiveCompletion(ftp.sendCommand("SIZE " + targetPath))) { //$NON-NLS-1$
				try {
					// Parse as long, files may be larger than 2GB
					remoteSize = Long.parseLong(ftp.getReplyString().split("\\s+")[1]);
				} catch (Exception e) {}
			}

			if (FTPReply.isPositiveCompletion(ftp.sendCommand("MDTM " + targetPath))) { //$NON-NLS-1$
				try {
					// The second token is a yyyyMMddHHmmss timestamp, parsed to epoch
					// milliseconds.
					final String modDate = ftp.getReplyString().split("\\s+")[1];
					final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					format.setTimeZone(TimeZone.getTimeZone("UTC")); // MDTM answers in UTC
					remoteDate = format.parse(modDate).getTime();
				} catch (Exception e) {}
			}
		}

		// Test for abort before opening the local file.
		if (aborted) {
			progressHandler.sendMessage(progressHandler.obtainMessage(4));
			return false;
		}

		InputStream inputStream;
		OutputStream outputStream;

		if (read) {
			// An empty local file counts as absent.
			boolean exists = (localFile.exists() && localFile.length() > 0);
			boolean append = false;

			// Existing-file handling needs a known remote size and date; otherwise the download
			// simply replaces the local file.
			if (exists && remoteSize > 0 && remoteDate > 0) {
				localFileLength = localFile.length();
				localFileLastModified = localFile.lastModified();
				if (fileExistAction == 8) {
					fileExistAction = getFileExistAction(progressHandler);
				}

				// Resume
				if (fileExistAction == 5) {
					// Example: a local file of 300 bytes, newer than the remote one, against a
					// remote size of 1000 sets REST 300 and appends. An older local file falls to
					// action 1, and an equal or larger one to action 6.
					if (localFileLastModified < remoteDate) {
						fileExistAction = 1;
					} else if (localFileLength < remoteSize) {
						append = true;
						restartOffset = localFile.length();
						ftp.setRestartOffset(restartOffset);
					} else {
						fileExistAction = 6;
					}
				}

				// Auto-rename
				if (fileExistAction == 7) {
					// Tries name_1.ext, name_2.ext and so on beside the local file until an unused
					// name is found, for example report.txt becomes report_1.txt.
					File movedFile = localFile;
					int fileExistNumber = 0;
					File parent = movedFile.getParentFile();
					String basename = Utils.getBasename(movedFile.getName());
					String extension = Utils.getExtension(movedFile.getName());
					extension = extension.equals("") ? "" : '.' + extension;
					while (movedFile.exists()) {
						movedFile = new File(parent, basename + "_" + ++fileExistNumber + extension);
					}
					localFile = movedFile;
				} else if (!shouldOverwrite(fileExistAction, remoteSize, localFileLength, remoteDate, localFileLastModified)) {
					progressHandler.sendMessage(progressHandler.obtainMessage(13));
					return true;
				}
			}

			// Opened for appending, and emptied only once the server has accepted the transfer, so a
			// refused download leaves an existing local file as it was.
			outputStream = new FileOutputStream(localFile, true);
			inputStream = ftp.retrieveFileStream(targetPath);
			// Truncation happens only for a fresh download; a resume keeps the bytes already
			// present.
			if (inputStream != null && !append) {
				((FileOutputStream) outputStream).getChannel().truncate(0);
			}
		} else {
			// Uploads do not test for the local file; remote size and date decide alone.
			if (remoteSize > 0 && remoteDate > 0) {
				localFileLength = localFile.length();
				localFileLastModified = localFile.lastModified();
				if (fileExistAction == 8) {
					fileExistAction = getFileExistAction(progressHandler);
				}

				// Resume
				if (fileExistAction == 5) {
					if (localFileLastModified > remoteDate) {
						fileExistAction = 1;
					} else if (localFileLength > remoteSize) {
						// Example: local 1000 bytes, remote 400 bytes gives REST 400, and the
						// local stream below skips its first 400 bytes.
						ftp.setRestartOffset(remoteSize);
						restartOffset = remoteSize;
					} else {
						fileExistAction = 6;
					}
				}

				// Auto-rename
				if (fileExistAction == 7) {
					String targetPathRenamed = targetPath;

					int fileExistNumber = 0;
					// SIZE is probed on each candidate name until the server reports none, and
					// that name is used.
					while (FTPReply.isPositiveCompletion(ftp
							.sendCommand("SIZE " + targetPathRenamed))) {
						String basename = Utils.getBasename(targetName);
						String extension = Utils.getExtension(targetName);
						extension = extension.equals("") ? "" : '.' + extension;
						targetPathRenamed = remoteDir + basename + "_"
								+ ++fileExistNumber + extension;
					}
					targetPath = targetPathRenamed;

				} else if (!shouldOverwrite(fileExistAction, localFileLength, remoteSize, localFileLastModified,
						remoteDate)) {
					progressHandler.sendMessage(progressHandler.obtainMessage(13));
					return true;
				}
			}

			// Open local file
			inputStream = new FileInputStream(localFile);
			if (restartOffset > 0) {
				inputStream.skip(restartOffset);
			}

			outputStream = ftp.storeFileStream(targetPath);
		}

		// Test for FTP error
		int reply = ftp.getReplyCode();
		// Only a 1xx or 3xx reply means the data transfer started; otherwise the local stream
		// already opened is closed before throwing.
		if (!FTPReply.isPositivePreliminary(reply)
				&& !FTPReply.isPositiveIntermediate(reply)) {
			if (read) {
				outputStream.close();
			} else {
				inputStream.close();
			}
			throw new FtpTransferInitiationException("File transfer initiation failed.");
		}

		int length;
		byte[] buffer = new byte[Login.BUFFER_SIZE];

		// total starts at the resume offset, so progress shows the whole file, while sessionTotal
		// starts at 0 so the rate counts only this session.
		total = restartOffset;
		sessionTotal = 0;
		final long start = SystemClock.uptimeMillis();
		final StatsThread statsThread = new StatsThread(this, start, progressHandler, transferFileSize, 0);
		statsThread.start();

		try {
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
				total += length;
				sessionTotal += length;

				if (aborted) {
					try {
						inputStream.close();
						outputStream.close();
					} catch (Exception e) {}

	                statsThread.interrupt();
					// The server's reply to the interrupted transfer is consumed so the control
					// connection can take further commands.
					ftp.completePendingCommand();
					progressHandler.sendMessage(progressHandler
							.obtainMessage(4));
					return false;
				}
			}
		} catch (IOException e) {
			// A failed read or write still closes both streams and stops the progress thread.
			try {
				inputStream.close();
				outputStream.close();
			} catch (Exception e2) {}

			statsThread.interrupt();
			throw e;
		}

		try {
			inputStream.close();
			outputStream.close();
		} catch (Exception e) {}

		// The stats thread is stopped before the final message so its ticks do not follow it.
		statsThread.interrupt();

		// Send the final progress message with a zero ETA.
		Message msg = progressHandler.obtainMessage(8);
		msg.getData().putLong("bytesRead", total); //$NON-NLS-1$
		msg.getData().putLong("filesize", transferFileSize); //$NON-NLS-1$
		msg.getData().putLong("eta", 0); //$NON-NLS-1$
		msg.getData().putLong("elapsed", (SystemClock.uptimeMillis() - start) / 1000L); //$NON-NLS-1$
		progressHandler.sendMessage(msg);

		// completePendingCommand reads the transfer's final reply, which the library requires only
		// after the data stream is closed.
		if (!ftp.completePendingCommand()) {
			throw new IOException("Failed to complete transfer command.");
		}

		return true;
	}

	@Override
    public boolean deleteFile(String pathname) throws IOException {
		return ftp.deleteFile(pathname);
    }

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public boolean get(FTPFile remoteFile, File localRoot, String remoteRoot,
			ProgressHandler progressHandler) throws IOException {
        // For a link, the size comes from listing the link target, whose first entry must be a
        // regular file; the link's own name is still used locally.
        if (remoteFile.isSymbolicLink()) {
            if (remoteFile.getLink() == null) {
                throw new FtpTransferInitiationException("Could not get link destination info.");
            }

		    FTPFile[] files = listFiles(remoteFile.getLink());
            FTPFile file = null;

            if (files.length > 0) {
                file = files[0];
            }

            if (file == null || !file.isFile()) {
                throw new FtpTransferInitiationException("Could not get linked file.");
            }
            remoteFile.setSize(file.getSize());
        }

		return copyStreams(true, remoteFile.getName(), localRoot, remoteRoot,
                progressHandler, remoteFile.getSize());
	}

	@Override
	public String getAddress() {
		return "ftp://" + host + ':' + port;
	}

	@Override
	public String getWorkingDirectory() throws IOException {
		return ftp.printWorkingDirectory();
	}

	/**
	 * Sends a NOOP and, if that fails, reconnects and restores the working
	 * directory.
	 *
	 * @param currentDir	Directory to change to after reconnecting, may be null
	 * @return				true if the connection is usable
	 */
	@Override
    public boolean isConnected(final String currentDir) {
		// If NOOP fails, the client is rebuilt. Any exception from close, connect or the directory
		// change leaves false, while a directory change that merely returns false still gives
		// true.
		boolean answer = false;

		try {
			answer = ftp.sendNoOp();
		} catch (Exception e) {}

		if (!answer) {
			try {
				close();
				connect();

				if (currentDir != null) {
					ftp.changeWorkingDirectory(currentDir);
				}
				answer = true;
			} catch (Exception e) {}
		}

		return answer;
	}

    @Override
    public FTPFile[] listFiles() {
		return listFiles(null);
	}

	@Override
	public FTPFile[] listFiles(String targetPath) {
		try {
			FTPFile[] files = null;
			// MLSD is tried first; if its first entry has an unknown type, MLSD is disabled for
			// this and every later listing, and LIST is used instead.
			if (MLSD_supported) {
			    files = ftp.mlistDir(targetPath);
			    if (files != null && files.length > 0 && files[0].isUnknown()) {
			        MLSD_supported = false;
			    }
			}

			if (!MLSD_supported) {
				files = ftp.listFiles(targetPath);
			}

	        return files;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public boolean makeDirectory(String pathname) throws IOException {
		return ftp.makeDirectory(pathname);
	}

	@Override
    public boolean put(File file, File localRoot,
			String remoteRoot, ProgressHandler progressHandler)
			throws IOException {
		return copyStreams(false, file.getName(), localRoot, remoteRoot,
                progressHandler, file.length());
	}

	@Override
	public boolean removeDirectory(String pathname) throws IOException {
		return ftp.removeDirectory(pathname);
	}

	@Override
	public boolean rename(String pathname, String newPathname) throws IOException {
		return ftp.rename(pathname, newPathname);
	}

	@Override
    public boolean setPermissions(final String remoteWorkingDir,
			final FTPFile file, final String permission) throws IOException {
		final String filePathName = Utils.getFullPath(remoteWorkingDir, file.getName());
		// Example: permission "755" and path "/pub/a.txt" send "SITE CHMOD 755 /pub/a.txt"; only a
		// 2xx reply gives true.
		return FTPReply.isPositiveCompletion(ftp.sendCommand(FTPCommand.SITE, "CHMOD "
				+ permission + ' ' + filePathName));

	}

	@Override
	public FTPFile stat(final FTPFile file, final String remoteWorkingDir) {
		// Lists the full path and returns the first entry, or null when the listing is empty.
		final FTPFile[] files = listFiles(Utils.getFullPath(remoteWorkingDir, file.getName()));
		if (files.length > 0) {
			return files[0];
		}
		return null;
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the exception leaves unwrapped; the RuntimeException return
		// type lets callers write throw sneakyThrow(e) so the compiler sees the path end.
		throw (T) thrown;
	}
}
