/*
 * Shows the current player's saved map favourites as a list, and lets the user add one, delete
 * one, or jump to one on the world map. The favourite pack held by the GmCenter singleton is the
 * single source of data. Each add or delete changes that pack, rebuilds every list row from it,
 * and writes the whole pack to a file tied to the player's id. Jumping hands the chosen entry to
 * MainActivity and closes this screen. The activity registers as a socket listener when it is
 * created and removes itself on every exit path.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.MainGame;
import com.evnomex.gameres.FavoriteDataPack;
import com.evnomex.gamescreen.WorldMapScreen;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFavorite;
import com.evnomex.model.GmFavorite.FavoriteData;
import com.evnomex.model.GmFilePath;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;

import gameengine.GmEnter;

public class FavoriteActivity extends CommonActivity implements SocketMsgListener {
	
	/**
	 * Singleton shared with the game; every handler fetches the favourite pack through it again,
	 * so the list, the jump target and the saved file all use the same pack object.
	 */
	private GmCenter gmCenter = GmCenter.instance();
	
	private LinearLayout mLinearLayout = null;
	private EditText editTextPosX = null;
	private EditText editTextPosY = null;
	private EditText editTextDesc = null;
	private Dialog mAddDialog;
	/**
	 * World-map bounds cut down to ints in initViewContent; they label the add dialog and limit
	 * the coordinates that Add accepts, with both ends included.
	 */
	private int minPosX = 0;
	private int minPosY = 0;
	private int maxPosX = 0;
	private int maxPosY = 0;
	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Before the game starts, the activity closes without setting a layout or registering a
		// listener.
		if(GmGlobal.isGameStart == false)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.layout_favorite);
					
			//帮助按钮点击
			Button btnHelp = (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FavoriteActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			//关闭按钮点击
			Button btnClose = (Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					setResult(0, null);
					// Unregisters before closing; onDestroy runs the same removal again.
					NetBusiness.RemoveSocketListener(FavoriteActivity.this);
					finish();
				}});
			
			mLinearLayout = (LinearLayout)findViewById(R.id.ll_favorite);
			initViewContent();
			// Registered only after the list is built, so the listener is in place once the
			// content exists.
			NetBusiness.PutSokcetListener(this);
		}
	}
	
	private void initViewContent() {
		// The cast only works when the game's current screen is a WorldMapScreen; any other screen
		// throws ClassCastException here.
		WorldMapScreen worldMapScreen = (WorldMapScreen)MainGame.instance().getScreen();  
		// The int cast drops the fraction toward zero, e.g. a minimum of 12.7 becomes 12.
		minPosX = (int) worldMapScreen.getMinWorldPos().x;
		minPosY = (int) worldMapScreen.getMinWorldPos().y;
		maxPosX = (int) worldMapScreen.getMaxWorldPos().x;
		
		maxPosY = (int) worldMapScreen.getMaxWorldPos().y;
		
		Button button = (Button)findViewById(R.id.btn_add);
		button.setOnClickListener(new AddPlace());
		initFavoriteListView();
	}
	
	// 网络包监听
	@Override
	public boolean socketHandleMsg(Message msg) {
		// No message code is matched, so every message reaches return false.
		switch (msg.what) {
		}

		return false;
	}
	
	private void popAddDialog() {    	
    	// The dialog is built lazily, and its dismiss listener sets the field back to null, so
    	// each reopen after a dismissal inflates a fresh dialog with empty input fields.
    	if (mAddDialog == null) {
    		mAddDialog = new Dialog(FavoriteActivity.this, R.style.comdialog);
    		View DlgView = getLayoutInflater().inflate(R.layout.addfavorite, null);
    		Button shutDialog = (Button)DlgView.findViewById(R.id.btn_closeDialog);
    		shutDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(mAddDialog != null){                		
                		mAddDialog.dismiss();
                	}
                }
            });
			
			// With a minimum of 0 and a maximum of 599, the label reads "X ( 0 - 599 )".
			String label = "X ( " + minPosX + " - " + maxPosX + " )";		
			TextView xDescView = (TextView)DlgView.findViewById(R.id.tv_xDesc);
			xDescView.setText(label);
			
			label = "Y ( " + minPosY + " - " + maxPosY + " )";	
			TextView yDescView = (TextView)DlgView.findViewById(R.id.tv_yDesc);
			yDescView.setText(label);
			// Stored in fields so that Add reads the inputs of whichever dialog was built last.
			editTextPosX = (EditText)DlgView.findViewById(R.id.et_posX);
			editTextPosY = (EditText)DlgView.findViewById(R.id.et_posY);
			editTextDesc = (EditText)DlgView.findViewById(R.id.et_desc);
			Button addButton = (Button)DlgView.findViewById(R.id.btn_add);
			addButton.setOnClickListener(new Add());
    		mAddDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			@Override
    			public void onDismiss(DialogInterface dialog) {
    				mAddDialog = null;
    			}
    		});
    		
    		mAddDialog.setContentView(DlgView);
    		mAddDialog.show();
    	} else {
    		// An existing dialog is only shown again if it is hidden, which avoids a second show
    		// call.
    		if (!mAddDialog.isShowing())
    			mAddDialog.show();
    	}
    }
	
	protected void addFavoriteItem(GmFavorite.FavoriteData favoriteData, int index)
	{
		View itemView = getLayoutInflater().inflate(R.layout.favorite_item, null);
		// The row id and both button ids equal the entry's index in the pack; GotoPlace and
		// DeletePlace read that id back to find the entry.
		itemView.setId(index);
		
		TextView coordinateView = (TextView)itemView.findViewById(R.id.tv_coordinate);
		String coordinate = "[" + favoriteData.mPosX + "," + favoriteData.mPosY + "]";
		coordinateView.setText(coordinate);
		
		TextView descView = (TextView)itemView.findViewById(R.id.tv_desc);
		descView.setText(favoriteData.mDesc);
		
		Button goToButton = (Button) itemView.findViewById(R.id.btn_goTo);
		goToButton.setOnClickListener(new GotoPlace());
		goToButton.setId(index);
		
		Button deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(new DeletePlace());
		deleteButton.setId(index);
		
		mLinearLayout.addView(itemView);		
	}
	
	protected void initFavoriteListView()
	{
		// Clearing first stops rows from repeating, and rebuilding gives the ids 0..n-1 again.
		// E.g. after index 1 of 3 is deleted, the old index 2 becomes id 1.
		mLinearLayout.removeAllViews();
		
		FavoriteDataPack favoriteDataPack = gmCenter.getFavoriteDataPack(); 
		for(int i = 0; i < favoriteDataPack.getSize(); i++)
		{
			FavoriteData favoriteData = favoriteDataPack.get(i);
			addFavoriteItem(favoriteData, i);
		}
	}
	
	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same exit steps as the close button before the event goes on to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			NetBusiness.RemoveSocketListener(FavoriteActivity.this);
			setResult(0, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {	
		super.onConfigurationChanged(config);
	}
	
	//test
	public void forTest()
	{
		FavoriteDataPack favoriteDataPack = gmCenter.getFavoriteDataPack();
		// Adds 20 entries with X and Y both equal to i, described "收藏1" through "收藏20". It does
		// not redraw the list or write the file.
		for(int i = 0; i < 20; i++)
		{
			FavoriteData favoriteData = new FavoriteData();
			favoriteData.setPosX(i);
			favoriteData.setPosY(i);
			favoriteData.setDesc("收藏" + (i + 1));
			favoriteDataPack.add(favoriteData);
		}
	} 
	
	public class AddPlace implements OnClickListener {
		@Override
		public void onClick(View v){
			popAddDialog();
		}
	}
	
	public class GotoPlace implements OnClickListener {
		@Override
		public void onClick(View v){
			// The button id is the pack index set in addFavoriteItem.
			int index = v.getId();
			FavoriteDataPack favoriteDataPack = gmCenter.getFavoriteDataPack();
			FavoriteData favoriteData = favoriteDataPack.get(index);
			
			MainActivity mainActivity = (MainActivity)GmEnter.app;
			if(mainActivity != null)
			{
				// The chosen favourite is posted to the main activity only when GmEnter.app is
				// set; this screen closes in either case.
				mainActivity.postMessage(53250, 186, 0, favoriteData, null);
			}
			setResult(0, null);
			NetBusiness.RemoveSocketListener(FavoriteActivity.this);
			finish();
		}
	}
	
	public class DeletePlace implements OnClickListener {
		@Override
		public void onClick(View v){
			int index = v.getId();
			FavoriteDataPack favoriteDataPack = gmCenter.getFavoriteDataPack();
			// Removal shifts the later entries down by one, so the list must be rebuilt at once
			// for the ids to match the pack again.
			favoriteDataPack.remove(index);
			initFavoriteListView();
			
			FavoriteDataPack dataPack = gmCenter.getFavoriteDataPack();
			// The file path comes from the player's id, and the whole pack is rewritten after each
			// change.
			String filePath = GmFilePath.getFavoritePath(gmCenter.getPlayer().mPlayerId);
			dataPack.writeFile(filePath);
		}
	}
	
	public class Add implements OnClickListener {
		@Override
		public void onClick(View v){
			
			// Checks run in order X, Y, description; the first empty field shows a toast and
			// returns, leaving the dialog open.
			String stringPosX = editTextPosX.getText().toString().trim();
			if(stringPosX.length() < 1)
			{
				Toast.makeText(FavoriteActivity.this, getString(R.string.plsInputX), Toast.LENGTH_SHORT).show();
				return;
			}
			
			String stringPosY = editTextPosY.getText().toString().trim();
			if(stringPosY.length() < 1)
			{
				Toast.makeText(FavoriteActivity.this, getString(R.string.plsInputY), Toast.LENGTH_SHORT).show();
				return;
			}
			
			String desc = editTextDesc.getText().toString().trim();
			if(desc.length() < 1)
			{
				Toast.makeText(FavoriteActivity.this, getString(R.string.plsInputLocDesc), Toast.LENGTH_SHORT).show();
				return;
			}
			
			int posX;
			int posY;
			try
			{
				// Signed values such as "-3" parse and then face the range check below.
				posX = Integer.parseInt(stringPosX);
				posY = Integer.parseInt(stringPosY);
			}
			catch(NumberFormatException e)
			{
				// non-numeric or out-of-range input counts as an invalid coordinate
				Toast.makeText(FavoriteActivity.this, getString(R.string.invalidCoordinate), Toast.LENGTH_SHORT).show();
				return;
			}
			// Bounds are inclusive: with a maximum of 599, 599 is accepted and 600 is rejected.
			if(posX < minPosX || posX > maxPosX || posY < minPosY || posY > maxPosY)
			{
				Toast.makeText(FavoriteActivity.this, getString(R.string.invalidCoordinate), Toast.LENGTH_SHORT).show();
				return;
			}
			
			FavoriteDataPack favoriteDataPack = gmCenter.getFavoriteDataPack(); 
			FavoriteData favoriteData = new FavoriteData();
			favoriteData.setPosX(posX);
			favoriteData.setPosY(posY);
			favoriteData.setDesc(desc);
			
			favoriteDataPack.add(favoriteData);
			// Dismissing sets mAddDialog to null through its listener, so the next add builds a
			// new dialog.
			mAddDialog.dismiss();
			
			initFavoriteListView();
			
			FavoriteDataPack dataPack = gmCenter.getFavoriteDataPack();
			String filePath = GmFilePath.getFavoritePath(gmCenter.getPlayer().mPlayerId);
			dataPack.writeFile(filePath);
		}
	}
	
	/**
	 * Passes every message on to the base Handler and adds nothing of its own.
	 */
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
}
