/*
 * Receives socket events and decoded server replies as Android Messages, and routes each one by
 * its codes to a handler that updates the shared game state reached through GmCenter. That state
 * covers the player, leader, city, timer queues, alliance data, mail packs and chat packs.
 * Handlers often post refresh codes to MainActivity and send follow-up requests through
 * NetBusiness. After a login, the net-event flags 2734 and then 2737 in Resource chain the
 * requests: while a flag is set, each reply asks for the next piece of data. Many pushed notices
 * are first stored as mail and then acknowledged with a mark-as-read request.
 */
package com.evnomex.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evnomex.AccountManager;
import com.evnomex.MainGame;
import com.evnomex.activity.MailActivity;
import com.evnomex.activity.MainActivity;
import com.evnomex.activity.PeerInfoActivity;
import com.evnomex.floatView.FloatViewManager;
import com.evnomex.gameres.BlacklistDataPack;
import com.evnomex.gameres.ChatDataPack;
import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.MailDataPack;
import com.evnomex.gameres.resconfig.DepotLevel;
import com.evnomex.gameres.resconfig.MansionLevel;
import com.evnomex.gameres.resconfig.MoveCapital;
import com.evnomex.gameres.resconfig.UnionCityInfo;
import com.evnomex.gamescreen.CityScreen;
import com.evnomex.gamescreen.WorldMapScreen;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.gmtask.TskHeartBeat;
import com.evnomex.gmtask.TskUpdateNetData;
import com.evnomex.model.City;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GMID;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmMail;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.Player;
import com.evnomex.model.ProductivityRes;
import com.evnomex.model.Resource;
import com.evnomex.model.Union;
import com.evnomex.newfunction.PublicNotice;
import com.evnomex.platform.platformLogin;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.tools.KeyWordsFilter;

import dataeye.DataEye;

import gameengine.GmEnter;
import gameengine.math.Vector2;
import gameengine.utils.LongArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the heartbeat object it keeps no state of its own. Every handler reads and writes the
 * GmCenter singletons and Resource statics, so the order in which replies arrive decides what they
 * see.
 */
public class SocketAutoRespListener implements SocketMsgListener {
	
	
	/**
	 * One heartbeat record, refilled in place by onHeartBeatResp on every heartbeat reply instead
	 * of being allocated per reply.
	 */
	private TskHeartBeat.GmHeartBeat mHeartBeat=new TskHeartBeat.GmHeartBeat();
	public SocketAutoRespListener(){
	}
	
	
	/**
	 * Two message kinds are handled. what 61440 is a connection event, with the socket id string
	 * in obj and a status in arg2. what 61442 is a decoded packet, with the command code in arg1,
	 * the error in arg2 and the payload in obj. Any other what, or an arg1 with no branch, leaves
	 * consume at false. Otherwise the result is whatever the chosen handler returns.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean consume=false;
		switch(msg.what) {
		case 61440:
		{
			// The socket id travels as the message object, so obj must be a String for this kind
			// of message.
			final String socketId=(String)msg.obj;
			
			// A successful connect of the game-world socket starts identity verification, which is
			// the first step of the 2734 request chain.
			if(msg.arg2==0&&socketId=="SOCKETID_GAMEWORLD")
			{
				onGmWorldConnect();
			}
			else if(msg.arg2==0&&socketId=="SOCKETID_LOGIN"&&Resource.containNetEvent(2734))
			{
				onLoginServerReConnect();
			}
			// The connect timeout is removed for any socket id that resolves, whatever the status
			// in arg2 was.
			AsynSocket socket=NetFactory.instance().getSocketFactory().getAsynSocket(socketId);
			if(socket!=null) socket.removeConnectTimeout();
		}
		break;
		case 61442:
		{
			// A reply with code 1 is only treated as a re-login answer while 2734 is set.
			// Otherwise consume stays false.
			if(1==msg.arg1) {
				if(Resource.containNetEvent(2734))
				{
					consume = onReLoginResp((ProtoLogin.AccountAnswer) msg.obj,msg.arg2);
				}
			}
			else if(41==msg.arg1) {
				consume=onPlayerIdentityResp((ProtoBasis.CommonAnswer)msg.obj,msg.arg2);
			}
			else if(42==msg.arg1||43==msg.arg1) {
				consume=onEndExploreResp((ProtoPlayer.Explore)msg.obj,msg.arg2);
			}
			else if(805==msg.arg1) {
				consume=onChatContentPushed((ProtoPlayer.ChatData)msg.obj,msg.arg2);
			}
			else if(72==msg.arg1) {
				consume=onVarUpgradeResp((ProtoPlayer.VarDatPackAnswer)msg.obj,msg.arg2);
			}
			else if(74==msg.arg1){
				consume=onVarMiliActionsResp((ProtoPlayer.VarDatPackAnswer)msg.obj,msg.arg2);
			}
			else if(82==msg.arg1)
			{
				consume=onVarSynSth((ProtoPlayer.VarDatPackAnswer)msg.obj,msg.arg2);
			}
			else if(73==msg.arg1) {
				consume=onVarTrainedSoldiersResp((ProtoPlayer.VarDatPackAnswer)msg.obj,msg.arg2);
			}
			else if(15==msg.arg1) {
				consume=onMailListResp((ProtoPlayer.Maillist)msg.obj,msg.arg2);
			}
			else if(4==msg.arg1) {
				consume=onJoinGameResp((ProtoBasis.CommonAnswer)msg.obj,msg.arg2);
			}
			else if(7==msg.arg1) {
				consume=onPlayerInfoResp((ProtoPlayer.PlayerInfoAnswer)msg.obj,msg.arg2);
			}
			else if(31==msg.arg1) {
				consume=onQueueResp((ProtoPlayer.Queue)msg.obj,msg.arg2);
			}
			else if(44==msg.arg1) {
				consume=onCityInfoResp((ProtoPlayer.CityInfoAnswer)msg.obj,msg.arg2);
			}
			else if(67==msg.arg1) {
				consume=onFriendsResp((ProtoPlayer.ActorListAnswer)msg.obj,msg.arg2);
			}
			else if(17==msg.arg1) {
				consume=onKnapsackResp((ProtoPlayer.PlayerInfoAnswer)msg.obj,msg.arg2);
			}
			else if(3==msg.arg1)
			{
				consume=onHeartBeatResp();
			}
			else if(2500==msg.arg1){
				consume=onPushAuditResult((ProtoAlliance.PushAuditResult)msg.obj,msg.arg2);
			}
			else if(2504==msg.arg1)
			{
				consume=onPushYouExpelled((ProtoPlayer.Information)msg.obj,msg.arg2);
			}
			else if(2506==msg.arg1)
			{
				consume=onPushYouExpelled((ProtoPlayer.Information)msg.obj,msg.arg2);
			}
			else if(2501==msg.arg1)
			{
				consume=onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj,msg.arg2);
			}
			else if(2043==msg.arg1)
			{
				consume=onAllianceVarDataResp((ProtoAlliance.AllianceVarDatPack)msg.obj,msg.arg2);
			}
			else if(2021==msg.arg1)
			{
				consume=onGetAllianceInfoResp((ProtoAlliance.AllianceAnswer)msg.obj,msg.arg2);
			}
			else if(2042==msg.arg1)
			{
				consume=onUnionQueueResp((ProtoAlliance.AllianceQueue)msg.obj,msg.arg2);
			}
			else if(813==msg.arg1)
			{
				consume=onPushPeopleRan((ProtoPlayer.Information)msg.obj,msg.arg2);
			}
			else if(802==msg.arg1||2611==msg.arg1)
			{
				consume=onPushedRedAlert((ProtoPlayer.RedAlertMsg)msg.obj,msg.arg2);
			}
			else if(87==msg.arg1||2045==msg.arg1)
			{
				consume=onRedAlertMsgsResp((ProtoPlayer.GetRedAlertMsgsAnswer)msg.obj,msg.arg2);
			}
			else if(2610==msg.arg1)
			{
				consume=onAlPushPeopleRan((ProtoPlayer.Information)msg.obj,msg.arg2);
			}
			else if(2612==msg.arg1)
			{
				consume=onAlPushNotifyToSync();
			}
			else if(817==msg.arg1||2613==msg.arg1)
			{
				consume=onInfomationMsg((ProtoPlayer.Information)msg.obj,msg.arg2);
			}
			else if(816==msg.arg1||2614==msg.arg1)
			{
				consume=onClearRedAlertPushed((ProtoAlliance.ParamForAllClear)msg.obj,msg.arg2);
			}
			else if(2615==msg.arg1)
			{
				consume=onEasyUpPushed((ProtoAlliance.ParamForAllClear)msg.obj,msg.arg2);
			}
			else if(2507==msg.arg1)
			{
				consume=onUnionAttackAlertPushed((ProtoPlayer.RedAlertMsg)msg.obj,msg.arg2);
			}
			else if(818==msg.arg1)
			{
				consume=onPushNewPeerage((ProtoPlayer.ParamForNewPeerage)msg.obj,msg.arg2);
			}
			else if(811==msg.arg1)
			{
				consume=onLeaderUpgradePush((ProtoPlayer.ParamForUpgradeLevel)msg.obj,msg.arg2);
			}
			else if(815==msg.arg1)
			{
				consume=onPushWildernessLevelChange((ProtoPlayer.Information)msg.obj,msg.arg2);
			}
			else if(2505==msg.arg1)
			{
				consume=onPushBeInvited((ProtoPlayer.Information)msg.obj,msg.arg2);
			}
			else if(819==msg.arg1)
			{
				consume=onPushTradeReport((ProtoPlayer.Information)msg.obj, msg.arg2);
			}
			else if(18==msg.arg1)
			{
				consume=onMoveCapitalResp((ProtoPlayer.CapitalMoveAnswer)msg.obj,msg.arg2);
			}
			else if(2609==msg.arg1)
			{
				consume=onPushNotifyManagersToSync((ProtoBasis.CommonReq)msg.obj, msg.arg2);
			}
			else if(804==msg.arg1)
			{
				consume=onPushMessage((ProtoPlayer.Information)msg.obj, msg.arg2);
			}
			else if(822==msg.arg1)
			{
				consume=onPushBroadcast((ProtoPlayer.Information)msg.obj, msg.arg2);
			}
			else if(807==msg.arg1)
			{
				consume=onPushFriendApply((ProtoPlayer.Information)msg.obj, msg.arg2);
			}
			else if(8==msg.arg1){
				consume=upgradeResp((ProtoPlayer.UpgradeAnswer)msg.obj,msg.arg2);
			}
			else if(823==msg.arg1)
			{
				consume=onPushScenarioBattleReport((ProtoPlayer.Information)msg.obj, msg.arg2);
			}
		}
		break;
		}
		return consume;
	}
	
	
	/**
	 * Copies each resource amount in the answer into a fresh ConsumeRes and replaces the generated
	 * totals with it. For a list of COPPER 500 and WOOD 200, mCopper becomes 500 and mWood 200.
	 * Types not in the list keep the ConsumeRes defaults, and a type listed twice keeps its last
	 * amount. The method returns false on every path.
	 */
	private boolean upgradeResp (ProtoPlayer.UpgradeAnswer answer,int error){
		boolean consumed=false;
		if(answer!=null && error==0){
			GenerateRes generateRes=(GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes curRes=new ConsumeRes();
			int resCount=answer.getResAmountCount();
			
			for(int i=0;i<resCount;i++){
				ProtoBasis.ResAmount resAmount=answer.getResAmount(i);
				if(ProtoBasis.eResType.COPPER==resAmount.getType()){
					curRes.mCopper=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.FOOD==resAmount.getType()){
					curRes.mGrain=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.GOLD==resAmount.getType()){
					curRes.mGold=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.IRON==resAmount.getType()){
					curRes.mIron=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.POPULATION==resAmount.getType()){
					curRes.mPopulation=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.STONE==resAmount.getType()){
					curRes.mStone=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.WOOD==resAmount.getType()){
					curRes.mWood=resAmount.getAmount();
					
				}
			}
			generateRes.setGeneratedRes(curRes);
			
			
		}
		return consumed;
	}
	
	/**
	 * Stores the pushed message as mail and acknowledges it as read. For information type number
	 * 14 it also asks for a city sync and reports a charge built from the message digits. Returns
	 * false.
	 */
	private boolean onPushMessage(ProtoPlayer.Information answer,int error){
		boolean isConsumed=false;
		
		if(answer!=null&&error==0){
			Player.GmPlayer player=GmCenter.instance().getPlayer();
			if(player!=null){
				
				// The mark-as-read request is built around the stored mail. The mail is stored
				// first, then its type and message id are added as the one entry, NEWMAIL is
				// raised and the request is sent.
				ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
				ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
				instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
				readReq.setCmd(instraction);
				
				
				
				ProtoPlayer.Information information=answer;
				storeOneMailMsg(information, error);
				
				ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

				infoBuilder.setType(information.getType()); // 邮件类型
					
				infoBuilder.setId(information.getMyMsg().getId()); // 邮件ID

				readReq.addInfors(infoBuilder);
				Resource.NEWMAIL=true;
				NetBusiness.mailMarked(readReq.build()); // 发送已读请求
				
				
				// The sync request is sent with code 82, the arg1 that socketHandleMsg routes to
				// onVarSynSth when the reply arrives.
				int infoType=answer.getType().getNumber();
				if(infoType==14){

					City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
					ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
					ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
					cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
					varDatPackReq.setCmd(cmdBuilder);
					varDatPackReq.setCityId(gmCityInfo.mCityId);
					varDatPackReq.setSyncCorps(true);
					varDatPackReq.setSyncPlayerLevel(true);
					varDatPackReq.setSyncProd(true);
					varDatPackReq.setSyncRes(true);
					varDatPackReq.setSyncReputation(true);
					NetBusiness.getVarData(varDatPackReq.build(), 82);
					
					// the gold amount is the digits of the message content
					try {
					    ProtoPlayer.MyMessage myMessage=information.getMyMsg();
					    String[] arr = myMessage.getContent().split("[\\D]+");
					    String payGold="";
					    for(int i =0; i < arr.length ; i++)
					    {
					    	payGold+=arr[i];
					    }
						int paygoldInt=Integer.parseInt(payGold);
						// Integer division by ten. 100 gives 10 and is reported, while 9 gives 0,
						// which skips the report. The undivided number is passed as the second
						// numeric argument.
						int amount=paygoldInt/10;
						if(amount>0){
							DataEye.onChargeOnlySuccess("Gold",amount, "CNY", paygoldInt, "Pay");							
						}
					}
					catch(Exception e) {
						
					}
				}
				
			}

			
		}
		return isConsumed;
	}
	
	/**
	 * Only in-game poster notices from a known player reach the notice bar, at priority level 2.
	 * Chat loudspeaker messages in onChatContentPushed use level 1. Returns true only when a
	 * notice was added.
	 */
	private boolean onPushBroadcast(ProtoPlayer.Information answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0){
			Player.GmPlayer player=GmCenter.instance().getPlayer();
			if(player!=null&&answer.getType()==ProtoBasis.eInfoType.IN_GAME_POSTER){
				ProtoPlayer.MyMessage myMessage=answer.getMyMsg();
				// init is called before every addNotice here, as it also is in
				// onChatContentPushed.
				PublicNotice.instance().init();
				PublicNotice.NoticeInfo noticeInfo=new PublicNotice.NoticeInfo();
				noticeInfo.priority=PublicNotice.NoticePriority.P_Level_2;
				noticeInfo.info=myMessage.getContent();
				PublicNotice.instance().addNotice(noticeInfo);
				isConsumed=true;
			}
		}
		return isConsumed;
	}
	
	/**
	 * A friend request is kept as player mail and acknowledged with the message id from its
	 * MyMessage part. Returns false.
	 */
	private boolean onPushFriendApply(ProtoPlayer.Information answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0){
			
			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			ProtoPlayer.Information information=answer;
			storeOneMailMsg(information, error);
			
			ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

			infoBuilder.setType(information.getType()); // 邮件类型
				
			infoBuilder.setId(information.getMyMsg().getId()); // 邮件ID

			readReq.addInfors(infoBuilder);
			Resource.NEWMAIL=true;
			NetBusiness.mailMarked(readReq.build()); // 发送已读请求
		}
		return isConsumed;
	}

	
	/**
	 * Keeps a fresh copy of the report in GmGlobal.mInfromation, stores it as mail, acknowledges
	 * it and then asks for the scenario state.
	 */
	private boolean onPushScenarioBattleReport(ProtoPlayer.Information answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0){

			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			ProtoPlayer.Information information=answer;
			
			GmGlobal.mInfromation=ProtoPlayer.Information.newBuilder(answer).build();
			
			storeOneMailMsg(information, error);
			
			ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

			infoBuilder.setType(information.getType()); // 邮件类型
	
			// The id is set only for a scenario battle report, whose id lives in the report part.
			// For any other type the entry is sent with its type alone.
			if(information.getType()==ProtoBasis.eInfoType.SCENARIO_BATTLE_REPORT){
				infoBuilder.setId(information.getReport().getId()); // 邮件ID
			}
			readReq.addInfors(infoBuilder);
			Resource.NEWMAIL=true;
			NetBusiness.mailMarked(readReq.build()); // 发送已读请求
			NetBusiness.getScenarioInfo();
		}
		return isConsumed;
	}
	
	/**
	 * Any valid push from this source makes the client re-request the alliance's variable data
	 * with AL_GET_VAR_DAT. Returns false.
	 */
	private boolean onPushNotifyManagersToSync(ProtoBasis.CommonReq answer,int error) {
		boolean isConsumed = false;
		if (answer != null&&error==0) {
			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction
					.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.AL_GET_VAR_DAT);
			
			ProtoBasis.CommonReq.Builder commonReq=ProtoBasis.CommonReq.newBuilder();
			commonReq.setCmd(cmd);
			NetBusiness.getAllianceVarData(commonReq.build());
			
			ProtoBasis.Instruction instruction = answer.getCmd();
			
			switch(instruction.getCmd()) {
			default:
				break;
			}
		}
		return isConsumed;
	}
	
	
	/**
	 * Moves the city to the destination position, posts refresh code 195 and deducts the move
	 * price in gold from the locally generated resources.
	 */
	private boolean onMoveCapitalResp (ProtoPlayer.CapitalMoveAnswer answer,int error) {
		boolean isConsumed = false;
		if (answer != null && error==0) {
			City.GmCityInfo cityInfo=GmCenter.instance().getGmCityInfo();
			cityInfo.mPos.x=answer.getDestPos().getX();
			cityInfo.mPos.y=answer.getDestPos().getY();
			
			MainActivity activity = (MainActivity) GmEnter.app;

			if (activity!=null) {
				activity.postMessage(8, 195, 0, null, null);			
		        }
			
			// The type is read after the position update. Type 7 uses move entry 1 and type 8 uses
			// entry 2. Any other type, or a missing entry, leaves priceGold at 0, so
			// reduceGeneratedRes takes nothing. If entry 1 costs 50, a type-7 city loses 50 gold
			// here.
			int cityType = GmCenter.instance().getGmCityInfo().mType;
			MoveCapital config = ConfigRes.instance().getMoveCapital(false);
			int priceGold = 0;
			if(cityType == 7){
				 MoveCapital.MoveInfos moveInfo = config.getMoveInfosById(1);
				 if(moveInfo != null)
					priceGold = moveInfo.mPrice;
			}else if(cityType == 8){
				 MoveCapital.MoveInfos moveInfo = config.getMoveInfosById(2);
				 if(moveInfo != null)
					 priceGold  = moveInfo.mPrice;
			}
			GenerateRes generateRes=(GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
			ConsumeRes consume=new ConsumeRes();
			consume.mGold=priceGold;//扣除移动都城的金币
			generateRes.reduceGeneratedRes(consume);
		}
		return isConsumed;
	}
	
	/**
	 * Stores and acknowledges the trade report, using the id from the trade-report part. Only the
	 * seller side asks for a city sync, with code 82.
	 */
	private boolean onPushTradeReport(ProtoPlayer.Information answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0){

			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			ProtoPlayer.Information information=answer;
			storeOneMailMsg(information, error);
			
			ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

			infoBuilder.setType(information.getType()); // 邮件类型
				
			infoBuilder.setId(information.getTradeReport().getId()); // 邮件ID
			readReq.addInfors(infoBuilder);
			Resource.NEWMAIL=true;
			NetBusiness.mailMarked(readReq.build()); // 发送已读请求
			
			 ProtoPlayer.TransactionReport tradeReport=information.getTradeReport();
			 if(tradeReport.getSide()==ProtoBasis.eTradeSide.TS_SELLER){
				City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
				ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
				ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
				cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
				varDatPackReq.setCmd(cmdBuilder);
				varDatPackReq.setCityId(gmCityInfo.mCityId);
				varDatPackReq.setSyncCorps(true);
				varDatPackReq.setSyncPlayerLevel(true);
				varDatPackReq.setSyncProd(true);
				varDatPackReq.setSyncRes(true);
				varDatPackReq.setSyncReputation(true);
				NetBusiness.getVarData(varDatPackReq.build(), 82);
			 }
			 
		}
		return isConsumed;
	}
	
	
	/**
	 * Raises the leader's level by exactly one and adds the pushed unspent attribute and skill
	 * points to the current totals. It adds the rewarded resources, refreshes the knapsack and
	 * shows the upgrade dialog. isConsumed starts true and is never cleared, so the method returns
	 * true on every path, including a null answer.
	 */
	private boolean onLeaderUpgradePush(ProtoPlayer.ParamForUpgradeLevel answer,int error){
				
		boolean isConsumed=true;
		if(answer!=null&&error==0){
			Player.GmLeader gmLeader=GmCenter.instance().getLeader();
			gmLeader.mLevel++;
			gmLeader.mUnAttrPoints+=answer.getUndistAttrPoints();
			gmLeader.mUnSkillPoints+=answer.getUndistSkillPoints();
			
			ConsumeRes getRes=new ConsumeRes();
			List<ProtoBasis.ResAmount> ResList=answer.getResList();
			for(int i=0;i<ResList.size();i++){
				ProtoBasis.ResAmount resAmount= ResList.get(i);
				// Resource type numbers map as 1 copper, 2 wood, 3 stone, 4 grain, 5 iron, 6 gold
				// and 7 population, and any other number is ignored. A reward of type 6 amount 30
				// adds 30 gold through addGeneratedRes, which adds rather than replaces.
				switch (resAmount.getType().getNumber()) {
				case 1:

					getRes.mCopper = resAmount.getAmount();
					break;

				case 2:
					getRes.mWood = resAmount.getAmount();

					break;

				case 3:

					getRes.mStone = resAmount.getAmount();
					break;

				case 4:

					getRes.mGrain = resAmount.getAmount();
					break;

				case 5:

					getRes.mIron = resAmount.getAmount();
					break;

				case 6:

					getRes.mGold = resAmount.getAmount();
					break;

				case 7:

					getRes.mPopulation = resAmount.getAmount();
					break;

				default:
					break;
				}

			}
			
			TaskManager taskManager = GmCenter.instance().getTaskManager();
			GenerateRes generateRes = (GenerateRes)taskManager.getTask("generateres");
			generateRes.addGeneratedRes(getRes);
			
			
			// This request is not gated by a net-event flag. Its reply reaches onKnapsackResp,
			// which changes the flags only while 2734 is set.
			NetBusiness.getPlayerKnapsack(GmCenter.instance().getPlayer().mPlayerId);
			
			if (GmEnter.app != null&&GmEnter.app instanceof MainActivity) {
				// Inside the transcript screen the dialog and refresh are posted 2000 ms later
				// through a Handler created on the calling thread. That thread needs a Looper for
				// the Handler to be built.
				if(GmGlobal.isInTranscriptScreen){
					ProtoPlayer.ParamForUpgradeLevel param=answer;
					Handler handler=new Handler();
					Runnable runable=new Runnable() {
						@Override
						public void run() {
							MainActivity mainActivity = (MainActivity) GmEnter.app;
							Player.ParamForUpgrade gmParamForUpgrade = new Player.ParamForUpgrade();
							gmParamForUpgrade.setParamForUpgrade(param);					
							mainActivity.postMessage(1, 70, 0, gmParamForUpgrade, null);
							mainActivity.postMessage(8, 182, 0, null, null);
						}
					};
					handler.postDelayed(runable, 2000);
					isConsumed=true;
				}else{
					MainActivity mainActivity = (MainActivity) GmEnter.app;
					Player.ParamForUpgrade gmParamForUpgrade = new Player.ParamForUpgrade();
					gmParamForUpgrade.setParamForUpgrade(answer);					
					mainActivity.postMessage(1, 70, 0, gmParamForUpgrade, null);
					mainActivity.postMessage(8, 182, 0, null, null);
				}
				
			}
			
   
		}		
		return isConsumed;	
	}
	
	/**
	 * An alliance invitation is stored as mail and acknowledged with its MyMessage id. Returns
	 * false.
	 */
	private boolean onPushBeInvited(ProtoPlayer.Information answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0){
			
			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			ProtoPlayer.Information information=answer;
			storeOneMailMsg(information, error);
			
			ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

			infoBuilder.setType(information.getType()); // 邮件类型
				
			infoBuilder.setId(information.getMyMsg().getId()); // 邮件ID
			readReq.addInfors(infoBuilder);
			Resource.NEWMAIL=true;
			NetBusiness.mailMarked(readReq.build()); // 发送已读请求
		}
		return isConsumed;
	}
	
	/**
	 * 野地等级变化时推送
	 */
	private boolean onPushWildernessLevelChange(ProtoPlayer.Information answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0){
			
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
			ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
			cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
			varDatPackReq.setCmd(cmdBuilder);
			varDatPackReq.setCityId(gmCityInfo.mCityId);
			varDatPackReq.setSyncCorps(true);
			varDatPackReq.setSyncPlayerLevel(true);
			varDatPackReq.setSyncProd(true);
			varDatPackReq.setSyncRes(true);
			varDatPackReq.setSyncReputation(true);
			NetBusiness.getVarData(varDatPackReq.build(), 82);
			
			if(answer.getType().getNumber() != 0){
				ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
				ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
				instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
				readReq.setCmd(instraction);
				
				ProtoPlayer.Information information=answer;
				storeOneMailMsg(information, error);
				
				ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

				infoBuilder.setType(information.getType()); // 邮件类型
					
				infoBuilder.setId(information.getMyMsg().getId()); // 邮件ID

				readReq.addInfors(infoBuilder);
				Resource.NEWMAIL = true;
				NetBusiness.mailMarked(readReq.build()); // 发送已读请求
			}
		}
		return isConsumed;
	}
	
	/**
	 * Sends an alliance queue reply to the upgrade, training or military parser by queue type. Any
	 * other type, a null answer or an error returns false.
	 */
	protected boolean onUnionQueueResp(ProtoAlliance.AllianceQueue answer,int error) {
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			if(answer.getType()==ProtoBasis.eQueueType.Q_UPGRADE){
				isConsumed=onUnionUpgradeQueueResp(answer,error);
			}
			else if(answer.getType()==ProtoBasis.eQueueType.Q_TRAINING){
				isConsumed=onUnionTrainCorpsQueueResp(answer,error);
			}
			else if(answer.getType()==ProtoBasis.eQueueType.Q_MILITARY){
				isConsumed=onUnionAttackQueueResp(answer,error);
			}
		}
		return isConsumed;
	}
	
	/**
	 * Rebuilds the alliance upgrade timers from the server's task list, then continues the login
	 * chain while 2734 is set.
	 */
	private boolean onUnionUpgradeQueueResp(ProtoAlliance.AllianceQueue answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			
			GmUnionTimerQueue timerQueue=GmCenter.instance().getUnionTimerQueue();
			// Start times come from the monotonic clock in milliseconds at the moment of receipt,
			// and the server's remaining time becomes the duration. Every entry therefore counts
			// down from this reply.
			long curTime=System.nanoTime()/1000000;
			// Clearing first makes the local queue mirror the reply. A task the server no longer
			// lists disappears even when the list is empty.
			timerQueue.clearUpgradedTime();
			for(int i=0;i<answer.getTasksCount();i++) {
				
				ProtoAlliance.AllianceQueue.Descriptor descriptor= answer.getTasks(i);
				ProtoAlliance.AlUpgradeReq upgradeReq=descriptor.getUpgDat();
				
				int upType=upgradeReq.getWhich().getNumber();
				// An upgrade target of 2 is stored as upgrade type 1, with the tech number as its
				// specific type. A target of 3 is stored as type 2, with the battle-array number.
				// Other targets are skipped.
				switch(upType) {
				case 2:
				{
					GmDelayEvent.GmUnionUpgradedTime techUpTime=new GmDelayEvent.GmUnionUpgradedTime();
					techUpTime.mId=descriptor.getTaskId();
					techUpTime.mStartTime=curTime;
					techUpTime.mDuration=descriptor.getRemainTime();
					techUpTime.mUpgradeType=1;
					techUpTime.mSpecificType=upgradeReq.getWhichTech().getNumber();
					timerQueue.addUpgradeTime(techUpTime);
				}
				break;
				case 3:
				{
					GmDelayEvent.GmUnionUpgradedTime arrayUpTime=new GmDelayEvent.GmUnionUpgradedTime();
					arrayUpTime.mId=descriptor.getTaskId();
					arrayUpTime.mStartTime=curTime;
					arrayUpTime.mDuration=descriptor.getRemainTime();
					arrayUpTime.mUpgradeType=2;
					arrayUpTime.mSpecificType=upgradeReq.getBattleArray().getNumber();
					timerQueue.addUpgradeTime(arrayUpTime);
				}
				break;
				}
			}
			// The next chain step asks for alliance queue 2, whose reply comes back under code
			// 2042.
			if(Resource.containNetEvent(2734)) {			
				NetBusiness.allianceQueue(2042, 2);
			}			
		}
		return isConsumed;
	}
	
	/**
	 * Rebuilds the alliance training timers from the reply. Each task becomes a timer soldier
	 * whose id is the task id, and whose number and type come from the trained force.
	 */
	private boolean onUnionTrainCorpsQueueResp(ProtoAlliance.AllianceQueue answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			
			GmUnionTimerQueue timerQueue=GmCenter.instance().getUnionTimerQueue();
			long curTime=System.nanoTime()/1000000;
			timerQueue.clearTrainedCorps();
			for(int i=0;i<answer.getTasksCount();i++) {
				ProtoAlliance.AllianceQueue.Descriptor descriptor= answer.getTasks(i);
				ProtoAlliance.TrainAllyTroops corpsReq=descriptor.getTrainDat();
				
				City.GmTimerSoldier timerSoldier=new City.GmTimerSoldier();
				timerSoldier.mStartTimes=curTime;
				timerSoldier.mDuration=descriptor.getRemainTime();
				timerSoldier.mSoldier.mId=descriptor.getTaskId();
				timerSoldier.mSoldier.mNumber=corpsReq.getForce().getNumber();
				timerSoldier.mSoldier.mType=corpsReq.getForce().getType().getNumber();
				timerQueue.addTrainedCorps(timerSoldier);
			}
			// The next chain step asks for alliance queue 3.
			if(Resource.containNetEvent(2734)) {			
				NetBusiness.allianceQueue(2042, 3);
			}			
		}
		return isConsumed;
	}
	
	/**
	 * Rebuilds the alliance military timers. Command 2026 is marked as an alliance attack and 2027
	 * as reinforcement, and any other command leaves the action type at its default.
	 */
	private boolean onUnionAttackQueueResp(ProtoAlliance.AllianceQueue answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			
			GmUnionTimerQueue timerQueue=GmCenter.instance().getUnionTimerQueue();
			timerQueue.clearMiliActions();
			long curTime=System.nanoTime()/1000000;
			for(int i=0;i<answer.getTasksCount();i++) {
				
				ProtoAlliance.AllianceQueue.Descriptor descriptor= answer.getTasks(i);
				ProtoAlliance.AllianceAttack allianceAttack=descriptor.getAtkDat();
				
				GmDelayEvent.GmUnionMilitaryAction militaryAction=new GmDelayEvent.GmUnionMilitaryAction();
				
				int cmd=allianceAttack.getCmd().getCmd().getNumber();
				
				if(cmd==2026) {
					militaryAction.mActionType=GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK;
				}
				else if(cmd==2027) {
					militaryAction.mActionType=GmDelayEvent.MiliActionType.MILIACTION_UNION_REINFORCE;
				}
				
				militaryAction.mId=descriptor.getTaskId();
				militaryAction.mStartTime=curTime;
				militaryAction.mDuration=descriptor.getRemainTime();
				militaryAction.mDestUnionId=allianceAttack.getAllianceId();
				militaryAction.mDestUnionName=allianceAttack.getAllianceName();
				militaryAction.mDestPos=allianceAttack.getDestPos();
				militaryAction.mDestPosName=allianceAttack.getLandName();
				militaryAction.mBattlearrayType=allianceAttack.getBattleArray().getNumber();
				ProtoPlayer.Corps corps=allianceAttack.getCorps();
				militaryAction.mCorps.setCorps(corps);
				
				// Status 162 is the same status onAttackQueueResp gives to queued personal
				// actions.
				militaryAction.mEventStatus=162;
				timerQueue.addMiliAction(militaryAction);
			}
			// The chain moves on to the alliance red-alert list, requested with code 2045.
			if(Resource.containNetEvent(2734)) {			
				NetBusiness.getRedAlertMsgs(2045);
			}			
		}
		return isConsumed;
	}
	
	/**
	 * Stores the new peerage id and posts two refreshes to MainActivity and one to
	 * PeerInfoActivity when they exist. It then clears CANUPPEER. Returns false.
	 */
	private boolean onPushNewPeerage(ProtoPlayer.ParamForNewPeerage answer,int error){
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			int peerage=answer.getPeerage();
			Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();
			gmPlayer.mPeerageId=peerage;
			if(GmEnter.app!=null&&GmEnter.app instanceof MainActivity) {
				MainActivity mainActivity=(MainActivity)GmEnter.app;
				mainActivity.postMessage(9, 4105, 0, null, null);
				mainActivity.postMessage(8, 208, 0, null, null);
			}
			if(PeerInfoActivity.instance!=null){
				PeerInfoActivity.instance.postMessage(4, 0, 0, null);
			}
			Resource.CANUPPEER=false;
		}
		return isConsumed;
	}
	
	/**
	 * Re-requests the alliance variable data and then stores and acknowledges the push as mail.
	 * The id is only set for an ALLIANCE_TROOPS_ESCAPE type, taken from its escape report.
	 */
	private boolean onAlPushPeopleRan(ProtoPlayer.Information answer,int error) {
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			
			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.AL_GET_VAR_DAT);
			ProtoBasis.CommonReq.Builder commonReq=ProtoBasis.CommonReq.newBuilder();
			commonReq.setCmd(cmd);
			NetBusiness.getAllianceVarData(commonReq.build());
			
			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			ProtoPlayer.Information information=answer;
			storeOneMailMsg(information, error);
			
			ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

			infoBuilder.setType(information.getType()); // 邮件类型
				
			if(information.getType()==ProtoBasis.eInfoType.ALLIANCE_TROOPS_ESCAPE) {
				infoBuilder.setId(information.getEscReport().getId()); // 邮件ID
			}
			readReq.addInfors(infoBuilder);
			Resource.NEWMAIL=true;
			NetBusiness.mailMarked(readReq.build()); // 发送已读请求
			
		}
		return isConsumed;
	}
	/**
	 * Carries no payload. It asks for a full sync of the current city with code 82, so GmCenter
	 * must already hold city info. Returns false.
	 */
	private boolean onAlPushNotifyToSync() {
		boolean isConsumed = false;
		
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
		ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
		cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
		varDatPackReq.setCmd(cmdBuilder);
		varDatPackReq.setCityId(gmCityInfo.mCityId);
		varDatPackReq.setSyncCorps(true);
		varDatPackReq.setSyncPlayerLevel(true);
		varDatPackReq.setSyncProd(true);
		varDatPackReq.setSyncRes(true);
		varDatPackReq.setSyncReputation(true);
		NetBusiness.getVarData(varDatPackReq.build(), 82);

		return isConsumed;
	}
	
	/**
	 * Drops the alliance military action with the pushed task id, posts refresh 178 and removes
	 * the alert float view. Returns false.
	 */
	@SuppressWarnings("deprecation")
	protected boolean onEasyUpPushed(ProtoAlliance.ParamForAllClear answer,int error) {
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			long taskId=answer.getTaskId();
			
			GmUnionTimerQueue unionqueue = GmCenter.instance().getUnionTimerQueue();
			unionqueue.removeUnionMiliAction(taskId);
			
			
			if(GmEnter.app!=null&&GmEnter.app instanceof MainActivity) {
				MainActivity mainActivity=(MainActivity)GmEnter.app;
				mainActivity.postMessage(8, 178, 0, null, null);
			}
			
			FloatViewManager.instance().removeGmFloatView(FloatViewManager.floatViewName);
		}
		
		
		return isConsumed;
	}
	
	/**
	 * Removes a red alert by task id, from the personal queue for concernment 0 and from the
	 * alliance queue for 1. Any other value skips removal but still refreshes with 174 and removes
	 * the float view.
	 */
	@SuppressWarnings("deprecation")
	protected boolean onClearRedAlertPushed(ProtoAlliance.ParamForAllClear answer,int error) {
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			long taskId=answer.getTaskId();
			int alertType=answer.getConcernment().getNumber();
			switch (alertType) {
			case 0:
				GmTimerQueue queue=GmCenter.instance().getGmTimerQueue();
				queue.removeRedAlert(taskId);
				break;
				
			case 1:
				GmUnionTimerQueue unionqueue = GmCenter.instance().getUnionTimerQueue();
				unionqueue.removeUnionRedAlert(taskId);
				break;
			}
			if(GmEnter.app!=null&&GmEnter.app instanceof MainActivity) {
				MainActivity mainActivity=(MainActivity)GmEnter.app;
				mainActivity.postMessage(8, 174, 0, null, null);
			}
			
			FloatViewManager.instance().removeGmFloatView(FloatViewManager.floatViewName);
		}
		return isConsumed;
	}
	
	/**
	 * Adds an incoming attack on an alliance city as an alliance military action with status 191.
	 * The float view is only created the first time a task id is seen.
	 */
	protected boolean onUnionAttackAlertPushed(ProtoPlayer.RedAlertMsg answer,int error) {
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			
			GmDelayEvent.GmUnionMilitaryAction militaryAction=new GmDelayEvent.GmUnionMilitaryAction();
			militaryAction.mActionType=GmDelayEvent.MiliActionType.MILIACTION_UNION_ATTACK;
			militaryAction.mId=answer.getTaskId();
			militaryAction.mStartTime=System.nanoTime()/1000000;
			militaryAction.mDuration=answer.getRemainTime();
			militaryAction.mDestUnionId=answer.getVictimId();
			militaryAction.mDestUnionName=answer.getVictimName();
			int territoryId=answer.getDestPos();
			militaryAction.mDestPos=territoryId;
			//城市坐标name需要转换
			UnionCityInfo territoryConfig = ConfigRes.instance().getUnionCityInfo(
					false);
	        // The destination is a territory id, not coordinates, and its display name comes from
	        // the UnionCityInfo config.
	        UnionCityInfo.UcityInfo territory = territoryConfig.getUcityInfoById(territoryId);
			militaryAction.mDestPosName=territory.mCityName;
			ProtoPlayer.Corps unioncCorps=answer.getAggressorCorps();
			militaryAction.mCorps.setCorps(unioncCorps);
			militaryAction.mEventStatus=191;
			
			GmUnionTimerQueue unionQueue = GmCenter.instance().getUnionTimerQueue();
			// Existence is checked before the add, so a repeated push with the same task id still
			// reaches addMiliAction but opens no second float view.
			boolean isExist = unionQueue.checkActionIsExist(answer.getTaskId());
			unionQueue.addMiliAction(militaryAction);
			
    		MainActivity mainActivity=(MainActivity)GmEnter.app;
    		if(mainActivity!=null)
    		mainActivity.postMessage(8, 177, 0, null, null);
    		
    		Activity activity=platformLogin.instance;
			if(!isExist){
				// Flag 0 always shows the float view. Flag 1 shows it unless the current screen is
				// CityScreen. Other flags show nothing.
				int UIFlag =FloatViewManager.instance().checkIsMainOrMiliActivity(activity.getApplicationContext());
				switch (UIFlag){
					case 0:
						FloatViewManager.instance().createGmFloatView(activity.getApplicationContext(), FloatViewManager.floatViewName);
						break;
					case 1:
						if (!(MainGame.instance().getScreen() instanceof CityScreen)){
							FloatViewManager.instance().createGmFloatView(activity.getApplicationContext(), FloatViewManager.floatViewName);
						}
						break;
				
				}	
			}	
		}
		return isConsumed;
	}
	/**
	 * Loads a full red-alert list into the personal or alliance timer queue, chosen by the command
	 * number carried in the answer. Returns false after a valid answer and true for a null answer
	 * or an error.
	 */
	protected boolean onRedAlertMsgsResp(ProtoPlayer.GetRedAlertMsgsAnswer answer,int error) {
		boolean isConsumed=true;
		if(answer!=null&&error==0) {
			int cmdType=answer.getCmd().getCmd().getNumber();
			
			for(int i=0;i<answer.getAlertsCount();i++) {
				ProtoPlayer.RedAlertMsg redAlertMsg=answer.getAlerts(i);
				switch (cmdType) {
				case 87:
					
					GmDelayEvent.GmRedAlert redAlert=new GmDelayEvent.GmRedAlert();
					redAlert.mAggrId=redAlertMsg.getAggressorId();
					redAlert.mAggrName=redAlertMsg.getAggressorName();
					// Each alert starts at the receipt time in milliseconds, with the server's
					// remaining time as its duration and status 192.
					redAlert.mStartTime=System.nanoTime()/1000000;
					redAlert.mDuration=redAlertMsg.getRemainTime();
					ProtoPlayer.Tile tile=redAlertMsg.getDest();
					redAlert.mAtkTile.setTile(tile);
					ProtoPlayer.Corps corps=redAlertMsg.getAggressorCorps();
					redAlert.mCorps.setCorps(corps);
					redAlert.mAggrCityPos.x = redAlertMsg.getAggressorCityPos().getX();
					redAlert.mAggrCityPos.y = redAlertMsg.getAggressorCityPos().getY();
					redAlert.mAggrCityName = redAlertMsg.getAggressorCityName();
					redAlert.mTaskId=redAlertMsg.getTaskId();
					
					redAlert.mEventStatus=192;
					GmTimerQueue queue=GmCenter.instance().getGmTimerQueue();
					queue.addRedAlert(redAlert);
					break;
				case 2045:
					GmDelayEvent.GmUnionRedAlert unionRedAlert=new GmDelayEvent.GmUnionRedAlert();
					unionRedAlert.mAggrId=redAlertMsg.getAggressorId();
					unionRedAlert.mAggrName=redAlertMsg.getAggressorName();
					unionRedAlert.mStartTime=System.nanoTime()/1000000;
					unionRedAlert.mDuration=redAlertMsg.getRemainTime();
					int cityId=redAlertMsg.getDestPos();
					
					// The alliance alert keeps a city name looked up from the destination id in
					// UnionCityInfo, instead of a tile.
					UnionCityInfo allianceCityConfig = ConfigRes.instance().getUnionCityInfo(false);
					UnionCityInfo.UcityInfo ucityInfo = allianceCityConfig.getUcityInfoById(cityId);
					
					unionRedAlert.mCityName = ucityInfo.mCityName;
					
					ProtoPlayer.Corps unionCorps=redAlertMsg.getAggressorCorps();
					unionRedAlert.mCorps.setCorps(unionCorps);
					unionRedAlert.mTaskId=redAlertMsg.getTaskId();
					unionRedAlert.mEventStatus=192;
					GmUnionTimerQueue unionqueue = GmCenter.instance().getUnionTimerQueue();
					unionqueue.addUnionRedAlert(unionRedAlert);
					break;
				default:
					break;
				}
			}
			
			// With 2737 set, the personal list leads on to city info for the backed-up city id.
			// With 2734 set, the alliance list leads on to the knapsack, whose reply ends the
			// login chain.
			if(Resource.containNetEvent(2737)&&cmdType==87) {
				City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
				NetBusiness.getCityinfo(gmCityInfo.mBakCityId.get(), null);
			}
			if(Resource.containNetEvent(2734)&&cmdType==2045) {
				Player.GmPlayer player=GmCenter.instance().getPlayer();
				NetBusiness.getPlayerKnapsack(player.mPlayerId);
			}
			isConsumed=false;
		}
		return isConsumed;
	}


	/**
	 * Asks for a full city sync with code 82, then stores and acknowledges the push as mail. The
	 * id is only set for a TROOPS_ESCAPE_REPORT type, taken from its escape report.
	 */
	private boolean onPushPeopleRan(ProtoPlayer.Information answer,int error) {
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
			ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
			cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
			varDatPackReq.setCmd(cmdBuilder);
			varDatPackReq.setCityId(gmCityInfo.mCityId);
			varDatPackReq.setSyncCorps(true);
			varDatPackReq.setSyncPlayerLevel(true);
			varDatPackReq.setSyncProd(true);
			varDatPackReq.setSyncRes(true);
			varDatPackReq.setSyncReputation(true);
			NetBusiness.getVarData(varDatPackReq.build(), 82);
			
			
			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			ProtoPlayer.Information information=answer;
			storeOneMailMsg(information, error);
			
			ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

			infoBuilder.setType(information.getType()); // 邮件类型
				
			if(information.getType()==ProtoBasis.eInfoType.TROOPS_ESCAPE_REPORT) {
				infoBuilder.setId(information.getEscReport().getId()); // 邮件ID
			}
			readReq.addInfors(infoBuilder);
			Resource.NEWMAIL=true;
			NetBusiness.mailMarked(readReq.build()); // 发送已读请求
			
		}
		return isConsumed;
	}
		
	/**
	 * Applies alliance variable data according to the task id in the command. Id 0 is a plain sync
	 * and returns false. A positive id missing from the answer's remaining task ids means the task
	 * finished, so the data is applied, the task is purged everywhere and false is returned. If
	 * the id is still listed, or is negative, nothing changes and true is returned.
	 */
	private boolean onAllianceVarDataResp(ProtoAlliance.AllianceVarDatPack answer,int error) {
		boolean isConsumed=true;
		if(answer!=null&&error==0) {
			
			// Example: with command id 7 and remaining ids [5, 7] the task is still running and
			// the method returns true untouched. With remaining ids [5], task 7 is removed from
			// the sync queue and from all four alliance timer lists.
			long taskId=answer.getCmd().getId();
			if(taskId==0){
				syncCommonAlliaceData(answer);
				Log.e("alpha", "sync data not for queue");
				return false;
			}
			
			boolean isExist=false;
			for(int i=0;i<answer.getTaskIdCount();i++) {
				if(answer.getTaskId(i)==taskId) {
					isExist=true;
					break;
				}
			}
			
			if (taskId>0&&!isExist) {
				syncCommonAlliaceData(answer);
				Log.e("alpha", "sync data for queue");
				// The sync queue entry is removed under 2043, the same code that routes this reply
				// here.
				TskUpdateNetData tskUpdateNetData=(TskUpdateNetData) GmCenter.instance().getTaskManager().getTask("syncnetdata");
				tskUpdateNetData.removeQueue(2043, taskId);
				GmUnionTimerQueue gmUnionTimerQueue = GmCenter.instance().getUnionTimerQueue();
				gmUnionTimerQueue.removeUpgradeTime(taskId);
				gmUnionTimerQueue.removeTrainedSoldierById(taskId);
				gmUnionTimerQueue.removeUnionRedAlert(taskId);
				gmUnionTimerQueue.removeUnionMiliAction(taskId);
				MainActivity activity = (MainActivity) GmEnter.app;
				if(activity!=null)
				activity.postMessage(8, 178, 0, null, null);
				return false;
			}
		}
		return isConsumed;
	}
	
	/**
	 * Copies the alliance info, current corps and resource amounts into their GmCenter holders.
	 * Each listed tech and battle array is passed one by one to setTech or setEmbattle as a fresh
	 * wrapper.
	 */
	private void syncCommonAlliaceData(ProtoAlliance.AllianceVarDatPack answer){
		ProtoAlliance.AllianceInfo allianceInfo=answer.getInfo();
		Union.GmUnion gmUnion=GmCenter.instance().getUnionInfo();
		gmUnion.setUnion(allianceInfo);
		
		ProtoPlayer.Corps corps=allianceInfo.getCurCorps();
		City.GmCorps gmCorps=GmCenter.instance().getUnionCorps().unionCorps;
		gmCorps.setCorps(corps);
		
		List<ProtoAlliance.AllianceInfo.AlTech> techList=allianceInfo.getAlTechsList();
		Union.GmUnionTechsInfo gmUnionTechsInfo=GmCenter.instance().getGmUnionTechAllInfo().gmUnionTechsInfo;
		for(int i=0;i<techList.size();i++) {
			ProtoAlliance.AllianceInfo.AlTech tech=techList.get(i);
			
			Union.GmUnionTech gmUnionTech=new Union.GmUnionTech();
			gmUnionTech.setUnionTech(tech);
			gmUnionTechsInfo.setTech(gmUnionTech);
			
		}
		
		List<ProtoPlayer.BattleArray> battleList=allianceInfo.getAlBattleArrayList();
		Union.GmUnionEmbattleInfo gmUnionEmbattleInfo=GmCenter.instance().getGmUnionTechAllInfo().gmUnionEmbattleInfo;
		for(int i=0;i<battleList.size();i++) {
			ProtoPlayer.BattleArray battleArray=battleList.get(i);
			Union.GmUnionEmbattle unionBattle=new Union.GmUnionEmbattle();
			unionBattle.setBattlearray(battleArray);
			gmUnionEmbattleInfo.setEmbattle(unionBattle);
			
		}
		
		List<ProtoBasis.ResAmount> resList=allianceInfo.getResAmountList();
		Union.GmUnionResourceInfo gmUnionResourceInfo=GmCenter.instance().getUnionResourceInfo();
		gmUnionResourceInfo.setUnionResource(resList);
	}
	
	/**
	 * Stores the alliance info only when its id equals the player's mUnionId, so another
	 * alliance's info changes no state. The login chain step at the end runs either way.
	 */
	private boolean onGetAllianceInfoResp(ProtoAlliance.AllianceAnswer answer,int error) {
		
		boolean isRespConsumed=false;
		if(answer!=null&&error==0) {

			ProtoAlliance.AllianceInfo allianceInfo=answer.getInfo();
			Player.GmPlayer gmPlayer= GmCenter.instance().getPlayer();
			if (gmPlayer.mUnionId == allianceInfo.getId()){
				Log.e("bravo", "is my union");
				Union.GmUnion gmUnion=GmCenter.instance().getUnionInfo();
				
				gmUnion.setUnion(allianceInfo);
				
				
				ProtoPlayer.Corps corps=allianceInfo.getCurCorps();
				City.GmCorps gmCorps=GmCenter.instance().getUnionCorps().unionCorps;
				gmCorps.setCorps(corps);
				
				
				List<ProtoAlliance.AllianceInfo.AlTech> techList=allianceInfo.getAlTechsList();
				Union.GmUnionTechsInfo gmUnionTechsInfo=GmCenter.instance().getGmUnionTechAllInfo().gmUnionTechsInfo;
				for(int i=0;i<techList.size();i++) {
					ProtoAlliance.AllianceInfo.AlTech tech=techList.get(i);
					
					Union.GmUnionTech gmUnionTech=new Union.GmUnionTech();
					gmUnionTech.setUnionTech(tech);
					gmUnionTechsInfo.setTech(gmUnionTech);
					
				}
				
				
				List<ProtoPlayer.BattleArray> battleList=allianceInfo.getAlBattleArrayList();
				Union.GmUnionEmbattleInfo gmUnionEmbattleInfo=GmCenter.instance().getGmUnionTechAllInfo().gmUnionEmbattleInfo;
				for(int i=0;i<battleList.size();i++) {
					ProtoPlayer.BattleArray battleArray=battleList.get(i);
					Union.GmUnionEmbattle unionBattle=new Union.GmUnionEmbattle();
					unionBattle.setBattlearray(battleArray);
					gmUnionEmbattleInfo.setEmbattle(unionBattle);
					
				}
				
				GmUnionTimerQueue unionqueue = GmCenter.instance().getUnionTimerQueue();
				unionqueue.clearUnionAutoSupplyTime();
				// The auto-supply timer uses seconds, unlike the millisecond timers elsewhere. A
				// remaining time of 90000 becomes a 90-second duration starting at the current
				// monotonic second. A remaining time of 0 or less leaves the timer cleared.
				if (allianceInfo.getAutoBuyFoodRemainTime()>0){
					GmDelayEvent.GmAutoSupplyTime autoSupplyTime=new GmDelayEvent.GmAutoSupplyTime();
					autoSupplyTime.mStartTime=System.nanoTime()/1000000000;
					autoSupplyTime.mDuration=allianceInfo.getAutoBuyFoodRemainTime()/1000;
					autoSupplyTime.mEventStatus=212;
					GmCenter.instance().getUnionTimerQueue().modifyUnionAutoSupplyTime(autoSupplyTime);
				}
				List<ProtoBasis.ResAmount> resList=allianceInfo.getResAmountList();
				Union.GmUnionResourceInfo gmUnionResourceInfo=GmCenter.instance().getUnionResourceInfo();
				gmUnionResourceInfo.setUnionResource(resList);
			}
			// The chain moves on to alliance queue 1.
			if(Resource.containNetEvent(2734)) {			
				NetBusiness.allianceQueue(2042, 1);
			}	
		}
		return isRespConsumed;		
	}
	/**
	 * Changes the player's alliance authority only when the push names the player's own id.
	 * Appoint sets 2, dismiss sets 1 and demise sets 3, and other change kinds leave it unchanged.
	 * Returns false.
	 */
	private boolean onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer,int error) {
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();
			long playerId=answer.getPlayerId();
			if(playerId==gmPlayer.mPlayerId) {
				ProtoBasis.ePersonnelChange eChange=answer.getChange();
				if(eChange==ProtoBasis.ePersonnelChange.PC_APPOINT) {
					gmPlayer.mUnionAuthority=2;
				}
				else if(eChange==ProtoBasis.ePersonnelChange.PC_DISMISS) {
					gmPlayer.mUnionAuthority=1;
				}
				else if(eChange==ProtoBasis.ePersonnelChange.PC_DEMISE) {
					gmPlayer.mUnionAuthority=3;
				}
			}		
		}
		return isConsumed;
	}
	/**
	 * Drops all alliance data and resets the player's alliance name, authority, contribution and
	 * id. It then asks for a city sync with code 82 and stores and acknowledges the notice as
	 * mail.
	 */
	private boolean onPushYouExpelled(ProtoPlayer.Information answer,int error) {
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			Union.releaseAllUnionInfo();
			
			Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();
			gmPlayer.mUnionName=null;
			gmPlayer.mUnionAuthority=0;
			gmPlayer.mUnionContrib=0;
			gmPlayer.mUnionId=0L;
			
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
			ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
			cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
			varDatPackReq.setCmd(cmdBuilder);
			varDatPackReq.setCityId(gmCityInfo.mCityId);
			varDatPackReq.setSyncCorps(true);
			varDatPackReq.setSyncPlayerLevel(true);
			varDatPackReq.setSyncProd(true);
			varDatPackReq.setSyncRes(true);
			varDatPackReq.setSyncReputation(true);
			NetBusiness.getVarData(varDatPackReq.build(), 82);
			
			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			ProtoPlayer.Information information=answer;
			storeOneMailMsg(information, error);
			
			ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

			infoBuilder.setType(information.getType()); // 邮件类型
				
			infoBuilder.setId(information.getMyMsg().getId()); // 邮件ID
			readReq.addInfors(infoBuilder);
			Resource.NEWMAIL=true;
			NetBusiness.mailMarked(readReq.build()); // 发送已读请求	
		}
		return isConsumed;
	}
	/**
	 * Acts only on an agreed audit. The player gets authority 1 with the alliance's name and id,
	 * and a city sync is requested. Other results change nothing.
	 */
	private boolean onPushAuditResult(ProtoAlliance.PushAuditResult answer,int error) {
		boolean isConsumed=false;
		if(answer!=null&&error==0) {
			Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();
			ProtoBasis.eAuditResult result=answer.getAuditResult();
			if(result==ProtoBasis.eAuditResult.AR_AGREE) {
				//同意
				gmPlayer.mUnionAuthority=1;
				gmPlayer.mUnionName=answer.getAllyName();
				gmPlayer.mUnionId=answer.getAllyId();
				
				City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
				ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
				ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
				cmdBuilder.setCmd(ProtoBasis.eCommand.SYNC_STH);
				varDatPackReq.setCmd(cmdBuilder);
				varDatPackReq.setCityId(gmCityInfo.mCityId);
				varDatPackReq.setSyncCorps(true);
				varDatPackReq.setSyncPlayerLevel(true);
				varDatPackReq.setSyncProd(true);
				varDatPackReq.setSyncRes(true);
				varDatPackReq.setSyncReputation(true);
				NetBusiness.getVarData(varDatPackReq.build(), 82);
				
			
			}
		}
		return isConsumed;
	}
	
	/**
	 * While 2734 is set, a confirmed identity leads to joinGame, whose reply comes back under code
	 * 4.
	 */
	protected boolean onPlayerIdentityResp(ProtoBasis.CommonAnswer answer,int error) {
		boolean isRespConsumed=false;
		if(answer!=null&&error==0) {
			if(Resource.containNetEvent(2734)) {
				Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();
				NetBusiness.joinGame(gmPlayer.mPlayerId);
			}
		}
		return isRespConsumed;
	}
	
	/**
	 * Stores the attack report as mail, then requests military data only when the report's
	 * location equals the city position after both coordinates are cut to int. A city at (120.0,
	 * 45.0) matches a report at (120, 45). The request carries id 0, so in onVarMiliActionsResp
	 * only the city sync runs and no task is removed.
	 */
	protected boolean onPushedBeAttacked(ProtoPlayer.Information pushed,int error) {
		
		storeOneMailMsg(pushed, error);
		
		ProtoPlayer.Position position=pushed.getReport().getEngageLocation();
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		if(position.getX()!=(int)gmCityInfo.mPos.x||position.getY()!=(int)gmCityInfo.mPos.y) {
			//非本城池数据，无须更新
		}
		else {
			ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
			ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
			cmdBuilder.setCmd(ProtoBasis.eCommand.GET_VAR_DAT_FOR_MILITARY);
			cmdBuilder.setId(0);
			varDatPackReq.setCityId(gmCityInfo.mCityId);
			varDatPackReq.setCmd(cmdBuilder);
			
			varDatPackReq.setSyncCorps(true);
			varDatPackReq.setSyncPlayerLevel(true);
			varDatPackReq.setSyncProd(true);
			varDatPackReq.setSyncRes(true);
			varDatPackReq.setSyncReputation(true);
			
			// The ids of every trap and arrow-tower building are added so their states come back
			// in the same reply.
			for(int i=0;i<GMID.BUILDINGID.ID_TRAPS.size;i++) {
				varDatPackReq.addSyncBuildingIds(GMID.BUILDINGID.ID_TRAPS.get(i));
			}
			
			for(int i = 0; i < GMID.BUILDINGID.ID_ARROWTOWERS.size; i++) {
				varDatPackReq.addSyncBuildingIds(GMID.BUILDINGID.ID_ARROWTOWERS.get(i));
			}
			NetBusiness.getVarData(varDatPackReq.build(), 74);
		}
		return false;
	}
	
	
	/**
	 * Returns true for a null push or an error, and false once a push is accepted. Concernment 0
	 * adds a personal red alert and 1 adds an alliance alert. Refresh 174 is posted before the
	 * float view is handled.
	 */
	@SuppressWarnings("deprecation")
	protected boolean onPushedRedAlert(ProtoPlayer.RedAlertMsg pushed,int error) {
		boolean freeUpMsg=true;
		if(pushed!=null&&error==0) {
			freeUpMsg=false;
			int alertType=pushed.getConcernment().getNumber();
			
			switch (alertType) {
			case 0:
				
				GmDelayEvent.GmRedAlert redAlert=new GmDelayEvent.GmRedAlert();
				redAlert.mAggrId=pushed.getAggressorId();
				redAlert.mAggrName=pushed.getAggressorName();
				redAlert.mStartTime=System.nanoTime()/1000000;
				redAlert.mDuration=pushed.getRemainTime();
				ProtoPlayer.Corps corps=pushed.getAggressorCorps();
				redAlert.mCorps.setCorps(corps);
				ProtoPlayer.Tile tile=pushed.getDest();
				redAlert.mAtkTile.setTile(tile);
				redAlert.mAggrCityPos.x = pushed.getAggressorCityPos().getX();
				redAlert.mAggrCityPos.y = pushed.getAggressorCityPos().getY();
				redAlert.mAggrCityName = pushed.getAggressorCityName();
				redAlert.mTaskId=pushed.getTaskId();
				redAlert.mEventStatus=192;
				GmTimerQueue queue=GmCenter.instance().getGmTimerQueue();
				queue.addRedAlert(redAlert);

				break;
			
			case 1:
				
				GmDelayEvent.GmUnionRedAlert unionRedAlert=new GmDelayEvent.GmUnionRedAlert();
				unionRedAlert.mAggrId=pushed.getAggressorId();
				unionRedAlert.mAggrName=pushed.getAggressorName();
				unionRedAlert.mStartTime=System.nanoTime()/1000000;
				unionRedAlert.mDuration=pushed.getRemainTime();
				ProtoPlayer.Corps unionCorps=pushed.getAggressorCorps();
				unionRedAlert.mCorps.setCorps(unionCorps);
				int cityId=pushed.getDestPos();
				UnionCityInfo allianceCityConfig = ConfigRes.instance().getUnionCityInfo(false);
				UnionCityInfo.UcityInfo ucityInfo = allianceCityConfig.getUcityInfoById(cityId);
				unionRedAlert.mCityName = ucityInfo.mCityName;
				unionRedAlert.mTaskId=pushed.getTaskId();
				unionRedAlert.mEventStatus=192;
				
				GmUnionTimerQueue unionqueue = GmCenter.instance().getUnionTimerQueue();
				//判断数据是否已经存在。
				long taskId=pushed.getTaskId();
				boolean hasExist = unionqueue.checkActionIsExist(taskId);
				if(!hasExist){
					unionqueue.addUnionRedAlert(unionRedAlert);					
				}
				break;
				
			default:
				break;
			}
			
			MainActivity mainActivity = (MainActivity) GmEnter.app;
			if (mainActivity!=null)
				mainActivity.postMessage(8, 174, 0, null, null);
			// Inside the transcript screen the float view is skipped.
			if (GmGlobal.isInTranscriptScreen)
				return false;
			
			Activity activity=platformLogin.instance;
			int UIFlag =FloatViewManager.instance().checkIsMainOrMiliActivity(activity.getApplicationContext());
			switch (UIFlag){
				case 0:
					FloatViewManager.instance().createGmFloatView(activity.getApplicationContext(), FloatViewManager.floatViewName);
					break;
				case 1:
					if (!(MainGame.instance().getScreen() instanceof CityScreen)){
						FloatViewManager.instance().createGmFloatView(activity.getApplicationContext(), FloatViewManager.floatViewName);
					}
					break;
				default:
					break;
			}
		}
		return freeUpMsg;
	}
	
	
	/**
	 * Replaces the cached city info but keeps a backed-up city id. The id read before setCityInfo
	 * is written back when it is positive and differs from the new mCityId. Backed-up id 5 with
	 * new city 3 keeps 5, while backed-up id 3 with new city 3 is not rewritten.
	 */
	protected boolean onCityInfoResp(ProtoPlayer.CityInfoAnswer answer,int error) {
		
		boolean dispatched=false;
		if(answer!=null&&error==0) {
			City.GmCityInfo cityInfo=GmCenter.instance().getGmCityInfo();
			long bakCityId=cityInfo.mBakCityId.get();
			cityInfo.setCityInfo(answer.getInfo());
			if(bakCityId>0&&bakCityId!=cityInfo.mCityId) {
				cityInfo.mBakCityId.set(bakCityId);			
			}
			
			// Removing 2737 ends the city request chain that onKnapsackResp started.
			Resource.removeNetEvent(2737);
			
			if(GmEnter.app!=null&&GmEnter.app instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity)GmEnter.app;
				if(mainActivity!=null) {
					mainActivity.postMessage(8, 171, 0, null, null);
				}
				// Refresh 171 is sent twice: once to MainActivity and once through NetFactory's
				// message path.
				postNetMsg(8, 171, 0, null);
			}
		}
		return dispatched;
	}
	
	/**
	 * Stamps the shared heartbeat record with the game-world address, port, socket id and receipt
	 * time in milliseconds. It then hands the record to the heartbeat task when that task exists.
	 * Returns true.
	 */
	protected boolean onHeartBeatResp() {
		mHeartBeat.mRemoteAddr=Resource.GAMEWORLD_REMOTEIP;
		mHeartBeat.mPort=Resource.GAMEWORLD_PORT;
		mHeartBeat.mSocketId="SOCKETID_GAMEWORLD";
		mHeartBeat.mStartTime=System.nanoTime()/1000000;
		TskHeartBeat tskHeartBeat=(TskHeartBeat)GmCenter.instance().
				getTaskManager().getTask("heartbeat");
		if(tskHeartBeat!=null){
		tskHeartBeat.add(mHeartBeat);
		}
		return true;
	}
	
	/**
	 * Stores every mail in the list and gathers one mark-as-read entry per mail into a single
	 * request. That request is only sent for a non-empty list. Returns false.
	 */
	protected boolean onMailListResp(ProtoPlayer.Maillist answer,int error) {
		boolean freeUpMsg=false;
		if(answer!=null&&error==0) {
			
			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			for(int i=0;i<answer.getMailListCount();i++) {
				ProtoPlayer.Information information=answer.getMailList(i);
				storeOneMailMsg(information, error);
				
				ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

				infoBuilder.setType(information.getType()); // 邮件类型
					
				// The id source depends on the type. Battle reports use the report id, explore and
				// envoy reports use the explore mail id, and trade reports use the trade id. Both
				// escape types use the escape report id. Everything else uses the MyMessage id.
				if(information.getType()==ProtoBasis.eInfoType.BATTLE_REPORT||information.getType()==ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT||information.getType()==ProtoBasis.eInfoType.SCENARIO_BATTLE_REPORT) {
					infoBuilder.setId(information.getReport().getId()); // 邮件ID
				}
				else if(information.getType()==ProtoBasis.eInfoType.EXPLORE_REPORT||information.getType()==ProtoBasis.eInfoType.SEND_ENVOY_REPORT) {
					infoBuilder.setId(information.getExploreReport().getMailId());
				}
				else if(information.getType()==ProtoBasis.eInfoType.TRANSACTION_REPORT) {
					infoBuilder.setId(information.getTradeReport().getId());
				}
				else if(information.getType() == ProtoBasis.eInfoType.TROOPS_ESCAPE_REPORT) {
					infoBuilder.setId(information.getEscReport().getId());
				}
				else if(information.getType() == ProtoBasis.eInfoType.ALLIANCE_TROOPS_ESCAPE) {
					infoBuilder.setId(information.getEscReport().getId());
				}
				else{
					infoBuilder.setId(information.getMyMsg().getId());
				}
				
				readReq.addInfors(infoBuilder);
			}
			if(answer.getMailListCount() > 0){
				Resource.NEWMAIL=true;
				NetBusiness.mailMarked(readReq.build()); // 发送已读请求
			}
		}
		return freeUpMsg;
	}
	
	/**
	 * Applies a sync reply only for the current city: common data, then corps, then refresh 182. A
	 * reply for another city only logs. Returns false.
	 */
	protected boolean onVarSynSth(ProtoPlayer.VarDatPackAnswer answer,int error){
		boolean freeUpMsg=false;
		if(answer!=null&&error==0){
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			if(answer.getCityId()==gmCityInfo.mCityId){
				syncCommonCityData(answer);
				ProtoPlayer.Corps corps=answer.getCorps();
				gmCityInfo.mCorps.setCorps(corps);
				MainActivity activity=(MainActivity)GmEnter.app;
				if(activity!=null)
					activity.postMessage(8, 182, 0, null, null);
			}
			Log.e("charlie", "Var Syn Sth net socket -----");
		}
		return freeUpMsg;
	}

	/**
	 * Applies a finished upgrade for the current city. A finished upgrade has a positive command
	 * id that is absent from the answer's remaining task ids. The method returns false when it
	 * applies, and true otherwise.
	 */
	protected boolean onVarUpgradeResp(ProtoPlayer.VarDatPackAnswer answer,int error) {
		boolean freeUpMsg=true;
		if(answer!=null&&error==0){
			City.GmCityInfo gmCityInfo=GmCenter.instance().getGmCityInfo();
			long taskId=answer.getCmd().getId();
			
			boolean isExist=false;
			for(int i=0;i<answer.getTaskIdCount();i++) {
				if(answer.getTaskId(i)==taskId) {
					isExist=true;
					break;
				}
			}
			
			if(taskId>0&&!isExist&&answer.getCityId()==gmCityInfo.mCityId){
				
				Player.GmLeader leader=GmCenter.instance().getLeader();
				Player.GmTechsInfo gmTechsInfo=GmCenter.instance().getGmTechsInfo();
				
				TaskManager taskManager=GmCenter.instance().getTaskManager();
				GenerateRes generateRes=(GenerateRes)taskManager.getTask("generateres");
				// maxRes is first filled with the current caps, so a depot change keeps the
				// mansion's population and copper caps and the reverse.
				ConsumeRes maxRes=new ConsumeRes();
				
				syncCommonCityData(answer);
				generateRes.getMaxGeneratedRes(maxRes);
				
				for(int i=0;i<answer.getBuildingCount();i++) {
					ProtoPlayer.VarDatPackAnswer.BuildingSimple tmpBuilding=answer.getBuilding(i);
					City.GmBuilding gmBuilding = gmCityInfo.findBuildingById(tmpBuilding.getId());
					gmBuilding.mLevel=tmpBuilding.getLevel();

					// A level-5 depot whose config lists 20000 reserves sets grain, iron, stone
					// and wood caps to 20000. Building type 0 sets population and copper caps from
					// the mansion config.
					if(6==gmBuilding.mBuildingType) {

						DepotLevel depotLevelConfig = ConfigRes.instance().getDepotLevel(false);
						DepotLevel.LevelEffect levelEffect = depotLevelConfig.getLevelEffect(gmBuilding.mLevel);
						maxRes.mGrain = levelEffect.mReserves;
						maxRes.mIron = levelEffect.mReserves;
						maxRes.mStone = levelEffect.mReserves;
						maxRes.mWood = levelEffect.mReserves;

						generateRes.setMaxGeneratedRes(maxRes);
					}
					else if(gmBuilding.mBuildingType==0) {

						MansionLevel MansionLevelConfig = ConfigRes.instance().getMansionLevel(false);
						MansionLevel.LevelEffect levelEffect = MansionLevelConfig.getLevelEffect(gmBuilding.mLevel);
						maxRes.mPopulation = levelEffect.mMaxPopulation;
						maxRes.mCopper = levelEffect.mMaxCopperStroed;

						generateRes.setMaxGeneratedRes(maxRes);
					}
					
					
				}
				
				// Battle arrays and techs are upserted by type number. A missing entry is created
				// and added, and an existing one is overwritten in place.
				for(int i=0;i<answer.getLearnedBattleArrayCount();i++) {
					ProtoPlayer.BattleArray battleArray=answer.getLearnedBattleArray(i);
					Player.GmBattlearray gmBattlearray=leader.getBattlearray(battleArray.getType().getNumber());
					if(gmBattlearray==null) {
						gmBattlearray=new Player.GmBattlearray();
						gmBattlearray.setBattlearray(battleArray);
						leader.addBattlearray(gmBattlearray);
					}
					else{
						gmBattlearray.setBattlearray(battleArray);
					}
						
				}
				
				for(int i=0;i<answer.getStudiedTechCount();i++) {
					ProtoPlayer.Tech tech=answer.getStudiedTech(i);
					Player.GmTechs gmTechs=gmTechsInfo.get(tech.getType().getNumber());
					if(gmTechs==null) {
						gmTechs=new Player.GmTechs();
						gmTechs.setTechs(tech);
						gmTechsInfo.add(gmTechs);
					}
					else{
						gmTechs.setTechs(tech);
					}
				}
				
				// The finished task leaves the sync queue under code 72, which matches this
				// reply's routing, and leaves the upgrade timers.
				TskUpdateNetData tskUpdateNetData=(TskUpdateNetData) taskManager.getTask("syncnetdata");
				tskUpdateNetData.removeQueue(72, taskId);
				GmTimerQueue queue=GmCenter.instance().getGmTimerQueue();
				queue.removeUpgradeTime(taskId);
				
				MainActivity mainActivity = (MainActivity) GmEnter.app;
				if(mainActivity!=null) {
					mainActivity.postMessage(8, 165, 0, null, null);
				}

				freeUpMsg=false;
			}
		}
		return freeUpMsg;
	}
	
	/**
	 * Finds the local training tasks the server no longer lists and treats them as finished. Local
	 * ids [10, 11, 12] with server ids [11] leave [10, 12], which are removed from the sync queue
	 * and the timer queue. Returns false when any finished task was found for the current city,
	 * and true otherwise.
	 */
	protected boolean onVarTrainedSoldiersResp(ProtoPlayer.VarDatPackAnswer answer,int error) {
		boolean freeUpMsg=true;
		if(answer!=null&&error==0) {
			City.GmCityInfo gmCityInfo=GmCenter.instance().getGmCityInfo();
			GmTimerQueue queue=GmCenter.instance().getGmTimerQueue();
			LongArray trainedTaskIds=new LongArray();
			queue.getTrainedTaskIds(trainedTaskIds);
			
			for(int i=0;i<answer.getTaskIdCount();i++) {
				for(int k=0;k<trainedTaskIds.size;k++) {
					if(answer.getTaskId(i)==trainedTaskIds.get(k)) {
						trainedTaskIds.removeIndex(k);
						// Stepping k back after removeIndex makes the next pass look at the
						// element that shifted into this slot.
						k--;
					}
				}
			}
			
			if(trainedTaskIds.size>0&&answer.getCityId()==gmCityInfo.mCityId) {
				
				syncCommonCityData(answer);
				
				ProtoPlayer.Corps corps=answer.getCorps();
				gmCityInfo.mCorps.setCorps(corps);				
				
				TaskManager taskManager=GmCenter.instance().getTaskManager();
				TskUpdateNetData tskUpdateNetData=(TskUpdateNetData)taskManager.getTask("syncnetdata");				
				tskUpdateNetData.removeQueue(73, trainedTaskIds);
				
				queue.removeTrainedSoldierById(trainedTaskIds);
				
				
				MainActivity mainActivity = (MainActivity) GmEnter.app;
				if(mainActivity!=null) {					
					mainActivity.postMessage(8, 167, 0, null, null);
				}
				
				freeUpMsg=false;
			}
		}
		return freeUpMsg;
	}
	
	/**
	 * Syncs the current city and drops destroyed buildings with their pending upgrade timers,
	 * posting 172 when any were destroyed. A positive command id absent from the remaining ids
	 * also removes that military task and its red alert and posts 166. Only that second case
	 * returns false.
	 */
	protected boolean onVarMiliActionsResp(ProtoPlayer.VarDatPackAnswer answer,int error) {
		boolean freeUpMsg=true;
		if(answer!=null&&error==0){
			City.GmCityInfo gmCityInfo=GmCenter.instance().getGmCityInfo();
			
			long taskId=answer.getCmd().getId();
			
			boolean isExist=false;
			for(int i=0;i<answer.getTaskIdCount();i++) {
				if(answer.getTaskId(i)==taskId) {
					isExist=true;
					break;
				}
			}
			
			// The city sync does not depend on the task check, so a reply with command id 0 still
			// updates the city.
			if(answer.getCityId()==gmCityInfo.mCityId) {
				syncCommonCityData(answer);
				
				ProtoPlayer.Corps corps=answer.getCorps();
				LongArray destroyedId=new LongArray();
				gmCityInfo.mCorps.setCorps(corps);
				//只针对建筑物来检测
				for(int i=0;i<answer.getBuildingCount();i++) {
					ProtoPlayer.VarDatPackAnswer.BuildingSimple tmpBuilding=answer.getBuilding(i);
					if(gmCityInfo.mCityId==tmpBuilding.getCityId()&&ProtoBasis.eBuildingState.DESTROYED ==tmpBuilding.getState()) {
						gmCityInfo.removeBuilding(tmpBuilding.getId());
						destroyedId.add(tmpBuilding.getId());
					}
				}
				// Example: destroyed building 42 with a building-upgrade timer whose target is 42
				// puts that timer's task id into taskIdList, which is then removed as one batch.
				if(destroyedId.size>0) {
					ArrayList<GmDelayEvent.GmUpgradedTime> upgradedTimes=new ArrayList<GmDelayEvent.GmUpgradedTime>();
					LongArray taskIdList=new LongArray();
					GmTimerQueue queue=GmCenter.instance().getGmTimerQueue();
					queue.getUpgradeTimes(upgradedTimes);
					for(int i=0;i<upgradedTimes.size();i++) {
						GmDelayEvent.GmUpgradedTime tmpUpgradedTime=upgradedTimes.get(i);
						if(GmDelayEvent.UpgradedType.UPTYPE_BUILDING==tmpUpgradedTime.mUpgradeType) {
							for(int j=0;j<destroyedId.size;j++) {
								if(tmpUpgradedTime.mUpTargetId==destroyedId.get(j)) {
									taskIdList.add(tmpUpgradedTime.mId);
								}
							}
						}
					}
					if(taskIdList.size>0) {
						queue.removeUpgradeTime(taskIdList);
					}
					
					MainActivity mainActivity = (MainActivity) GmEnter.app;
					if(mainActivity!=null) {
						mainActivity.postMessage(8, 172, 0, null, null);
					}					
				}
				
			}
			
			if(taskId>0&&!isExist) {
				TaskManager taskManager = GmCenter.instance().getTaskManager();
				TskUpdateNetData tskUpdateNetData=(TskUpdateNetData)taskManager.getTask("syncnetdata");
				tskUpdateNetData.removeQueue(74, taskId);
				
				GmTimerQueue queue=GmCenter.instance().getGmTimerQueue();
				queue.removeMiliAction(taskId);
				queue.removeRedAlert(taskId);
				
				MainActivity mainActivity=(MainActivity)GmEnter.app;
				if(mainActivity!=null) {
					mainActivity.postMessage(8, 166, 0, null, null);
				}
				
				freeUpMsg=false;
			}	
		}
		return freeUpMsg;
	}
	
	/**
	 * 聊天内容经过滤词后存储
	 */
	protected boolean onChatContentPushed(ProtoPlayer.ChatData pushed,int error) {
		
		boolean consume=false;
		if(pushed!=null&&error==0){
			ProtoPlayer.ChatData.Builder builder = pushed.toBuilder();
			
			String chatMsg = pushed.getMsg();
			
			chatMsg = KeyWordsFilter.instance().keyWordsFiltering(chatMsg);
			
			builder.setMsg(chatMsg);
			
			ProtoPlayer.ChatData chatData = builder.build();
			
			
			//选择play滚动条公告栏
			if(chatData.getObject()==ProtoBasis.eChatObject.CHT_LOUDSPEAKER){
				PublicNotice.instance().init();
				PublicNotice.NoticeInfo noticeInfo=new PublicNotice.NoticeInfo();
				noticeInfo.priority=PublicNotice.NoticePriority.P_Level_1;
				noticeInfo.info=chatData.getFromName()+"\uff1a"+chatData.getMsg();
				PublicNotice.instance().addNotice(noticeInfo);
				consume=true;
				return consume;
			}
			BlacklistDataPack blacklistDataPack = GmCenter.instance().getBlacklistDataPack();
			boolean isInBlackList = blacklistDataPack.find(chatData.getFrom());
			if(isInBlackList){
				return true;
			}
			// Alliance, direct and world chats go into their own packs and post 173 with the
			// message. Only direct chat raises NEWCHATINFO. Other chat objects are dropped.
			if(chatData.getObject()==ProtoBasis.eChatObject.CHT_ALLIANCE) {
				ChatDataPack allianceDataPack=GmCenter.instance().getAllianceChatDataPack();
				allianceDataPack.add(chatData);
				if(GmEnter.app!=null&&GmEnter.app instanceof MainActivity) {
					MainActivity mainActivity=(MainActivity)GmEnter.app;
					mainActivity.postMessage(8, 173, 0, chatData, null);
				}
			}
			else if(chatData.getObject()==ProtoBasis.eChatObject.CHT_PLAYER) {
				ChatDataPack directDataPack=GmCenter.instance().getDirectChatDataPack();
				directDataPack.add(chatData);
				Resource.NEWCHATINFO=true;
				if(GmEnter.app!=null&&GmEnter.app instanceof MainActivity) {
					MainActivity mainActivity=(MainActivity)GmEnter.app;
					mainActivity.postMessage(8, 173, 0, chatData, null);
				}
			}
			else if(chatData.getObject()==ProtoBasis.eChatObject.CHT_WORLD) {
				ChatDataPack worldDataPack=GmCenter.instance().getWorldChatDataPack();
				worldDataPack.add(chatData);
				if(GmEnter.app!=null&&GmEnter.app instanceof MainActivity) {
					MainActivity mainActivity=(MainActivity)GmEnter.app;
					mainActivity.postMessage(8, 173, 0, chatData, null);
				}
			}
			
		}
		return consume;
	}
	
	/**
	 * Turns an exploration result into an EXPLORE_REPORT mail, stores and acknowledges it, and
	 * removes the exploration's timer. It then queues a military sync for the city. Returns false.
	 */
	protected boolean onEndExploreResp(ProtoPlayer.Explore answer,int error) {
		Log.v("charlie","SocketAutoRespListener::onEndExploreResp Error:"+error);
		boolean dispatched=false;
		if(answer!=null&&error==0){
			ProtoPlayer.Information.Builder information = ProtoPlayer.Information.newBuilder();
			information.setType(ProtoBasis.eInfoType.EXPLORE_REPORT);
			information.setExploreReport(answer);
			storeOneMailMsg(information.build(), error);
			
			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();
			infoBuilder.setType(ProtoBasis.eInfoType.EXPLORE_REPORT); // 邮件类型
			infoBuilder.setId(answer.getMailId()); // 邮件ID
			readReq.addInfors(infoBuilder);
			Resource.NEWMAIL=true;
			NetBusiness.mailMarked(readReq.build()); // 发送已读请求
			
			
			GmTimerQueue mGmTimerQueue = GmCenter.instance().getGmTimerQueue();
			mGmTimerQueue.removeMiliAction(answer.getTaskId());
			
			City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
			TskUpdateNetData tskUpdateNetData=(TskUpdateNetData) GmCenter.instance().
					getTaskManager().getTask("syncnetdata");
			ProtoPlayer.VarDatPackReq.Builder varDatPackReq = ProtoPlayer.VarDatPackReq.newBuilder();
			ProtoBasis.Instruction.Builder cmdBuilder = ProtoBasis.Instruction.newBuilder();
			cmdBuilder.setCmd(ProtoBasis.eCommand.GET_VAR_DAT_FOR_MILITARY);
			cmdBuilder.setId(answer.getTaskId());
			varDatPackReq.setCityId(gmCityInfo.mCityId);
			varDatPackReq.setCmd(cmdBuilder);
			varDatPackReq.setSyncQueue(true);
			varDatPackReq.setSyncCorps(true);
			varDatPackReq.setSyncPlayerLevel(true);
			varDatPackReq.setSyncProd(true);
			varDatPackReq.setSyncRes(true);
			varDatPackReq.setSyncReputation(true);
			
			// The request goes to the syncnetdata task with code 74, the same arg1 that
			// socketHandleMsg routes to onVarMiliActionsResp. Its command id is the exploration's
			// task id, so that handler can recognise it as finished.
			TskUpdateNetData.UpdateNetObject updateNetObject=tskUpdateNetData.obtainNetObject();
			updateNetObject.mReqCmd=74;
			updateNetObject.mId=0;
			updateNetObject.mSendObject=varDatPackReq.build();
			
			updateNetObject.mReqCmdCount=1;
			updateNetObject.mDuration=50000;
			tskUpdateNetData.pushNetQueue(updateNetObject);
			
			// A found chest refreshes the knapsack, whose reply reaches onKnapsackResp.
			if(answer.getEvent()==ProtoBasis.eExploreEvent.FOUND_CHEST) {
				Player.GmPlayer player=GmCenter.instance().getPlayer();
				NetBusiness.getPlayerKnapsack(player.mPlayerId);
			}
		}
		return dispatched;
	}
	
	/*
	 * 按邮件类型放入战报、交易、玩家或系统邮件包，并保存到本地
	 */
	protected boolean storeOneMailMsg(ProtoPlayer.Information information, int error) {

		Log.v("charlie", "SocketAutoRespListener::onPushAttackMsg Error:" + error);
		boolean dispatched = false;
		if (information != null && error == 0) {
			int infoType = information.getType().getNumber();
			MailDataPack onePackage = null;
			ProtoPlayer.Information infor = information;
			if (1 == infoType
					|| 9 == infoType) {
				if (information.getForwarderId() != 0) {
					onePackage = GmCenter.instance().getMailPackPlayer();
				}else{
					onePackage = GmCenter.instance().getMailPackBattle();
				}
			} else if (8 == infoType) {
				onePackage = GmCenter.instance().getMailPackTrade();
			} else if (5 == infoType) {
				onePackage = GmCenter.instance().getMailPackPlayer();
			} else {
				onePackage = GmCenter.instance().getMailPackSystem();
			}
			if (5 == infoType
					|| 4 == infoType) {
				ProtoPlayer.Information.Builder infoBuilder = information.toBuilder();

				String subject = information.getMyMsg().getSubject();
				subject = KeyWordsFilter.instance().keyWordsFiltering(subject);

				String content = information.getMyMsg().getContent();
				content = KeyWordsFilter.instance().keyWordsFiltering(content);

				ProtoPlayer.MyMessage.Builder msgBuilder = information.getMyMsg().toBuilder();
				msgBuilder.setSubject(subject);
				msgBuilder.setContent(content);

				infoBuilder.setMyMsg(msgBuilder.build());
				infor = infoBuilder.build();
			}
			GmMail.MailOnePackage gmMailOnePackage = new GmMail.MailOnePackage();
			gmMailOnePackage.mInformation = infor;
			gmMailOnePackage.mReaded = 0;
			onePackage.add(gmMailOnePackage);
			Resource.NEWMAIL=true;
			MailActivity.newMailCome=true;
			
			//存储邮件。
			GmMail.saveMail(information);
			
		}
		return dispatched;
	}
	
	/**
	 * Stores and acknowledges an information mail, setting the id only for personal or alliance
	 * battle reports. It tells MainActivity about the report id. It then removes the alert float
	 * view even when MainActivity is absent. Returns false.
	 */
	protected boolean onInfomationMsg(ProtoPlayer.Information answer,int error) {
		boolean freeUpMsg=false;
		if(answer!=null&&error==0){
			Log.e("charlie", "info coming ....");
			ProtoPlayer.MarkAsReadReq.Builder readReq = ProtoPlayer.MarkAsReadReq.newBuilder();
			ProtoBasis.Instruction.Builder instraction=ProtoBasis.Instruction.newBuilder();
			instraction.setCmd(ProtoBasis.eCommand.MARK_AS_READ);
			readReq.setCmd(instraction);
			
			ProtoPlayer.Information information=answer;
			storeOneMailMsg(information, error);
			
			ProtoPlayer.MarkAsReadReq.Infor.Builder infoBuilder = ProtoPlayer.MarkAsReadReq.Infor.newBuilder();

			infoBuilder.setType(information.getType()); // 邮件类型
				
			if(information.getType()==ProtoBasis.eInfoType.BATTLE_REPORT || information.getType() == ProtoBasis.eInfoType.ALLIANCE_BATTLE_REPORT) {
				infoBuilder.setId(information.getReport().getId()); // 邮件ID
			}
			readReq.addInfors(infoBuilder);
			Resource.NEWMAIL=true;
			NetBusiness.mailMarked(readReq.build()); // 发送已读请求
			Log.e("charlie", "info store ....");
			
			
			if(GmEnter.app != null && GmEnter.app instanceof MainActivity) {
				MainActivity mainActivity=(MainActivity)GmEnter.app;
				mainActivity.postMessage(1, 71, 0, information.getReport().getId(), null);

				// For a personal battle report seen on the world map, the engage tile is queued in
				// mUpdateTileList and redraw code 213 is posted so that tile refreshes.
				if(information.getType()==ProtoBasis.eInfoType.BATTLE_REPORT) {
				//更新世界地图数据
				if(MainGame.instance().getScreen() instanceof WorldMapScreen) {
					Vector2 vector2 = new Vector2(information.getReport().getEngageLocation().getX(),information.getReport().getEngageLocation().getY());

					WorldMapScreen worldMap=(WorldMapScreen)MainGame.instance().getScreen();
					worldMap.mUpdateTileList.add(vector2);
					mainActivity.postMessage(53251, 213, 0, null, null);
				}									
				}
			}
			FloatViewManager.instance().removeGmFloatView(FloatViewManager.floatViewName);
		}
		return freeUpMsg;
	}
	
	/**
	 * The first step of the login chain. Its reply arrives under code 41 at onPlayerIdentityResp.
	 */
	protected void onGmWorldConnect() {
		NetBusiness.verfyPlayerIdentity();
	}
	
	/**
	 * Logs in again with the stored account. The reply arrives under code 1 and is handled by
	 * onReLoginResp only while 2734 is set.
	 */
	protected void onLoginServerReConnect() {
		AccountManager.AccountInfo accountInfo=AccountManager.instance().getAccount();
		ProtoLogin.Account account=AccountManager.instance().exportNetAccount(accountInfo);
		NetBusiness.PtmUserLogin(account);
	}


	
	/**
	 * Stores the new user id and session key, then closes the login socket and opens the
	 * game-world one. That connect event leads back to onGmWorldConnect. Returns false.
	 */
	protected boolean onReLoginResp(ProtoLogin.AccountAnswer answer,int error) {
		if(answer!=null&&error==0) {
			Log.e("bravo", "onReLoginResp success");
			Resource.USER_ID = answer.getUserId();
			Resource.SESSION_KEY = answer.getSessionKey();
				
			NetBusiness.closeSocketConnect("SOCKETID_LOGIN");
			NetBusiness.createSocketConnect("SOCKETID_GAMEWORLD",
					Resource.GAMEWORLD_REMOTEIP, Resource.GAMEWORLD_PORT);
		}
		return false;
	}
		
	/**
	 * The leader's reputation, level and unspent points are taken from every reply, whatever its
	 * city. The resources, production, consumption, loyalty and boost timers are applied only when
	 * the reply is for the current city.
	 */
	protected void syncCommonCityData(ProtoPlayer.VarDatPackAnswer answer){

		Player.GmLeader leader=GmCenter.instance().getLeader();
		leader.mReputation = answer.getReputation();
		leader.mLevel = answer.getPlayerLevel();
		leader.mUnSkillPoints = answer.getUndistSkillPoints();
		leader.mUnAttrPoints = answer.getUndistAttrPoints();
		
		City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
		if(answer.getCityId() == gmCityInfo.mCityId){

			gmCityInfo.mLoyalty = answer.getLoyalty();			
			
			GenerateRes generateRes=(GenerateRes)GmCenter.instance().
					getTaskManager().getTask("generateres");
			ConsumeRes curRes = new ConsumeRes();
			ProductivityRes curProductivityRes  = new ProductivityRes();
			ProductivityRes curConsumeRateRes = new ProductivityRes();

			int resCount = answer.getResAmountCount();
			for(int i=0;i<resCount;i++){
				ProtoBasis.ResAmount resAmount=answer.getResAmount(i);
				if(ProtoBasis.eResType.COPPER==resAmount.getType()){
					curRes.mCopper=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.FOOD==resAmount.getType()){
					curRes.mGrain=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.GOLD==resAmount.getType()){
					curRes.mGold=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.IRON==resAmount.getType()){
					curRes.mIron=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.POPULATION==resAmount.getType()){
					curRes.mPopulation=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.STONE==resAmount.getType()){
					curRes.mStone=resAmount.getAmount();
					
				}
				else if(ProtoBasis.eResType.WOOD==resAmount.getType()){
					curRes.mWood=resAmount.getAmount();
					
				}
			}
			

			// Production values are scaled by 1000 into floats, so a yield of 0.5 becomes 500.0.
			// Boost timers are cleared first and rebuilt for food, iron, stone and wood, with
			// resource numbers 4, 5, 3 and 2. These are the numbers onLeaderUpgradePush maps to
			// grain, iron, stone and wood.
			int productCount = answer.getResProductCount();
			GmTimerQueue timerQueue = GmCenter.instance().getGmTimerQueue();
			timerQueue.clearResEnhanceTime();
			for(int i = 0;i < productCount;i++){

				ProtoPlayer.Productivity resAmount=answer.getResProduct(i);

				if(ProtoBasis.eResType.COPPER==resAmount.getType()){
					curProductivityRes.mCopper = (float)(resAmount.getYield() * 1000.0);
					
				}
				else if(ProtoBasis.eResType.FOOD==resAmount.getType()){
					curProductivityRes.mGrain = (float)(resAmount.getYield() * 1000.0);
					
					GmDelayEvent.GmResEnhanceTime resEnhanceTime = new GmDelayEvent.GmResEnhanceTime();
					resEnhanceTime.mResType = 4;
					// With remaining boost time the entry gets the extra yield, a start time in
					// milliseconds and status 183. Without it the entry is still added, with all
					// fields at zero.
					if(resAmount.getEffectRemainTime() > 0){
						resEnhanceTime.mAddyield = resAmount.getAddYieldEffect();
						resEnhanceTime.mStartTime = System.nanoTime() / 1000000;
						resEnhanceTime.mDuration = resAmount.getEffectRemainTime();
						resEnhanceTime.mEventStatus = 183;
					}else{
						resEnhanceTime.mAddyield =0;
						resEnhanceTime.mStartTime = 0;
						resEnhanceTime.mDuration =0;
						resEnhanceTime.mEventStatus=0;
					}					
					timerQueue.addResEnhanceTime(resEnhanceTime);
				}
				else if(ProtoBasis.eResType.IRON==resAmount.getType()){
					curProductivityRes.mIron = (float)(resAmount.getYield() * 1000.0);
					
					GmDelayEvent.GmResEnhanceTime resEnhanceTime = new GmDelayEvent.GmResEnhanceTime();
					resEnhanceTime.mResType = 5;
					if(resAmount.getEffectRemainTime() > 0){
						resEnhanceTime.mAddyield = resAmount.getAddYieldEffect();;
						resEnhanceTime.mStartTime = System.nanoTime() / 1000000;
						resEnhanceTime.mDuration = resAmount.getEffectRemainTime();
						resEnhanceTime.mEventStatus = 183;
					}else{
						resEnhanceTime.mAddyield =0;
						resEnhanceTime.mStartTime = 0;
						resEnhanceTime.mDuration =0;
						resEnhanceTime.mEventStatus=0;
					}
					timerQueue.addResEnhanceTime(resEnhanceTime);
				}
				else if(ProtoBasis.eResType.POPULATION==resAmount.getType()){
					curProductivityRes.mPopulation = (float)(resAmount.getYield() * 1000.0);
				}
				else if(ProtoBasis.eResType.STONE==resAmount.getType()){
					curProductivityRes.mStone = (float)(resAmount.getYield() * 1000.0);
					
					GmDelayEvent.GmResEnhanceTime resEnhanceTime = new GmDelayEvent.GmResEnhanceTime();
					resEnhanceTime.mResType = 3;
					if(resAmount.getEffectRemainTime() > 0){
						resEnhanceTime.mAddyield = resAmount.getAddYieldEffect();;
						resEnhanceTime.mStartTime = System.nanoTime() / 1000000;
						resEnhanceTime.mDuration = resAmount.getEffectRemainTime();
						resEnhanceTime.mEventStatus = 183;
					}else{
						resEnhanceTime.mAddyield =0;
						resEnhanceTime.mStartTime = 0;
						resEnhanceTime.mDuration =0;
						resEnhanceTime.mEventStatus=0;
					}
					timerQueue.addResEnhanceTime(resEnhanceTime);
					
				}
				else if(ProtoBasis.eResType.WOOD==resAmount.getType()){
					curProductivityRes.mWood = (float)(resAmount.getYield() * 1000.0);
					
					GmDelayEvent.GmResEnhanceTime resEnhanceTime = new GmDelayEvent.GmResEnhanceTime();
					resEnhanceTime.mResType = 2;
					if(resAmount.getEffectRemainTime() > 0){
						resEnhanceTime.mAddyield = resAmount.getAddYieldEffect();;
						resEnhanceTime.mStartTime = System.nanoTime() / 1000000;
						resEnhanceTime.mDuration = resAmount.getEffectRemainTime();
						resEnhanceTime.mEventStatus = 183;
					}else{
						resEnhanceTime.mAddyield =0;
						resEnhanceTime.mStartTime = 0;
						resEnhanceTime.mDuration =0;
						resEnhanceTime.mEventStatus=0;
					}
					timerQueue.addResEnhanceTime(resEnhanceTime);
					
				}
			}

			// Consumption rates use the same 1000 scale, have no gold branch and create no timers.
			for(int i = 0;i < answer.getConsumeRateCount();i++){
				ProtoPlayer.Productivity resAmount=answer.getConsumeRate(i);

				if(ProtoBasis.eResType.COPPER==resAmount.getType()){
					curConsumeRateRes.mCopper = (float)(resAmount.getYield() * 1000.0);
					
				}
				else if(ProtoBasis.eResType.FOOD==resAmount.getType()){
					curConsumeRateRes.mGrain = (float)(resAmount.getYield() * 1000.0);
					
				}
				else if(ProtoBasis.eResType.IRON==resAmount.getType()){
					curConsumeRateRes.mIron = (float)(resAmount.getYield() * 1000.0);
					
				}
				else if(ProtoBasis.eResType.POPULATION==resAmount.getType()){
					curConsumeRateRes.mPopulation = (float)(resAmount.getYield() * 1000.0);
					
				}
				else if(ProtoBasis.eResType.STONE==resAmount.getType()){
					curConsumeRateRes.mStone = (float)(resAmount.getYield() * 1000.0);
					
				}
				else if(ProtoBasis.eResType.WOOD==resAmount.getType()){
					curConsumeRateRes.mWood = (float)(resAmount.getYield() * 1000.0);
					
				}
			}
		

			// All three totals replace the current GenerateRes values, so resources missing from
			// the reply keep ConsumeRes or ProductivityRes defaults.
			generateRes.setGeneratedRes(curRes);
			generateRes.setProductivityRes(curProductivityRes);
			generateRes.setConsumeRateRes(curConsumeRateRes);
		}
	}
	
	/**
	 * While 2734 is set, a successful join asks for the player info, which arrives under code 7.
	 */
	protected boolean onJoinGameResp(ProtoBasis.CommonAnswer answer,int error) {
		boolean isRespConsumed=false;
		if(answer!=null&&error==0) {
			if(Resource.containNetEvent(2734)) {
				Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();
				NetBusiness.getPlayerInfo(gmPlayer.mPlayerId);
			}
		}
		return isRespConsumed;
	}
	
	/**
	 * Copies the leader's id, name and data into the player and leader records. While 2734 is set
	 * it then asks for the friends list.
	 */
	protected boolean onPlayerInfoResp(ProtoPlayer.PlayerInfoAnswer answer,int error) {
		boolean isRespConsumed=false;
		if(answer!=null&&error==0) {
			Player.GmPlayer gmPlayer=GmCenter.instance().getPlayer();
			Player.GmLeader gmLeader = GmCenter.instance().getLeader();
			ProtoPlayer.Leader leader=answer.getLeader();
			gmPlayer.mLeaderId=leader.getId();
			gmPlayer.mLeaderName=leader.getName();
			gmLeader.setLeader(leader);
			
			if(Resource.containNetEvent(2734)) {
				NetBusiness.getFriendsList();
			}
		}
		return isRespConsumed;
	}
	
	/**
	 * Sends a city queue reply to its parser by type and returns that parser's result. A null
	 * answer, an error or an unknown type returns true.
	 */
	protected boolean onQueueResp(ProtoPlayer.Queue answer,int error) {
		if(answer!=null&&error==0) {
			Log.i("delta", "---onQueueResp: ----queuetype:"+answer.getType().getNumber());
			if(answer.getType()==ProtoBasis.eQueueType.Q_UPGRADE) {
				return onUpgradeQueueResp(answer,error);
			}
			else if(answer.getType()==ProtoBasis.eQueueType.Q_TRAINING) {
				return onTrainCorpsQueueResp(answer,error);
			}
			else if(answer.getType()==ProtoBasis.eQueueType.Q_MILITARY) {
				return onAttackQueueResp(answer,error);
			}
		}
		return true;
	}
	
	/**
	 * Rebuilds the personal military timers. Attack, plunder and occupy become attacks, and
	 * explore, envoy and troop moves get their own types. Any other command keeps the default
	 * action type.
	 */
	protected boolean onAttackQueueResp(ProtoPlayer.Queue answer,int error) {
		boolean isRespConsumed=false;
		if(answer!=null&&error==0) {		
			GmTimerQueue timerQueue=GmCenter.instance().getGmTimerQueue();
			long curTime=System.nanoTime()/1000000;
			timerQueue.clearMiliActions();
			for(int i=0;i<answer.getTasksCount();i++) {
				ProtoPlayer.Queue.Descriptor descriptor=answer.getTasks(i);
				ProtoPlayer.AttackData attackData=descriptor.getAtkDat();
				GmDelayEvent.GmMilitaryAction miliAction=new GmDelayEvent.GmMilitaryAction();
				miliAction.mBattlearrayType=attackData.getBattleArray().getNumber();

				if(attackData.getCmd().getCmd()==ProtoBasis.eCommand.ATTACK||
						attackData.getCmd().getCmd()==ProtoBasis.eCommand.PLUNDER||
						attackData.getCmd().getCmd()==ProtoBasis.eCommand.OCCUPY) {
					miliAction.mActionType=GmDelayEvent.MiliActionType.MILIACTION_ATTACK;
				}
				else if(attackData.getCmd().getCmd()==ProtoBasis.eCommand.EXPLORE) {
					miliAction.mActionType=GmDelayEvent.MiliActionType.MILIACTION_EXPLORE;
				}
				else if(attackData.getCmd().getCmd()==ProtoBasis.eCommand.SEND_ENVOY) {
					miliAction.mActionType=GmDelayEvent.MiliActionType.MILIACTION_MISSION;
				}
				else if(attackData.getCmd().getCmd()==ProtoBasis.eCommand.MOVE_TROOPS) {
					miliAction.mActionType=GmDelayEvent.MiliActionType.MILIACTION_DISPATCH;
				}
				miliAction.mFromId=attackData.getCityId();
				miliAction.mFromName=attackData.getCityName();
				Vector2 fromPos=new Vector2();
				fromPos.x=attackData.getCityPos().getX();
				fromPos.y=attackData.getCityPos().getY();
				miliAction.mFromPos.set(fromPos);
				miliAction.mDestName=attackData.getDestName();
				
				miliAction.mDestType=attackData.getDestType().getNumber();
				
				Vector2 toPos=new Vector2();
				toPos.x=attackData.getDestPos().getX();
				toPos.y=attackData.getDestPos().getY();
				miliAction.mDestPos.set(toPos);
				
				miliAction.mOwnerId = attackData.getOwnerId();
				miliAction.mOwnerName = attackData.getOwnerName();
				
				miliAction.mEventStatus=162;
				miliAction.mId =descriptor.getTaskId();
				miliAction.mStartTime=curTime;
				// Exploration and envoy entries depend on the phase. Phase 1 counts down the
				// remaining time with status 162. In phase 2 an envoy gets status 187 with the
				// remaining time, and an exploration gets status 179 with EXPLORE_MAX_TIME minus
				// the remaining time, so less time left means a longer duration. Other phases
				// leave the duration unset.
				if((miliAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_EXPLORE)||miliAction.mActionType==GmDelayEvent.MiliActionType.MILIACTION_MISSION) {
					int actionPhase=descriptor.getPhase();
					if(1==actionPhase) {
						miliAction.mDuration=descriptor.getRemainTime();
						miliAction.mEventStatus=162;
					}
					else if(2==actionPhase){
						switch(miliAction.mActionType) {
						case MILIACTION_MISSION:
							miliAction.mEventStatus=187;
							miliAction.mDuration=descriptor.getRemainTime();
							break;
						case MILIACTION_EXPLORE:
							miliAction.mEventStatus=179;
							
							miliAction.mDuration=GmDelayEvent.EXPLORE_MAX_TIME-descriptor.getRemainTime();
							break;
						default:
							break;
						}
					}
				}
				else{
					miliAction.mDuration=descriptor.getRemainTime();
					miliAction.mEventStatus=162;
				}
				ProtoPlayer.Corps corps=attackData.getCorps();
				miliAction.mCorps.mId = corps.getId();
				// Each force branch in the corps becomes a new soldier with its number and type,
				// added to the action's corps.
				for(int k=0;k<corps.getForceCount();k++) {
					ProtoPlayer.ForcesBranch forcesBranch=corps.getForce(k);
					City.GmSoldier soldier=new City.GmSoldier();
					soldier.mNumber=forcesBranch.getNumber();
					soldier.mType=forcesBranch.getType().getNumber();
					miliAction.mCorps.add(soldier);
				}							
				timerQueue.addMiliAction(miliAction);
			}
			
			// While 2737 is set, the chain asks for queue 1 of the backed-up city.
			if(Resource.containNetEvent(2737)) {
				City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
				NetBusiness.queue(gmCityInfo.mBakCityId.get(), 
						31, 
						1);
			}
		}
		return isRespConsumed;
	}
	/**
	 * Rebuilds the personal upgrade timers for buildings, techs and tactical deployments. Each
	 * target id, city id and specific type is copied over. Other upgrade kinds are skipped.
	 */
	protected boolean onUpgradeQueueResp(ProtoPlayer.Queue answer,int error) {
		boolean isRespConsumed=false;
		if(answer!=null&&error==0) {			
			GmTimerQueue timerQueue=GmCenter.instance().getGmTimerQueue();
			long curTime=System.nanoTime()/1000000;
			timerQueue.clearUpgradedTime();
			for(int i=0;i<answer.getTasksCount();i++) {
				ProtoPlayer.Queue.Descriptor descriptor=answer.getTasks(i);
				ProtoPlayer.UpgradeReq upgradeReq=descriptor.getUpgDat();
				if(upgradeReq.getWhich()==ProtoBasis.eUpgradable.BUILDING) {
					GmDelayEvent.GmUpgradedTime buildingUpTime=new GmDelayEvent.GmUpgradedTime();
					buildingUpTime.mUpTargetId=upgradeReq.getId();
					buildingUpTime.mFromCityId=upgradeReq.getCityId();
					buildingUpTime.mUpgradeType=GmDelayEvent.UpgradedType.UPTYPE_BUILDING;
					buildingUpTime.mSpecificType=upgradeReq.getBuildingType().getNumber();
					buildingUpTime.mId=descriptor.getTaskId();
					buildingUpTime.mStartTime=curTime;
					buildingUpTime.mDuration=descriptor.getRemainTime();
					timerQueue.addUpgradeTime(buildingUpTime);
				}
				else if(upgradeReq.getWhich()==ProtoBasis.eUpgradable.TECH) {
					GmDelayEvent.GmUpgradedTime techUpTime=new GmDelayEvent.GmUpgradedTime();
					techUpTime.mFromCityId=upgradeReq.getCityId();
					techUpTime.mUpgradeType=GmDelayEvent.UpgradedType.UPTYPE_TECH;
					techUpTime.mSpecificType=upgradeReq.getTech().getNumber();
					techUpTime.mId=descriptor.getTaskId();
					techUpTime.mStartTime=curTime;
					techUpTime.mDuration=descriptor.getRemainTime();		
					techUpTime.mUpTargetId = upgradeReq.getId();
					timerQueue.addUpgradeTime(techUpTime);
				}
				else if(upgradeReq.getWhich()==ProtoBasis.eUpgradable.TACTICAL_DEPLOY) {
					GmDelayEvent.GmUpgradedTime arrayUpTime=new GmDelayEvent.GmUpgradedTime();
					arrayUpTime.mFromCityId=upgradeReq.getCityId();
					arrayUpTime.mId=descriptor.getTaskId();
					arrayUpTime.mStartTime=curTime;
					arrayUpTime.mDuration=descriptor.getRemainTime();
					arrayUpTime.mUpgradeType=GmDelayEvent.UpgradedType.UPTYPE_BATTLEARRAY;
					arrayUpTime.mSpecificType=upgradeReq.getBattleArray().getNumber();
					timerQueue.addUpgradeTime(arrayUpTime);
				}
			}
			// While 2737 is set, the chain asks for queue 2 of the backed-up city.
			if(Resource.containNetEvent(2737)) {
				City.GmCityInfo gmCityInfo = GmCenter.instance().getGmCityInfo();
				NetBusiness.queue(gmCityInfo.mBakCityId.get(), 
						31, 
						2);
			}
		}
		return isRespConsumed;
	}
	/**
	 * 解析训练队列
	 */
	protected boolean onTrainCorpsQueueResp(ProtoPlayer.Queue answer,int error) {
		boolean isRespConsumed=false;
		if(answer!=null&&error==0) {
			GmTimerQueue timerQueue=GmCenter.instance().getGmTimerQueue();
			long curTime=System.nanoTime()/1000000;
			timerQueue.clearTrainedCorps();
			for(int i=0;i<answer.getTasksCount();i++) {
				ProtoPlayer.Queue.Descriptor descriptor=answer.getTasks(i);
				ProtoPlayer.TrainCorpsReq corpsReq=descriptor.getTrainDat();
				long cityId=corpsReq.getCityId();
				
				City.GmTimerSoldier timerSoldier=new City.GmTimerSoldier();
				timerSoldier.mPlayerId=corpsReq.getPlayerId();
				timerSoldier.mFromCityId=corpsReq.getCityId();
				timerSoldier.mStartTimes=curTime;
				timerSoldier.mDuration=descriptor.getRemainTime();
				timerSoldier.mSoldier.mId=descriptor.getTaskId();
				timerSoldier.mSoldier.mNumber=corpsReq.getForce().getNumber();
				timerSoldier.mSoldier.mType=corpsReq.getForce().getType().getNumber();
				timerQueue.addTrainedCorps(cityId, timerSoldier);
			}
			// While 2737 is set, the chain moves on to the personal red-alert list with code 87.
			if(Resource.containNetEvent(2737)) {
				NetBusiness.getRedAlertMsgs(87);
			}
		}
		return isRespConsumed;
	}

	/**
	 * Replaces the friends list and reorders it. While 2734 is set, an alliance member next asks
	 * for the alliance info and a player outside any alliance skips straight to the knapsack.
	 */
	protected boolean onFriendsResp(ProtoPlayer.ActorListAnswer answer,int error) {
		boolean isRespConsumed=false;
		if(answer!=null&&error==0) {
			Player.GmFriendsList gmFriendsList=GmCenter.instance().getFriendsList();
			gmFriendsList.clearFriendsList();
			for(int i=0;i<answer.getActorListCount();i++) {
				ProtoPlayer.Actor actor=answer.getActorList(i);
				Player.GmFriend friend=new Player.GmFriend();
				friend.setFriend(actor);
				gmFriendsList.addFriend(friend);
			}
			
			gmFriendsList.friendsOrder();
			
			Player.GmPlayer player=GmCenter.instance().getPlayer();
			if(Resource.containNetEvent(2734)) {				
				if(player.mUnionId!=0) {
					ProtoBasis.Instruction.Builder instruct=ProtoBasis.Instruction.newBuilder();					
					instruct.setCmd(ProtoBasis.eCommand.AL_GET_ALLIANCE_INFO);
					ProtoAlliance.GetAllianceInfo.Builder allianceInfo=ProtoAlliance.GetAllianceInfo.newBuilder();
					allianceInfo.setCmd(instruct);
					allianceInfo.setAllyId(player.mUnionId);
					NetBusiness.getAllianceInfo(allianceInfo.build());
				}
				else{
					NetBusiness.getPlayerKnapsack(player.mPlayerId);
				}
			}
		}
		return isRespConsumed;
	}
	/**
	 * Stores the knapsack. While 2734 is set it swaps that flag for 2737, which starts the city
	 * chain with queue 3 for city 0 and also asks for the mail list. The peer info screen is
	 * refreshed whenever it is open.
	 */
	protected boolean onKnapsackResp(ProtoPlayer.PlayerInfoAnswer answer,int error) {
		boolean isRespConsumed=false;
		if(answer!=null&&error==0) {
			Player.GmKnapsack gmKnapsack=GmCenter.instance().getKnapsack();
			gmKnapsack.setKnapsack(answer.getKnapsack());
			
			if(Resource.containNetEvent(2734)) {
				Resource.removeNetEvent(2734);
				Resource.putNetEvent(2737);
				GmCenter.instance().getGmCityInfo();
				NetBusiness.queue(0, 
						31, 
						3);
				NetBusiness.getMailList(0);
			}
			if(PeerInfoActivity.instance!=null){
				PeerInfoActivity.instance.postMessage(4, 0, 0, null);
			}
		}
		return isRespConsumed;
	}
	
	/**
	 * Builds a message from NetFactory.obtainNetMsg with the given codes and object, and posts it
	 * back through NetFactory.
	 */
	protected void postNetMsg(int what,int arg1,int arg2,Object obj) {
		NetFactory fac=NetFactory.instance();
		Message msg=fac.obtainNetMsg();
		msg.what=what;
		msg.arg1=arg1;
		msg.arg2=arg2;
		msg.obj=obj;
		fac.postNetMsg(msg);
	}
}
