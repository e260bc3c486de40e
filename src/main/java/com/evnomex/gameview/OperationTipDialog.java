/*
 * A simple dialog that shows one line of operation tip text. The text can be set before or after
 * the view is created. Stored text is applied in onCreate, and later calls to setTipsText update
 * the view directly. The inner click listener can be attached to any view to cancel the dialog.
 */
package com.evnomex.gameview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evnomex.vellalin.bltx.R;

public class OperationTipDialog extends AlertDialog {
	private TextView mTipTextView;
	private String mTipText;

	public OperationTipDialog(Context context, int theme, String tipText) {
		super(context, theme);
		mTipText = tipText;
	}

	public OperationTipDialog(Context context, String tipText) {
		super(context);
		mTipText = tipText;
	}

	/**
	 * Builds the dialog with the comdialog style and shows it, so onCreate has run and the tip
	 * view exists once this returns.
	 */
	public static OperationTipDialog createOperationTipDialog(Context context, String tipText) {

		OperationTipDialog dlg = new OperationTipDialog(context,R.style.comdialog, tipText);
		dlg.getWindow();
		dlg.show();
		return dlg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_operationtipdialog);
		mTipTextView = (TextView)findViewById(R.id.tv_Operationtips);
		if(mTipText != null) {
			mTipTextView.setText(mTipText);
		}
	}
	
	/**
	 * Click listener that cancels the enclosing dialog when the view it is set on is clicked.
	 */
	public class dialogClick implements android.view.View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			cancel();
		}
	}
	
	/**
	 * Before onCreate, mTipTextView is still null, so the text is only stored and onCreate shows
	 * it.
	 */
	public void setTipsText(String text) {
		mTipText = text;
		if(mTipTextView != null) {
			mTipTextView.setText(text);
		}
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
    	boolean flag = super.onKeyUp(keyCode, event);
		return flag;
    }
}
