/*
 * Serves as a shared click listener whose classId picks the behaviour. Id 0 treats the activity as
 * Main and submits the path bar text, just as the keyboard Go action does. Any other id treats the
 * activity as AbstractFileChooser and acts on its progress button.
 */
package com.zennorel;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.zennorel.trial.R;

public final class Main$2 implements View.OnClickListener {

    private final Activity activity;
    private final int classId;

    public Main$2(Activity activity, int id) {
        this.classId = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.classId) {

            case 0:
                Main activity = (Main) this.activity;
                Main.alertTitleChanged(activity, activity.barText.getText().toString());
                break;

            default:
                AbstractFileChooser chooser = (AbstractFileChooser) this.activity;
                // The button label is the state: while it reads the cancel string the FTP transfer
                // is aborted, and otherwise the dialog is closed and all of the app's
                // notifications are cleared.
                if (chooser.progressButton.getText().equals(chooser.getString(R.string.button_cancel))) {
                    chooser.ftp.abort();
                } else {
                    chooser.progressDialog.dismiss();
                    ((NotificationManager) chooser.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                }
        }
    }

}
