/*
 * A cancel listener shared by three kinds of owner, chosen by classId. With 0 it appends SKIP to
 * the owner's StringBuffer, dismisses the dialog and wakes waiters on the owner's lock. With 1 it
 * clears HostVerifier.allow and wakes threads waiting on the verifier. Any other id dismisses the
 * dialog and wakes waiters on an SFtpImpl$1 lock. The owner's runtime type must match classId, or
 * the cast throws ClassCastException.
 */
package com.zennorel.ftp;

import android.content.DialogInterface;

public final class Ftp$1$3 implements DialogInterface.OnCancelListener {
    public final int classId;
    public final Runnable this$1;

    public Ftp$1$3(Runnable owner, int classId) {
        this.classId = classId;
        this$1 = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (classId) {
            case 0:
                {
                    ((StringBuffer) ((Ftp$1) this$1).val$actionString).append("SKIP");
                    dialog.dismiss();
                    synchronized (((Ftp$1) this$1).val$lock) {
                        ((Ftp$1) this$1).val$lock.notifyAll();
                    }
                    return;
                }
            case 1:
                {
                    HostVerifier verifier = ((HostVerifier$1) this$1).this$0;
                    // allow is cleared before notifying, so a thread woken on the verifier reads
                    // the refusal rather than a stale value.
                    verifier.allow = false;
                    synchronized (verifier) {
                        ((HostVerifier$1) this$1).this$0.notifyAll();
                    }
                    return;
                }
            default:
                dialog.dismiss();
                synchronized (((SFtpImpl$1) this$1).val$lock) {
                    ((SFtpImpl$1) this$1).val$lock.notifyAll();
                }
                return;
        }
    }
}
