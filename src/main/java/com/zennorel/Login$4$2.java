package com.zennorel;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

/**
 * classId 2 (LocalFileChooser) and 3 (RemoteFileChooser): takes the reused properties view out of
 * the closed dialog, so that the next properties dialog can hold it.
 */
public final class Login$4$2 implements DialogInterface.OnDismissListener {
    public final int classId;
    public final Object this$0;

    public Login$4$2(Object owner, int classId) {
        this.classId = classId;
        this.this$0 = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Any classId other than 2 is treated as a RemoteFileChooser.
        View view = classId == 2 ? ((LocalFileChooser) this$0).filePropsView : ((RemoteFileChooser) this$0).filePropsView;
        // A view can have only one parent; adding it to the next dialog while still attached would
        // throw IllegalStateException.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }
}
