/*
 * Finishes a background file operation on the UI thread. It dismisses the progress dialog, shows a
 * success or failure toast and, on success, reloads the affected listing. The classId decides
 * which operation and how owner is read: 0 a local delete, 1 a remote rename posted by Ftp$1, 2 a
 * remote delete, and any other value a remote directory creation. Each case takes its chooser and
 * dialog from fields of the task that posted it.
 */
package com.zennorel;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.zennorel.ftp.Ftp$1;
import com.zennorel.trial.R;
import com.zennorel.utils.Pair;
import com.zennorel.utils.Utils;

import org.apache.commons.net.ftp.FTPFile;

public final class LocalFileChooser$9$1 implements Runnable {
    
    public final int classId;
    public final Runnable owner;
    /**
     * Result computed by the posting task; it picks the toast text and decides whether to reload.
     */
    public final boolean success;

    public LocalFileChooser$9$1(Runnable owner, boolean success, int i){
        this.classId = i;
        this.owner = owner;
        this.success = success;
    }

	@Override
	public final void run() {
        switch (classId) {
            case 0:
                // Posted by LocalFileChooser$9 id 0, whose owner is the local chooser and whose
                // dialog is the delete progress dialog.
                LocalFileChooser$9 task = (LocalFileChooser$9) owner;
                LocalFileChooser chooser = (LocalFileChooser) task.owner;
                ((ProgressDialog) task.dialog).dismiss();
                String msgText = success ? chooser.getString(R.string.message_deleting_file_success) : chooser.getString(R.string.message_deleting_file_failed);
                Toast.makeText(chooser, msgText, Toast.LENGTH_LONG).show();
                if (success) {
                    // displayFiles saves the current position under CURRENT_DIR before reloading
                    // and then scrolls to the top, so reading that entry back keeps the list where
                    // it was.
                    chooser.displayFiles(null, false);
                    Pair p = (Pair) chooser.scrollPositions.get(LocalFileChooser.CURRENT_DIR);
                    if (p != null)
                        chooser.getListView().setSelectionFromTop(p.first, p.second);
                }
                return;
            case 1:
                // The progress dialog comes from the field named val$ctx, the chooser from this$0,
                // and the text for the message from val$actionString.
                Ftp$1 renameTask = (Ftp$1) owner;
                String actionString = (String) renameTask.val$actionString;
                RemoteFileChooser remoteChooser = (RemoteFileChooser) renameTask.this$0;
                ProgressDialog remoteDialog = (ProgressDialog) renameTask.val$ctx;
                // A dialog that is no longer showing is not dismissed again.
                if (remoteDialog.isShowing())
                    remoteDialog.dismiss();
                String renameMsg = success ? remoteChooser.getString(R.string.message_renaming_file_success, actionString) : remoteChooser.getString(R.string.message_renaming_file_failed, actionString);
                Toast.makeText(remoteChooser, renameMsg, Toast.LENGTH_LONG).show();
                if (success) {
                    // The remote listing is rebuilt from the current remote path, wrapped as an
                    // FTPFile.
                    FTPFile remoteDir = Utils.makeFTPFile(RemoteFileChooser.CURRENT_DIR);
                    remoteChooser.displayFiles(remoteDir);
                }
                return;
            case 2:
                task = (LocalFileChooser$9) owner;
                remoteChooser = (RemoteFileChooser) task.owner;
                remoteDialog = (ProgressDialog) task.dialog;
                if (remoteDialog.isShowing())
                    remoteDialog.dismiss();
                String remoteMsg = success ? remoteChooser.getString(R.string.message_deleting_file_success) : remoteChooser.getString(R.string.message_deleting_file_failed);
                Toast.makeText(remoteChooser, remoteMsg, Toast.LENGTH_LONG).show();
                if (success) {
                    FTPFile remoteDir = Utils.makeFTPFile(RemoteFileChooser.CURRENT_DIR);
                    remoteChooser.displayFiles(remoteDir);
                }
                return;
            default:
                task = (LocalFileChooser$9) owner;
                // For directory creation, the task's files field holds the new directory name,
                // which fills the toast text.
                String filename = (String) task.files;
                remoteChooser = (RemoteFileChooser) task.owner;
                remoteDialog = (ProgressDialog) task.dialog;
                if (remoteDialog.isShowing())
                    remoteDialog.dismiss();
                remoteMsg = success ? remoteChooser.getString(R.string.message_mkdir_success, filename) : remoteChooser.getString(R.string.message_mkdir_failed, filename);
                Toast.makeText(remoteChooser, remoteMsg, Toast.LENGTH_LONG).show();
                if (success) {
                    FTPFile remoteDir = Utils.makeFTPFile(RemoteFileChooser.CURRENT_DIR);
                    remoteChooser.displayFiles(remoteDir);
                }
        }
	}
}
