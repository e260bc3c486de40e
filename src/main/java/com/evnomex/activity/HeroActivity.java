/*
 * Shows the hero screen and lets the player spend unassigned attribute points, which the game
 * server must confirm. initHeroInterface builds the whole screen from the shared leader record: a
 * three-by-five grid of equipment, skill and battle-array slots, four attribute rows with plus
 * buttons, the experience bar, the level digits and the VIP and free-war marks. Plus buttons
 * change only the labels and the add counters. The save and reset dialogs send commands 49 and 50
 * through NetBusiness, and socketHandleMsg routes the answers to handlers that update gmLeader and
 * rebuild the screen. Holding a plus button starts a repeating timer whose ticks reach
 * BtnClickOperation through a Handler.
 */
package com.evnomex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.LevelVsReputation;
import com.evnomex.gameres.resconfig.PlayerLevelVsTownNum;
import com.evnomex.gameres.resconfig.ResetPoints;
import com.evnomex.gmtask.GenerateRes;
import com.evnomex.gmtask.TaskManager;
import com.evnomex.model.ActivityJumper;
import com.evnomex.model.CommonTimerTask;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.ICommonTimerCall;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GeneralFunction;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

/**
 * Acts as its own timer callback, receiving ticks of the held-button timer, and as its own socket
 * listener, registered in onCreate and removed on back, close and destroy.
 */
public class HeroActivity extends CommonActivity implements ICommonTimerCall,SocketMsgListener {
	
	/**
	 * The two loops in initHeroInterface read heroAttrRow and heroAttrColumn as bounds and also
	 * index heroAttrImgIds with them, so that table must have at least this many rows and columns.
	 */
	private int heroAttrRow = 3;             //layout布局的行数
	private int heroAttrColumn = 5;          //layout布局的列数	
	/**
	 * The icon, face and VIP sizes stay zero until onCreate computes them, which it does before
	 * the first call to initHeroInterface, the method that uses them in layout params.
	 */
	private int iconImgWidth = 0;            //基本子界面的width
	private int iconImgHeight = 0;           //基本子界面的height
	private int faceImgWidth = 0;            //玩家头像的width
	private int faceImgHeight = 0;           //玩家头像的height
	private int vipImgWidth = 0;             //vip标志的width
	private View mainLayoutView;
	private int imgAlpha = 20;
	/**
	 * Although the comments say screen share, calculateBitmapSize multiplies these fractions by
	 * the display width only, and the face and icon heights are then set equal to their widths.
	 */
	private double faceInWindow = 0.2;      //玩家头像在屏幕中所占比例
	private double iconInWindow = 0.08;   //基本子界面在屏幕中所占比例
	private double vipInWindow = 0.15;      //VIP标志在屏幕中所占比例
	protected TextView mNetTextView;
	protected AlertDialog mNetTipDlg;
	
	/**
	 * The leader reference is fetched once, when the activity is constructed, and every later read
	 * and in-place update in this class goes through this same object.
	 */
	private Player.GmLeader gmLeader = GmCenter.instance().getLeader();   //获取英雄数据 
	/**
	 * Extra name under which slot clicks pass the equipment type, skill type or battle-array id to
	 * the detail activity.
	 */
	private String bundleKey = "TypeId";               //资源包的keyName
	private TextView AssignAttrValue;
	private TextView AttackbaseValue;
	private TextView AttackaddValue;
	private TextView SpeedbaseValue;
	private TextView SpeedaddValue;
	private TextView DefensebaseValue;
	private TextView DefenseaddValue;
	private TextView LuckbaseValue;
	private TextView LuckaddValue;
	/**
	 * These counters hold points added on screen since the last rebuild but not yet saved.
	 * initHeroInterface sets them back to zero, so a rebuild drops pending unsaved points.
	 */
	private int addAttack = 0;
	private int addSpeed = 0;
	private int addDefense = 0;
	private int addLuck = 0;
	/**
	 * The builder is static, so every instance of this activity shares it. It holds the four
	 * amounts sent by the save dialog and read back by assignAtrributeRespHandle once the server
	 * answers.
	 */
	private static ProtoPlayer.AssignAttrPoints.Builder assignAttrPoints = ProtoPlayer.AssignAttrPoints.newBuilder();
	/**
	 * Set when an empty equipment slot opens the knapsack, and cleared in onActivityResult when
	 * that screen returns RESULT_OK.
	 */
	private String jumpIdentifier = null;         //记录是否从英雄界面跳转到背包
	private PlayerLevelVsTownNum.LevelEffect levelRepEffect;
	/**
	 * Unpadded form, used for counts such as unassigned points, reputation and levels.
	 */
	public String intToString(int i)
	{
		return Integer.toString(i);
	}
	/**
	 * Pads to at least three digits for the attribute labels, for example 5 gives "005", 42 gives
	 * "042" and 123 stays "123". BtnClickOperation later parses these labels back, and
	 * Integer.parseInt accepts the leading zeros.
	 */
	public String int2String(int i)
	{
		String ret;
		if(i<10)
		{
		ret = "00"+Integer.toString(i);
		}
		else if(i<100)
		{
		ret = "0"+Integer.toString(i);
		}
		else{
			ret = Integer.toString(i);
		}
		return ret;
	}
	/**
	 * Zeroes the shared builder. onCreate calls it, and so does each successful answer, so old
	 * amounts are not sent again.
	 */
	public void initAssignAttrPoints(){
		assignAttrPoints.setToAttack(0);
		assignAttrPoints.setToDefense(0);
		assignAttrPoints.setToLucky(0);
		assignAttrPoints.setToSpeed(0);
	}
	/**
	 * Copies the on-screen add counters into the shared builder just before the save request is
	 * sent.
	 */
	public void AssignAttrPoints() {
		assignAttrPoints.setToAttack(addAttack);
		assignAttrPoints.setToDefense(addDefense);
		assignAttrPoints.setToLucky(addLuck);
		assignAttrPoints.setToSpeed(addSpeed);
	
	}
	
	/**
	 * Returns the display width times percent, truncated. For example, a width of 480 gives 38 for
	 * 0.08 (38.4), 96 for 0.2 and 72 for 0.15.
	 */
	private int calculateBitmapSize(double percent)
	{
		WindowManager manage = this.getWindowManager();
		Display display = manage.getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		int size = (int)(width*percent);
		return size;
	}
	/**
	 * Rebuilds the whole screen from gmLeader and the player record. It can run many times, after
	 * results and server answers, because it clears the grid container first and reassigns every
	 * label and listener.
	 */
	protected void initHeroInterface() {
		TextView  leaderName = (TextView)findViewById(R.id.tv_title);
		leaderName.setText(gmLeader.mLeaderName);
		LinearLayout heroFaceLayout = (LinearLayout)findViewById(R.id.hero_face);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(faceImgWidth,faceImgHeight);
		heroFaceLayout.setLayoutParams(llParams);
		// Role ids 1 to 4 pick a portrait; any other id leaves the face layout's existing
		// background in place.
		int roleId = GmCenter.instance().getPlayer().mRoleId;
		switch (roleId) {
		case 1:

			heroFaceLayout .setBackgroundResource(R.drawable.hero_power);
			break;
		case 2:

			heroFaceLayout.setBackgroundResource(R.drawable.hero_yyah);
			break;	
		case 3:

			heroFaceLayout.setBackgroundResource(R.drawable.hero_wisdom);
			break;
		case 4:

			heroFaceLayout.setBackgroundResource(R.drawable.hero_purity);
			break;
		default:
			break;
		}
		TextView BanneretLevel = (TextView)findViewById(R.id.BanneretLevel);
		// Rank title is looked up in the PlayerLevelVsTownNum config by the player's peerage id,
		// not by the hero level.
		levelRepEffect = ConfigRes.instance().getPlayerLevelVsTownNum(false).getLevelEffect(GmCenter.instance().getPlayer().mPeerageId);
		BanneretLevel.setText(levelRepEffect.mPeerageName);
		LinearLayout heroAttrLayout1 = (LinearLayout)findViewById(R.id.Hero_AttributeLayout1);
		// Clearing first keeps repeated rebuilds from stacking duplicate rows under the old ones.
		heroAttrLayout1.removeAllViews();
		Player.GmEquipment equip = null;
		Player.GmSkill skill = null;
		Player.GmBattlearray battlearray = null;
		// Rows are equipment, skills and battle arrays. These drawable ids are also reused as view
		// ids so that subViewClick can tell which slot was tapped.
		int heroAttrImgIds[][]= {{R.drawable.equip_weapon_default, R.drawable.equip_corselet_default,
			R.drawable.equip_warbook_default, R.drawable.equip_jade_default,
			R.drawable.equip_warhorse_default},
			{R.drawable.skill_openbox_light,R.drawable.skill_march_light,
			R.drawable.skill_medcine_light,R.drawable.skill_openstore_light,
			R.drawable.skill_capitulate_light}, 
			{R.drawable.battle_arrows_light, R.drawable.battle_trigrams_light,
			R.drawable.battle_snake_light, R.drawable.battle_fish_light, R.drawable.battle_cone_light}};
		
		for(int i = 0; i < heroAttrRow; i++)
		{
			LinearLayout heroAttrLayout2 =  new LinearLayout(this);
			heroAttrLayout2.setOrientation(LinearLayout.HORIZONTAL);
			heroAttrLayout2.setGravity(Gravity.CENTER_VERTICAL);
			TextView AttrName = new TextView(this);
			
			// Only the background image is used as the row label; the row index picks equipment,
			// skill or battle-array art.
			switch (i) {
			case 0:
				Resources res0 = getResources();
				String EquipBoxLable = res0.getString(R.string.EquipmentLabel);
				AttrName.setBackgroundResource(R.drawable.label_equip);
				break;
			case 1:
				Resources res1 = getResources();
				String SkillLable = res1.getString(R.string.SkillLabel);
				AttrName.setBackgroundResource(R.drawable.label_skill);
				break;
			case 2:
				Resources res2 = getResources();
				String BattleArrayLable = res2.getString(R.string.BattlearrayLabel);
				
				AttrName.setBackgroundResource(R.drawable.label_batarray);
				break;
			default: 
				break;
			}
			heroAttrLayout2.addView(AttrName);
			// One params object is shared by all five icons in a row, so they all get the computed
			// square icon size.
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams( iconImgWidth ,iconImgHeight);
			for (int j = 0; j < heroAttrColumn; j++ )
			{
				LayoutInflater layoutIn = getLayoutInflater();
				// Each slot is a fresh copy of hero_sub holding an icon, a quality overlay and a
				// value label.
				View subView = layoutIn.inflate(R.layout.hero_sub, null);
				
				View hero_attrImage = subView.findViewById(R.id.hero_attrImage);
		
				hero_attrImage.setLayoutParams(iconParams);
		
					  // Equipment row: column 0 shows type 1, column 1 type 3, column 2 type 2,
					  // column 3 type 5 and column 4 type 4. subViewClick maps the same slots back
					  // to those types.
					  if(i == 0)
					  {    
						  switch (j) {
						  case 0:
							  equip = gmLeader.getEquipmentByType(1);
							  if(equip != null)
							   {
								   String iconName = equip.mIconName;
								    
								   // If the icon name cannot be turned into a drawable id, the
								   // slot falls back to the market default art instead of failing
								   // the rebuild.
								   try {
										hero_attrImage.setBackgroundResource(GeneralFunction.getDrawableId(iconName));
									} catch (Exception e) {
										hero_attrImage.setBackgroundResource(R.drawable.market_default);
										e.printStackTrace();
									}	    
							   }
						       else
							     {
							    	 hero_attrImage.setBackgroundResource(R.drawable.equip_weapon_default);
						        }
						            
						          break;
						    case 1:
							      equip = gmLeader.getEquipmentByType(3);
							      if(equip != null)
							       {
								     String iconName = equip.mIconName;
								      
								     try {
											hero_attrImage.setBackgroundResource(GeneralFunction.getDrawableId(iconName));
											
											
										} catch (Exception e) {
											hero_attrImage.setBackgroundResource(R.drawable.market_default);
											e.printStackTrace();
										}	    
								
							       }
							       else
								      {
								    	  hero_attrImage.setBackgroundResource(R.drawable.equip_corselet_default);
							          }
							   	            break;
						   case 2:
								      equip = gmLeader.getEquipmentByType(2);
								      if(equip != null)
								       {
									       String iconName = equip.mIconName;
									      
									       try {
												hero_attrImage.setBackgroundResource(GeneralFunction.getDrawableId(iconName));
											} catch (Exception e) {
												hero_attrImage.setBackgroundResource(R.drawable.market_default);
										       e.printStackTrace();
											};	    
									
								       }
								      else
									     {
								    	     hero_attrImage.setBackgroundResource(R.drawable.equip_warbook_default);
									      }
								            break;
						    case 3:
									      equip = gmLeader.getEquipmentByType(5);
									      if(equip != null)
									       {
										      String iconName = equip.mIconName;
										      try {
													hero_attrImage.setBackgroundResource(GeneralFunction.getDrawableId(iconName));
												} catch (Exception e) {
													hero_attrImage.setBackgroundResource(R.drawable.market_default);
												       e.printStackTrace();
												};
									       }
									      else
										     {
									    	     hero_attrImage.setBackgroundResource(R.drawable.equip_jade_default);
										      }
									            break;
						    case 4:
										      equip = gmLeader.getEquipmentByType(4);
										      if(equip != null)
										       {
											       String iconName = equip.mIconName;
											       try {
														hero_attrImage.setBackgroundResource(GeneralFunction.getDrawableId(iconName));
													} catch (Exception e) {
														hero_attrImage.setBackgroundResource(R.drawable.market_default);
												       e.printStackTrace();
													};
										       }
										      else
											     {
										    	     hero_attrImage.setBackgroundResource(R.drawable.equip_warhorse_default);
											      }
										            break;
						    default:
							            break;
					      }
						  
						  // An equipped slot gets the quality overlay, an optional level tag and a
						  // click that opens the equipment detail screen.
						  if(equip != null){
						 
						      ImageView effectImg= (ImageView)subView.findViewById(R.id.iv_qualityLevelEffect);				 
						      RelativeLayout.LayoutParams effect = new RelativeLayout.LayoutParams(iconImgWidth,iconImgHeight);
						      effectImg.setLayoutParams(effect);
						      effectImg.setBackgroundResource(GeneralFunction.getQualityLevelImage(equip.mQualityLevel));
							
						  
							int EquipmentLevel = equip.mLevel;
							TextView hero_attrValue = (TextView)subView.findViewById(R.id.hero_attrValue);
						   // Level tag only for levels above zero, for example level 3 shows "+3",
						   // pinned to the top with a small right margin.
						   if(EquipmentLevel > 0)
			             	{
							String atrribute = "+"+intToString(EquipmentLevel);
							hero_attrValue.setText(atrribute);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.TOP;
							lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.two_dp);//设置等级文字的右边距
							hero_attrValue.setLayoutParams(lp);
			        		}
						    
							// The view id becomes the slot's default drawable id, for example
							// weapon, which subViewClick turns back into type 1.
							hero_attrImage.setId(heroAttrImgIds[i][j]);
		                    subViewClick  subViewClickListener = new subViewClick();
		                    hero_attrImage.setOnClickListener(subViewClickListener);
						  }
						  else{                      //openKnapsack
							   openKnapsack openKnapsackListener = new openKnapsack();
							   hero_attrImage.setOnClickListener(openKnapsackListener);
				          }
                    }
					else if (1 == i){
						  switch(j)
						  {
						  case 0:
							   skill = gmLeader.getSkillByType(0);
							   // Light art means learned (level above zero); a missing skill or
							   // level zero gets the dark art.
							   if(skill != null && skill.mLevel > 0)
						       {
								    hero_attrImage.setBackgroundResource(R.drawable.skill_openbox_light);
						       }
							else{
								    hero_attrImage.setBackgroundResource(R.drawable.skill_openbox_dark);
							 }
															
							          break;
						    case 1:
							      skill = gmLeader.getSkillByType(1);
							      if(skill != null && skill.mLevel > 0)
							 		  {							      
								        hero_attrImage.setBackgroundResource(R.drawable.skill_march_light);
							        } 
							             else{							      
								        hero_attrImage.setBackgroundResource(R.drawable.skill_march_dark);
							             }
							            
							            break;
						    case 2:
							    	  skill = gmLeader.getSkillByType(2);
							          if(skill != null && skill.mLevel > 0)
							 		   {						    	  
								        hero_attrImage.setBackgroundResource(R.drawable.skill_medcine_light);
							        	} 
						        	 else{							    	  
								        hero_attrImage.setBackgroundResource(R.drawable.skill_medcine_dark);
						            	 }							      
										break;
						    case 3:
							    	  skill = gmLeader.getSkillByType(3);
							          if(skill != null && skill.mLevel > 0)
							         {
								        hero_attrImage.setBackgroundResource(R.drawable.skill_openstore_light);
							         } 
							    	 else{							    	  
								        hero_attrImage.setBackgroundResource(R.drawable.skill_openstore_dark);
							        }
							            
							            break;
						    case 4:
							    	  skill = gmLeader.getSkillByType(4);	
							          if(skill != null && skill.mLevel > 0)
							           {
								        	hero_attrImage.setBackgroundResource(R.drawable.skill_capitulate_light);
							         } 
							          else{							     
								        	hero_attrImage.setBackgroundResource(R.drawable.skill_capitulate_dark); 
							          }							      
										break;
						    default:
							           break;
					      }							
						  
			 
							// The level number appears only for learned skills; unlearned slots
							// keep the layout's default label text.
							if(skill != null && skill.mLevel > 0){
							int skillLevel = skill.mLevel;
								TextView skill_attrValue = (TextView)subView.findViewById(R.id.hero_attrValue);
								skill_attrValue.setText(intToString(skillLevel));
						 
							}
							                      		    
							// Every skill slot, learned or not, gets the detail click, so
							// unlearned skills can be opened too.
							hero_attrImage.setId(heroAttrImgIds[i][j]);
		                    subViewClick  subViewClickListener = new subViewClick();
		                    hero_attrImage.setOnClickListener(subViewClickListener);
						
                     		}
					else if(2 == i){
						
						  switch(j)
						  {
						  case 0:
							   // Battle-array row: column j asks for array id j + 1, so ids 1 to 5
							   // cover the five columns.
							   battlearray = gmLeader.getBattlearray(1); 
							   if(battlearray != null)
							   {
								
								   hero_attrImage.setBackgroundResource(R.drawable.battle_arrows_light);
							   }
							   else{
								      
								   hero_attrImage.setBackgroundResource(R.drawable.battle_arrows_dark);
								   }
									          break;
						    case 1:
							   battlearray = gmLeader.getBattlearray(2);
							   if(battlearray != null)
							   {
								   
								   hero_attrImage.setBackgroundResource(R.drawable.battle_trigrams_light);
							   } 
							      else{
								     
								      hero_attrImage.setBackgroundResource(R.drawable.battle_trigrams_dark);
								     }							            
							            break;
						    case 2:
						        battlearray = gmLeader.getBattlearray(3);
						        if(battlearray != null)
						        {
							    	
						        	hero_attrImage.setBackgroundResource(R.drawable.battle_snake_light);
						         } 
						         else{							    	  
							       	hero_attrImage.setBackgroundResource(R.drawable.battle_snake_dark);
						            }
							
										break;
						    case 3:
						         battlearray = gmLeader.getBattlearray(4);
						         if(battlearray != null)
						         {
						        
							       hero_attrImage.setBackgroundResource(R.drawable.battle_fish_light);
						          } 
						         else{					    	  
							          hero_attrImage.setBackgroundResource(R.drawable.battle_fish_dark);
						         }
							            break;
						    case 4:
							     battlearray = gmLeader.getBattlearray(5);				            
							     if(battlearray != null)
							     {
							        
							    	 hero_attrImage.setBackgroundResource(R.drawable.battle_cone_light);
							      } 
								 else{
								        
									 hero_attrImage.setBackgroundResource(R.drawable.battle_cone_dark);
								     }
										break;
						    default:

							        break;
					      }
					
						
			 
						  // An owned array gets the detail click and a rank label: level 1 is
						  // beginner, 2 skilled and 3 master. Any other level leaves the label as
						  // the layout sets it.
						  if(battlearray != null){                               		    
							 
							  int battlearrayLevel = battlearray.mLevel;
							  hero_attrImage.setId(heroAttrImgIds[i][j]);
			                  subViewClick  subViewClickListener = new subViewClick();
			                  hero_attrImage.setOnClickListener(subViewClickListener);
			                  
								TextView battlearray_attrValue = (TextView)subView.findViewById(R.id.hero_attrValue);
								switch (battlearrayLevel) {
								case 1:	
									battlearray_attrValue.setText(R.string.beginnerLevel);
									break;
								case 2:
									battlearray_attrValue.setText(R.string.skilledLevel);
									break;
								case 3:
									battlearray_attrValue.setText(R.string.masterLevel);
									break;
								default:
									break;
								}
							  
						  }else{
							  
							  // An array the hero does not own only shows a toast telling where to
							  // learn it.
							  gotoJibdoorTip gotoJibdoorListener = new gotoJibdoorTip();
							  hero_attrImage.setOnClickListener(gotoJibdoorListener);
							   
						  }
						                     		    						
				
                     		}
				heroAttrLayout2.addView(subView);
			}
			heroAttrLayout1.addView(heroAttrLayout2);
		}
	  
		// One click, one long-click and one touch listener are shared by all four plus buttons;
		// they tell the buttons apart by view id.
		addClick  addbtnClick = new addClick();
		addLongClick addbtnLongClick = new addLongClick();
		UpClick btnUpClick = new UpClick();
		
		// Base labels show the stored points and plus labels show the computed bonus.
		// BtnClickOperation edits only the base labels, and only until the next rebuild.
		AttackbaseValue = (TextView)findViewById(R.id.heroAttackbaseValue);
		AttackbaseValue.setText(int2String(gmLeader.mAttack));
		addAttack = 0;
		AttackaddValue = (TextView)findViewById(R.id.heroAttackaddValue);
		AttackaddValue.setText(int2String(gmLeader.computePlusAttack()));
		ImageButton btnAddAttack = (ImageButton)findViewById(R.id.btn_addheroAttack);
		btnAddAttack.setOnClickListener(addbtnClick);
		btnAddAttack.setOnLongClickListener(addbtnLongClick);
		btnAddAttack.setOnTouchListener(btnUpClick);
		
		SpeedbaseValue = (TextView)findViewById(R.id.heroSpeedbaseValue);
		SpeedbaseValue.setText(int2String(gmLeader.mSpeed));
		addSpeed = 0;
		SpeedaddValue = (TextView)findViewById(R.id.heroSpeedaddValue);
		SpeedaddValue.setText(int2String(gmLeader.computePlusSpeed()));
		Button btnAddSpeed = (Button)findViewById(R.id.btn_addheroSpeed);
		btnAddSpeed.setOnClickListener(addbtnClick);
		btnAddSpeed.setOnLongClickListener(addbtnLongClick);
		btnAddSpeed.setOnTouchListener(btnUpClick);
		
		// This label is the working count of unassigned points. BtnClickOperation reads it to
		// allow each increment, and SaveAttributeSpots copies it back into the leader.
		AssignAttrValue = (TextView)findViewById(R.id.AssignAttrValue);
		AssignAttrValue.setText(intToString(gmLeader.mUnAttrPoints));
		
		DefensebaseValue = (TextView)findViewById(R.id.heroDefensebaseValue);
		DefensebaseValue.setText(int2String(gmLeader.mDefense));
		addDefense = 0;
		DefenseaddValue = (TextView)findViewById(R.id.heroDefenseaddValue);
		DefenseaddValue.setText(int2String(gmLeader.computePlusDefense()));
		Button btnAddDefense = (Button)findViewById(R.id.btn_addheroDefense);
		btnAddDefense.setOnClickListener(addbtnClick);
		btnAddDefense.setOnLongClickListener(addbtnLongClick);
		btnAddDefense.setOnTouchListener(btnUpClick);
		
		LuckbaseValue = (TextView)findViewById(R.id.heroLuckbaseValue);
		LuckbaseValue.setText(int2String(gmLeader.mLucky));
		addLuck = 0;
		LuckaddValue = (TextView)findViewById(R.id.heroLuckaddValue);
		LuckaddValue.setText(int2String(gmLeader.computePlusLuck()));
		Button btnAddLuck = (Button)findViewById(R.id.btn_addheroLuck);
		btnAddLuck.setOnClickListener(addbtnClick);
		btnAddLuck.setOnLongClickListener(addbtnLongClick);
		btnAddLuck.setOnTouchListener(btnUpClick);
		
		Button heroSaveValue = (Button)findViewById(R.id.btn_heroSave);
		saveAtrributeAssign saveAttrListener = new saveAtrributeAssign();
		heroSaveValue.setOnClickListener(saveAttrListener);
		
		Button heroCleanValue = (Button)findViewById(R.id.btn_heroCleanValue);
		resetAttributes resetAttrListener = new resetAttributes();
		heroCleanValue.setOnClickListener(resetAttrListener);	
		
		// The bar shows progress inside the current level. With current-level prestige 100,
		// next-level 250 and reputation 180, the max is 150, progress is 80 and the text reads
		// "80/150".
		SeekBar ExperienceBar = (SeekBar)findViewById(R.id.ExperienceBar);
		LevelVsReputation levelVsReputation = ConfigRes.instance().getLevelVsReputation(false);
		int toplevel = levelVsReputation.getLevelEffectsSize();
		TextView tvProgress = (TextView)findViewById(R.id.tvProgress);
		
		// Once the level reaches the number of configured level entries there is no next
		// threshold, so the bar is drawn full with "--/--".
		if (gmLeader.mLevel < toplevel) {
			LevelVsReputation.LevelRepEffect curRepEffect  = levelVsReputation.getEffects(gmLeader.mLevel);
			LevelVsReputation.LevelRepEffect nextRepEffect = levelVsReputation.getEffects(gmLeader.mLevel + 1);
			
			int total = nextRepEffect.mPrestige - curRepEffect.mPrestige;
			int actual = gmLeader.mReputation - curRepEffect.mPrestige;
			ExperienceBar.setMax(total);
			ExperienceBar.setProgress(actual);
			tvProgress.setText(new StringBuilder(String.valueOf(actual)).append("/").append(total).toString());
		} else {
			ExperienceBar.setMax(100);
			ExperienceBar.setProgress(100);
			tvProgress.setText("--/--");
		}
		
		// 经验条只用于显示，屏蔽触摸拖动
		ExperienceBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		TextView heroReputation = (TextView)findViewById(R.id.heroReputation);
		heroReputation.setText(intToString(gmLeader.mReputation));
		// Level digits are drawn as images, separately from the text labels.
		setHeroLevel();
			
		Player.GmPlayer player =null;
		player = GmCenter.instance().getPlayer();			
		ImageView VIPview = (ImageView)findViewById(R.id.imgView_VIP);
		// 113 by 66 is the mark's base size. Its height is scaled to the computed width, so a
		// width of 72 gives scale about 0.637 and height 42.
		int vipViewWidth = 113;
		int vipViewHeight= 66;
		// The float cast keeps the division from being done in integers, which would give 0 for
		// any width below 113.
		double scale = (float)vipImgWidth / vipViewWidth;
		
		vipViewHeight = (int)(vipViewHeight * scale); 
		LinearLayout.LayoutParams VIPviewParams =  new LinearLayout.LayoutParams(vipImgWidth,vipViewHeight);
		VIPview.setLayoutParams(VIPviewParams);
		VipClick vipClick = new VipClick();
		VIPview.setOnClickListener(vipClick);
		if(player.mIsVip)
		{
			VIPview.setImageResource(R.drawable.mark_vip);
		}else{
			VIPview.setImageResource(R.drawable.mark_nonvip);
		}
		
		// The free-war mark reuses the VIP params object, so both marks get the same size.
		ImageView Freewarview = (ImageView)findViewById(R.id.imgView_Freewar);
		Freewarview.setLayoutParams(VIPviewParams);
		FreeWarClick freeWarClick = new FreeWarClick();
		Freewarview.setOnClickListener(freeWarClick);
		if(player.mIsFreeWar)
		{
			Freewarview.setImageResource(R.drawable.mark_freewar);
		}else{
			Freewarview.setImageResource(R.drawable.mark_nonfreewar);
		}
	}
	/**
	 * Draws the hero level one digit image at a time, for example level 27 becomes digit_2 then
	 * digit_7. A character that is not 0 to 9 matches no case and adds an image with no
	 * background.
	 */
	public void setHeroLevel()
	{
		LinearLayout view_heroLevel = (LinearLayout)findViewById(R.id.view_heroLevel);
		view_heroLevel.removeAllViews();
		String tmp1 = String.valueOf(gmLeader.mLevel);
		char[] tmp2 = tmp1.toCharArray();
		for(int i = 0; i < tmp2.length; i++)
		{
			ImageView digitView = new ImageView(this);
			// Subtracting '0' turns the digit character into its value, for example '7' minus '0'
			// is 7.
			int digit = tmp2[i] - '0';
				switch (digit) {
				case 0:	
					digitView.setBackgroundResource(R.drawable.digit_0);
					break;
				case 1:
					digitView.setBackgroundResource(R.drawable.digit_1);
				    break;
				case 2:
					digitView.setBackgroundResource(R.drawable.digit_2);
					break;
				case 3:
					digitView.setBackgroundResource(R.drawable.digit_3);
					break;
				case 4:
					digitView.setBackgroundResource(R.drawable.digit_4);
					break;
				case 5:
					digitView.setBackgroundResource(R.drawable.digit_5);
					break;
				case 6:
					digitView.setBackgroundResource(R.drawable.digit_6);
					break;
				case 7:
					digitView.setBackgroundResource(R.drawable.digit_7);
					break;
				case 8:
					digitView.setBackgroundResource(R.drawable.digit_8);
					break;
				case 9:
					digitView.setBackgroundResource(R.drawable.digit_9);
					break;
				default:
					break;	
				}
				view_heroLevel.addView(digitView);
		    }
	}
	
	/**
	 * Rebuilds the screen after a child activity returns RESULT_OK under request code 1.
	 */
	public void freshScreen() {
		initHeroInterface();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back detaches the socket listener and returns RESULT_CANCELED before finishing; the key
		// still reaches the base class afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			setResult(RESULT_CANCELED, null);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Moves one unassigned point into the attribute of the given plus button. Both plain clicks
	 * and timer ticks during a long press call this.
	 */
	public void BtnClickOperation(int btnId)
	{
		// Available points are read from the label, not from gmLeader, so earlier increments in
		// this session already count against the total.
		int AssignSpots = Integer.parseInt(AssignAttrValue.getText().toString());
		int baseSpots;
		
		switch (btnId) {
		case R.id.btn_addheroAttack:
			baseSpots = Integer.parseInt(AttackbaseValue.getText().toString());
			// With no points left, the click does nothing, so long presses stop adding at zero.
			// For example, with 3 left and attack at "010", one click gives attack "011", 2 left
			// and addAttack 1.
			if(AssignSpots > 0){
				AttackbaseValue.setText(int2String(baseSpots + 1));
				AssignAttrValue.setText(intToString(AssignSpots - 1));
				addAttack++;
			}
			break;
		case R.id.btn_addheroSpeed:
			baseSpots = Integer.parseInt(SpeedbaseValue.getText().toString());
			if(AssignSpots > 0){
				SpeedbaseValue.setText(int2String(baseSpots + 1));
				AssignAttrValue.setText(intToString(AssignSpots - 1));
				addSpeed++;
			}
			break;
		case R.id.btn_addheroDefense:
			baseSpots = Integer.parseInt(DefensebaseValue.getText().toString());
			if(AssignSpots > 0){
				DefensebaseValue.setText(int2String(baseSpots + 1));
				AssignAttrValue.setText(intToString(AssignSpots - 1));
				addDefense++;
			}
			break;
		case R.id.btn_addheroLuck:
			baseSpots = Integer.parseInt(LuckbaseValue.getText().toString());
			if(AssignSpots > 0){
				LuckbaseValue.setText(int2String(baseSpots + 1));
				AssignAttrValue.setText(intToString(AssignSpots - 1));
				addLuck++;
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		
		super.onConfigurationChanged(config);
		
	}
	
	/**
	 * Confirms a paid reset. The price is read again on OK and compared with the player's gold
	 * before command 50 is sent.
	 */
	public void showResetAttributeTip(String text){
		
		AlertDialog.Builder ResetAttributeTip = new AlertDialog.Builder(this);
		ResetAttributeTip.setIcon(R.drawable.icon);
		ResetAttributeTip.setTitle(R.string.tips);
		ResetAttributeTip.setMessage(text);
		
		ResetAttributeTip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				// A missing config entry for reset id 1 leaves the price at 0, so the gold check
				// passes.
				int consumeGold = 0;
				ResetPoints resetPoints = ConfigRes.instance().getResetPoints(false);
				ResetPoints.ResetInfos resetInfos = resetPoints.getResetInfosById(1);
				if (resetInfos != null) {
					consumeGold = resetInfos.mPrice;
				}
				ConsumeRes consumeRes = new ConsumeRes();
				TaskManager taskManager = GmCenter.instance().getTaskManager();		
				GenerateRes generateRes = (GenerateRes) taskManager.getTask("generateres");
					
				// The generated-resources task fills consumeRes, and only its mGold field is
				// compared with the price below.
				generateRes.getGeneratedRes(consumeRes);
				// Not enough gold shows a toast and sends nothing; for example, a price of 100
				// against 80 gold is refused.
				if (consumeGold > consumeRes.mGold) {
					Toast.makeText(HeroActivity.this, HeroActivity.this.getString(R.string.noEnoughGold), 
							Toast.LENGTH_SHORT).show();
				} else {
					// 50: 重置属性点命令
					NetBusiness.sendCmd(GmCenter.instance().getPlayer().mPlayerId, 50);
					// The requesting dialog stays up until a socket answer, a send failure or a
					// timeout arrives.
					showNetDialog(getString(R.string.Requesting));
				}
			}
			
		});
		// Cancel takes no action; the dialog closes and nothing is sent.
		ResetAttributeTip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {

			}
			
		});
		ResetAttributeTip.show();

	}
	/**
	 * Confirms saving the pending points, then sends them as one assign request, command 49.
	 */
	public void showSaveAttributeTip(String text){
		
		AlertDialog.Builder SaveAttributeTip = new AlertDialog.Builder(this);
		SaveAttributeTip.setIcon(R.drawable.icon);
		SaveAttributeTip.setTitle(R.string.tips);
		SaveAttributeTip.setMessage(text);
		
		SaveAttributeTip.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
			    // The counters must be copied into the builder first, because the request reads
			    // its four values, and the later answer handler reads them back, from the builder.
			    AssignAttrPoints();
			    NetBusiness.assignAttrPoints(assignAttrPoints.getToAttack(),assignAttrPoints.getToDefense(),
			    		assignAttrPoints.getToSpeed(),assignAttrPoints.getToLucky());
				showNetDialog(getString(R.string.Requesting));
				}
			
		});
		SaveAttributeTip.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {

			}
			
		});
		SaveAttributeTip.show();

	}

	/**
	 * Handles the player-info answer (command 7): on success the leader is overwritten from the
	 * server data, pending amounts are cleared and the screen is rebuilt.
	 */
	public boolean playerInfoRespHandle(ProtoPlayer.PlayerInfoAnswer answer){
		cancelNetDialog();
		boolean bRet;
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			ProtoPlayer.Leader leader = answer.getLeader();
			gmLeader.setLeader(leader);
			initAssignAttrPoints();
			initHeroInterface();	
			bRet = true;
		}
		else {
			// A null answer is reported with the FAILED error code.
			showErrorDialog(answer != null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber());	
			bRet = false;
		}
		return bRet;
		
	}
	/**
	 * Returns all spent points to the unassigned pool. For example, 2 unassigned with attack 5,
	 * defense 3, speed 4 and luck 1 ends as 15 unassigned and all four at zero.
	 */
	public void resetPlayerAtrribute(Player.GmLeader gmLeader)
	{
		int unassignSpots = gmLeader.mUnAttrPoints;
		unassignSpots += gmLeader.mAttack;
		unassignSpots += gmLeader.mDefense;
		unassignSpots += gmLeader.mSpeed;
		unassignSpots += gmLeader.mLucky;

		gmLeader.mAttack = 0;
		gmLeader.mDefense = 0;
		gmLeader.mSpeed = 0;
		gmLeader.mLucky = 0;
		gmLeader.mUnAttrPoints = unassignSpots;
	}
	
	/**
	 * Applies a confirmed reset locally: points go back to the pool, the screen is rebuilt and the
	 * reset price is taken from the local gold total.
	 */
	public boolean resetAtrributeRespHandle(ProtoBasis.CommonAnswer answer) {		
		cancelNetDialog();
		boolean bRet = true;
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {			
			resetPlayerAtrribute(gmLeader);	
			initAssignAttrPoints();
			initHeroInterface();
			// The price is looked up again here, in the same way as the dialog did, with 0 if the
			// config entry is missing.
			ResetPoints resetPoints = ConfigRes.instance().getResetPoints(false);
			int consumeGold = 0;
			ResetPoints.ResetInfos resetInfos = resetPoints.getResetInfosById(1);
			if (resetInfos != null) {
				consumeGold = resetInfos.mPrice;
			}
			
			TaskManager taskManager = GmCenter.instance().getTaskManager();		
			GenerateRes generateRes = (GenerateRes) taskManager.getTask("generateres");
			
			ConsumeRes consumeRes = new ConsumeRes();
			consumeRes.mGold = consumeGold;
			generateRes.reduceGeneratedRes(consumeRes);
		}
		else {
			showErrorDialog(answer != null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber());
			bRet = false;
		}
		return bRet;
	}
	/**
	 * Commits saved points to the leader by adding the sent amounts to each stat.
	 */
	public void SaveAttributeSpots(ProtoPlayer.AssignAttrPoints atrributePoints) {
		// The unassigned count comes from the label, which BtnClickOperation already lowered by
		// one for each point added.
		gmLeader.mUnAttrPoints = Integer.parseInt(AssignAttrValue.getText().toString());
		gmLeader.mAttack  += atrributePoints.getToAttack();
		gmLeader.mSpeed   += atrributePoints.getToSpeed();
		gmLeader.mDefense += atrributePoints.getToDefense();
		gmLeader.mLucky   += atrributePoints.getToLucky();
	}
	
	/**
	 * SaveAttributeSpots must run before initAssignAttrPoints zeroes the builder, and before
	 * initHeroInterface resets the label and counters from gmLeader.
	 */
	public boolean assignAtrributeRespHandle(ProtoBasis.CommonAnswer answer) {		
		cancelNetDialog();
		boolean bRet = true;
		if (answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {			
			SaveAttributeSpots(assignAttrPoints.build());
			initAssignAttrPoints();
			initHeroInterface();
		}
		else {
			showErrorDialog(answer != null ? answer.getErrCode().getNumber() : ProtoBasis.eErrorCode.FAILED.getNumber());
			bRet = false;
		}
		return bRet;
	}
	/**
	 * msg.what gives the event kind and msg.arg1 the command number. Only send failures and
	 * timeouts for commands 49 and 50, and answers for command 7, can make this return true.
	 */
	@Override
	public boolean socketHandleMsg(Message msg) {
		
		// 命令号: 7 获取玩家信息, 49 分配属性点, 50 重置属性点
		boolean bRet = false;
		switch (msg.what) {
			case 61441:         // 发送失败
				// A send failure is acted on only when arg2 is non-zero and the command is a reset
				// or an assign.
				if (msg.arg2 != 0 && (50 == msg.arg1 || 49 == msg.arg1)) {
					bRet = netSendFail();
				}
				break;				
			case 61442:         // 收到应答
				// msg.obj holds the decoded answer; each command casts it to its own message type.
				if (7 == msg.arg1) {
					playerInfoRespHandle((ProtoPlayer.PlayerInfoAnswer)msg.obj);
					bRet = true;
				} else if (50 == msg.arg1) {
					resetAtrributeRespHandle((ProtoBasis.CommonAnswer)msg.obj);
				} else if (49 == msg.arg1) {
					assignAtrributeRespHandle((ProtoBasis.CommonAnswer)msg.obj);
				}
				break;				
			case 61446:         // 网络超时
				if (50 == msg.arg1 || 49 == msg.arg1) {
					bRet = netTimeout();
				}
				break;
			default:
				break;
		}

		return bRet;
	}
	
	/**
	 * Queues a message on the activity's Handler; MsgHandle acts only on what value 4.
	 */
	public void postMessage(int what, int arg1, int arg2, Object obj) {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		mMsgHandle.sendMessage(msg);
	}
	@Override
	public void timerCall() {
		Message msg = mMsgHandle.obtainMessage();
		msg.what = 4;		
		mMsgHandle.sendMessage(msg);
	}
	
	/**
	 * Handler side of the long-press repeat: each what-4 message adds one point to the attribute
	 * stored in btnId.
	 */
	public class MsgHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
	
			if (4 == msg.what) {
				BtnClickOperation(btnId);
			}
		}
	}
	
	/**
	 * The Handler is created with the activity, so it binds to the Looper of the thread that
	 * constructs the activity.
	 */
	private MsgHandle   mMsgHandle = new MsgHandle();
	private TaskManager task = GmCenter.instance().getTaskManager();
	/**
	 * View id of the plus button being held; each long press overwrites it.
	 */
	private int btnId = 0;
	
	/**
	 * Starts the repeat for a held plus button: the button id is stored and a timer task calling
	 * back into this activity is registered under "specialtask" with arguments 100 and 100.
	 */
	public class addLongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			btnId = v.getId();
			CommonTimerTask timerTask = new CommonTimerTask(HeroActivity.this);
			// The key "specialtask" is shared with UpClick and onDestroy, which cancel the task by
			// that name.
			task.addTask("specialtask", timerTask, 100, 100);
			
			// Returning true marks the long press as handled, so releasing the button does not
			// also fire a plain click.
			return true;
		}
		
	}
	
	/**
	 * Stops the long-press repeat when the finger lifts or the gesture is cancelled.
	 */
	public class UpClick implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			
			if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
				task.cancelTask("specialtask");
				Log.e("", "the key is up !");
			}
			// Returning false leaves the event to the button, so its click and long-click
			// listeners still run.
			return false;
		}

	}
	
	public class addClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			BtnClickOperation(v.getId());
		}

	}
	
	/**
	 * Opens the knapsack from an empty equipment slot, marking the jump so onActivityResult can
	 * clear the mark.
	 */
	public class openKnapsack implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
		
			jumpIdentifier = ActivityJumper.enterKnapsackFromHero;
			Intent intent = new Intent();
			intent.setClass(HeroActivity.this, TreasureActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("gotoKnapsack", ActivityJumper.enterKnapsackFromHero);
			intent.putExtras(bundle);
			// Request code 1 makes a RESULT_OK return rebuild the screen with the new equipment.
			startActivityForResult(intent, 1);
		}
		
	}
	
	/**
	 * Shows the reset confirmation with the current price put into the tip text.
	 */
	public class resetAttributes implements View.OnClickListener {
		
		@Override
		public void onClick(View arg0) {
			int consumeGold = 0;
			String text = HeroActivity.this.getString(R.string.resetAttrPointsTip);
			ResetPoints resetPoints = ConfigRes.instance().getResetPoints(false);
			ResetPoints.ResetInfos resetInfos = resetPoints.getResetInfosById(1);
			if (resetInfos != null) {
				consumeGold = resetInfos.mPrice;
			}
			// The resource text carries a format placeholder that receives the price, 0 if no
			// config entry exists.
			text = String.format(text, consumeGold);
			showResetAttributeTip(text);
		}

	}
	
	/**
	 * Asks to save only when at least one counter is positive; otherwise a toast says nothing
	 * changed.
	 */
	public class saveAtrributeAssign implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
		
			if (addAttack < 1 && addDefense < 1 && addLuck < 1 && addSpeed < 1) {
				Toast.makeText(HeroActivity.this, HeroActivity.this.getString(R.string.tsYourAttributeNoChange), 
						Toast.LENGTH_SHORT).show();
			} else {
				showSaveAttributeTip(HeroActivity.this.getString(R.string.saveAttributesTip));	
			}
			
		}
	
	}
	
	public class gotoJibdoorTip implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			Toast.makeText(HeroActivity.this, HeroActivity.this.getString(R.string.gotoJibdoorLearnTip), 
					Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Opens the detail screen for a tapped slot. Its view id, set in initHeroInterface to the
	 * slot's drawable id, picks the activity and the type or id passed under bundleKey.
	 */
	public class subViewClick implements View.OnClickListener{

	
		
		@Override
		public void onClick(View v) {
			
			            int Viewid = v.getId();
			            
	
						// The equipment ids map back to types weapon 1, corselet 3, war book 2,
						// jade 5 and war horse 4, the same as the grid lookup.
						if(Viewid == R.drawable.equip_weapon_default||Viewid == R.drawable.equip_corselet_default
						||Viewid == R.drawable.equip_warbook_default||Viewid == R.drawable.equip_jade_default||
						Viewid ==R.drawable.equip_warhorse_default)
						{   
							Intent intent = new Intent();
							intent.setClass(HeroActivity.this, HerosubEquipActivity.class);
			                Bundle bundle = new Bundle();
			                switch (Viewid) {
							case R.drawable.equip_weapon_default:	
								bundle.putInt(bundleKey, 1);
								break;
							case R.drawable.equip_corselet_default:
								bundle.putInt(bundleKey, 3);
								break;
							case R.drawable.equip_warbook_default:
								bundle.putInt(bundleKey, 2);
								break;
							case R.drawable.equip_jade_default:
								bundle.putInt(bundleKey, 5);
								break;
							case R.drawable.equip_warhorse_default:
								bundle.putInt(bundleKey, 4);
								break;
							default:
								break;
							}
			                intent.putExtras(bundle);
							HeroActivity.this.startActivityForResult(intent, 1);
							
						}
                         else if(Viewid == R.drawable.skill_openbox_light||Viewid == R.drawable.skill_march_light
								 ||Viewid == R.drawable.skill_medcine_light||Viewid == R.drawable.skill_openstore_light||
								 Viewid ==R.drawable.skill_capitulate_light)
						{
                        	  Intent intent = new Intent();
								intent.setClass(HeroActivity.this, HerosubSkillActivity.class);
				                Bundle bundle = new Bundle();
				                // Skill slots pass types 0 to 4 in column order.
				                switch (Viewid) {
				                case R.drawable.skill_openbox_light:	{							
									bundle.putInt(bundleKey, 0);
									break;
				                }
								case R.drawable.skill_march_light:	
									bundle.putInt(bundleKey, 1);
									break;
								case R.drawable.skill_medcine_light:	
									bundle.putInt(bundleKey, 2);
									break;
								case R.drawable.skill_openstore_light:	
									bundle.putInt(bundleKey, 3);
									break;
								case R.drawable.skill_capitulate_light:	
									bundle.putInt(bundleKey, 4);
									break;
								default:
									break;
								}
				                intent.putExtras(bundle);
				                HeroActivity.this.startActivityForResult(intent, 1);
						}
				    else if(Viewid == R.drawable.battle_arrows_light||Viewid == R.drawable.battle_trigrams_light
							 ||Viewid == R.drawable.battle_snake_light||Viewid == R.drawable.battle_fish_light || 
							 Viewid ==R.drawable.battle_cone_light)
					{
			            Intent intent = new Intent();
			            intent.setClass(HeroActivity.this, HerosubMethodActivity.class);
			            Bundle bundle = new Bundle();
			            // Battle-array slots pass ids 1 to 5 in column order.
			            switch(Viewid){
								case R.drawable.battle_arrows_light:	
									bundle.putInt(bundleKey, 1);
									break;
								case R.drawable.battle_trigrams_light:	
									bundle.putInt(bundleKey, 2);
									break;
								case R.drawable.battle_snake_light:	
									bundle.putInt(bundleKey, 3);
									break;
								case R.drawable.battle_fish_light:	
									bundle.putInt(bundleKey, 4);
									break;
								case R.drawable.battle_cone_light:	
									bundle.putInt(bundleKey, 5);
									break;
								default:
				                	break;
			                 }
			            intent.putExtras(bundle);
			            // Request code 0 means a RESULT_OK return from the battle-array screen
			            // does not trigger a rebuild.
			            HeroActivity.this.startActivityForResult(intent, 0);
					}
					
		}
		
	}
	
////VIP监听类区域///
	protected class VipClick implements View.OnClickListener {
		/**
		 * Opens VIP settings under request code 1, so a RESULT_OK return redraws the VIP mark.
		 */
		public void onClick(View v) {
	
			Intent intent = new Intent();
			intent.setClass( HeroActivity.this, VIPSetActivity.class);
			HeroActivity.this.startActivityForResult(intent,1);
		}
			
			
}
	
	/**
	 * Opens free-war settings under request code 1, so a RESULT_OK return redraws the free-war
	 * mark.
	 */
	protected class FreeWarClick implements View.OnClickListener {
		public void onClick(View v) {
	
			Intent intent = new Intent();
			intent.setClass(HeroActivity.this, FreeWarSetActivity.class);
			HeroActivity.this.startActivityForResult(intent,1);
		}
			
			
    }
	
	
	/**
	 * Only RESULT_OK with request code 1 rebuilds the screen; other results and request codes
	 * leave it as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {

	    case RESULT_OK:
				if(1== requestCode)
				{	
					if (ActivityJumper.enterKnapsackFromHero.equals(jumpIdentifier)) {
						jumpIdentifier = null;
					}
				freshScreen();
				}
				default:
			break;
			


		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Cancels any running repeat task and detaches from socket messages before the activity goes
	 * away.
	 */
	@Override
	protected void onDestroy() {
		task.cancelTask("specialtask");
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}


	/**
	 * Builds the screen once the game has started. Sizes are computed from the display before
	 * initHeroInterface uses them, and socket listening begins last.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the game has not started, the activity closes before any layout is set.
		if (!GmGlobal.isGameStart) {
			this.finish();
			return;
		}
		
		setContentView(R.layout.layout_hero);
		
		Button btnHelp = (Button)findViewById(R.id.btn_help);
		btnHelp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Intent intent =  new Intent();
				intent.setClass(HeroActivity.this , HelpDocumentActivity.class );
				// Help opens under request code 0, so returning from it does not rebuild the
				// screen.
				startActivityForResult(intent, 0);
			}
			
		});
		
		Button btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				NetBusiness.RemoveSocketListener(HeroActivity.this);
				setResult(RESULT_CANCELED, null);
				finish();
			}
			
		});
		// Icons and the face are square: height is set equal to the computed width.
		iconImgWidth = calculateBitmapSize(iconInWindow);
		iconImgHeight = iconImgWidth;
		faceImgWidth = calculateBitmapSize(faceInWindow);
		faceImgHeight = faceImgWidth;
		vipImgWidth = calculateBitmapSize(vipInWindow);
		
		initAssignAttrPoints();
		initHeroInterface();
		// Registered after the first build, so answers reach handlers that rely on the views
		// already set up.
		NetBusiness.PutSokcetListener(this);
	}

}
