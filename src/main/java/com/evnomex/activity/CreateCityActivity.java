/*
 * Shows the cost of founding a new town on a chosen map tile and sends the request to create it.
 * onCreate reads the tile from the "tileinfo" extra, and initData works out from config how many
 * sub towns the player's peerage level allows and what the next one costs, colouring each resource
 * the player lacks. The create button checks the limit, the stockpile and the name, then calls
 * NetBusiness.createNewCity and shows a waiting dialog. socketHandleMsg sends the reply to
 * onCreateCityResp, which deducts the cost, counts the new city, queues the tile for redraw and
 * finishes with RESULT_OK. The activity adds itself as a socket listener in onCreate and removes
 * itself on close, back, success and onDestroy.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.gamescreen.WorldMapScreen;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.math.Vector2;

public class CreateCityActivity extends CommonActivity implements SocketMsgListener 
{
	/**
	 * Tile handed in by the caller: its id goes to the server, and its position is shown and, on
	 * success, queued for redraw.
	 */
	private City.GmTile mGmTile;
	
	private EditText  mCityName;
	
	/**
	 * Cost of the next town; it is set only in initData when another town is allowed, and its
	 * readers run only behind the same mHaveTowns < mCanOwnTowns check.
	 */
	private ConsumeRes createConsume;
	
	/**
	 * Sub towns already owned: player.mCityCount minus one, so a player with 3 cities has 2.
	 */
	private int mHaveTowns = 0;
	
	/**
	 * Sub-town limit for the player's peerage level, read from the PlayerLevelVsTownNum table.
	 */
	private int mCanOwnTowns = 0;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// If the game has not started, the activity finishes at once without a layout or socket
		// listener, so there is no listener to remove later.
		if (!GmGlobal.isGameStart)
		{
			CreateCityActivity.this.finish();
		}
		else
		{
			setContentView(R.layout.layout_createcity);
	
			Button btnHelp = (Button)findViewById(R.id.btn_help);
			OnClickListener listenerBth = new OnClickListener()
	        {
	            public void onClick(View v)
	            {
	                Intent intent = new Intent();
	                intent.setClass(CreateCityActivity.this, HelpDocumentActivity.class);
	                startActivityForResult(intent,0);
	                
	            }
	        };
	        btnHelp.setOnClickListener(listenerBth);
	        
	
			Button btnClose = (Button)findViewById(R.id.btn_close);
			OnClickListener listene = new OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	// Unregister before finishing so that a late server reply is not handled by a
	            	// closing screen.
	            	setResult(Activity.RESULT_CANCELED, null);
	            	NetBusiness.RemoveSocketListener(CreateCityActivity.this);
	            	CreateCityActivity.this.finish();
	            }
	        };
	        btnClose.setOnClickListener(listene);
	        
	        
	        // Must be read before initData, which uses the tile position straight away.
	        mGmTile = (City.GmTile)this.getIntent().getSerializableExtra("tileinfo");
	        
	        initData();
	        
	        NetBusiness.PutSokcetListener((SocketMsgListener)this);
		}
		
	}
	
    public String int2String(int iValue)
    {
    	return Integer.toString(iValue);    	
    }
	
	protected void initData()
	{
		TextView  citypos = (TextView)findViewById(R.id.tv_citypos);
		// Coordinates are cut to ints, so a tile at (12.7, 4.0) shows as "(12,4)".
		String sPos = "(" + (int)mGmTile.mPos.x + "," +  (int)mGmTile.mPos.y + ")";
		citypos.setText(sPos);
		
		
		
		mCityName = (EditText)findViewById(R.id.edit_cityname);
		
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		int level = player.mPeerageId;
		
		PlayerLevelVsTownNum tblTownNum = ConfigRes.instance().getPlayerLevelVsTownNum(false);		
		PlayerLevelVsTownNum.LevelEffect effect = tblTownNum.getLevelEffect(level);		
		mCanOwnTowns = effect.mSubTownNum;
		TextView cityNum = (TextView)findViewById(R.id.tv_citynum);		
		cityNum.setText(int2String(mCanOwnTowns));
		
		
		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		// Fills haveConsumeRes with the stockpile currently held by the "generateres" task.
		generateRes.getGeneratedRes(haveConsumeRes);
		
		// The minus one leaves out the player's first city, because the limit counts only sub
		// towns.
		mHaveTowns = player.mCityCount -1;
		
		if (mHaveTowns < mCanOwnTowns)
		{
			// The cost row is chosen by the index of the town to be built: with 2 sub towns owned,
			// row 3 is used.
			createConsume = ConfigRes.instance().getRequiredResForNewTown(false).getConsumeItem(mHaveTowns + 1).mConsumeRes;
			
			
			// 建造新城池
			TextView reswood = (TextView)findViewById(R.id.tv_reswood);
			reswood.setText(int2String((int)createConsume.mWood));
			if (haveConsumeRes.mWood < createConsume.mWood)
			{
				reswood.setTextColor(getResources().getColor(R.color.ColorLack));
			}
			TextView resstone = (TextView)findViewById(R.id.tv_resstone);
			resstone.setText(int2String((int)createConsume.mStone));
			if (haveConsumeRes.mStone < createConsume.mStone)
			{
				resstone.setTextColor(getResources().getColor(R.color.ColorLack));
			}
			TextView resiron = (TextView)findViewById(R.id.tv_resiron);
			resiron.setText(int2String((int)createConsume.mIron));
			if (haveConsumeRes.mIron < createConsume.mIron)
			{
				resiron.setTextColor(getResources().getColor(R.color.ColorLack));
			}
			TextView resgrain = (TextView)findViewById(R.id.tv_resgrain);
			resgrain.setText(int2String((int)createConsume.mGrain));
			if (haveConsumeRes.mGrain < createConsume.mGrain)
			{
				resgrain.setTextColor(getResources().getColor(R.color.ColorLack));
			}
			TextView rescopper = (TextView)findViewById(R.id.tv_rescopper);
			rescopper.setText(int2String((int)createConsume.mCopper));
			if (haveConsumeRes.mCopper < createConsume.mCopper)
			{
				rescopper.setTextColor(getResources().getColor(R.color.ColorLack));
			}
		}
		else
		{
			// At the limit the cost section is hidden, but the create button stays and its click
			// shows the max-count toast.
			LinearLayout belowContentLayout = (LinearLayout)this.findViewById(R.id.ll_belowcontent);
			belowContentLayout.setVisibility(View.GONE);
		}
		
		// The listener is set again each time initData runs, including the rerun from a click when
		// resources are short.
		Button btn_create = (Button)findViewById(R.id.btn_create);
		CreateCityClick createListener = new CreateCityClick(); 
		btn_create.setOnClickListener(createListener);		
	}
	
	public class CreateCityClick implements OnClickListener
	{
		public void onClick(View v) 
		{
			// Same limit check as initData, so createConsume is set whenever this branch runs.
			if (mHaveTowns < mCanOwnTowns)
			{
				// Checks the stockpile as it stands at click time, including population, which the
				// panel does not show.
				boolean isresenough = checkConsumeResIsEnough();
				
				if (!isresenough)
				{
					// Reruns initData to redraw the cost colours against the current stock before
					// telling the player.
					initData();	
					Toast resLackTip = Toast.makeText(CreateCityActivity.this, CreateCityActivity.this.getString(R.string.resourceLackTip), Toast.LENGTH_SHORT);
					resLackTip.show();			
					return;
				}
					
				String name = mCityName.getText().toString();
				
				// An empty name is rejected here, and any name containing a space is rejected just
				// below.
				if (name.equals(""))
				{
					Toast toast = Toast.makeText(CreateCityActivity.this, CreateCityActivity.this.getString(R.string.nameyourcityTip), Toast.LENGTH_SHORT);
					toast.show();
					
					return;
				}
				
				boolean isthereasp = name.contains(" ");
				if (isthereasp)
				{
					Toast hastip = Toast.makeText(CreateCityActivity.this, CreateCityActivity.this.getString(R.string.cityNameNoSpace), Toast.LENGTH_LONG);	
					hastip.show();
					return;
				}
				
				
				City.GmCityInfo cityInfo = GmCenter.instance().getGmCityInfo();
				// The current city id is sent together with the tile id and the new name.
				long oldcityid = cityInfo.mCityId;
				
				// 网络请求
				NetBusiness.createNewCity(mGmTile.mId, name, oldcityid);
				
				// 提示
				CreateCityActivity.this.showNetDialog(CreateCityActivity.this.getString(R.string.dataRequesting));
			}
			else
			{
				Toast ownCityToMax = Toast.makeText(CreateCityActivity.this, CreateCityActivity.this.getString(R.string.OwnCitytoMaxNumber), Toast.LENGTH_SHORT);
				ownCityToMax.show();
			}
						
		}
	}
	
	
	/**
	 * Compares the stockpile with createConsume across six resources: wood, grain, iron, stone,
	 * copper and population. Any single shortfall makes the result false; for example, 500 wood
	 * against a cost of 600 fails even when everything else is covered.
	 */
	public boolean checkConsumeResIsEnough()
	{
		boolean isEnough = true;
		
		// 看看资源是否足够
		GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
		ConsumeRes haveConsumeRes = new ConsumeRes();
		generateRes.getGeneratedRes(haveConsumeRes);
		float curvalue = haveConsumeRes.mWood;
		if (curvalue < createConsume.mWood)
		{
			isEnough = false;
		}
		curvalue = haveConsumeRes.mGrain;
		if (curvalue < createConsume.mGrain)
		{
			isEnough = false;
		}
		curvalue = haveConsumeRes.mIron;
		if (curvalue < createConsume.mIron)
		{
			isEnough = false;
		}
		curvalue = haveConsumeRes.mStone;
		if (curvalue < createConsume.mStone)
		{
			isEnough = false;
		}
		curvalue = haveConsumeRes.mCopper;
		if (curvalue < createConsume.mCopper)
		{
			isEnough = false;
		}
		curvalue = haveConsumeRes.mPopulation;
		if (curvalue < createConsume.mPopulation)
		{
			isEnough = false;
		}
		
		return isEnough;
	}
	
	
	/**
	 * The help screen's result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{		
		switch(resultCode)
        {         
            default:
            break;
        }
		
		return;
	}	
	
    @Override
    protected void onDestroy()
    {
    	NetBusiness.RemoveSocketListener(this);
    	super.onDestroy();
    }

    public boolean onKeyDown(int KeyCode,KeyEvent event)
    {
    	// Back clears the result and unregisters; super.onKeyDown then does the default back
    	// handling.
    	if (KeyCode == KeyEvent.KEYCODE_BACK)
    	{
    		setResult(Activity.RESULT_CANCELED, null);
    		NetBusiness.RemoveSocketListener(CreateCityActivity.this);
    	}
    	
        return super.onKeyDown(KeyCode, event);
    }
    

	public boolean socketHandleMsg(Message msg)
	{
		// Only messages whose arg1 is 81 are handled. Code 61441 with a nonzero arg2 goes to
		// netSendFail, 61442 goes to onCreateCityResp with arg2 as the error code, and 61446 goes
		// to netTimeout. Anything else returns false.
		switch(msg.what)
		{
			case 61441:
			{
				if (msg.arg2 != 0)
				{
					if (81 == msg.arg1)
					{
						return netSendFail();
					}
				}
			} 
			break;
			
			case 61442:
			{
				if (81 == msg.arg1)
				{
					ProtoPlayer.CityInfoAnswer answer = (ProtoPlayer.CityInfoAnswer)msg.obj;
					return onCreateCityResp(answer, msg.arg2);
				}
			} 
			break;
			
			case 61446:
			{
				if (81 == msg.arg1)
				{
					return netTimeout();
				}
			} 
			break;
		}
		return false;
	}
	
	protected boolean onCreateCityResp(ProtoPlayer.CityInfoAnswer answer, int errcode)
	{
		// The waiting dialog is closed first, on success and on failure alike.
		cancelNetDialog();
		
		if (answer != null && errcode == 0)
		{			
			// 更新 地图块
			if (MainGame.instance().getScreen() instanceof WorldMapScreen)
			{
				// The tile is queued for redraw only when the world map is the current screen.
				Vector2 point = new Vector2(mGmTile.mPos.x, mGmTile.mPos.y);
				WorldMapScreen worldScreen = (WorldMapScreen)MainGame.instance().getScreen();
				worldScreen.mUpdateTileList.add(point);
			}
			
			// The cost checked before sending is subtracted from the local stockpile.
			GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			
			// 刷新资源面板
			// 得到之后减掉 要消耗的资源
			generateRes.reduceGeneratedRes(createConsume);
			
			
			
			// 更新 拥有的城池数
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			// Keeps mCityCount in step, so the next time this screen opens it picks the following
			// town's cost.
			player.mCityCount++;
			
			NetBusiness.RemoveSocketListener(this);
			setResult(Activity.RESULT_OK, null);
			
			
			CreateCityActivity.this.finish();
		}
		else
		{			
			// On failure the activity stays open and still registered, so the player can try
			// again.
			showErrorDialog(errcode);
		}
		
		// Returns true in both cases, marking the reply as handled.
		return true;
	}
	
}
