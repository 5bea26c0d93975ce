/*
 * Provides the shared base for the file-list screens that work against the one FTP client held in
 * Login.FTP. onCreate registers the screen as a protocol listener on that client, so each command
 * sent and reply received is posted through the handler as a ProtocolLogTask, which appends it to
 * the scrolling log view on the UI thread. Transfer progress appears in dialog id 0:
 * onCreateDialog builds it and stores its views in fields, onPrepareDialog resets them, and
 * ProgressHandler then writes into those same fields, so the dialog has to exist before progress
 * messages arrive. Subclasses supply displayFiles and updateButtons, which run after every list
 * tap. inForeground, set by onStart and onStop, decides whether playNotification posts a system
 * notification.
 */
package com.zennorel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennorel.trial.R;
import com.zennorel.utils.Utils;
import com.zennorel.utils.sd.FileUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTPFile;

public abstract class AbstractFileChooser extends ListActivity implements ProtocolCommandListener {
    /**
     * Taken from Login.FTP when the object is constructed, and read again in onCreate before the
     * listener is registered.
     */
    public FTPClient ftp = Login.FTP;
    public FileUtil fileUtil;
    /**
     * Created along with the activity, so its messages and posted log tasks run on the UI thread
     * that constructs the activity.
     */
    public final ProgressHandler handler = new ProgressHandler(this);
    public final DecimalFormat formatter = Utils.DECIMAL_FORMAT;

    public TextView mLog;
    public ProgressBar progressBar;
    public Button progressButton;
    public TextView percentage, complete, speed, status, eta, elapsed, filename;
    public ImageView progressIcon;
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;
    /**
     * True between onStart and onStop; while it is true and the screen is on, playNotification
     * posts nothing.
     */
    public boolean inForeground;
    public AlertDialog errorAlert;
    public Dialog progressDialog;

    public abstract void updateButtons();

    public abstract void displayFiles(Object item);

    /**
     * Scrolls so the last log line sits at the bottom of the view: with 30 lines of 20 px in a 400
     * px view, the offset is 600 - 400 = 200 and the view scrolls to y = 200.
     */
    public final void adjustScroll() {
        int lines = mLog.getLineCount();
        int viewHeight = mLog.getHeight();
        int offset = lines * mLog.getLineHeight() - viewHeight;

        // When the text fits inside the view the offset is zero or negative, and the current
        // scroll position is left as it is.
        if (offset < 1) return;

        mLog.scrollTo(0, offset);
    }

    public void onLowMemory() {
        super.onLowMemory();
        // Clearing the protocol log drops the text that has built up over the session.
        mLog.setText("");
    }

    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The scroll is recomputed after a 500 ms delay, which gives the layout time to take on
        // the new height before the offset uses it.
        handler.postDelayed(() -> {
            adjustScroll();
        }, 500);
    }

    /**
     * A null ticker falls back to the transfer-complete string, and a null message falls back to
     * the file name currently shown in the progress dialog.
     */
    public final void playNotification(String ticker, String message) {
        boolean screenOn = true;

        try {
            // isScreenOn is called by reflection; if the call fails for any reason, screenOn stays
            // true.
            screenOn = (Boolean) PowerManager.class.getDeclaredMethod("isScreenOn").invoke(getSystemService(POWER_SERVICE));
        } catch (Throwable ignored) {
        }

        if (inForeground && screenOn) return; // onscreen display is sufficient while the screen is on

        Intent startingIntent = new Intent(getApplicationContext(), Main.class);
        // SINGLE_TOP reuses Main when it is already at the top of the task instead of stacking a
        // new copy.
        startingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Prepare intent which is triggered if the
        // notification is selected
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                startingIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(true);
        // Lights and sound are added only when the Login.PLAY_NOTIFICATIONS setting is on.
        if (Login.PLAY_NOTIFICATIONS) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
        }

        if (ticker == null) {
            ticker = getString(R.string.dialog_progress_transfer_complete);
        }
        builder.setTicker(ticker);
        builder.setContentTitle(Login.APP_NAME + " - " + ticker);
        builder.setContentText(message == null ? filename.getText() : message);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(false);
        AndroidApp application = (AndroidApp) getApplicationContext();
        String descriptionString = application.getString(application.getApplicationInfo().descriptionRes);
        String channelId;
        // The channel id is picked from the app's description resource: "pro" or "proAmazon" use
        // the app_name string, and any other value uses app_name_trial.
        if (descriptionString.equals("pro") || descriptionString.equals("proAmazon")) {
            channelId = application.getString(R.string.app_name);
        } else {
            channelId = application.getString(R.string.app_name_trial);
        }
        builder.setChannelId(channelId);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every call uses notification id 0, so a new notification replaces the previous one.
        notificationManager.notify(0, notification);
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        switch (id) {
            /*
             * progress
             */
            case 0:
                progressDialog = new Dialog(this);
                progressDialog.setContentView(R.layout.progress);
                progressDialog.setTitle(R.string.dialog_progress_transfer_status);
                progressBar = (ProgressBar) progressDialog.findViewById(R.id.progress_bar);
                progressBar.setIndeterminate(false);
                // The dialog cannot be cancelled, so it closes only through its button or through
                // DialogKeyListener.
                progressDialog.setCancelable(false);

                filename = (TextView) progressDialog.findViewById(R.id.filename);
                progressIcon = (ImageView) progressDialog.findViewById(R.id.image);
                percentage = (TextView) progressDialog.findViewById(R.id.percentage);
                complete = (TextView) progressDialog.findViewById(R.id.complete);
                speed = (TextView) progressDialog.findViewById(R.id.speed);
                status = (TextView) progressDialog.findViewById(R.id.status);
                eta = (TextView) progressDialog.findViewById(R.id.eta);
                elapsed = (TextView) progressDialog.findViewById(R.id.elapsed);

                progressButton = (Button) progressDialog.findViewById(R.id.button);
                progressButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The button label tells the state apart: OK means the transfer has ended,
                        // so the dialog closes and all notifications are cleared; any other label
                        // aborts the transfer on a new thread, which keeps the network call off
                        // the UI thread.
                        if (progressButton.getText().equals(getString(R.string.button_ok))) {
                            progressDialog.dismiss();
                            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            nm.cancelAll();
                        } else {
                            new Thread(() -> ftp.abort()).start();
                        }
                    }
                });

                // The back key follows the same OK-or-abort rule as the button.
                progressDialog.setOnKeyListener(new DialogKeyListener(this));

                return progressDialog;

            case 1:
            case 2:
                // Both ids get the generic text here; onPrepareDialog then sets the title and
                // message that belong to each id before it is shown.
                errorAlert = Utils.showOKAlert(this, getString(R.string.exception_generic_title), getString(R.string.exception_generic));

                errorAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            // IOException from disconnect is ignored, and the finally block always
                            // starts Main, even when the disconnect fails.
                            ftp.disconnect();
                        } catch (IOException ignored) {
                        } finally {
                            startActivity(new Intent(AbstractFileChooser.this, Main.class));
                        }
                    }
                });

                return errorAlert;
            case 5:
                return Utils.showOKAlert(this, getString(R.string.message_file_not_found_title), getString(R.string.message_file_not_found_check_write));
            case 4:
                return Utils.showOKAlert(this, getString(R.string.message_file_not_found_title), getString(R.string.message_file_not_found_check_read));
            default:
                return null;
        }
    }

    /**
     * Runs before every showing of a dialog, so a reused progress dialog starts blank each time.
     */
    public final void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 0:
                progressDialog.setTitle(R.string.dialog_progress_transfer_status);
                progressButton.setText(R.string.button_ok);
                // The button stays disabled until ProgressHandler enables it, either as Cancel
                // when a file starts or as OK when the transfer ends.
                progressButton.setEnabled(false);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                filename.setText("");
                status.setText("");
                speed.setText("");
                complete.setText("");
                percentage.setText("");
                eta.setText("");
                elapsed.setText("");
                break;
            case 1:
                ((AlertDialog) dialog).setTitle(R.string.exception_connection_closed_title);
                ((AlertDialog) dialog).setMessage(getString(R.string.exception_connection_closed));
                break;
            case 2:
                ((AlertDialog) dialog).setTitle(R.string.exception_generic_title);
                ((AlertDialog) dialog).setMessage(getString(R.string.exception_generic));
                break;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        inForeground = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        inForeground = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.commons.net.ProtocolCommandListener#protocolCommandSent
     * (org.apache.commons.net.ProtocolCommandEvent)
     */

    public final synchronized void protocolCommandSent(ProtocolCommandEvent event) {
        // The FTP client may call this on its own thread; posting a task moves the log update onto
        // the UI thread, and kind 0 marks a sent command.
        handler.post(new ProtocolLogTask(this, event, 0));
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.commons.net.ProtocolCommandListener#protocolReplyReceived
     * (org.apache.commons.net.ProtocolCommandEvent)
     */

    public final synchronized void protocolReplyReceived(ProtocolCommandEvent event) {
        // Kind 1 marks a received reply and gives it the ">" prefix.
        handler.post(new ProtocolLogTask(this, event, 1));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.ListActivity#onDestroy()
     */

    public void onDestroy() {
        // Closing the client is network I/O, so it runs on a separate thread while the activity
        // finishes tearing down.
        new CloseFtpThread(this).start();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        super.onDestroy();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApp app = (AndroidApp) getApplication();
        fileUtil = new FileUtil(app);
        ftp = Login.FTP;

        setContentView(R.layout.chooser);

        registerForContextMenu(this.getListView());
        this.getListView().setFastScrollEnabled(Login.FAST_SCROLL);

        PowerManager pMgr = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is created here and is not acquired in this method.
        wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zennorel:TransferFilesLock");
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // When WifiManager is unavailable, no Wi-Fi lock is created and wifiLock stays null.
        if (wifi != null) {
            wifiLock = wifi.createWifiLock("zennorel:TransferFilesWifiLock");
        }

        mLog = (TextView) findViewById(R.id.message_log);

        mLog.setMovementMethod(new ScrollingMovementMethod());
        adjustScroll();

        // From this point every command and reply of the shared client is mirrored into mLog.
        ftp.addProtocolCommandListener(this);

        try {
            // The method is looked up and invoked by reflection; any failure is logged and
            // reported to Crashlytics and does not stop onCreate.
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        } catch (Exception e) {
            Log.e("foo", e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        Object item = l.getItemAtPosition(position);
        // A directory, whether local File or FTPFile, is always unchecked, so it never counts as a
        // selection; any other item keeps the checked state the tap gave it.
        if (item instanceof File && ((File) item).isDirectory() || item instanceof FTPFile && ((FTPFile) item).isDirectory()) {
            l.setItemChecked(position, false);
        } else {
            l.setItemChecked(position, l.isItemChecked(position));
        }
        ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
        // The tapped item goes to the subclass before the buttons are refreshed, so updateButtons
        // sees the state left by displayFiles.
        displayFiles(item);
        updateButtons();
    }

    public final ArrayList getCheckedItems() {
        ArrayList checkedItems = new ArrayList();
        Adapter adapter = this.getListView().getAdapter();

        SparseBooleanArray checkedPositions = this.getListView().getCheckedItemPositions();

        // The sparse array can keep positions whose value is false after they were unchecked, so
        // only true entries are collected, in ascending position order.
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                checkedItems.add(adapter.getItem(checkedPositions.keyAt(i)));
            }
        }

        return checkedItems;
    }

}
