/*
 * Shows a resource summary for a running game. Stock, storage cap, production and consumption
 * figures come from the "generateres" task and are turned into net hourly output and "stock/cap"
 * text. Four resources also get an enhancement button whose background shows whether a timed boost
 * is still running, checked against the timer queue. Every child screen (help, enhancement,
 * charge, gold purchase) is started for a result, so returning from any of them runs initData
 * again and the figures refresh. If the game has not started, the activity finishes before setting
 * any layout.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmDelayEvent;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.GmTimerQueue;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.platform.ChargeActivity;

public class ResInfoActivity extends CommonActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   	
    	
     	// Finishing here skips setContentView, so none of the view lookups below run and the
     	// screen closes empty.
     	if( false == GmGlobal.isGameStart) {
    	
    		finish();   
    		
    	} else {
    	
    		setContentView(R.layout.layout_resinfo);
    		
    		Button btnHelp = (Button) findViewById(R.id.btn_help);
    		btnHelp.setOnClickListener(new OnClickListener() {
    
    			@Override
    			public void onClick(View v) {
    				
    				Intent intent = new Intent();
		    		intent.setClass(ResInfoActivity.this, HelpDocumentActivity.class);		    		
		    		// Help is also started for a result, so coming back from it refreshes the
		    		// figures through onActivityResult.
		    		ResInfoActivity.this.startActivityForResult(intent, 0); 
    			}
    		});
    		
    		Button btnClose = (Button) findViewById(R.id.btn_close);
    		btnClose.setOnClickListener(new OnClickListener() {
    
    			@Override
    			public void onClick(View v) {
    				
    				// Close reports RESULT_CANCELED with no data to whichever screen started this
    				// one.
    				setResult(RESULT_CANCELED, null);
        			finish();   
    			}
    		});
    		    		
    		Button btnBuyGold = (Button) findViewById(R.id.btn_buyGold);
    		btnBuyGold.setOnClickListener(new ResInfoBuyGold());
    		
    		Button btnBuyRes = (Button) findViewById(R.id.btn_buyRes);
    		btnBuyRes.setOnClickListener(new ResInfoBuyRes());
    		
    		// Must run after setContentView, because initData looks up views in that layout.
    		initData();
    	}
    }
	
	/**
	 * Safe to call repeatedly: each call fills fresh holder objects from the task, rewrites every
	 * text and reattaches the button listeners.
	 */
	protected void initData() {
        
		ProductivityRes produce = new ProductivityRes();
		ProductivityRes consume = new ProductivityRes(); 
		ConsumeRes consumeRes = new ConsumeRes();
		ConsumeRes maxConsumeRes = new ConsumeRes();
		// One listener instance is shared by the four enhancement buttons; it tells them apart by
		// view id.
		StrthenBtnClick btnClick = new StrthenBtnClick();
	
	    // The cast assumes the task registered under "generateres" is a GenerateRes; if none is
	    // found, the next line fails on null.
	    GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask(
			   "generateres");			
		
	    generateRes.getGeneratedRes(consumeRes);//可用资源数量
	    generateRes.getMaxGeneratedRes(maxConsumeRes);//仓库最大数量
	    generateRes.getProductivityRes(produce);//资源产量
	    generateRes.getConsumeRateRes(consume);//资源消耗数量

        //木头产量
	    TextView woodProd = (TextView) findViewById(R.id.tv_woodprod);            
        // The factor 3600 treats the rates as per-second values and turns them into the per-hour
        // figure shown. For example, produce 1.5 and consume 0.5 give 1.0 * 3600 = 3600. The int
        // cast truncates toward zero, and a net loss shows as a negative number.
        float resProduce = (produce.mWood - consume.mWood)*3600.f;
        woodProd.setText(""+(int)resProduce+getString(R.string.prehour));        
        
        //木头库存
        TextView woodCap = (TextView) findViewById(R.id.tv_woodcap);        
        // Both stock and cap are truncated to whole numbers and shown as "current/max".
        woodCap.setText(""+(int)consumeRes.mWood+"/"+(int)maxConsumeRes.mWood);
        
        //木头强化
        Button btn = (Button) findViewById(R.id.btn_strthenwood);
        btn.setOnClickListener(btnClick);
        // The type codes 2 (wood), 4 (grain), 5 (iron) and 3 (stone) must match those chosen in
        // StrthenBtnClick. btn_starnf marks a running boost, btn_starf no boost.
        if(resIsStrenth(2)) {
        	btn.setBackgroundResource(R.drawable.btn_starnf);
        } else {
        	btn.setBackgroundResource(R.drawable.btn_starf);
        }
        
        //谷物产量
	    TextView grainProd = (TextView) findViewById(R.id.tv_grainprod);        
        resProduce = (produce.mGrain -consume.mGrain)*3600.f;
        grainProd.setText(""+(int)resProduce+getString(R.string.prehour));  
        
        //谷物库存
        TextView grainCap = (TextView) findViewById(R.id.tv_graincap);        
        grainCap.setText(""+(int)consumeRes.mGrain+"/"+(int)maxConsumeRes.mGrain);
        
        //谷物强化
        btn = (Button) findViewById(R.id.btn_strthengrain);
        btn.setOnClickListener(btnClick);
        if(resIsStrenth(4)) {
        	btn.setBackgroundResource(R.drawable.btn_starnf);
        } else {
        	btn.setBackgroundResource(R.drawable.btn_starf);
        }
        
        //铁产量
	    TextView ironProd = (TextView) findViewById(R.id.tv_ironprod);        
        resProduce = (produce.mIron - consume.mIron)*3600.f;
        ironProd.setText(""+(int)resProduce+getString(R.string.prehour));   
        
        //铁库存
        TextView ironCap = (TextView) findViewById(R.id.tv_ironcap);        
        ironCap.setText(""+(int)consumeRes.mIron+"/"+(int)maxConsumeRes.mIron);
        
        //铁强化
        btn = (Button) findViewById(R.id.btn_strtheniron);
        btn.setOnClickListener(btnClick);
        if(resIsStrenth(5)) {
        	btn.setBackgroundResource(R.drawable.btn_starnf);
        } else {
        	btn.setBackgroundResource(R.drawable.btn_starf);
        }
        
        //石头产量
	    TextView stoneProd = (TextView) findViewById(R.id.tv_stoneprod);        
        resProduce = (produce.mStone - consume.mStone)*3600.f;
        stoneProd.setText(""+(int)resProduce+getString(R.string.prehour)); 
        
        //石头库存
        TextView stoneCap = (TextView) findViewById(R.id.tv_stonecap);        
        stoneCap.setText(""+(int)consumeRes.mStone+"/"+(int)maxConsumeRes.mStone);
        
        //石头强化
        btn = (Button) findViewById(R.id.btn_strthenstone);
        btn.setOnClickListener(btnClick);
        if(resIsStrenth(3)) {
        	btn.setBackgroundResource(R.drawable.btn_starnf);
        } else {
        	btn.setBackgroundResource(R.drawable.btn_starf);
        }
        
        //铜产量
	    TextView copperProd = (TextView) findViewById(R.id.tv_copperprod);        
        // Copper and population show output and stock only; they have no enhancement button.
        resProduce = (produce.mCopper - consume.mCopper)*3600.f;
        copperProd.setText(""+(int)resProduce+getString(R.string.prehour)); 
        
        //铜库存
        TextView copperCap = (TextView) findViewById(R.id.tv_coppercap);        
        copperCap.setText(""+(int)consumeRes.mCopper+"/"+(int)maxConsumeRes.mCopper);
        
        //人口产量
	    TextView populationProd = (TextView) findViewById(R.id.tv_populationprod);        
        resProduce = (produce.mPopulation - consume.mPopulation)*3600.f;
        populationProd.setText(""+(int)resProduce+getString(R.string.prehour)); 
        
        //人口库存
        TextView populationCap = (TextView) findViewById(R.id.tv_populationcap);        
        populationCap.setText(""+(int)consumeRes.mPopulation+"/"+(int)maxConsumeRes.mPopulation);
        
        //金币库存
        TextView goldCap = (TextView) findViewById(R.id.tv_goldcap);          
        // Gold shows only the current amount, with no cap.
        goldCap.setText(Integer.toString((int)consumeRes.mGold));
  
    }

	/**
	 * Asks the timer queue to fill enhanceTime for the given type, then computes the remaining
	 * seconds as (duration - elapsed) / 1000. It returns true only when that value is positive.
	 * For any type other than 2–5, enhanceTime keeps its constructed values.
	 */
	public boolean resIsStrenth( int resType ) {
		
		GmDelayEvent.GmResEnhanceTime enhanceTime = new GmDelayEvent.GmResEnhanceTime();
		GmTimerQueue gmTimerQueue = GmCenter.instance().getGmTimerQueue(); 
		int residuetime; //剩余时间
		
		switch (resType) {
		case 2:			
			 gmTimerQueue.getResEnhanceTimeByType(2, enhanceTime);
			 break;
		case 3:
			 gmTimerQueue.getResEnhanceTimeByType(3, enhanceTime);
			 break;
		case 4:
			 gmTimerQueue.getResEnhanceTimeByType(4, enhanceTime);
			 break;
		case 5:
			 gmTimerQueue.getResEnhanceTimeByType(5, enhanceTime);
			 break;
		default:
			break;
		}
	    
	    // nanoTime divided by one million gives milliseconds on the monotonic clock, so mStartTime
	    // has to be recorded on that same clock for the elapsed time to mean anything.
	    long curTime = System.nanoTime()/(1000*1000);  
		long startTime = enhanceTime.mStartTime;
		long goTime = curTime- startTime; // 单位:毫秒
		
		// Integer division drops fractions. For example, a 60000 ms boost started 59500 ms ago
		// leaves 500 ms, which becomes 0 seconds, so a boost with under a second left already
		// counts as ended.
		residuetime = (int)((enhanceTime.mDuration-goTime)/1000); // 单位：秒
		if(residuetime > 0) {
			return true;
		} else {
			return false;
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The figures are refreshed for every returning screen, whatever result code it sent.
		initData();
		switch (resultCode) {
			case RESULT_OK: {
				break;
			}
			
			case RESULT_CANCELED: {
				break;
			}
		}
	}
	
	public class StrthenBtnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			// If the clicked view matches none of the four ids, 0 is sent as the type.
			int resType = 0; //资源类型
			
			if(v.getId() == R.id.btn_strthenwood) {
				resType = 2;
			} else if(v.getId() == R.id.btn_strthengrain) {
				resType = 4;
			} else if(v.getId() == R.id.btn_strtheniron) {
				resType = 5;
			} else if(v.getId() == R.id.btn_strthenstone) {
				resType = 3;
			}
			
			Intent intent = new Intent();
    		Bundle bundle = new Bundle(); 
    		// EnhancedProductionActivity receives the resource type under the key "restype".
    		bundle.putInt("restype", resType); 
    		intent.setClass(ResInfoActivity.this, EnhancedProductionActivity.class);  
    		intent.putExtras(bundle);
        	// Every launch here uses request code 0, and onActivityResult does not tell them
        	// apart.
        	ResInfoActivity.this.startActivityForResult(intent, 0); 
		}	
	}
	
	public class ResInfoBuyGold implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
    		intent.setClass(ResInfoActivity.this, ChargeActivity.class);   		 
        	// Starting the charge screen for a result means the gold amount is redrawn when it
        	// closes.
        	ResInfoActivity.this.startActivityForResult(intent, 0);
		}
	}
	
	public class ResInfoBuyRes implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
    		// Also started for a result, so stock and gold are redrawn after a purchase screen
    		// closes.
    		intent.setClass(ResInfoActivity.this, GoldBuyActivity.class);   		 
        	ResInfoActivity.this.startActivityForResult(intent, 0);
		}
	}
}
