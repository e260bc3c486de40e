/*
 * Normalizes an EditText's numeric text after each edit. Empty text becomes 0, a leading zero is
 * deleted, and text that Integer.parseInt rejects is replaced. When the watcher is built with a
 * limit, larger values are replaced by that limit. Every pass except the rejected-text path ends
 * by calling relativeChanged.
 */
package com.evnomex.gameview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class GmEditTextWatcher implements TextWatcher 
{

	private boolean isHavaLimit = false;
	private int limitValue = 0;
	private EditText myEditText = null;
	
	public GmEditTextWatcher(EditText tempEditTex)
	{
		    myEditText =tempEditTex;
	}
	/**
	 * Only this constructor turns limiting on; the one-argument form leaves the limit off.
	 */
	public GmEditTextWatcher(EditText tempEditText,int tempValue)
	{
		limitValue = tempValue;
		isHavaLimit = true;
		myEditText = tempEditText;
	}
	@Override
	public void afterTextChanged(Editable s) 
	{
		String temp = s.toString();
		int length = temp.length();
		int value = 0;
		int valueLength =0;
		if(length>0)
		{
			try {
				value = Integer.parseInt(temp);
			} catch (NumberFormatException e) {
				// Too many digits for an int: show the largest allowed value instead.
				myEditText.setText(Integer.toString(isHavaLimit ? limitValue : Integer.MAX_VALUE));
				return;
			}
			valueLength = temp.length();
		}
		else {
			myEditText.setText(Integer.toString(0));
		}
		// drop a leading zero
		if(valueLength >1)
		{
			// A number of n digits is at least 10^(n-1) unless it starts with zero. For example,
			// "05" has length 2 and 5 < 10, so the first character is deleted.
			if(value <Math.pow(10f, valueLength -1))
			{
				s.delete(0, 1);
			}
		}
		if(isHavaLimit)
		{
			if(value>limitValue)
			{
				myEditText.setText(Integer.toString(limitValue));
			}
		}
		relativeChanged();
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	/**
	 * Called at the end of afterTextChanged; empty here, so overriders can react to the normalized
	 * value.
	 */
	public void relativeChanged()
	{
		
	}
	
	public EditText getEdiText()
	{
		return myEditText;
	}
	public int getLimitValue()
	{
		return limitValue;
	}
	public boolean getIsHavaLimit()
	{
		return isHavaLimit;
	}
	/**
	 * Changes only the value; limiting stays off if the watcher was built without a limit.
	 */
	public void setLimitValue(int newLimit)
	{
		limitValue = newLimit;
	}

}
