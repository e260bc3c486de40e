/*
 * Shows the city's net yield per hour and its stored and maximum amounts for wood, grain, iron,
 * stone, copper and population, plus stored gold. These figures are read once in onCreate from the
 * task registered as "generateres". After the layout is set, a background DlgThread polls the
 * close button's screen position until both coordinates are positive. It then posts message 100 to
 * MsgHandle, which runs on the activity's thread and opens the guider dialog with the
 * StartGuideParam taken from the intent. The static instance lets outside code reach the open
 * screen, for example to ask getGuideIconInfo where the close button is or to call
 * shutResInfoGuiderWindow.
 */
package com.evnomex.gameguider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.ProductivityRes;
import com.evnomex.vellalin.bltx.R;

//资源信息界面

public class ResInfoGuider extends Activity 
{
	/**
	 * Static, so one slot is shared by all ResInfoGuider objects, and a newly created screen
	 * overwrites it.
	 */
	public static ResInfoGuider instance = null;

	/**
	 * Read from the intent extra "StartGuideParam" and passed unchanged to the guider dialog when
	 * message 100 arrives.
	 */
	private GuiderParameters.StartGuideParam mGuideParam = null;
	private Button mCloseButton  = null;
	
	/**
	 * Created while the activity is constructed, so it delivers messages on that thread; DlgThread
	 * uses it to move from its worker thread to dialog creation.
	 */
	private MsgHandle mMsgHandle = new MsgHandle();	
	private DlgThread mDlgThread = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		mGuideParam = (GuiderParameters.StartGuideParam)intent.getSerializableExtra("StartGuideParam");
		
		// Gives other code access to the open screen. It is cleared in shutResInfoGuiderWindow and onDestroy.
		instance = this;
		// initData and the findViewById calls below need this layout in place first.
		setContentView(R.layout.layout_resinfo);
		
		initData();		
		
        //关闭按钮
        mCloseButton = (Button)findViewById(R.id.btn_close);
		
		// Started only after mCloseButton is assigned, because the thread reads it on its first
		// pass.
		mDlgThread = new DlgThread();
		mDlgThread.start();		
	}

	@Override
	protected void onDestroy()
	{
		if (mDlgThread != null)
		{
			// Stops the polling loop at its next check if the button never reached a positive
			// position; the thread is not waited for.
			mDlgThread.flag = false;
		}
		// The comparison keeps an older screen's destruction from clearing the reference to a
		// newer screen.
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Fills four holders from the generation task: stored amounts, maximum amounts, and production
	 * and consumption rates. It then writes one rate text and one stored/maximum text per
	 * resource.
	 */
	protected void initData(){

    ProductivityRes produce = new ProductivityRes();
    ProductivityRes consume = new ProductivityRes();
    ConsumeRes consumeRes = new ConsumeRes();
    ConsumeRes maxConsumeRes = new ConsumeRes();
    GenerateRes generateRes = (GenerateRes)GmCenter.instance().getTaskManager().getTask("generateres");
    generateRes.getGeneratedRes(consumeRes);
    generateRes.getMaxGeneratedRes(maxConsumeRes);
    generateRes.getProductivityRes(produce);
    generateRes.getConsumeRateRes(consume);
    float resProduce;

    TextView woodProdText = (TextView) this.findViewById(R.id.tv_woodprod);
    // The net rate is multiplied by 3600 and truncated toward zero. For example, produce 0.5 and
    // consume 0.2 give about 1080, and a net loss shows as a negative number.
    resProduce = (produce.mWood - consume.mWood) * 3600;
    woodProdText.setText(new StringBuilder().append((int)resProduce).append(getString(R.string.prehour)).toString());
    TextView woodCapText = (TextView) this.findViewById(R.id.tv_woodcap);
    // Shown as stored/maximum, each truncated to int, e.g. "350/1000".
    woodCapText.setText(new StringBuilder().append((int)consumeRes.mWood).append("/").append((int)maxConsumeRes.mWood).toString());

    TextView grainProdText = (TextView) this.findViewById(R.id.tv_grainprod);
    resProduce = (produce.mGrain - consume.mGrain) * 3600;
    grainProdText.setText(new StringBuilder().append((int)resProduce).append(getString(R.string.prehour)).toString());
    TextView grainCapText = (TextView)this.findViewById(R.id.tv_graincap);
    grainCapText.setText(new StringBuilder().append((int)consumeRes.mGrain).append("/").append((int)maxConsumeRes.mGrain).toString());

    TextView ironProdText = (TextView) this.findViewById(R.id.tv_ironprod);
    resProduce = (produce.mIron - consume.mIron) * 3600;
    ironProdText.setText(new StringBuilder().append((int)resProduce).append(getString(R.string.prehour)).toString());
    TextView ironCapText = (TextView) this.findViewById(R.id.tv_ironcap);
    ironCapText.setText(new StringBuilder().append((int)consumeRes.mIron).append("/").append((int)maxConsumeRes.mIron).toString());

    TextView stoneProdText = (TextView) this.findViewById(R.id.tv_stoneprod);
    resProduce = (produce.mStone - consume.mStone) * 3600;
    stoneProdText.setText(new StringBuilder().append((int)resProduce).append(getString(R.string.prehour)).toString());
    TextView stoneCapText = (TextView) this.findViewById(R.id.tv_stonecap);
    stoneCapText.setText(new StringBuilder().append((int)consumeRes.mStone).append("/").append((int)maxConsumeRes.mStone).toString());

    TextView copperProdText = (TextView) this.findViewById(R.id.tv_copperprod);
    resProduce = (produce.mCopper - consume.mCopper) * 3600;
    copperProdText.setText(new StringBuilder().append((int)resProduce).append(getString(R.string.prehour)).toString());
    TextView copperCapText = (TextView) this.findViewById(R.id.tv_coppercap);
    copperCapText.setText(new StringBuilder().append((int)consumeRes.mCopper).append("/").append((int)maxConsumeRes.mCopper).toString());

    TextView populationProdText = (TextView) this.findViewById(R.id.tv_populationprod);
    resProduce = (produce.mPopulation - consume.mPopulation) * 3600;
    populationProdText.setText(new StringBuilder().append((int)resProduce).append(getString(R.string.prehour)).toString());
    TextView populationCapText = (TextView) this.findViewById(R.id.tv_populationcap);
    populationCapText.setText(new StringBuilder().append((int)consumeRes.mPopulation).append("/").append((int)maxConsumeRes.mPopulation).toString());

    // Gold shows only its stored amount, with no rate or maximum.
    TextView goldCapText = (TextView) this.findViewById(R.id.tv_goldcap);
    goldCapText.setText(Integer.toString((int)consumeRes.mGold));
	}
		
	/**
	 * Closes the guider dialog registered under "ResInfoGuider", then finishes whatever screen the
	 * static reference points to, not necessarily this.
	 */
	public void shutResInfoGuiderWindow()
	{
		GuiderDialogManager.instance().closeGuiderDialog("ResInfoGuider");		
		ResInfoGuider.instance.finish();
		ResInfoGuider.instance = null;
	}
	
	/**
	 * Only icon number 36 yields a result: the close button's on-screen position and size. Any
	 * other number returns null, which callers must handle.
	 */
	public gameGuider.guideIconInfo getGuideIconInfo(int gIconNo)
	{
		gameGuider.guideIconInfo iconInfo = null;
		int[] location = new int[2];

		switch(gIconNo)
		{
			case 36:
				iconInfo = new gameGuider.guideIconInfo();
				mCloseButton.getLocationOnScreen(location);				
				iconInfo.mIconWidth = mCloseButton.getWidth();
				iconInfo.mIconHeight = mCloseButton.getHeight();				
				iconInfo.mIconX = location[0];
				iconInfo.mIconY = location[1];				
				break;
		}

		return iconInfo;
	}

	/**
	 * Can be called from any thread; MsgHandle processes the message on the activity's thread.
	 */
	public void postMessage(int nMsgID, int arg1, int arg2, Object obj)
	{
		Message msg = mMsgHandle.obtainMessage();		
		msg.what = nMsgID;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj  = obj;
			
		mMsgHandle.sendMessage(msg);
	}
	
	public class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Message ids other than 100 are ignored.
			if ( 100 == msg.what)
			{
				GuiderDialogManager.instance().createGuiderDialog(ResInfoGuider.this, mGuideParam, "ResInfoGuider");			
			}
		}
	}
	
	private class DlgThread extends Thread
	{
		/**
		 * Volatile so that the false written by onDestroy on the UI thread is seen by this loop.
		 */
		private volatile boolean flag = true;
		@Override
		public void run()
		{
			while(flag)
			{
				int[] location = new int[2];
				mCloseButton.getLocationOnScreen(location);				
			
				int x = location[0];
				int y = location[1];
				// A zero on either axis is treated as not placed yet. Once both are positive,
				// message 100 is posted once, because the flag drops right after.
				if( x > 0 && y > 0)
				{
					//发新手指导的开始消息
					postMessage(100,
								0,
								0,
								null);	
					flag = false;							
				}			
			}			
		}	
	}	
}
