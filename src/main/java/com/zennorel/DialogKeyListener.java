package com.zennorel;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zennorel.trial.R;

/**
 * Handles back on the progress dialog the same way as its button: it closes the
 * dialog once the transfer is done, and aborts otherwise.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
    DialogKeyListener(AbstractFileChooser chooser) {
        this.chooser = chooser;
    }

    private final AbstractFileChooser chooser;

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chooser.progressButton.getText().equals(chooser.getString(R.string.button_ok))) {
                chooser.progressDialog.dismiss();
                NotificationManager manager = (NotificationManager) chooser.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
            } else {
                // Unlike the button, this calls abort on the UI thread.
                chooser.ftp.abort();
            }
            return true;
        }
        return false;
    }
}
