/*
 * Shows one page of alliances from the server, with previous and next paging, and opens
 * UnionInfoActivity for a chosen row. onCreate registers the activity as a socket listener and
 * then requests page 0. getAllianceListResp stores the page number, the page count and the
 * alliances in GmCenter's shared union list, then rebuilds the rows and the page label. The paging
 * buttons only send requests; curPage and totalPage change when an answer arrives. onDestroy
 * removes the listener and clears the shared list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

import java.util.ArrayList;
import java.util.List;

public class UnionListActivity extends CommonActivity implements SocketMsgListener {

	/**
	 * The page size, used only by forTest to build one page of sample alliances.
	 */
	public static final int UNION_NUM_PERPAGE = 30;
	private GmCenter gmCenter = GmCenter.instance();
	private LinearLayout mLinearLayout = null;
	private Button btn_prePage = null;
	private Button btn_nextPage = null;
	private TextView tv_curPage = null;
	private TextView tv_totalPage = null;
	/**
	 * Zero-based page index as last reported by the server; it is shown to the user plus one.
	 */
	private int curPage = 0;
	/**
	 * Starts at 1 and each OK answer clamps it to at least 1, so paging stays inactive until the
	 * server reports more than one page.
	 */
	private int totalPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(!GmGlobal.isGameStart)
		{
			//游戏未启动,退出当前的Activity
			finish();
		}
		else 
		{
			this.setContentView(R.layout.layout_unionlist);
			
			Button btnHelp = (Button)this.findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setClass(UnionListActivity.this, HelpDocumentActivity.class);
					startActivityForResult(intent, 0);
				}
			});
			
			Button btnClose = (Button)this.findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					//退出联盟主Activity
					UnionListActivity.this.setResult(Activity.RESULT_CANCELED, null);
					//移除Socket事件监听
					NetBusiness.RemoveSocketListener(UnionListActivity.this);
					finish();
				}
			});
			
			mLinearLayout = (LinearLayout)findViewById(R.id.ll_unionItem);			
			
			//初始化界面控件
			initViewContent();			
			//将Activity添加到NetBusiness的Socket消息监听队列中
			NetBusiness.PutSokcetListener(this);			
			
			// The listener is registered just above, before this first request is sent, so its
			// answer reaches socketHandleMsg, and initViewContent has already found the label
			// views that initPageView writes to.
			ProtoAlliance.AllianceListReq.Builder allianceListReq = ProtoAlliance.AllianceListReq.newBuilder();
			allianceListReq.setPageNo(curPage);
			
			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
			cmd.setCmd(ProtoBasis.eCommand.AL_GET_ALLIANCE_LIST);
			allianceListReq.setCmd(cmd);
			
			NetBusiness.getAllianceList(allianceListReq.build());
			
			showNetDialog(getString(R.string.dataRequesting));
		}
	}
	
	/**
	 * 功能：初始化界面控件
	 */
	private void initViewContent()
	{
		// Finds the page label views that initPageView uses and attaches the paging listeners;
		// this must run before any list answer is handled.
		btn_prePage = (Button)findViewById(R.id.btn_prevPage);
		
		prePageClick prePageListener = new prePageClick();
		btn_prePage.setOnClickListener(prePageListener);
		
		btn_nextPage = (Button)findViewById(R.id.btn_nextPage);
		
		nextPageClick nextPageListener = new nextPageClick();
		btn_nextPage.setOnClickListener(nextPageListener);
		
		tv_curPage = (TextView)findViewById(R.id.tv_curPage);
		tv_totalPage = (TextView)findViewById(R.id.tv_totalPage);
	}
	
	private void initPageView()
	{
		// Example: curPage 0 with totalPage 3 shows 1 and 3.
		tv_curPage.setText(Integer.toString(curPage+1));
		tv_totalPage.setText(Integer.toString(totalPage));
	}
	
	/**
	 * Requests the previous page and wraps from the first page to the last. With 4 pages, page 0
	 * asks for page 3 and page 2 asks for page 1. With a single page nothing is sent and no dialog
	 * opens.
	 */
	public class prePageClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			ProtoAlliance.AllianceListReq.Builder allianceListReq = ProtoAlliance.AllianceListReq.newBuilder();
			
			if(totalPage > 1)
			{
				//第一页时跳到最后一页
				if(curPage == 0)
				{
					allianceListReq.setPageNo(totalPage-1);
				}
				else {
					allianceListReq.setPageNo(curPage-1);
				}
				
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.AL_GET_ALLIANCE_LIST);
				allianceListReq.setCmd(cmd);
				
				NetBusiness.getAllianceList(allianceListReq.build());
				
				UnionListActivity.this.showNetDialog(UnionListActivity.this.getString(R.string.dataRequesting));
			}
		}
	}
	
	/**
	 * The mirror of prePageClick: with 4 pages, page 3 asks for page 0 and page 1 asks for page 2.
	 */
	public class nextPageClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			ProtoAlliance.AllianceListReq.Builder allianceListReq = ProtoAlliance.AllianceListReq.newBuilder();
			
			if(totalPage > 1)
			{
				//最后一页时跳到第一页
				if(curPage == totalPage-1)
				{
					allianceListReq.setPageNo(0);
				}
				else {
					allianceListReq.setPageNo(curPage+1);
				}
				
				ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
				cmd.setCmd(ProtoBasis.eCommand.AL_GET_ALLIANCE_LIST);
				allianceListReq.setCmd(cmd);
				
				NetBusiness.getAllianceList(allianceListReq.build());
				
				UnionListActivity.this.showNetDialog(UnionListActivity.this.getString(R.string.dataRequesting));
			}
		}
	}
	
	public class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Returns true when the list answer is handled, or when netSendFail or netTimeout reports a
	 * 2038 failure as handled. Answers for other codes go to unionActivityExit.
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
				//获取联盟列表
				case 2038:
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
			case 2038:
				getAllianceListResp((ProtoAlliance.AllianceListAnswer) msg.obj);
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
			case 2038:
				result = netTimeout();
				break;
			default:
				break;
			}
			break;
			
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Returns false on a non-OK or null answer and leaves the page state and the rows unchanged.
	 * On OK it overwrites the shared list before redrawing, because initUnionListView reads from
	 * that list and not from the answer.
	 */
	private boolean getAllianceListResp(ProtoAlliance.AllianceListAnswer answer)
	{
		boolean result = true;
		
		this.cancelNetDialog();

		if (null != answer && ProtoBasis.eErrorCode.OK == answer.getErrCode()) 
		{
			//获取当前页号
			curPage = answer.getCurPage();
			//获取总页数
			totalPage = answer.getTotalPages();
			// A reported count of 0 becomes 1, so the label reads 1 of 1 and the paging buttons
			// send nothing.
			if(totalPage < 1)
			{
				totalPage = 1;
			}
			
			List<ProtoAlliance.AllianceInfo> allianceList = answer.getAllyListList();
			//重新设置联盟情况
			Union.GmUnionList gmUnionList = gmCenter.getUnionList();
			gmUnionList.setUnionGmUnionList(allianceList);

			//初始化联盟列表
			this.initUnionListView();
			this.initPageView();
		} 
		else 
		{
			if (null != answer)
			{
				this.showErrorDialog(answer.getErrCode().getNumber());
			}
			result = false;
		}
		
		return result;
	}

	/**
	 * Finds the alliance by the clicked view's id, which addUnionItem sets to the row's position
	 * in the shared list, and passes only the alliance id. UnionInfoActivity then gets no
	 * messagetype and reads the same shared list.
	 */
	public class seeUnionClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			//获取当前点击的button
			int index = v.getId();
			//获取联盟信息
			Union.GmUnionList gmUnionList = gmCenter.getUnionList();
			Union.GmUnion gmUnion = gmUnionList.getUnionByIndex(index);
						
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putLong("allianceid", gmUnion.mId);
			intent.putExtras(bundle);
						
			intent.setClass(UnionListActivity.this, UnionInfoActivity.class);
			startActivityForResult(intent, 0);			
		}
	}
	
	protected void addUnionItem(Union.GmUnion gmUnion, int index)
	{
		//添加一个联盟布局，并为其控件赋值
		View unionItem = getLayoutInflater().inflate(R.layout.unionlist_item, null);
		// The row and its button both take the list index as their id. seeUnionClick reads the
		// button id back, so it must match the alliance's position in the list.
		unionItem.setId(index);
		
		seeUnionClick seeUnionListener = null;
		
		Button btn_seeUnion = (Button)unionItem.findViewById(R.id.btn_seeUnion);
		seeUnionListener = new seeUnionClick();
		btn_seeUnion.setOnClickListener(seeUnionListener);
		btn_seeUnion.setId(index);

		TextView textView = null;
		
		//初始化联盟名称
		textView = (TextView)unionItem.findViewById(R.id.tv_unionName);
		textView.setText(gmUnion.mName);
		//初始化联盟等级
		textView = (TextView)unionItem.findViewById(R.id.tv_unionLevel);
		textView.setText(Integer.toString(gmUnion.mLevel));
		//初始化联盟人员信息
		textView = (TextView)unionItem.findViewById(R.id.tv_unionMemberCurNum);
		textView.setText(Integer.toString(gmUnion.mCurPeopleNum));
		
		// A full alliance, for example 50 of 50, has its count, slash and maximum painted red.
		if(gmUnion.mCurPeopleNum >= gmUnion.mMaxMembers)
		{
			textView.setTextColor(Color.RED);
		}
		
		textView = (TextView)unionItem.findViewById(R.id.tv_slash);
		if(gmUnion.mCurPeopleNum >= gmUnion.mMaxMembers)
		{
			textView.setTextColor(Color.RED);
		}
		
		textView = (TextView)unionItem.findViewById(R.id.tv_unionMemberMaxNum);
		textView.setText(Integer.toString(gmUnion.mMaxMembers));
		
		if(gmUnion.mCurPeopleNum >= gmUnion.mMaxMembers)
		{
			textView.setTextColor(Color.RED);
		}
		
		mLinearLayout.addView(unionItem);
	}
	
	/**
	 * 功能：初始化联盟列表
	 */
	protected void initUnionListView()
	{
		// Old rows are removed first so that a page change replaces the rows instead of appending
		// to them; each new row's id equals its index i.
		mLinearLayout.removeAllViews();
			
		//初始化联盟列表
		Union.GmUnionList gmUnionList = gmCenter.getUnionList();
		List<Union.GmUnion> unionList = gmUnionList.mGmUnionList;
		
		for(int i = 0; i < unionList.size(); i++)
		{
			Union.GmUnion newUnion = unionList.get(i);
			addUnionItem(newUnion, i);
		}
	}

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

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	};
	
	//用来测试数据的方法
	public void forTest()
	{
		// Fills the shared list with UNION_NUM_PERPAGE sample alliances with ids 1 to 30. Entries
		// where i is divisible by 5 (i = 0, 5, 10 and so on) are set to 50 of 50 members, so the
		// full-alliance styling appears.
		List<ProtoAlliance.AllianceInfo> testUnionList = new ArrayList<ProtoAlliance.AllianceInfo>();
		
		for(int i = 0; i < UNION_NUM_PERPAGE; i++)
		{
			ProtoAlliance.AllianceInfo.Builder testUnion = ProtoAlliance.AllianceInfo.newBuilder();
			testUnion.setId(i+1);
			testUnion.setName("天下第一联盟"+(i+1));
			testUnion.setLevel(1);
			testUnion.setPeopleNum(45);
			testUnion.setPeopleCapacity(50);
			if(i%5 == 0)
			{
				testUnion.setPeopleNum(50);
			}
			testUnion.setTerritoryId(i+1);
			testUnion.setTerritory("抢来的地盘"+(i+1));
			testUnion.setRanking(i+1);
			testUnion.setChieftainName("潇洒哥"+(i+1));
			testUnion.setIntro("立志成为全服第一联盟！有志者请加入！"+(i+1));
			testUnion.setPoster("努力升级"+(i+1));
			testUnion.setReputation(i*10+1);
			testUnionList.add(testUnion.build());
		}
		
		Union.GmUnionList gmUnionList = gmCenter.getUnionList();
		gmUnionList.setUnionGmUnionList(testUnionList);
	}
	
	@Override
	protected void onDestroy()
	{
		//移除Socket事件监听
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
		
		// After this clears the shared list, UnionInfoActivity's local lookup can no longer find
		// the alliances this screen loaded.
		Union.GmUnionList gmUnionList = gmCenter.getUnionList();
		gmUnionList.clearUnionList();
	}
}
