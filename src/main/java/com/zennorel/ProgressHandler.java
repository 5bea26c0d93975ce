/*
 * Applies progress messages, keyed by msg.what, to the progress dialog views stored in the
 * chooser, on the handler's thread. Code 9 starts a file and resets the bar, 8 reports bytes,
 * speed and times, and 2, 4, 6 and 10 are end states that each set their own title and turn the
 * button into an enabled OK. Codes 7, 11 and 12 dismiss, hide or show the dialog, and 13 marks the
 * current file as skipped. formatEta and formatElapsed turn second counts into the labels.
 */
package com.zennorel;

import android.os.Handler;
import android.os.Message;

import com.zennorel.trial.R;

import java.text.NumberFormat;

public final class ProgressHandler extends Handler {

    public final AbstractFileChooser chooser;

    ProgressHandler(AbstractFileChooser chooser) {
        this.chooser = chooser;
    }

    public final void handleMessage(Message msg) {
        String fileName;
        long filesize;
        long transferred;
        long eta;
        long elapsed;
        NumberFormat formatter = chooser.formatter;

        switch (msg.what) {
            case 7:
                try {
                    // Any exception raised while dismissing is ignored.
                    chooser.progressDialog.dismiss();
                } catch (Exception ignored) {
                }

                break;
            case 11:
                chooser.progressDialog.hide();

                break;
            case 12:
                chooser.progressDialog.show();

                break;
            case 4:
                chooser.progressButton.setEnabled(true);
                chooser.progressButton.setText(R.string.button_ok);
                chooser.progressDialog.setTitle(R.string.dialog_progress_transfer_abort_success);

                break;
            case 2:
                chooser.progressButton.setEnabled(true);
                chooser.progressButton.setText(R.string.button_ok);
                chooser.progressDialog.setTitle(R.string.dialog_progress_transfer_complete);
                // On completion both bars are filled to their maximum, whatever the last byte
                // count was.
                chooser.progressBar.setSecondaryProgress(chooser.progressBar.getMax());
                chooser.progressBar.setProgress(chooser.progressBar.getMax());
                chooser.percentage.setText("100%");

                break;
            case 10:
                chooser.progressButton.setEnabled(true);
                chooser.progressButton.setText(R.string.button_ok);
                chooser.progressDialog.setTitle(R.string.dialog_progress_empty_directories);

                break;
            case 6:
                chooser.progressButton.setEnabled(true);
                chooser.progressButton.setText(R.string.button_ok);
                chooser.progressDialog.setTitle(R.string.dialog_progress_transfer_failed_title);
                chooser.filename.setText(R.string.dialog_progress_transfer_failed);

                break;
            case 9:
                filesize = msg.getData().getLong("filesize");
                // ProgressBar takes int values, so sizes above Integer.MAX_VALUE are divided by
                // 1000: 5,000,000,000 bytes gives a max of 5,000,000.
                long scale = filesize <= Integer.MAX_VALUE ? 1 : 1000;

                fileName = msg.getData().getString("filename");

                int totalFiles = msg.getData().getInt("totalfiles");
                int currentFile = msg.getData().getInt("currentfile");

                boolean download = msg.getData().getBoolean("download");

                chooser.progressIcon.setImageResource(download ? R.drawable.download : R.drawable.upload);
                chooser.progressDialog.setTitle(R.string.dialog_progress_transfer_status);
                chooser.progressButton.setText(R.string.button_cancel);
                chooser.progressButton.setEnabled(true);

                chooser.progressBar.setProgress(0);

                // The progress bar uses ints, so if it's a large file, scale it
                chooser.progressBar.setMax((int) (filesize / scale));

                // The secondary bar shows the place in a batch; a totalFiles of -1 leaves it
                // unchanged. With max 1000 and 4 files, file 3 gives 2 * (1000 / 4) = 500.
                if (currentFile == 1) {
                    chooser.progressBar.setSecondaryProgress(0);
                } else if (totalFiles > -1 && currentFile > 1)
                    chooser.progressBar.setSecondaryProgress(((currentFile - 1) * (chooser.progressBar.getMax() / totalFiles)));

                chooser.filename.setText(fileName);
                chooser.percentage.setText("0%");
                // Shows "3/4", or just "3" when the total is -1.
                chooser.status.setText("" + currentFile + (totalFiles > -1 ? ("/" + totalFiles) : ""));

                break;
            case 8:
                transferred = msg.getData().getLong("bytesRead");
                filesize = msg.getData().getLong("filesize");

                // A size of zero leaves the bar alone; the percentage below still divides, and 0
                // of 0 gives NaN, which the int cast turns into "0%".
                if (filesize > 0) {

                    long scaleFactor = filesize <= Integer.MAX_VALUE ? 1 : 1000;

                    // The same scale applies to max and progress, so 3,000,000,000 of
                    // 5,000,000,000 bytes becomes 3,000,000 of 5,000,000.
                    chooser.progressBar.setMax((int) (filesize / scaleFactor));
                    chooser.progressBar.setProgress((int) (transferred / scaleFactor));
                }

                chooser.percentage.setText(((int) (((double) transferred / filesize) * 100)) + "%");

                if (filesize > 1073741824L) {
                    chooser.complete.setText(formatter.format((double) transferred / 1073741824L) + " / " + formatter.format((double) filesize / 1073741824L) + " GB");
                } else if (filesize > 1048576L) {
                    chooser.complete.setText(formatter.format((double) transferred / 1048576L) + " / " + formatter.format((double) filesize / 1048576L) + " MB");
                } else if (filesize > 1024L) {
                    chooser.complete.setText((transferred / 1024L) + " / " + (filesize / 1024L) + " KB");
                } else {
                    chooser.complete.setText(transferred + " / " + filesize + " B");
                }

                // Speed updates only after 1 KiB has moved and kbps is positive; otherwise the
                // earlier text stays.
                if (transferred > 1024L) {
                    double kbs = msg.getData().getDouble("kbps");
                    if (kbs > 0)
                        chooser.speed.setText(formatter.format(kbs) + " KB/s");
                }

                eta = msg.getData().getLong("eta");

                // An eta or elapsed value of 0 blanks its label.
                chooser.eta.setText(eta == 0 ? "" : (chooser.getString(R.string.label_time_eta) + " " + formatEta(eta)));

                elapsed = msg.getData().getLong("elapsed");

                chooser.elapsed.setText(elapsed == 0 ? "" : (chooser.getString(R.string.label_time_elapsed) + " " + formatElapsed(elapsed)));

                break;
            case 13:
                // The skipped label is appended to whatever file name is already shown.
                chooser.filename.setText(chooser.filename.getText() + " " + chooser.getString(R.string.label_file_skipped));

                break;
        }
    }

    // Rough remaining time; short durations are shown in coarse steps
    private static String formatEta(long seconds) {
        // The seconds are split into hours, minutes within the hour, and seconds within the
        // minute.
        int hours = (int) (seconds / 3600);
        int minutes = (int) (seconds / 60 % 60);
        int secs = (int) (seconds % 60);

        // Leftover seconds above 30 round the minutes up: 119 s is 1m 59s and shows "~2m ".
        if (minutes > 0 && secs > 30) minutes++;
        // A minute rounded up to the full hour carries into the hours.
        if (minutes == 60) {
            minutes = 0;
            // 3599 s becomes 59m 59s, rounds to 60 minutes, and carries to "~1h 0m ", since
            // minutes print whenever hours are non-zero.
            hours++;
        }

        String h = hours == 0 ? "" : hours + "h ";
        String m = minutes == 0 && hours == 0 ? "" : minutes + "m ";
        String s = secs + "s ";

        // Once there is at least a minute, seconds are dropped and only hours and minutes are
        // shown.
        if (hours > 0 || minutes > 0) return "~" + h + m;

        // Under a minute, the seconds fall into buckets: 0 gives "0s", 7 gives "<10s", 45 gives
        // "<60s".
        if (secs < 1) return "0s";
        if (secs < 5) return "<5s";
        if (secs < 10) return "<10s";
        if (secs < 20) return "<20s";
        if (secs < 30) return "<30s";
        if (secs < 40) return "<40s";
        if (secs < 60) return "<60s";
        return "~" + h + m + s;
    }

    // Elapsed time with two-digit fields
    private static String formatElapsed(long seconds) {
        int hours = (int) (seconds / 3600);
        int minutes = (int) (seconds / 60 % 60);
        int secs = (int) (seconds % 60);

        // Each shown field is padded to two digits, and leading zero fields are left out: 5 s
        // gives "05s", 65 s gives "01m 05s", 3725 s gives "01h 02m 05s".
        String h = hours == 0 ? "" : hours < 10 ? "0" + hours + "h " : hours + "h ";
        String m = minutes == 0 && hours == 0 ? "" : minutes < 10 ? "0" + minutes + "m " : minutes + "m ";
        String s = secs < 10 ? "0" + secs + "s" : secs + "s";

        return h + m + s;
    }
}
