// Stand-in for the SnappyDB library, which is native code not served for this build: a small
// key-value store in the app's files dir. This is the error every store operation reports.
package com.snappydb;

public class SnappydbException extends Exception {

	private static final long serialVersionUID = 1L;

	public SnappydbException(String message) {
		super(message);
	}

	public SnappydbException(String message, Throwable cause) {
		super(message, cause);
	}
}
