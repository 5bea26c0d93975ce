/*
 * A Runnable whose classId selects one of four jobs, and with it how the four untyped fields are
 * cast. Case 0 shows a dialog for picking an action and returns at once. Its listeners then fill
 * the shared StringBuffer and notify the lock object. Case 1 stores worker progress inside a
 * database transaction and completes a SettableFuture. Cases 2 and the default make blocking
 * remote calls, a rename or a permission change. They report success, I/O failure or other failure
 * by posting runnables to the chooser's handler.
 */
package com.zennorel.ftp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.datastore.core.SimpleActor;
import androidx.room.RoomDatabase;
import androidx.work.Data;
import androidx.work.Logger$LogcatLogger;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.impl.model.WorkProgress;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkTagDao_Impl$1;
import androidx.work.impl.utils.WorkProgressUpdater;
import androidx.work.impl.utils.futures.SettableFuture;

import com.zennorel.LocalFileChooser$9$1;
import com.zennorel.Login$8;
import com.zennorel.RemoteFileChooser;
import com.zennorel.RemoteFileChooser$10$1;
import com.zennorel.RemoteFileChooser$9$1;
import com.zennorel.trial.R;
import com.zennorel.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.apache.commons.net.ftp.FTPFile;

public final class Ftp$1 implements Runnable {
    /**
     * Picks the branch in run(). The constructor's arguments must have the types that branch casts
     * to, or run() throws ClassCastException.
     */
    public final int classId;
    public final Object this$0;
    public final Object val$ctx;
    public final Object val$actionString;
    public final Object val$lock;

    public Ftp$1(Object owner, Object ctx, Object actionString, Object lock, int classId) {
        this.classId = classId;
        this.this$0 = owner;
        this.val$ctx = ctx;
        this.val$actionString = actionString;
        this.val$lock = lock;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                Context context = (Context) val$ctx;
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.label_fe_actions_title);
                    LayoutInflater layoutInflater =
                            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.fe_dialog, null);
                    builder.setView(layout);
                    CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox_save_fe_action);

                    Spinner spinner = (Spinner) layout.findViewById(R.id.fe_actions);
                    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // If the stored action is absent or was removed from the list, values.indexOf
                    // returns -1. That value is passed to setSelection unchanged.
                    String lastFeAction = defaultSharedPreferences.getString("lastFeAction", "");

                    final ArrayList<String> labels = new ArrayList<String>();
                    labels.addAll(Arrays.asList(context.getResources().getStringArray(R.array.fe_actions_labels)));
                    final ArrayList<String> values = new ArrayList<String>();
                    values.addAll(Arrays.asList(context.getResources().getStringArray(R.array.fe_actions_values)));
                    // ASK is removed from both lists at the same index, so they stay parallel.
                    // Ftp$1$1 depends on this when it turns a selected label back into a value.
                    int idx = values.indexOf("ASK");
                    values.remove(idx);
                    labels.remove(idx);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, labels);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    spinner.setSelection(values.indexOf(lastFeAction));

                    // The OK listener receives the same trimmed lists, so its label-to-value
                    // lookup matches what the spinner displays.
                    builder.setPositiveButton(R.string.button_ok,
                            new Ftp$1$1(this, values, labels, spinner, defaultSharedPreferences, checkBox));

                    builder.setNegativeButton(R.string.button_cancel, new Login$8(1));
                    // Cancel id 0 appends SKIP to the buffer and notifies the lock, so a waiter is
                    // released even when the dialog is dismissed without OK.
                    builder.setOnCancelListener(new Ftp$1$3(this, 0));

                    // show() does not block. The chosen action reaches the waiting thread only
                    // through the buffer and the lock notify done by the listeners.
                    builder.show();
                    return;
                }

            case 1:
                // In this case the lock field holds the future, ctx holds the work id,
                // actionString holds the progress Data and the owner is the updater.
                SettableFuture<Void> future = (SettableFuture<Void>) val$lock;
                UUID id = (UUID) val$ctx;
                Data progress = (Data) val$actionString;
                WorkProgressUpdater updater = (WorkProgressUpdater) this$0;
                String idString = id.toString();
                Logger$LogcatLogger.get().debug(WorkProgressUpdater.TAG, "Updating progress for " + id + " (" + progress + ")");
                // The outer transaction covers both the WorkSpec read and the progress insert. It
                // is marked successful only when no exception occurs, and endTransaction in
                // finally then commits or rolls back.
                updater.mWorkDatabase.beginTransaction();
                try
                {
                    WorkSpec workSpec = updater.mWorkDatabase.workSpecDao().getWorkSpec(idString);
                    // A missing WorkSpec means the work has already finished. The exception goes
                    // to the catch below and fails the future.
                    if (workSpec == null)
                        throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                    // state 2 is RUNNING
                    if (workSpec.state == 2) {
                        WorkProgress workProgress = new WorkProgress(idString, progress);
                        SimpleActor progressDao = updater.mWorkDatabase.workProgressDao();
                        // This inner transaction nests inside the outer one on the same database.
                        // Its own success flag and endTransaction must pair up, which the finally
                        // guarantees.
                        RoomDatabase database = (WorkDatabase_Impl) progressDao.scope;
                        database.assertNotSuspendingTransaction();
                        database.beginTransaction();
                        try {
                            ((WorkTagDao_Impl$1) progressDao.consumeMessage).insert(workProgress);
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                    else {
                        Logger$LogcatLogger.get().warning(WorkProgressUpdater.TAG, "Ignoring setProgressAsync(...). WorkSpec (" + idString + ") is not in a RUNNING state.");
                    }

                    // A non-running spec still completes the future normally after only a warning.
                    // Any throw before this line skips both set calls, so the catch sets the
                    // exception instead.
                    future.set(null);
                    updater.mWorkDatabase.setTransactionSuccessful();
                }
                catch (Throwable throwable)
                {
                    Logger$LogcatLogger.get().error(WorkProgressUpdater.TAG, "Error updating Worker progress", throwable);
                    future.setException(throwable);
                }
                finally {
                    updater.mWorkDatabase.endTransaction();
                }
                return;

            case 2:
                // rename a file or directory
                ProgressDialog progressDialog = (ProgressDialog) val$ctx;
                // Case 2 reads the progress dialog from ctx, the old name from actionString and
                // the new name from the lock field.
                RemoteFileChooser remoteFileChooser = (RemoteFileChooser) this$0;
                Handler handler = remoteFileChooser.handler;
                // When the connection is lost, the dialog is dismissed only if it is still
                // showing. Outcome 0 is posted and no rename is attempted.
                if (!remoteFileChooser.ftp.isConnected(RemoteFileChooser.CURRENT_DIR)) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    handler.post(new RemoteFileChooser$10$1(this, 0));
                    return;
                } else {
                    try {
                        // Both names are resolved against CURRENT_DIR, so the entry is renamed
                        // within the current directory.
                        boolean result = remoteFileChooser.ftp.rename(Utils.getFullPath(RemoteFileChooser.CURRENT_DIR, (String) val$actionString), Utils.getFullPath(RemoteFileChooser.CURRENT_DIR, (String) val$lock));
                        // The result is posted to the handler so that follow-up UI work runs on
                        // the handler's thread, not on this worker.
                        handler.post(new LocalFileChooser$9$1(this, result, 1));
                    } catch (IOException e2) {
                        handler.post(new RemoteFileChooser$10$1(this, 1));
                    } catch (Exception e3) {
                        handler.post(new RemoteFileChooser$10$1(this, 2));
                    }
                }
                return;

            default:
                // setting permissions case
                FTPFile file = (FTPFile) val$actionString;
                progressDialog = (ProgressDialog) val$ctx;
                remoteFileChooser = (RemoteFileChooser) this$0;
                handler = remoteFileChooser.handler;
                if (!remoteFileChooser.ftp.isConnected(RemoteFileChooser.CURRENT_DIR)) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    handler.post(new RemoteFileChooser$9$1(this, 0));
                    return;
                } else {
                    try {
                        boolean result = remoteFileChooser.ftp.setPermissions(RemoteFileChooser.CURRENT_DIR, file, (String) val$lock);
                        // The file is queried again only after a successful change, to get its
                        // updated attributes. On failure null is passed along with false.
                        final FTPFile newFtpFile = result ? remoteFileChooser.ftp.stat(file, RemoteFileChooser.CURRENT_DIR) : null;
                        handler.post(new SFtpImpl$2(this, newFtpFile, result));

                    } catch (IOException e2) {
                        // Mirrors case 2: I/O errors post outcome 1, and other exceptions post
                        // outcome 2 below.
                        handler.post(new RemoteFileChooser$9$1(this, 1));
                    } catch (Exception e3) {
                        handler.post(new RemoteFileChooser$9$1(this, 2));
                    }
                }
                return;
        }
    }
}
