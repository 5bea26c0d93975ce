/*
 * Checks an SSH server's host key against one KnownHosts database shared by every instance and
 * filled from the given file at construction. A key already known passes at once. A new or changed
 * key posts a prompt to Login.HANDLER, then blocks the calling thread on this object's monitor
 * until it is notified, and returns whatever allow holds then.
 */
package com.zennorel.ftp;

import android.content.Context;

import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.ServerHostKeyVerifier;

import com.zennorel.Login;

import java.io.File;
import java.io.IOException;

public final class HostVerifier implements ServerHostKeyVerifier {
	public final static KnownHosts database = new KnownHosts();
	public final Context context;
	public final File knownHostsFile;
	public boolean allow;

	public HostVerifier(File file, Context context) throws IOException {
		knownHostsFile = file;
		this.context = context;

		// If the file is absent, nothing is loaded, but the static database keeps any keys that
		// earlier instances added.
		if (file.exists())
			database.addHostkeys(file);
	}

	@Override
	public final boolean verifyServerHostKey(
			final String hostname,
			int port,
			final String serverHostKeyAlgorithm,
			final byte[] serverHostKey) throws IOException, InterruptedException {
		final int result = database.verifyHostkey(
				hostname, serverHostKeyAlgorithm, serverHostKey);

		switch (result) {
		case KnownHosts.HOSTKEY_IS_OK:
			return true;
		case KnownHosts.HOSTKEY_IS_NEW:
		case KnownHosts.HOSTKEY_HAS_CHANGED:
			/* Ask the user whether to accept the key. */
			break;
		default:
			// Any result code besides the three handled ones is treated as impossible.
			throw new IllegalStateException();
		}

		/*
		 * Show the alert on the main thread, and block this thread until
		 * the UI gives a result.
		 */
		Login.HANDLER.post(new HostVerifier$1(this, result, hostname, serverHostKeyAlgorithm, serverHostKey));

		synchronized (this) {
			// The wait needs a notify on this same object, so the posted task's thread must not be
			// the one blocked here.
			HostVerifier.this.wait();
		}

		return allow;
	}
}
