/*
 * Callback that hands back a result code and an Intent carrying the result data.
 */
package com.evnomex.gameview;

import android.content.Intent;

public interface OnResultListener {
	public void result(int resultCode, Intent intent);
}
