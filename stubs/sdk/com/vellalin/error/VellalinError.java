/*
 * Stand-in for the Vellalin sign-in and billing SDK, which can't be had here: only the members
 * the game calls, with the signatures its calls show. See com.vellalin.appserver.MGBaseAbstract
 * for what the stand-in does.
 */
package com.vellalin.error;

/**
 * An error reported by the SDK, with its message.
 */
public class VellalinError extends Throwable {

	private static final long serialVersionUID = 1L;

	private final String mErrorMessage;

	public VellalinError(String message) {
		super(message);
		mErrorMessage = message;
	}

	public String getMErrorMessage() {
		return mErrorMessage;
	}
}
