package com.zennorel;

import android.content.DialogInterface;

/**
 * classId 1: the cancel button cancels the dialog, so its OnCancelListener gives the answer.
 */
public final class Login$8 implements DialogInterface.OnClickListener {
    public final int classId;

    public Login$8(int classId) {
        this.classId = classId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // dismiss() would close the dialog without running its OnCancelListener.
        dialog.cancel();
    }
}
