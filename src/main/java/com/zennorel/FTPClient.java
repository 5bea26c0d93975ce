package com.zennorel;

import android.os.Handler;

import com.zennorel.ftp.Ftp$1;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * The session that the choosers drive, over FTP(S) in FtpImpl or SFTP in SFtpImpl. File-exist
 * action codes: 1 overwrite, 2 overwrite if the source is newer, 3 overwrite if the sizes differ,
 * 5 resume, 6 skip, 7 rename, 8 ask.
 */
public abstract class FTPClient {
	/**
	 * R.array.fe_actions_values by code: the index of a value is its code.
	 */
	public static final List FE_ACTIONS = Arrays.asList("", "OVERWRITE", "OVERWRITE_IF_NEWER",
			"OVERWRITE_IF_SIZE_DIFFERS", "", "RESUME", "SKIP", "RENAME", "ASK");

	/**
	 * Implementations stop the transfer in progress.
	 */
	public abstract void abort();

	public abstract void addProtocolCommandListener(AbstractFileChooser listener);

	public abstract boolean changeRemoteDirectory(String path) throws IOException;

	public abstract void close();

	/**
	 * By default disconnecting is just closing; an implementation may override it to log out
	 * first.
	 */
	public void disconnect() throws IOException {
		close();
	}

	public abstract boolean deleteFile(String path) throws IOException;

	public abstract boolean get(FTPFile file, File localDir, String remoteDir, ProgressHandler handler) throws IOException;

	public abstract String getAddress();

	public abstract String getWorkingDirectory() throws IOException;

	public abstract boolean isConnected(String currentDir);

	public abstract FTPFile[] listFiles() throws IOException;

	public abstract FTPFile[] listFiles(String path) throws IOException;

	public abstract boolean makeDirectory(String path) throws IOException;

	public abstract boolean put(File file, File localDir, String remoteDir, ProgressHandler handler) throws IOException;

	public abstract boolean removeDirectory(String path) throws IOException;

	public abstract boolean rename(String from, String to) throws IOException;

	public abstract boolean setPermissions(String remoteDir, FTPFile file, String permissions) throws IOException;

	public abstract FTPFile stat(FTPFile file, String remoteDir) throws IOException;

	/**
	 * Asks the user on the main thread, over the chooser behind the handler, and blocks this
	 * worker thread until the answer is written.
	 */
	public final int getFileExistAction(Handler handler) {
		// The posted runnable writes the user's choice here; this thread reads it once it wakes.
		StringBuffer action = new StringBuffer();
		Object lock = new Object();
		// The lock is held from before the post until wait releases it, so a notify taken under
		// this lock on the main thread cannot come before the wait starts.
		synchronized (lock) {
			Login.HANDLER.post(new Ftp$1(this, ((ProgressHandler) handler).chooser, action, lock, 0));
			try {
				// Never call this on the main thread: it would block the very thread that has to
				// show the prompt, and nothing would wake it.
				lock.wait();
			} catch (InterruptedException e) {}
		}
		// A value not in FE_ACTIONS gives -1, which shouldOverwrite treats as no overwrite.
		return FE_ACTIONS.indexOf(action.toString());
	}

	/**
	 * Resume (5) counts as overwrite because it writes into the existing target. Equal times under
	 * 2 (say 1000 and 1000) and equal sizes under 3 give false. 6, 7, 8 and unknown codes never
	 * overwrite here.
	 */
	public static boolean shouldOverwrite(int action, long sourceSize, long targetSize, long sourceModified, long targetModified) {
		switch (action) {
			case 1:
			case 5:
				return true;
			case 2:
				return sourceModified > targetModified;
			case 3:
				return sourceSize != targetSize;
			default:
				return false;
		}
	}
}
