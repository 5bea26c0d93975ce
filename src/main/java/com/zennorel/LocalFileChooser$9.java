/*
 * Runs one of several background jobs chosen by classId, with owner, dialog and files as untyped
 * slots whose meaning depends on the job. Ids 0, 9, 10 and 11 serve the file choosers: local
 * delete, remote delete, remote directory creation and remote directory listing. Each of these
 * does its work and then posts a result runnable to the chooser's handler. Ids 1 to 8 forward work
 * for WorkManager and for static methods of the billing client's zzcw class. The default id sends
 * a Crashlytics report and then sleeps for a rate-limiting delay. The two delete overloads recurse
 * depth-first, one for local files and one for remote files.
 */
package com.zennorel;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.datastore.core.AtomicInt;
import androidx.work.ListenableWorker$Result;
import androidx.work.Logger$LogcatLogger;
import androidx.work.OneTimeWorkRequest$Builder;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkerWrapper;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.PackageManagerHelper;
import androidx.work.impl.utils.futures.SettableFuture;

import com.android.billingclient.api.zzcw;
import com.zennorel.utils.Utils;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.crashlytics.internal.common.AutoValue_CrashlyticsReportWithSessionId;
import com.google.firebase.crashlytics.internal.send.ReportQueue;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.net.ftp.FTPFile;

public final class LocalFileChooser$9 implements Runnable {
    
    public final int classId;
    /**
     * Holds the chooser for file jobs and the main target object for the others; each case in run
     * casts it as needed.
     */
    public Object owner;
    public Object dialog;
    public Object files;

	public LocalFileChooser$9(int i){
		this.classId = i;
	}

	/**
	 * Used by remote jobs; files carries whatever Serializable value the job needs, such as a
	 * list, a name or an FTPFile.
	 */
	public LocalFileChooser$9(RemoteFileChooser ref, ProgressDialog dialog, Serializable files, int i) {
		this.classId = i;
		this.owner = ref;
		this.dialog = dialog;
		this.files = files;
	}

    /**
     * Generic constructor; LocalFileChooser.deleteFiles calls it as (chooser, list, dialog, 0).
     */
    public LocalFileChooser$9(Object owner, Object files, Object dialog, int i){
        this.classId = i;
        this.owner = owner;
        this.files = files;
        this.dialog = dialog;
    }
    
    /**
     * The trailing boolean only tells this overload apart. It stores its arguments as files,
     * dialog, owner, which is a different order from the other four-argument constructor.
     */
    public LocalFileChooser$9(Object f, Object actionString, Object ctx, int i, boolean reordered){
        this.classId = i;
        this.files = f;
        this.dialog = actionString;
        this.owner = ctx;
    }

	/**
	 * Deletes depth-first so directories are empty before removal; it stops at the first child
	 * that fails. list() returns null for an unreadable directory, which then fails.
	 */
	public boolean delete(File file) {
        // This overload needs owner to be a LocalFileChooser.
        LocalFileChooser chooser = (LocalFileChooser) this.owner;
        if (file.isDirectory()){
            String children[] = file.list();
            if (children == null)
                return false;
            for (int i = 0; i < children.length; i++){
                if (!delete(new File(file, children[i])))
                    return false;
            }
        }
        // On removable storage with a granted tree URI, deletion goes through fileUtil first. If
        // that fails, or the storage check threw, plain File.delete is used.
        AndroidApp app = (AndroidApp) chooser.getApplication();
        boolean isRemovable = false;
        try {
            // This call throws for a path outside shared storage; the exception is swallowed and
            // the file is treated as not removable.
            isRemovable = Environment.isExternalStorageRemovable(file);
        } catch (Exception e) {}
        if (isRemovable && app.getStoragePermittedUri() != null) {
            if(chooser.fileUtil.deleteFile(file))
                return true;
        }
        return file.delete();
	}

    /**
     * Remote recursive delete. path is the parent directory, so the entry's own path is built
     * first, and a directory's children are removed before the directory itself.
     */
    public boolean delete(FTPFile file, String path) throws IOException {
        RemoteFileChooser chooser = (RemoteFileChooser) this.owner;
        // Same root-safe join as the upload: "/" with "x" gives "/x", and "/a" gives "/a/x".
        path = (path.equals("/") ? "" : path) + "/" + file.getName();
        if (file.isDirectory()) {
            FTPFile[] children = chooser.ftp.listFiles(path);
            for (int i = 0; i < children.length; i++) {
                // Server listings can include "." and "..", which have to be skipped or the
                // recursion would reach the directory itself or its parent.
                if (!children[i].getName().equals(".") &&  !children[i].getName().equals("..")){
                    // The children's results are not collected; only removeDirectory's result is
                    // returned for a directory.
                    delete(children[i], path);
                }
            }
            return chooser.ftp.removeDirectory(path);
        } else {
            return chooser.ftp.deleteFile(path);
        }
    }

	@Override
	public final void run() {
        boolean result = false;
        switch (classId) {
            case 0:
                try {
                    // files holds the checked File list passed in by deleteFiles.
                    ArrayList checkedFiles = (ArrayList) files;
                    int size = checkedFiles.size();
                    for (int i = 0; i < size; i++) {
                       File file = (File) checkedFiles.get(i);
                       // Success is reported only if every file went; an exception ends the loop
                       // as a failure.
                       result = delete(file) && (i == 0 || result);
                    }
                } catch (Exception e){
                    result = false;
                }
                ((LocalFileChooser) owner).handler.post(new LocalFileChooser$9$1(this, result, 0));
                return;
            case 1: {
                // Starts as true, so an interrupted or failed wait still passes true to
                // onExecuted.
                boolean needsReschedule = true;
                try {
                    // Blocks this thread until the future completes.
                    needsReschedule = (Boolean) ((SettableFuture) owner).get();
                } catch (InterruptedException | ExecutionException e) {}
                ((Processor) files).onExecuted((String) dialog, needsReschedule);
                return;
            }
            case 2: {
                WorkerWrapper job = (WorkerWrapper) owner;
                SettableFuture started = (SettableFuture) dialog;
                // Waits on the future in files before calling startWork; any throwable, including
                // one from that wait, is routed into started instead of escaping.
                try {
                    ((ListenableFuture) files).get();
                    Logger$LogcatLogger.get().debug(WorkerWrapper.TAG, "Starting work for " + job.mWorkSpec.workerClassName);
                    job.mInnerFuture = job.mWorker.startWork();
                    // Chaining the worker's future into started makes started complete when the
                    // worker does.
                    started.setFuture(job.mInnerFuture);
                } catch (Throwable t) {
                    started.setException(t);
                }
                return;
            }
            case 3: {
                WorkerWrapper job = (WorkerWrapper) owner;
                String workDescription = (String) dialog;
                try {
                    ListenableWorker$Result workResult = (ListenableWorker$Result) ((SettableFuture) files).get();
                    // A null result is logged as an error and leaves job.mResult unchanged.
                    if (workResult == null) {
                        Logger$LogcatLogger.get().error(WorkerWrapper.TAG, job.mWorkSpec.workerClassName + " returned a " + "null result. Treating it as a failure.");
                    } else {
                        Logger$LogcatLogger.get().debug(WorkerWrapper.TAG, String.format("%s returned a %s result.", job.mWorkSpec.workerClassName, workResult));
                        job.mResult = workResult;
                    }
                } catch (CancellationException e) {
                    Logger$LogcatLogger.get().info(WorkerWrapper.TAG, workDescription + " was cancelled", e);
                } catch (InterruptedException | ExecutionException e) {
                    Logger$LogcatLogger.get().error(WorkerWrapper.TAG, workDescription + " failed because it threw an exception/error", e);
                } finally {
                    job.onWorkFinished();
                }
                return;
            }
            case 4: {
                final BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) owner;
                Context context = (Context) dialog;
                Intent intent = (Intent) files;
                // finish runs in finally so the pending broadcast is released even if a step
                // throws.
                try {
                    // Each flag defaults to false, so a missing extra disables that proxy
                    // component.
                    final boolean batteryNotLowProxyEnabled = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    final boolean batteryChargingProxyEnabled = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    final boolean storageNotLowProxyEnabled = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    final boolean networkStateProxyEnabled = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    Logger$LogcatLogger.get().debug(ConstraintProxyUpdateReceiver.TAG, "Updating proxies: " + "BatteryNotLowProxy enabled (" + batteryNotLowProxyEnabled + "), " + "BatteryChargingProxy enabled (" + batteryChargingProxyEnabled + "), " + "StorageNotLowProxy (" + storageNotLowProxyEnabled + "), " + "NetworkStateProxy enabled (" + networkStateProxyEnabled + ")");
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxy$BatteryNotLowProxy.class, batteryNotLowProxyEnabled);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxy$BatteryChargingProxy.class, batteryChargingProxyEnabled);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxy$StorageNotLowProxy.class, storageNotLowProxyEnabled);
                    PackageManagerHelper.setComponentEnabled(context, ConstraintProxy$NetworkStateProxy.class, networkStateProxyEnabled);
                } finally {
                    pendingResult.finish();
                }
                return;
            }
            case 5: {
                WorkDatabase workDatabase = (WorkDatabase) files;
                // dialog holds the work spec id, used both for the lookup and as the map key.
                WorkSpec workSpec = workDatabase.workSpecDao().getWorkSpec((String) dialog);
                // Only specs that have constraints are tracked; others are left alone.
                if (workSpec != null && workSpec.hasConstraints()) {
                    SystemForegroundDispatcher dispatcher = (SystemForegroundDispatcher) owner;
                    // The map, the list and the tracker are updated together under the
                    // dispatcher's lock, so code holding that lock sees them in step.
                    synchronized (dispatcher.mLock) {
                        dispatcher.mWorkSpecById.put((String) dialog, workSpec);
                        dispatcher.mTrackedWorkSpecs.add(workSpec);
                        // The tracker receives the whole tracked list each time, replacing what it
                        // had.
                        dispatcher.mConstraintsTracker.replace(dispatcher.mTrackedWorkSpecs);
                    }
                }
                return;
            }
            case 6:
                ((WorkManagerImpl) files).mProcessor.startWork((String) dialog, (OneTimeWorkRequest$Builder) owner);
                return;
            case 7:
                zzcw.zzaw((zzcw) files, (AtomicInt) dialog, (Login$$ExternalSyntheticLambda1) owner);
                return;
            case 8:
                zzcw.zzau((zzcw) files, (Login$7) dialog, (Login$$ExternalSyntheticLambda1) owner);
                return;
            case 9: 
                ProgressDialog dlg = (ProgressDialog) dialog;
                RemoteFileChooser c = (RemoteFileChooser) owner;
                Handler handler = c.handler;
                // The connection is checked before any work; on failure the dialog is closed here
                // and the outcome is posted with id 0.
                if (!c.ftp.isConnected(RemoteFileChooser.CURRENT_DIR)) {
                    if (dlg.isShowing())
                        dlg.dismiss();
                    handler.post(new RemoteFileChooser$11$1(this, 0));
                    return;
                }
                try {
                    // files holds the selected FTPFile list; each entry is deleted relative to the
                    // current remote directory.
                    ArrayList list = (ArrayList) files;
                    int size = list.size();
                    for (int i = 0; i < size; i++) { 
                        FTPFile file = (FTPFile) list.get(i);
                        // As with local delete, success is reported only if every item went.
                        result = delete(file, RemoteFileChooser.CURRENT_DIR) && (i == 0 || result);
                    }
                    // Id 2 of LocalFileChooser$9$1 dismisses the dialog and reports the combined
                    // result on the UI thread.
                    handler.post(new LocalFileChooser$9$1(this, result, 2));
                } catch (IOException e) {
                    // I/O failures and other exceptions are posted with different ids.
                    handler.post(new RemoteFileChooser$11$1(this, 1));
                } catch (Exception e) {
                    handler.post(new RemoteFileChooser$11$1(this, 2));
                }
                return;
            case 10:
                dlg = (ProgressDialog) dialog;
                c = (RemoteFileChooser) owner;
                handler = c.handler;
                if (!c.ftp.isConnected(RemoteFileChooser.CURRENT_DIR)) {
                    if (dlg.isShowing())
                        dlg.dismiss();
                    handler.post(new RemoteFileChooser$12$1(this, 0));
                    return;
                }
                try {
                    // Builds the full path with the root-safe join: current "/" and name "docs"
                    // give "/docs", and "/a" gives "/a/docs".
                    result = c.ftp.makeDirectory((RemoteFileChooser.CURRENT_DIR.equals("/") ? "" : RemoteFileChooser.CURRENT_DIR) + "/" + ((String) files));
                    handler.post(new LocalFileChooser$9$1(this, result, 3));
                } catch (IOException e) {
                    handler.post(new RemoteFileChooser$12$1(this, 1));
                } catch (Exception e) {
                    handler.post(new RemoteFileChooser$12$1(this, 2));
                }
                return;
            case 11:
                // files holds the target directory, or null to list the working directory.
                FTPFile dir = (FTPFile) files;
                dlg = (ProgressDialog) dialog;
                c = (RemoteFileChooser) owner;
                HashMap cache = c.cache;
                LinkedList cursor = c.cursor;
                handler = c.handler;
                if (!c.ftp.isConnected(RemoteFileChooser.CURRENT_DIR)) {
                    if (dlg.isShowing())
                        dlg.dismiss();
                    handler.post(new RemoteFileChooser$13$1(this, 0));
                    return;
                }
                try {
                    if (dir != null) {
                        // Going up from "/" is refused before any server call.
                        if (dir.getName().equals("..") && RemoteFileChooser.CURRENT_DIR.equals("/")){
                           if (dlg.isShowing())
                               dlg.dismiss();
                           handler.post(new RemoteFileChooser$13$1(this, 1));
                           return;
                        }
                        String remoteDir = dir.getName();
                        // Relative names are resolved against CURRENT_DIR by Utils.getFullPath;
                        // names starting with "/" are used as given.
                        if (!remoteDir.startsWith("/")) {
                            remoteDir = Utils.getFullPath(RemoteFileChooser.CURRENT_DIR, remoteDir);
                        }
                        result = c.ftp.changeRemoteDirectory(remoteDir);
                        if (!result){
                           if (dlg.isShowing())
                               dlg.dismiss();
                           handler.post(new RemoteFileChooser$13$1(this, 3));
                           return;
                        } else {
                            // CURRENT_DIR is read back from the server after the change, so it
                            // stores the path the server reports rather than the name that was
                            // requested.
                            RemoteFileChooser.CURRENT_DIR = c.ftp.getWorkingDirectory();
                             
                            // This runnable is posted only while the list view is shown.
                            if (c.getListView().isShown())
                                handler.post(new RemoteFileChooser$13$1(this, 2));
                        }
                    } else {
                        // dir was null
                        if (c.remotePath != null) {
                            // remotePath is used once as a starting directory and is cleared, so
                            // later refreshes stay where they are.
                            c.ftp.changeRemoteDirectory(c.remotePath);
                            c.remotePath = null;
                        }
                        RemoteFileChooser.CURRENT_DIR = c.ftp.getWorkingDirectory();
                         
                        if (c.getListView().isShown())
                            handler.post(new RemoteFileChooser$13$1(this, 4));
                    }
                    FTPFile[] ftpFiles = c.ftp.listFiles();
                    ArrayList newFiles = new ArrayList();
                    for (int i = 0; i < ftpFiles.length; i++) {
                        // The "." and ".." entries are dropped from the listing.
                        if (!ftpFiles[i].getName().equals(".") && !ftpFiles[i].getName().equals(".."))
                            newFiles.add(ftpFiles[i]);
                    }
                    try {
                        // Sorting errors are swallowed, so the listing is still cached, unsorted.
                        Collections.sort(newFiles, c.sorter);
                    } catch (Throwable e) {}
                    // The cache is keyed by the path the server reported.
                    cache.put(RemoteFileChooser.CURRENT_DIR, newFiles);
                    // A directory not yet in the history is inserted right after cursorIndex,
                    // which is an append when the cursor is at the end; cursorIndex then points at
                    // it.
                    if (!cursor.contains(RemoteFileChooser.CURRENT_DIR)) {
                        if (cursor.size() > c.cursorIndex)
                            cursor.add(c.cursorIndex + 1, RemoteFileChooser.CURRENT_DIR);
                        else
                            cursor.add(RemoteFileChooser.CURRENT_DIR);
                    }
                    c.cursorIndex = cursor.indexOf(RemoteFileChooser.CURRENT_DIR);
                    // Entries after the current one are trimmed together with their cached
                    // listings and scroll positions. Example: cursor [/, /a, /b] at /a; opening /c
                    // gives [/, /a, /c, /b], and /b is then dropped. Revisiting a directory
                    // already in the list removes whatever follows it.
                    while (!((String)cursor.getLast()).equals(RemoteFileChooser.CURRENT_DIR)){
                        String removedDir = (String) cursor.removeLast();
                        cache.remove(removedDir);
                        c.scrollPositions.remove(removedDir);
                    }
                    // The filtered, sorted list is handed to the UI thread through a Login$9$1
                    // with id 15.
                    handler.post(new Login$9$1(this, newFiles, 15, false));
                } catch (IOException e) {
                    handler.post(new Login$9$1(this, e, 16, false));
                } catch (Exception e){
                    handler.post(new Login$9$1(this, e, 17, false));
                }
                return;
            default:
                // Crashlytics path: sends the report, resets the on-demand counter, then sleeps
                // for a delay that grows with calcStep and is capped at one hour.
                final Object[] formatArgs = new Object[1];
                final ReportQueue reportQueue = (ReportQueue) this.owner;
                final AutoValue_CrashlyticsReportWithSessionId report = (AutoValue_CrashlyticsReportWithSessionId) this.files;
                final TaskCompletionSource source = (TaskCompletionSource) this.dialog;
                reportQueue.sendReport(report, source);
                ((AtomicInteger) reportQueue.onDemandCounter.mDelegate).set(0);
                // Lower bound between reports in milliseconds: at a ratePerMinute of 10 it is
                // 60000 / 10 = 6000 ms.
                final double currentLowerBound = 60000.0 / reportQueue.ratePerMinute;
                // The delay is base raised to the step, times the lower bound, capped at 3,600,000
                // ms. With base 2, step 3 and a 6000 ms bound it is 48000 ms, logged as "48.00 s".
                final double delay = Math.min(3600000.0, Math.pow(reportQueue.base, reportQueue.calcStep()) * currentLowerBound);
                formatArgs[0] = delay / 1000.0;
                String delayStr = "Delay for: " + String.format(Locale.US, "%.2f", formatArgs) + " s for report: " + report.sessionId;
                // The message is logged only when debug logging is enabled for the
                // FirebaseCrashlytics tag.
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG))
                    Log.d("FirebaseCrashlytics", delayStr, null);
                try {
                    // The sleep holds this thread for the delay; an interrupt just ends it early.
                    Thread.sleep((long) delay);
                }
                catch (InterruptedException e) {}
        }
	}
}
