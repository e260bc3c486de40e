/*
 * A TextView that carries its own Intent, so callers can attach extras to the view and read them
 * back later.
 */
package com.evnomex.gameview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

public class GmTextView extends TextView {
	private Intent mIntent;
	
	public GmTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GmTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public GmTextView(Context context) {
		super(context);
	}

	/**
	 * Returns the same Intent on every call; the first call creates an empty one, so the result is
	 * never null.
	 */
	public Intent getGmIntent() {
		if(mIntent == null) {
			mIntent = new Intent();
		}
		return mIntent;
	}
}
