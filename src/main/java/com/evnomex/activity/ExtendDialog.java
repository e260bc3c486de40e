/*
 * Builds a dialog that shows the player's current peerage rank, the next rank, the prestige and
 * items the next rank needs, and lets the player request the upgrade. createExtendDialog sets the
 * dialog's name and shows it. onCreate then creates a bitmap house under that name, loads the item
 * icons into it and fills mGoodsView with rows. The upgrade button sends a finish-job request over
 * the network, and socketHandleMsg routes the answer to PeerUpTaskRespHandle, which grants the
 * job's resources and asks the server to resync player data. The static instance field and the
 * named bitmap house are shared state that dismiss and closeGuiderDialog release.
 */
package com.evnomex.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.BitmapResManager;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.JobsOption;
import com.evnomex.gameres.resconfig.TitleOfNobility;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import gameengine.GmEnter;

import java.util.ArrayList;

public class ExtendDialog extends Dialog implements SocketMsgListener
{
	/**
	 * Context passed to the constructor; used to build the TextViews, read string resources and
	 * load icon assets.
	 */
	Context ctx = null;
	
	public String mDialogName = "";
	
	public static String PEERINFO_DIALOG = "peerInfoDlg";
	
	private Button mBtnUpgrade = null;
	
	private BitmapResManager gmBitmapResManager = BitmapResManager.instance();
	private BitmapResManager.BitmapResHouse gmBitmapResHouse = null;
	
	/**
	 * Key for the bitmap house: onCreate creates it under this key and dismiss destroys it.
	 * createExtendDialog sets it to the dialog name.
	 */
	private String bitmapHouseName = "";
	
	private View mDialogView = null;
	
	/**
	 * Vertical container that putPeerInfoDialogView appends every text row and item row to, in
	 * display order.
	 */
	private LinearLayout mGoodsView = null;
	
	/**
	 * Number of item views placed side by side in each horizontal row of the upgrade cost list.
	 */
	private int PROPS_PER_LINE = 3;
	
	public ExtendDialog(Context context, int theme)
	{
		super(context, theme);
		ctx = context;
	}
	
	/**
	 * Last dialog built by createExtendDialog; CloseClick dismisses through it, and only
	 * closeGuiderDialog sets it back to null.
	 */
	public static ExtendDialog instance = null;
	
	public static ExtendDialog createExtendDialog(Context ctx, String dialogName)
	{		
		ExtendDialog extendDlg = new ExtendDialog(ctx, R.style.comdialog);
		extendDlg.mDialogName = dialogName;
		extendDlg.bitmapHouseName = dialogName;

		// Both names must be set before show(), because show() runs onCreate, which creates the
		// bitmap house from bitmapHouseName.
		extendDlg.show();
		
		instance = extendDlg;
		return extendDlg;
	}
	
	public void closeGuiderDialog()
	{
		this.dismiss();
		
		instance = null;		
	}
	
	/**
	 * Overridden so every way of closing the dialog, including CloseClick and closeGuiderDialog,
	 * also destroys the bitmap house created in onCreate.
	 */
	public void dismiss()
	{
		super.dismiss();
		
		gmBitmapResManager.destroyBitmapResHouse(bitmapHouseName);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The house must exist before LoadPeerInfoBitmapAssets adds icons to it, and before
		// putPeerInfoDialogView reads them through gmBitmapResHouse.
		gmBitmapResManager.createBitmapResHouse(bitmapHouseName);
		
		gmBitmapResHouse = gmBitmapResManager.getBitmapResHouse(bitmapHouseName);
				
		mDialogView = getLayoutInflater().inflate(R.layout.extend_dlg, null);
		
		mGoodsView = (LinearLayout)mDialogView.findViewById(R.id.goodsListView);

		// Icons are loaded before the views are built because the item rows read their bitmaps
		// from the house while being created.
		LoadPeerInfoBitmapAssets();
		
		putPeerInfoDialogView();
		
		this.setContentView(mDialogView);
	}

	/**
	 * Reads the player's rank and the rank table, then appends rows in this order: current rank,
	 * next rank or top-rank tip, prestige needed, item rows, and the closing tip. Everything tied
	 * to the next rank is built only when curPeerID < maxPeerID.
	 */
	public void  putPeerInfoDialogView()
	{
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		int curPeerID = player.mPeerageId;
		TitleOfNobility titleOfNobility = ConfigRes.instance().getTitleOfNobility(false);
		int maxPeerID = titleOfNobility.getPeerInfosSize();
		
		TitleOfNobility.PeerInfo curPeerInfo = titleOfNobility.getPeerInfo(curPeerID);
		
		//关闭按钮
		Button btnClose = (Button)mDialogView.findViewById(R.id.btn_closeDialog);
		CloseClick closeClick = new CloseClick();
		btnClose.setOnClickListener(closeClick);
		
		 mBtnUpgrade = (Button)mDialogView.findViewById(R.id.btn_upgrade);
		 
		// The upgrade gets a click listener only when the leader's reputation reaches the next
		// rank's prestige and every required item is held in enough quantity. Otherwise the button
		// keeps no listener and gets the btn_com_f background. At the top rank the button is
		// hidden.
		if (curPeerID < maxPeerID) {
			Player.GmLeader leader = GmCenter.instance().getLeader();
			
			TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
			boolean isEnough = QueryGoodsIsEnough();
			if (leader.mReputation >= nextPeerInfo.mPrestige && isEnough)
			{
				PeerUpClick peerUpClick = new PeerUpClick();
				mBtnUpgrade.setOnClickListener(peerUpClick);
			}
			else
			{
				mBtnUpgrade.setBackgroundResource(R.drawable.btn_com_f);
			}
		} else {
			mBtnUpgrade.setVisibility(View.GONE);
		}

			
		//当前爵位信息
		TextView curPeerTview = new TextView(ctx);		
		String curPeerDesc = ctx.getString(R.string.curPeerLabel) + curPeerInfo.mPeerName + "   " + "(" +
							 ctx.getString(R.string.cityCntLabel) + curPeerInfo.mSubCityCnt + "  " +
							 ctx.getString(R.string.mountainCntLabel) + curPeerInfo.mMountainCnt + "  " +
							 ctx.getString(R.string.wildCntLabel) + curPeerInfo.mWildCnt + ")";
		curPeerTview.setText(curPeerDesc);
		curPeerTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mGoodsView.addView(curPeerTview);
		
		if (curPeerID < maxPeerID) {
			
			TextView nextPeerTview = new TextView(ctx);
			
			TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);	
			String nextPeerDesc = ctx.getString(R.string.nextPeerLabel) + nextPeerInfo.mPeerName + "   " + "(" +
								 ctx.getString(R.string.cityCntLabel) + nextPeerInfo.mSubCityCnt + "  " +
								 ctx.getString(R.string.mountainCntLabel) + nextPeerInfo.mMountainCnt + "  " +
								 ctx.getString(R.string.wildCntLabel) + nextPeerInfo.mWildCnt + ")";
			nextPeerTview.setText(nextPeerDesc);
			nextPeerTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mGoodsView.addView(nextPeerTview);
			
		} else {
			
			TextView topPeerTview = new TextView(ctx);
			
			String topPeerDesc = ctx.getString(R.string.topPeerTipDesc);
			topPeerTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			topPeerTview.setText(topPeerDesc);
			mGoodsView.addView(topPeerTview);
		}
		
		if (curPeerID < maxPeerID) {
			TextView needPrestigeTview = new TextView(ctx);
			
			TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
			Player.GmLeader leader = GmCenter.instance().getLeader();
			
			String source = null;
			if(leader.mReputation >= nextPeerInfo.mPrestige )
			{		
				// Placeholders are swapped by plain String.replace, not String.format. For
				// example, reputation 120 against 200 needed gives a red "120" followed by " /
				// 200". When reputation is enough, the current value is green instead.
				source = ctx.getString(R.string.needPrestigeLabel) +"<font color='#227700'>%1$b</font>" + " / %2$b";
			}else
			{
				source = ctx.getString(R.string.needPrestigeLabel) +"<font color='#FF0000'>%1$b</font>" + " / %2$b";
			}
			
			String tmp1 = source.replace("%1$b",Integer.toString(leader.mReputation)) ;
			String tmp2 = tmp1.replace("%2$b", Integer.toString(nextPeerInfo.mPrestige));
			
			needPrestigeTview.setText(Html.fromHtml(tmp2));
			
			needPrestigeTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mGoodsView.addView(needPrestigeTview);
		}
		
	//升级消耗宝石
		if (curPeerID < maxPeerID) {
			TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
			ArrayList<Player.GmProps> propsList = nextPeerInfo.mPropsList;
			
			// Row count is the ceiling of size / PROPS_PER_LINE. For example, 7 items give 7 / 3 =
			// 2 with remainder 1, so 3 rows.
			int propLine = propsList.size() / PROPS_PER_LINE;
			if (propsList.size() % PROPS_PER_LINE != 0) {
				propLine++;
			}
			
			for (int i=0; i<propLine; i++) {
				
				LinearLayout propLineView = new LinearLayout(ctx);
				propLineView.setOrientation(LinearLayout.HORIZONTAL);
				propLineView.setGravity(Gravity.BOTTOM);
				
				for (int j=0; j<PROPS_PER_LINE; j++) {
					// Stops a partly filled last row. With 7 items, row 2 shows index 6, and j = 1
					// would reach index 7 and break.
					if (PROPS_PER_LINE*i+j >= propsList.size()) {
						break;
					}
					
					LayoutInflater layoutIn = getLayoutInflater();
					
					View gemView = layoutIn.inflate(R.layout.gem_item, null);
					Player.GmProps gmProps = propsList.get(PROPS_PER_LINE*i+j);
					
					String gemIconName = gmProps.mIconName;
					
					ImageView gemImg = (ImageView)gemView.findViewById(R.id.gem_image);
					gemImg.setImageBitmap(gmBitmapResHouse.getBitmapAsset(gemIconName).bitmap);					
					TextView gemName = (TextView)gemView.findViewById(R.id.gem_name);
					
					Player.GmKnapsack knapsack = GmCenter.instance().getKnapsack();
					int cnt = knapsack.getConfigTreasureCnt(gmProps.mConfigId);
					
					String source;
					// An item held in fewer than the required amount is shown in red with the lack
					// label appended; otherwise its plain name is shown.
					if(cnt < gmProps.mAmount)
					{
						String tmpname = gmProps.mName + ctx.getString(R.string.lackLabel);
						source  = "<font color='#FF0000'>%1$b</font>";
						gemName.setText(Html.fromHtml(source.replace("%1$b", tmpname)));
					}
					else
					{
						String tmpname = gmProps.mName;
						gemName.setText(tmpname);							
					}
					
					//Button 回调
					Button btnBuy = (Button)gemView.findViewById(R.id.btn_gembuy);
					// Every buy button gets the same listener, so the message it posts does not
					// depend on which item was clicked.
					BuyClick buyClick = new BuyClick();
					btnBuy.setOnClickListener(buyClick);
					
					propLineView.addView(gemView);
				}
				
				mGoodsView.addView(propLineView);
			}
		}

		//对话框tip
		TextView peerupTipTview = new TextView(ctx);
		peerupTipTview.setText(ctx.getString(R.string.peerupTipLabel));
		peerupTipTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mGoodsView.addView(peerupTipTview);
	}
	
	/**
	 * Registers in the bitmap house an icon for each item the next rank requires. Nothing is
	 * loaded when the player is already at the top rank.
	 */
	public void LoadPeerInfoBitmapAssets()
	{
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		int curPeerID = player.mPeerageId;
		TitleOfNobility titleOfNobility = ConfigRes.instance().getTitleOfNobility(false);
		int maxPeerID = titleOfNobility.getPeerInfosSize();
		
		if (curPeerID < maxPeerID) {
			TitleOfNobility.PeerInfo peerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
			ArrayList<Player.GmProps> propsList = peerInfo.mPropsList;
			
			for (int i=0; i<propsList.size(); i++) {
				Player.GmProps props = propsList.get(i);
				String propsIconName = props.mIconUrl;
				
				gmBitmapResHouse.addBitmapAsset(this.ctx, propsIconName, 0, 0, 0);					
			}
		}
	}
	
	/**
	 * Submits the next rank's task ID together with the current city ID through
	 * NetBusiness.finishJob, then shows the network wait dialog. The answer comes back through
	 * socketHandleMsg.
	 */
	public class PeerUpClick implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{		
			long cityId = GmCenter.instance().getGmCityInfo().mCityId;	
			
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			
			int curPeerID = player.mPeerageId;
			
			TitleOfNobility titleOfNobility = ConfigRes.instance().getTitleOfNobility(false);
			
			int nextPeerID = curPeerID + 1;
			TitleOfNobility.PeerInfo curPeerInfo = titleOfNobility.getPeerInfo(nextPeerID);
			
			int taskId = curPeerInfo.mTaskID;
			
			NetBusiness.finishJob(taskId, cityId);

			
			ShowNetDialog();
		}
	}
	
	private class BuyClick implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			MainActivity main = (MainActivity)GmEnter.app;
			main.postMessage(1,40,0,null, null);
		}
	}

	/**
	 * Dismisses through the static instance, so the bitmap house is destroyed, but instance itself
	 * is not cleared here.
	 */
	private class CloseClick implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			instance.dismiss();
		}
	}

	
	/**
	 * Returns false if any required item's knapsack count is below its amount, and true for an
	 * empty list. It reads rank curPeerID + 1, so callers use it only below the top rank.
	 */
	private boolean QueryGoodsIsEnough()
	{
		boolean ret = true;
		
		Player.GmPlayer player = GmCenter.instance().getPlayer();
		
		int curPeerID = player.mPeerageId;
		
		Player.GmKnapsack knapsack = GmCenter.instance().getKnapsack();
		
		TitleOfNobility titleOfNobility = ConfigRes.instance().getTitleOfNobility(false);
		
		int nextPeerID = curPeerID + 1;
		TitleOfNobility.PeerInfo nextPeerInfo = titleOfNobility.getPeerInfo(nextPeerID);
		ArrayList<Player.GmProps> propsList = nextPeerInfo.mPropsList;
		
		for (int i=0; i<propsList.size(); i++) {
			Player.GmProps props = propsList.get(i);
			int cnt = knapsack.getConfigTreasureCnt(props.mConfigId);
			if (cnt < props.mAmount) {
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Always closes the wait dialog first. A null answer returns false without showing an error,
	 * and a non-OK answer shows the error dialog with its numeric code. On success it adds the
	 * job's resources, requests a data sync and posts the new rank ID.
	 */
	public boolean PeerUpTaskRespHandle(ProtoBasis.CommonAnswer answer)
	{	
		CancelNetDialog();
		
		boolean ret = false;
	
		if((null == answer) || ProtoBasis.eErrorCode.OK != answer.getErrCode())
		{
			if (null != answer)
			{
				ShowErrorDialog(answer.getErrCode().getNumber());
			}
			ret = false;
		}		
		else
		{
			// The resources of the next rank's job, looked up by the task ID, are added to the
			// task registered as "generateres".
			GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			Player.GmPlayer player = GmCenter.instance().getPlayer();
			
			int curPeerID = player.mPeerageId;
			
			TitleOfNobility titleOfNobility = ConfigRes.instance().getTitleOfNobility(false);
				
			// Rewards come from the task of the next rank, the same task PeerUpClick submitted.
			TitleOfNobility.PeerInfo curPeerInfo = titleOfNobility.getPeerInfo(curPeerID + 1);
			
			JobsOption jobsOption  = ConfigRes.instance().getJobsOption(false);
			JobsOption.jobOption jobItem = jobsOption.getJobOption(curPeerInfo.mTaskID);
					
			generateRes.addGeneratedRes(jobItem.mRes);
			
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
					
			// The sync request asks for corps, player level, production, resources and reputation
			// for the current city, and is sent under a SYNC_STH instruction.
			ProtoPlayer.VarDatPackReq.Builder  varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
			ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();		
			cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
			
			varDatPackReq.setCityId(gmCityInfo.mCityId);
			varDatPackReq.setCmd(cmdBuilder);
			varDatPackReq.setSyncCorps(true);
			varDatPackReq.setSyncPlayerLevel(true);
			varDatPackReq.setSyncProd(true);
			varDatPackReq.setSyncRes(true);
			varDatPackReq.setSyncReputation(true);
			
			NetBusiness.getVarData(varDatPackReq.build(), 82);	
			
			MainActivity main = (MainActivity)GmEnter.app;
			// curPeerID is read from the local player before any synced data is applied here, so
			// curPeerID + 1 is the rank the upgrade just reached.
			main.postMessage(9, 4104, 
					curPeerID + 1, null, null);
			
			ret = true;
		}
						
		return ret;
	}

	/**
	 * Each of these four helpers posts a fixed numeric message code to MainActivity. Only
	 * ShowNetDialog attaches text, the "netgetting" game text.
	 */
	private void ShowNetDialog()
	{
		MainActivity main = (MainActivity)GmEnter.app;
		main.postMessage(2, 0, 0, 
				ConfigRes.instance().getGameText(false).get("netgetting"), null);
	}
	private void CancelNetDialog()
	{
		MainActivity main = (MainActivity)GmEnter.app;
		main.postMessage(3, 0, 0, null, null);
	}
	
	/**
	 * Posts the same code that socketHandleMsg matches for its timeout case.
	 */
	private void NetTimeoutDialog()
	{
		MainActivity main = (MainActivity)GmEnter.app;
		main.postMessage(61446, 0, 0, null, null);
	}
	private void ShowErrorDialog(int result)
	{
		MainActivity main = (MainActivity)GmEnter.app;
		main.postMessage(13, result, 0, null, null);
	}
	
	/**
	 * Handles only the two message codes below, and only when arg1 is 66. For these it returns
	 * true; it returns false for every other message.
	 */
	@Override
	public boolean socketHandleMsg(Message msg)
	{
        switch (msg.what)
        {
        case 61442:
        {
        	 if (66 == msg.arg1)
        	 {
        		 // The answer object is cast from msg.obj. A null obj leads to
        		 // PeerUpTaskRespHandle's null branch, which only closes the wait dialog.
        		 PeerUpTaskRespHandle((ProtoBasis.CommonAnswer) msg.obj); 

        		 return true;
        	 }
        	 break;
        }
        case 61446:         
        {
        	 if (66 == msg.arg1)
        	 {
        		 NetTimeoutDialog();
        		 
        		 return true;
        	 }
        	 break;
        }
        default:
        	 break;
        }
        
		return false;
	}
}
