/*
 * Posts transfer progress to a Handler every 500 ms on its own thread until interrupted, reading
 * its owner's live total and sessionTotal counters. FtpImpl.copyStreams starts one per transfer
 * with class id 0 and interrupts it when the transfer ends, aborts or fails. Ids 1 and above read
 * an SFtpImpl's counters with the same formulas. Each message, of what 8, carries bytes read,
 * rate, file size, ETA and elapsed seconds.
 */
package com.zennorel.ftp;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.zennorel.FTPClient;

/**
 * Periodically posts transfer progress. A class id of 0 reads the counters of
 * an {@link FtpImpl}, any other id those of an {@link SFtpImpl}.
 */
public final class StatsThread extends Thread {

    /**
     * The owner must be of the class that classId selects, or the cast in run throws
     * ClassCastException.
     */
    public final int classId;
    public final FTPClient owner;
    /**
     * Uptime in milliseconds when the transfer began, on the same clock that run reads.
     */
    public final long start;
    public final Handler progressHandler;
    public final long transferFileSize;

    public StatsThread(FTPClient owner, long start, Handler progressHandler, long transferFileSize, int classId) {
        super("Stats");
        this.classId = classId;
        this.owner = owner;
        this.start = start;
        this.progressHandler = progressHandler;
        this.transferFileSize = transferFileSize;
    }

    @Override
    public void run() {
        // Each case loops until it returns, so no case falls into the next.
        switch (this.classId) {
            case 0:
                FtpImpl ftpImpl = (FtpImpl) this.owner;
                while (true) {
                    try {
                        // An interrupt during the sleep ends the thread here; one arriving later
                        // is caught by the isInterrupted check below.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.i("foo", "Stats thread interrupted.");
                        return;
                    }
                    float secondsElapsed = (SystemClock.uptimeMillis()
                            - this.start) / 1000.0f;
                    // The rate uses sessionTotal, so resumed bytes are not counted; example:
                    // 2,000,000 bytes in 10 s gives about 195.3 KB/s.
                    double kbPerSecond = ftpImpl.sessionTotal / 1024.0 / secondsElapsed;
                    Message progressMsg = this.progressHandler.obtainMessage(8);
                    progressMsg.getData().putLong("bytesRead", ftpImpl.total); //$NON-NLS-1$
                    progressMsg.getData().putDouble("kbps", kbPerSecond); //$NON-NLS-1$
                    progressMsg.getData().putLong("filesize", this.transferFileSize); //$NON-NLS-1$
                    // ETA is seconds per byte so far times bytes left: 10 s for 2,000,000 bytes
                    // with 8,000,000 left gives 40 s; a zero sessionTotal gives 0 rather than
                    // dividing by zero.
                    progressMsg.getData().putLong("eta",
                            ftpImpl.sessionTotal == 0 ? 0
                                    : (long) (secondsElapsed / ftpImpl.sessionTotal * (this.transferFileSize - ftpImpl.total))); //$NON-NLS-1$
                    progressMsg.getData().putLong("elapsed", (long) secondsElapsed); //$NON-NLS-1$
                    // A tick computed after the interrupt is dropped instead of being sent.
                    if (isInterrupted()) {
                        return;
                    } else {
                        this.progressHandler.sendMessage(progressMsg);
                    }
                    
                }
            // Same computation as case 0, reading an SFtpImpl owner.
            case 1:
                SFtpImpl downloadSftp = (SFtpImpl) this.owner;
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.i("foo", "Stats thread interrupted.");
                        return;
                    }
                    float secondsElapsed = (SystemClock.uptimeMillis()
                            - this.start) / 1000.0f;
                    double kbPerSecond = downloadSftp.sessionTotal / 1024.0 / secondsElapsed;
                    Message progressMsg = this.progressHandler.obtainMessage(8);
                    progressMsg.getData().putLong("bytesRead", downloadSftp.total); //$NON-NLS-1$
                    progressMsg.getData().putDouble("kbps", kbPerSecond); //$NON-NLS-1$
                    progressMsg.getData().putLong("filesize", this.transferFileSize); //$NON-NLS-1$
                    progressMsg.getData().putLong("eta",
                            downloadSftp.sessionTotal == 0 ? 0
                                    : (long) (secondsElapsed / downloadSftp.sessionTotal * (this.transferFileSize - downloadSftp.total))); //$NON-NLS-1$
                    progressMsg.getData().putLong("elapsed", (long) secondsElapsed); //$NON-NLS-1$
                    if (isInterrupted()) {
                        return;
                    } else {
                        this.progressHandler.sendMessage(progressMsg);
                    }

                }
            // Every other id also reads an SFtpImpl owner, with the same computation.
            default:
                SFtpImpl uploadSftp = (SFtpImpl) this.owner;
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.i("foo", "Stats thread interrupted.");
                        return;
                    }
                    float secondsElapsed = (SystemClock.uptimeMillis()
                            - this.start) / 1000.0f;
                    double kbPerSecond = uploadSftp.sessionTotal / 1024.0 / secondsElapsed;
                    Message progressMsg = this.progressHandler.obtainMessage(8);
                    progressMsg.getData().putLong("bytesRead", uploadSftp.total); //$NON-NLS-1$
                    progressMsg.getData().putDouble("kbps", kbPerSecond); //$NON-NLS-1$
                    progressMsg.getData().putLong("filesize", this.transferFileSize); //$NON-NLS-1$
                    progressMsg.getData().putLong("eta",
                            uploadSftp.sessionTotal == 0 ? 0
                                    : (long) (secondsElapsed / uploadSftp.sessionTotal * (this.transferFileSize - uploadSftp.total))); //$NON-NLS-1$
                    progressMsg.getData().putLong("elapsed", (long) secondsElapsed); //$NON-NLS-1$
                    if (isInterrupted()) {
                        return;
                    } else {
                        this.progressHandler.sendMessage(progressMsg);
                    }

                }
                }
    }
}
