/*
 * Handles the OK buttons of the chooser and prompt dialogs. classId picks the action, and
 * val$value carries that action's input: a file, a list of files, the name field, or the array of
 * response fields. The delete cases wrap a single file in the list that the delete helpers take.
 */
package com.zennorel;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.zennorel.ftp.SFtpImpl$1;
import com.zennorel.trial.R;

import java.io.File;
import java.util.ArrayList;

/**
 * OK buttons, by classId: 1 delete one local file, 2 delete the checked local files, 3 make a
 * local directory, 5 delete one remote file, 7 answer a keyboard-interactive prompt.
 */
public final class Login$5 implements DialogInterface.OnClickListener {
    public final int classId;
    public final Object this$0;
    public final Object val$value;

    public Login$5(int classId, Object owner, Object value) {
        this.classId = classId;
        this.this$0 = owner;
        this.val$value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only cases 1 and 5 fill this list; each puts its single file in it.
        ArrayList files = new ArrayList();
        switch (classId) {
            case 1:
                files.add(val$value);
                LocalFileChooser.deleteFiles((LocalFileChooser) this$0, files);
                return;
            case 2:
                LocalFileChooser.deleteFiles((LocalFileChooser) this$0, (ArrayList) val$value);
                return;
            case 3: {
                LocalFileChooser chooser = (LocalFileChooser) this$0;
                String name = ((EditText) val$value).getText().toString();
                // An empty name is rejected first, because new File(CURRENT_DIR, "") would point
                // at the current directory itself.
                if (name.length() == 0) {
                    Toast.makeText(chooser, R.string.message_mkdir_empty_name, Toast.LENGTH_LONG).show();
                    return;
                }
                // mkdir returns false if the name already exists or cannot be created; the toast
                // reports either case as a failure.
                boolean success = new File(LocalFileChooser.CURRENT_DIR, name).mkdir();
                Toast.makeText(chooser, chooser.getString(success ? R.string.message_mkdir_success : R.string.message_mkdir_failed, name), Toast.LENGTH_LONG).show();
                // The list is reloaded only when the directory was made.
                if (success)
                    chooser.displayFiles(null, false);
                return;
            }
            case 5:
                files.add(val$value);
                RemoteFileChooser._$$Nest$mdeleteFiles((RemoteFileChooser) this$0, files);
                return;
            default: {
                // The answers go in prompt order; the SSH thread waiting on the lock reads them.
                SFtpImpl$1 prompt = (SFtpImpl$1) this$0;
                EditText[] responses = (EditText[]) val$value;
                for (int i = 0; i < responses.length; i++)
                    prompt.val$replies.add(responses[i].getText().toString());
                // The lock is notified only after every reply is added, so the woken thread sees
                // the full list.
                synchronized (prompt.val$lock) {
                    prompt.val$lock.notifyAll();
                }
            }
        }
    }
}
