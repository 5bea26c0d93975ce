package com.zennorel.ftp;

import java.io.IOException;

/**
 * Thrown when an attempt to get or put a specific file fails
 */
public final class FtpTransferInitiationException extends IOException {

	/**
	 * An IOException, so handlers of IOException also catch it.
	 */
	public FtpTransferInitiationException(String s) {
		super(s);
	}
}
