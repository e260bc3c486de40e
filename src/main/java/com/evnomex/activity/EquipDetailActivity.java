/*
 * Shows a read-only detail panel for one equipment item. onCreate reads the item config id,
 * strengthening level and maker name from the launching intent into fields. initData then looks
 * the item up in the item config, adds a per-quality bonus scaled by the strengthening level to
 * the item's nonzero stats, and fills the image and text views. The fields must be set before
 * initData runs, since it reads only them and not the intent.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.EquipQualityEffect;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.newfunction.GeneralFunction;

public class EquipDetailActivity extends CommonActivity {
	
    //物品配置ID
    private int mConfigId = 0;
    /**
     * Strengthening level from the intent, 0 if absent; it multiplies the quality bonus, so 0
     * shows the base stats unchanged.
     */
    private int mStrengthLevel = 0;
    /**
     * Never null once onCreate has read the intent, so it can be appended to the maker label
     * directly.
     */
    private String mMaker = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the game has not started, the activity closes without setting a layout, so none of
		// the view lookups below run.
		if (!GmGlobal.isGameStart) {
		    finish();
		}
		else {	    
    	    setContentView(R.layout.layout_equipdetail);   	   	

            // 帮助
    		Button btnHelp = (Button) findViewById(R.id.btn_help);
            btnHelp.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(EquipDetailActivity.this, HelpDocumentActivity.class);
                    // Request code 0; the help screen opens on top of this one, which stays open
                    // underneath.
                    startActivityForResult(intent,0);
                }
                
            }); 
            
    		Button btnClose = (Button) findViewById(R.id.btn_close);
    		btnClose.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                	// Result code 0 is the platform's RESULT_CANCELED value, sent with no data
                	// intent.
                	setResult(0, null);
            		finish();
                }
    		});
    		
    		// Missing extras default to 0, and initData uses this value as the id to look up.
    		mConfigId = getIntent().getIntExtra("configid", 0);
    		mStrengthLevel = getIntent().getIntExtra("strengthlevel", 0);
    		mMaker         = getIntent().getStringExtra("maker");
    		// getStringExtra returns null when the extra is absent; the empty string leaves the
    		// maker label showing only its prefix.
    		if (mMaker == null) {
    		    mMaker = "";
    		}
    		
    		initData();
		}
	}
	
    
    protected void initData() {			
    		ItemsAttribute itemsAttribute;
    		itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
    		ItemsAttribute.ItemInfos tmpItemInfos = itemsAttribute.getItemInfosById(this.mConfigId);
    		
    		ImageView imgView = (ImageView) findViewById(R.id.iv_equipment);
    		// An id with no config entry fills nothing, so every view keeps its layout default.
    		if (tmpItemInfos != null)
    		{
        		// A failure while resolving the icon or the quality frame is only logged, so the
        		// text fields below are still filled.
        		try
        		{
        		    imgView.setImageResource(GeneralFunction.getDrawableId(tmpItemInfos.iconName));
        		    ImageView effect = (ImageView) findViewById(R.id.iv_qualityLevelEffect);
        		    effect.setBackgroundResource(GeneralFunction.getQualityLevelImage(tmpItemInfos.mQualityLevel));
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}  
        		
        		// 制作人
        		TextView equipMaker =  (TextView) findViewById(R.id.tv_equipMaker);
        		String maker = getString(R.string.makeEquipmentMaker) + mMaker;
        		equipMaker.setText(maker);
        		
        		// 强化等级加成
        		int addPoint = 0;
        		// A quality with no effect entry gives a bonus of 0 rather than failing.
        		EquipQualityEffect equipQualityEffect = ConfigRes.instance().getEquipQualityEffect(false);
        		EquipQualityEffect.QualityEffectInfos qualityEffectInfos = equipQualityEffect.getQualityEffectInfosByQuality(tmpItemInfos.mQualityLevel);
        		if (qualityEffectInfos != null)
        		{
        			// Example: an effect of 3 at strengthening level 5 gives a bonus of 15.
        			addPoint = qualityEffectInfos.mEffect*mStrengthLevel;
        		}
        		int attack  = tmpItemInfos.mAttack;
        		int speed   = tmpItemInfos.mSpeed;
        		int defense = tmpItemInfos.mDefense;
        		int luck    = tmpItemInfos.mLuck;
        		// Only nonzero stats take the bonus. With a bonus of 15, an item with attack 20
        		// and speed 0 shows attack 35 and speed 0, so a stat the item lacks stays 0.
        		if (attack != 0) {
        		    attack = attack + addPoint;
        		}
        		if (speed != 0) {
        		    speed = speed + addPoint;
        		}
        		if (defense != 0) {
        		    defense = defense + addPoint;
        		}
        		if (luck != 0) {
        		    luck = luck + addPoint;
        		}
        		
        		// 物品名称
        		TextView titleView =  (TextView) findViewById(R.id.tv_title);
        		titleView.setText(tmpItemInfos.mName);
        		
        		// 等级限制
        		TextView levelLimitView =  (TextView) findViewById(R.id.tv_levellimited);
        		// The level limit and NPC price are shown straight from config and take no bonus.
        		levelLimitView.setText(Integer.toString(tmpItemInfos.mLimitlevel));
        		
        		// 攻击力
        		TextView attackView =  (TextView) findViewById(R.id.tv_attack);
        		attackView.setText(Integer.toString(attack));
        		
        		// 速度
        		TextView speedView =  (TextView) findViewById(R.id.tv_speed);
        		speedView.setText(Integer.toString(speed));
        		
        		// 防御力
        		TextView defenseView =  (TextView) findViewById(R.id.tv_defense);
        		defenseView.setText(Integer.toString(defense));
        		
        		// 幸运
        		TextView luckView =  (TextView) findViewById(R.id.tv_luck);
        		luckView.setText(Integer.toString(luck));
        		
        		// NPC价格
        		TextView npcPriceView =  (TextView) findViewById(R.id.tv_npcprice);
        		npcPriceView.setText(Integer.toString(tmpItemInfos.mSellprice));
        		
        		// 简介
        		TextView descView =  (TextView) findViewById(R.id.tv_equipdesc);
        		descView.setText(tmpItemInfos.mDesc);
        		
        		// 强化等级
        		TextView strengthLevelView =  (TextView) findViewById(R.id.tv_strengthLevel);
        		strengthLevelView.setText(Integer.toString(mStrengthLevel));
    		}
    }
}
