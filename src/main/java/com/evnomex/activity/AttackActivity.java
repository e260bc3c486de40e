/*
 * Shows the attack screen for the map tile passed in the intent. The player picks how many of four
 * soldier types to send, using a seek bar or a text field for each type, and can pick a battle
 * array before sending the attack. onCreate wires the buttons, calls initData to size the controls
 * from the city garrison, registers this activity as a socket listener and asks the server for the
 * player's actor record. Confirming compares the player's holdings with the limit for their level,
 * then either shows a warning dialog or calls sendAttackRequest directly. Replies arrive in
 * socketHandleMsg; a successful attack reply becomes a timed military action, takes the troops out
 * of the city, updates consumption rates and closes the screen.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.MainGame;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.gamescreen.WorldMapScreen;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.City;
import com.evnomex.model.GameTypeName;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;
import gameengine.math.Vector2;

import java.util.ArrayList;

//攻击界面activity
public class AttackActivity extends CommonActivity implements SocketMsgListener{
	
	//进攻编制
	private City.GmCorps 	   mSelectCorps =new City.GmCorps();
	/**
	 * Target tile, read from the intent extra "tileinfo". Its mType chooses the command, the
	 * destination name, the holding limit and the dialog wording throughout this class.
	 */
	private City.GmTile     	mGmTile;
	/**
	 * Battle array sent with the attack. It stays BA_NONE unless ZhenFaClick handles a tap on a
	 * lit icon.
	 */
	private ProtoBasis.eBattleArray   mBattleArray=ProtoBasis.eBattleArray.BA_NONE;   
	
	//上一个选择按钮
	private ImageView mOldImageView;
	/**
	 * Garrison totals for each soldier type. The corps loop in initData fills them, and each text
	 * watcher receives the value as it stands when the watcher is built.
	 */
	private int footmanTotalNum=0;
	private int cavalryTotalNum=0;
	private int arrowmanTotalNum=0;
	private int tankTotalNum=0;
	
	//解决拖动滑块时，滑块位置和Editext联动的标志
	private boolean isEditTextSet=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		// Closes at once when the game has not started, before the layout, buttons or socket
		// listener are set up.
		if (!GmGlobal.isGameStart) {
			finish();
			return;
		}
		setContentView( R.layout.layout_attack );
		
		
		mGmTile = (City.GmTile)getIntent().getSerializableExtra("tileinfo");
		  
		Button Help=(Button)findViewById(R.id.btn_help);
		Help.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//显示帮助文档
				Intent intent = new Intent();
				intent.setClass(AttackActivity.this, HelpDocumentActivity.class);
				startActivityForResult(intent, 0);
			}
		});	
		
		Button close = (Button) findViewById( R.id.btn_close );
		close.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Uses the same cancelled result and listener removal as the back-key path in
				// onKeyDown.
				setResult( Activity.RESULT_CANCELED, null );
				NetBusiness.RemoveSocketListener(AttackActivity.this);
				finish();
			}
		} );
		//点击确认，进攻
		Button selectOk=(Button)findViewById(R.id.btn_selectok);
		selectOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// isSelect becomes true when at least one entry in the selection has a positive
				// count. An empty selection, or one where every count is zero, counts as nothing
				// chosen.
				boolean isSelect=false;
				ProtoPlayer.Corps.Builder corpsBuilder=ProtoPlayer.Corps.newBuilder();
				for(int i=0;i<mSelectCorps.getCount();i++)
				{
					ProtoPlayer.ForcesBranch.Builder forceBuilder=ProtoPlayer.ForcesBranch.newBuilder();
					City.GmSoldier gmSoldier=mSelectCorps.getByIndex(i);	
					if(gmSoldier.mNumber>0)
					{
						isSelect=true;
					}
					forceBuilder.setNumber(gmSoldier.mNumber);
					forceBuilder.setType(ProtoBasis.eForcesBranch.valueOf(gmSoldier.mType));
					corpsBuilder.addForce(forceBuilder);
				}
				if(isSelect)
				{
					Player.GmPlayer player=GmCenter.instance().getPlayer();
					int levelid=player.mPeerageId;
					PlayerLevelVsTownNum.LevelEffect levelEffect=ConfigRes.instance().getPlayerLevelVsTownNum(false).getLevelEffect(levelid);
					
					int town=levelEffect.mSubTownNum+1;
					int filed=player.mWildernessCount;
					// Limit and current holdings depend on the tile type. Type 6 (named a mountain
					// fort in the dialog) compares mMountainNum with mMountainFortCount. Types 7
					// and 8 (cities) compare mSubTownNum + 1 with mCityCount. Any other type
					// compares mWildNum with mWildernessCount.
					if(6==mGmTile.mType)
					{
						town=levelEffect.mMountainNum;
						filed=player.mMountainFortCount;
					}	
					else if(7!=mGmTile.mType&&8!=mGmTile.mType)
					{
						town=levelEffect.mWildNum;
						filed=player.mWildernessCount;
					}
					else
					{
						town=levelEffect.mSubTownNum+1;
						filed=player.mCityCount;
					}
					
					// Reaching the limit only warns. For example, mWildNum 3 with 3 wildernesses
					// held shows the dialog, and its OK button still sends the attack; with 2 held
					// the request goes out directly.
					if(filed>=town)
						showAttackCannotGetDialog(mGmTile.mType);
					else
						sendAttackRequest();
				}
				else
				{
				    // With no troops chosen, the player only gets a short toast and no request is
				    // sent.
				    Toast.makeText(AttackActivity.this, getString(R.string.plsChooseCorps), 0).show();
				}
			}			
		});

		// The listener is registered before getAnyoneActor so the reply (arg1 68) can refresh the
		// holding counts that the confirm check reads.
		initData();
		NetBusiness.PutSokcetListener(this);
		Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();
		NetBusiness.getAnyoneActor(gmPlayer.mPlayerName,gmPlayer.mPlayerId);
	}
	
	/**
	 * Builds AttackData from the current selection, including entries with a zero count. It also
	 * adds the player's city as the origin, the chosen battle array and the target tile. It then
	 * sends the message with the command from getAttackCmd and shows a waiting dialog, which
	 * attackResp cancels.
	 */
	public void sendAttackRequest()
	{
		ProtoPlayer.Corps.Builder corpsBuilder=ProtoPlayer.Corps.newBuilder();
		for(int i=0;i<mSelectCorps.getCount();i++)
		{
			ProtoPlayer.ForcesBranch.Builder forceBuilder=ProtoPlayer.ForcesBranch.newBuilder();
			City.GmSoldier gmSoldier=mSelectCorps.getByIndex(i);	
			forceBuilder.setNumber(gmSoldier.mNumber);
			forceBuilder.setType(ProtoBasis.eForcesBranch.valueOf(gmSoldier.mType));
			corpsBuilder.addForce(forceBuilder);
		}
		
		City.GmCityInfo gmCityInfo=GmCenter.instance().getGmCityInfo();
		Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();

		// This cmd value comes back as msg.arg1, and socketHandleMsg matches it against 21, 23 and
		// 29.
		int cmd=getAttackCmd(mGmTile.mType);
		ProtoBasis.Instruction.Builder commandBuilder=ProtoBasis.Instruction.newBuilder();
		commandBuilder.setCmd(ProtoBasis.eCommand.valueOf(cmd));
		
		
		ProtoPlayer.AttackData.Builder atkBuilder=ProtoPlayer.AttackData.newBuilder();
		atkBuilder.setCmd(commandBuilder);
		
		long playerID = GmCenter.instance().getPlayer().mPlayerId;
		atkBuilder.setAggressor(playerID);
		atkBuilder.setCorps(corpsBuilder);
		atkBuilder.setCityId(gmCityInfo.mCityId);
		atkBuilder.setCityName(gmCityInfo.mCityName);
		ProtoPlayer.Position.Builder fromPos=ProtoPlayer.Position.newBuilder();
		// Positions are cast to int, which drops any fraction; for example, 12.7 is sent as 12.
		fromPos.setX((int)gmCityInfo.mPos.x);
		fromPos.setY((int)gmCityInfo.mPos.y);
		atkBuilder.setCityPos(fromPos);
		atkBuilder.setAggressor(gmPlayer.mPlayerId);
		atkBuilder.setBattleArray(mBattleArray);
		
		atkBuilder.setOwnerId(mGmTile.mOwerId);
		atkBuilder.setOwnerName(mGmTile.mOwerName);
		ProtoPlayer.Position.Builder toPos=ProtoPlayer.Position.newBuilder();
		toPos.setX((int)mGmTile.mPos.x);
		toPos.setY((int)mGmTile.mPos.y);
		atkBuilder.setDestPos(toPos);
		
		
		atkBuilder.setDestType(ProtoBasis.eTileType.valueOf(mGmTile.mType));
		// City tiles (types 7 and 8) send their own name. Other tiles send the generic name for
		// their type.
		if(7==mGmTile.mType
			||8==mGmTile.mType)
		{
			atkBuilder.setDestName(mGmTile.mCityName);
		}
		else
		{
			atkBuilder.setDestName(GameTypeName.getWildName(mGmTile.mType));
		}
		
		NetBusiness.attack(atkBuilder.build(),cmd);
		showNetDialog(getString(R.string.dataRequesting));
	}
	
	//提示攻击后无法占领目标，确认后仍发送进攻请求
	public void showAttackCannotGetDialog(int destType)
	{
		// Picks the tile label from mGmTile.mType: mountain fort for 6, city for 7 and 8,
		// otherwise wild place. It fills this label into the attackCannotGetTip format string. OK
		// calls sendAttackRequest, and Cancel only closes the dialog.
		AlertDialog.Builder attackCannotGetDialog=new AlertDialog.Builder(this);
		attackCannotGetDialog.setIcon(R.drawable.icon);
		attackCannotGetDialog.setTitle(R.string.tips);
		String tileName="";
		if(6==mGmTile.mType)
			tileName=getString(R.string.t_mountainfort); 
		else
		{
			if(7==mGmTile.mType||8==mGmTile.mType)
			{
				
				tileName=getString(R.string.city);
			}
			else
			{
				tileName=getString(R.string.wildplace);
			}
		}
		String attackCannotGetTip=getString(R.string.attackCannotGetTip);
		attackCannotGetTip=String.format(attackCannotGetTip,tileName );
		attackCannotGetDialog.setMessage(attackCannotGetTip);
		attackCannotGetDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				sendAttackRequest();
			}
		});
		attackCannotGetDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		attackCannotGetDialog.show();
	}	
	
	protected int getAttackCmd(int destType)
	{
		// Maps a tile type to a command number. Types 2, 3, 4, 5 and 9 give 23, type 6 gives 29,
		// and types 7 and 8 give 21. Any other type keeps the default of 21; for example, type 9
		// returns 23 and type 0 returns 21.
		int cmd=21;
		if(4==destType
		  ||2==destType
		  ||5==destType
		  ||3==destType
		  ||9==destType)
		{
			cmd=23 ;
		}
		
		else if(6==destType)
		{
			cmd=29 ;//山寨
		}
		else if(7==destType||8==destType)
		{
			cmd=21;
		}
		
		return cmd;
	}
	
	
	//初始化数据
	protected void initData()
	{
		// Sets up the controls in a fixed order: first the seek bar maxima and totals from the
		// garrison, then the lit battle-array icons from the leader's arrays, then the text
		// watchers. The watchers must come last because they take the totals filled in by the
		// first step.
		ZhenFaClick   listener=new ZhenFaClick();
		ImageView BaguaImgView=(ImageView)findViewById(R.id.iv_bagua);
		ImageView YulinImgView=(ImageView)findViewById(R.id.iv_yulin);
		ImageView ChangsheImgView=(ImageView)findViewById(R.id.iv_changshe);
		ImageView ShifengImgView=(ImageView)findViewById(R.id.iv_shifeng);
		ImageView ZhuixingImgView=(ImageView)findViewById(R.id.iv_zhuixing);
		
		// When the city has no corps, the bars keep their layout maxima and get no change
		// listener, and the totals stay 0 for the watchers.
		City.GmCorps gmCorps=GmCenter.instance().getGmCityInfo().mCorps;
		if(gmCorps!=null)
		{
			SeekBarChange barChange=new SeekBarChange();
			for(int i=0;i<gmCorps.getCount();i++)
			{
				City.GmSoldier gmSoldier=gmCorps.getByIndex(i);
				// Codes 0 to 3 select the footman, cavalry, arrow and tank controls. A soldier of
				// any other type is ignored.
				if(1==gmSoldier.mType)
				{
					SeekBar seekBar=(SeekBar)findViewById(R.id.sb_cavalry);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView tvCavalrySum=(TextView)findViewById(R.id.tv_cavalrysum);
					tvCavalrySum.setText(Integer.toString(gmSoldier.mNumber));
					cavalryTotalNum=gmSoldier.mNumber;
				}
				else  if(2==gmSoldier.mType)
				{
					SeekBar seekBar=(SeekBar)findViewById(R.id.sb_arrow);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView tvArrowmanSum=(TextView)findViewById(R.id.tv_arrowmansum);
					tvArrowmanSum.setText(Integer.toString(gmSoldier.mNumber));
					arrowmanTotalNum=gmSoldier.mNumber;
				}
				else  if(0==gmSoldier.mType)
				{
					SeekBar seekBar=(SeekBar)findViewById(R.id.sb_ftman);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView tvFootmanSum=(TextView)findViewById(R.id.tv_footmansum);
					tvFootmanSum.setText(Integer.toString(gmSoldier.mNumber));
					footmanTotalNum=gmSoldier.mNumber;
				}
				else  if(3==gmSoldier.mType)
				{
					SeekBar seekBar=(SeekBar)findViewById(R.id.sb_tank);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView tvTankSum=(TextView)findViewById(R.id.tv_tanksum);
					tvTankSum.setText(Integer.toString(gmSoldier.mNumber));
					tankTotalNum=gmSoldier.mNumber;
				}		
			}
		}
		ArrayList<Player.GmBattlearray> battlearrays=GmCenter.instance().getLeader().mBattlearrays;
		if(battlearrays!=null)
		{
			for(int i=0;i<battlearrays.size();i++)
			{
				Player.GmBattlearray battlearray=battlearrays.get(i);
				TextView textView=null;
				// Only arrays with a level above zero are lit and given the click listener, so
				// ZhenFaClick can only fire for those icons.
				if(2==battlearray.mType)
				{
					if(battlearray.mLevel>0)
					{
						BaguaImgView.setBackgroundResource(R.drawable.battle_trigrams_light);
						BaguaImgView.setOnClickListener(listener);
						textView=(TextView)findViewById(R.id.tv_bagualevel);
					}
				}
				else if(3==battlearray.mType)
				{
					if(battlearray.mLevel>0)
					{
						ChangsheImgView.setBackgroundResource(R.drawable.battle_snake_light);
						ChangsheImgView.setOnClickListener(listener);
						textView=(TextView)findViewById(R.id.tv_changshelevel);
					}
				}
				else if(1==battlearray.mType)
				{
					if(battlearray.mLevel>0)
					{
						ShifengImgView.setBackgroundResource(R.drawable.battle_arrows_light);
						ShifengImgView.setOnClickListener(listener);
						textView=(TextView)findViewById(R.id.tv_shifenglevel);
					}
					
				}
				else if(4==battlearray.mType)
				{
					if(battlearray.mLevel>0)
					{
						YulinImgView.setBackgroundResource(R.drawable.battle_fish_light);
						YulinImgView.setOnClickListener(listener);
						textView=(TextView)findViewById(R.id.tv_yulinlevel);
					}		
				}
				else if(5==battlearray.mType)
				{
					if(battlearray.mLevel>0)
					{
						ZhuixingImgView.setBackgroundResource(R.drawable.battle_cone_light);
						ZhuixingImgView.setOnClickListener(listener);
					    textView=(TextView)findViewById(R.id.tv_zhuixinglevel);
					}				
				}
				// Levels 1 to 3 choose the label text. Any other level leaves the label unchanged.
				switch(battlearray.mLevel)
				{
					case 1:
					{
						textView.setText(R.string.beginnerLevel);
						break;
					}
					case 2:
					{
						textView.setText(R.string.skilledLevel);
						break;
					}
					case 3:
					{
						textView.setText(R.string.masterLevel);
						break;
					}
				}
			}
		}
		//步兵输入框
		EditText onFootet=(EditText)findViewById(R.id.et_footmanselsum);
		// The watcher gets footmanTotalNum as it is now, which is why the corps loop above must
		// run first.
		onFootet.addTextChangedListener(new GmEditTextWatcher(onFootet,footmanTotalNum) 
		{
			@Override
			public void relativeChanged() 
			{
				EditText editText=(EditText)findViewById(R.id.et_footmanselsum);
				int selecttxt=0;
				// Empty text counts as zero. isEditTextSet is raised before setProgress so that
				// onProgressChanged does not write the number back into the field being edited.
				if(editText.getText().toString().length()>0)
				{
					selecttxt=Integer.parseInt(editText.getText().toString());
				}
				SeekBar seekBar=(SeekBar)findViewById(R.id.sb_ftman);
				isEditTextSet=true;
				seekBar.setProgress(selecttxt);
				// The entry is looked up with the same code it is created with (0 here), so the
				// footman entry is added to the selection only once.
				City.GmSoldier gmSoldier=mSelectCorps.get(0);
				if(gmSoldier==null)
				{
					gmSoldier =new City.GmSoldier();
					gmSoldier.mType=0;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber=selecttxt;
			}
		});
		
		
		//骑兵输入框
		EditText cavalryet=(EditText)findViewById(R.id.et_cavalryselsum);
		// Same steps as the footman watcher, for cavalry with code 1 and cavalryTotalNum.
		cavalryet.addTextChangedListener(new GmEditTextWatcher(cavalryet,cavalryTotalNum) 
		{
			@Override
			public void relativeChanged() 
			{
				EditText editText=(EditText)findViewById(R.id.et_cavalryselsum);
				int selecttxt=0;
				if(editText.getText().toString().length()>0)
				{
					selecttxt=Integer.parseInt(editText.getText().toString());
				}		
				SeekBar seekBar=(SeekBar)findViewById(R.id.sb_cavalry);
				isEditTextSet=true;
				seekBar.setProgress(selecttxt);
				City.GmSoldier gmSoldier=mSelectCorps.get(1);
				if(gmSoldier==null)
				{
					gmSoldier =new City.GmSoldier();
					gmSoldier.mType=1;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber=selecttxt;
			}
		});
		
		//弓箭手输入框
		EditText arrowmanet=(EditText)findViewById(R.id.et_arrowmanselsum);
		// Same steps as the footman watcher, for the arrow type with code 2 and arrowmanTotalNum.
		arrowmanet.addTextChangedListener(new GmEditTextWatcher(arrowmanet,arrowmanTotalNum) 
		{
			@Override
			public void relativeChanged() 
			{
				EditText editText=(EditText)findViewById(R.id.et_arrowmanselsum);
				int selecttxt=0;
				if(editText.getText().toString().length()>0)
				{
					selecttxt=Integer.parseInt(editText.getText().toString());
				}
				SeekBar seekBar=(SeekBar)findViewById(R.id.sb_arrow);
				isEditTextSet=true;
				seekBar.setProgress(selecttxt);
				City.GmSoldier gmSoldier=mSelectCorps.get(2);
				if(gmSoldier==null)
				{
					gmSoldier =new City.GmSoldier();
					gmSoldier.mType=2;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber=selecttxt;
			}
		});
		//战车输入框
		EditText tanket=(EditText)findViewById(R.id.et_tankselsum);
		// Same steps as the footman watcher, for tanks with code 3 and tankTotalNum.
		tanket.addTextChangedListener(new GmEditTextWatcher(tanket,tankTotalNum) 
		{
			@Override
			public void relativeChanged() 
			{
				EditText editText=(EditText)findViewById(R.id.et_tankselsum);
				int selecttxt=0;
				if(editText.getText().toString().length()>0)
				{
					selecttxt=Integer.parseInt(editText.getText().toString());
				}
				SeekBar seekBar=(SeekBar)findViewById(R.id.sb_tank);
				isEditTextSet=true;
				seekBar.setProgress(selecttxt);
				City.GmSoldier gmSoldier=mSelectCorps.get(3);
				if(gmSoldier==null)
				{
					gmSoldier =new City.GmSoldier();
					gmSoldier.mType=3;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber=selecttxt;
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		// The listener is removed on every exit path, including paths that already removed it
		// earlier.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	 /**
	  * 处理返回键
	  */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// The key is not consumed, so super.onKeyDown still handles back after the result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult( Activity.RESULT_CANCELED, null );
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown( keyCode, event );
	}
	
	//网络相关事件处理
	@Override
	public boolean socketHandleMsg(Message msg)
	{
		// Only acts on replies for the three attack commands and on the actor query (arg1 68). Any
		// other message returns false.
		switch(msg.what)
		{
			// This code goes to netTimeout when arg1 is one of the attack commands.
			case 61446:
			{
				if(21==msg.arg1||23==msg.arg1||29==msg.arg1)
				{
					return netTimeout();
				}	
				break;
			}
			case 61442:
			{
				if(21==msg.arg1||23==msg.arg1||29==msg.arg1)
				{
					return attackResp((ProtoPlayer.DelayTask)msg.obj,msg.arg2);
				}	
				else if(68==msg.arg1)
				{
					return onAnyoneActorResp((ProtoPlayer.ActorListAnswer)msg.obj,msg.arg2);
				}
				break;
			}
			case 61441:
			{
				// This code goes to netSendFail only when arg2 is not zero.
				if(msg.arg2!=0&&(21==msg.arg1||23==msg.arg1||29==msg.arg1))
				{
					return netSendFail();
				}
				break;
			}
		}
		
		return false;	
	}
	
	protected boolean onAnyoneActorResp(ProtoPlayer.ActorListAnswer answers, int msgCode)
	{
		// Copies the city, mountain fort and wilderness counts onto the player only when the first
		// actor in the reply is the current player. The reply is reported as handled (true) either
		// way.
		if(null !=answers&&0==msgCode)
		{
				ProtoPlayer.Actor actor = answers.getActorList(0);
				Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();
				if(null!=actor&&gmPlayer.mPlayerId==actor.getId())
				{
					gmPlayer.mCityCount=actor.getCityNum();
					gmPlayer.mMountainFortCount=actor.getMoutainFortNum();
					gmPlayer.mWildernessCount=actor.getWildernessNum();
				}	
		}
		return true; 
	}
	//攻击结果
	protected boolean attackResp(ProtoPlayer.DelayTask answer, int msgCode)
	{
		// The waiting dialog is closed before either outcome.
		cancelNetDialog();
		if(null!=answer&&0==msgCode )
		{
			// Builds the military action that the timer queue tracks, from the origin city, the
			// selection, the target tile and the server's task data.
			GmDelayEvent.GmMilitaryAction miliAction=new GmDelayEvent.GmMilitaryAction();
			City.GmCityInfo cityInfo=GmCenter.instance().getGmCityInfo();
		//源城市信息
			miliAction.mFromId=cityInfo.mCityId;
			miliAction.mFromName=cityInfo.mCityName;
			miliAction.mFromPos.set(cityInfo.mPos);
	     //编制
			miliAction.mCorps.setCorps(mSelectCorps);
	  //目的地信息
			miliAction.mDestLevel=mGmTile.mLevel;
			miliAction.mDestPos.set(mGmTile.mPos);
			miliAction.mDestType=mGmTile.mType;
			if(7==miliAction.mDestType
				||8==miliAction.mDestType)
			{
				miliAction.mDestName=mGmTile.mCityName;
			}
			else
			{
				miliAction.mDestName=GameTypeName.getWildName(miliAction.mDestType);
			}
			miliAction.mOwnerId=mGmTile.mOwerId;
			miliAction.mActionType=GmDelayEvent.MiliActionType.MILIACTION_ATTACK;	
			miliAction.mOwnerName=mGmTile.mOwerName;
	     //任务时间与id	
			miliAction.mStartTime=System.nanoTime()/1000000;
			miliAction.mDuration =answer.getRemainTime();
			miliAction.mId=answer.getTaskId();
			miliAction.mEventStatus=162;
			//减去编制中的士兵
			City.GmCorps cityCorps= cityInfo.mCorps;
			if(cityCorps!=null)
			{
				for(int i=0;i<mSelectCorps.getCount();i++)
				{	
					City.GmSoldier censoldier=mSelectCorps.getByIndex(i);
					City.GmSoldier cityCsoldier=cityCorps.get(censoldier.mType);
					if(cityCsoldier!=null)
					{
						cityCsoldier.mNumber-=censoldier.mNumber;
					}
				}
			}
			
			GmTimerQueue gmTimerQueue=GmCenter.instance().getGmTimerQueue();
			gmTimerQueue.addMiliAction(miliAction);
			setResult( Activity.RESULT_CANCELED, null );
			//获取消耗资源速度
			TaskManager taskManager=GmCenter.instance().getTaskManager();
			GenerateRes generateRes=(GenerateRes)taskManager.getTask("generateres");
			ProductivityRes productivityRes=new ProductivityRes();
			// Each consume rate is multiplied by 1000 before it is stored; for example, a yield of
			// 0.25 becomes 250.0. Resource types not listed keep their ProductivityRes defaults.
			for(int i=0;i<answer.getConsumeRateCount();i++)
			{
				ProtoPlayer.Productivity Productivity=answer.getConsumeRate(i);
				if(ProtoBasis.eResType.COPPER==Productivity.getType())
				{
					productivityRes.mCopper=(float)(Productivity.getYield()*1000.0);
				}
				else if(ProtoBasis.eResType.FOOD==Productivity.getType())
				{
					productivityRes.mGrain=(float)(Productivity.getYield()*1000.0);
				}
				else if(ProtoBasis.eResType.IRON==Productivity.getType())
				{
					productivityRes.mIron=(float)(Productivity.getYield()*1000.0);
				}
				else if(ProtoBasis.eResType.POPULATION==Productivity.getType())
				{
					productivityRes.mPopulation=(float)(Productivity.getYield()*1000.0);
				}
				else if(ProtoBasis.eResType.STONE==Productivity.getType())
				{
					productivityRes.mStone=(float)(Productivity.getYield()*1000.0);
				}
				else if(ProtoBasis.eResType.WOOD==Productivity.getType())
				{
					productivityRes.mWood=(float)(Productivity.getYield()*1000.0);
				}	
			}
			generateRes. setConsumeRateRes(productivityRes);
			
			
			// Stops listening before the screen closes, so no later reply reaches this activity.
			NetBusiness.RemoveSocketListener(this);
			MainActivity mainActivity=(MainActivity)GmEnter.app ;
			if(mainActivity!=null)
			{
				mainActivity.postMessage(8, 169, 0, null, null);
			}
			//在世界地图上刷新目标地块
			if( MainGame.instance().getScreen() instanceof WorldMapScreen  )
			{
				
				Vector2 updlocation=new Vector2(mGmTile.mPos.x,mGmTile.mPos.y);
				WorldMapScreen worldScreen=(WorldMapScreen)MainGame.instance().getScreen();
				worldScreen.mUpdateTileList.add(updlocation);
				if(mainActivity!=null)
				{
					mainActivity.postMessage(53251, 213, 0, null, null);
				}    
			}
					
			finish();
			Toast.makeText(this, getString(R.string.tAttackSuccess), 1).show();
			return  true;
		}
		
		// On failure the screen stays open and the listener stays registered, so the player can
		// try again.
		showErrorDialog(msgCode);
		return true;
	}
	
	//兵种拖动条 seekBarChange
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener
	{
		/**
		 * Saves progress as the selected count for this bar's type, creating the entry on first
		 * use. It then copies the value into the text field, unless the change came from that
		 * field's watcher.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
		{
			EditText editText=null;
			City.GmSoldier gmSoldier=null;
			if(seekBar.getId()==R.id.sb_ftman)
			{
				editText=(EditText)findViewById(R.id.et_footmanselsum);
				gmSoldier=mSelectCorps.get(0);
				if(gmSoldier==null)
				{
					gmSoldier =new City.GmSoldier();
					gmSoldier.mType=0;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber=progress;
			}
			else if(seekBar.getId()==R.id.sb_cavalry)
			{
				editText=(EditText)findViewById(R.id.et_cavalryselsum);
				gmSoldier=mSelectCorps.get(1);
				if(gmSoldier==null)
				{
					gmSoldier =new City.GmSoldier();
					gmSoldier.mType=1;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber=progress;
			}
			else if(seekBar.getId()==R.id.sb_arrow)
			{
				editText=(EditText)findViewById(R.id.et_arrowmanselsum);
				gmSoldier=mSelectCorps.get(2);
				if(gmSoldier==null)
				{
					gmSoldier =new City.GmSoldier();
					gmSoldier.mType=2;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber=progress;
			}
			else if(seekBar.getId()==R.id.sb_tank)
			{
				editText=(EditText)findViewById(R.id.et_tankselsum);
				gmSoldier=mSelectCorps.get(3);
				if(gmSoldier==null)
				{
					gmSoldier =new City.GmSoldier();
					gmSoldier.mType=3;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber=progress;
			}
			if(!isEditTextSet)
			{
				editText.setText(Integer.toString(progress));
			}
			// The flag is cleared after each change, so the next change made by dragging updates
			// the text again.
			isEditTextSet=false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			// Cleared when a touch starts, so a drag always copies its value into the text field.
			isEditTextSet=false;
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}
	};
	
	//阵法按钮点击
	public class ZhenFaClick implements View.OnClickListener
	{
		/**
		 * Marks the tapped icon with the selection image and clears the previous one. Tapping the
		 * current icon again changes nothing, and no tap sets mBattleArray back to BA_NONE.
		 */
		@Override
		public void onClick(View v) 
		{
			ImageView curImageView=(ImageView)v;
			if(curImageView!=mOldImageView)
			{
				if(mOldImageView!=null)
				{
					mOldImageView.setImageBitmap(null);
				}
				curImageView.setImageResource(R.drawable.zhenfaselect);
				mOldImageView=curImageView;
				
				if(curImageView.getId()==R.id.iv_bagua)
				   mBattleArray=ProtoBasis.eBattleArray.BA_BAGUA;
				
				else if(curImageView.getId()==R.id.iv_yulin)
				   mBattleArray=ProtoBasis.eBattleArray.BA_YULIN;
				else  if(curImageView.getId()==R.id.iv_shifeng)
				   mBattleArray=ProtoBasis.eBattleArray.BA_FENGSHI;
				else  if(curImageView.getId()==R.id.iv_zhuixing)
				   mBattleArray=ProtoBasis.eBattleArray.BA_ZHUIXING;
				else  if(curImageView.getId()==R.id.iv_changshe)
				   mBattleArray=ProtoBasis.eBattleArray.BA_CHANGSHE;
			}
		}
	}
}
