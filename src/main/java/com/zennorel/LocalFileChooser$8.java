/*
 * Uploads selected local files and directories on a background thread and reports progress and
 * results through the chooser's handler. run checks the FTP connection first, then holds the wake
 * lock and the optional Wi-Fi lock while it calls walkNupload for each selected item. walkNupload
 * recreates directories on the server and sends one progress message per file before passing that
 * file to ftp.put. The recursive calls share currentFile and totalFiles to number those messages.
 * Once the transfer has started, the finally block releases the locks and posts a runnable that
 * refreshes the buttons.
 */
package com.zennorel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zennorel.ftp.FtpTransferInitiationException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class LocalFileChooser$8 implements Runnable {
    
    public final LocalFileChooser chooser;
    public final File[] files;
    /**
     * Scratch bundle that walkNupload refills for each file.
     */
    public final Bundle progressData;
    /**
     * Count of files started so far, which is also the 1-based index put in each progress message.
     */
    public int currentFile;
    /**
     * Starts as the number of selected items; run sets it to -1 if any item is a directory,
     * because the items then no longer equal the files sent.
     */
    public int totalFiles;

    public LocalFileChooser$8(LocalFileChooser chooser, File[] files){
        this.chooser = chooser;
        this.files = files;
        progressData = new Bundle();
        currentFile = 0;
        totalFiles = files.length;
    }

	@Override
	public final void run() {
        Handler handler = chooser.handler;
        // Without a connection nothing is sent. This return comes before the try block, so the
        // locks are neither taken nor released.
        if (!chooser.ftp.isConnected(RemoteFileChooser.CURRENT_DIR)) {
            handler.sendMessage(handler.obtainMessage(7));
            handler.post(new LocalFileChooser$8$1(this, 0));
            return;
        }
        try {
            chooser.wakeLock.acquire();
            if (chooser.wifiLock != null)
                chooser.wifiLock.acquire();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    totalFiles = -1;
                    break;
                }
            }
            for (int i = 0; i < files.length; i++) {
                // A false result from walkNupload stops the whole batch and reloads the remote
                // listing through id 0; the finally block still runs.
                if (!walkNupload(files[i], LocalFileChooser.CURRENT_DIR, RemoteFileChooser.CURRENT_DIR)) {
                    handler.post(new LocalFileChooser$8$2(0));
                    return;
                }
            }
            // currentFile stays 0 when only empty directories were selected; a different message
            // is then sent and no notification is played.
            if (currentFile > 0) {
                handler.sendMessage(handler.obtainMessage(2));
                chooser.playNotification(null, null);
            } else {
                handler.sendMessage(handler.obtainMessage(10));
            }
            // After a full run the remote listing is reloaded so the new files appear.
            handler.post(new LocalFileChooser$8$2(1));
        } catch (FtpTransferInitiationException e){
            handler.sendMessage(handler.obtainMessage(6));
        } catch (FileNotFoundException e) {
            handler.sendMessage(handler.obtainMessage(7));
            handler.post(new LocalFileChooser$8$1(this, 1));
        } catch (IOException e){
            handler.sendMessage(handler.obtainMessage(7));
            handler.post(new Login$9$1(this, e, 12, false));
        } catch (Exception e){
            handler.sendMessage(handler.obtainMessage(7));
            handler.post(new Login$9$1(this, e, 13, false));
        } finally {
            chooser.wakeLock.release();
            if (chooser.wifiLock != null)
                chooser.wifiLock.release();
            handler.post(new LocalFileChooser$8$1(this, 2));
        }
	}
        
    /**
     * Recursive walk. A directory is created on the server and then descended into; a file gets a
     * progress message and is uploaded. The walk returns false as soon as any put returns false,
     * and exceptions propagate to run.
     */
    public final boolean walkNupload(File source, File sourceParent, String parent) throws IOException {
        if (source.isDirectory()) {
            // Joins the paths without doubling the slash at the root: parent "/" with "pics" gives
            // "/pics", while "/a" gives "/a/pics".
            parent = (parent.equals("/") ? "" : parent) + "/" + source.getName();
            // The result of makeDirectory is not checked; the walk continues into the directory
            // either way.
            chooser.ftp.makeDirectory(parent);
            File[] files = source.listFiles();
            // listFiles returns null for an unreadable directory, which is reported as unreadable.
            if (files == null)
                throw new FileNotFoundException(source.getPath());
            for (int i = 0; i < files.length; i++) {
                if (!walkNupload(files[i], source, parent))
                    return false;
            }
        } else {
            // The same Bundle is reused for every file; each message gets its own copy, since the
            // UI thread may read it after the next file's values are written.
            progressData.putString("filename", source.getName());
            progressData.putLong("filesize", source.length());
            progressData.putInt("totalfiles", totalFiles);
            // The pre-increment numbers files from 1, so the third file uploaded sends currentfile
            // 3.
            progressData.putInt("currentfile", ++currentFile);
            progressData.putBoolean("download", false);
            ProgressHandler handler = chooser.handler;
            Message msg = handler.obtainMessage(9);
            msg.setData(new Bundle(progressData));
            handler.sendMessage(msg);
            return chooser.ftp.put(source, sourceParent, parent, handler);
        }
        return true;
    }
}
