package com.zennorel;

import android.content.DialogInterface;
import android.content.Intent;

import com.zennorel.ftp.SFtpImpl$1;

/**
 * Buttons, by classId: 1 asks for write access to the SD card, 3 closes Profile's browse dialog,
 * 4 deletes the checked remote files, 6 cancels a keyboard-interactive prompt.
 */
public final class Login$15 implements DialogInterface.OnClickListener {
    public final int classId;
    public final Object this$0;

    public Login$15(Object owner, int classId) {
        this.classId = classId;
        this.this$0 = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any classId other than 1, 3 and 4 takes the prompt branch, so the owner must then be the
        // prompt.
        switch (classId) {
            case 1:
                // LocalFileChooser.onActivityResult takes request code 1 and keeps the grant.
                ((LocalFileChooser$7) this$0).chooser.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
                return;
            case 3:
                ((Profile) this$0).browse.dismiss();
                return;
            case 4: {
                RemoteFileChooser chooser = (RemoteFileChooser) this$0;
                // The checked rows are read when the button is pressed, not when the dialog was
                // built.
                RemoteFileChooser._$$Nest$mdeleteFiles(chooser, chooser.getCheckedItems());
                return;
            }
            default: {
                // No answers: the waiting SSH thread wakes to an empty reply.
                SFtpImpl$1 prompt = (SFtpImpl$1) this$0;
                // notifyAll needs the lock's monitor; without it the call throws
                // IllegalMonitorStateException.
                synchronized (prompt.val$lock) {
                    prompt.val$lock.notifyAll();
                }
            }
        }
    }
}
