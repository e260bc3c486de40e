/*
 * Shows a list of activities fetched from the game server, each with its details and claimable
 * reward rows, and sends claim requests back. onCreate registers the screen as a socket listener
 * and requests the list; socketHandleMsg routes the reply to getActivitiesResp, which stores the
 * activity and status lists and rebuilds the views. Tapping a left row moves mCurFocus and redraws
 * the highlight, details and reward rows. Tapping an enabled reward button sends a claim, and a
 * successful claim reply triggers a fresh list request so the buttons are redrawn. The listener is
 * removed on close, back key or destroy.
 */
package com.evnomex.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoBasis.CommonAnswer;
import com.evnomex.protocol.ProtoBasis.CommonReq;
import com.evnomex.protocol.ProtoBasis.eErrorCode;
import com.evnomex.protocol.ProtoBasis.eJobStatus;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.protocol.ProtoPlayer.ActivityInfo;
import com.evnomex.protocol.ProtoPlayer.MyActivities;
import com.evnomex.protocol.ProtoPlayer.MyActivities.ActivityStatus;

import gameengine.math.MathUtils;
import gameengine.utils.GmTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives server replies through socketHandleMsg once registered with NetBusiness, so it must
 * stay registered until every request it sends has been answered.
 */
public class ActivityActivity extends CommonActivity implements SocketMsgListener{

	/**
	 * Replaced wholesale by the server's alive-activity list on each successful reply; drives both
	 * the left column and the detail pane.
	 */
	private List<ActivityInfo> mActivityInfoList = new ArrayList<ActivityInfo>();
	/**
	 * Per-player claim states, matched against activity and content ids by getContentStatus.
	 */
	private List<ActivityStatus> mActivityStatusList = new ArrayList<ActivityStatus>();
	private LinearLayout mLinearLayoutLeft, mLinearLayoutRight;
	/**
	 * Index into mActivityInfoList of the selected row; it is never reset on refresh, so a shorter
	 * new list can leave it past the end, and the guarded redraws then skip.
	 */
	private int mCurFocus = 0;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without a started game the screen closes at once and sends no request.
        if(!GmGlobal.isGameStart)
        {
        	finish();
        }else{
        	setContentView(R.layout.layout_activity);
        	Button btnClose = (Button)findViewById(R.id.btn_closeDialog);
        	btnClose.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					NetBusiness.RemoveSocketListener(ActivityActivity.this);
					setResult(0, null);
					finish();
				}
        	});
        	// Registered before the request is sent so the reply cannot arrive with no listener in
        	// place.
        	NetBusiness.PutSokcetListener(this);
        	ProtoBasis.CommonReq.Builder cb = CommonReq.newBuilder();
    		ProtoBasis.Instruction.Builder ib = ProtoBasis.Instruction.newBuilder();
    		ib.setCmd(ProtoBasis.eCommand.GET_ACTIVITIES);
    		cb.setCmd(ib);
    		NetBusiness.getActivities(cb.build());
    		showNetDialog(getString(R.string.dataRequesting));
        }
	}
	public void initViewContent(){
		// Clears rows from an earlier build so a refresh after a claim does not append duplicates;
		// skipped on the first build while the field is still null.
		if(mLinearLayoutLeft != null)
			mLinearLayoutLeft.removeAllViews();
		
		mLinearLayoutLeft = (LinearLayout)findViewById(R.id.ll_activity);
		mLinearLayoutRight = (LinearLayout)findViewById(R.id.ll_content);
		LayoutInflater layoutIn = getLayoutInflater();
		ActivityItemClick activityItemClick = new ActivityItemClick();
		for(int i = 0; i < mActivityInfoList.size(); i ++){
			ActivityInfo activityInfo = mActivityInfoList.get(i);
			View itemView = layoutIn.inflate(R.layout.activity_item_left, null);
			
			// 显示编号和名字
			TextView tv_num = (TextView) itemView.findViewById(R.id.tv_number);
			// Rows are numbered from one, so the row at index 0 shows the text for 1.
			tv_num.setText(GeneralFunction.getChineseNumString(i+1));
			
			TextView tv_name = (TextView)itemView.findViewById(R.id.tv_name);
			tv_name.setText(activityInfo.getName());
			// The tag holds the list index that ActivityItemClick reads back as the new focus.
			itemView.setTag(i);
			itemView.setOnClickListener(activityItemClick);
			
			mLinearLayoutLeft.addView(itemView);
		}
		
		changeFocusLeftView();
		refreshDetailView();
		refreshContentView();
	}
	/**
	 * Resets every row to the unfocused background and amber text, then restyles only the row at
	 * mCurFocus, so exactly one row is highlighted when the index is in range.
	 */
	public void changeFocusLeftView(){
		for(int i = 0; i < mLinearLayoutLeft.getChildCount(); i ++){
			View itemView = mLinearLayoutLeft.getChildAt(i);
			LinearLayout fl_back = (LinearLayout)itemView.findViewById(R.id.ll_item);
			
			fl_back.setBackgroundResource(R.drawable.acty_item_nf);
			
			TextView tv_name = (TextView)itemView.findViewById(R.id.tv_name);
			tv_name.setTextColor(0xffffbf00);
		}
		
		if(mCurFocus < mLinearLayoutLeft.getChildCount()){
			View itemView = mLinearLayoutLeft.getChildAt(mCurFocus);
			LinearLayout fl_back = (LinearLayout)itemView.findViewById(R.id.ll_item);
			fl_back.setBackgroundResource(R.drawable.acty_item_f);
			
			TextView tv_name = (TextView)itemView.findViewById(R.id.tv_name);
			tv_name.setTextColor(0xffffffff);
		}
	}
	/**
	 * Fills the shared name, date-range and description views from the focused activity; nothing
	 * changes when mCurFocus is out of range.
	 */
	public void refreshDetailView(){
		if(mCurFocus < mActivityInfoList.size()){
			ActivityInfo activityInfo = mActivityInfoList.get(mCurFocus);

			TextView tv_name = (TextView)findViewById(R.id.tv_acty_name);
			
			tv_name.setText(activityInfo.getName());
			
			TextView tv_time = (TextView)findViewById(R.id.tv_time);
			String s_time = getString(R.string.acty_time);
			// Begin and end times are formatted as dates only, giving text like the label followed
			// by "2020-01-01 ~ 2020-01-31".
			s_time += GmTools.date2String(activityInfo.getBeginTime(), "yyyy-MM-dd");
			s_time += " ~ ";
			s_time += GmTools.date2String(activityInfo.getEndTime(), "yyyy-MM-dd");
			
			tv_time.setText(s_time);
			
			TextView tv_desc = (TextView)findViewById(R.id.tv_desc);
			tv_desc.setText(activityInfo.getDesc());
		}
	}
	/**
	 * Rebuilds the right pane with one row per reward content of the focused activity, choosing
	 * each button's look and whether it is clickable from the player's status.
	 */
	public void refreshContentView(){
		if(mCurFocus < mActivityInfoList.size()){
			mLinearLayoutRight.removeAllViews();
			
			LayoutInflater layoutIn = getLayoutInflater();
			GetClick getClick = new GetClick();
			ProtoPlayer.ActivityInfo activityInfo = mActivityInfoList.get(mCurFocus);
			
			List<ActivityInfo.Content> contentList = activityInfo.getContentsList();
			for(int i = 0; i < contentList.size(); i ++){
				ActivityInfo.Content content = contentList.get(i);
				int contentId = content.getContentId();
				
				View contentView = layoutIn.inflate(R.layout.activity_item_content, null);
				
				TextView tv_note = (TextView)contentView.findViewById(R.id.tv_note);
				tv_note.setText(content.getNote());
				
				TextView tv_limit = (TextView)contentView.findViewById(R.id.tv_limit);
				String s_limit;
				// A limit of zero or less shows the no-limit text; a limit of 3 is passed into the
				// acty_limit format string.
				if(content.getLimitCount() <= 0){
					s_limit = getString(R.string.acty_no_limit);
				}else{
					s_limit = getString(R.string.acty_limit);
					s_limit = String.format(s_limit, content.getLimitCount());
				}
				tv_limit.setText(s_limit);
				
				Button btn_get = (Button)contentView.findViewById(R.id.btn_get);
				
				// A content with no status entry gets 1, which falls to the last branch and shows
				// the not-finished button.
				int status = getContentStatus(activityInfo.getId(), contentId);
				if(status == 3){  // 已领
					btn_get.setText(getString(R.string.acty_have_get));
					btn_get.setBackgroundResource(R.drawable.acty_btn_have_get);
					btn_get.setTextColor(0xffffffff);
				}else if(status == 2){  // 可领
					// Activity type 3 labels the claim button as an exchange; every other type
					// uses the normal claim text.
					if(activityInfo.getType() == 3){
						btn_get.setText(getString(R.string.exchange));
					}else{
						btn_get.setText(getString(R.string.acty_get));
					}
					
					btn_get.setBackgroundResource(R.drawable.acty_btn_get);
					btn_get.setTextColor(0xffffbf00);
					
					// Only claimable buttons get a listener, and the Bundle tag carries the ids
					// GetClick needs to build the request.
					btn_get.setOnClickListener(getClick);
					
					Bundle b = new Bundle();
					b.putInt("activityId", activityInfo.getId());
					b.putInt("contentId", contentId);
					btn_get.setTag(b);
				}else{  // 未达成或已过任务期限
					btn_get.setText(getString(R.string.acty_no_finish));
					btn_get.setBackgroundResource(R.drawable.acty_btn_have_get);
					btn_get.setTextColor(0xffffffff);
				}
				
				mLinearLayoutRight.addView(contentView);
			}
		}
	}
	/**
	 * Linear search returning the first matching status's enum number, or 1 when none matches; for
	 * activity 5 content 2 with no entry it returns 1.
	 */
	public int getContentStatus(int activityId, int contentId){
		int status = 1;
		for(int i = 0; i < mActivityStatusList.size(); i ++){
			ActivityStatus ast = mActivityStatusList.get(i);
			if(ast.getActivityId() == activityId && ast.getContentId() == contentId){
				status = ast.getStatus().getNumber();
				break;
			}
		}
		
		return status;
	}
	
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// socket消息
	public boolean  socketHandleMsg(Message msg) {
		// Replies are told apart by arg1: 116 belongs to the activity-list request and 117 to the
		// claim request; messages for other requests return false so other listeners can handle
		// them.
		switch(msg.what){
    		case 61441:
    			// A failure is reported only when arg2 is nonzero and the request is one of this
    			// screen's two.
    			if(msg.arg2 != 0)
    				if(116 == msg.arg1 || 117 == msg.arg1)
    					return netSendFail();
    			break;
    		case 61442:
    			if(116 == msg.arg1){
					return getActivitiesResp((MyActivities)msg.obj);
				}else if(117 == msg.arg1){
					return finishActivity((CommonAnswer)msg.obj);
				}
				break;
    		case 61446:
    			if(116 == msg.arg1 || 117 == msg.arg1)
    				return netTimeout();
				break;
		}		
		return false;
	}

	@Override
	protected void onDestroy() {
		// Unregisters so the destroyed screen receives no further socket messages.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	//监听后退键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with result 0, the same as the close button, while the
		// event still goes to the superclass.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			NetBusiness.RemoveSocketListener(this);
			setResult(0, null);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Handles the claim reply: a missing or non-OK answer shows an error code when one exists and
	 * returns false; success shows a toast, asks for the activity list again and requests a player
	 * data sync.
	 */
	public boolean finishActivity(CommonAnswer answer){
		cancelNetDialog();
    	if(answer == null || eErrorCode.OK != answer.getErrCode()){
    		if(answer != null)
    			showErrorDialog(answer.getErrCode().getNumber());
    		return false;
    	}else{
    		showToast(R.string.receiveSucceedLabel);
    		
    		// The new list reply goes through getActivitiesResp, which redraws the buttons so the
    		// claimed row shows its new state.
    		ProtoBasis.CommonReq.Builder cb = CommonReq.newBuilder();
    		ProtoBasis.Instruction.Builder ib = ProtoBasis.Instruction.newBuilder();
    		ib.setCmd(ProtoBasis.eCommand.GET_ACTIVITIES);
    		cb.setCmd(ib);
    		NetBusiness.getActivities(cb.build());
    		// 这里是不是也得同步一下玩家数据
    		GmCenter.instance().SynchroDataRequest();
    	}
    	
    	return true;
	}
	
	/**
	 * Dismisses the progress dialog, then on OK replaces both lists with the reply's and rebuilds
	 * every view; a null answer returns false with no dialog.
	 */
	public boolean getActivitiesResp(MyActivities answer){
		cancelNetDialog();
    	if(answer == null || eErrorCode.OK != answer.getErrCode()){
    		if(answer != null)
    			showErrorDialog(answer.getErrCode().getNumber());
    		return false;
    	}else{
    		mActivityInfoList = answer.getAliveActivitiesList();
    		mActivityStatusList = answer.getMyActivitiesList();
    		
    		initViewContent();
    	}
    	return true;
	}
	
	/**
	 * Fills both lists with nine generated activities, each holding up to random(10) contents, and
	 * one status per activity whose state comes from a random value split into three bands.
	 */
	public void forTest(){
		for(int i = 1; i < 10; i ++){
			ActivityInfo.Builder activity = ActivityInfo.newBuilder();
			activity.setId(i);
			activity.setName("充值送好礼" + i);
			activity.setBeginTime(System.currentTimeMillis());
			activity.setEndTime(System.currentTimeMillis());
			activity.setDesc("活动活动该哦的搞什么活动呢，有什么奖励，这是搞搞飞机吗？" + i);
			
			int count = MathUtils.random(10);
			for(int j =0; j < count; j ++){
				ActivityInfo.Content.Builder content = ActivityInfo.Content.newBuilder();
				content.setContentId(i);
				content.setLimitCount(MathUtils.random(3));
				content.setNote("充值");
				
				activity.addContents(content.build());
			}
			
			mActivityInfoList.add(activity.build());
			
			ActivityStatus.Builder status = ActivityStatus.newBuilder();
			status.setContentId(i);
			
			int temp = MathUtils.random(10);
			if(temp < 3){
				status.setStatus(eJobStatus.JS_ENABLED);
			}else if(temp >= 3 && temp < 7){
				status.setStatus(eJobStatus.JS_FINISHED);
			}else{
				status.setStatus(eJobStatus.JS_ACHIEVED);
			}
			
			mActivityStatusList.add(status.build());
		}
	}
	
	public class MsgHandle extends Handler{
		
		/**
		 * Passes every message straight to the base Handler.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	public class GetClick implements OnClickListener{
		public void onClick(View v) {
			Log.e("marlo", "get click");
			// Reads back the ids placed in the tag when the row was built.
			Bundle b = (Bundle)v.getTag();
			int activityId = b.getInt("activityId");
			int contentId = b.getInt("contentId");
			
			ProtoPlayer.FinishJob.Builder fj = ProtoPlayer.FinishJob.newBuilder();
    		ProtoBasis.Instruction.Builder ib = ProtoBasis.Instruction.newBuilder();
    		ib.setCmd(ProtoBasis.eCommand.FINISH_ACTIVITY);
    		fj.setCmd(ib);
    		// The activity id goes in the job id field and the content id in the city id field of
    		// the claim request.
    		fj.setJobId(activityId);
    		fj.setCurCityId(contentId);
    		NetBusiness.finishActivity(fj.build());
			
			showNetDialog(getString(R.string.dataRequesting));
		}
	}
	
	public class ActivityItemClick implements OnClickListener{
		public void onClick(View v) {
			// The tag is the row index set in initViewContent; the three redraws follow in the
			// same order as the initial build.
			int index = (Integer)v.getTag();
			mCurFocus = index;
			
			changeFocusLeftView();
			refreshDetailView();
			refreshContentView();
		}
	}
}
