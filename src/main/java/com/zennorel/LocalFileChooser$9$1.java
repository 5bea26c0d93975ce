package com.zennorel;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.zennorel.ftp.Ftp$1;
import com.zennorel.trial.R;
import com.zennorel.utils.Pair;
import com.zennorel.utils.Utils;

import org.apache.commons.net.ftp.FTPFile;

/**
 * UI-thread completion for the worker tasks: classId 0 handles local delete, 1 remote rename, 2
 * remote delete, and 3 or above remote mkdir. owner must be the matching task type.
 */
public final class LocalFileChooser$9$1 implements Runnable {
    
    public final int classId;
    public final Runnable owner;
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
                LocalFileChooser$9 task = (LocalFileChooser$9) owner;
                LocalFileChooser chooser = (LocalFileChooser) task.owner;
                ProgressDialog dlg = (ProgressDialog) task.dialog;
                dlg.dismiss();
                String msgText = success ? chooser.getString(R.string.message_deleting_file_success) : chooser.getString(R.string.message_deleting_file_failed);
                Toast t = Toast.makeText(chooser, msgText, Toast.LENGTH_LONG);
                t.show();
                if (success) {
                    chooser.displayFiles(null, false);
                    // Restores the scroll position reset by displayFiles.
                    Pair p = (Pair) chooser.scrollPositions.get(LocalFileChooser.CURRENT_DIR);
                    if (p != null)
                        chooser.getListView().setSelectionFromTop(p.first, p.second);
                }
                return;
            case 1:
                Ftp$1 task2 = (Ftp$1) owner;
                String actionString = (String) task2.val$actionString;
                RemoteFileChooser chooser2 = (RemoteFileChooser) task2.this$0;
                ProgressDialog dlg2 = (ProgressDialog) task2.val$ctx;
                if (dlg2.isShowing())
                    dlg2.dismiss();
                String msgText2 = success ? chooser2.getString(R.string.message_renaming_file_success, actionString) : chooser2.getString(R.string.message_renaming_file_failed, actionString);
                Toast t2 = Toast.makeText(chooser2, msgText2, Toast.LENGTH_LONG);
                t2.show();
                if (success) {
                    FTPFile remoteDir = Utils.makeFTPFile(RemoteFileChooser.CURRENT_DIR);
                    chooser2.displayFiles(remoteDir);
                }
                return;
            case 2:
                task = (LocalFileChooser$9) owner;
                chooser2 = (RemoteFileChooser) task.owner;
                dlg2 = (ProgressDialog) task.dialog;
                if (dlg2.isShowing())
                    dlg2.dismiss();
                String msgText4 = success ? chooser2.getString(R.string.message_deleting_file_success) : chooser2.getString(R.string.message_deleting_file_failed);
                Toast t4 = Toast.makeText(chooser2, msgText4, Toast.LENGTH_LONG);
                t4.show();
                if (success) {
                    FTPFile remoteDir = Utils.makeFTPFile(RemoteFileChooser.CURRENT_DIR);
                    chooser2.displayFiles(remoteDir);
                }
                return;
            default:
                task = (LocalFileChooser$9) owner;
                // For mkdir the files field holds the new directory name.
                String filename = (String) task.files;
                chooser2 = (RemoteFileChooser) task.owner;
                dlg2 = (ProgressDialog) task.dialog;
                if (dlg2.isShowing())
                    dlg2.dismiss();
                msgText4 = success ? chooser2.getString(R.string.message_mkdir_success, filename) : chooser2.getString(R.string.message_mkdir_failed, filename);
                t4 = Toast.makeText(chooser2, msgText4, Toast.LENGTH_LONG);
                t4.show();
                if (success) {
                    FTPFile remoteDir = Utils.makeFTPFile(RemoteFileChooser.CURRENT_DIR);
                    chooser2.displayFiles(remoteDir);
                }
        }
	}
}
