/*
 * Lets the player choose how many soldiers of each of four types to recall from one alliance
 * territory, then sends the recall request and applies it locally once the server accepts it.
 * onCreate reads the territory id and wires the buttons. initData then sizes one seek bar and one
 * edit box per soldier type. Bars and boxes both write counts into mSelectCorps, and isEditTextSet
 * stops each from echoing back into the other. Confirm sends only the nonzero counts under tag
 * 2044. socketHandleMsg routes replies with that tag to failure, timeout or
 * unionWithdrawCorpsResp, which moves the counts from the territory to the alliance corps and
 * closes the screen.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.UnionCityInfo;
import com.evnomex.gameview.GmEditTextWatcher;
import com.evnomex.model.City;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

public class UnionWithdrawActivity extends CommonActivity implements SocketMsgListener
{
	/**
	 * Counts picked for recall, filled lazily with one soldier per type the first time its bar or
	 * box changes, and looked up with get using the type numbers 0 to 3.
	 */
	private City.GmCorps mSelectCorps = new City.GmCorps();
	/**
	 * Territory id from the "ucityid" extra, 0 when absent; it selects the territory corps and the
	 * city name, and is sent as the recall position.
	 */
	private int mUcityId = 0;
	/**
	 * Per-type totals held by the territory, used as upper bounds for the edit-box watchers; a
	 * type the territory lacks keeps 0.
	 */
	private int footmanTotalNum = 0; 
	private int cavalryTotalNum = 0; 
	private int arrowmanTotalNum = 0; 
	private int tankTotalNum = 0; 
	/**
	 * Set by an edit box just before it moves its seek bar, so onProgressChanged does not write
	 * the same value back into the box; cleared after every progress change and when a drag
	 * starts.
	 */
	private boolean isEditTextSet = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//设置界面
		if (!GmGlobal.isGameStart) 
			finish();
		
		else
		{
			// Only reached while the game is running; otherwise the activity finishes without
			// building a view.
			setContentView(R.layout.layout_unionwithdraw);
			//帮助按钮响应
			Button btnHelp = (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent=new Intent();
		        	intent.setClass(UnionWithdrawActivity.this, HelpDocumentActivity.class);
		        	// Request code 0; onActivityResult ignores whatever comes back.
		        	startActivityForResult(intent, 0);
				}
				
			});
			
			//关闭按钮响应
			Button btnClose = (Button)findViewById(R.id.btn_close);
			btnClose.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Result 0 with no data, the same result every exit path of this screen sets.
					setResult(0,null);
					//退出Activity时移除自己的Socket回调
					NetBusiness.RemoveSocketListener(UnionWithdrawActivity.this);
					finish();
				}
				
			});
			
			//确认按钮响应
			Button selectOk = (Button)findViewById(R.id.btn_selectok);
			selectOk.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					//发送协议
					ProtoPlayer.Corps.Builder recallCorps = ProtoPlayer.Corps.newBuilder();
					boolean isSelect = false;
					// Only types with a count above 0 become force entries, e.g. footman 5 and
					// cavalry 0 yield a single entry of 5 footmen; if all are 0 nothing is sent.
					for (int i = 0; i < mSelectCorps.getCount(); ++i)
					{
						ProtoPlayer.ForcesBranch.Builder forceBuilder = ProtoPlayer.ForcesBranch.newBuilder();
						City.GmSoldier gmSoldier  = mSelectCorps.getByIndex(i);
						if (gmSoldier.mNumber > 0)
						{
							isSelect = true;
							forceBuilder.setNumber(gmSoldier.mNumber);
							forceBuilder.setType(ProtoBasis.eForcesBranch.valueOf(gmSoldier.mType));
							recallCorps.addForce(forceBuilder);
						}
					}
					
					//有兵团被选则发包
					if (isSelect)
					{
						ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
						cmd.setCmd(ProtoBasis.eCommand.AL_WITHDRAW);
						ProtoAlliance.AllianceRecallCorps.Builder recallBuilder = ProtoAlliance.AllianceRecallCorps.newBuilder();
						recallBuilder.setCmd(cmd);
						recallBuilder.setPos(mUcityId);
						recallBuilder.setCorps(recallCorps);
						// 2044 comes back in msg.arg1 of the replies, which is how socketHandleMsg
						// picks out the answers to this request.
						NetBusiness.unionRecallCorps(recallBuilder.build(), 2044);
						// The dialog stays up until unionWithdrawCorpsResp cancels it.
						showNetDialog(getString(R.string.dataRequesting));
					}
					//未选择兵团返回前进行提示
					else
					{
						Toast.makeText(UnionWithdrawActivity.this, getString(R.string.plsChooseCorps), Toast.LENGTH_SHORT).show();
					}
					
				}
				
			});
			
			// Must be read before initData, which looks everything up by this id.
			mUcityId = getIntent().getIntExtra("ucityid", 0);
			//初始化显示数据
			initData();
			//设置Socket监听
			NetBusiness.PutSokcetListener(this);
			
		}
	}
	
	
	/**
	 * 初始化显示数据
	 */
	protected void initData() 
	{
		Union.GmTerritory territory = GmCenter.instance().getTerritoryList().getTerritoryFromId(mUcityId);
		City.GmCorps gmCorps = territory.mCorps;
		if (gmCorps != null )
		{
			SeekBarChange barChange = new SeekBarChange();
			for (int i = 0; i < gmCorps.getCount(); ++i)
			{
				City.GmSoldier gmSoldier = gmCorps.getByIndex(i);
				// Each type 0 to 3 has its own bar, total label and total field, and the bar's max
				// is the number held, e.g. 120 archers gives a bar from 0 to 120 and the label
				// "120".
				if(2 == gmSoldier.mType)//弓箭手
				{
					SeekBar seekBar = (SeekBar)findViewById(R.id.sb_arrow);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView textView = (TextView)findViewById(R.id.tv_arrowmansum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					arrowmanTotalNum = gmSoldier.mNumber;
				}
				else if(1 == gmSoldier.mType)//骑兵
				{
					SeekBar seekBar = (SeekBar)findViewById(R.id.sb_cavalry);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView textView = (TextView)findViewById(R.id.tv_cavalrysum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					cavalryTotalNum = gmSoldier.mNumber;
				}
				else if (gmSoldier.mType == 0)//步兵
				{
					SeekBar seekBar = (SeekBar)findViewById(R.id.sb_ftman);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView textView = (TextView)findViewById(R.id.tv_footmansum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					footmanTotalNum = gmSoldier.mNumber;
				}
				else if (3 == gmSoldier.mType)//坦克
				{
					SeekBar seekBar = (SeekBar)findViewById(R.id.sb_tank);
					seekBar.setMax(gmSoldier.mNumber);
					seekBar.setOnSeekBarChangeListener(barChange);
					TextView textView = (TextView)findViewById(R.id.tv_tanksum);
					textView.setText(Integer.toString(gmSoldier.mNumber));
					tankTotalNum = gmSoldier.mNumber;
				}
			}
		}
		
		
		// Configuration entry for the same territory id, used here only for its city name.
		UnionCityInfo.UcityInfo cityInfo = ConfigRes.instance().getUnionCityInfo(false).getUcityInfoById(mUcityId);
		
		//设置召回描述文字
		TextView htmlFormateTextView = (TextView)findViewById(R.id.tv_withdrawcorpsdesc);
		// Placeholders are filled with plain String.replace, not String.format, so the city name
		// ends up inside the orange font tag that Html.fromHtml renders, between the From text and
		// the withdraw description.
		String source = "%1$b<font color='#FFAE00'>%2$b</font>%3$b";
		String tmp1 = source.replace("%1$b", getString(R.string.From));
		String tmp2 = tmp1.replace("%2$b", cityInfo.mCityName);
		String desc = tmp2.replace("%3$b", getString(R.string.withdrawDesc));
		htmlFormateTextView.setText(Html.fromHtml(desc));
		//设置歩兵编辑框
		EditText footmanEditText = (EditText)findViewById(R.id.et_footmanselsum);
		// The watcher receives the footman total as it stands now, so this setup has to come after
		// the loop above; empty text counts as 0, and the flag is set before setProgress so the
		// bar callback leaves the box alone.
		footmanEditText.addTextChangedListener(new GmEditTextWatcher(footmanEditText,footmanTotalNum){
			@Override
			public void relativeChanged() {
				EditText editText = (EditText)findViewById(R.id.et_footmanselsum);
				int textValue = 0;
				if(editText.getText().toString().length() > 0)
					textValue = Integer.parseInt(editText.getText().toString());
				SeekBar seekBar = (SeekBar)findViewById(R.id.sb_ftman);
				isEditTextSet = true;
				seekBar.setProgress(textValue);
				City.GmSoldier gmSoldier = mSelectCorps.get(0);
				if (gmSoldier == null)
				{
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 0;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = textValue;
			}
		});
		//设置骑兵编辑框
		EditText cavalryEditText = (EditText)findViewById(R.id.et_cavalryselsum);
		// Same pattern for cavalry, type 1.
		cavalryEditText.addTextChangedListener(new GmEditTextWatcher(cavalryEditText,cavalryTotalNum){
			@Override
			public void relativeChanged() {
				EditText editText = (EditText)findViewById(R.id.et_cavalryselsum);
				int textValue = 0;
				if(editText.getText().toString().length() > 0)
					textValue = Integer.parseInt(editText.getText().toString());
				SeekBar seekBar = (SeekBar)findViewById(R.id.sb_cavalry);
				isEditTextSet = true;
				seekBar.setProgress(textValue);
				City.GmSoldier gmSoldier = mSelectCorps.get(1);
				if (gmSoldier == null)
				{
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 1;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = textValue;
			}
		});
		//设置弓箭手编辑框
		EditText arrowmanEditText = (EditText)findViewById(R.id.et_arrowmanselsum);
		// Same pattern for archers, type 2.
		arrowmanEditText.addTextChangedListener(new GmEditTextWatcher(arrowmanEditText,arrowmanTotalNum){
			@Override
			public void relativeChanged() {
				EditText editText = (EditText)findViewById(R.id.et_arrowmanselsum);
				int textValue = 0;
				if(editText.getText().toString().length() > 0)
					textValue = Integer.parseInt(editText.getText().toString());
				SeekBar seekBar = (SeekBar)findViewById(R.id.sb_arrow);
				isEditTextSet = true;
				seekBar.setProgress(textValue);
				City.GmSoldier gmSoldier = mSelectCorps.get(2);
				if (gmSoldier == null)
				{
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 2;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = textValue;
			}
		});
		//设置坦克编辑框
		EditText tankEditText = (EditText)findViewById(R.id.et_tankselsum);
		// Same pattern for tanks, type 3.
		tankEditText.addTextChangedListener(new GmEditTextWatcher(tankEditText,tankTotalNum){
			@Override
			public void relativeChanged() {
				EditText editText = (EditText)findViewById(R.id.et_tankselsum);
				int textValue = 0;
				if(editText.getText().toString().length() > 0)
					textValue = Integer.parseInt(editText.getText().toString());
				SeekBar seekBar = (SeekBar)findViewById(R.id.sb_tank);
				isEditTextSet = true;
				seekBar.setProgress(textValue);
				City.GmSoldier gmSoldier = mSelectCorps.get(3);
				if (gmSoldier == null)
				{
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 3;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = textValue;
			}
		});
		
	}
	
	/**
	 * 从其他Activty接受返回结果
	 * @param requestCode 请求码
	 * @param resultCode　返回码
	 * @param data 返回数据
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result code falls to default, so no returned result is acted on.
		switch(resultCode)
		{
		default:
			return;
		}
	}
	
	/**
	 * 按键响应
	 * @param keyCode 键值
	 * @param event　按键事件
	 * @return 是否已经响应处理按键
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// On back, the result and listener removal happen here, and super then gives the key its
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			//返回码设置成失败
			setResult(0, null);
			//退出Activity时移除自己的Socket回调
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Socket抛上来的消息回调
	 * @param msg 消息
	 * @return 是否已经响应处理Socket回调
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		switch (msg.what)
		{
		// A send failure counts only when it carries a nonzero code for request 2044.
		case 61441:
			if( msg.arg2 != 0 && 2044 == msg.arg1)
			{
				return netSendFail();
			}
			break;
		// Answers for 2044 are handled and consumed. A personnel push (2501) may close the screen,
		// and every other answer also goes on to unionActivityExit.
		case 61442:
			if( 2044 == msg.arg1)
			{
				return unionWithdrawCorpsResp((ProtoBasis.CommonAnswer)msg.obj,msg.arg2);
			}
			else if (2501 == msg.arg1)
			{
				onPushAppointDismiss((ProtoAlliance.PushPersonnelChange)msg.obj, msg.arg2);
			}
			
			this.unionActivityExit(msg);	
			break;
			
		// A timeout is handled only for request 2044.
		case 61446:
			if( 2044 == msg.arg1)
			{
				return netTimeout();
			}
			break;
			
		default:
			break;
		}

		// Messages not consumed above report false.
		return false;
	}
	
	@Override
	protected void onDestroy()
	{
		//退出Activity时移除自己的Socket回调
		NetBusiness.RemoveSocketListener(this);
		// Removes the listener again, which also covers exits that bypass the close button and the
		// back key.
		super.onDestroy();
	}
	
	private void onPushAppointDismiss(ProtoAlliance.PushPersonnelChange answer, int error)
	{
		// Only a successful PC_DISMISS change closes the screen; other personnel changes are
		// ignored.
		if ( answer != null && 0 == error 
				&& ProtoBasis.ePersonnelChange.PC_DISMISS == answer.getChange())
		{
			//退出Activity时移除自己的Socket回调
			NetBusiness.RemoveSocketListener(this);
			this.setResult(0,null);
			finish();
		}
	}
	
	/**
	 * 同盟召回部队消息响应
	 * @param answer 应答报文
	 * @param error 错误码
	 * @return 是否已经响应处理Socket回调
	 */
	protected boolean unionWithdrawCorpsResp(ProtoBasis.CommonAnswer answer, int error)
	{ 
		// Cancelled before the result is checked, so the dialog closes on success and on error
		// alike.
		cancelNetDialog();
		if( answer != null && error == 0) 
		{
			// On success each selected count is added to the alliance corps entry of the same
			// type, e.g. 30 cavalry recalled onto 100 gives 130; types absent there are skipped.
			City.GmCorps gmCorps = GmCenter.instance().getUnionCorps().unionCorps;
			if ( null != gmCorps)
			{
				for (int i = 0; i < mSelectCorps.getCount(); ++i)
				{
					City.GmSoldier gmSoldier = mSelectCorps.getByIndex(i);
					City.GmSoldier orgSoldier =  gmCorps.get(gmSoldier.mType);
					if (null != orgSoldier)
						orgSoldier.mNumber += gmSoldier.mNumber;
				}
			}
			
			// The same selection is then taken out of the territory corps through reducCorps.
			Union.GmTerritory territory = GmCenter.instance().getTerritoryList().getTerritoryFromId(mUcityId);
			if (null != territory)
			{
				City.GmCorps territoryCorps = territory.mCorps;
				territoryCorps.reducCorps(mSelectCorps);
			}
			
			//退出Activity时移除自己的Socket回调
			NetBusiness.RemoveSocketListener(this);
			this.setResult(0,null);
			finish();
		}
		else
		{
			// The answer's error code is preferred over the arg2 code; the screen stays open, and
			// true is returned in both branches.
			showErrorDialog(answer != null ? answer.getErrCode().getNumber() : error);
		}
		return true;
	}
	
	/**
	 * One listener is shared by all four bars and tells them apart by view id.
	 */
	public class SeekBarChange implements SeekBar.OnSeekBarChangeListener
	{
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			City.GmSoldier gmSoldier;
			EditText editText = null; 
			// Each branch creates the entry for its type on first use and stores the bar position
			// as that type's count.
			if (seekBar.getId() == R.id.sb_ftman)//步兵
			{
				editText = (EditText)findViewById(R.id.et_footmanselsum);
				gmSoldier = mSelectCorps.get(0);
				if (gmSoldier == null )//初始数据
				{
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 0;//步兵类型
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;
				
			}
			else if(seekBar.getId() == R.id.sb_cavalry)//骑兵
			{
				editText = (EditText)findViewById(R.id.et_cavalryselsum);
				gmSoldier = mSelectCorps.get(1);
				if (gmSoldier == null )
				{
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 1;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;
			}
			else if(seekBar.getId() == R.id.sb_arrow)
			{
				editText = (EditText)findViewById(R.id.et_arrowmanselsum);
				gmSoldier = mSelectCorps.get(2);
				if (gmSoldier == null )
				{
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 2;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;
			}
			else if(seekBar.getId() == R.id.sb_tank)
			{
				editText = (EditText)findViewById(R.id.et_tankselsum);
				gmSoldier = mSelectCorps.get(3);
				if (gmSoldier == null )
				{
					gmSoldier = new City.GmSoldier();
					gmSoldier.mType = 3;
					mSelectCorps.add(gmSoldier);
				}
				gmSoldier.mNumber = progress;
			}
			
			// When the box set the bar, its value is already in the box, so writing it again is
			// skipped.
			if (!isEditTextSet)
				editText.setText(Integer.toString(progress));
			
			// Clearing here means the next move of the bar, such as a drag, updates the box again.
			isEditTextSet = false;
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Also cleared here, because an edit whose value equals the bar's position leaves
			// progress unchanged, onProgressChanged is never called, and the flag would stay set
			// and swallow the first update of the drag.
			isEditTextSet = false;
		}

		public void onStopTrackingTouch(SeekBar seekBar) 
		{	
		}
	}
	
}
