/*
 * Shows the player's cities, wild tiles and mountain forts in one scrolling list, one tab at a
 * time, and lets the player enter, transport to, dispatch to, withdraw from or give up each entry.
 * onCreate registers the activity as a socket listener and asks for kingdom info; onKingdomResp
 * parses the answer into three lists and draws the city tab. Each initMy* method rebuilds the
 * shared container ll_mycitieslist, giving every row's rl_rightbtn view its list index as id, so
 * the click listeners can read that index back into mCurIndex. Results from child screens arrive
 * in onActivityResult and patch the lists and rows in place, while server answers for abandon and
 * withdraw change the lists and redraw the current tab. The listener is removed on close, back,
 * destroy and a successful city-info answer.
 */
package com.evnomex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.GameText;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.math.Vector2;

import java.util.ArrayList;

/**
 * Implements SocketMsgListener so that network answers reach socketHandleMsg while the activity is
 * registered through NetBusiness.PutSokcetListener.
 */
public class MyCitiesActivity extends CommonActivity implements
		SocketMsgListener {

	/**
	 * The three values of mCurType, each choosing which list the shared container shows and which
	 * list the response handlers change.
	 */
	public static final int MYCITIES = 1;
	public static final int MYWILDPLACES = 2;
	public static final int MYMOUNTAINFORTS = 3;

	/**
	 * Filled only by onKingdomResp; while a tab is shown, entry i of its list matches child i of
	 * ll_mycitieslist and the id given to that row's rl_rightbtn.
	 */
	private ArrayList<City.GmCityInfo> mMyCities = new ArrayList<City.GmCityInfo>();
	private ArrayList<City.GmTile> mMyWildPlace = new ArrayList<City.GmTile>();
	private ArrayList<City.GmTile> mMyMountainFort = new ArrayList<City.GmTile>();
	/**
	 * Starts at MYCITIES, which is why onCreate highlights the city tab before any data arrives;
	 * anbandonRespHandle and onWithdrawTroopsResp switch on it to pick which list to change.
	 */
	private int mCurType = MYCITIES;
	/**
	 * Written by the click listeners from the row id and read later by the update methods once a
	 * child screen returns, so the row order must not change in between.
	 */
	private int mCurIndex = 0;
	/**
	 * Set by the wild and fort click listeners; onWithdrawTroopsResp zeroes this tile's troops
	 * when the server confirms the recall.
	 */
	private City.GmTile mCurTile = null;

	/**
	 * Non-null only while the abandon dialog exists; the dismiss listener sets it back to null, so
	 * the next showPopAbandonDialog call builds the dialog again for the tile that was clicked.
	 */
	protected Dialog mPopAbandonTipDlg = null;

	/**
	 * Filled with the tile's integer coordinates when the abandon dialog is built; sent with
	 * GiveLandUp and checked against the attacked tiles of the red alerts.
	 */
	protected ProtoPlayer.Position.Builder mGiveupPostion = ProtoPlayer.Position.newBuilder();

	/**
	 * Float copy of the same position, used by anbandonRespHandle to find the tile to remove after
	 * the server accepts.
	 */
	protected Vector2 mPosVector2 = new Vector2();

	// 城池数量显示
	private TextView tv_ownDescTextView = null;

	/**
	 * The lists stay empty until onKingdomResp runs, so switching tabs before the answer shows
	 * empty rows and counts of 0.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a started game the screen closes right away and no layout, button or listener is
		// set up.
		if (!GmGlobal.isGameStart) {
			finish();
		} else {
			setContentView(R.layout.layout_mycities);

			Button btn = (Button) findViewById(R.id.btn_help);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(MyCitiesActivity.this,
							HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});

			btn = (Button) findViewById(R.id.btn_close);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is removed before finishing so that later socket messages no
					// longer go to this activity.
					setResult(RESULT_CANCELED, null);
					NetBusiness.RemoveSocketListener(MyCitiesActivity.this);
					finish();
				}
			});

			btn = (Button) findViewById(R.id.btn_mycities);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clicking the tab that is already active does nothing; each tab is redrawn
					// only when switching to it or from a handler.
					if (mCurType != MYCITIES) {
						initMyCities();
					}
				}
			});

			btn = (Button) findViewById(R.id.btn_mywilds);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mCurType != MYWILDPLACES) {
						initMyWildPlace();
					}
				}
			});

			btn = (Button) findViewById(R.id.btn_mymountainfort);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mCurType != MYMOUNTAINFORTS) {
						initMyMoutainFort();
					}
				}
			});

			// 设置可支配城池数量显示
			tv_ownDescTextView = (TextView) findViewById(R.id.tv_ownDesc);

			updateBtnShow();

			// Registration comes before the request so that the answer routed through
			// socketHandleMsg can reach this activity; onKingdomResp closes the wait dialog shown
			// just below.
			NetBusiness.PutSokcetListener(this);

			Player.GmPlayer player = GmCenter.instance().getPlayer();
			NetBusiness.getKingdomInfo(player.mPlayerId);
			showNetDialog(this.getString(R.string.gettingnetdata));
		}
	}

	/**
	 * Gives each of the three tab buttons its focused (_f) or unfocused (_nf) drawable; as
	 * mCurType holds one of the three constants, exactly one tab looks selected.
	 */
	protected void updateBtnShow() {
		Button btn = (Button) findViewById(R.id.btn_mycities);
		if (mCurType == MYCITIES) {
			btn.setBackgroundResource(R.drawable.city_city_f);
		} else {
			btn.setBackgroundResource(R.drawable.city_city_nf);
		}
		btn = (Button) findViewById(R.id.btn_mywilds);
		if (mCurType == MYWILDPLACES) {
			btn.setBackgroundResource(R.drawable.city_wild_f);
		} else {
			btn.setBackgroundResource(R.drawable.city_wild_nf);
		}
		btn = (Button) findViewById(R.id.btn_mymountainfort);
		if (mCurType == MYMOUNTAINFORTS) {
			btn.setBackgroundResource(R.drawable.city_mountain_f);
		} else {
			btn.setBackgroundResource(R.drawable.city_mountain_nf);
		}
	}

	/**
	 * Rebuilds the city rows from mMyCities, sets the city tab as current and ends by writing the
	 * owned/allowed count into tv_ownDesc.
	 */
	protected void initMyCities() {
		mCurType = MYCITIES;
		updateBtnShow();

		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_mycitieslist);

		Player.GmLeader leader = GmCenter.instance().getLeader();
		// The current city's id is read so that the row for the city the player is in can hide its
		// enter, transport and dispatch buttons.
		long curCityId = GmCenter.instance().getGmCityInfo().mCityId;

		// All old rows are removed first so child indexes start again at 0 and match the indexes
		// of mMyCities.
		if (linearLayout.getChildCount() > 0) {
			linearLayout.removeAllViews();
		}

		LayoutInflater layoutIn = getLayoutInflater();

		// A single listener serves every row; it tells rows apart only by the id of the clicked
		// button's parent.
		MyCitiesClick click = new MyCitiesClick();

		for (int i = 0; i < mMyCities.size(); i++) {
			City.GmCityInfo cityInfo = mMyCities.get(i);

			View itemView = layoutIn.inflate(R.layout.city_item, null);

			ImageView imgView = (ImageView) itemView
					.findViewById(R.id.iv_cityimg);

			// 判断品级改变城池icon
			if (7 == cityInfo.mType) {// 主城,区分爵位等级，导致城池的等级的改变
				Player.GmPlayer player = GmCenter.instance().getPlayer();
				int peeragelevel = Player.GmPlayer.CheckPlayerPeerageLevel(player.mPeerageId);
				switch (peeragelevel) {
				case 1:
					imgView.setImageResource(R.drawable.w_maincity1);
					break;
				case 2:
					imgView.setImageResource(R.drawable.w_maincity2);
					break;
				case 3:
					imgView.setImageResource(R.drawable.w_maincity3);
					break;
				case 4:
					imgView.setImageResource(R.drawable.w_maincity4);
					break;
				case 5:
					imgView.setImageResource(R.drawable.w_maincity5);
					break;
				case 6:
					imgView.setImageResource(R.drawable.w_maincity6);
					break;
				case 7:
					imgView.setImageResource(R.drawable.w_maincity7);
					break;
				case 8:
					imgView.setImageResource(R.drawable.w_maincity8);
					break;
				default:
					break;
				}
			} else {
				imgView.setImageResource(R.drawable.w_subcity);
			}

			// The label is the name followed by truncated coordinates, e.g. a city named Ardenne
			// at (12.9, 34.0) shows "Ardenne(12,34)".
			String cityPos = cityInfo.mCityName;
			cityPos += "(" + (int) cityInfo.mPos.x + "," + (int) cityInfo.mPos.y
					+ ")";

			TextView textView = (TextView) itemView.findViewById(R.id.tv_citypos);
			textView.setText(cityPos);

			textView = (TextView) itemView.findViewById(R.id.tv_level);
			textView.setText(Integer.toString(leader.mLevel));

			textView = (TextView) itemView.findViewById(R.id.tv_popularsupport);
			textView.setText(Integer.toString(cityInfo.mLoyalty));

			textView = (TextView) itemView.findViewById(R.id.tv_wood);
			textView.setText(Integer.toString((int) cityInfo.mConsumeRes.mWood));

			textView = (TextView) itemView.findViewById(R.id.tv_iron);
			textView.setText(Integer.toString((int) cityInfo.mConsumeRes.mIron));

			textView = (TextView) itemView.findViewById(R.id.tv_population);
			textView.setText(Integer.toString((int) cityInfo.mConsumeRes.mPopulation));

			textView = (TextView) itemView.findViewById(R.id.tv_stone);
			textView.setText(Integer.toString((int) cityInfo.mConsumeRes.mStone));

			textView = (TextView) itemView.findViewById(R.id.tv_grain);
			textView.setText(Integer.toString((int) cityInfo.mConsumeRes.mGrain));

			textView = (TextView) itemView.findViewById(R.id.tv_copper);
			textView.setText(Integer.toString((int) cityInfo.mConsumeRes.mCopper));

			// Troop counts come from the building returned by getBuilding(0); onKingdomResp only
			// adds barracks whose position has parent id 0. When null, the soldier fields keep the
			// layout's text.
			City.GmBuilding building = cityInfo.getBuilding(0);

			if (building != null) {
				for (int j = 0; j < building.mCorps.getCount(); j++) {
					City.GmSoldier soldier = building.mCorps.getByIndex(j);

					// Soldier types map to columns as 0 footman, 1 cavalryman, 2 arrowman, 3 tank;
					// any other type is not shown.
					if (2 == soldier.mType) {
						textView = (TextView) itemView
								.findViewById(R.id.tv_arrowman);
						textView.setText(Integer.toString(soldier.mNumber));
					} else if (0 == soldier.mType) {
						textView = (TextView) itemView
								.findViewById(R.id.tv_footman);
						textView.setText(Integer.toString(soldier.mNumber));
					} else if (1 == soldier.mType) {
						textView = (TextView) itemView
								.findViewById(R.id.tv_cavalryman);
						textView.setText(Integer.toString(soldier.mNumber));
					} else if (3 == soldier.mType) {
						textView = (TextView) itemView.findViewById(R.id.tv_tank);
						textView.setText(Integer.toString(soldier.mNumber));
					}
				}
			}

			Button button = (Button) itemView.findViewById(R.id.btn_enter);
			button.setOnClickListener(click);

			button = (Button) itemView.findViewById(R.id.btn_transport);
			button.setOnClickListener(click);

			button = (Button) itemView.findViewById(R.id.btn_dispatch);
			button.setOnClickListener(click);

			// Hidden with GONE, so the current city's row takes no space for these three buttons.
			if (curCityId == cityInfo.mCityId) {
				button = (Button) itemView.findViewById(R.id.btn_enter);
				button.setVisibility(View.GONE);

				button = (Button) itemView.findViewById(R.id.btn_transport);
				button.setVisibility(View.GONE);

				button = (Button) itemView.findViewById(R.id.btn_dispatch);
				button.setVisibility(View.GONE);
			}

			// Stores the list index in the button container; the click listeners read
			// view.getParent().getId(), so the buttons must be direct children of rl_rightbtn. For
			// example the third row gets id 2 and a click there reads mMyCities.get(2).
			View tmpView = itemView.findViewById(R.id.rl_rightbtn);
			tmpView.setId(i);

			linearLayout.addView(itemView);
		}
		// 可支配城池数量
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		int peerageLevel = player.mPeerageId;
		PlayerLevelVsTownNum.LevelEffect peerageEffect = ConfigRes.instance()
				.getPlayerLevelVsTownNum(false).getLevelEffect(peerageLevel);
		// With mSubTownNum 3 and two cities owned, canOwns is 4 and the text reads the canOwn
		// string followed by "2/4".
		int canOwns = peerageEffect.mSubTownNum + 1;//城池数量等于余量加上1，因为有主城。
		String string = getString(R.string.canOwn) + mMyCities.size() + "/"
				+ canOwns;
		tv_ownDescTextView.setText(string);
	}

	/**
	 * Rebuilds the rows for mMyWildPlace in the same way as the city tab, adding per-hour output,
	 * owner city name and recall, dispatch and abandon buttons.
	 */
	protected void initMyWildPlace() {
		mCurType = MYWILDPLACES;
		updateBtnShow();

		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_mycitieslist);

		long curCityId = GmCenter.instance().getGmCityInfo().mCityId;

		if (linearLayout.getChildCount() > 0) {
			linearLayout.removeAllViews();
		}

		LayoutInflater layoutIn = getLayoutInflater();

		MyWildPlaceClick click = new MyWildPlaceClick();

		for (int i = 0; i < mMyWildPlace.size(); i++) {
			City.GmTile gmTile = mMyWildPlace.get(i);

			View itemView = layoutIn.inflate(R.layout.wildplace_item, null);

			ImageView imgView = (ImageView) itemView
					.findViewById(R.id.iv_cityimg);

			String cityPos = null;

			// Defaults used when no branch sets them: a type 9 lake keeps the wood icon and shows
			// 0 per hour.
			int resDrawableId = R.drawable.res_wood1;
			int productCap = 0;
			if (4 == gmTile.mType) {
				cityPos = this.getString(R.string.t_farmland);
				resDrawableId = R.drawable.res_grain1;
				imgView.setImageResource(R.drawable.w_farmland);
				// The rate is multiplied by 3600 and truncated to give the per-hour figure shown
				// with the prehour text, e.g. a rate of 0.5 shows 1800.
				productCap = (int) (gmTile.mProductivityRes.mGrain * 3600);
			} else if (2 == gmTile.mType) {
				cityPos = this.getString(R.string.t_forest);
				resDrawableId = R.drawable.res_wood1;
				imgView.setImageResource(R.drawable.w_forest);
				productCap = (int) (gmTile.mProductivityRes.mWood * 3600);
			} else if (5 == gmTile.mType) {
				resDrawableId = R.drawable.res_iron1;
				cityPos = this.getString(R.string.t_ironmine);
				imgView.setImageResource(R.drawable.w_ironmine);
				productCap = (int) (gmTile.mProductivityRes.mIron * 3600);
			} else if (3 == gmTile.mType) {
				resDrawableId = R.drawable.res_stone1;
				cityPos = this.getString(R.string.t_mineral);
				imgView.setImageResource(R.drawable.w_mineral);
				productCap = (int) (gmTile.mProductivityRes.mStone * 3600);
			} else if (9 == gmTile.mType) {
				cityPos = this.getString(R.string.t_lakes);
				imgView.setImageResource(R.drawable.w_lakes);
			}

			// For a type outside 4, 2, 5, 3 and 9, cityPos is still null here and the concatenation
			// renders the text "null" before the coordinates.
			cityPos += "(" + (int) gmTile.mPos.x + "," + (int) gmTile.mPos.y
					+ ")";

			TextView textView = (TextView) itemView.findViewById(R.id.tv_citypos);
			textView.setText(cityPos);

			textView = (TextView) itemView.findViewById(R.id.tv_level);
			textView.setText(Integer.toString(gmTile.mLevel));

			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.iv_roductivity);
			imageView.setBackgroundResource(resDrawableId);

			textView = (TextView) itemView
					.findViewById(R.id.tv_roductivityvalue);
			String str = Integer.toString(productCap) + this.getString(R.string.prehour);
			textView.setText(str);

			textView = (TextView) itemView.findViewById(R.id.tv_belongCityName);
			textView.setText(gmTile.mOwnerCityName);

			// Becomes true if any soldier entry has a positive count; entries that are present but
			// at zero do not count.
			boolean soldierExist = false;

			for (int j = 0; j < gmTile.mCorps.getCount(); j++) {
				City.GmSoldier soldier = gmTile.mCorps.getByIndex(j);

				if (soldier.mNumber > 0) {
					soldierExist = true;
				}

				if (2 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_arrowman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (0 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_footman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (1 == soldier.mType) {
					textView = (TextView) itemView
							.findViewById(R.id.tv_cavalryman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (3 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_tank);
					textView.setText(Integer.toString(soldier.mNumber));
				}
			}

			Button button = (Button) itemView.findViewById(R.id.btn_recall);
			button.setOnClickListener(click);

			button = (Button) itemView.findViewById(R.id.btn_dispatch);
			button.setOnClickListener(click);

			/** 放弃按钮 */
			Button btn_abandon = (Button) itemView.findViewById(R.id.btn_abandon);
			btn_abandon.setOnClickListener(click);

			// Only one of recall and dispatch stays visible: recall when troops are on the tile,
			// dispatch when none are; abandon is always shown.
			if (!soldierExist) {
				button = (Button) itemView.findViewById(R.id.btn_recall);
				button.setVisibility(View.GONE);
			} else {
				button = (Button) itemView.findViewById(R.id.btn_dispatch);
				button.setVisibility(View.GONE);
			}

			View tmpView = itemView.findViewById(R.id.rl_rightbtn);
			tmpView.setId(i);

			linearLayout.addView(itemView);
		}
		// 可支配城池数量
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		int peerageLevel = player.mPeerageId;
		PlayerLevelVsTownNum.LevelEffect peerageEffect = ConfigRes.instance()
				.getPlayerLevelVsTownNum(false).getLevelEffect(peerageLevel);
		// The wild limit is mWildNum as it stands, with no extra place added as in the city count.
		int canOwns = peerageEffect.mWildNum;
		String string = getString(R.string.canOwn) + mMyWildPlace.size() + "/"
				+ canOwns;
		tv_ownDescTextView.setText(string);
	}

	/**
	 * Rebuilds the mountain fort rows from mMyMountainFort; every row uses the fort icon and the
	 * fort name, plus population and copper output per hour.
	 */
	protected void initMyMoutainFort() {
		mCurType = MYMOUNTAINFORTS;
		updateBtnShow();

		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_mycitieslist);

		long curCityId = GmCenter.instance().getGmCityInfo().mCityId;

		if (linearLayout.getChildCount() > 0) {
			linearLayout.removeAllViews();
		}

		LayoutInflater layoutIn = getLayoutInflater();

		MyMountainFortClick click = new MyMountainFortClick();

		for (int i = 0; i < mMyMountainFort.size(); i++) {
			City.GmTile gmTile = mMyMountainFort.get(i);

			View itemView = layoutIn.inflate(R.layout.mountainfort_item, null);

			ImageView imgView = (ImageView) itemView
					.findViewById(R.id.iv_cityimg);
			imgView.setImageResource(R.drawable.w_mountainfort);

			String cityPos = this.getString(R.string.t_mountainfort);

			cityPos += "(" + (int) gmTile.mPos.x + "," + (int) gmTile.mPos.y
					+ ")";

			TextView textView = (TextView) itemView.findViewById(R.id.tv_citypos);
			textView.setText(cityPos);

			textView = (TextView) itemView.findViewById(R.id.tv_level);
			textView.setText(Integer.toString(gmTile.mLevel));

			textView = (TextView) itemView.findViewById(R.id.tv_popularsupport);
			textView.setText(Integer.toString(gmTile.mLoyalty));

			textView = (TextView) itemView.findViewById(R.id.tv_rdtpopulation);
			// Population and copper rates use the same ×3600 per-hour scaling as the wild tiles,
			// e.g. 0.25 shows 900.
			String str = Integer.toString((int) (gmTile.mProductivityRes.mPopulation * 3600)) +
					this.getString(R.string.prehour);
			textView.setText(str);

			textView = (TextView) itemView.findViewById(R.id.tv_rdtcopper);
			str = Integer.toString((int) (gmTile.mProductivityRes.mCopper * 3600)) +
					this.getString(R.string.prehour);
			textView.setText(str);

			textView = (TextView) itemView.findViewById(R.id.tv_belongCityName);
			textView.setText(gmTile.mOwnerCityName);

			boolean soldierExist = false;

			for (int j = 0; j < gmTile.mCorps.getCount(); j++) {
				City.GmSoldier soldier = gmTile.mCorps.getByIndex(j);

				if (soldier.mNumber > 0) {
					soldierExist = true;
				}

				if (2 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_arrowman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (0 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_footman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (1 == soldier.mType) {
					textView = (TextView) itemView
							.findViewById(R.id.tv_cavalryman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (3 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_tank);
					textView.setText(Integer.toString(soldier.mNumber));
				}
			}

			Button button = (Button) itemView.findViewById(R.id.btn_recall);
			button.setOnClickListener(click);

			button = (Button) itemView.findViewById(R.id.btn_dispatch);
			button.setOnClickListener(click);

			/** 放弃按钮 */
			Button btn_abandon = (Button) itemView.findViewById(R.id.btn_abandon);

			btn_abandon.setOnClickListener(click);

			if (!soldierExist) {
				button = (Button) itemView.findViewById(R.id.btn_recall);
				button.setVisibility(View.GONE);
			} else {
				button = (Button) itemView.findViewById(R.id.btn_dispatch);
				button.setVisibility(View.GONE);
			}

			View tmpView = itemView.findViewById(R.id.rl_rightbtn);
			tmpView.setId(i);

			linearLayout.addView(itemView);
		}
		// 可支配城池数量
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		int peerageLevel = player.mPeerageId;
		PlayerLevelVsTownNum.LevelEffect peerageEffect = ConfigRes.instance()
				.getPlayerLevelVsTownNum(false).getLevelEffect(peerageLevel);
		// The fort limit comes from mMountainNum of the same peerage entry.
		int canOwns = peerageEffect.mMountainNum;
		String string = getString(R.string.canOwn) + mMyMountainFort.size()
				+ "/" + canOwns;
		tv_ownDescTextView.setText(string);
	}

	/**
	 * The method returns null for any type other than 2 to 6 and 9.
	 */
	protected String getWildName(int type) {
		String name = null;

		if (4 == type) {
			name = this.getString(R.string.t_farmland);
		} else if (2 == type) {
			name = this.getString(R.string.t_forest);
		} else if (5 == type) {
			name = this.getString(R.string.t_ironmine);
		} else if (3 == type) {
			name = this.getString(R.string.t_mineral);
		} else if (6 == type) {
			name = this.getString(R.string.t_mountainfort);
		} else if (9 == type) {
			name = this.getString(R.string.t_lakes);
		}

		return name;
	}

	/**
	 * 显示弹出对话框 放弃领地
	 */
	public void showPopAbandonDialog(City.GmTile gmTile) {

		// The dialog is built only when the field is null; every close path goes through dismiss,
		// whose listener clears the field, so an existing dialog is only shown again if it is
		// hidden.
		if (mPopAbandonTipDlg == null) {
			mPopAbandonTipDlg = new Dialog(this, R.style.comdialog);

			LayoutInflater layoutIn = getLayoutInflater();
			View popDlgView = layoutIn.inflate(R.layout.playerabandon, null);

			GameText gmtexture = ConfigRes.instance().getGameText(false);

			int type = gmTile.mType;

			// Builds the tile text as name, coordinates, a space, the game text for key "level"
			// and the tile level.
			String position = getWildName(type) + "("
					+ (int) gmTile.mPos.x + "," + (int) gmTile.mPos.y
					+ ")" + " " + gmtexture.get("level") + gmTile.mLevel;


			String playerAbandonTip =gmtexture.get("playerAbandonTip");

			// The literal placeholder "%1$b" in the template is replaced by plain string replace,
			// and Html.fromHtml then renders any markup in the template.
			String abandonDesc = playerAbandonTip.replace("%1$b", position);
			
			TextView abandonTip = (TextView) popDlgView.findViewById(R.id.wildplaceAbandonTip);
			abandonTip.setText(Html.fromHtml(abandonDesc));

			Button closeDialog = (Button) popDlgView
					.findViewById(R.id.btn_closeDialog);// 关闭
			closeDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mPopAbandonTipDlg != null) {
						mPopAbandonTipDlg.dismiss();
						mPopAbandonTipDlg = null;
					}
				}
			});


			// The position is saved now because the confirm handler and the later server answer no
			// longer have the tile at hand.
			mPosVector2.x = gmTile.mPos.x;
			mPosVector2.y = gmTile.mPos.y;

			mGiveupPostion.setX((int) gmTile.mPos.x);
			mGiveupPostion.setY((int) gmTile.mPos.y);


			Button abandonOK = (Button) popDlgView.findViewById(R.id.btn_abandonOK);
			abandonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 放弃领土判断：该领地正遭受攻击时不能放弃
					ArrayList<GmDelayEvent.GmRedAlert> mRedAlerts = new ArrayList<GmDelayEvent.GmRedAlert>();
					// Before sending, each red alert's attacked tile is compared by integer
					// coordinates with the saved position; a match shows a toast and returns with
					// the dialog still open.
					GmCenter.instance().getGmTimerQueue().getRedAlerts(mRedAlerts);

					for (int i = 0; i < mRedAlerts.size(); i++) {
						GmDelayEvent.GmRedAlert gmRedAlert = mRedAlerts.get(i);
						City.GmTile gmTile = gmRedAlert.mAtkTile;
						if ((int) gmTile.mPos.x == mGiveupPostion.getX() && (int) gmTile.mPos.y == mGiveupPostion.getY()) {
							Toast.makeText(MyCitiesActivity.this,getString(R.string.tsCannotGiveUp),Toast.LENGTH_SHORT).show();
							return;
						}

					}
					// Dismissing first also clears mPopAbandonTipDlg through the dismiss listener;
					// the server's answer then arrives as protocol 84 in anbandonRespHandle.
					mPopAbandonTipDlg.dismiss();
					NetBusiness.GiveLandUp(mGiveupPostion.build());
					MyCitiesActivity.this.showNetDialog(MyCitiesActivity.this
							.getString(R.string.dataRequesting));
				}
			});

			Button abandonCancel = (Button) popDlgView
					.findViewById(R.id.btn_abandonCancel);// 暂不放弃
			abandonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mPopAbandonTipDlg != null) {
						mPopAbandonTipDlg.dismiss();
						mPopAbandonTipDlg = null;
					}
				}
			});

			// Clears the field however the dialog is closed, including the back key, so that a
			// later call builds a fresh dialog.
			mPopAbandonTipDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mPopAbandonTipDlg != null) {
						mPopAbandonTipDlg = null;
					}
				}
			});
			mPopAbandonTipDlg.setContentView(popDlgView);
			mPopAbandonTipDlg.show();
		} else {
			if (!mPopAbandonTipDlg.isShowing()) {
				mPopAbandonTipDlg.show();
			}

		}
	}

	/**
	 * Applies a transport that TransportResActivity reported: the amounts go onto the target row
	 * at mCurIndex and come off the entry whose id matches the current city, then both rows'
	 * resource columns are redrawn.
	 */
	protected void updateCitiesRes(ConsumeRes transportRes) {
		City.GmCityInfo curCityInfo = GmCenter.instance().getGmCityInfo();

		City.GmCityInfo targetCityInfo = mMyCities.get(mCurIndex);
		City.GmCityInfo srcCityInfo = null;

		targetCityInfo.mConsumeRes.add(transportRes);

		int srcIndex = 0;

		// The loop finds the source row by matching the current city's id and keeps its index, so
		// the second row to redraw is the one for that city.
		for (int i = 0; i < mMyCities.size(); i++) {
			City.GmCityInfo tmpCityInfo = mMyCities.get(i);
			if (tmpCityInfo.mCityId == curCityInfo.mCityId) {
				tmpCityInfo.mConsumeRes.reduce(transportRes);

				srcCityInfo = tmpCityInfo;
				srcIndex = i;
			}
		}

		TextView textView;
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_mycitieslist);

		// Rows are read by child index, which works only because initMyCities added them in the
		// order of mMyCities.
		View itemView = linearLayout.getChildAt(mCurIndex);

		textView = (TextView) itemView.findViewById(R.id.tv_wood);
		textView.setText(Integer.toString((int) targetCityInfo.mConsumeRes.mWood));

		textView = (TextView) itemView.findViewById(R.id.tv_iron);
		textView.setText(Integer.toString((int) targetCityInfo.mConsumeRes.mIron));

		textView = (TextView) itemView.findViewById(R.id.tv_population);
		textView.setText(Integer.toString((int) targetCityInfo.mConsumeRes.mPopulation));

		textView = (TextView) itemView.findViewById(R.id.tv_stone);
		textView.setText(Integer.toString((int) targetCityInfo.mConsumeRes.mStone));

		textView = (TextView) itemView.findViewById(R.id.tv_grain);
		textView.setText(Integer.toString((int) targetCityInfo.mConsumeRes.mGrain));

		textView = (TextView) itemView.findViewById(R.id.tv_copper);
		textView.setText(Integer.toString((int) targetCityInfo.mConsumeRes.mCopper));

		itemView = linearLayout.getChildAt(srcIndex);

		textView = (TextView) itemView.findViewById(R.id.tv_wood);
		textView.setText(Integer.toString((int) srcCityInfo.mConsumeRes.mWood));

		textView = (TextView) itemView.findViewById(R.id.tv_iron);
		textView.setText(Integer.toString((int) srcCityInfo.mConsumeRes.mIron));

		textView = (TextView) itemView.findViewById(R.id.tv_population);
		textView.setText(Integer.toString((int) srcCityInfo.mConsumeRes.mPopulation));

		textView = (TextView) itemView.findViewById(R.id.tv_stone);
		textView.setText(Integer.toString((int) srcCityInfo.mConsumeRes.mStone));

		textView = (TextView) itemView.findViewById(R.id.tv_grain);
		textView.setText(Integer.toString((int) srcCityInfo.mConsumeRes.mGrain));

		textView = (TextView) itemView.findViewById(R.id.tv_copper);
		textView.setText(Integer.toString((int) srcCityInfo.mConsumeRes.mCopper));
	}

	/**
	 * Moves troops between the wild tile at mCurIndex and the current city's barracks: with
	 * reqCode 5 soldiers are added to the tile and taken from the city, otherwise they are taken
	 * from the tile and added back, then the tile row's soldier columns are redrawn.
	 */
	protected void updateWildPlaceTroops(City.GmCorps dispatchCorps, int reqCode) {
		City.GmTile targetTile = mMyWildPlace.get(mCurIndex);

		City.GmCityInfo curCityInfo = GmCenter.instance().getGmCityInfo();

		City.GmCityInfo srcCityInfo = null;

		// 5: dispatch request code
		if (reqCode == 5) {
			for (int i = 0; i < dispatchCorps.getCount(); i++) {
				City.GmSoldier soldier = dispatchCorps.getByIndex(i);

				// A new GmSoldier filled by setGmSoldier is added, so the tile's corps does not
				// hold the object from the returned corps.
				City.GmSoldier tmpSoldier = new City.GmSoldier();

				tmpSoldier.setGmSoldier(soldier);

				targetTile.mCorps.add(tmpSoldier);
			}
		} else {
			for (int i = 0; i < dispatchCorps.getCount(); i++) {
				City.GmSoldier soldier = dispatchCorps.getByIndex(i);

				targetTile.mCorps.reduce(soldier);
			}
		}

		for (int i = 0; i < mMyCities.size(); i++) {
			City.GmCityInfo tmpCityInfo = mMyCities.get(i);
			if (tmpCityInfo.mCityId == curCityInfo.mCityId) {
				srcCityInfo = tmpCityInfo;
			}
		}

		// The city side of the move uses the building from getBuilding(0), the same one
		// initMyCities reads its troop counts from.
		City.GmBuilding building = srcCityInfo.getBuilding(0);
		if (reqCode == 5) {
			for (int i = 0; i < dispatchCorps.getCount(); i++) {
				City.GmSoldier soldier = dispatchCorps.getByIndex(i);

				building.mCorps.reduce(soldier);
			}
		} else {
			for (int i = 0; i < dispatchCorps.getCount(); i++) {
				City.GmSoldier soldier = dispatchCorps.getByIndex(i);

				City.GmSoldier tmpSoldier = new City.GmSoldier();

				tmpSoldier.setGmSoldier(soldier);

				building.mCorps.add(tmpSoldier);
			}
		}

		TextView textView;
		Button button;
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_mycitieslist);
		View itemView = linearLayout.getChildAt(mCurIndex);

		boolean soldierExist = false;

		for (int j = 0; j < targetTile.mCorps.getCount(); j++) {
			City.GmSoldier soldier = targetTile.mCorps.getByIndex(j);

			if (soldier.mNumber > 0) {
				soldierExist = true;
			}

			if (2 == soldier.mType) {
				textView = (TextView) itemView.findViewById(R.id.tv_arrowman);
				textView.setText(Integer.toString(soldier.mNumber));
			} else if (0 == soldier.mType) {
				textView = (TextView) itemView.findViewById(R.id.tv_footman);
				textView.setText(Integer.toString(soldier.mNumber));
			} else if (1 == soldier.mType) {
				textView = (TextView) itemView.findViewById(R.id.tv_cavalryman);
				textView.setText(Integer.toString(soldier.mNumber));
			} else if (3 == soldier.mType) {
				textView = (TextView) itemView.findViewById(R.id.tv_tank);
				textView.setText(Integer.toString(soldier.mNumber));
			}
		}

		// INVISIBLE keeps the button's space in the row; the dispatch button hidden in
		// initMyWildPlace is not shown again here, only on the next redraw of the tab.
		if (!soldierExist) {
			button = (Button) itemView.findViewById(R.id.btn_recall);
			button.setVisibility(View.INVISIBLE);
		}
	}
	
	

	/**
	 * Moves the soldiers in dispatchCorps from the current city's barracks to the target city at
	 * mCurIndex and redraws the troop columns of both rows.
	 */
	protected void updateCitiesTroops(City.GmCorps dispatchCorps) {
		City.GmCityInfo curCityInfo = GmCenter.instance().getGmCityInfo();

		City.GmCityInfo targetCityInfo = mMyCities.get(mCurIndex);
		City.GmCityInfo srcCityInfo = null;

		City.GmBuilding targetBuilding = targetCityInfo.getBuilding(0);

		int srcIndex = 0;

		for (int i = 0; i < mMyCities.size(); i++) {
			City.GmCityInfo tmpCityInfo = mMyCities.get(i);
			if (tmpCityInfo.mCityId == curCityInfo.mCityId) {
				srcCityInfo = tmpCityInfo;
				srcIndex = i;
			}
		}

		City.GmBuilding srcBuilding = srcCityInfo.getBuilding(0);

		for (int i = 0; i < dispatchCorps.getCount(); i++) {
			City.GmSoldier soldier = dispatchCorps.getByIndex(i);

			City.GmSoldier tmpSoldier = new City.GmSoldier();

			tmpSoldier.setGmSoldier(soldier);

			// The same copied soldier is added to the target and then passed to reduce on the
			// source, so both changes use the same type and count.
			targetBuilding.mCorps.add(tmpSoldier);

			srcBuilding.mCorps.reduce(tmpSoldier);
		}

		TextView textView;
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_mycitieslist);

		View itemView = linearLayout.getChildAt(mCurIndex);

		if (targetBuilding != null) {
			for (int j = 0; j < targetBuilding.mCorps.getCount(); j++) {
				City.GmSoldier soldier = targetBuilding.mCorps.getByIndex(j);

				if (2 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_arrowman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (0 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_footman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (1 == soldier.mType) {
					textView = (TextView) itemView
							.findViewById(R.id.tv_cavalryman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (3 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_tank);
					textView.setText(Integer.toString(soldier.mNumber));
				}
			}
		}

		itemView = linearLayout.getChildAt(srcIndex);

		if (srcBuilding != null) {
			for (int j = 0; j < srcBuilding.mCorps.getCount(); j++) {
				City.GmSoldier soldier = srcBuilding.mCorps.getByIndex(j);

				if (2 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_arrowman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (0 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_footman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (1 == soldier.mType) {
					textView = (TextView) itemView
							.findViewById(R.id.tv_cavalryman);
					textView.setText(Integer.toString(soldier.mNumber));
				} else if (3 == soldier.mType) {
					textView = (TextView) itemView.findViewById(R.id.tv_tank);
					textView.setText(Integer.toString(soldier.mNumber));
				}
			}
		}
	}

	/**
	 * Same troop move as updateWildPlaceTroops, but for the fort at mCurIndex in mMyMountainFort.
	 */
	protected void updateMountainFortTroops(City.GmCorps dispatchCorps, int reqCode) {
		City.GmTile targetTile = mMyMountainFort.get(mCurIndex);

		City.GmCityInfo curCityInfo = GmCenter.instance().getGmCityInfo();

		City.GmCityInfo srcCityInfo = null;

		// 5: dispatch request code
		if (reqCode == 5) {
			for (int i = 0; i < dispatchCorps.getCount(); i++) {
				City.GmSoldier soldier = dispatchCorps.getByIndex(i);

				City.GmSoldier tmpSoldier = new City.GmSoldier();

				tmpSoldier.setGmSoldier(soldier);

				targetTile.mCorps.add(tmpSoldier);
			}
		} else {
			for (int i = 0; i < dispatchCorps.getCount(); i++) {
				City.GmSoldier soldier = dispatchCorps.getByIndex(i);

				targetTile.mCorps.reduce(soldier);
			}
		}

		for (int i = 0; i < mMyCities.size(); i++) {
			City.GmCityInfo tmpCityInfo = mMyCities.get(i);
			if (tmpCityInfo.mCityId == curCityInfo.mCityId) {
				srcCityInfo = tmpCityInfo;
			}
		}

		City.GmBuilding building = srcCityInfo.getBuilding(0);
		if (reqCode == 5) {
			for (int i = 0; i < dispatchCorps.getCount(); i++) {
				City.GmSoldier soldier = dispatchCorps.getByIndex(i);

				building.mCorps.reduce(soldier);
			}
		} else {
			for (int i = 0; i < dispatchCorps.getCount(); i++) {
				City.GmSoldier soldier = dispatchCorps.getByIndex(i);

				City.GmSoldier tmpSoldier = new City.GmSoldier();

				tmpSoldier.setGmSoldier(soldier);

				building.mCorps.add(tmpSoldier);
			}
		}

		TextView textView;
		Button button;

		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_mycitieslist);

		View itemView = linearLayout.getChildAt(mCurIndex);

		boolean soldierExist = false;

		for (int j = 0; j < targetTile.mCorps.getCount(); j++) {
			City.GmSoldier soldier = targetTile.mCorps.getByIndex(j);

			if (soldier.mNumber > 0) {
				soldierExist = true;
			}

			if (2 == soldier.mType) {
				textView = (TextView) itemView.findViewById(R.id.tv_arrowman);
				textView.setText(Integer.toString(soldier.mNumber));
			} else if (0 == soldier.mType) {
				textView = (TextView) itemView.findViewById(R.id.tv_footman);
				textView.setText(Integer.toString(soldier.mNumber));
			} else if (1 == soldier.mType) {
				textView = (TextView) itemView.findViewById(R.id.tv_cavalryman);
				textView.setText(Integer.toString(soldier.mNumber));
			} else if (3 == soldier.mType) {
				textView = (TextView) itemView.findViewById(R.id.tv_tank);
				textView.setText(Integer.toString(soldier.mNumber));
			}
		}

		if (!soldierExist) {
			button = (Button) itemView.findViewById(R.id.btn_recall);
			button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only RESULT_OK changes anything. Request code 3 applies the "transportres" extra to the city
	 * rows, code 4 applies the "withdrawtroops" extra to the tab in mCurType, and code 5 leaves
	 * the lists as they are. The fort dispatch uses code 0, which matches none of these branches.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_CANCELED:
			break;
		case RESULT_OK: {
			// request codes: 5 dispatch, 3 transport, 4 withdraw
			if (5 == requestCode) {
				;
			} else if (3 == requestCode) {
				ConsumeRes res = (ConsumeRes) data
						.getSerializableExtra("transportres");
				updateCitiesRes(res);
			} else if (4 == requestCode) {
				City.GmCorps withdrawCorps = (City.GmCorps) data
						.getSerializableExtra("withdrawtroops");

				if (MYMOUNTAINFORTS == mCurType) {
					updateMountainFortTroops(withdrawCorps, requestCode);
				} else if (MYWILDPLACES == mCurType) {
					updateWildPlaceTroops(withdrawCorps, requestCode);
				}
			}
		}
			break;
		}
	}

	/**
	 * Removes the listener before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	/**
	 * Back clears the result and removes the listener; the key is then passed on to the
	 * superclass, which handles it as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			NetBusiness.RemoveSocketListener(this);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles only protocols 5, 84, 44 and 52 and returns the handler's result; every other
	 * message returns false.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean isHandled = false;

		// arg1 protocol ids: 5 kingdom info, 84 give up land, 44 city info, 52 withdraw troops
		switch (msg.what) {
		// For msg.what 61441 only a nonzero arg2 on one of the four protocols is passed to
		// netSendFail.
		case 61441:
			if (msg.arg2 != 0) {
				if (5 == msg.arg1
						|| 84 == msg.arg1
						|| 44 == msg.arg1
						|| 52 == msg.arg1) {
					isHandled = netSendFail();
				}
			}
			break;
		// msg.obj is cast to the answer type of its protocol and arg2 is passed on as the error
		// code.
		case 61442: {
			if (5 == msg.arg1) {
				isHandled = onKingdomResp(
						(ProtoPlayer.KingdomInfoAnswer) msg.obj, msg.arg2);
			} else if (84 == msg.arg1) {
				isHandled = anbandonRespHandle(
						(ProtoBasis.CommonAnswer) msg.obj, msg.arg2);
			} else if (44 == msg.arg1) {
				isHandled = onCityInfoResp((ProtoPlayer.CityInfoAnswer) msg.obj,
						msg.arg2);
			} else if (52 == msg.arg1) {
				isHandled = onWithdrawTroopsResp(
						(ProtoBasis.CommonAnswer) msg.obj, msg.arg2);
			}
		}
			break;
		// For msg.what 61446 any of the four protocols goes to netTimeout, with no check on arg2.
		case 61446: {
			if (5 == msg.arg1
					|| 84 == msg.arg1
					|| 44 == msg.arg1
					|| 52 == msg.arg1) {
				isHandled = netTimeout();
			}
			break;
		}
		}

		return isHandled;
	}

	/**
	 * Closes the wait dialog first so that it also closes on failure. A null answer or nonzero
	 * error returns false without an error dialog; otherwise the three lists are rebuilt from the
	 * answer and the city tab is drawn.
	 */
	protected boolean onKingdomResp(ProtoPlayer.KingdomInfoAnswer answer, int error) {
		cancelNetDialog();

		boolean ret = false;

		do {
			if ((answer == null) || (error != 0)) {
				break;
			}

			// Cleared before filling so that a repeated answer replaces the cities rather than
			// appending to them.
			mMyCities.clear();

			for (int k = 0; k < answer.getCityInfoCount(); k++) {
				City.GmCityInfo gmCityInfo = new City.GmCityInfo();

				ProtoPlayer.CityInfo cityInfo = answer.getCityInfo(k);

				ProtoPlayer.Position cityPos = cityInfo.getPos();

				gmCityInfo.mPos.set(cityPos.getX(), cityPos.getY());

				gmCityInfo.mLoyalty = cityInfo.getLoyalty();
				gmCityInfo.mLeaderId = cityInfo.getLeaderId();
				gmCityInfo.mStatus = cityInfo.getState().getNumber();
				gmCityInfo.mCityId = cityInfo.getId();
				gmCityInfo.mCityName = cityInfo.getName();
				gmCityInfo.mType = cityInfo.getType().getNumber();

				int resCount = cityInfo.getResAmountCount();
				int i;

				// Each amount is matched by resource type; types not listed are ignored and types
				// absent from the answer keep the values of the new GmCityInfo.
				for (i = 0; i < resCount; i++) {
					ProtoBasis.ResAmount resAmount = cityInfo.getResAmount(i);

					if (ProtoBasis.eResType.COPPER == resAmount.getType()) {
						gmCityInfo.mConsumeRes.mCopper = resAmount.getAmount();
					} else if (ProtoBasis.eResType.FOOD == resAmount.getType()) {
						gmCityInfo.mConsumeRes.mGrain = resAmount.getAmount();
					} else if (ProtoBasis.eResType.GOLD == resAmount.getType()) {
						gmCityInfo.mConsumeRes.mGold = resAmount.getAmount();
					} else if (ProtoBasis.eResType.IRON == resAmount.getType()) {
						gmCityInfo.mConsumeRes.mIron = resAmount.getAmount();
					} else if (ProtoBasis.eResType.POPULATION == resAmount.getType()) {
						gmCityInfo.mConsumeRes.mPopulation = resAmount
								.getAmount();
					} else if (ProtoBasis.eResType.STONE == resAmount.getType()) {
						gmCityInfo.mConsumeRes.mStone = resAmount.getAmount();
					} else if (ProtoBasis.eResType.WOOD == resAmount.getType()) {
						gmCityInfo.mConsumeRes.mWood = resAmount.getAmount();
					}
				}

				for (i = 0; i < cityInfo.getResProductCount(); i++) {
					ProtoPlayer.Productivity resAmount = cityInfo.getResProduct(i);

					if (ProtoBasis.eResType.COPPER == resAmount.getType()) {
						// Yields are stored multiplied by 1000 as floats, e.g. a yield of 0.002
						// becomes 2.0.
						gmCityInfo.mProductivityRes.mCopper = (float) (resAmount
								.getYield() * 1000.0);
					} else if (ProtoBasis.eResType.FOOD == resAmount.getType()) {
						gmCityInfo.mProductivityRes.mGrain = (float) (resAmount
								.getYield() * 1000.0);
					} else if (ProtoBasis.eResType.IRON == resAmount.getType()) {
						gmCityInfo.mProductivityRes.mIron = (float) (resAmount
								.getYield() * 1000.0);
					} else if (ProtoBasis.eResType.POPULATION == resAmount.getType()) {
						gmCityInfo.mProductivityRes.mPopulation = (float) (resAmount
								.getYield() * 1000.0);
					} else if (ProtoBasis.eResType.STONE == resAmount.getType()) {
						gmCityInfo.mProductivityRes.mStone = (float) (resAmount
								.getYield() * 1000.0);
					} else if (ProtoBasis.eResType.WOOD == resAmount.getType()) {
						gmCityInfo.mProductivityRes.mWood = (float) (resAmount
								.getYield() * 1000.0);
					}
				}

				for (i = 0; i < cityInfo.getResCapacityCount(); i++) {
					ProtoBasis.ResAmount resAmount = cityInfo.getResCapacity(i);

					if (ProtoBasis.eResType.COPPER == resAmount.getType()) {
						gmCityInfo.mMaxRes.mCopper = resAmount.getAmount();
					} else if (ProtoBasis.eResType.FOOD == resAmount.getType()) {
						gmCityInfo.mMaxRes.mGrain = resAmount.getAmount();
					} else if (ProtoBasis.eResType.GOLD == resAmount.getType()) {
						gmCityInfo.mMaxRes.mGold = resAmount.getAmount();
					} else if (ProtoBasis.eResType.IRON == resAmount.getType()) {
						gmCityInfo.mMaxRes.mIron = resAmount.getAmount();
					} else if (ProtoBasis.eResType.POPULATION == resAmount.getType()) {
						gmCityInfo.mMaxRes.mPopulation = resAmount.getAmount();
					} else if (ProtoBasis.eResType.STONE == resAmount.getType()) {
						gmCityInfo.mMaxRes.mStone = resAmount.getAmount();
					} else if (ProtoBasis.eResType.WOOD == resAmount.getType()) {
						gmCityInfo.mMaxRes.mWood = resAmount.getAmount();
					}
				}

				for (i = 0; i < cityInfo.getBuildingsCount(); i++) {
					ProtoPlayer.Building tmpBuilding = cityInfo.getBuildings(i);

					ProtoPlayer.Position pos = tmpBuilding.getPos();

					// Only barracks whose position has parent id 0 are kept; every other building
					// in the answer is skipped.
					if ((pos.getParentId() == 0)
							&& (ProtoBasis.eBuildingType.BARRACK == tmpBuilding.getType())) {
						City.GmBuilding gmBuilding = new City.GmBuilding();

						gmBuilding.mBuildingId = tmpBuilding.getId();
						gmBuilding.mBuildingType = tmpBuilding.getType()
								.getNumber();
						gmBuilding.mBuildSeq = tmpBuilding.getPos().getX();
						gmBuilding.mBuildStatus = tmpBuilding.getState()
								.getNumber();
						gmBuilding.mLevel = tmpBuilding.getLevel();

						ProtoPlayer.Corps tmpCorps = tmpBuilding.getCorps();

						// The corps is cleared and filled only when the answer has at least one
						// force branch; otherwise the building keeps the corps it was created
						// with.
						if (tmpCorps != null && tmpCorps.getForceCount() > 0) {
							gmBuilding.mCorps.clear();

							gmBuilding.mCorps.mId = tmpCorps.getId();
							gmBuilding.mCorps.mCorpsStatus = 242;

							for (int m = 0; m < tmpCorps.getForceCount(); m++) {
								ProtoPlayer.ForcesBranch branch = tmpCorps.getForce(m);

								City.GmSoldier soldier = new City.GmSoldier();

								soldier.mType = branch.getType().getNumber();
								soldier.mNumber = branch.getNumber();

								gmBuilding.mCorps.add(soldier);
							}
						}

						gmCityInfo.addBuilding(gmBuilding);
					}
				}

				mMyCities.add(gmCityInfo);
			}

			mMyMountainFort.clear();
			mMyWildPlace.clear();

			for (int k = 0; k < answer.getInfluenceZoneCount(); k++) {
				ProtoPlayer.Tile tile = answer.getInfluenceZone(k);

				// MOUNTAIN_FORT tiles go to the fort list and every other tile type, lakes
				// included, goes to the wild list.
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

			// Always switches to the city tab after a refresh, whatever tab was shown before.
			initMyCities();

			ret = true;
		} while (false);

		return ret;
	}

	/**
	 * Matches tiles by exact float equality with the given position, which here is mPosVector2
	 * copied from the same tile.
	 */
	protected void removeSpecifyWildPlace(Vector2 pos) {
		for (int i = 0; i < mMyWildPlace.size(); i++) {
			City.GmTile gmTile = mMyWildPlace.get(i);
			if (gmTile.mPos.x == pos.x && gmTile.mPos.y == pos.y) {
				mMyWildPlace.remove(i);
			}
		}
	}

	protected void removeSpecifyMountainFort(Vector2 pos) {
		for (int i = 0; i < mMyMountainFort.size(); i++) {
			City.GmTile gmTile = mMyMountainFort.get(i);
			if (gmTile.mPos.x == pos.x && gmTile.mPos.y == pos.y) {
				mMyMountainFort.remove(i);
			}
		}
	}

	/**
	 * On failure shows the error dialog for the given code. On success removes the given-up tile
	 * from the list of the current tab, redraws it and asks GmCenter to sync; on the city tab no
	 * list changes.
	 */
	public boolean anbandonRespHandle(ProtoBasis.CommonAnswer answer, int error) {
		boolean ret = false;
		cancelNetDialog();

		do {
			if (answer == null || ProtoBasis.eErrorCode.OK != answer.getErrCode()) {
				showErrorDialog(error);
				break;
			}
			// Relies on mCurType still being the tab where abandon was clicked, since that chooses
			// the list the tile is removed from.
			switch (mCurType) {
			case MYWILDPLACES: {
				removeSpecifyWildPlace(mPosVector2);
				initMyWildPlace();
			}
				break;
			case MYMOUNTAINFORTS: {
				removeSpecifyMountainFort(mPosVector2);
				initMyMoutainFort();
			}
				break;
			}
			GmCenter.instance().SynchroDataRequest();
			ret = true;
		} while (false);

		return ret;
	}

	/**
	 * A successful city-info answer removes the listener and closes the screen with
	 * RESULT_CANCELED; a failure shows the error dialog and keeps it open.
	 */
	protected boolean onCityInfoResp(ProtoPlayer.CityInfoAnswer answer, int error) {
		boolean ret = false;

		cancelNetDialog();

		do {
			if ((answer == null) || (ProtoBasis.eErrorCode.OK != answer.getErrCode())) {
				showErrorDialog(error);
				break;
			}

			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
			ret = true;
		} while (false);

		return ret;
	}

	/**
	 * Counts are set to zero but the entries stay, so the redrawn row shows 0 in each column and,
	 * with soldierExist false, shows dispatch instead of recall.
	 */
	protected void clearTileTroops(City.GmTile gmTile) {
		ArrayList<City.GmSoldier> gmSoldierList = gmTile.mCorps.mGmSoldiers;
		for (int i = 0; i < gmSoldierList.size(); i++) {
			City.GmSoldier gmSoldier = gmSoldierList.get(i);
			gmSoldier.mNumber = 0;
		}
	}

	/**
	 * On success zeroes the troops of mCurTile, the tile whose recall button was clicked, redraws
	 * the current tab, shows a toast and asks GmCenter to sync.
	 */
	protected boolean onWithdrawTroopsResp(ProtoBasis.CommonAnswer answer, int error) {
		boolean ret = false;

		cancelNetDialog();

		do {
			if ((answer == null)
					|| (ProtoBasis.eErrorCode.OK != answer.getErrCode())) {
				showErrorDialog(error);
				break;
			}

			switch (mCurType) {
			case MYWILDPLACES: {
				clearTileTroops(mCurTile);
				initMyWildPlace();
			}
				break;
			case MYMOUNTAINFORTS: {
				clearTileTroops(mCurTile);
				initMyMoutainFort();
			}
				break;
			}

			Toast.makeText(this, this.getString(R.string.WithdrawTroopsSuccessTip), Toast.LENGTH_SHORT).show();

			GmCenter.instance().SynchroDataRequest();

			ret = true;
		} while (false);

		return ret;
	}

	/**
	 * Reads the row index from the clicked button's parent and acts on that city: enter stores the
	 * city id in the current city's mBakCityId and queues a request, while transport and dispatch
	 * open child screens.
	 */
	protected class MyCitiesClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			View parentView = (View) view.getParent();
			mCurIndex = parentView.getId();

			City.GmCityInfo gmCityInfo = mMyCities.get(mCurIndex);

			if (view.getId() == R.id.btn_enter) { // 前往
				City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
				cityInfo.mBakCityId.set(gmCityInfo.mCityId);

				Resource.putNetEvent(2737);

				NetBusiness.queue(0L, 31, 3);

				showNetDialog(MyCitiesActivity.this.getString(R.string.dataRequesting));
			} else if (view.getId() == R.id.btn_transport) { // 资源运输
				// Free capacity is capacity minus stock for wood, iron, stone and grain only, e.g.
				// max wood 1000 with 700 stored gives 300; copper and population stay at their
				// defaults.
				ConsumeRes freeRes = new ConsumeRes();

				freeRes.mWood = gmCityInfo.mMaxRes.mWood
						- gmCityInfo.mConsumeRes.mWood;
				freeRes.mIron = gmCityInfo.mMaxRes.mIron
						- gmCityInfo.mConsumeRes.mIron;
				freeRes.mStone = gmCityInfo.mMaxRes.mStone
						- gmCityInfo.mConsumeRes.mStone;
				freeRes.mGrain = gmCityInfo.mMaxRes.mGrain
						- gmCityInfo.mConsumeRes.mGrain;

				Intent intent = new Intent();
				intent.putExtra("targetid", gmCityInfo.mCityId);
				intent.putExtra("targetpos", gmCityInfo.mPos);
				intent.putExtra("targetname", gmCityInfo.mCityName);
				intent.putExtra("targettype", gmCityInfo.mType);
				intent.putExtra("freecapacity", freeRes);
				intent.setClass(MyCitiesActivity.this,
						TransportResActivity.class);
				// Request code 3 returns to onActivityResult, which calls updateCitiesRes with the
				// amounts moved.
				startActivityForResult(intent, 3);
			} else if (view.getId() == R.id.btn_dispatch) {
				Intent intent = new Intent();
				intent.putExtra("targetid", gmCityInfo.mCityId);
				intent.putExtra("targetpos", gmCityInfo.mPos);
				intent.putExtra("targetname", gmCityInfo.mCityName);
				intent.putExtra("targettype", gmCityInfo.mType);
				intent.setClass(MyCitiesActivity.this, DispatchActivity.class);
				// Request code 5 matches the branch in onActivityResult that makes no local
				// change.
				startActivityForResult(intent, 5);
			}
		}
	}

	/**
	 * Stores the clicked wild tile in mCurTile and mCurIndex, then sends a recall, opens the
	 * dispatch screen or shows the abandon dialog.
	 */
	protected class MyWildPlaceClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			View parentView = (View) view.getParent();
			mCurIndex = parentView.getId();

			mCurTile = mMyWildPlace.get(mCurIndex);

			if (view.getId() == R.id.btn_recall) {
				// Sends the recall by tile id; the answer arrives as protocol 52 in
				// onWithdrawTroopsResp, which clears mCurTile.
				NetBusiness.withdrawTroops(mCurTile.mId);
				showNetDialog(MyCitiesActivity.this.getString(R.string.dataRequesting));
			} else if (view.getId() == R.id.btn_dispatch) {
				Intent intent = new Intent();
				String name = getWildName(mCurTile.mType);

				intent.putExtra("targetid", mCurTile.mId);
				intent.putExtra("targetpos", mCurTile.mPos);
				intent.putExtra("targetname", name);
				intent.putExtra("targettype", mCurTile.mType);
				intent.setClass(MyCitiesActivity.this, DispatchActivity.class);
				startActivityForResult(intent, 5);
			} else if (view.getId() == R.id.btn_abandon) {
				showPopAbandonDialog(mCurTile);
			}
		}
	}

	/**
	 * Same actions as MyWildPlaceClick for a mountain fort, using the fixed fort name as target
	 * name.
	 */
	protected class MyMountainFortClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			View parentView = (View) view.getParent();
			mCurIndex = parentView.getId();

			mCurTile = mMyMountainFort.get(mCurIndex);

			if (view.getId() == R.id.btn_recall) {
				NetBusiness.withdrawTroops(mCurTile.mId);
				showNetDialog(MyCitiesActivity.this.getString(R.string.dataRequesting));
			} else if (view.getId() == R.id.btn_dispatch) {
				Intent intent = new Intent();

				intent.putExtra("targetid", mCurTile.mId);
				intent.putExtra("targetpos", mCurTile.mPos);
				intent.putExtra("targetname",
						getString(R.string.t_mountainfort));
				intent.putExtra("targettype", mCurTile.mType);
				intent.setClass(MyCitiesActivity.this, DispatchActivity.class);
				// Request code 0 matches no branch in onActivityResult, so no local troop update
				// follows this dispatch.
				startActivityForResult(intent, 0);
			} else if (view.getId() == R.id.btn_abandon) {
				
				showPopAbandonDialog(mCurTile);
			}
		}
	}
}
