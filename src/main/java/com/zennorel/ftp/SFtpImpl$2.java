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

/**
 * One Runnable shared by three callers, picked by classId: 0 sends a log line to the listeners, 1
 * applies a lifecycle event, 2 finishes a permissions change in the UI.
 */
public final class SFtpImpl$2 implements Runnable {
	private boolean send;
	private final Object owner;
	private final int classId;
	private final Object command;

	public SFtpImpl$2(LifecycleRegistry owner1, Lifecycle$Event command1) {
		send = false;
		classId = 1;
		this.owner = owner1;
		this.command = command1;
	}

	public SFtpImpl$2(Ftp$1 owner1, FTPFile command1, boolean send1) {
		classId = 2;
		this.owner = owner1;
		this.command = command1;
		this.send = send1;
	}

	public SFtpImpl$2(SFtpImpl owner1, boolean send1, String command1) {
		this.owner = owner1;
		this.send = send1;
		classId = 0;
		this.command = command1;
	}
	
	@Override
	public final void run() {
        LifecycleRegistry registry;

        switch(classId) {
        case 0:
            String cmd = (String)command;
            SFtpImpl ftpImpl = (SFtpImpl)owner;
            ArrayList listeners = ftpImpl.commandListeners;
            int len = listeners.size();
            for (int i = 0; i < len; i++) {
                ProtocolCommandListener listener = (ProtocolCommandListener)listeners.get(i);
                // Sent commands and received replies go to different listener callbacks; the reply
                // code is always 0.
                if (send) listener.protocolCommandSent(new ProtocolCommandEvent(ftpImpl.sftp, null, cmd));
                else listener.protocolReplyReceived(new ProtocolCommandEvent(ftpImpl.sftp, 0, cmd));
            }
            break;
        case 1:
        	// send serves here as a done flag, so the event is applied at most once even if the
        	// runnable runs twice.
        	if (!send) {
        		registry = (LifecycleRegistry) owner;
        		registry.enforceMainThreadIfNeeded("handleLifecycleEvent");
        		registry.moveToState(((Lifecycle$Event) command).getTargetState());
        		send = true;
        	}
            break;
        case 2:
            Ftp$1 localFtp$1 = (Ftp$1)owner;
            ProgressDialog pdialog = (ProgressDialog)localFtp$1.val$ctx;
            FTPFile permsFile = (FTPFile) localFtp$1.val$actionString;
            RemoteFileChooser remoteFileChooser = (RemoteFileChooser)localFtp$1.this$0;
            FTPFile ftpfile = (FTPFile)command;
            if (ftpfile != null) {
            	// The refreshed entry goes back at the old entry's index, so the list order is
            	// kept.
            	int i = remoteFileChooser.fileAdapter.getPosition(permsFile);
                remoteFileChooser.fileAdapter.remove(permsFile);
                remoteFileChooser.fileAdapter.insert(ftpfile, i);
                remoteFileChooser.fileAdapter.notifyDataSetChanged();
            }
            
            if (pdialog.isShowing()) pdialog.dismiss();
            
            String string;
            // Here send means the chmod succeeded.
            if (send) string = remoteFileChooser.getString(R.string.message_setting_perms_success);
            else string = remoteFileChooser.getString(R.string.message_setting_perms_failed, permsFile.getName());
            
            Toast.makeText(remoteFileChooser, string, Toast.LENGTH_LONG).show();
            break;
        }
    }
}
