/*
 * Runnable posted to a chooser's handler. Id 0 calls adjustScroll and is posted from onResume with
 * a 500 ms delay. Any other id shows the alert built from the write_to_sdcard strings and is
 * posted from checkLollipopSdCardSituation.
 */
package com.zennorel;

import android.app.AlertDialog;

import com.zennorel.trial.R;

public final class LocalFileChooser$7 implements Runnable {
    
    public final int classId;
    public final LocalFileChooser chooser;

    public LocalFileChooser$7(LocalFileChooser chooser, int i){
        this.classId = i;
        this.chooser = chooser;
    }

	@Override
	public final void run() {
        switch (classId) {
            case 0:
                chooser.adjustScroll();
                return;
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(chooser).setTitle(R.string.write_to_sdcard_title)
                        .setMessage(R.string.write_to_sdcard_text);
                // The OK button's listener is a Login$15 built from this runnable with id 1.
                builder.setPositiveButton(R.string.button_ok, new Login$15(this, 1));
                builder.show();
                return;
        }
    }
}
