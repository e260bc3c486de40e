/*
 * A simple dialog that shows one line of network tip text. The text can be given at creation or
 * changed later. Text set before the view exists is kept and applied in onCreate; text set
 * afterwards updates the view directly.
 */
package com.evnomex.gameview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.evnomex.vellalin.bltx.R;

public class NetTipDialog extends AlertDialog {
	private TextView mTipTextView;
	private String mTipText;

	public NetTipDialog(Context context, int theme, String tipText) {
		super(context, theme);
		mTipText = tipText;
	}

	public NetTipDialog(Context context, String tipText) {
		super(context);
		mTipText = tipText;
	}

	/**
	 * Builds the dialog with the comdialog style and shows it, so the tip view exists once this
	 * returns.
	 */
	public static NetTipDialog createNetTipDialog(Context context, String tipText) {

		NetTipDialog dlg = new NetTipDialog(context,R.style.comdialog, tipText);
		dlg.getWindow();
		dlg.show();
		return dlg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nettipdialog);
		mTipTextView = (TextView)findViewById(R.id.tv_nettips);
		if(mTipText != null) {
			mTipTextView.setText(mTipText);
		}
	}
	
	/**
	 * Before onCreate, mTipTextView is still null, so only the stored text changes and onCreate
	 * applies it later.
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
