/*
 * Builds and shows the accept-host-key dialog for a new or changed server key. The message
 * includes the host, the key algorithm and the key's hex fingerprint. OK can append the key to the
 * known-hosts file, when the check box is ticked, and then sets allow to true; Cancel sets it to
 * false. Both buttons then call notifyAll on the verifier, inside a block synchronized on it, to
 * release the thread that is waiting for the answer.
 */
package com.zennorel.ftp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.crypto.Base64;

import com.zennorel.trial.R;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Shows the host key prompt on the main thread; each answer sets this$0.allow and wakes the
 * verifier waiting in verifyServerHostKey.
 */
public final class HostVerifier$1 implements Runnable {
	public final HostVerifier this$0;
	public final int val$result;
	public final String val$hostname;
	public final String val$serverHostKeyAlgorithm;
	public final byte[] val$serverHostKey;

	public HostVerifier$1(HostVerifier verifier, int result, String hostname, String serverHostKeyAlgorithm, byte[] serverHostKey) {
		this.this$0 = verifier;
		this.val$result = result;
		this.val$hostname = hostname;
		this.val$serverHostKeyAlgorithm = serverHostKeyAlgorithm;
		this.val$serverHostKey = serverHostKey;
	}

	public final void run() {
		final Context context = this$0.context;
		// A key already known under another value gets the changed-key message; any other result
		// gets the new-key message.
		String message = context.getString(
				val$result == KnownHosts.HOSTKEY_HAS_CHANGED ?
							R.string.message_accept_changed_host_key :
							R.string.message_accept_new_host_key,
				val$hostname,
				val$serverHostKeyAlgorithm,
				KnownHosts.createHexFingerprint(
						val$serverHostKeyAlgorithm,
						val$serverHostKey));

		final AlertDialog.Builder dialog =
				new AlertDialog.Builder(context)
				.setTitle(R.string.message_accept_new_host_key_title)
				.setMessage(message);
		
		final CheckBox checkBox = new CheckBox(context);
		// The box starts ticked, so OK saves the key unless the user unticks it.
		checkBox.setChecked(true);
		checkBox.setText(R.string.message_save_new_host_key);
		dialog.setView(checkBox);

		dialog.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (checkBox.isChecked())
					try {
						/*
						 * Append the host key to the list of
						 * known hosts.
						 */
						final FileWriter fw = new FileWriter(
								this$0.knownHostsFile, true);
						// Each entry is one line: host name, algorithm and Base64 key, separated
						// by spaces.
						fw.write(val$hostname + ' ' + val$serverHostKeyAlgorithm
								+ ' '+ new String(Base64
								.encode(val$serverHostKey))
								+ '\n');
						
						fw.close();
					} catch (IOException e) {
						/* Saving failed; the key is still accepted. */
					}

				// allow is set before the notify, so the woken verifier reads the answer.
				this$0.allow = true;
				synchronized (this$0) {
					// notifyAll must hold the verifier's monitor, or it throws
					// IllegalMonitorStateException.
					this$0.notifyAll();
				}
			}
		});
		dialog.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A refusal also wakes the verifier, so the waiting thread does not block.
				this$0.allow = false;
				synchronized (this$0) {
					this$0.notifyAll();
				}
			}
		});
		dialog.setOnCancelListener(new Ftp$1$3(this, 1));
		dialog.show();
	}
}
