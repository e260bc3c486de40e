/*
 * Lists the blacklisted names held in the shared BlacklistDataPack from GmCenter, one row per
 * entry with its own delete button, plus a remove-all action behind a confirmation dialog. Each
 * change alters the pack, rebuilds every row through initBlackListView, and writes the pack to the
 * file path built from the current player's id. Rows and delete buttons carry their list position
 * as a tag, so the rows are redrawn after each removal to keep the tags in step with the pack.
 * Help opens HelpDocumentActivity, and close or back finishes with result 0.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.BlacklistDataPack;
import com.evnomex.model.GmBlacklist;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;

public class BlacklistManageActivity extends CommonActivity {
	
	/**
	 * Holds the entry rows; it is assigned in onCreate before initViewContent, because
	 * initBlackListView clears and refills it.
	 */
	private LinearLayout mLinearLayout=null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!GmGlobal.isGameStart)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.layout_blacklist);
			
			Button btnHelp = (Button) findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BlacklistManageActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button) findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(0, null);
					finish();
				}
			});
			
			mLinearLayout = (LinearLayout) findViewById(R.id.ll_blacklist);
			
			// 初始化对话框控件内容
			initViewContent();
		}
	}

	private void initViewContent() {
		Button button = (Button) findViewById(R.id.btn_removeAll);
		button.setOnClickListener(new RemoveAll());
		
		initBlackListView();
		
	}

	/**
	 * Shows the confirmation only when the pack has entries, so on an empty list the button does
	 * nothing.
	 */
	public class RemoveAll implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
			if (blacklistDataPack.getSize() > 0) {
				popRemoveAllDialog();
			}
		}
		
	}

	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	private void popRemoveAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.tips);
		builder.setMessage(getString(R.string.blacklistRemoveAllAskTips));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm: clear every entry, redraw the now-empty list, then save the empty
				// pack for the current player.
				BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
				blacklistDataPack.removeAll();
				initBlackListView();
				String filePath = GmFilePath.getBlacklistPath(GmCenter.instance().getPlayer().mPlayerId);
				blacklistDataPack.writeFile(filePath);
			}
		});
		// Cancel runs no code, so the pack and the file stay as they were.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}

	/**
	 * Builds one row for the entry at the given position and puts that position on the delete
	 * button, which Delete reads back to pick the entry to remove.
	 */
	protected void addBlacklistItem(GmBlacklist.BlacklistData blacklistData, int index) {
		View view = getLayoutInflater().inflate(R.layout.blacklist_item, null);
		view.setTag(index);
		TextView textView = (TextView) view.findViewById(R.id.tv_name);
		textView.setText(blacklistData.mName);
		Button button = (Button) view.findViewById(R.id.btn_delete);
		button.setOnClickListener(new Delete());
		button.setTag(index);
		mLinearLayout.addView(view);
		
	}

	protected void initBlackListView() {
		// Clearing first stops rows from being added twice, since this method runs again after
		// every removal.
		mLinearLayout.removeAllViews();
		BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
		for (int i = 0; i < blacklistDataPack.getSize(); i++) {
			GmBlacklist.BlacklistData blacklistData = blacklistDataPack.get(i);
			addBlacklistItem(blacklistData, i);
		}
	}

	public class Delete implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Example: with four entries, deleting the row tagged 2 removes pack entry 2, and the
			// old entry 3 moves to position 2. The rebuild then re-tags the rows 0 to 2, so later
			// clicks still point at the right entries.
			int index = (Integer) v.getTag();
			BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
			blacklistDataPack.remove(index);
			initBlackListView();
			String filePath = GmFilePath.getBlacklistPath(GmCenter.instance().getPlayer().mPlayerId);
			blacklistDataPack.writeFile(filePath);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen the same way the close button does, with result 0.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override 
    public void onConfigurationChanged(Configuration newConfig) { 
            super.onConfigurationChanged(newConfig); 
    } 
}
