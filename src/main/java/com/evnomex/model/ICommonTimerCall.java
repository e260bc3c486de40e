/*
 * Declares one no-argument callback, timerCall, for implementers to supply.
 */
package com.evnomex.model;

public interface ICommonTimerCall {
	public void timerCall();
}
