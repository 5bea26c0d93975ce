/*
 * Background task that downloads a selection of remote FTP entries into a local folder, walking
 * directories recursively and reporting each file to the chooser's handler. run checks the
 * connection and holds the wake lock, plus the optional Wi-Fi lock, for the whole transfer. It
 * calls walkNdownload or download for each top-level entry and posts result steps back through the
 * handler. download routes a file through a cache folder when the target is on removable storage
 * reached via a permitted storage URI. The finally block hands every downloaded local file to a
 * media step.
 */
package com.zennorel;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.zennorel.ftp.FtpTransferInitiationException;
import com.zennorel.utils.Utils;
import com.zennorel.utils.sd.FileUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.io.Util;

public final class RemoteFileChooser$8 implements Runnable
{
	public final RemoteFileChooser this$0;
	public final FTPFile[] val$files;
	public final File val$localDirectory;
	public final Runnable val$callback;
	/**
	 * Counts files reported so far; run reads it to tell an empty download from a real one.
	 */
	public int currentFile;
	/**
	 * Starts as the selection size and becomes -1 when any selected entry is a directory, since
	 * nested files are not counted ahead of time.
	 */
	public int totalFiles;
	/**
	 * Local files that exist after a successful get; they are scanned for media in run's finally
	 * block.
	 */
	public final ArrayList downloadedFiles;
	/**
	 * Reset for each file, and true while that file goes through the cache folder. It is included
	 * in crash reports.
	 */
	public boolean documentStorageUsed;

	public RemoteFileChooser$8(RemoteFileChooser chooser, FTPFile[] files, File localDirectory, Runnable callback)
	{
		this.this$0 = chooser;
		this.val$files = files;
		this.val$localDirectory = localDirectory;
		this.val$callback = callback;
		this.currentFile = 0;
		this.totalFiles = files.length;
		this.downloadedFiles = new ArrayList();
		this.documentStorageUsed = false;
	}

	/**
	 * Accepts a name only if it is non-empty, not "." or "..", and holds no path separator,
	 * because File.getName drops everything up to the last one. E.g. "a/b" gives "b" and is
	 * rejected, so a remote name cannot place a file outside the local folder.
	 */
	private static boolean isPlainName(String name)
	{
		return name != null && name.length() > 0 && name.equals(".") == false && name.equals("..") == false
				&& new File(name).getName().equals(name);
	}

	public final boolean download(FTPFile file, File localDirectory, String remotePath) throws IOException
	{
		// An unusable name is skipped and counted as success, so the rest of the selection
		// continues.
		if (isPlainName(file.getName()) == false)
		{
			return true;
		}
		RemoteFileChooser chooser = this.this$0;
		// report progress for this file
		Message message = chooser.handler.obtainMessage(9);
		// Message 9 carries the name, the size, the total (-1 for folder selections) and the
		// 1-based index of this file.
		Bundle data = message.getData();
		data.putString("filename", file.getName());
		data.putLong("filesize", file.getSize());
		data.putInt("totalfiles", this.totalFiles);
		data.putInt("currentfile", ++this.currentFile);
		data.putBoolean("download", true);
		chooser.handler.sendMessage(message);
		File localFile = new File(localDirectory, file.getName());
		boolean removable;
		this.documentStorageUsed = false;
		AndroidApp app = (AndroidApp) chooser.getApplication();
		// If the removable check throws, the folder is treated as not removable and written
		// directly.
		try
		{
			removable = Environment.isExternalStorageRemovable(localDirectory);
		}
		catch (Exception e)
		{
			removable = false;
		}

		if (removable && app.getStoragePermittedUri() != null)
		{
			// removable storage is written through the storage framework:
			// download into a cache folder and copy the result over afterwards
			this.documentStorageUsed = true;

			if (chooser.cacheDir == null)
			{
				AndroidApp cacheContext = chooser.fileUtil.app;
				File cacheDir = null;
				// Searches the external cache dirs from the last one back and takes the first that
				// accepts a test file, otherwise the internal cache dir. The choice is kept in
				// chooser.cacheDir for later files.
				for (int i = cacheContext.getExternalCacheDirs().length - 1; i >= 0; --i)
				{
					File dir = cacheContext.getExternalCacheDirs()[i];
					if (FileUtil.isWritable(new File(dir, "tmp.file")))
					{
						cacheDir = dir;
						break;
					}
				}
				chooser.cacheDir = cacheDir == null ? cacheContext.getCacheDir() : cacheDir;
			}
			localDirectory = chooser.cacheDir;
			File tmpFile = new File(localDirectory, file.getName());
			// A leftover temporary copy is removed. An existing target is copied in first, so the
			// temporary file starts with the same content as the target.
			tmpFile.delete();
			if (localFile.exists() == true)
			{
				// start from the existing target file
				try (InputStream in = new FileInputStream(localFile); OutputStream out = new FileOutputStream(tmpFile))
				{
					Util.copyStream(in, out, 24576);
				}
			}
		}

		// With document storage, localDirectory now points at the cache folder, so the get writes
		// the temporary file.
		boolean downloaded = chooser.ftp.get(file, localDirectory, remotePath, chooser.handler);
		if (downloaded && this.documentStorageUsed)
		{
			File tmpFile = new File(localDirectory, file.getName());
			// A failed copy to the removable folder becomes an FtpTransferInitiationException,
			// which run reports separately. The temporary file is left in place in that case.
			if (chooser.fileUtil.copyFile(tmpFile, localFile) == false)
			{
				throw new FtpTransferInitiationException("Error writing file to SD card folder, " + localFile);
			}

			tmpFile.delete();
		}

		// Only files that really exist locally are passed to the media step.
		if (downloaded && localFile.exists())
		{
			this.downloadedFiles.add(localFile);
		}

		return downloaded;
	}

	public final boolean walkNdownload(FTPFile file, File localDirectory, String remotePath) throws IOException
	{
		// Nested symbolic links are skipped as success; run sends top-level links straight to
		// download instead.
		if (file.isSymbolicLink())
		{
			return true;
		}
		else if (file.isDirectory())
		{
			if (isPlainName(file.getName()) == false)
			{
				return true;
			}
			File localDir = new File(localDirectory, file.getName());
			// An existing local folder is reused, since mkdir leaves it as it is.
			localDir.mkdir();
			// The root becomes an empty prefix so paths join with one slash: "/" with "pub" gives
			// "/pub", and "/pub" with "x" gives "/pub/x".
			String remoteDir = remotePath.equals("/") ? "" : remotePath;
			remoteDir = remoteDir + "/" + file.getName();
			FTPFile[] children = this.this$0.ftp.listFiles(remoteDir);

			for (int i = 0; i < children.length; ++i)
			{
				// The listing's own "." and ".." entries are skipped, and the first failed child
				// stops the whole walk.
				if (children[i].getName().equals(".") == false && children[i].getName().equals("..") == false && this.walkNdownload(children[i], localDir, remoteDir) == false)
				{
					return false;
				}
			}

			return true;
		}
		else
		{
			return this.download(file, localDirectory, remotePath);
		}
	}

	@Override
	public final void run()
	{
		RemoteFileChooser chooser = this.this$0;
		// Without a connection nothing is locked or downloaded: message 7 is sent and dialog 1 is
		// shown via RemoteFileChooser$8$1. This return comes before the try, so the finally block
		// does not run.
		if (chooser.ftp.isConnected(RemoteFileChooser.CURRENT_DIR) == false)
		{
			chooser.handler.sendMessage(chooser.handler.obtainMessage(7));
			chooser.handler.post(new RemoteFileChooser$8$1(this, 0));
			return;
		}

		try
		{
			// The locks are taken inside the try so that the finally block releases them on every
			// later outcome.
			chooser.wakeLock.acquire();
			if (chooser.wifiLock != null)
			{
				chooser.wifiLock.acquire();
			}

			// with folders in the selection the total file count is unknown
			for (int i = 0; i < this.val$files.length; ++i)
			{
				// Any directory switches the total to -1.
				if (this.val$files[i].isDirectory())
				{
					this.totalFiles = -1;
					break;
				}
			}

			for (int i = 0; i < this.val$files.length; ++i)
			{
				boolean ok;
				// Top-level symbolic links are downloaded as files, where walkNdownload would skip
				// them.
				if (this.val$files[i].isSymbolicLink())
				{
					ok = this.download(this.val$files[i], this.val$localDirectory, RemoteFileChooser.CURRENT_DIR);
				}
				else
				{
					ok = this.walkNdownload(this.val$files[i], this.val$localDirectory, RemoteFileChooser.CURRENT_DIR);
				}

				// A false result posts LocalFileChooser$8$2 with classId 2 and stops; the finally
				// block still runs.
				if (ok == false)
				{
					chooser.handler.post(new LocalFileChooser$8$2(2));
					return;
				}
			}

			// currentFile stays 0 when nothing passed the name check, e.g. a selection of empty
			// folders. In that case message 10 is sent instead of the success message 2.
			if (this.currentFile <= 0)
			{
				chooser.handler.sendMessage(chooser.handler.obtainMessage(10));
			}
			else
			{
				chooser.handler.sendMessage(chooser.handler.obtainMessage(2));
				chooser.playNotification(null, null);

				// The callback runs here on the download thread, after message 7, not on the UI
				// thread.
				if (this.val$callback != null)
				{
					chooser.handler.sendMessage(chooser.handler.obtainMessage(7));
					this.val$callback.run();
				}
			}

			chooser.handler.post(new LocalFileChooser$8$2(3));
		}
		catch (FtpTransferInitiationException e)
		{
			// Each exception type gets its own handler message or posted step.
			// FileNotFoundException is caught before the broader IOException, and the first two
			// handlers also log a device report to Crashlytics.
			chooser.handler.sendMessage(chooser.handler.obtainMessage(6));
			String report = "Manufacturer " + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", OS Version: "
					+ Build.VERSION.RELEASE + ", App Version: " + Login.VERSION + ", SDCardUsed: "
					+ this.documentStorageUsed + ", Exception: " + Log.getStackTraceString(e);
			FirebaseCrashlytics.getInstance().log(report);
		}
		catch (FileNotFoundException e)
		{
			chooser.handler.sendMessage(chooser.handler.obtainMessage(7));
			chooser.handler.post(new RemoteFileChooser$8$1(this, 1));
			String report = "Manufacturer " + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", OS Version: "
					+ Build.VERSION.RELEASE + ", App Version: " + Login.VERSION + ", SDCardUsed: "
					+ this.documentStorageUsed + ", Exception: " + Log.getStackTraceString(e);
			FirebaseCrashlytics.getInstance().log(report);
		}
		catch (IOException e)
		{
			chooser.handler.sendMessage(chooser.handler.obtainMessage(7));
			chooser.handler.post(new Login$9$1(this, e, 20, false));
		}
		catch (Exception e)
		{
			chooser.handler.sendMessage(chooser.handler.obtainMessage(7));
			chooser.handler.post(new Login$9$1(this, e, 21, false));
		}
		finally
		{
			// Also runs after the early return on a failed entry and after any caught exception.
			chooser.wakeLock.release();
			if (chooser.wifiLock != null)
			{
				chooser.wifiLock.release();
			}

			// Utils.getMediaFiles filters the downloaded files, and its result goes to a Login$9$1
			// step with classId 22.
			HashSet mediaFiles = Utils.getMediaFiles((File[]) this.downloadedFiles.toArray(new File[0]));
			chooser.handler.post(new Login$9$1(this, mediaFiles, 22, false));
		}
	}
}
