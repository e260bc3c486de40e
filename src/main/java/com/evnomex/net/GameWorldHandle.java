/*
 * Turns each complete packet from the game-world socket into an Android Message and posts it
 * through the NetFactory singleton. CompletePacket takes the header and body from the SocketPack.
 * It parses the first mLen body bytes into the protobuf type chosen by the header's command
 * number. It stores the command in arg1 and the parsed object in obj, and for most replies it
 * copies the reply's error-code number into arg2. It then clears that command's pending timeout on
 * the SOCKETID_GAMEWORLD socket and records an analytics event named after the command. A packet
 * that throws during these steps is dropped, while one with a null or empty body is still posted.
 */
package com.evnomex.net;

import android.os.Message;
import android.util.Log;

import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoLogin;
import com.evnomex.protocol.ProtoPlayer;

import dataeye.DataEye;

import java.io.ByteArrayInputStream;

/**
 * Overrides CompletePacket of CommonSocketHandle and holds no fields of its own, so everything it
 * touches lives in the NetFactory singleton and in the Message being built.
 */
public class GameWorldHandle extends CommonSocketHandle {

	/**
	 * Builds one Message per packet in a fixed order: obtain the message, pause, parse by command,
	 * clear the command's timeout, log the analytics event, post. An exception anywhere between
	 * parsing and the analytics call returns before the post, so no message for that packet is
	 * queued.
	 */
	@Override
	protected void CompletePacket(SocketPack pack) {
		
		// The same singleton hands out the Message here and takes it back in postNetMsg at the
		// end, so obtain and post are paired per packet except on the exception path.
		NetFactory nf = NetFactory.instance();
		Message msg = nf.obtainNetMsg();
		// Every message from this handler carries this same what value, so receivers must tell
		// packets apart by arg1, which holds the command number once a branch below has matched.
		msg.what = 61442;
		NetPackage.PACKAGE_HEADER nph = pack.getHeaderPacket();
		// The body array may be longer than the payload; only the header's mLen decides how many
		// bytes are parsed.
		byte[] body = pack.getBodyData();
		try {
			// Blocks the calling thread for 30 ms on every packet before any parsing, so this
			// thread handles a burst of packets no faster than about 33 per second (1000 / 30).
			Thread.sleep(30);
		} catch (InterruptedException e1) {
			// An interrupt only prints a trace and the packet is still processed; catching the
			// exception leaves the thread's interrupt flag cleared.
			e1.printStackTrace();
		}
		// A null or zero-length body skips parsing, timeout removal and the analytics event. The
		// message is still posted with what set, but with arg1, arg2 and obj left as obtainNetMsg
		// returned them.
		if ( ( body != null ) && ( body.length > 0 ) ) {
			// The stream covers body[0..mLen). For example, with a 120-byte body and mLen 100 the
			// parser sees only the first 100 bytes; if mLen exceeds the array,
			// ByteArrayInputStream clamps the end to the array length.
			ByteArrayInputStream in = new ByteArrayInputStream(body,0,pack.getHeaderPacket().mLen);
			try {
				// The header's command number alone drives the dispatch below; nothing inside the
				// body selects the branch.
				int cmdType = nph.mCmdType;

				// arg2 is logged before any branch sets it, so this line shows the value left in
				// the obtained message, not the reply's error code.
				Log.i("tengfei", "---CompletePacket: cmd:" + cmdType + "--bodylen:" + pack.getHeaderPacket().mLen + "--error:" + msg.arg2);

				// Nothing is parsed for these two commands. Only arg1 is set and obj is cleared,
				// and arg2 keeps its prior value.
				if ( ( cmdType == 3 ) || ( cmdType == 2612 ) ) {
					msg.arg1 = cmdType;
					msg.obj = null;
				} 
				
				else if ( ( cmdType == 2609 ) ) { //通用命令
					// A request-type message decoded from the server's packet; no error code is
					// read, so arg2 is not set in this branch.
					ProtoBasis.CommonReq obj = ProtoBasis.CommonReq.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;
				} 
				
				else if ( cmdType == 5 ) {
					// From here most reply branches follow one pattern: parse, store the command
					// in arg1, copy the protobuf error enum's numeric value into arg2, and hand
					// the parsed object over in obj.
					ProtoPlayer.KingdomInfoAnswer obj = ProtoPlayer.KingdomInfoAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 6 ) { //建筑信息
					ProtoPlayer.BuildingInfoAnswer obj = ProtoPlayer.BuildingInfoAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				}else if( cmdType == 44){
					ProtoPlayer.CityInfoAnswer obj = ProtoPlayer.CityInfoAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 7 ) { //角色信息
					ProtoPlayer.PlayerInfoAnswer obj = ProtoPlayer.PlayerInfoAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				}  else if ( cmdType == 17 ) { //角色信息
					// Commands 7 and 17 both deliver PlayerInfoAnswer, so a receiver can only tell
					// them apart through arg1.
					ProtoPlayer.PlayerInfoAnswer obj = ProtoPlayer.PlayerInfoAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 9 || cmdType == 8) { //升级
					ProtoPlayer.UpgradeAnswer obj = ProtoPlayer.UpgradeAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				}  else if ( cmdType == 10) { //建造
					ProtoPlayer.BuildAnswer obj = ProtoPlayer.BuildAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				}else if ( cmdType == 11) { //速升
					ProtoPlayer.SpeedupAnswer obj = ProtoPlayer.SpeedupAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 34 ) { //英雄招募回复
					ProtoPlayer.ActorCreationAnswer obj = ProtoPlayer.ActorCreationAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 37 ) { //获取地格信息回复
					ProtoPlayer.TilesAnswer obj = ProtoPlayer.TilesAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				}else if ( (cmdType == 39) || (cmdType == 68)  ) { //训练／招募
					// ActorListAnswer is shared by 39 and 68 here and by 67, 56, 57, 2022 and 2035
					// in later branches, so the receiver must switch on arg1 to know which request
					// it answers.
					ProtoPlayer.ActorListAnswer obj = ProtoPlayer.ActorListAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				}   else if ( cmdType == 38 ) {
					// The server-list reply is decoded with the login protocol's type even though
					// it arrives on the game-world socket.
					ProtoLogin.ServerListAnswer obj = ProtoLogin.ServerListAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} 
				
				
				else if ( cmdType == 42 || cmdType == 43 ) {
					ProtoPlayer.Explore obj = ProtoPlayer.Explore.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
					
					
				} 
				
				else if ( cmdType == 21 || cmdType == 23 || cmdType == 29
						|| cmdType == 28 || cmdType == 27 || cmdType == 46
						|| cmdType == 51 || cmdType == 2026 || cmdType == 2027 ) { //取消升级／建造
					// DelayTask is also decoded for 2012, 2010 and 2039 further down, and both
					// groups set the same three fields.
					ProtoPlayer.DelayTask obj = ProtoPlayer.DelayTask.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 45 || cmdType == 62 || cmdType == 70 
						|| cmdType == 71 ) { //道具请求回复
					// 45, 62, 70 and 71 all produce a GoodsAnswer that differs only in arg1.
					ProtoPlayer.GoodsAnswer obj = ProtoPlayer.GoodsAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
					
				}  else if ( cmdType == 49 || cmdType == 25 || cmdType == 26
						|| cmdType == 50 || cmdType == 12 || cmdType == 41
						|| cmdType == 53 || cmdType == 4 
						|| cmdType == 52 || cmdType == 60 || cmdType == 61 || cmdType == 59 
						|| cmdType == 69 || cmdType == 76 || cmdType == 2028 || cmdType == 2044
						|| cmdType == 2029 || cmdType == 810  || cmdType == 86
						|| cmdType == 77 || cmdType == 84
						|| cmdType == 33	
						|| cmdType == 78 || cmdType == 102 
						|| cmdType == 103 || cmdType == 2047
						|| cmdType == 2048 || cmdType == 2046 
						|| cmdType == 89 || cmdType == 91 ) { //玩家操作区
					// The widest group: every listed command is decoded as the generic
					// CommonAnswer. A command matched by no branch in the whole method leaves arg1
					// and obj as obtained, so a new command must be added to some branch before
					// receivers can see it.
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType; 
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 74 || cmdType == 73 || cmdType == 72
						|| cmdType == 82 ) { //变量数据
					ProtoPlayer.VarDatPackAnswer obj = ProtoPlayer.VarDatPackAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 31 ) { //排队队列
					ProtoPlayer.Queue obj = ProtoPlayer.Queue.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 19 ) { //获取侦查报告回复
					ProtoPlayer.ScoutReport obj = ProtoPlayer.ScoutReport.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 18 ) { //迁城回复
					ProtoPlayer.CapitalMoveAnswer obj = ProtoPlayer.CapitalMoveAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 805 ) { //聊天推送消息
					// Chat pushes read no error code, so arg2 is left unset. The same holds for
					// the 2500-2507 pushes, for 2610-2615, for most of the 8xx branches below (810
					// is decoded in the CommonAnswer group and does set it), and for several of
					// the separate ifs at the end.
					ProtoPlayer.ChatData obj = ProtoPlayer.ChatData.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;
				}  else if ( cmdType == 67 ) { //英雄列表
					// 67, 56 and 57 each have their own branch, but all three decode
					// ActorListAnswer and set the same fields.
					ProtoPlayer.ActorListAnswer obj = ProtoPlayer.ActorListAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				}else if ( cmdType == 56 ) { //英雄列表
					ProtoPlayer.ActorListAnswer obj = ProtoPlayer.ActorListAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if  (cmdType == 57 ) {//被加为好友
					ProtoPlayer.ActorListAnswer obj = ProtoPlayer.ActorListAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 54 ) { //账号注冊
					// 54 is handled exactly like the CommonAnswer group above; only its branch is
					// separate.
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;		
				} else if ( cmdType == 58) {//推送好友请求
					ProtoPlayer.ReplyMakeFriend obj = ProtoPlayer.ReplyMakeFriend.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;	
				} else if ( cmdType == 55 ) {//推送被解除好友
					ProtoPlayer.DissolveFriendship obj = ProtoPlayer.DissolveFriendship.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;	
				}  else if ( cmdType == 63 ) {//推送任务回复
					ProtoPlayer.Jobs obj = ProtoPlayer.Jobs.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;	
				}else if ( cmdType == 66 ) {//领取任务
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;	
				}	else if ( cmdType == 30 ) {//打开宝箱
					ProtoPlayer.OpenTreasureChestAnswer obj = ProtoPlayer.OpenTreasureChestAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;	
				} else if (cmdType == 14) {//获取排行榜 
					ProtoPlayer.RankInfoAnswer obj = ProtoPlayer.RankInfoAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;	
				} else if ( ( cmdType == 20 )	||  ( cmdType == 2032) || ( cmdType == 92)) {//玩家事件
					// 20, 2032 and 92 are further CommonAnswer commands outside the main group,
					// with arg2 taken from the reply.
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;			
				} else if ( cmdType == 15) { //获取战报列表
					ProtoPlayer.Maillist obj = ProtoPlayer.Maillist.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2500) { // 审核结果
					ProtoAlliance.PushAuditResult obj = ProtoAlliance.PushAuditResult.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 2501) { // 通用协议,具体功能查看type
					ProtoAlliance.PushPersonnelChange obj = ProtoAlliance.PushPersonnelChange.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 2504) { // 通用协议,具体功能查看type
					// 2504, 2505 and 2506 each decode the same Information type in separate
					// branches, so arg1 is the only thing that differs in the resulting message.
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 2505) { // 通用协议,具体功能查看type
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 2506) { // 通用协议,具体功能查看type
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 2507) { // 通用协议,具体功能查看type
					// RedAlertMsg is also decoded for 802 and 2611 below, again without arg2.
					ProtoPlayer.RedAlertMsg obj = ProtoPlayer.RedAlertMsg.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				}
				
				else if ( cmdType == 2000) { //加入联盟回复
					ProtoAlliance.AllianceAnswer obj = ProtoAlliance.AllianceAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2001) { //创建联盟回复
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2002) { //进出盟通知
					ProtoAlliance.AuditMember obj = ProtoAlliance.AuditMember.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2003) { //密码请求回复
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2011) { //邀请加盟回复
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2023) { //联盟升级回复
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 2004 || cmdType == 2005 || cmdType == 2006 || cmdType == 2013 ) {
					// 2004, 2005, 2006 and 2013 share one CommonAnswer branch.
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				}else if ( cmdType == 2022) {
					ProtoPlayer.ActorListAnswer obj = ProtoPlayer.ActorListAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				} else if ( cmdType == 2037) { 
					ProtoAlliance.AllianceItems obj = ProtoAlliance.AllianceItems.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2017 || cmdType == 2016 || cmdType == 2014) { 
					ProtoAlliance.DonateAnswer obj = ProtoAlliance.DonateAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2012 || cmdType == 2010 
						|| cmdType == 2039) { 
					ProtoPlayer.DelayTask obj = ProtoPlayer.DelayTask.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				}else if ( cmdType == 2036 ) { //联盟事件
					ProtoAlliance.AllianceEventsAnswer obj = ProtoAlliance.AllianceEventsAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2021 ) { //联盟退出回复
					// 2021 decodes the same AllianceAnswer type as 2000 earlier in the chain.
					ProtoAlliance.AllianceAnswer obj = ProtoAlliance.AllianceAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2031 ) { //注销联盟请求
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2030 ) { //联盟降级加速
					// Reuses the player-side SpeedupAnswer type of command 11 for this alliance
					// command.
					ProtoPlayer.SpeedupAnswer obj = ProtoPlayer.SpeedupAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2034 ) { //取消注销联盟
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2033 ) { //取消注销联盟请求回复
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2035 ) { //申请管理回复
					ProtoPlayer.ActorListAnswer obj = ProtoPlayer.ActorListAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2038 ) { //获取盟信息回复
					ProtoAlliance.AllianceListAnswer obj = ProtoAlliance.AllianceListAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2040 ) { //获取成员申请回复
					// 2038 and 2040 both yield AllianceListAnswer and differ only in arg1.
					ProtoAlliance.AllianceListAnswer obj = ProtoAlliance.AllianceListAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2041 ) { //获取联盟领地回复
					ProtoAlliance.Territories obj = ProtoAlliance.Territories.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2042 ) { //获取队列回复
					ProtoAlliance.AllianceQueue obj = ProtoAlliance.AllianceQueue.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2043 ) { //获取联盟变量数据
					ProtoAlliance.AllianceVarDatPack obj = ProtoAlliance.AllianceVarDatPack.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				}  
				
				else if ( cmdType == 815 ) { //行军回复
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 819 ) {//低于20级的领地集合点成功
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 811 ) { //提升等级
					ProtoPlayer.ParamForUpgradeLevel obj = ProtoPlayer.ParamForUpgradeLevel.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 818 ) { //更换爵位
					ProtoPlayer.ParamForNewPeerage obj = ProtoPlayer.ParamForNewPeerage.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 804 ) { //道具使用回复
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 822 ) { //道具使用结果
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 817 || cmdType == 2613 ) { //低于20级的侦查成功
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 816 ) { //低于20级的迁城返还
					// 816 and the 2614/2615 branch below all decode ParamForAllClear without
					// reading an error code.
					ProtoAlliance.ParamForAllClear obj = ProtoAlliance.ParamForAllClear.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 2614 ||
						cmdType == 2615 ) {
					ProtoAlliance.ParamForAllClear obj = ProtoAlliance.ParamForAllClear.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 87 ||
						cmdType == 2045 ) {
					// 87 and 2045 decode GetRedAlertMsgsAnswer and, unlike the RedAlertMsg
					// branches, do copy an error code into arg2.
					ProtoPlayer.GetRedAlertMsgsAnswer obj = ProtoPlayer.GetRedAlertMsgsAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;
				}else if ( cmdType == 802 ||
						cmdType == 2611 ) {
					ProtoPlayer.RedAlertMsg obj = ProtoPlayer.RedAlertMsg.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 2610) { //取消联盟解散
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 813) { //推送建筑pos
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} else if ( cmdType == 81) {
					// Command 81 decodes the same CityInfoAnswer as command 44.
					ProtoPlayer.CityInfoAnswer obj = ProtoPlayer.CityInfoAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 83) { //请求注销联盟
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 2024) { //请求注销盟回复
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} else if ( cmdType == 88) { //报到
					ProtoPlayer.IamHere obj = ProtoPlayer.IamHere.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				}  else if ( cmdType == 95) { //使用花费道具升级回复
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 100) { //活动数据
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 2049) {
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 96) { //领奖
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 97) { //兑换虫晶
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 807) { //获得商店列表,推送
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} if ( cmdType == 108) { //拉取道具列表
					ProtoPlayer.GetItems obj = ProtoPlayer.GetItems.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 104) { //使用道具影响
					ProtoPlayer.UseItemAns obj = ProtoPlayer.UseItemAns.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 107) { //获取未读信件
					// Command 107 reuses the Maillist type of command 15.
					ProtoPlayer.Maillist obj = ProtoPlayer.Maillist.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 106) { //某一信件已读
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 110) { //根据商品ID查询价格
					ProtoPlayer.CommodityIdAns obj = ProtoPlayer.CommodityIdAns.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 111) { //根据商品configNO查询商品
					ProtoPlayer.CommodityByCfgNoAns obj = ProtoPlayer.CommodityByCfgNoAns.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 109) {
					ProtoPlayer.NewcomerGuideInfoV2Answer obj = ProtoPlayer.NewcomerGuideInfoV2Answer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 112) {
					ProtoPlayer.ScenarioInfoAns obj = ProtoPlayer.ScenarioInfoAns.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 113) { //注册返回
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 114) { //续签回复
					ProtoPlayer.RenewVigorSchemeAns obj = ProtoPlayer.RenewVigorSchemeAns.parseFrom(in);
					msg.arg1 = cmdType;
					msg.arg2 = obj.getErrCode().getNumber();
					msg.obj = obj;					
				} if ( cmdType == 823) { //发送聊天信息
					ProtoPlayer.Information obj = ProtoPlayer.Information.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} if ( cmdType == 115) { //装备制作回复
					ProtoPlayer.EquipCraftAns obj = ProtoPlayer.EquipCraftAns.parseFrom(in);
					// 115 decodes an answer type, but this branch, like 116, 117 and 122 below,
					// sets no arg2.
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} if ( cmdType == 122) { //军事活动结束
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} if ( cmdType == 116) { //推送我的活动量
					ProtoPlayer.MyActivities obj = ProtoPlayer.MyActivities.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				} if ( cmdType == 117) { //经验升级
					ProtoBasis.CommonAnswer obj = ProtoBasis.CommonAnswer.parseFrom(in);
					msg.arg1 = cmdType;
					msg.obj = obj;					
				}

				// Clears the timeout registered for this command on the game-world socket, keyed
				// by arg1, which equals mCmdType for every recognised command. Because it runs
				// before the analytics call, the timeout is already cleared if that call throws.
				NetFactory.instance().getSocketFactory().getAsynSocket("SOCKETID_GAMEWORLD")
				.removeTimeout(msg.arg1);
				// Maps the raw command number to the generated eCommand enum, so the analytics
				// event string is "command " followed by that constant's name.
				ProtoBasis.eCommand command = ProtoBasis.eCommand.valueOf(nph.mCmdType);
				String s = command.toString();
				DataEye.onEvent("command " +s);
			} catch (Exception e) {
				// Catches exceptions from parseFrom and also from removeTimeout, the enum lookup
				// and DataEye, so a failure in those later steps also drops an already-parsed
				// packet; only the exception's message is logged.
				Log.i("tengfei", "CompletePacket: " + e.getMessage());
				// a packet that fails to parse is dropped without posting
				return;
			}finally {
				// Runs on the normal path and on the early return alike; close errors are ignored,
				// and closing a ByteArrayInputStream has no effect.
				if (in != null) {
					try {
						in.close();
						
						
					} catch (Exception e) {

					}
				}
			}
		
		}
		
		
		// Reached for successfully handled packets and for null or empty bodies alike; the filled
		// message goes back to NetFactory here.
		nf.postNetMsg(msg);
	}
}
