/*
 * Shows the details of one alliance and lets a player who is outside any alliance apply to join
 * it. onCreate chooses the data source from the "messagetype" extra. The value 5 asks the server
 * for the alliance by id and waits for the answer; any other value reads the alliance from the
 * shared union list held by GmCenter. In both cases initViewContent fills the views from the
 * gmUnion field. The activity registers itself as a socket listener so socketHandleMsg receives
 * the answers, send failures and timeouts for the info and join requests, and every exit path
 * removes the listener before finishing.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

public class UnionInfoActivity extends CommonActivity implements SocketMsgListener{

	private GmCenter gmCenter = GmCenter.instance();
	private Button btn_applyJoin = null;
	/**
	 * Defaults to 4, the same value as the intent default, and only 5 triggers a server fetch.
	 */
	private int messageType = 4;
	private long allianceId = 0;
	/**
	 * Starts as an empty object so the server path has something for setUnion to fill; the local
	 * path replaces it with the list entry, which may be null.
	 */
	private Union.GmUnion gmUnion = new Union.GmUnion();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// When the game has not started, the activity finishes before any layout is set or any
		// listener is registered.
		if(!GmGlobal.isGameStart)
		{
			//游戏未启动,退出当前的Activity
			finish();
		}
		else 
		{
			this.setContentView(R.layout.layout_unioninfo);
			
			Intent intent = getIntent();
			messageType = intent.getIntExtra("messagetype", 4);
			// UnionListActivity puts only "allianceid" in its intent, so activities it opens take
			// the local-list path with messageType 4.
			allianceId = intent.getLongExtra("allianceid", 0);
			
			Button btnHelp = (Button)this.findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(UnionInfoActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button)this.findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					//退出Union主Activity
					UnionInfoActivity.this.setResult(Activity.RESULT_CANCELED, null);
					//移除Socket事件监听
					NetBusiness.RemoveSocketListener(UnionInfoActivity.this);
					finish();
				}
			});
			
			btn_applyJoin = (Button)findViewById(R.id.btn_applyJoin);
			
			// The button is hidden early here because the views stay unfilled until the server
			// answers; initViewContent later applies the same authority rule again.
			if(5 == messageType)
			{
				Player.GmPlayer gmPlayer = gmCenter.getPlayer();
				//判断玩家的联盟权限
				if(gmPlayer.mUnionAuthority != 0)
				{
					//如果不是盟外人员，则不显示
					btn_applyJoin.setVisibility(View.GONE);
				}
				
				//获取联盟信息
				ProtoAlliance.GetAllianceInfo.Builder getAllianceInfo = ProtoAlliance.GetAllianceInfo.newBuilder();
				getAllianceInfo.setAllyId(allianceId);
				
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.AL_GET_ALLIANCE_INFO);
				getAllianceInfo.setCmd(cmd);
				
				NetBusiness.getAllianceInfo(getAllianceInfo.build());
				
				showNetDialog(getString(R.string.dataRequesting));				
			}
			else {
				// The list must still hold this alliance. If getUnionById finds nothing, the views
				// keep their layout defaults and no join listener is attached.
				Union.GmUnionList gmUnionList = gmCenter.getUnionList();
				gmUnion = gmUnionList.getUnionById(allianceId);
				
				if(null != gmUnion)
				{
					//初始化界面
					initViewContent();						
				}
			}
			
			//将Activity添加到NetBusiness的Socket消息监听队列中
			NetBusiness.PutSokcetListener(this);
		}
	}

	/**
	 * Sets up the join button from the player's authority and the member count, then copies the
	 * gmUnion fields into the text views, so gmUnion must be non-null here. For example, 50 of 50
	 * members keeps the button visible but greyed and without a listener, and paints the current
	 * count, the slash and the maximum red.
	 */
	public void initViewContent()
	{
		Player.GmPlayer gmPlayer = gmCenter.getPlayer();
		//判断玩家的联盟权限
		if(gmPlayer.mUnionAuthority == 0)
		{
			//如果是盟外人员，则显示
			btn_applyJoin.setVisibility(View.VISIBLE);		
			//判断当前人数和最大人员数
			if(gmUnion.mCurPeopleNum >= gmUnion.mMaxMembers)
			{
				// A full alliance gets no click listener, so tapping the greyed button does
				// nothing.
				btn_applyJoin.setFocusable(false);
				btn_applyJoin.setTextColor(0xFF868686);
				btn_applyJoin.setBackgroundResource(R.drawable.btn_com_nf);
			}
			else 
			{
				applyJoinClick applyJoinListener = new applyJoinClick();
				btn_applyJoin.setOnClickListener(applyJoinListener);
			}
		}
		else {
			btn_applyJoin.setVisibility(View.GONE);
		}
		
		TextView textView = null;
		
		//初始化联盟名称
		textView = (TextView)this.findViewById(R.id.tv_unionName);
		textView.setText(gmUnion.mName);
		//初始化联盟等级
		textView = (TextView)this.findViewById(R.id.tv_unionLevel);
		textView.setText(Integer.toString(gmUnion.mLevel));
		//初始化联盟排名
		textView = (TextView)this.findViewById(R.id.tv_unionRanking);
		textView.setText(Integer.toString(gmUnion.mRanking));		
		//初始化联盟成员数
		textView = (TextView)this.findViewById(R.id.tv_unionMemberCurNum);
		textView.setText(Integer.toString(gmUnion.mCurPeopleNum));
		
		if(gmUnion.mCurPeopleNum >= gmUnion.mMaxMembers)
		{
			textView.setTextColor(Color.RED);
		}
		
		textView = (TextView)this.findViewById(R.id.tv_slash);
		if(gmUnion.mCurPeopleNum >= gmUnion.mMaxMembers)
		{
			textView.setTextColor(Color.RED);
		}
		
		textView = (TextView)this.findViewById(R.id.tv_unionMemberMaxNum);
		textView.setText(Integer.toString(gmUnion.mMaxMembers));
		
		if(gmUnion.mCurPeopleNum >= gmUnion.mMaxMembers)
		{
			textView.setTextColor(Color.RED);
		}
		
		//初始化联盟领地名称
		textView = (TextView)this.findViewById(R.id.tv_unionDominion);
		textView.setText(gmUnion.mTerritoryName);		
		
		//初始化联盟族长名称
		textView = (TextView)this.findViewById(R.id.tv_unionLeader);
		textView.setText(gmUnion.mLeaderName);
		
		//初始化联盟宣言
		textView = (TextView)this.findViewById(R.id.tv_unionIntro);
		textView.setText(gmUnion.mIntro);	
	}
	
	/**
	 * Sends the join request for gmUnion.mId, which on the server path comes from the answer, and
	 * shows the waiting dialog until applyToJoinResp or a failure handler runs.
	 */
	public class applyJoinClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			ProtoAlliance.ApplyToJoin.Builder applyToJoin = ProtoAlliance.ApplyToJoin.newBuilder();
			applyToJoin.setAllianceId(gmUnion.mId);
			
			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.AL_APPLY_TO_JOIN);
			applyToJoin.setCmd(cmd);
			
			NetBusiness.applyToJoin(applyToJoin.build());
			
			UnionInfoActivity.this.showNetDialog(UnionInfoActivity.this.getString(R.string.dataRequesting));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	};
	
	public class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
		}
	}

	/**
	 * Returns true only when a message is consumed here: an answer for 2023 or 2021, or a send
	 * failure or timeout for those codes that the handler reports as handled. Answers carrying any
	 * other code are passed to unionActivityExit.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) 
	{
		boolean result = false;
		switch(msg.what)
		{
		case 61441:
			if(0 != msg.arg2)
			{
				//发送失败
				switch (msg.arg1) 
				{
				//申请加入联盟
				case 2023:
				//获取联盟信息
				case 2021:
					result = netSendFail();
					break;
				default:
					break;
				}
			}
			break;
			
		case 61442:
			//收到应答消息
			switch (msg.arg1) 
			{
			case 2023:
				applyToJoinResp((ProtoBasis.CommonAnswer) msg.obj);
				result = true;
				break;
			case 2021:
				getAllianceInfoResp((ProtoAlliance.AllianceAnswer) msg.obj);
				result = true;
				break;
			default:
				this.unionActivityExit(msg);
				break;
			}
			break;

		case 61446:
			//消息超时
			switch (msg.arg1) 
			{
			case 2023:
			case 2021:
				result = netTimeout();
				break;
			default:
				break;
			}
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Closes the waiting dialog first. On OK it copies the alliance into gmUnion and redraws; any
	 * other error code is shown through showErrorDialog; a null answer only closes the dialog and
	 * returns false.
	 */
	private boolean getAllianceInfoResp(ProtoAlliance.AllianceAnswer answer)
	{
		boolean result = false;
		
		this.cancelNetDialog();
		
		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			ProtoAlliance.AllianceInfo allianceInfo = answer.getInfo();
			gmUnion.setUnion(allianceInfo);
							
			//初始化界面
			this.initViewContent();
			
			result = true;
		}	
		else if(null != answer)
		{
			this.showErrorDialog(answer.getErrCode().getNumber());
		}
		
		return result;
	}
	
	/**
	 * On OK it leaves with RESULT_CANCELED, the same result as the close and back paths, and after
	 * finish shows a toast with the plsWaitAudit string.
	 */
	private boolean applyToJoinResp(ProtoBasis.CommonAnswer answer)
	{
		boolean result = false;
		
		this.cancelNetDialog();
		
		if(null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode())
		{
			//申请成功
			//退出Union主Activity
			setResult(Activity.RESULT_CANCELED, null);
			//移除Socket事件监听
			NetBusiness.RemoveSocketListener(this);
			
			finish();
			//提示用户信息
			Toast.makeText(UnionInfoActivity.this, getString(R.string.plsWaitAudit), Toast.LENGTH_SHORT).show();
			
			result = true;
		}
		else if(null != answer)
		{
			this.showErrorDialog(answer.getErrCode().getNumber());
		}
		return result;
	}
	
	/**
	 * Back removes the listener and finishes, but the key is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			//移除Socket事件监听
			NetBusiness.RemoveSocketListener(this);
			//返回上一级Activity
			setResult(Activity.RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
