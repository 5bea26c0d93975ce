/*
 * Runs on the main thread after a worker task ends, and turns its result into UI changes. Failure
 * cases show chooser dialog 1 or 2, picked by the lower or higher classId of each pair, and record
 * the exception with Crashlytics. A listing refills the remote adapter and restores the saved
 * scroll position. A downloaded file is opened through an ACTION_VIEW intent, and a set of
 * downloaded media is handed to the media scanner.
 */
package com.zennorel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.zennorel.utils.Pair;
import com.zennorel.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.net.ftp.FTPFile;

/**
 * UI follow-ups of the worker tasks, by classId: 12/13 an upload failed, 15 show a remote listing,
 * 16/17 the listing failed, 19 open a downloaded file, 20/21 a download failed, 22 scan the
 * downloaded media. value holds the exception, the listing, the file or the media files.
 */
public final class Login$9$1 implements Runnable {
    public final int classId;
    public final Object this$0;
    public final Object val$value;
    public final boolean val$flag;

    public Login$9$1(Object owner, Object value, int classId, boolean flag) {
        this.classId = classId;
        this.this$0 = owner;
        this.val$value = value;
        this.val$flag = flag;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 12:
            // For example, classId 12 shows dialog 1 and classId 13 shows dialog 2.
            case 13:
                ((LocalFileChooser$8) this$0).chooser.showDialog(classId == 12 ? 1 : 2);
                FirebaseCrashlytics.getInstance().recordException((Throwable) val$value);
                return;
            case 15: {
                LocalFileChooser$9 task = (LocalFileChooser$9) this$0;
                RemoteFileChooser chooser = (RemoteFileChooser) task.owner;
                ProgressDialog dialog = (ProgressDialog) task.dialog;
                // The progress dialog is dismissed only if it is still on screen.
                if (dialog.isShowing())
                    dialog.dismiss();
                // Old checked positions are cleared before the rows are replaced, so they cannot
                // apply to the new rows.
                chooser.getListView().clearChoices();
                chooser.fileAdapter.clear();
                // The go-up entry is always row 0, so the listed files start at index 1.
                chooser.fileAdapter.add(chooser.goUPFile);
                chooser.fileAdapter.addAll((ArrayList) val$value);
                chooser.fileAdapter.notifyDataSetChanged();
                chooser.updateButtons();
                // The saved position for the current directory is a Pair of first visible row and
                // pixel offset, passed to setSelectionFromTop; if nothing was saved, the list
                // stays at the top.
                Pair position = (Pair) chooser.scrollPositions.get(RemoteFileChooser.CURRENT_DIR);
                if (position != null)
                    chooser.getListView().setSelectionFromTop(position.first, position.second);
                return;
            }
            case 16:
            case 17: {
                LocalFileChooser$9 task = (LocalFileChooser$9) this$0;
                RemoteFileChooser chooser = (RemoteFileChooser) task.owner;
                ProgressDialog dialog = (ProgressDialog) task.dialog;
                if (dialog.isShowing())
                    dialog.dismiss();
                // No dialog is shown while the activity is finishing.
                if (!chooser.isFinishing())
                    chooser.showDialog(classId == 16 ? 1 : 2);
                FirebaseCrashlytics.getInstance().recordException((Throwable) val$value);
                return;
            }
            case 19: {
                RemoteFileChooser chooser = (RemoteFileChooser) this$0;
                // The downloaded copy sits in the chooser's tmpDir under the remote file's name.
                File file = new File(chooser.tmpDir, ((FTPFile) val$value).getName());
                MimeTypeMap map = MimeTypeMap.getSingleton();
                String ext = Utils.getExtension(file.getName()).toLowerCase();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), map.hasExtension(ext) ? map.getMimeTypeFromExtension(ext) : "*/*");
                try {
                    chooser.startActivity(intent);
                } catch (Throwable t) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
                return;
            }
            case 20:
            case 21:
                ((RemoteFileChooser$8) this$0).this$0.showDialog(classId == 20 ? 1 : 2);
                FirebaseCrashlytics.getInstance().recordException((Throwable) val$value);
                return;
            default: {
                HashSet files = (HashSet) val$value;
                // An empty set returns early, so the scanner is never called with no paths.
                if (files.isEmpty())
                    return;
                String[] paths = new String[files.size()];
                int i = 0;
                for (Object file : files)
                    paths[i++] = ((File) file).getAbsolutePath();
                // With null MIME types the scanner infers each type from the file itself, and with
                // a null callback nothing is notified when it ends.
                MediaScannerConnection.scanFile(((RemoteFileChooser$8) this$0).this$0, paths, null, null);
            }
        }
    }
}
