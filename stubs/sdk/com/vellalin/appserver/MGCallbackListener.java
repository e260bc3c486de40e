/*
 * Stand-in for the Vellalin sign-in and billing SDK, which can't be had here: only the members
 * the game calls, with the signatures its calls show. See com.vellalin.appserver.MGBaseAbstract
 * for what the stand-in does.
 */
package com.vellalin.appserver;

/**
 * Told when MGBaseAbstract.mgInit is done.
 */
public interface MGCallbackListener {
	void callback(int code, String content);
}
