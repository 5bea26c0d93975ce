package com.zennorel.ftp;

/** Exception thrown when FTP login fails**/
public final class FtpInvalidUserException extends Exception {

	/**
	 * Checked, yet connect() throws it through sneakyThrow without declaring it.
	 */
	public FtpInvalidUserException(String message) {
		super(message);
	}
}
