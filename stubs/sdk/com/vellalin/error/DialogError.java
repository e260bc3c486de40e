/*
 * Stand-in for the Vellalin sign-in and billing SDK, which can't be had here: only the members
 * the game calls, with the signatures its calls show. See com.vellalin.appserver.MGBaseAbstract
 * for what the stand-in does.
 */
package com.vellalin.error;

/**
 * An error of one of the SDK's dialogs.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
