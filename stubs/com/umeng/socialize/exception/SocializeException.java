// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the error
// reported to a UMAuthListener.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
