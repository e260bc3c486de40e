/*
 * Shows six ranking screens inside one window through ActivityGroup's local activity manager. Each
 * tab click destroys the embedded activities, starts the chosen sub-activity under a fixed string
 * id, and places its decor view into mBodyLayout. changeTab keeps the six button backgrounds in
 * step with the selection, and mBtnCurTab is the state the two paths share. onCreate closes at
 * once unless GmGlobal.isGameStart is set; otherwise it wires the help and close buttons and opens
 * the personal prestige tab.
 */
package com.evnomex.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;

public class RankingActivity extends ActivityGroup {
    private RelativeLayout mBodyLayout;
    private Button         mBtnPlyPrestige;//个人声望排名
    private Button         mBtnPlyCbtScore;//个人战绩排名
    private Button         mBtnUnionPrestige;//军团声望排名
    private Button         mBtnUnionCbtScore;//军团战绩排名
    private Button 		   mBtnPlyEquip;//个人神兵
    private Button 		   mBtnPlyRich;//富豪排名
    /**
     * Selected tab button; it stays null until the first changeTab call, so that first call always
     * repaints all six buttons.
     */
    private Button         mBtnCurTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return is needed because finish() does not stop onCreate; without it the layout and
        // listeners would still be set up on a closing activity.
        if(!GmGlobal.isGameStart){
            finish();
            return;
        }
        setContentView(R.layout.layout_ranking);
        //帮助
        Button btnHelp=(Button) findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
            	Intent intent = new Intent();
                intent.setClass(RankingActivity.this, HelpDocumentActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        //关闭
        Button closeBtn=(Button) findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                // Result code 0 with no data intent reaches the caller before the window closes.
                setResult(0, null);
                finish();
            }
        });
        // A single listener instance serves all six tabs and tells them apart by view id.
        RankTabClick tabOclick=new RankTabClick();
        //排名窗口集界面
        mBodyLayout = (RelativeLayout) findViewById(R.id.rl_content);
        //tab按钮
        mBtnPlyPrestige =(Button)findViewById(R.id.btn_plyprestige);
        mBtnPlyPrestige.setOnClickListener(tabOclick);
        mBtnPlyCbtScore =(Button)findViewById(R.id.btn_plycbtscore);
        mBtnPlyCbtScore.setOnClickListener(tabOclick);
        mBtnUnionPrestige =(Button)findViewById(R.id.btn_unionprestige);
        mBtnUnionPrestige.setOnClickListener(tabOclick);
        mBtnUnionCbtScore =(Button)findViewById(R.id.btn_unioncbtscore);
        mBtnUnionCbtScore.setOnClickListener(tabOclick);
        mBtnPlyEquip =(Button)findViewById(R.id.btn_plyequip);
        mBtnPlyEquip.setOnClickListener(tabOclick);
        mBtnPlyRich =(Button)findViewById(R.id.btn_plyeveryrich);
        mBtnPlyRich.setOnClickListener(tabOclick);
        
        // changeTab runs first and sets mBtnCurTab, so the changeTab call inside onClick for the
        // same button sees no change and repaints nothing.
        changeTab(mBtnPlyPrestige);
        tabOclick.onClick(mBtnPlyPrestige);
    }

    /**
     * Works only when the selection changes, so clicking the selected tab again leaves the
     * backgrounds alone. For example, with prestige selected, clicking the combat score tab gives
     * that button rank_p_record_f, gives prestige rank_p_prestige_uf, and gives the other four
     * their unfocused drawables.
     */
    protected void changeTab(Button btn){
        if(mBtnCurTab!=btn){
            mBtnCurTab=btn;
            if(mBtnCurTab.getId() == mBtnPlyPrestige.getId()){//个人声望
            	mBtnPlyPrestige.setBackgroundResource(R.drawable.rank_p_prestige_f);
            }else{
            	mBtnPlyPrestige.setBackgroundResource(R.drawable.rank_p_prestige_uf);
            }
            if(mBtnCurTab.getId() == mBtnPlyCbtScore.getId()){//个人战绩
            	mBtnPlyCbtScore.setBackgroundResource(R.drawable.rank_p_record_f);
            }else{
            	mBtnPlyCbtScore.setBackgroundResource(R.drawable.rank_p_record_uf);
            }
            
            if(mBtnCurTab.getId() == mBtnUnionPrestige.getId()){//军团声望
            	mBtnUnionPrestige.setBackgroundResource(R.drawable.rank_u_prestige_f);
            }else{
            	mBtnUnionPrestige.setBackgroundResource(R.drawable.rank_u_prestige_uf);
            }
            
            if(mBtnCurTab.getId() == mBtnUnionCbtScore.getId()){//军团战绩
            	mBtnUnionCbtScore.setBackgroundResource(R.drawable.rank_u_record_f);
            }else{
            	mBtnUnionCbtScore.setBackgroundResource(R.drawable.rank_u_record_uf);
            }
            
            if(mBtnCurTab.getId() == mBtnPlyEquip.getId()){//神兵
            	mBtnPlyEquip.setBackgroundResource(R.drawable.rank_p_equip_f);
            }else{
            	mBtnPlyEquip.setBackgroundResource(R.drawable.rank_p_equip_uf);
            }
            
            if(mBtnCurTab.getId() == mBtnPlyRich.getId()){//富豪
            	mBtnPlyRich.setBackgroundResource(R.drawable.rank_p_rich_f);
            }else{
            	mBtnPlyRich.setBackgroundResource(R.drawable.rank_p_rich_uf);
            }
            
        }
   }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class RankTabClick implements OnClickListener{
        public void onClick(View v){
            // Every embedded sub-activity is destroyed before the next one starts, so only one
            // tab's activity exists at a time and each click starts a new instance, even for the
            // tab already shown.
            getLocalActivityManager().removeAllActivities();
            if(v.getId() == R.id.btn_plyprestige){//个人声望
                Intent intent=new Intent(RankingActivity.this,SubPlyPrestigeActivity.class);
                // The bundle is empty, so the intent carries no extra data.
                Bundle bundle=new Bundle();
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The old decor view is cleared first so the container holds only the newly
                // started tab's view.
                mBodyLayout.removeAllViews();
                // The string id is the key the local activity manager files this activity under;
                // the decor view of the returned window is the content that gets shown.
                mBodyLayout.addView(getLocalActivityManager().startActivity("plyprestige",intent).getDecorView());
                // The cast holds because onCreate registers this listener only on Button views.
                changeTab((Button) v);
            }
            else if(v.getId() == R.id.btn_plycbtscore){//个人战绩

                Intent intent=new Intent(RankingActivity.this,SubPlyCbtScoreActivity.class);
                Bundle bundle=new Bundle();
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mBodyLayout.removeAllViews();
                mBodyLayout.addView(getLocalActivityManager().startActivity("plycbtscore",intent).getDecorView());
                changeTab((Button) v);
            }else if(v.getId() == R.id.btn_unionprestige){//军团声望

                // Unlike the personal prestige and combat score tabs, the union tabs attach no
                // bundle to the intent.
                Intent intent=new Intent(RankingActivity.this,SubUnionPrestigeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mBodyLayout.removeAllViews();
                mBodyLayout.addView(getLocalActivityManager().startActivity("unionprestige",intent).getDecorView());
                changeTab((Button) v);
            }
            else if(v.getId() == R.id.btn_unioncbtscore){//军团战绩

                Intent intent=new Intent(RankingActivity.this,SubUnionCbtScoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mBodyLayout.removeAllViews();
                mBodyLayout.addView(getLocalActivityManager().startActivity("unioncbtscore",intent).getDecorView());
                changeTab((Button) v);
            }
            else if(v.getId() == R.id.btn_plyequip){//个人神兵

                Intent intent=new Intent(RankingActivity.this,SubPlyEquiqActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mBodyLayout.removeAllViews();
                // The ids given to startActivity must differ from tab to tab, because the local
                // activity manager tells embedded activities apart by this key.
                mBodyLayout.addView(getLocalActivityManager().startActivity("plyequip",intent).getDecorView());
                
                changeTab((Button) v);
            }else if(v.getId() == R.id.btn_plyeveryrich){//富豪排行榜

                Intent intent=new Intent(RankingActivity.this,SubPlyRichActivity.class);
                Bundle bundle=new Bundle();
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mBodyLayout.removeAllViews();
                // The key here is plyrich, which differs from the button's view id name
                // btn_plyeveryrich.
                mBodyLayout.addView(getLocalActivityManager().startActivity("plyrich",intent).getDecorView());
                
                // Background selection happens after the view swap, so the highlight changes only
                // once the new tab's view is in place.
                changeTab((Button) v);
            }
        }       
    }
}
