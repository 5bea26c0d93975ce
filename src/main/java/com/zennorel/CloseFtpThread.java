/*
 * Closes the chooser's FTP client off the UI thread and ignores any exception; onDestroy starts
 * it.
 */
package com.zennorel;

final class CloseFtpThread extends Thread {
    private final AbstractFileChooser chooser;

    CloseFtpThread(AbstractFileChooser chooser) {
        super();
        this.chooser = chooser;
    }

    public final void run() {
        try {
            chooser.ftp.close();
        } catch (Exception ignored) {
        }
    }
}
