/*
 * Shows the player's owned land in three tabbed lists (cities, wild tiles and mountain forts) and
 * lets the player send the main map to one of them. onCreate registers the activity as a socket
 * listener, requests kingdom info for the current player and shows a wait dialog. socketHandleMsg
 * passes the matching reply to onKingdomResp, which refills the three cached lists and draws the
 * cities tab. The tab buttons rebuild the shared row container from those caches, and mCurType
 * records which list the row indexes refer to. Close, back, a goto row and onDestroy each
 * unregister the listener.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmFavorite;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;
import gameengine.math.Vector2;

import java.util.ArrayList;

public class MyLandActivity extends CommonActivity implements SocketMsgListener {

	/**
	 * These values select the tab that mCurType shows, and with it the list that a row's tag
	 * indexes into.
	 */
	public final static int MY_LAND_CITIES = 1; // 我的城市
	public final static int MY_LAND_WILDPLACES = 2; // 我的野地
	public final static int MY_LAND_MOUNTAINFORTS = 3; // 我的箭塔

	private ArrayList<City.GmCityInfo> mMyCities = new ArrayList<City.GmCityInfo>();
	private ArrayList<City.GmTile> mMyWildPlace = new ArrayList<City.GmTile>();
	private ArrayList<City.GmTile> mMyMountainFort = new ArrayList<City.GmTile>();
	/**
	 * Starts on cities so the tab highlight matches the list that onKingdomResp draws first;
	 * GotoPlace also reads this to choose a list.
	 */
	private int mCurType = MY_LAND_CITIES;
	protected Vector2 mPosVector2 = new Vector2();

	private LinearLayout mLinearLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaves before setting the layout or registering the listener, so no request is sent when
		// the game has not started.
		if (!GmGlobal.isGameStart) {
			finish();
			return;
		}
		setContentView(R.layout.layout_myland);

		Button btn_help = (Button) findViewById(R.id.btn_help);
		btn_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyLandActivity.this, HelpDocumentActivity.class);
				MyLandActivity.this.startActivityForResult(intent, 0);
			}
		});

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyLandActivity.this.setResult(0, null);
				NetBusiness.RemoveSocketListener(MyLandActivity.this);
				MyLandActivity.this.finish();
			}
		});

		Button btnMyCities = (Button) findViewById(R.id.btn_mycities);
		btnMyCities.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Skips rebuilding the rows when this tab is already the one shown.
				if (mCurType != MY_LAND_CITIES)
					initMyCities();
			}
		});

		Button btnMyWilds = (Button) findViewById(R.id.btn_mywilds);
		btnMyWilds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCurType != MY_LAND_WILDPLACES)
					initMyWildPlace();
			}
		});

		Button btnMyMountainFort = (Button) findViewById(R.id.btn_mymountainfort);
		btnMyMountainFort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCurType != MY_LAND_MOUNTAINFORTS)
					initMyMoutainFort();
			}
		});

		mLinearLayout = (LinearLayout) findViewById(R.id.ll_mylandlist);
		// Highlights the cities tab at once, while the list stays empty until the kingdom reply
		// arrives.
		updateBtnShow();
		// The listener is registered before the request goes out so that the reply can reach
		// socketHandleMsg.
		NetBusiness.PutSokcetListener(this);
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		NetBusiness.getKingdomInfo(player.mPlayerId);
		showNetDialog(getString(R.string.gettingnetdata));
	}

	/**
	 * Gives each tab button its focused (_f) drawable when its type equals mCurType and the
	 * unfocused (_nf) one otherwise, so exactly one tab looks selected.
	 */
	protected void updateBtnShow() {
		Button btn = (Button) findViewById(R.id.btn_mycities);
		if (mCurType == MY_LAND_CITIES)
			btn.setBackgroundResource(R.drawable.city_city_f);
		else
			btn.setBackgroundResource(R.drawable.city_city_nf);
		btn = (Button) findViewById(R.id.btn_mywilds);
		if (mCurType == MY_LAND_WILDPLACES)
			btn.setBackgroundResource(R.drawable.city_wild_f);
		else
			btn.setBackgroundResource(R.drawable.city_wild_nf);
		btn = (Button) findViewById(R.id.btn_mymountainfort);
		if (mCurType == MY_LAND_MOUNTAINFORTS)
			btn.setBackgroundResource(R.drawable.city_mountain_f);
		else
			btn.setBackgroundResource(R.drawable.city_mountain_nf);
	}

	/**
	 * Sets mCurType before drawing so the highlight and later GotoPlace clicks use the cities
	 * list, then inflates one row per cached city. Casting truncates coordinates, so a city at
	 * (12.0, 7.0) shows "(12,7)".
	 */
	protected void initMyCities() {
		mCurType = MY_LAND_CITIES;
		updateBtnShow();
		mLinearLayout.removeAllViews();
		int len = mMyCities.size();
		for (int i = 0; i < len; i++) {
			City.GmCityInfo gmCityInfo = mMyCities.get(i);
			View itemView = getLayoutInflater().inflate(R.layout.myland_item,
					null);
			TextView textView = (TextView) itemView
					.findViewById(R.id.tv_coordinate);
			String text = "(" + (int) gmCityInfo.mPos.x + ","
					+ (int) gmCityInfo.mPos.y + ")";
			textView.setText(text);
			TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
			if (gmCityInfo.mType == 7) // 主城
				text = getString(R.string.t_maincity);
			else
				text = getString(R.string.t_subcity);
			text += "(" + gmCityInfo.mCityName + ")";
			nameView.setText(text);
			Button button = (Button) itemView
					.findViewById(R.id.btn_goTo);
			button.setOnClickListener(new GotoPlace());
			// The tag is the row's index in the current list, and GotoPlace reads it back together
			// with mCurType, so the rows must be rebuilt whenever a list changes.
			button.setTag(i);
			mLinearLayout.addView(itemView);
		}
	}

	/**
	 * Draws rows like the cities tab, but the name is the tile-type label plus its level; a type 4
	 * tile at level 3 shows the farmland string followed by "(Lv3)".
	 */
	protected void initMyWildPlace() {
		mCurType = MY_LAND_WILDPLACES;
		updateBtnShow();
		mLinearLayout.removeAllViews();
		int len = mMyWildPlace.size();
		for (int i = 0; i < len; i++) {
			City.GmTile gmTile = mMyWildPlace.get(i);
			View itemView = getLayoutInflater().inflate(R.layout.myland_item,
					null);
			TextView textView = (TextView) itemView
					.findViewById(R.id.tv_coordinate);
			String text = "(" + (int) gmTile.mPos.x + ","
					+ (int) gmTile.mPos.y + ")";
			textView.setText(text);
			TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
			text = getWildName(gmTile.mType);
			text += "(" + "Lv" + gmTile.mLevel + ")";
			nameView.setText(text);
			Button button = (Button) itemView
					.findViewById(R.id.btn_goTo);
			button.setOnClickListener(new GotoPlace());
			button.setTag(i);
			mLinearLayout.addView(itemView);
		}
	}

	/**
	 * Same row layout as wild places, filled from the mountain fort list.
	 */
	protected void initMyMoutainFort() {
		mCurType = MY_LAND_MOUNTAINFORTS;
		updateBtnShow();
		mLinearLayout.removeAllViews();
		int len = mMyMountainFort.size();
		for (int i = 0; i < len; i++) {
			City.GmTile gmTile = mMyMountainFort.get(i);
			View itemView = getLayoutInflater().inflate(R.layout.myland_item,
					null);
			TextView textView = (TextView) itemView
					.findViewById(R.id.tv_coordinate);
			String text = "(" + (int) gmTile.mPos.x + ","
					+ (int) gmTile.mPos.y + ")";
			textView.setText(text);
			TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
			text = getWildName(gmTile.mType);
			text += "(" + "Lv" + gmTile.mLevel + ")";
			nameView.setText(text);
			Button button = (Button) itemView
					.findViewById(R.id.btn_goTo);
			button.setOnClickListener(new GotoPlace());
			button.setTag(i);
			mLinearLayout.addView(itemView);
		}
	}

	/**
	 * Reads the row index from the button tag and takes the entry from the list that matches
	 * mCurType; any type other than cities or forts falls to the wild list. Copies the truncated
	 * coordinates into a FavoriteData, posts it to the main activity, then closes this screen.
	 */
	public class GotoPlace implements View.OnClickListener {

		public void onClick(View v) {
			int position = (Integer) v.getTag();
			GmFavorite.FavoriteData favoriteData = new GmFavorite.FavoriteData();

			if (mCurType == MY_LAND_CITIES) {
				City.GmCityInfo gmCityInfo = mMyCities.get(position);
				favoriteData.mPosX = (int) gmCityInfo.mPos.x;
				favoriteData.mPosY = (int) gmCityInfo.mPos.y;
			} else if (mCurType == MY_LAND_MOUNTAINFORTS) {
				City.GmTile gmTile = mMyMountainFort.get(position);
				favoriteData.mPosX = (int) gmTile.mPos.x;
				favoriteData.mPosY = (int) gmTile.mPos.y;
			} else {
				City.GmTile gmTile = mMyWildPlace.get(position);
				favoriteData.mPosX = (int) gmTile.mPos.x;
				favoriteData.mPosY = (int) gmTile.mPos.y;
			}

			MainActivity mainActivity = (MainActivity) GmEnter.app;

			// When no main activity is set the post is skipped, but the screen still closes below.
			if (mainActivity != null) {
				// ask the main view to go to the selected position
				mainActivity.postMessage(53250, 186, 0, favoriteData, null);
			}

			MyLandActivity.this.setResult(0, null);
			NetBusiness.RemoveSocketListener(MyLandActivity.this);
			MyLandActivity.this.finish();
		}
	}

	/**
	 * Maps a tile type number to its label string; types not listed here return null.
	 */
	protected String getWildName(int wildType) {
		String name = null;
		if (4 == wildType)
			name = getString(R.string.t_farmland);
		else if (2 == wildType)
			name = getString(R.string.t_forest);
		else if (5 == wildType)
			name = getString(R.string.t_ironmine);
		else if (3 == wildType)
			name = getString(R.string.t_mineral);
		else if (6 == wildType)
			name = getString(R.string.t_mountainfort);
		else if (9 == wildType)
			name = getString(R.string.t_lakes);
		return name;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters the listener and sets the result, and the key is still passed
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, null);
			NetBusiness.RemoveSocketListener(this);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here also covers a close that bypasses the button, goto and back-key
		// paths.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	// 网络部分
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Only messages whose arg1 is 5 are handled; every other message returns false.
		switch (msg.what) {
		case 61441: // send failed
			// A send failure is handled only when arg2 is nonzero.
			if (msg.arg2 != 0 && 5 == msg.arg1)
				return netSendFail();
			break;
		case 61442: // response received
			if (5 == msg.arg1)
				return onKingdomResp((ProtoPlayer.KingdomInfoAnswer) msg.obj, msg.arg2);
			break;

		case 61446: // timed out
			if (5 == msg.arg1)
				return netTimeout();
			break;
		}
		return false;
	}

	/**
	 * Dismisses the wait dialog first so it closes even on failure. A null answer or a nonzero
	 * error returns false and leaves the cached lists as they were. Otherwise each city is rebuilt
	 * from the reply, with state and type enums stored as their numeric values.
	 */
	protected boolean onKingdomResp(ProtoPlayer.KingdomInfoAnswer answer, int errorCode) {
		cancelNetDialog();
		if (answer == null || errorCode != 0)
			return false;

		mMyCities.clear();
		for (int i = 0; i < answer.getCityInfoCount(); i++) {
			City.GmCityInfo gmCityInfo = new City.GmCityInfo();
			ProtoPlayer.CityInfo cityInfo = answer.getCityInfo(i);
			ProtoPlayer.Position pos = cityInfo.getPos();
			gmCityInfo.mPos.set(pos.getX(), pos.getY());
			gmCityInfo.mLoyalty = cityInfo.getLoyalty();
			gmCityInfo.mLeaderId = cityInfo.getLeaderId();
			gmCityInfo.mStatus = cityInfo.getState().getNumber();
			gmCityInfo.mCityId = cityInfo.getId();
			gmCityInfo.mCityName = cityInfo.getName();
			gmCityInfo.mType = cityInfo.getType().getNumber();
			mMyCities.add(gmCityInfo);
		}
		mMyMountainFort.clear();
		mMyWildPlace.clear();
		for (int i = 0; i < answer.getInfluenceZoneCount(); i++) {
			ProtoPlayer.Tile tile = answer.getInfluenceZone(i);
			// Tiles of type MOUNTAIN_FORT go to the fort list, and every other tile type goes to
			// the wild list.
			if (tile.getType() == ProtoBasis.eTileType.MOUNTAIN_FORT) {
				City.GmTile gmTile = new City.GmTile();
				gmTile.setTile(tile);
				mMyMountainFort.add(gmTile);
			} else {
				City.GmTile gmTile = new City.GmTile();
				gmTile.setTile(tile);
				mMyWildPlace.add(gmTile);
			}
		}
		// Redraws with the cities tab selected, whichever tab was showing before the reply
		// arrived.
		initMyCities();
		return true;
	}
}
