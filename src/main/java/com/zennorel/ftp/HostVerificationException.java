package com.zennorel.ftp;

import java.io.IOException;

/**
 * Thrown when the host could not be verified.
 */
public final class HostVerificationException extends IOException {

	/**
	 * An IOException, so handlers of IOException also catch it.
	 */
	public HostVerificationException(String s) {
		super(s);
	}
}
