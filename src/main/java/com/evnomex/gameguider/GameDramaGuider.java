/*
 * Activity that hosts the drama guide dialog: onCreate reads the StartGuideParam extra, stores
 * itself in the static instance and queues DIALOG_SHOW on its own handler, which then builds the
 * dialog through GuiderDialogManager under the name GameDramaGuider. shutDramaGuiderWindow closes
 * that same named dialog and finishes the activity.
 */
package com.evnomex.gameguider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evnomex.gameguider.GUIDERID.MESSAGEID;
import com.evnomex.vellalin.bltx.R;

public class GameDramaGuider extends Activity
{
	private GuiderParameters.StartGuideParam mGuideParam = null;
	private MsgHandle mMsgHandle = new MsgHandle();
	

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
        mGuideParam = (GuiderParameters.StartGuideParam) intent.getSerializableExtra("StartGuideParam");
        instance = this;
		setContentView(R.layout.layout_gamedrama);
		
		// Queued through the handler rather than called directly, so the dialog is built only
		// after onCreate has returned and the layout is set.
		postMessage(MESSAGEID.DIALOG_SHOW, 0, 0, null);
	}
	
	public void shutDramaGuiderWindow()
    {
		// This name must match the one passed to createGuiderDialog, or the manager finds nothing
		// to close.
		GuiderDialogManager.instance().closeGuiderDialog("GameDramaGuider");
    	instance.finish();
    	instance = null;
    }
	
	public void postMessage(int msgid, int param1, int param2, Object obj)
	{
		Message msg = mMsgHandle.obtainMessage();
	    msg.what = msgid;
	    msg.arg1 = param1;
	    msg.arg2 = param2;
	    msg.obj  = obj;
	    mMsgHandle.sendMessage(msg);
	}
	
	public static GameDramaGuider instance = null;    //instance of guider  
	
public class MsgHandle extends Handler
{
	@Override
	public void handleMessage(Message msg)
    {
    	super.handleMessage(msg);
    	
    	if(MESSAGEID.DIALOG_SHOW == msg.what)
		{
    		GuiderDialogManager.instance().createGuiderDialog(GameDramaGuider.this, mGuideParam, "GameDramaGuider");
		}    	
    }
}

}
