/*
 * Shows the rewards of one job, chosen by the intent extra "jobID", and sends a city sync request
 * when the player leaves through either button. onCreate looks up the job option and loads each
 * reward prop's icon into a bitmap house named "RewardDialog". It then appends rows to
 * gainRewardsListView in this order: one row of reputation, attribute and skill points, then rows
 * of up to four resource rewards, then rows of up to three props. The bitmap house is freed in
 * onDestroy. Both buttons and the back key set result code 0.
 */
package com.evnomex.gameguider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class RewardDialog extends Activity
{
	/**
	 * Holds the prop icons: created and filled in onCreate, read in putRewardsPropView, destroyed
	 * in onDestroy.
	 */
	private BitmapResManager.BitmapResHouse gmBitmapResHouse;
	private BitmapResManager gmBitmapResManager = BitmapResManager.instance();
	/**
	 * Key passed to createBitmapResHouse, getBitmapResHouse and destroyBitmapResHouse; all three
	 * must use the same name.
	 */
	private String bitmapHouseName ="RewardDialog";
	/**
	 * Stays 0 when the intent carries no "jobID" extra.
	 */
	private int jobID = 0;
	private JobsOption.jobOption jobItemOption = null;
	/**
	 * Row widths: resource rewards wrap after 4 items, props after 3.
	 */
	private int ResperLine = 4;
	private int PropperLine = 3;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_guiderewarddialog);
        Button btnClose = (Button)findViewById(R.id.btn_closeDialog);
        btnClose.setOnClickListener(new View.OnClickListener() 
        {
			// Builds a sync request for the current city with the corps, player level, production,
			// resources and reputation flags set, and sends it with 82. It then returns result 0
			// and closes.
			public void onClick(View v) 
			{
				//刷新客户端的数据
				City.GmCityInfo gmCityInfo =GmCenter.instance().getGmCityInfo();
				ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
				ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
				cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
				varDatPackReq.setCityId(gmCityInfo.mCityId);
				varDatPackReq.setCmd(cmdBuilder);
				varDatPackReq.setSyncCorps(true);
				varDatPackReq.setSyncPlayerLevel(true);
				varDatPackReq.setSyncProd(true);
				varDatPackReq.setSyncRes(true);
				varDatPackReq.setSyncReputation(true);
				NetBusiness.getVarData(varDatPackReq.build(),82);
				RewardDialog.this.setResult(0, null);
				RewardDialog.this.finish();
				
			}
        });
        
        Button btnOK = (Button)findViewById(R.id.upgradeOK);
        btnOK.setOnClickListener(new View.OnClickListener() 
        {
            // Does exactly what the close button does, so the caller gets the same result from
            // either exit.
            public void onClick(View v) 
            {			
				//刷新客户端的数据
				City.GmCityInfo gmCityInfo =GmCenter.instance().getGmCityInfo();
				ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
				ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
				cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
				varDatPackReq.setCityId(gmCityInfo.mCityId);
				varDatPackReq.setCmd(cmdBuilder);
				varDatPackReq.setSyncCorps(true);
				varDatPackReq.setSyncPlayerLevel(true);
				varDatPackReq.setSyncProd(true);
				varDatPackReq.setSyncRes(true);
				varDatPackReq.setSyncReputation(true);
				NetBusiness.getVarData(varDatPackReq.build(),82);
				
				RewardDialog.this.setResult(0, null);
				RewardDialog.this.finish();
            }
        });
         
        //得到传递过来的任务id，
         Intent intent = getIntent();
         jobID = intent.getIntExtra("jobID",0);
         // Every later step reads this option; the view-building methods dereference it directly.
         jobItemOption  =ConfigRes.instance().getJobsOption(false).getJobOption(jobID);
         
   		//资源管理器
    	gmBitmapResManager.createBitmapResHouse(bitmapHouseName);
	    gmBitmapResHouse = gmBitmapResManager.getBitmapResHouse(bitmapHouseName);
    	// Must run before putRewardsPropView, which fetches the icons from this house.
    	LoadBitmapAssets();
    	
        LinearLayout ListView = (LinearLayout)findViewById(R.id.gainRewardsListView);
        putExtraTextView(ListView);
        // The order of these three calls sets the order of the rows in the list.
        putRewardsResView(ListView);
		putRewardsPropView(ListView);
    }
    
    public String int2String(int intValue)
	{
		return Integer.toString(intValue);
	}
	
	/**
	 * Adds one asset per prop, keyed here by mIconUrl, while putRewardsPropView fetches by
	 * mIconName.
	 */
	public void LoadBitmapAssets(){
		ArrayList<Player.GmProps> propsList = jobItemOption.propsList;
		for (int i =0; i<propsList.size(); i++)
		{
			Player.GmProps props = propsList.get(i);
			String iconUrl = props.mIconUrl;
		    gmBitmapResHouse.addBitmapAsset(this,iconUrl,0,0,0);
		}
	}						
	
	//打印显示声望、属性点和技能点，如果存在的话。
	public void putExtraTextView(LinearLayout ListView)
	{
		int i=0;	
		LinearLayout ExtraLayout = null; 
		
		// Each positive value adds a text view to one shared horizontal row. The row is created on
		// the first positive value and added to the list only if one of the three is positive, so
		// zero or negative values show nothing.
		if(this.jobItemOption.mReputation>0)
		{
			if (i==0) ExtraLayout = new LinearLayout (this);
			
			//声望
			TextView getReputation = new TextView(this);
			String ReputationDesc = new StringBuilder(getString(R.string.jobReputation)).append("  ").append(jobItemOption.mReputation).toString();
			getReputation.setText(ReputationDesc);
			getReputation.setTextSize(16);
			getReputation.setTextColor(getResources().getColor(R.color.White));
			ExtraLayout.addView(getReputation);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			  LinearLayout.LayoutParams.WRAP_CONTENT,
			  LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first item gets a left margin of 10; items after it get 30.
			params.setMargins(10, 0, 0, 0);
			getReputation.setLayoutParams(params);
			
		}
		if(this.jobItemOption.mAttrSpots>0)
		{
			if (ExtraLayout==null )  ExtraLayout = new LinearLayout (this);
			
			//属性点
			TextView getAttrSpots = new TextView(this);
			String AttrSpotsDesc = new StringBuilder(getString(R.string.jobAttrSpots)).append("  ").append(jobItemOption.mAttrSpots).toString();
			getAttrSpots.setText(AttrSpotsDesc);
			getAttrSpots.setTextSize(16);
			getAttrSpots.setTextColor(getResources().getColor(R.color.White));
			ExtraLayout.addView(getAttrSpots);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			  LinearLayout.LayoutParams.WRAP_CONTENT,
			  LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 0, 0, 0);
			
			getAttrSpots.setLayoutParams(params);
		}
		if(this.jobItemOption.mSkillSpots>0)
		{
			if (ExtraLayout==null ) ExtraLayout = new LinearLayout (this);
			
			//技能点
			TextView getSkillSpots = new TextView(this);
			String SkillSpotsDesc = new StringBuilder(getString(R.string.jobSkillSpots)).append("  ").append(jobItemOption.mSkillSpots).toString();
			getSkillSpots.setText(SkillSpotsDesc);
			getSkillSpots.setTextSize(16);
			getSkillSpots.setTextColor(getResources().getColor(R.color.White));
			ExtraLayout.addView(getSkillSpots);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			  LinearLayout.LayoutParams.WRAP_CONTENT,
			  LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 0, 0, 0);
			getSkillSpots.setLayoutParams(params);
		}		
		if(ExtraLayout != null )
		   ListView.addView(ExtraLayout);
		
	}
		
	/**
	 * Counts which of the seven resource fields are non-zero; negative values count too.
	 * putRewardsResView calls it again after zeroing fields, so the count shrinks as items are
	 * placed.
	 */
	public int CountRewardsResTypeNumber(ConsumeRes rewardsRes){
		int resTypeCnt = 0;
		if (rewardsRes.mWood !=(float)0.0) resTypeCnt++;
		if (rewardsRes.mStone!=(float)0.0) resTypeCnt++;
		if (rewardsRes.mIron!=(float)0.0) resTypeCnt++;
		if (rewardsRes.mGrain!=(float)0.0) resTypeCnt++;
		if (rewardsRes.mCopper!=(float)0.0) resTypeCnt++;
		if (rewardsRes.mGold!=(float)0.0) resTypeCnt++;
		if (rewardsRes.mPopulation!=(float)0.0) resTypeCnt++;
		return resTypeCnt;
	}
	//打印奖励的资源奖励。
	public void putRewardsResView(LinearLayout ListView)
	{
		ConsumeRes rewardsRes = null;
		// The loop below zeroes this object's fields as it places each one.
		rewardsRes=ConsumeRes.createConsumeRes(jobItemOption.mRes);
		int ResTypeNumber = CountRewardsResTypeNumber(rewardsRes);
		// Rounds up the division: 5 non-zero types give 5/4 = 1 with remainder 1, so 2 rows.
		int resLine = ResTypeNumber /this.ResperLine ;
		int reste = ResTypeNumber % this.ResperLine;
		
		if (reste != 0) resLine++;
		
		for( int i = 0 ; i < resLine; i++ )
		{
			LinearLayout resLineView = new LinearLayout(this);
			resLineView.setOrientation(LinearLayout.HORIZONTAL);
			resLineView.setGravity(Gravity.BOTTOM);
			for( int j = 0 ; j < ResperLine ; j++ )
			{
				// Rechecked for every slot so that the last row stops at the leftovers. With 5
				// types, row one takes 4 items; row two takes 1, after which the count is 0 and
				// the remaining 3 slots are skipped.
				if(CountRewardsResTypeNumber(rewardsRes)!=0)
				{
					View rewardsView = this.getLayoutInflater().inflate(R.layout.rewards_item, null);
					ImageView rewardsImg = (ImageView)rewardsView.findViewById(R.id.rewardsImg);
					TextView rewardsCount = (TextView)rewardsView.findViewById(R.id.rewardsCount);
					// Takes the first remaining non-zero field in the fixed order wood, stone,
					// iron, grain, copper, gold, population. It shows the field truncated to int,
					// then zeroes it so the next slot moves on to the next field.
					if (rewardsRes.mWood!=(float)0.0){ 
						rewardsImg.setImageResource(R.drawable.res_wood1); 
						rewardsCount.setText(this.int2String((int)rewardsRes.mWood));
						rewardsRes.mWood=(float)0.0; 
					}
					else if (rewardsRes.mStone!=(float)0.0){ 
						rewardsImg.setImageResource(R.drawable.res_stone1); 
						rewardsCount.setText(this.int2String((int)rewardsRes.mStone));
						rewardsRes.mStone=(float)0.0;
					}
					else if (rewardsRes.mIron!=(float)0.0){ 
						rewardsImg.setImageResource(R.drawable.res_iron1); 
						rewardsCount.setText(this.int2String((int)rewardsRes.mIron));
						rewardsRes.mIron=(float)0.0;
					}
					else if (rewardsRes.mGrain!=(float)0.0){ 
						rewardsImg.setImageResource(R.drawable.res_grain1); 
						rewardsCount.setText(this.int2String((int)rewardsRes.mGrain));
						rewardsRes.mGrain=(float)0.0;
					}
					else if (rewardsRes.mCopper!=(float)0.0){ 
						rewardsImg.setImageResource(R.drawable.res_coppercash1); 
						rewardsCount.setText(this.int2String((int)rewardsRes.mCopper));
						rewardsRes.mCopper=(float)0.0;
					}
					else if (rewardsRes.mGold!=(float)0.0){ 
						rewardsImg.setImageResource(R.drawable.res_gold1); 
						rewardsCount.setText(this.int2String((int)rewardsRes.mGold));	
						rewardsRes.mGold=(float)0.0;
					}						
					else if (rewardsRes.mPopulation!=(float)0.0){
						rewardsImg.setImageResource(R.drawable.res_person1); 
						rewardsCount.setText(this.int2String((int)rewardsRes.mPopulation));	
						rewardsRes.mPopulation=(float)0.0;
					}						
					resLineView.addView(rewardsView);					
				}
			}
			ListView.addView(resLineView);
		}
	}
			
	//打印奖励道具
	public void putRewardsPropView(LinearLayout ListView)
	{
		ArrayList<Player.GmProps> propsList =jobItemOption.propsList;
		// Rounds up the division: 7 props give 7/3 = 2 with remainder 1, so 3 rows.
		int propLine = propsList.size() /this.PropperLine ;
		int reste = propsList.size() % this.PropperLine;
		
		if (reste != 0) propLine++;
		
		for( int i = 0 ; i < propLine; i++ )
		{
			LinearLayout propLineView = new LinearLayout(this);
			propLineView.setOrientation(LinearLayout.HORIZONTAL);
			propLineView.setGravity(Gravity.BOTTOM);
			// The second condition ends the last row at the list's end. With 7 props, row 2 runs
			// only j = 0, which is index 6.
			for( int j = 0 ; j < this.PropperLine && (this.PropperLine*i+j)< propsList.size(); j++ )
			{
				View rewardsView = this.getLayoutInflater().inflate(R.layout.rewards_item, null);
				ImageView rewardsImg = (ImageView)rewardsView.findViewById(R.id.rewardsImg);
				TextView rewardsCount = (TextView)rewardsView.findViewById(R.id.rewardsCount);

				Player.GmProps props = propsList.get(this.PropperLine*i+j);
				String iconName = props.mIconName;
				// The icon comes from the house filled by LoadBitmapAssets.
				rewardsImg.setImageBitmap(gmBitmapResHouse.getBitmapAsset(iconName).bitmap) ;
				rewardsCount.setText("X"+this.int2String(props.mAmount));
				propLineView.addView(rewardsView);					
			}
			ListView.addView(propLineView);
		}
	}	
	
	
	public boolean onKeyDown(int keyCode,KeyEvent event) 
    {  
    	// 4 is the Android back key. It sets the same result 0 as the buttons but sends no sync
    	// request; super then handles the key.
    	if (keyCode == 4)
    	{
    		setResult(0,null);
    	}       
    	return super.onKeyDown(keyCode, event);
    }	 
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	    // Runs after super.onDestroy and frees the house whose bitmaps the image views were
	    // showing.
	    gmBitmapResManager.destroyBitmapResHouse(this.bitmapHouseName);
	}
}
