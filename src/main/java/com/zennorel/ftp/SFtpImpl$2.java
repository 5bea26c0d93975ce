/*
 * A Runnable that does one of three jobs, chosen by which constructor built it. In mode 0, made by
 * SFtpImpl.logCommand, it sends one command or reply line to every registered protocol command
 * listener. In mode 1 it applies a lifecycle event to a LifecycleRegistry no more than once. In
 * mode 2 it finishes a permission change in a RemoteFileChooser: it swaps the refreshed entry into
 * the file list, dismisses the progress dialog and shows a result toast. owner and command are
 * stored as Object and cast back in run() according to classId.
 */
package com.zennorel.ftp;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle$Event;
import androidx.lifecycle.LifecycleRegistry;

import com.zennorel.RemoteFileChooser;
import com.zennorel.trial.R;

import java.util.ArrayList;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTPFile;

public final class SFtpImpl$2 implements Runnable {
	/**
	 * Meaning depends on the mode: sent versus reply in mode 0, success versus failure in mode 2,
	 * and in mode 1 a marker that the event has already been applied.
	 */
	private boolean send;
	private final Object owner;
	/**
	 * Selects the branch of run(): 0 for SFtpImpl logging, 1 for lifecycle events, 2 for
	 * permission results.
	 */
	private final int classId;
	private final Object command;

	/**
	 * send starts false so the first run() applies the event and later runs do nothing.
	 */
	public SFtpImpl$2(LifecycleRegistry owner, Lifecycle$Event command) {
		send = false;
		classId = 1;
		this.owner = owner;
		this.command = command;
	}

	public SFtpImpl$2(Ftp$1 owner, FTPFile command, boolean send) {
		classId = 2;
		this.owner = owner;
		this.command = command;
		this.send = send;
	}

	public SFtpImpl$2(SFtpImpl owner, boolean send, String command) {
		this.owner = owner;
		this.send = send;
		classId = 0;
		this.command = command;
	}
	
	@Override
	public final void run() {
        LifecycleRegistry registry;

        switch(classId) {
        case 0:
            String cmd = (String)command;
            SFtpImpl ftpImpl = (SFtpImpl)owner;
            ArrayList listeners = ftpImpl.commandListeners;
            // The size is read once, so a listener added while the loop runs is not reached by
            // this message.
            int len = listeners.size();
            for (int i = 0; i < len; i++) {
                ProtocolCommandListener listener = (ProtocolCommandListener)listeners.get(i);
                // Sent lines are built with a null command name and the text as message; replies
                // are built with reply code 0. Both use the SFTP client as the event source.
                if (send) listener.protocolCommandSent(new ProtocolCommandEvent(ftpImpl.sftp, null, cmd));
                else listener.protocolReplyReceived(new ProtocolCommandEvent(ftpImpl.sftp, 0, cmd));
            }
            break;
        case 1:
        	// A guard that makes repeated runs of the same instance apply the state change only
        	// once.
        	if (!send) {
        		registry = (LifecycleRegistry) owner;
        		// The main-thread check runs before the registry moves to the event's target
        		// state.
        		registry.enforceMainThreadIfNeeded("handleLifecycleEvent");
        		registry.moveToState(((Lifecycle$Event) command).getTargetState());
        		send = true;
        	}
            break;
        case 2:
            Ftp$1 permsTask = (Ftp$1)owner;
            ProgressDialog pdialog = (ProgressDialog)permsTask.val$ctx;
            FTPFile permsFile = (FTPFile) permsTask.val$actionString;
            RemoteFileChooser remoteFileChooser = (RemoteFileChooser)permsTask.this$0;
            FTPFile refreshedFile = (FTPFile)command;
            // A null refreshed file leaves the list untouched; otherwise the old entry at, for
            // example, position 3 is removed and the new one is inserted at 3, which keeps the
            // order.
            if (refreshedFile != null) {
            	int i = remoteFileChooser.fileAdapter.getPosition(permsFile);
                remoteFileChooser.fileAdapter.remove(permsFile);
                remoteFileChooser.fileAdapter.insert(refreshedFile, i);
                remoteFileChooser.fileAdapter.notifyDataSetChanged();
            }
            
            // The dialog is dismissed only if it is still showing.
            if (pdialog.isShowing()) pdialog.dismiss();
            
            String message;
            // Success uses a plain message; failure formats the message with the file's name.
            if (send) message = remoteFileChooser.getString(R.string.message_setting_perms_success);
            else message = remoteFileChooser.getString(R.string.message_setting_perms_failed, permsFile.getName());
            
            Toast.makeText(remoteFileChooser, message, Toast.LENGTH_LONG).show();
            break;
        }
    }
}
