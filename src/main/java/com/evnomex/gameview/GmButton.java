/*
 * A Button that carries its own Intent, so callers can attach extras to the button and read them
 * back later.
 */
package com.evnomex.gameview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

public class GmButton extends Button {
	private Intent mIntent;
	
	public GmButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GmButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public GmButton(Context context) {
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
