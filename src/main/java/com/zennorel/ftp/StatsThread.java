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

    public final int classId;
    public final FTPClient owner;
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
        switch (this.classId) {
            case 0:
                FtpImpl this_FtpImpl = (FtpImpl) this.owner;
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.i("foo", "Stats thread interrupted.");
                        return;
                    }
                    float secondsElapsed = (SystemClock.uptimeMillis()
                            - this.start) / 1000.0f;
                    double bytesPerSecond = this_FtpImpl.sessionTotal / 1024.0 / secondsElapsed;
                    Message progressMsg = this.progressHandler.obtainMessage(8);
                    progressMsg.getData().putLong("bytesRead", this_FtpImpl.total); //$NON-NLS-1$
                    progressMsg.getData().putDouble("kbps", bytesPerSecond); //$NON-NLS-1$
                    progressMsg.getData().putLong("filesize", this.transferFileSize); //$NON-NLS-1$
                    progressMsg.getData().putLong("eta",
                            this_FtpImpl.sessionTotal == 0 ? 0
                                    : (long) (secondsElapsed / this_FtpImpl.sessionTotal * (this.transferFileSize - this_FtpImpl.total))); //$NON-NLS-1$
                    progressMsg.getData().putLong("elapsed", (long) secondsElapsed); //$NON-NLS-1$
                    if (isInterrupted()) {
                        return;
                    } else {
                        this.progressHandler.sendMessage(progressMsg);
                    }
                    
                }
            case 1:
                SFtpImpl this_SFtpImpl_2 = (SFtpImpl) this.owner;
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.i("foo", "Stats thread interrupted.");
                        return;
                    }
                    float secondsElapsed2 = (SystemClock.uptimeMillis()
                            - this.start) / 1000.0f;
                    double bytesPerSecond2 = this_SFtpImpl_2.sessionTotal / 1024.0 / secondsElapsed2;
                    Message progressMsg2 = this.progressHandler.obtainMessage(8);
                    progressMsg2.getData().putLong("bytesRead", this_SFtpImpl_2.total); //$NON-NLS-1$
                    progressMsg2.getData().putDouble("kbps", bytesPerSecond2); //$NON-NLS-1$
                    progressMsg2.getData().putLong("filesize", this.transferFileSize); //$NON-NLS-1$
                    progressMsg2.getData().putLong("eta",
                            this_SFtpImpl_2.sessionTotal == 0 ? 0
                                    : (long) (secondsElapsed2 / this_SFtpImpl_2.sessionTotal * (this.transferFileSize - this_SFtpImpl_2.total))); //$NON-NLS-1$
                    progressMsg2.getData().putLong("elapsed", (long) secondsElapsed2); //$NON-NLS-1$
                    if (isInterrupted()) {
                        return;
                    } else {
                        this.progressHandler.sendMessage(progressMsg2);
                    }

                }
            default:
                SFtpImpl this_SFtpImpl_3 = (SFtpImpl) this.owner;
                while (true) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.i("foo", "Stats thread interrupted.");
                        return;
                    }
                    float secondsElapsed3 = (SystemClock.uptimeMillis()
                            - this.start) / 1000.0f;
                    double bytesPerSecond3 = this_SFtpImpl_3.sessionTotal / 1024.0 / secondsElapsed3;
                    Message progressMsg3 = this.progressHandler.obtainMessage(8);
                    progressMsg3.getData().putLong("bytesRead", this_SFtpImpl_3.total); //$NON-NLS-1$
                    progressMsg3.getData().putDouble("kbps", bytesPerSecond3); //$NON-NLS-1$
                    progressMsg3.getData().putLong("filesize", this.transferFileSize); //$NON-NLS-1$
                    progressMsg3.getData().putLong("eta",
                            this_SFtpImpl_3.sessionTotal == 0 ? 0
                                    : (long) (secondsElapsed3 / this_SFtpImpl_3.sessionTotal * (this.transferFileSize - this_SFtpImpl_3.total))); //$NON-NLS-1$
                    progressMsg3.getData().putLong("elapsed", (long) secondsElapsed3); //$NON-NLS-1$
                    if (isInterrupted()) {
                        return;
                    } else {
                        this.progressHandler.sendMessage(progressMsg3);
                    }

                }
                }
    }
}
