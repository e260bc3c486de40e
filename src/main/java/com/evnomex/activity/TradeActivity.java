/*
 * Shows the main layout once the game has started and otherwise closes at once; configuration
 * changes are passed to the base class.
 */
package com.evnomex.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.evnomex.model.GmGlobal;
import com.evnomex.vellalin.bltx.R;

public class TradeActivity extends CommonActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if(GmGlobal.isGameStart==false)
        {
        	finish();
        	return;
        }
        setContentView(R.layout.main);
    }
    
    @Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}

}
