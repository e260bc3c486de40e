/*
 * Shows the union's technology and formation lists as inflated rows in one scroll view, and lets
 * players whose union authority is 2 or 3 learn, upgrade or speed up an entry. onCreate wires the
 * tab buttons, builds the technology rows, registers a one-second repeating task named
 * "uniontechupgrade" and a socket listener, and then requests the union queue. focusType decides
 * which list initTechView or initEmbattleView rebuilds, and tab clicks, server replies and results
 * from the learn and speed-up screens all lead back into those rebuilds. Each timer tick posts
 * message 4 to MsgHandle, which rewrites only the countdown text of rows that the shared
 * GmUnionTimerQueue reports as queued. onDestroy cancels the task by name and removes the
 * listener.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.BattleArrayFunction;
import com.evnomex.gameres.resconfig.QueueSize;
import com.evnomex.gameres.resconfig.SkillTechDesc;
import com.evnomex.gameres.resconfig.TechUpgradeRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmUnionTimerQueue;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.model.Union;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoAlliance;
import com.evnomex.protocol.ProtoBasis;

import gameengine.utils.GmTools;

import java.util.ArrayList;

public class UnionTechnologyActivity extends CommonActivity implements ICommonTimerCall, SocketMsgListener{
	
	//联盟科技的总的个数
	public static final int UNION_TECH_COUNT		= 10;
	//联盟阵法的总的个数
	public static final int UNION_EMBATTLE_COUNT	= 5;
	//联盟科技类型
	public static final int UNION_TYPE_TECH		= 1;
	//联盟阵法类型
	public static final int UNION_TYPE_EMBATTLE	= 2;	
	
	/**
	 * The GmCenter singleton also supplies the player, the task manager and the union data that
	 * the fields below read.
	 */
	private GmCenter				gmCenter							=	GmCenter.instance();
	private ConfigRes				gameConfigRes						=	ConfigRes.instance();
	private MsgHandle				mMsgHandle							=	new MsgHandle();
	/**
	 * The technology and formation info objects and the timer queue are fetched once, when the
	 * activity is constructed, and each rebuild reads their current contents.
	 */
	private Union.GmUnionTechsInfo		gmUnionTechsInfo					=	gmCenter.getGmUnionTechAllInfo().gmUnionTechsInfo;
	private Union.GmUnionEmbattleInfo		gmUnionEmbattleInfo					= 	gmCenter.getGmUnionTechAllInfo().gmUnionEmbattleInfo;
	private GmUnionTimerQueue		gmUnionUpgradeEvent					=	gmCenter.getUnionTimerQueue();
	
	private Button					btnTech 					= null;				//切换科技标签
	private Button					btnEmbattle					= null;				//切换阵法标签
	//当前切换到具体一个标签(科技或阵法) 1:科技  2:阵法
	private int						focusType					= UNION_TYPE_TECH;	
	private LinearLayout			techLinearLayout			= null;				//容纳所有的科技、阵法项的线性布局
	private ScrollView				techScrollView				= null;				//容纳所有的科技、阵法项的线性布局的父容器
	private int						techListScroPos				= 0;				//科技列表滚动的位置
	private int						embattleListScroPos			= 0;				//阵法列表滚动的位置
	
	//科技类型数组
	private int[] techTypeArray		= { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
	//阵法类型数组
	private int[] embattleTypeArray	= { 1, 2, 3, 4, 5 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the game has not started, the activity closes before setting any layout, so no
		// view, timer or listener is created.
		if (false == GmGlobal.isGameStart) {
			finish();
			return ;
		}
		// The help button opens the help screen with request code 0, and the close button finishes
		// with result 0, which is RESULT_CANCELED, so onActivityResult does not rebuild or re-add
		// the timer.
		setContentView(R.layout.layout_uniontechnology);
		
		//帮助按钮
		Button btnHelp = (Button)this.findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnionTechnologyActivity.this, HelpDocumentActivity.class);
				UnionTechnologyActivity.this.startActivityForResult(intent, 0);
			}
		});
		//关闭按钮
		Button btnClose = (Button)this.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UnionTechnologyActivity.this.setResult(0,null);
				// The socket listener is removed here, on the back key and again in onDestroy.
				NetBusiness.RemoveSocketListener(UnionTechnologyActivity.this);
				UnionTechnologyActivity.this.finish();
			}
		});
		
		// initViewContent must run first because it assigns techLinearLayout and techScrollView,
		// which initTechView clears and fills.
		initViewContent();//初始化界面内容
		initTechView();//初始化联盟的科技项列表
		
	   //把定时刷新任务放到中央任务管理器中   初始化定时刷新任务(倒计时栏)
		TaskManager task = GmCenter.instance().getTaskManager();	
		CommonTimerTask timerTask = new CommonTimerTask(this);
		// The task is created with this activity as its ICommonTimerCall, with a 1000 ms delay and
		// a 1000 ms period. onDestroy cancels it by the same name.
		task.addTask("uniontechupgrade", timerTask, 1000, 1000);
		
		//将事件侦听器设置进网络事件处理类
		NetBusiness.PutSokcetListener(this);
		//发送联盟科技队列请求
		NetBusiness.allianceQueue(2042, 1);
	}
	
	//初始化界面内容
	public void initViewContent( ) {
		//选择科技、阵法的点击处理函数
		SelectTypeClick selectTypeListener 	= new SelectTypeClick();
		
		btnTech = (Button)this.findViewById(R.id.btn_technology);
		// The technology tab starts highlighted to match the initial focusType of UNION_TYPE_TECH.
		btnTech.setTextColor(0xFFFFAE00);
		btnTech.setBackgroundResource(R.drawable.tag_rank_f);
		btnTech.setOnClickListener(selectTypeListener);		
		btnEmbattle = (Button)this.findViewById(R.id.btn_embattle);
		btnEmbattle.setOnClickListener(selectTypeListener);
		
		techScrollView = (ScrollView)this.findViewById(R.id.sv_unionTech);
		techLinearLayout = (LinearLayout)this.findViewById(R.id.ll_unionTech);
	}
	
	//为每个联盟科技中的科技项在techLinearLayout中添加科技项内容
	private void initTechView() {
		// Each call drops every row and inflates all ten again, so any change to levels, authority
		// or queue state shows up after a rebuild.
		techLinearLayout.removeAllViews();
		LayoutInflater layoutInflater =getLayoutInflater();
		//添加科技项视图
		for ( int i = 0; i < UNION_TECH_COUNT; ++i ) {
			//获得联盟的科技信息
			Union.GmUnionTech tech = gmUnionTechsInfo.getTech( techTypeArray[ i ] );
			View view = layoutInflater.inflate( R.layout.uniontech_item, null  );	
			
			//科技图标和科技名称
			ImageView imageView = (ImageView)view.findViewById(R.id.iv_techImage);
			TextView textView = (TextView)view.findViewById(R.id.tv_techItemName);
			//根据科技项的类型动态设置项的图标和科技名称
			showTechItemInfo(imageView, textView, tech.mType);
			
			//当前等级
			textView = (TextView)view.findViewById(R.id.tv_techItemLevel);
			textView.setText(Integer.toString(tech.mLevel));
			
			//当前加成百分比
			textView = (TextView)view.findViewById(R.id.tv_techCurIncrement);
			// The CSV name selects that type's upgrade table, and getLevelEffect then returns the
			// strength for a given level.
			String fileName = getConfigFileName(tech.mType);	//获得联盟科技文件名
			TechUpgradeRes  mUnionTechUpgrade = gameConfigRes.getUnionTechUpgrade(fileName);//联盟科技表
			// At level 0 no table row is read, and the current bonus is shown as "0%".
			if ( tech.mLevel > 0 ) { //有了科技
				//获得当前科技等级加成
				textView.setText(generatePercent(mUnionTechUpgrade.getLevelEffect(tech.mLevel).mStrength));
			} else { //没有学到科技
				textView.setText(generatePercent(0));
			}		
			//如果当前科技已达满级，就不显示下一级的信息了
			SkillTechDesc.descInfos descInfos = gameConfigRes.getSkillTechDesc(false).getUnionTechDescInfos(tech.mType);
			// With no description entry, topLevel stays 0, so any level counts as top level and
			// the next-level section is hidden. With mTopLevel 5 and level 3, the next-level text
			// shows the strength for level 4.
			int topLevel = 0;
			if(descInfos != null)
				topLevel = descInfos.mTopLevel;
			if(tech.mLevel >= topLevel) { //当前科技达到顶级
			LinearLayout nextlevelDescLayout = (LinearLayout)view.findViewById(R.id.ll_nextLevelDesc);
			nextlevelDescLayout.setVisibility(View.GONE);//不显示下一级科技的内容
			}else {
				//下一等级可提升
				textView = (TextView)view.findViewById(R.id.tv_techNextincrement);
				textView.setText(generatePercent(mUnionTechUpgrade.getLevelEffect(tech.mLevel + 1).mStrength));
			}
			
			//升级按钮
		    Player.GmPlayer gmPlayer = gmCenter.getPlayer();
			Button button = (Button)view.findViewById(R.id.btn_LearnUpgradeSpeed);
			LinearLayout residueTimeView = (LinearLayout)view.findViewById(R.id.ll_residueTimeView);
			//当前玩家不是盟主或者副盟主
			if ( gmPlayer.mUnionAuthority != 2 && gmPlayer.mUnionAuthority != 3) {
				button.setVisibility(View.GONE);//去除按钮
				residueTimeView.setVisibility(View.GONE); //剩余时间栏
			} else { //是盟主
				// The button's tag carries the item type, and ItemButtonClick reads it back as
				// SpecificType.
				button.setTag(tech.mType);//按钮的值对应为当前科技项对应的项类型
				button.setOnClickListener(new ItemButtonClick());
				//获得当前事件队列
				GmDelayEvent.GmUnionUpgradedTime upGradedTime = new GmDelayEvent.GmUnionUpgradedTime();  
				// getUpgradedTime fills upGradedTime for this type, and an mId of 0 means the item
				// has no entry in the union queue.
				gmUnionUpgradeEvent.getUpgradedTime(UNION_TYPE_TECH, tech.mType, upGradedTime);
				if (upGradedTime.mId == 0) {//当前项没有在升级队列中
					residueTimeView.setVisibility(View.GONE);//去除 剩余时间栏
					// An item that is not queued shows learn at level 0, no button at top level,
					// and upgrade otherwise. A queued item shows speed-up and its countdown.
					if (tech.mLevel == 0)//还没学习科技
						button.setBackgroundResource(R.drawable.btnpress_learn);//学习
					else if (tech.mLevel >= topLevel)
						button.setVisibility(View.GONE);
					else 
						button.setBackgroundResource(R.drawable.btnpress_upgrade);//升级
				} else {	  //当前项在升级队列中
					button.setBackgroundResource(R.drawable.btnpress_speed);//加速
					//获得剩余时间栏的控件
					textView = (TextView)view.findViewById(R.id.tv_residueTime);
					//更新剩余时间栏
					updateTimerView(textView, UNION_TYPE_TECH, tech.mType);
				}
			}
			// Adding at index i keeps each child's position equal to its index in techTypeArray.
			techLinearLayout.addView( view, i );
		}
	}
	//为每个联盟阵法中的阵法项在techLinearLayout中添加阵法项内容
	private void initEmbattleView() {
		// Mirrors initTechView for the five formations, but it takes level names from string
		// resources and the description from the formation config instead of percentage tables.
		techLinearLayout.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		//添加阵法项视图
		for ( int i = 0; i < UNION_EMBATTLE_COUNT; ++i ) {
			//获得联盟的阵法信息
			Union.GmUnionEmbattle embattle = gmUnionEmbattleInfo.getEmbattle( embattleTypeArray[ i ] );
			View view = layoutInflater.inflate( R.layout.unionembattle_item, null );	
			
			//阵法图标和阵法名称
			ImageView imageView = (ImageView)view.findViewById(R.id.iv_embattleImage);
			TextView textView = (TextView)view.findViewById(R.id.tv_embattleName);
			//根据阵法项的类型动态设置项的图标和名称
			showEmbattleItemInfo(imageView, textView, embattle.mType);
			
			//阵法当前级别
			textView = (TextView)view.findViewById(R.id.tv_embattleLevel);
			// Only levels 0 to 3 have text. Any other value leaves the layout's default text in
			// place.
			switch (embattle.mLevel) {
			case 0:
				//还没学习过
				textView.setText(R.string.unlearn);
				break;
			case 1:
				//初级
				textView.setText(R.string.primary);
				break;
			case 2:
				//中级
				textView.setText(R.string.skillful);
				break;
			case 3:
				//高级
				textView.setText(R.string.master);
				break;
			default:
				break;
			}
			//从配置文件中获得阵法动态描述
			textView = (TextView)view.findViewById(R.id.tv_embattleDesc);
			BattleArrayFunction battleArrayFunction = gameConfigRes.getBattleArrayFunction(false); //联盟阵法表
			BattleArrayFunction.FunctionEffect functionEffect = battleArrayFunction.getEffect(embattle.mType);
			textView.setText( functionEffect.mDesc );//获得阵法项动态描述
			
			//升级按钮
		    Player.GmPlayer gmPlayer = gmCenter.getPlayer();
			Button button = (Button)view.findViewById(R.id.btn_LearnUpgradeSpeed);
			//剩余时间栏
			LinearLayout residueTimeView = (LinearLayout)view.findViewById(R.id.ll_residueTimeView);
			//当前玩家不是盟主或者副盟主
			if ( gmPlayer.mUnionAuthority != 2 && gmPlayer.mUnionAuthority != 3) {
				button.setVisibility(View.GONE);//去除按钮
				residueTimeView.setVisibility(View.GONE); //剩余时间栏
			} else { //是盟主
				button.setTag(embattle.mType);//按钮的值对应为当前阵法项对应的项类型
				button.setOnClickListener(new ItemButtonClick());
				//获得当前事件队列
				GmDelayEvent.GmUnionUpgradedTime upGradedTime = new GmDelayEvent.GmUnionUpgradedTime();  
				gmUnionUpgradeEvent.getUpgradedTime(UNION_TYPE_EMBATTLE, embattle.mType, upGradedTime);
				if (upGradedTime.mId == 0) {//当前项没有在升级队列中
					residueTimeView.setVisibility(View.GONE);//去除 剩余时间栏
					if (embattle.mLevel == 0)//还没学习阵法
						button.setBackgroundResource(R.drawable.btnpress_learn);//学习
					else if (embattle.mLevel == 3)//已经学到满级的情况下
						button.setVisibility(View.GONE);
					else 
						button.setBackgroundResource(R.drawable.btnpress_upgrade);//升级
				} else {	  //当前项在升级队列中
					button.setBackgroundResource(R.drawable.btnpress_speed);//加速
					//获得剩余时间栏的控件
					textView = (TextView)view.findViewById(R.id.tv_residueTime);
					//更新剩余时间栏
					updateTimerView(textView, UNION_TYPE_EMBATTLE, embattle.mType);
				}
			}
			techLinearLayout.addView( view, i );
		}		
	}
	
	//生成百分比: 1 ->1%
	public String generatePercent( int value ) {
		// Appends a percent sign to the decimal integer, so 15 gives "15%" and -5 gives "-5%".
		StringBuilder retValue = new StringBuilder();
		retValue.append( Integer.toString(value) );
		retValue.append("%");
		return retValue.toString();
	}
	
	//按钮侦听器
	public class ItemButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Player.GmPlayer gmPlayer = gmCenter.getPlayer();
			//权限验证:只有盟主和副盟主才有权限升级
			if (gmPlayer.mUnionAuthority == 2 ||
					gmPlayer.mUnionAuthority == 3) { //只有盟主和副盟主才有权限升级
				int SpecificType = (Integer)v.getTag();//具体项类型
				//判断 该具体项是否已经在升级( 加速 ),如果没有开始升级,到学习或升级界面,如果已经开始升级,到加速界面
				//当前学习或者升级的项
				GmDelayEvent.GmUnionUpgradedTime upGradeEvent = new GmDelayEvent.GmUnionUpgradedTime();
				// focusType is passed as the upgrade type, so a click refers to the list on
				// screen. SpecificType comes from the button tag.
				gmUnionUpgradeEvent.getUpgradedTime(focusType, SpecificType, upGradeEvent);
				if ( upGradeEvent.mId == 0 ) { //需要进入学习或者升级界面  当前项没有在升级
					ArrayList<GmDelayEvent.GmUnionUpgradedTime> upgradeTimes = new ArrayList<GmDelayEvent.GmUnionUpgradedTime>();
					gmUnionUpgradeEvent.getUpgradeTimes(upgradeTimes);//获得联盟升级队列中的项
					//从配置文件中 获得 联盟队列的大小
					QueueSize queueSize = ConfigRes.instance().getQueueSize(false);
					// The limit counts every entry in the union queue, technologies and formations
					// together. With 2 entries and mAlUpTechBatry 2, the toast appears and no
					// screen opens.
					if ( upgradeTimes.size() >= queueSize.mAlUpTechBatry) {//队列已满 
						//弹出信息提示队列已满，不进入升级界面
						Toast.makeText( UnionTechnologyActivity.this,UnionTechnologyActivity.this.getString(R.string.unionUpdateQueueIsFull),
								Toast.LENGTH_SHORT ).show();
					} else {
						//新建Intent对象和Bundle对象
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						//添加附加参数
						bundle.putInt( "learnUpUpgradeType", focusType );
						bundle.putInt( "learnSpecificType", SpecificType );
						//将Bundle添加到Intent
						intent.putExtras(bundle);
						//java中Intent跳转动态类 
				    	intent.setClass( UnionTechnologyActivity.this, UnionTechLearnActivity.class );
				    	//显示UnionTechLearnActivity界面
				    	UnionTechnologyActivity.this.startActivityForResult( intent , 0 );
					}
				} else {	//需要进入加速界面
					//新建Intent对象和Bundle对象
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					//添加附加参数
					bundle.putInt( "speedUpType", 2 );//加速类型:联盟
					bundle.putInt("speedUpUpgradeType", focusType );
					bundle.putInt("speedUpSpecificType", SpecificType );
					bundle.putLong("speedUpTaskId", upGradeEvent.mId);
					//将Bundle添加到Intent
					intent.putExtras(bundle);
					//java中Intent跳转动态类 
					intent.setClass( UnionTechnologyActivity.this, UnionSpeedUpActivity.class );
					//显示UnionSpeedUpActivity界面
					UnionTechnologyActivity.this.startActivityForResult( intent , 1 );
				}
			}
		}
	}
	/**
	 * A tab click only acts when the other tab is pressed. It saves the scroll offset of the list
	 * being left, then swaps the tab colours and backgrounds and rebuilds the list.
	 */
	public class SelectTypeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (focusType == UNION_TYPE_TECH) { //当前显示的是联盟科技
				if (v.getId()!= R.id.btn_technology) {// 保护
					techListScroPos = techScrollView.getScrollY();//保存当前联盟科技的滚轮位置
					focusType = UNION_TYPE_EMBATTLE;
					btnTech.setTextColor(0xFFFFFFFF);
					btnTech.setBackgroundResource(R.drawable.tag_rank_nf);
					btnEmbattle.setTextColor(0xFFFFAE00);
					btnEmbattle.setBackgroundResource(R.drawable.tag_rank_f);
					initEmbattleView();//初始化联盟阵法项
				}
			} else if ( focusType == UNION_TYPE_EMBATTLE){ //当前显示的是联盟阵法
				if (v.getId()!= R.id.btn_embattle) {// 保护
					embattleListScroPos = techScrollView.getScrollY();//保存当前联盟阵法的滚轮位置
					focusType = UNION_TYPE_TECH;
					btnEmbattle.setTextColor(0xFFFFFFFF);
					btnEmbattle.setBackgroundResource(R.drawable.tag_rank_nf);
					btnTech.setTextColor(0xFFFFAE00);
					btnTech.setBackgroundResource(R.drawable.tag_rank_f);
					initTechView();//初始化联盟科技项
				}
			}
		}
	}	
	
	//根据科技项的类型动态设置项的图标和名称
	public static void showTechItemInfo(ImageView imageView, TextView textView, int mType) {
		// Types outside 0 to 9 fall through every case and leave both views unchanged.
		switch (mType) {
		case 0://原木加工
			imageView.setBackgroundResource(R.drawable.at_adv_lumber);
			textView.setText(R.string.highLumber);
			break;
		case 1://改良矿石
			imageView.setBackgroundResource(R.drawable.at_adv_excavation);
			textView.setText(R.string.highDig);
			break;
		case 2://优种种植
			imageView.setBackgroundResource(R.drawable.at_adv_implantation);
			textView.setText(R.string.highPlant);
			break;
		case 3://精细冶炼
			imageView.setBackgroundResource(R.drawable.at_adv_metallurgy);
			textView.setText(R.string.highSmelt);
			break;
		case 4://高效训练
			imageView.setBackgroundResource(R.drawable.at_adv_traing);
			textView.setText(R.string.highTrain);
			break;
		case 5: //固若金汤
			imageView.setBackgroundResource(R.drawable.at_guruojintang);
			textView.setText(R.string.guruojintang);
			break;
		case 6: //攻其不备
			imageView.setBackgroundResource(R.drawable.at_gongqibubei);
			textView.setText(R.string.gongjibubei);
			break;
		case 7: //快马加鞭
			imageView.setBackgroundResource(R.drawable.at_kuaimajiabian);
			textView.setText(R.string.kuaimajiabian);
			break;
		case 8: //妙手回春
			imageView.setBackgroundResource(R.drawable.at_miaoshouhuichun);
			textView.setText(R.string.miaoshouhuichun);
			break;
		case 9: //百步穿杨
			imageView.setBackgroundResource(R.drawable.at_baibuchuanyang);
			textView.setText(R.string.baibuchuanyang);
			break;
		}		
	}
	
	//获得联盟科技文件名
	public static String getConfigFileName(int mType) {
		// Returns null for any type outside 0 to 9.
		String fileName = null;
		switch (mType) {
		case 0://原木加工
			fileName = "/TechAdvLumber.csv";
			break;
		case 1://改良矿石
			fileName = "/TechAdvExcavation.csv";
			break;
		case 2://优种种植
			fileName = "/TechAdvImplantation.csv";
			break;
		case 3://精细冶炼
			fileName = "/TechAdvMetallurgy.csv";
			break;
		case 4://高效训练
			fileName = "/TechAdvTraining.csv";
			break;
		case 5: //固若金汤
			fileName = "/TechGuRuoJinTang.csv";
			break;
		case 6: //攻其不备
			fileName = "/TechGongQiBuBei.csv";
			break;
		case 7: //快马加鞭
			fileName = "/TechKuaiMaJiaBian.csv";
			break;
		case 8: //妙手回春
			fileName = "/TechMiaoShouHuiChun.csv";
			break;
		case 9: //百步穿杨
			fileName = "/TechBaiBuChuanYang.csv";
			break;
		}
		return fileName;
	}
	
	//根据联盟阵法项的类型动态设置项的图标和名称
	public static void showEmbattleItemInfo(ImageView imageView, TextView textView, int mType) {
		// Types outside 1 to 5 leave both views unchanged.
		switch (mType) {
		case 1:
			imageView.setBackgroundResource(R.drawable.battle_arrows_light);
			textView.setText(R.string.methodArrows);
			break;
		case 2:
			imageView.setBackgroundResource(R.drawable.battle_trigrams_light);
			textView.setText(R.string.methodTrigrams);
			break;
		case 3:
			imageView.setBackgroundResource(R.drawable.battle_snake_light);
			textView.setText(R.string.methodSnake);
			break;
		case 4:
			imageView.setBackgroundResource(R.drawable.battle_fish_light);
			textView.setText(R.string.methodFish);
			break;
		case 5:
			imageView.setBackgroundResource(R.drawable.battle_cone_light);
			textView.setText(R.string.methodCone);
			break;
		}		
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean socketHandleMsg(Message msg) {
		boolean handle = false;
		// Only what 61442 is handled. Within it, arg1 2042 and 2043 break after their handlers,
		// while 2501 and every other arg1 reach unionActivityExit. The result is true only when
		// the 2043 handler returns true.
		switch (msg.what) {
		case 61442:
			if ( 2042 == msg.arg1 ) { //联盟队列( 加速/学习/升级 )
				handle = onUnionQueueResp((ProtoAlliance.AllianceQueue)msg.obj, msg.arg2);
				break;
			}
			if (2043 == msg.arg1) { //联盟科技对应值更新
				handle = allianceVarDataResp((ProtoAlliance.AllianceVarDatPack)msg.obj, msg.arg2);
				break;
			}
			if ( 2501 == msg.arg1 ) { //被罢免副盟主推送
				onPushAppointDismiss ( (ProtoAlliance.PushPersonnelChange)msg.obj, msg.arg2);
			}
			unionActivityExit(msg); //当前联盟解散
			break;
		}
		return handle;
	}

	//被罢免副盟主推送
	private void onPushAppointDismiss ( ProtoAlliance.PushPersonnelChange answer, int error ) {
		//判断服务器是否有错误码出现
		if ((null != answer) && (0 == error)) {
			if(focusType == UNION_TYPE_TECH){ //当前为科技页面
				initTechView();
			}else if(focusType == UNION_TYPE_EMBATTLE){ // 当前为阵法页面...
				initEmbattleView();
			}	
		}		
	}
	
	//联盟队列( 加速/学习/升级 )
	protected boolean onUnionQueueResp( ProtoAlliance.AllianceQueue answer, int error ) {
		//判断服务器是否有错误码出现
		if ((null != answer) && (0 == error)) {
			// Only queue replies of type Q_UPGRADE rebuild the visible list. Other queue types are
			// ignored.
			if  (answer.getType() == ProtoBasis.eQueueType.Q_UPGRADE) { //升级
				if(focusType == UNION_TYPE_TECH){ //当前为科技页面				
					initTechView();
				}else if(focusType == UNION_TYPE_EMBATTLE){ // 当前为阵法页面...
					initEmbattleView();
				}			
			}
		}
		// Always reports the message as not consumed, whatever branch ran.
		return false;
	} 
	
	//联盟科技对应值更新
	protected boolean allianceVarDataResp( ProtoAlliance.AllianceVarDatPack answer, int error ) {
		//判断服务器是否有错误码出现
		if ((null != answer) && (0 == error)) {
			if(focusType == UNION_TYPE_TECH){ //当前为科技页面
				initTechView();
			}else if(focusType == UNION_TYPE_EMBATTLE){ // 当前为阵法页面...
				initEmbattleView();
			}
		}
		// Returns true even when the payload is null or carries an error, so the message counts as
		// consumed.
		return true;
	}	
	
	//更新所有项目的剩余时间栏
	private void updateAllTimerView() { 
	
		// Only the visible list is refreshed, and only rows with a queue entry. The row is found
		// by child index, so the list must have been built for the same focusType.
		if (focusType == UNION_TYPE_TECH) {//科技
			for ( int i = 0; i < UNION_TECH_COUNT; ++i ) {
				GmDelayEvent.GmUnionUpgradedTime upGradedTime = new GmDelayEvent.GmUnionUpgradedTime();  
				gmUnionUpgradeEvent.getUpgradedTime(UNION_TYPE_TECH, (techTypeArray[i]), upGradedTime);
				if (upGradedTime.mId > 0) { 					//当前项在升级队列中
					View view = techLinearLayout.getChildAt(i); //具体项
					TextView textView = (TextView)view.findViewById(R.id.tv_residueTime);//剩余时间栏
					//更新剩余时间栏
					updateTimerView(textView, UNION_TYPE_TECH, techTypeArray[i] );
				}
			}
		} else if (focusType == UNION_TYPE_EMBATTLE) { //阵法
			for ( int i = 0; i < UNION_EMBATTLE_COUNT; ++i ) {
				GmDelayEvent.GmUnionUpgradedTime upGradedTime = new GmDelayEvent.GmUnionUpgradedTime();  
				gmUnionUpgradeEvent.getUpgradedTime(UNION_TYPE_EMBATTLE, embattleTypeArray[i], upGradedTime);
				if (upGradedTime.mId > 0) {
					View view = techLinearLayout.getChildAt(i);//具体项
					TextView textView = (TextView)view.findViewById(R.id.tv_residueTime);//剩余时间栏
					//更新剩余时间栏
					updateTimerView( textView, UNION_TYPE_EMBATTLE, embattleTypeArray[i]);
				}
			}			
		}
	}
 
	//更新剩余时间栏
	private void updateTimerView(TextView textView, int UpgradeType, int SpecificType) {
		//事件对象
		GmDelayEvent.GmUnionUpgradedTime mUnionUpgradedTime = new GmDelayEvent.GmUnionUpgradedTime();  
		gmUnionUpgradeEvent.getUpgradedTime(UpgradeType, SpecificType, mUnionUpgradedTime);
		// Rows with no queue entry keep their text unchanged.
		if ( mUnionUpgradedTime.mId > 0 ) { 
			long startTime = mUnionUpgradedTime.mStartTime;
			long duration = mUnionUpgradedTime.mDuration;
			// nanoTime is divided down to milliseconds and compared with mStartTime. With duration
			// 3,600,000, start 1,000,000 and now 2,200,500, passed is 1,200,500 and remainTime is
			// 2,399,500 / 1000 = 2399 seconds.
			long currentTime = System.nanoTime() / 1000 / 1000; //获得当前系统时间(毫秒) 
			long passedTime = currentTime - startTime; //消逝时间
			long remainTime = (duration - passedTime) / 1000;//剩余时间(秒)
			// Zero or a negative remainder shows "00:00:00" instead of a negative time.
			if(remainTime > 0)
				textView.setText(GmTools.formatTime( remainTime ));
			else 
				textView.setText("00:00:00");
		} 
	}

	//测试接口
	private void forTest() {
		for ( int i = 0; i < UNION_TECH_COUNT; ++i ) {
			Union.GmUnionTech tech = new Union.GmUnionTech();
			tech.mType = i;
			tech.mLevel = i;
			gmUnionTechsInfo.add(tech);
		}
		for ( int i = 0; i < 5; ++i ) {
			Union.GmUnionEmbattle embattle = new Union.GmUnionEmbattle();
			embattle.mType = i + 1;
			embattle.mLevel = i;
			if (i > 3) { //还未学到
				embattle.mLevel = 0;
			}
			gmUnionEmbattleInfo.add(embattle);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK rebuilds the visible list and adds the countdown task again under the
		// same name. Any other result code changes nothing.
		switch (resultCode) {
		case RESULT_OK:
			if(focusType == UNION_TYPE_TECH){ //当前为科技页面
				initTechView();
			}else if(focusType == UNION_TYPE_EMBATTLE){ // 当前为阵法页面...
				initEmbattleView();
			}
			//把定时刷新任务放到中央任务管理器中   初始化定时刷新任务(倒计时栏)
			TaskManager task = GmCenter.instance().getTaskManager();	
			CommonTimerTask timerTask = new CommonTimerTask(this);
			task.addTask("uniontechupgrade", timerTask, 1000, 1000);
			break;
		}
			
	}
		
	/**
	 * 按了返回键  处理事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key unregisters the socket listener and finishes with RESULT_CANCELED before
		// the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			setResult( RESULT_CANCELED, null );
			UnionTechnologyActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	//当整个"联盟科技/阵法"界面关闭的时候调用此函数移除timeView事件
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by name stops the countdown task added in onCreate or onActivityResult from
		// calling back into this finished activity.
		GmCenter.instance().getTaskManager().cancelTask("uniontechupgrade");
		NetBusiness.RemoveSocketListener(this);
	}

	@Override
	public void timerCall() {
		//执行发送更新剩余时间函数
		Message msg = mMsgHandle.obtainMessage();
		// Message 4 goes through mMsgHandle, so updateAllTimerView runs on the looper of the
		// thread that created the handler, which for an activity field is the main thread.
		msg.what = 4;
		mMsgHandle.sendMessage( msg );
	}
	
	//处理"倒计时"信息
	public class MsgHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			if( 4 == msg.what ) { //更新剩余时间
				updateAllTimerView();
			}
		}
	}	


}
