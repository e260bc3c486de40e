/*
 * Lets the player pick which of five battle arrays defends either their own city or a union city,
 * then sends that choice to the server. onCreate reads the mode from the "flag" extra and fills
 * mBattleArrayInfo with the learned level of each array type from GmCenter. initViewContent then
 * inflates one row per entry and highlights the defensive array already stored. ChooseClick moves
 * the selection held in mChoooseArray among learned arrays; ConfirmClick sends the request and
 * shows a wait dialog, and socketHandleMsg routes the reply to a handler that stores the choice
 * and closes the screen. The activity registers as a socket listener in onCreate and unregisters
 * when it closes and in onDestroy.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BattleArrayFunction;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class BattleArraySetActivity extends CommonActivity implements SocketMsgListener {
	/**
	 * Number of array rows; initBattleArrayInfo maps row index i to type i+1, so types run 1 to 5,
	 * the same range ConfirmClick accepts.
	 */
	public static final int ARRAY_NUM = 5;
	
	/**
	 * Packed ARGB ints passed to setTextColor: the level label takes the color for its level 0 to
	 * 3, and array names use the normal or the unlearned color.
	 */
	public static final int	COLOR_NORMAL	= -1;
	public static final int COLOR_MASTER	= -5091329;
	public static final int COLOR_SKILLED	= -16740097;
	public static final int COLOR_BEGINNER	= -12064212;	
	public static final int COLOR_UNLEARNED	= -4934476;

	/**
	 * Per-row state: mType is the array type (1 to 5), mLevel is the learned level where 0 means
	 * not learned, and mIsChoose marks the row ChooseClick last selected.
	 */
	public class BattleArray
	{
		public int		mType		= 0;
		public int		mLevel		= 0;
		public boolean	mIsChoose	= false;
	}
	
	/**
	 * Rows in type order, so index i holds type i+1; initViewContent relies on this order when it
	 * picks each row's name and image by index.
	 */
	private ArrayList<BattleArray> mBattleArrayInfo = new ArrayList<BattleArray>();
	/**
	 * Choose buttons in the same order as mBattleArrayInfo; each button's tag is its array type,
	 * which is compared with the selection to set its background.
	 */
	private ArrayList<Button> mButtonList = new ArrayList<Button>();
	
	/**
	 * Selected array type, where 0 means none; it is loaded from the stored defensive array,
	 * changed by ChooseClick, sent by ConfirmClick and written back to GmCenter on a successful
	 * reply.
	 */
	private int mChoooseArray	= 0;
	
	/**
	 * Read from the "flag" extra with default 0; it decides the data source, texts, request
	 * command and reply handler throughout the screen.
	 */
	private int mFlag			= 0;	//0,user  1,union
	/**
	 * Sent only when mFlag is 1; the player request takes the city id from GmCenter instead.
	 */
	private int mUnionCityId	= 0;	//联盟城池ID
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Leaves before any layout or GmCenter access when the game session is not running.
		if (!GmGlobal.isGameStart)
		{
			finish();
			return;
		}

		setContentView(R.layout.layout_battlearrayset);



		mFlag		= getIntent().getIntExtra("flag", 0);
		mUnionCityId= getIntent().getIntExtra("ucityid", 0);
		
		Button btnHelp			= (Button) this.findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{						
				Intent intent	= new Intent();			
				intent.setClass(BattleArraySetActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);				
			}
		});

		Button btnClose		= (Button) findViewById(R.id.btn_close);//读取关闭按钮
		btnClose.setOnClickListener(new View.OnClickListener()
		{					
			public void onClick(View v)
			{
				// Unregisters before finishing so socket replies no longer reach a screen that is
				// closing.
				NetBusiness.RemoveSocketListener(BattleArraySetActivity.this);
				setResult(0, null);
				BattleArraySetActivity.this.finish();						
			}
		});


		// Data must be loaded before initViewContent, which builds one row per entry of
		// mBattleArrayInfo.
		initBattleArrayInfo();
		

		initViewContent();
				
		// Registered after the views are built, so a reply can only arrive once the screen is
		// complete.
		NetBusiness.PutSokcetListener(this);
	}

	public void initBattleArrayInfo()
	{		
		for (int i = 0; i < ARRAY_NUM; i++)
		{
			BattleArray ba	= new BattleArray();

			int type	= 0;
			// Maps index 0..4 to types 1..5; type would stay 0 only for an index outside that
			// range, which the loop never produces.
			switch(i){
			case 0:
				type	= 1;
				break;
			case 1:
				type	= 2;
				break;	
			case 2:
				type	= 3;
				break;	
			case 3:
				type	= 4;
				break;	
			case 4:
				type	= 5;
				break;					
			}
			
			ba.mType = type;
		
			if( mFlag == 1 )			//1 : union battlearray
			{
				// A missing union or player entry for the type counts as level 0, which the rest
				// of the screen treats as not learned.
				Union.GmUnionEmbattle gmUnionBattlearray	= GmCenter.instance().getGmUnionTechAllInfo().gmUnionEmbattleInfo.getEmbattle(type);	
				if (gmUnionBattlearray != null)
				{
					ba.mLevel = gmUnionBattlearray.mLevel;
				}
				else
				{
					ba.mLevel = 0;
				}
			}
			else
			{				
				Player.GmBattlearray gmBattlearray	= GmCenter.instance().getLeader().getBattlearray(type);
				if (gmBattlearray != null)
				{
					ba.mLevel = gmBattlearray.mLevel;
				}			
				else
				{
					ba.mLevel = 0;
				}
			}			

			mBattleArrayInfo.add(ba);
		}
	}
	
	public void initViewContent()
	{
		/*
		 * 关于文字部分
		 */
		TextView arraySetDesc	= (TextView) findViewById(R.id.tv_arraySetDesc);
		if( mFlag == 1 )					//1 : union battlearray			
		{
			// Starts the selection at the stored defensive array, so its button is highlighted and
			// confirming without a click resends that same value.
			mChoooseArray		= GmCenter.instance().getUnionInfo().mDefenceBattleArray; 
			arraySetDesc.setText(getString(R.string.unionBattleArraySetDesc));
		}
		else
		{
			mChoooseArray		= GmCenter.instance().getGmCityInfo().mDefensiveBattleArray; 						
			arraySetDesc.setText(getString(R.string.battleArraySetDesc));
		}


		LinearLayout ll_battleArray = (LinearLayout) findViewById(R.id.ll_battleArray);
		
		ChooseClick chooseListener	= new ChooseClick();

		for (int i = 0; i < mBattleArrayInfo.size(); i++)
		{
			/*
			 * 取得布局, 设定布局内容 -----------------------------
			 */
			LayoutInflater layoutIn = this.getLayoutInflater();
			
			View arrayItem			= layoutIn.inflate(R.layout.battlearrayset_item, null);//获取布局
			
			/*
			 * 设置战法等级
			 */
			TextView arrayLevel	= (TextView) arrayItem.findViewById(R.id.tv_arrayLevel);
			int curLevel		= mBattleArrayInfo.get(i).mLevel;
			String levelDesc	= this.getString(R.string.levelLabel);
			// Levels 0 to 3 each pick a label suffix and a color; any other level leaves the label
			// without text or color set by this code.
			switch (curLevel)
			{
			case 0:
				levelDesc += getString(R.string.unlearn);
				arrayLevel.setText(levelDesc);
				arrayLevel.setTextColor(COLOR_UNLEARNED);
				break;
			case 1:

				levelDesc += getString(R.string.primary);
				arrayLevel.setText(levelDesc);
				arrayLevel.setTextColor(COLOR_BEGINNER);
				break;
			case 2:
				levelDesc += getString(R.string.skillful);
				arrayLevel.setText(levelDesc);
				arrayLevel.setTextColor(COLOR_SKILLED);
				break;
			case 3:
				levelDesc += getString(R.string.master);
				arrayLevel.setText(levelDesc);
				arrayLevel.setTextColor(COLOR_MASTER);
				break;
			default:
				break;
			}

			/*
			 * 设定按钮
			 */								
			Button btn_choose			= (Button) arrayItem.findViewById(R.id.btn_choose);
			int battleArrayType			= mBattleArrayInfo.get(i).mType;
			// The type is stored as an Integer tag on both the button and the whole row, so a
			// click on either resolves to the same type in ChooseClick.
			btn_choose.setTag(battleArrayType);			
			btn_choose.setOnClickListener(chooseListener);

			mButtonList.add(btn_choose);

			arrayItem.setTag(battleArrayType);
			arrayItem.setOnClickListener(chooseListener);

			/*
			 * 关于描述内容
			 */	
			TextView arrayDesc	= (TextView) arrayItem.findViewById(R.id.tv_arrayDesc);		
			// The description comes from the battle array config keyed by type and is used
			// directly, so each type 1 to 5 needs an entry there.
			BattleArrayFunction.FunctionEffect battleArrayEffect	= ConfigRes.instance().getBattleArrayFunction(false).getEffect(battleArrayType);			   

			arrayDesc.setText(battleArrayEffect.mDesc);
		
			/*
			 * 关于阵法图片
			 */
			ImageView img		= (ImageView) arrayItem.findViewById(R.id.iv_array);
			TextView arrayName	= (TextView) arrayItem.findViewById(R.id.tv_arrayName);
			// Switches on row index rather than type, relying on index i holding type i+1; a level
			// of 0 or less shows the dark image and unlearned name color, otherwise the light
			// image and normal color.
			switch (i)
			{
				case 0:
					arrayName.setText(R.string.methodArrows);
					if (curLevel <= 0)
					{
						img.setImageResource(R.drawable.battle_arrows_dark);
						arrayName.setTextColor(COLOR_UNLEARNED);
					}
					else
					{
						img.setImageResource(R.drawable.battle_arrows_light);
						arrayName.setTextColor(COLOR_NORMAL);
					}
					break;
				case 1:
					arrayName.setText(R.string.methodTrigrams);
					if (curLevel <= 0)
					{
						img.setImageResource(R.drawable.battle_trigrams_dark);
						arrayName.setTextColor(COLOR_UNLEARNED);
					}
					else
					{
						img.setImageResource(R.drawable.battle_trigrams_light);
						arrayName.setTextColor(COLOR_NORMAL);
					}
					break;
				case 2:
					arrayName.setText(R.string.methodSnake);
					if (curLevel <= 0)
					{
						img.setImageResource(R.drawable.battle_snake_dark);
						arrayName.setTextColor(COLOR_UNLEARNED);
					}
					else
					{
						img.setImageResource(R.drawable.battle_snake_light);
						arrayName.setTextColor(COLOR_NORMAL);
					}
					break;
				case 3:
					arrayName.setText(R.string.methodFish);
					if (curLevel <= 0)
					{
						img.setImageResource(R.drawable.battle_fish_dark);
						arrayName.setTextColor(COLOR_UNLEARNED);
					}
					else
					{
						img.setImageResource(R.drawable.battle_fish_light);
						arrayName.setTextColor(COLOR_NORMAL);
					}
					break;
				case 4:
					arrayName.setText(R.string.methodCone);
					if (curLevel <= 0)
					{
						img.setImageResource(R.drawable.battle_cone_dark);
						arrayName.setTextColor(COLOR_UNLEARNED);
					}
					else
					{
						img.setImageResource(R.drawable.battle_cone_light);
						arrayName.setTextColor(COLOR_NORMAL);
					}
					break;
			}

			/*
			 * 将此元素加入视图
			 */
			ll_battleArray.addView(arrayItem);		
		}		

		// Initial highlight, e.g. a stored array 3 gives the third button the chosen background
		// and the other four the unchosen one; with 0 no button matches.
		for(int i = 0; i<mButtonList.size(); i++)
		{			
			Button button	= mButtonList.get(i);
			int tmp			= (Integer)button.getTag();		
			if(tmp == mChoooseArray )
			{				
				button.setBackgroundResource(R.drawable.battlearray_choose);	
			}
			else
			{
				button.setBackgroundResource(R.drawable.battlearray_unchoose);	
			}	
		}
		
		TextView haveSet	= (TextView) findViewById(R.id.tv_haveSet);
		// Type 0 means no defensive array is set, so a fixed text replaces the name lookup.
		if(mChoooseArray == 0)
		{
			haveSet.setText("无");
		}
		else
		{
			haveSet.setText(GameTypeName.getZhenfaName(mChoooseArray));
		}
		


		Button confirm	= (Button) findViewById(R.id.btn_confirm);
		ConfirmClick confirmListenner	=	new ConfirmClick();
		confirm.setOnClickListener(confirmListenner);	
		
	}

	
	
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onDestroy()
	{
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes the screen the same way as the close button, including unregistering the
		// listener.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			NetBusiness.RemoveSocketListener(BattleArraySetActivity.this);
			setResult(0, null);
			BattleArraySetActivity.this.finish();						
		}
		
		return super.onKeyDown(keyCode, event);
	}

	// 61441: network error, 61442: confirm, 61446: timeout; 95 / 2046: set (union) defensive battle array
	public boolean socketHandleMsg(Message msg)
	{	
		switch (msg.what)
		{
			case 61441:
				// A network error only ends the wait when arg2 is non-zero and the failed command
				// is one of this screen's two set requests; every other message returns false.
				if( (msg.arg2 != 0) && (95 == msg.arg1 ||
							  2046 == msg.arg1))
				{
					return netSendFail();
				}
				break;
				
			case 61442:
				if(95 == msg.arg1)
				{
					// arg1 tells which request the answer belongs to, so the player and union
					// replies update different stored values.
					return setDefensiveBattleArrayResp((ProtoBasis.CommonAnswer)msg.obj);
				}
				else if(2046 == msg.arg1)
				{
					return setUnionDefensiveBattleArrayResp((ProtoBasis.CommonAnswer)msg.obj);
				}
				break;				
			case 61446:
				if( (95 == msg.arg1) ||
					(2046 == msg.arg1))
				{
					return netTimeout();
				}					
				break;
		}
		
		return false;
	}
	
	private boolean setDefensiveBattleArrayResp(ProtoBasis.CommonAnswer answer)
	{
		boolean result = false;

		// The wait dialog is closed before the answer is checked, so it also goes away on an error
		// code or a null answer; a null answer shows nothing and returns false.
		cancelNetDialog();		

 		if (answer != null	&& ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
 			// On OK the sent choice is copied into the local city info so GmCenter matches what
 			// the server accepted, then the screen unregisters and closes.
 			GmCenter.instance().getGmCityInfo().mDefensiveBattleArray = mChoooseArray;

 			NetBusiness.RemoveSocketListener(this);
 			setResult(0, null);
 			this.finish();
 			result = true;
		}
		else if (answer != null)
		{
			showErrorDialog(answer.getErrCode().getNumber());
		}
		
		return result; 	
	}	
	
	private boolean setUnionDefensiveBattleArrayResp(ProtoBasis.CommonAnswer answer)
	{
		boolean result = false;

		cancelNetDialog();		

 		if (answer != null &&	ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
 			// Same flow as the player handler, but the accepted choice is stored in the union
 			// info.
 			GmCenter.instance().getUnionInfo().mDefenceBattleArray = mChoooseArray;
 			
 			NetBusiness.RemoveSocketListener(this);
 			setResult(0, null);
 			this.finish();
 			result = true;			
		}
		else if (answer != null)
		{
			showErrorDialog(answer.getErrCode().getNumber());
		}
		
		return result;
	}
	
	
	public class ChooseClick	implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Walks every row: the clicked type becomes chosen only if learned and not already
			// chosen, and all other rows are unmarked.
			int type		= (Integer) v.getTag();
			boolean isChange= false;
			for (int i = 0; i < mBattleArrayInfo.size(); i++)
			{
				BattleArray ba	= mBattleArrayInfo.get(i);
				if (ba.mType == type)
				{	
					// An unlearned array cannot be selected; the toast points to where it can be
					// learned, with different text for union and player mode.
					if(ba.mLevel <= 0)											//do not have this type yet	
					{				
						String toastString;
						if( mFlag == 1 )			//1 : union battlearray					
						{
							toastString			= getString(R.string.gotoUnionTechLearnTip);
						}
						else
						{
							toastString			= getString(R.string.gotoJibdoorLearnTip);
						}

						Toast.makeText(BattleArraySetActivity.this, toastString,	Toast.LENGTH_SHORT).show();
					}				
					else if(ba.mIsChoose == false)					//the type is not chosen yet
					{
						ba.mIsChoose	= true;
						isChange		= true;
					}
				}
				else
				{
					// Other rows are cleared even when the clicked array is unlearned, yet
					// mChoooseArray and the button backgrounds stay unchanged in that case.
					ba.mIsChoose	= false;
				}
			}		
			
			// isChange stays false when the clicked row was already chosen, so a repeated click
			// repaints nothing.
			if( isChange == true )
			{
				// Example: clicking learned type 2 sets mChoooseArray to 2, paints the second
				// button chosen and the other four unchosen.
				mChoooseArray	= type;
				for(int i = 0; i < mButtonList.size(); i++ )
				{
					Button button	= mButtonList.get(i);
					int tmp			= (Integer)button.getTag();
					if(tmp == type )
					{
						button.setBackgroundResource(R.drawable.battlearray_choose);	
					}
					else
					{
						button.setBackgroundResource(R.drawable.battlearray_unchoose);
					}
				}				
			}
		}
	}
	

	public class ConfirmClick	implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Rejects 0 (nothing chosen) and anything outside the five types, so only types 1 to 5
			// are sent.
			if(mChoooseArray < 1 || mChoooseArray > 5)
			{
				return;			
			}
			
			ProtoPlayer.SetDefensiveBattleArray.Builder set	= ProtoPlayer.SetDefensiveBattleArray.newBuilder();					 
			ProtoBasis.Instruction.Builder cmd	= ProtoBasis.Instruction.newBuilder();			

			// Both modes build the same message type; only the command code, the source of the
			// city id and the NetBusiness send call differ.
			if( mFlag == 1 )			//1 : union battlearray					
			{
				cmd.setCmd(ProtoBasis.eCommand.AL_SET_DEFENSIVE_BATTLE_ARRAY);
				set.setCmd(cmd);

				set.setCityId(mUnionCityId);
				set.setBattleArray(ProtoBasis.eBattleArray.valueOf(mChoooseArray));				
				
				NetBusiness.setUnionDefensiveBattleArray(set.build());				
			}
			else
			{
				cmd.setCmd(ProtoBasis.eCommand.SET_DEFENSIVE_BATTLE_ARRAY);
				set.setCmd(cmd);
				
				set.setCityId(GmCenter.instance().getGmCityInfo().mCityId);
				set.setBattleArray(ProtoBasis.eBattleArray.valueOf(mChoooseArray));
				
				NetBusiness.setDefensiveBattleArray(set.build());				
			}
			

			// The dialog stays up until socketHandleMsg receives an answer, a failure or a timeout
			// for these commands.
			showNetDialog(getString(R.string.dataRequesting));				
		}
	}
	
}
