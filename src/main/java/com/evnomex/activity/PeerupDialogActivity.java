/*
 * Shows an animated dialog announcing the player's current peerage along with its description.
 * putViewContent fills the inflated layout from the player and the peerage config, and onCreate
 * then wraps that layout in a RelativeLayout set as the content view. The close button, the OK
 * button and the back key each set RESULT_CANCELED before the activity closes.
 */
package com.evnomex.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.TitleOfNobility;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;

public class PeerupDialogActivity extends CommonActivity 
{

    /**
     * Root container set as the content view; it holds the inflated dialog layout mView, which
     * carries the entry animation.
     */
    private RelativeLayout mWindow = null;
    private View mView = null;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes at once when the game has not started, before any view is built.
        if (GmGlobal.isGameStart == false) {
            finish();
            return;
        }
         
        mWindow = new android.widget.RelativeLayout(this);
        mView =  getLayoutInflater().inflate(R.layout.layout_peerupdialog, null);
        // Filled before the animation is attached and before the view joins the window.
        putViewContent(mView);
        
        Animation animation =   
            AnimationUtils.loadAnimation(this, R.anim.peerupdlg);
          
        // The animation is set on the dialog view rather than on the root, so only the inflated
        // layout animates.
        mView.setAnimation(animation);   
        animation.start();  
        
        mWindow.addView(mView);
        setContentView(mWindow);
    }
    
    /**
     * Uses the current peerage id, not id plus one, so it announces the peerage the player now
     * holds.
     */
    public void putViewContent(View view) {
        Player.GmPlayer player = GmCenter.instance().getPlayer();
        
        int curPeerID = player.mPeerageId;
        
        TitleOfNobility titleOfNobility = ConfigRes.instance().
                getTitleOfNobility(false);
        TitleOfNobility.PeerInfo curPeerInfo = titleOfNobility.getPeerInfo(curPeerID);
        
        Button btn_closeDlg = (Button) view.findViewById(R.id.btn_closeDialog);
        btn_closeDlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                PeerupDialogActivity.this.setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        
        Button btn_OK = (Button) view.findViewById(R.id.upgradeOK);
        btn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
                // OK closes the same way as the close button, with RESULT_CANCELED.
                PeerupDialogActivity.this.setResult(RESULT_CANCELED, null);
                finish();
            }
        });
        
        LinearLayout ViewList = (LinearLayout) view.findViewById(R.id.peerup_viewlist);
        
        TextView PeerupTview = new TextView(this);
        String source = getString(R.string.peerupNotice);
        String tmp1 = "<font color='#0000FF'>【%1$b】</font>";
        String src1 =  tmp1.replace("%1$b", player.mPlayerName);
        String tmp2 = "<font color='#0000FF'>【%1$b】</font>";
        String src2 = tmp2.replace("%1$b", curPeerInfo.mPeerName);
        
        // Fills the %1$g and %2$g placeholders of the notice with the blue, bracketed player name
        // and peerage name before HTML parsing.
        String tmpsrc1 = source.replace("%1$g", src1);
        String tmpsrc2 = tmpsrc1.replace("%2$g", src2);
        
        PeerupTview.setTextColor(getResources().getColor(R.color.ColorDialogBase));
        PeerupTview.setText(Html.fromHtml(tmpsrc2));
        PeerupTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        ViewList.addView(PeerupTview);
        
        
        TextView thePeerTview = new TextView(this);
        thePeerTview.setTextColor(getResources().getColor(R.color.ColorDialogBase));
        thePeerTview.setText(getString(R.string.thisPeerLabel));
        thePeerTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        ViewList.addView(thePeerTview);
        
        TextView PeerDescTview = new TextView(this);
        PeerDescTview.setTextColor(getResources().getColor(R.color.ColorDialogBase));
        PeerDescTview.setText(curPeerInfo.mDesc);
        PeerDescTview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        ViewList.addView(PeerDescTview);
        
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
       
        switch(keyCode)
        {
        // Back records RESULT_CANCELED and then falls through to the default key handling, so the
        // caller sees the same result as from either button.
        case KeyEvent.KEYCODE_BACK:
            setResult(RESULT_CANCELED, null);
            break;
        default:
            break;
        }
          
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
