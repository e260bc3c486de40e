/*
 * Shows an alliance's event log on one screen, with three star-level tabs. A tab click or the
 * first start asks the server for events through NetBusiness and shows a waiting dialog. The reply
 * comes back through socketHandleMsg as this activity's socket listener, is stored, and is
 * rendered by initEventList. That method keeps only the events whose star matches the focused tab.
 * Each kept event becomes one row whose text is a config template, with bracketed placeholders
 * replaced by coloured HTML fragments built from the event's fields. The listener has to be
 * registered before a request is sent, and it is removed on close or back.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.AllianceEvents;
import com.evnomex.gameres.resconfig.AllianceEvents.EventInfos;
import com.evnomex.gameres.resconfig.UnionCityInfo.UcityInfo;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamLoseLand;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsBuyResFromMarket;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsCedeLand;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsDonateGold;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsExchange;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsExpel;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsOccupyLand;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsPromote;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsQuit;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsRetire;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsUpgrade;
import com.evnomex.protocol.ProtoAlliance.AllianceEvent.ParamsWelcomeNewMember;
import com.evnomex.protocol.ProtoAlliance.AllianceEventsAnswer;
import com.evnomex.protocol.ProtoAlliance.AllianceEventsReq;
import com.evnomex.protocol.ProtoBasis.Instruction;
import com.evnomex.protocol.ProtoBasis.ResAmount;
import com.evnomex.protocol.ProtoBasis.eAllianceAuthority;
import com.evnomex.protocol.ProtoBasis.eAllianceEventStar;
import com.evnomex.protocol.ProtoBasis.eAllianceTech;
import com.evnomex.protocol.ProtoBasis.eBattleArray;
import com.evnomex.protocol.ProtoBasis.eCommand;
import com.evnomex.protocol.ProtoBasis.eErrorCode;
import com.evnomex.protocol.ProtoBasis.eForcesBranch;
import com.evnomex.protocol.ProtoBasis.eResType;
import com.evnomex.protocol.ProtoPlayer.ForcesBranch;

import gameengine.utils.GmTools;

import java.util.List;

public class UnionEventActivity extends CommonActivity implements SocketMsgListener{

	/**
	 * These are the same RGB values as the two font colours written literally into the HTML
	 * fragments below: green for player and force names, orange for numbers, places and item
	 * names.
	 */
	public static final int COLOR_GREEN = 0x60ff00;
	public static final int COLOR_BROWN = 0xffae00;
	
	/**
	 * These are filled in by initViewContent and read by showButtonStatus, so that method must not
	 * run before the buttons are looked up.
	 */
	private Button btnThreeStar = null;
	private Button btnTwoStar = null;
	private Button btnOneStar = null;
	/**
	 * This is the container for event rows. initEventList empties and refills it on every
	 * successful reply.
	 */
	private LinearLayout linearLayout = null;

	
	/**
	 * Holds the last reply whose error code was OK; it stays null until the first one arrives.
	 * Each tab request replaces it, and rendering filters it again by the current focus.
	 */
	private AllianceEventsAnswer allianceEventsAnswer = null;
	/**
	 * The focused tab: 1, 2 or 3 for the one-, two- and three-star buttons. It starts at 3 to
	 * match the three-star request sent from onCreate. It is also the number that initEventList
	 * turns into the star enum.
	 */
	private int focusWhichEvent = 3;
	
	/**
	 * Turns the troop counts from a donation event into text inside a description. It is a
	 * non-static inner class, so getString resolves against the enclosing activity.
	 */
	public class CorpsShowInfo{
		/**
		 * Each troop type has a count placeholder and a name placeholder. Both are replaced in
		 * descString, and their text must match the tokens used in the configured templates.
		 */
		public String strFootmanNum = "[FootmanNum]";
		public String strFootman = "[Footman]";
		public int footmanNum = 0;
		
		public String strCavalryNum = "[CavalryNum]";
		public String strCavalry = "[Cavalry]";
		public int cavalryNum = 0;
		
		public String strArcherNum = "[ArcherNum]";
		public String strArcher = "[Archer]";
		public int archerNum = 0;
		
		public String strTankNum = "[TankNum]";
		public String strTank = "[Tank]";
		public int tankNum = 0;

		/**
		 * Starts as the template passed in, which may already have had some tokens replaced.
		 * setDescString rewrites it, and the caller reads it back after that.
		 */
		public String descString = null;

	    CorpsShowInfo(String desc)
	    {
	    	descString = desc;
	    }
	    
	    /**
	     * Copies each branch's number into the matching field. Types other than the four listed
	     * are ignored. If a type appears twice, the later entry wins, and a type that is absent
	     * keeps its initial 0.
	     */
	    public void setCorpsNum(List<ForcesBranch> forceList){
	    	for (int i=0; i<forceList.size(); i++){
	    		ForcesBranch force = forceList.get(i);
	    		if (force.getType() == eForcesBranch.FOOTMAN){
	    			footmanNum = force.getNumber();
	    		}else if (force.getType() == eForcesBranch.CAVALRY){
	    			cavalryNum = force.getNumber();
	    		}else if (force.getType() == eForcesBranch.ARCHER){
	    			archerNum = force.getNumber();
	    		}else if (force.getType() == eForcesBranch.TANK){
	    			tankNum = force.getNumber();
	    		}
	    	}
	    }
	    
	    /**
	     * For each troop type, a positive count puts " N " in orange into the count token and the
	     * localized type name into the name token. A count of zero or less removes both tokens.
	     * Call it once, after setCorpsNum, because it rewrites descString in place.
	     */
	    public void setDescString(){
	    	String strTemp;
	    	String strTemp1 = "";
	    	// Example: footmanNum 300 turns "[FootmanNum][Footman]" into "<font color = #ffae00>
	    	// 300 </font>" followed by the infantry label. With 0, both tokens vanish, so the
	    	// template loses that troop type entirely.
	    	if (footmanNum > 0){
	    		strTemp = " " + footmanNum + " ";
	    		String strTempStytle ="<font color = #ffae00>" + strTemp + "</font>";
	    		descString = descString.replace(strFootmanNum, strTempStytle);
	    		descString = descString.replace(strFootman, getString(R.string.infantry));
	    		
	    	}else{
	    		descString = descString.replace(strFootmanNum, strTemp1);
	    		descString = descString.replace(strFootman, strTemp1);
	    	}
	    	
	    	if (cavalryNum > 0){
	    		strTemp = " " + cavalryNum + " ";
	    		String strTempStytle ="<font color = #ffae00>" + strTemp + "</font>";
	    		descString = descString.replace(strCavalryNum, strTempStytle);
	    		descString = descString.replace(strCavalry, getString(R.string.cavalry));
	    	}else{
	    		descString = descString.replace(strCavalryNum, strTemp1);
	    		descString = descString.replace(strCavalry, strTemp1);
	    	}
	    	
	    	if (archerNum > 0){
	    		strTemp = " " + archerNum + " ";
	    		String strTempStytle ="<font color = #ffae00>" + strTemp + "</font>";
	    		descString = descString.replace(strArcherNum, strTempStytle);
	    		descString = descString.replace(strArcher, getString(R.string.bower));
	    	}else{
	    		descString = descString.replace(strArcherNum, strTemp1);
	    		descString = descString.replace(strArcher, strTemp1);
	    	}
	    	
	    	if (tankNum > 0){
	    		strTemp = " " + tankNum + " ";
	    		String strTempStytle ="<font color = #ffae00>" + strTemp + "</font>";
	    		descString = descString.replace(strTankNum, strTempStytle);
	    		descString = descString.replace(strTank, getString(R.string.chariot));
	    	}else{
	    		descString = descString.replace(strTankNum, strTemp1);
	    		descString = descString.replace(strTank, strTemp1);
	    	}
	    }
	}
	
	/**
	 * Does the same for resource amounts as CorpsShowInfo does for troops, over wood, iron, stone,
	 * grain and copper. It is used by the resource donation, alliance gift and two purchase
	 * events.
	 */
	public class ResShowInfo{
		/**
		 * Grain is filled from eResType.FOOD in setResNum. The token names do not have to match
		 * the enum names, only the template text.
		 */
		public String strWoodNum = "[WoodNum]";
		public String strWood = "[Wood]";
		public int woodNum = 0;
		
		public String strIronNum = "[IronNum]";
		public String strIron = "[Iron]";
		public int ironNum = 0;
		
		public String strStoneNum = "[StoneNum]";
		public String strStone = "[Stone]";
		public int stoneNum = 0;
		
		public String strGrainNum = "[GrainNum]";
		public String strGrain = "[Grain]";
		public int grainNum = 0;
		
		public String strCopperNum = "[CopperNum]";
		public String strCopper = "[Copper]";
		public int copperNum = 0;
		/**
		 * Holds the text that setDescString rewrites and that addEventItem passes to
		 * Html.fromHtml.
		 */
		public String descString = null;

	    ResShowInfo(String desc)
	    {
	    	descString = desc;
	    }
	    
	    /**
	     * Only the five listed resource types are copied. Any other type is ignored, and a
	     * repeated type keeps its last amount.
	     */
	    public void setResNum(List<ResAmount> resList){
	    	for (int i=0; i<resList.size(); i++){
	    		ResAmount resAmount = resList.get(i);
	    		if (resAmount.getType() == eResType.WOOD){
	    			woodNum = resAmount.getAmount();
	    		}else if (resAmount.getType() == eResType.IRON){
	    			ironNum = resAmount.getAmount();
	    		}else if (resAmount.getType() == eResType.STONE){
	    			stoneNum = resAmount.getAmount();
	    		}else if (resAmount.getType() == eResType.FOOD){
	    			grainNum = resAmount.getAmount();
	    		}else if (resAmount.getType() == eResType.COPPER){
	    			copperNum = resAmount.getAmount();
	    		}
	    	}
	    }
	    
	    /**
	     * The rules match CorpsShowInfo.setDescString. A positive amount becomes an orange " N "
	     * plus the localized label, and a zero or negative amount erases both tokens. Example:
	     * ironNum 2000 and stoneNum 0 give "<font color = #ffae00> 2000 </font>" plus the iron
	     * label, and nothing for stone.
	     */
	    public void setDescString(){
	    	String strTemp;
	    	String strTemp1 = "";
	    	if (woodNum > 0){
	    		strTemp = " " + woodNum + " ";
	    		String strTempStytle ="<font color = #ffae00>" + strTemp + "</font>";
	    		descString = descString.replace(strWoodNum, strTempStytle);
	    		descString = descString.replace(strWood, getString(R.string.woodlabel));
	    		
	    	}else{
	    		// The tokens are erased rather than left in place, so a resource that is absent
	    		// from the event leaves no bracketed text on screen.
	    		descString = descString.replace(strWoodNum, strTemp1);
	    		descString = descString.replace(strWood, strTemp1);
	    	}
	    	
	    	if (ironNum > 0){
	    		strTemp = " " + ironNum + " ";
	    		String strTempStytle ="<font color = #ffae00>" + strTemp + "</font>";
	    		descString = descString.replace(strIronNum, strTempStytle);
	    		descString = descString.replace(strIron, getString(R.string.t_ironmine));
	    	}else{
	    		descString = descString.replace(strIronNum, strTemp1);
	    		descString = descString.replace(strIron, strTemp1);
	    	}
	    	
	    	if (stoneNum > 0){
	    		strTemp = " " + stoneNum + " ";
	    		String strTempStytle ="<font color = #ffae00>" + strTemp + "</font>";
	    		descString = descString.replace(strStoneNum, strTempStytle);
	    		descString = descString.replace(strStone, getString(R.string.t_mineral));
	    	}else{
	    		descString = descString.replace(strStoneNum, strTemp1);
	    		descString = descString.replace(strStone, strTemp1);
	    	}
	    	
	    	if (grainNum > 0){
	    		strTemp = " " + grainNum + " ";
	    		String strTempStytle ="<font color = #ffae00>" + strTemp + "</font>";
	    		descString = descString.replace(strGrainNum, strTempStytle);
	    		descString = descString.replace(strGrain, getString(R.string.foodlabel));
	    	}else{
	    		descString = descString.replace(strGrainNum, strTemp1);
	    		descString = descString.replace(strGrain, strTemp1);
	    	}
	    	
	    	// "[CopperNum]" is also the token that the copper-purchase event fills with its cost
	    	// before this class runs. In that case this step finds no token and changes nothing.
	    	if (copperNum > 0){
	    		strTemp = " " + copperNum + " ";
	    		String strTempStytle ="<font color = #ffae00>" + strTemp + "</font>";
	    		descString = descString.replace(strCopperNum, strTempStytle);
	    		descString = descString.replace(strCopper, getString(R.string.copperCoin));
	    	}else{
	    		descString = descString.replace(strCopperNum, strTemp1);
	    		descString = descString.replace(strCopper, strTemp1);
	    	}
	    }
	}
	
	/**
	 * Passes every message to Handler's default handling without acting on it.
	 */
	public class MsgHandle extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	}
	
	/**
	 * Sets up the screen, wires the help, close and tab buttons, and sends the first three-star
	 * request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before the layout is set and before any listener is registered, so nothing needs
		// undoing when the game is not running.
		if (!GmGlobal.isGameStart) {
			finish();
			return;
		}
		// The layout must be set first. Every findViewById below, including those in
		// initViewContent, depends on it.
		this.setContentView(R.layout.layout_unionevent);
		
		Button btnHelp = (Button) findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnionEventActivity.this,
						HelpDocumentActivity.class);
				// Opens the help screen with request code 0. This screen stays underneath and
				// keeps its listener registration.
				UnionEventActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		// 关闭按钮
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses result code 0, the value of Activity.RESULT_CANCELED.
				UnionEventActivity.this.setResult(0, null);
				// Unregisters before finishing, so replies that arrive late are no longer routed
				// to a closing activity.
				NetBusiness.RemoveSocketListener(UnionEventActivity.this);
				UnionEventActivity.this.finish();
			}
		});
		
		// The buttons and list container must exist before a reply can arrive, because the reply
		// handler redraws them.
		initViewContent();
		
		// Registered before the request goes out so that its reply, or a failure or timeout,
		// reaches socketHandleMsg.
		NetBusiness.PutSokcetListener(this);
		// 发起消息
		AllianceEventsReq.Builder builder = AllianceEventsReq.newBuilder();
		Instruction.Builder cmd = Instruction.newBuilder();
		cmd.setCmd(eCommand.AL_GET_ALLIANCE_EVENTS);
		builder.setCmd(cmd);
		// The three-star level matches the initial focusWhichEvent of 3, so the first reply is
		// filtered under the tab that is highlighted.
		builder.setXstar(eAllianceEventStar.AES_THREE_STAR);
		
		NetBusiness.getAllianceEvents(builder.build());
		// The dialog stays up until getAllianceEventsResp dismisses it. That method also runs on
		// an error reply.
		showNetDialog(getString(R.string.dataRequesting));
		
	}
	
	/**
	 * Looks up the three tab buttons, gives them one shared click listener, highlights the focused
	 * one and caches the list container.
	 */
	public void initViewContent(){
		// One listener serves all three tabs and tells them apart by view id in onClick.
		eventTypeClick eventTypeListener = new eventTypeClick();
		btnThreeStar = (Button)findViewById(R.id.btn_threeStar);
		btnThreeStar.setOnClickListener(eventTypeListener);
		
		btnTwoStar = (Button)findViewById(R.id.btn_twoStar);
		btnTwoStar.setOnClickListener(eventTypeListener);
		
		btnOneStar = (Button)findViewById(R.id.btn_oneStar);
		btnOneStar.setOnClickListener(eventTypeListener);
		
		showButtonStatus();
		
		linearLayout = (LinearLayout)findViewById(R.id.ll_unionEvent);
	}
	
	/**
	 * Gives the focused tab its "_f" background and the other two their "_nf" backgrounds. A focus
	 * value outside 1 to 3 leaves all backgrounds unchanged.
	 */
	private void showButtonStatus(){
		if (focusWhichEvent ==1){
			btnOneStar.setBackgroundResource(R.drawable.u_event_one_f);
			btnTwoStar.setBackgroundResource(R.drawable.u_event_two_nf);
			btnThreeStar.setBackgroundResource(R.drawable.u_event_three_nf);
		}else if(focusWhichEvent ==2){
			btnTwoStar.setBackgroundResource(R.drawable.u_event_two_f);
			btnOneStar.setBackgroundResource(R.drawable.u_event_one_nf);
			btnThreeStar.setBackgroundResource(R.drawable.u_event_three_nf);
		}else if(focusWhichEvent ==3){
			btnThreeStar.setBackgroundResource(R.drawable.u_event_three_f);
			btnTwoStar.setBackgroundResource(R.drawable.u_event_two_nf);
			btnOneStar.setBackgroundResource(R.drawable.u_event_one_nf);
		}
	}
	
	/**
	 * Handles a tab click: sets the focus, sends a request for that star level and refreshes the
	 * highlight. The three branches differ only in the focus number and the star they send.
	 */
	public class eventTypeClick implements OnClickListener{

		@Override
		public void onClick(View v){
			
			if (v.getId() == R.id.btn_threeStar){
				// Focus changes at once, but the list still shows the old rows until the reply
				// arrives and initEventList filters with this new value.
				focusWhichEvent = 3;
				//连网
				AllianceEventsReq.Builder builder = AllianceEventsReq.newBuilder();
				Instruction.Builder cmd = Instruction.newBuilder();
				cmd.setCmd(eCommand.AL_GET_ALLIANCE_EVENTS);
				builder.setCmd(cmd);
				builder.setXstar(eAllianceEventStar.AES_THREE_STAR);
				
				// Each tab switch asks the server again rather than filtering the stored reply.
				NetBusiness.getAllianceEvents(builder.build());
				showNetDialog(getString(R.string.dataRequesting));
				
			}else if (v.getId() == R.id.btn_twoStar){
				focusWhichEvent = 2;
				AllianceEventsReq.Builder builder = AllianceEventsReq.newBuilder();
				Instruction.Builder cmd = Instruction.newBuilder();
				cmd.setCmd(eCommand.AL_GET_ALLIANCE_EVENTS);
				builder.setCmd(cmd);
				builder.setXstar(eAllianceEventStar.AES_TWO_STAR);
				
				NetBusiness.getAllianceEvents(builder.build());
				showNetDialog(getString(R.string.dataRequesting));
				
			}else if (v.getId() == R.id.btn_oneStar){
				focusWhichEvent = 1;
				AllianceEventsReq.Builder builder = AllianceEventsReq.newBuilder();
				Instruction.Builder cmd = Instruction.newBuilder();
				cmd.setCmd(eCommand.AL_GET_ALLIANCE_EVENTS);
				builder.setCmd(cmd);
				builder.setXstar(eAllianceEventStar.AES_ONE_STAR);
				
				NetBusiness.getAllianceEvents(builder.build());
				showNetDialog(getString(R.string.dataRequesting));
				
			}
			
			// Runs after whichever branch was taken, so the highlight moves before the server
			// answers. A click from an unrecognized id only repaints the current state.
			showButtonStatus();
		}
	}
	
	/**
	 * Rebuilds the list from the stored reply. It keeps only the events whose star equals the one
	 * numbered focusType.
	 */
	private void initEventList(int focusType){
		// Clearing first keeps repeated replies from stacking duplicate rows. When nothing has
		// been stored yet, the list is left empty.
		linearLayout.removeAllViews();
		if (allianceEventsAnswer != null){
			List<AllianceEvent> events = allianceEventsAnswer.getAllyEventsList();
			for (int i=0; i<events.size(); i++){
				AllianceEvent event = events.get(i);
				// The int is mapped to the protocol enum by its number. With a generated protobuf
				// enum, an unknown number gives null, which no event's star equals, so nothing is
				// shown.
				eAllianceEventStar eFocusType = eAllianceEventStar.valueOf(focusType);
				if (eFocusType == event.getXstar()){
					addEventItem(event);
				}
			}
		}
	}
	
	/**
	 * Builds one row for an event. The description template comes from the alliance-event config
	 * entry keyed by the event's cfgNo, and each known cfgNo fills its own set of tokens. Tokens a
	 * branch does not handle stay literally in the text, and an unknown cfgNo leaves the
	 * description view unset while the time is still shown.
	 */
	private void addEventItem(AllianceEvent event){
		LayoutInflater layoutInflater = getLayoutInflater();
		// Inflated with no parent, so the row takes its size from the container when it is added
		// at the end.
		View view = layoutInflater.inflate(R.layout.unionevent_item, null);
		TextView eventDesc = (TextView) view.findViewById(R.id.tv_eventDesc);
		
		AllianceEvents allianceEvent = ConfigRes.instance().getAllianceEvent(false);
		EventInfos eventInfos = allianceEvent.getAllianceEventInfos(event.getCfgNo());
		// Without a config entry or its text, the method returns without adding anything,
		// including the time, so the event does not appear at all.
		if (eventInfos != null){
			String descString = eventInfos.mDesc;
			if (descString != null){
				
				// Every branch follows the same pattern. Each value is padded with a space on both
				// sides, wrapped in a green font tag for names or an orange one for numbers and
				// places, and written into its token with String.replace, which replaces every
				// occurrence.
				if (event.getCfgNo() == 1){			//捐赠金币
					String strKey0 = "[Identity]";
					String strKey1 = "[Who]";
					String strKey2 = "[GoldNum]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					// A role without a string in getPlayerAuthorityDesc becomes an empty string,
					// so the token disappears instead of staying in the text.
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strPlayerName = " " + event.getWho() + " ";
					String strPlayerNameStyle = "<font color = #60ff00>"+strPlayerName+"</font>";
					descString = descString.replace(strKey1, strPlayerNameStyle);
					
					String strNum = " " + event.getParamsDonate().getHowMany() + " ";
					String strNumStyle = "<font color = #ffae00>"+strNum+"</font>";					
					descString = descString.replace(strKey2, strNumStyle);
					
					// Html.fromHtml turns the font tags into coloured spans. Plain text around the
					// tokens is shown as written.
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 2){	//军团升级
					String strKey0 = "[Identity]";
					String strKey1 = "[Leader]";
					String strKey2 = "[UnionLevel]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strPlayerName = " " + event.getWho() + " ";
					String strPlayerNameStyle = "<font color = #60ff00>"+strPlayerName+"</font>";
					descString = descString.replace(strKey1, strPlayerNameStyle);
					
					String strLevel = " " + event.getParamsUpgrade().getWhichLevel() + " ";
					String strLevelStyle = "<font color = #ffae00>"+strLevel+"</font>";					
					descString = descString.replace(strKey2, strLevelStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 3){	//占领领地
					String strKey1 = "[ForceName]";
					String strKey2 = "[ManorLevel]";
					String strKey3 = "[ManorName]";
					
					String strForceName = " " + event.getParamsOccupyLand().getLoser() + " ";
					String strForceNameStyle = "<font color = #60ff00>"+strForceName+"</font>";
					descString = descString.replace(strKey1, strForceNameStyle);					
					int manorId = event.getParamsOccupyLand().getWhere();
					UcityInfo ucityInfo = ConfigRes.instance().getUnionCityInfo(false).getUcityInfoById(manorId);
					// When the id has no config entry, "[ManorName]" and "[ManorLevel]" are left
					// as written in the displayed text.
					if (ucityInfo != null){
						String strManorName = " " + ucityInfo.mCityName + " ";
						String strManorNameStyle = "<font color = #ffae00>"+strManorName+"</font>";
						descString = descString.replace(strKey3, strManorNameStyle);
						
						String strManorLevel = " " + ucityInfo.mLevel + " ";
						String strManorLevelStyle = "<font color = #ffae00>"+strManorLevel+"</font>";
						descString = descString.replace(strKey2, strManorLevelStyle);
					}

					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 4){	//丧失领地
					String strKey1 = "[ForceName]";
					String strKey2 = "[ManorLevel]";
					String strKey3 = "[ManorName]";
					
					// The force named here is the conqueror, not the loser used by the occupation
					// branch above.
					String strForceName = " " + event.getParamsLoseLand().getConqueror() + " ";
					String strForceNameStyle = "<font color = #60ff00>"+strForceName+"</font>";
					descString = descString.replace(strKey1, strForceNameStyle);					
					int manorId = event.getParamsLoseLand().getWhere();
					UcityInfo ucityInfo = ConfigRes.instance().getUnionCityInfo(false).getUcityInfoById(manorId);
					if (ucityInfo != null){
						String strManorName = " " + ucityInfo.mCityName + " ";
						String strManorNameStyle = "<font color = #ffae00>"+strManorName+"</font>";
						descString = descString.replace(strKey3, strManorNameStyle);
						
						String strManorLevel = " " + ucityInfo.mLevel + " ";
						String strManorLevelStyle = "<font color = #ffae00>"+strManorLevel+"</font>";
						descString = descString.replace(strKey2, strManorLevelStyle);
					}
					
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 5){	//割让领地
					// Ceding fills the role and leader tokens from the event itself, and the place
					// from the cede parameters.
					String strKey0 = "[Identity]";
					String strKey1 = "[Leader]";
					String strKey2 = "[ManorLevel]";
					String strKey3 = "[ManorName]";

					eAllianceAuthority eAuthority = event.getAllyAuth();//权限
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strName = " " + event.getWho() + " ";
					String strNameStyle = "<font color = #60ff00>"+strName+"</font>";
					descString = descString.replace(strKey1, strNameStyle);
					
					int manorId = event.getParamsCedeLand().getWhere();
					UcityInfo ucityInfo = ConfigRes.instance().getUnionCityInfo(false).getUcityInfoById(manorId);
					if (ucityInfo != null){
						String strManorName = " " + ucityInfo.mCityName + " ";
						String strManorNameStyle = "<font color = #ffae00>"+strManorName+"</font>";
						descString = descString.replace(strKey3, strManorNameStyle);
						
						String strManorLevel = " " + ucityInfo.mLevel + " ";
						String strManorLevelStyle = "<font color = #ffae00>"+strManorLevel+"</font>";
						descString = descString.replace(strKey2, strManorLevelStyle);
					}
					
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 6){	//捐赠资源
					// The role and name are filled here. ResShowInfo then fills or erases the five
					// resource token pairs in the same string.
					String strKey0 = "[Identity]";
					String strKey1 = "[Who]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strWho = " " + event.getWho() + " ";
					String strWhoStyle = "<font color = #60ff00>"+strWho+"</font>";
					descString = descString.replace(strKey1, strWhoStyle);
					
					List<ResAmount>resList = event.getParamsDonateRes().getResAmountList();
					// ResShowInfo receives the partly filled text, and its descString is displayed
					// instead of the local copy.
					ResShowInfo resShowInfo = new ResShowInfo(descString);
					resShowInfo.setResNum(resList);
					resShowInfo.setDescString();
					eventDesc.setText(Html.fromHtml(resShowInfo.descString));
				}else if (event.getCfgNo() == 7){	//捐赠兵力
					String strKey0 = "[Identity]";
					String strKey1 = "[Who]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strWho = " " + event.getWho() + " ";
					String strWhoStyle = "<font color = #60ff00>"+strWho+"</font>";
					descString = descString.replace(strKey1, strWhoStyle);
					
					List<ForcesBranch> forceList = event.getParamsDonateCorps().getForceList();
					// Troop donations use CorpsShowInfo in the same way, which erases troop types
					// whose count is zero.
					CorpsShowInfo corpsShowInfo = new CorpsShowInfo(descString);
					corpsShowInfo.setCorpsNum(forceList);
					corpsShowInfo.setDescString();
					eventDesc.setText(Html.fromHtml(corpsShowInfo.descString));
				}else if (event.getCfgNo() == 8){	//捐赠铜钱
					String strKey0 = "[Identity]";
					String strKey1 = "[Who]";
					String strKey2 = "[CopperNum]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strPlayerName = " " + event.getWho() + " ";
					String strPlayerNameStyle = "<font color = #60ff00>"+strPlayerName+"</font>";
					descString = descString.replace(strKey1, strPlayerNameStyle);
					
					// The copper amount fills "[CopperNum]" directly here. No ResShowInfo runs, so
					// no other resource tokens are touched.
					String strNum = " " + event.getParamsCopper().getHowMany() + " ";
					String strNumStyle = "<font color = #ffae00>"+strNum+"</font>";					
					descString = descString.replace(strKey2, strNumStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 9){	//军团赠与
					String strKey0 = "[Identity]";
					String strKey1 = "[Who]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strWho = " " + event.getWho() + " ";
					String strWhoStyle = "<font color = #60ff00>"+strWho+"</font>";
					descString = descString.replace(strKey1, strWhoStyle);
					
					// Alliance gifts reuse the resource formatting on the gift's resource list.
					List<ResAmount>resList = event.getParamsAllianceGift().getResAmountList();
					ResShowInfo resShowInfo = new ResShowInfo(descString);
					resShowInfo.setResNum(resList);
					resShowInfo.setDescString();
					eventDesc.setText(Html.fromHtml(resShowInfo.descString));
				}else if (event.getCfgNo() == 10){	//购买资源
					String strKey0 = "[Identity]";
					String strKey1 = "[Leader]";
					String strKey2 = "[GoldNum]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strWho = " " + event.getWho() + " ";
					String strWhoStyle = "<font color = #60ff00>"+strWho+"</font>";
					descString = descString.replace(strKey1, strWhoStyle);
					
					// Here "[GoldNum]" holds the purchase cost, and the resource list bought is
					// formatted after it.
					String strGoldNum = " " + event.getParamsBuyResFromSysShop().getCost() + " ";
					String strGoldNumStyle = "<font color = #ffae00>"+strGoldNum+"</font>";
					descString = descString.replace(strKey2, strGoldNumStyle);
					
					List<ResAmount>resList = event.getParamsBuyResFromSysShop().getResList();
					ResShowInfo resShowInfo = new ResShowInfo(descString);
					resShowInfo.setResNum(resList);
					resShowInfo.setDescString();
					eventDesc.setText(Html.fromHtml(resShowInfo.descString));
				}else if (event.getCfgNo() == 11){	//购买资源
					String strKey0 = "[Identity]";
					String strKey1 = "[Leader]";
					String strKey2 = "[CopperNum]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strWho = " " + event.getWho() + " ";
					String strWhoStyle = "<font color = #60ff00>"+strWho+"</font>";
					descString = descString.replace(strKey1, strWhoStyle);
					
					// This replacement has to happen before ResShowInfo runs. "[CopperNum]" is
					// also ResShowInfo's copper token, so the cost takes it first. If the order
					// were reversed, a copper amount from the list would fill it, or an absent
					// copper amount would erase it.
					String strCopperNum = " " + event.getParamsBuyResFromMarket().getCost() + " ";
					String strCopperNumStyle = "<font color = #ffae00>"+strCopperNum+"</font>";
					descString = descString.replace(strKey2, strCopperNumStyle);
					
					List<ResAmount>resList = event.getParamsBuyResFromMarket().getResList();
					ResShowInfo resShowInfo = new ResShowInfo(descString);
					resShowInfo.setResNum(resList);
					resShowInfo.setDescString();
					eventDesc.setText(Html.fromHtml(resShowInfo.descString));
				}else if(event.getCfgNo() == 12){		//加速训练
					String strKey0 = "[Identity]";
					String strKey1 = "[Leader]";
					String strKey2 = "[GoldNum]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strPlayerName = " " + event.getWho() + " ";
					String strPlayerNameStyle = "<font color = #60ff00>"+strPlayerName+"</font>";					
					descString = descString.replace(strKey1, strPlayerNameStyle);
					
					// Speeding up training shows only its cost, placed into "[GoldNum]".
					String strGoldNum = " " + event.getParamsSpeedupTrainning().getCost() + " ";
					String strGoldNumStyle = "<font color = #ffae00>"+strGoldNum+"</font>";					
					descString = descString.replace(strKey2, strGoldNumStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if(event.getCfgNo() == 13){		//召回军队
					String strKey0 = "[Identity]";
					String strKey1 = "[Leader]";
					String strKey2 = "[GoldNum]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strPlayerName = " " + event.getWho() + " ";
					String strPlayerNameStyle = "<font color = #60ff00>"+strPlayerName+"</font>";
					descString = descString.replace(strKey1, strPlayerNameStyle);
					
					// Recalling troops uses the same role, leader and cost pattern as the training
					// branch above.
					String strGoldNum = " " + event.getParamsRecallCorps().getCost() + " ";
					String strGoldNumStyle = "<font color = #ffae00>"+strGoldNum+"</font>";
					descString = descString.replace(strKey2, strGoldNumStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 14){	//科技升级
					String strKey0 = "[Identity]";
					String strKey1 = "[Leader]";
					String strKey2 = "[TechName]";
					String strKey3 = "[TechLevel]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strPlayerName = " " + event.getWho() + " ";
					String strPlayerNameStyle = "<font color = #60ff00>"+strPlayerName+"</font>";					
					descString = descString.replace(strKey1, strPlayerNameStyle);
					
					// The tech enum is turned into a localized name by getTechName. An unlisted
					// tech shows as just the padding spaces inside the font tag.
					eAllianceTech eTech = event.getParamsUpgradeTech().getTech();
					String strTechName = " "+ getTechName(eTech) + " ";
					String strTechNameStyle = "<font color = #ffae00>"+strTechName+"</font>";
					descString = descString.replace(strKey2, strTechNameStyle);

					String strTechLevel = " " + event.getParamsUpgradeTech().getWhichLevel() + " ";
					String strTechLevelStyle = "<font color = #ffae00>"+strTechLevel+"</font>";
					descString = descString.replace(strKey3, strTechLevelStyle);
					
					eventDesc.setText(Html.fromHtml(descString));					
				}else if (event.getCfgNo() == 15){	//阵法升级
					String strKey0 = "[Identity]";
					String strKey1 = "[Leader]";
					String strKey2 = "[BattleArrayName]";
					String strKey3 = "[BattleArrayLevel]";
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					String strPlayerName = " " + event.getWho() + " ";
					String strPlayerNameStyle = "<font color = #60ff00>"+strPlayerName+"</font>";					
					descString = descString.replace(strKey1, strPlayerNameStyle);

					eBattleArray eBattle = event.getParamsUpgradeBattleArray().getBattleArray();
					String strBattleName = " " + getBattleName(eBattle) + " ";
					String strBattleNameStyle = "<font color = #ffae00>"+strBattleName+"</font>";
					descString = descString.replace(strKey2, strBattleNameStyle);

					// The level is shown as a word from getBattleLevelDesc, not as a number. For
					// example, 2 becomes the "skillful" string.
					int battleLevel = event.getParamsUpgradeBattleArray().getWhichLevel();
					String strBattleLevel = " " + getBattleLevelDesc(battleLevel) + " ";
					String strBattleLevelStyle = "<font color = #ffae00>"+strBattleLevel+"</font>";
					descString = descString.replace(strKey3, strBattleLevelStyle);
					
					eventDesc.setText(Html.fromHtml(descString));							
				}else if (event.getCfgNo() == 16){	//迎接新成员
					String strKey1 = "[Who]";
					
					// Only the new member's name is filled. This event takes no role token.
					String strPlayerName = " " + event.getParamsWelcomeNewMember().getNewGuy() + " ";
					String strPlayerNameStyle = "<font color = #60ff00>"+strPlayerName+"</font>";
					descString = descString.replace(strKey1, strPlayerNameStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 17){	//开除成员
					String strKey0 = "[Identity]";
					String strKey1 = "[Leader]";
					String strKey2 = "[Who]";
					
					
					eAllianceAuthority eAuthority = event.getAllyAuth();
					descString = descString.replace(strKey0, getPlayerAuthorityDesc(eAuthority));
					
					// Both the expelling and the expelled player are shown in green. The role
					// token describes the expeller's event authority.
					String strLeader = " " + event.getParamsExpel().getExpeller() + " ";
					String strLeaderStyle = "<font color = #60ff00>"+strLeader+"</font>";
					descString = descString.replace(strKey1, strLeaderStyle);
					
					String strWho = " " + event.getParamsExpel().getExpellee() + " ";
					String strWhoStyle = "<font color = #60ff00>"+strWho+"</font>";
					descString = descString.replace(strKey2, strWhoStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 18){	//成员撤出
					String strKey1 = "[Who]";
					
					// The quitting player's name comes from the quit parameters, not from the
					// event's own who field.
					String strPlayerName = " " + event.getParamsQuit().getWho() + " ";
					String strPlayerNameStyle = "<font color = #60ff00>"+strPlayerName+"</font>";
					descString = descString.replace(strKey1, strPlayerNameStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 19){	//升迁成员
					String strKey1 = "[Who]";
					String strKey2 = "[Leader]";
					
					// "[Who]" is the promoted player and "[Leader]" is the commander who promoted
					// them.
					String strWho = " " + event.getParamsPromote().getLuckyGuy() + " ";
					String strWhoStyle = "<font color = #60ff00>"+strWho+"</font>";
					descString = descString.replace(strKey1, strWhoStyle);
					
					String strLeader = " " + event.getParamsPromote().getCommander() + " ";
					String strLeaderStyle = "<font color = #60ff00>"+strLeader+"</font>";
					descString = descString.replace(strKey2, strLeaderStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 20){	//成员卸任
					String strKey1 = "[Who]";
					String strKey2 = "[Leader]";
					
					// "[Who]" is the player stepping down and "[Leader]" is the commander in that
					// event.
					String strWho = " " + event.getParamsRetire().getRetiree() + " ";
					String strWhoStyle = "<font color = #60ff00>"+strWho+"</font>";
					descString = descString.replace(strKey1, strWhoStyle);
					
					String strLeader = " " + event.getParamsRetire().getCommander() + " ";
					String strLeaderStyle = "<font color = #60ff00>"+strLeader+"</font>";
					descString = descString.replace(strKey2, strLeaderStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}else if (event.getCfgNo() == 21){	//兑换物品
					String strKey1 = "[Who]";
					String strKey2 = "[ContribNum]";
					String strKey3 = "[GoodsName]";
					String strKey4 = "[GoodsNum]";
					
					String strWho = " " + event.getParamsExchange().getCommander() + " ";
					String strWhoStyle = "<font color = #60ff00>"+strWho+"</font>";
					descString = descString.replace(strKey1, strWhoStyle);
					
					// The contribution spent, the item name and its quantity are all shown in
					// orange.
					String strContribNum = " " + event.getParamsExchange().getConsumedContribValue() + " ";
					String strContribNumStyle = "<font color = #ffae00>"+strContribNum+"</font>";
					descString = descString.replace(strKey2, strContribNumStyle);
					
					String strGoodsName = " " + event.getParamsExchange().getWhat() + " ";
					String strGoodsNameStyle = "<font color = #ffae00>"+strGoodsName+"</font>";
					descString = descString.replace(strKey3, strGoodsNameStyle);
					
					String strGoodsNum = " " + event.getParamsExchange().getAmount() + " ";
					String strGoodsNumStyle = "<font color = #ffae00>"+strGoodsNum+"</font>";
					descString = descString.replace(strKey4, strGoodsNumStyle);
					
					eventDesc.setText(Html.fromHtml(descString));
				}
				
				// Every event that had a config entry gets its timestamp, formatted down to
				// seconds by GmTools.date2String.
				TextView timeView = (TextView) view.findViewById(R.id.tv_eventTime);
				String eventTime = GmTools.date2String(event.getTime(), "yyyy-MM-dd HH:mm:ss");
				timeView.setText(eventTime);
				
				// Rows are added in the order the server listed the events.
				linearLayout.addView(view);
			}
		}
	}
	
	/**
	 * Maps the three alliance roles to localized titles. Any other value returns an empty string,
	 * which removes the "[Identity]" token.
	 */
	private String getPlayerAuthorityDesc(eAllianceAuthority eAuthority){
		String playerAuthorityDesc = "";
		switch(eAuthority){
			case AA_MEMBER:
				playerAuthorityDesc = getString(R.string.ptMember);
				break;
			case AA_ASSISTANT:
				playerAuthorityDesc = getString(R.string.ptViceLeader);
				break;
			case AA_CHIEFTAIN:
				playerAuthorityDesc = getString(R.string.ptLeader);
				break;
			default:
				break;
		}
		return playerAuthorityDesc;
	}
	
	/**
	 * Maps each alliance tech to its localized name. Techs not listed return an empty string.
	 */
	private String getTechName(eAllianceTech eTech){
		String techNameString = "";
		switch(eTech){
			case AT_ADV_LUMBER:
				techNameString = getString(R.string.highLumber);
				break;
			case AT_ADV_EXCAVATION:
				techNameString = getString(R.string.highDig);
				break;
			case AT_ADV_IMPLANTATION:
				techNameString = getString(R.string.highPlant);
				break;
			case AT_ADV_METALLURGY:
				techNameString = getString(R.string.highSmelt);
				break;
			case AT_ADV_TRAINING:
				techNameString = getString(R.string.highTrain);
				break;
			case AT_GURUOJINTANG:
				techNameString = getString(R.string.guruojintang);
				break;
			case AT_GONGQIBUBEI:
				techNameString = getString(R.string.gongjibubei);
				break;
			case AT_KUAIMAJIABIAN:
				techNameString = getString(R.string.kuaimajiabian);
				break;
			case AT_MIAOSHOUHUICHUN:
				techNameString = getString(R.string.miaoshouhuichun);
				break;
			case AT_MARKSMANSHIP:
				techNameString = getString(R.string.baibuchuanyang);
				break;
			default:
				break;
		}	
		return techNameString;
	}
	
	/**
	 * Maps each battle formation to its localized name. Formations not listed return an empty
	 * string.
	 */
	private String getBattleName(eBattleArray eBattle){
		String battleNameString = "";
		switch(eBattle){
		case BA_FENGSHI:
			battleNameString = getString(R.string.methodArrows);
			break;
		case BA_BAGUA:
			battleNameString = getString(R.string.methodTrigrams);
			break;
		case BA_CHANGSHE:
			battleNameString = getString(R.string.methodSnake);
			break;
		case BA_YULIN:
			battleNameString = getString(R.string.methodFish);
			break;
		case BA_ZHUIXING:
			battleNameString = getString(R.string.methodCone);
			break;
		default:
			break;
		}
		return battleNameString;
	} 
	
	/**
	 * Levels 0 to 3 map to the unlearned, primary, skillful and master strings. Any other level
	 * returns an empty string.
	 */
	private String getBattleLevelDesc(int battleLevel){
		String battleLevelString = "";
		switch(battleLevel){
		case 0:
			battleLevelString = getString(R.string.unlearn);
			break;
		case 1:
			battleLevelString = getString(R.string.primary);
			break;
		case 2:
			battleLevelString = getString(R.string.skillful);
			break;
		case 3:
			battleLevelString = getString(R.string.master);
			break;
		default:
			break;
		}
		return battleLevelString;
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	// 处理网络消息
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Handles only messages whose arg1 is 2036. For the three message kinds, it calls
		// netSendFail, getAllianceEventsResp or netTimeout. The return value reports whether this
		// screen handled the message, and other messages return false.
		boolean bRet = false;
		switch (msg.what) {
		case 61441:
			// The failure path runs only when arg2 is non-zero. With arg2 at 0, the message is
			// ignored and reported as unhandled.
			if (msg.arg2 != 0)
			{
				if (2036 == msg.arg1) {
					bRet = netSendFail();
				}
			}
			break;
		case 61442:
			if (2036 == msg.arg1) {
				// This is marked handled even if the reply was an error, because
				// getAllianceEventsResp has already shown the error dialog.
				getAllianceEventsResp((AllianceEventsAnswer) msg.obj);
				bRet = true;
			} else {
				// A reply of this kind with any other arg1 goes to unionActivityExit and is
				// reported as unhandled.
				unionActivityExit(msg);
			}
			break;
		case 61446:
			if (2036 == msg.arg1) {
				// The return value of netTimeout becomes the handled flag.
				bRet = netTimeout();
			}
			break;
		}
		return bRet;
	}
	
	// 获取军团事件反馈
	private boolean getAllianceEventsResp(AllianceEventsAnswer answer) {
		// Stores a successful reply and redraws the list for the current focus. It returns true
		// only in that case.
		boolean bRet = false;
		// The waiting dialog is dismissed before the checks, so it closes on success, on an error
		// code and on a null answer.
		cancelNetDialog();
		// An error reply leaves the previous answer and its rows in place and shows the numeric
		// error code. A null answer does nothing beyond dismissing the dialog.
		if (answer != null && eErrorCode.OK == answer.getErrCode()) {
			//更新数据区
			allianceEventsAnswer = answer;
			// Filters by the current focus, not by the star that was requested, so a reply that
			// arrives after a tab switch is shown under the newly focused tab.
			initEventList(focusWhichEvent);	//初始化数据
			bRet = true;
		} else if (answer != null) {
			// 错误处理
			showErrorDialog(answer.getErrCode().getNumber());
		}
		return bRet;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back unregisters the listener and sets the cancelled result the same way the close
		// button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			this.setResult(0, null);
			finish();
		}

		// The key event is still passed to the superclass after finish, so its default handling
		// also runs.
		return super.onKeyDown(keyCode, event);
	}
	
	private void forTest(){
		AllianceEventsAnswer.Builder answerBuilder = AllianceEventsAnswer.newBuilder();
		for (int i= 1; i< 21;i++){			
			AllianceEvent.Builder allianceEvent = AllianceEvent.newBuilder();
			allianceEvent.setCfgNo(i);
			allianceEvent.setTime(System.currentTimeMillis());
			allianceEvent.setWho("一个小样"+i);
			if (i == 1){
				allianceEvent.setXstar(eAllianceEventStar.AES_THREE_STAR);
				AllianceEvent.ParamsDonateGold.Builder paramsBuilder = ParamsDonateGold.newBuilder();
				paramsBuilder.setHowMany(100);
				allianceEvent.setParamsDonate(paramsBuilder.build());
			}else if (i==2){
				allianceEvent.setXstar(eAllianceEventStar.AES_THREE_STAR);
				AllianceEvent.ParamsUpgrade.Builder paramsBuilder = ParamsUpgrade.newBuilder();
				paramsBuilder.setWhichLevel(3);
				allianceEvent.setParamsUpgrade(paramsBuilder.build());
			}else if(i == 3){
				allianceEvent.setXstar(eAllianceEventStar.AES_THREE_STAR);
				AllianceEvent.ParamsOccupyLand.Builder paramsBuilder = ParamsOccupyLand.newBuilder();
				paramsBuilder.setLoser("我哥是你爸");
				paramsBuilder.setWhere(8);
				allianceEvent.setParamsOccupyLand(paramsBuilder.build());
			}else if(i == 4){
				allianceEvent.setXstar(eAllianceEventStar.AES_THREE_STAR);
				AllianceEvent.ParamLoseLand.Builder paramsBuilder = ParamLoseLand.newBuilder();
				paramsBuilder.setWhere(3);
				allianceEvent.setParamsLoseLand(paramsBuilder.build());
			}else if (i == 5){
				allianceEvent.setXstar(eAllianceEventStar.AES_THREE_STAR);
				AllianceEvent.ParamsCedeLand.Builder paramsBuilder = ParamsCedeLand.newBuilder();
				paramsBuilder.setWhere(28);
				allianceEvent.setParamsCedeLand(paramsBuilder.build());
			}else if (i == 6){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
			}else if (i == 7){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
			}else if (i == 8){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
			}else if (i == 9){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
			}else if (i == 10){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
			}else if (i == 11){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
				AllianceEvent.ParamsBuyResFromMarket.Builder buyBuilder = ParamsBuyResFromMarket.newBuilder();
				ResAmount.Builder resAmount = ResAmount.newBuilder();
				resAmount.setAmount(12000);
				resAmount.setType(eResType.WOOD);
				resAmount = ResAmount.newBuilder();
				resAmount.setAmount(2000);
				resAmount.setType(eResType.IRON);
				buyBuilder.addRes(resAmount.build());
				resAmount = ResAmount.newBuilder();
				resAmount.setAmount(99);
				resAmount.setType(eResType.STONE);
				buyBuilder.addRes(resAmount.build());
				resAmount = ResAmount.newBuilder();
				resAmount.setAmount(4512789);
				resAmount.setType(eResType.FOOD);
				buyBuilder.addRes(resAmount.build());
				allianceEvent.setParamsBuyResFromMarket(buyBuilder.build());
			}else if (i==12){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
			}else if (i==13){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
			}else if (i==14){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
			}else if (i==15){
				allianceEvent.setXstar(eAllianceEventStar.AES_TWO_STAR);
			}else if (i==16){
				allianceEvent.setXstar(eAllianceEventStar.AES_ONE_STAR);
				AllianceEvent.ParamsWelcomeNewMember.Builder newBuilder = ParamsWelcomeNewMember.newBuilder();
				newBuilder.setNewGuy("屌丝");
				allianceEvent.setParamsWelcomeNewMember(newBuilder.build());
			}else if (i==17){
				allianceEvent.setXstar(eAllianceEventStar.AES_ONE_STAR);
				AllianceEvent.ParamsExpel.Builder expelBuilder = ParamsExpel.newBuilder();
				expelBuilder.setExpeller("我是盟主");
				expelBuilder.setExpellee("赶的就是你");
				allianceEvent.setParamsExpel(expelBuilder.build());
			}else if (i==18){
				allianceEvent.setXstar(eAllianceEventStar.AES_ONE_STAR);
				AllianceEvent.ParamsQuit.Builder newBuilder = ParamsQuit.newBuilder();
				newBuilder.setWho("屌丝");
				allianceEvent.setParamsQuit(newBuilder.build());
			}else if (i==19){
				allianceEvent.setXstar(eAllianceEventStar.AES_ONE_STAR);
				AllianceEvent.ParamsPromote.Builder expelBuilder = ParamsPromote.newBuilder();
				expelBuilder.setCommander("我是盟主");
				expelBuilder.setLuckyGuy("幸运小子");
				allianceEvent.setParamsPromote(expelBuilder.build());
			}else if(i==20){
				allianceEvent.setXstar(eAllianceEventStar.AES_ONE_STAR);
				AllianceEvent.ParamsRetire.Builder expelBuilder = ParamsRetire.newBuilder();
				expelBuilder.setCommander("我是盟主");
				expelBuilder.setRetiree("倒霉小子");
				allianceEvent.setParamsRetire(expelBuilder.build());
			}else if(i==21){
				allianceEvent.setXstar(eAllianceEventStar.AES_ONE_STAR);
				AllianceEvent.ParamsExchange.Builder expelBuilder = ParamsExchange.newBuilder();
				expelBuilder.setCommander("神马");
				expelBuilder.setWhat("含笑半步颠");
				expelBuilder.setAmount(100);
				expelBuilder.setConsumedContribValue(5000);
				allianceEvent.setParamsExchange(expelBuilder.build());
			}
			answerBuilder.addAllyEvents(allianceEvent.build());
		}
		allianceEventsAnswer = answerBuilder.build();
	}
}
