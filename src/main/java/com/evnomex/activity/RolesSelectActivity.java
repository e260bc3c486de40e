/*
 * Runs the role-creation screen: the player picks one of four role portraits in a Gallery, enters
 * a monarch name and a city name, and the activity sends a create-actor request. Server answers
 * arrive through socketHandleMsg, and each successful handler sends the next request in a fixed
 * chain: create actor, join game, player info, tiles, enabled jobs, then city info. Texture
 * loading starts in parallel after the actor is created. MsgHandle waits for both the
 * texture-complete message and the city-info message, and whichever arrives second opens
 * MainActivity and finishes this screen.
 */
package com.evnomex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.Util;
import com.evnomex.MainGame;
import com.evnomex.gameres.TextureRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.platform.platformLogin;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;
import com.evnomex.tools.KeyWordsFilter;

import gameengine.assets.AssetManager;

import java.util.ArrayList;
import java.util.List;

public class RolesSelectActivity extends CommonActivity implements SocketMsgListener
{
    /**
     * Sets the adapter count and the length of the initRolesId loop; the right-arrow bound of 3
     * and the four highlight images in showChoseLight also assume exactly four roles.
     */
    public static final int ROLES_COUNT = 4;
    private EditText mCityName;
    private EditText mMonarchName;
    /**
     * Filled by initRolesId as 1, 2, 3, 4 and indexed by gallery position, so the role id sent
     * with createActor is position + 1.
     */
    private ArrayList<Integer> mRolesId = new ArrayList<Integer>();
    private ImageAdapter mImageAdapter = null;
    private Gallery mRolesGallery = null;
    private RolesImageItemSelect mRolesImageItemSelect = null;
    /**
     * Gallery position from 0 to 3, written only by RolesImageItemSelect; the enter button and the
     * arrow buttons read it.
     */
    private int mCurRolesPos = 0;
    private Button mBtnLeft = null;
    private Button mBtnRight = null;
    private Button mEnterBtn = null;
    
    /**
     * 消息处理
     */
    private MsgHandle mMsgHandle = new MsgHandle();
    /**
     * 纹理加载状态：0 未开始，10 加载中，11 加载完成
     */
    private int mLoadedComplete = 0;
    /**
     * 网络数据加载完成
     */
    private boolean mNetComplete = false;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        // Without a started game session, the activity closes before any view or socket listener
        // is set up.
        if (!GmGlobal.isGameStart)
        {
            finish();
            return;
        }
        
        setContentView(R.layout.layout_rolesselect);
        SelectClick selectListener = new SelectClick();
        mBtnLeft = (Button)findViewById(R.id.roles_btn_left);
        mBtnLeft.setOnClickListener(selectListener);
        mBtnRight = (Button)findViewById(R.id.roles_btn_right);
        mBtnRight.setOnClickListener(selectListener);
        
        mEnterBtn = (Button)findViewById(R.id.btn_selectok);
        
        mCityName = (EditText)findViewById(R.id.edit_cityname);
        mMonarchName = (EditText)findViewById(R.id.edit_monarchname);
        
        // The click handler is attached only if the layout contains the button.
        if ( mEnterBtn != null )
        {
            mEnterBtn.setOnClickListener( new View.OnClickListener()
            {
                public void onClick(View v) 
                {
                    String cityName = mCityName.getText().toString();
                    String playerName = mMonarchName.getText().toString();
                    // Both names must be non-empty. The space checks run before the keyword
                    // filter, and the player name is checked before the city name, so only the
                    // first failure is shown: with player "a b" and city "c d" the toast is
                    // playerNameNoSpace.
                    if ( ( cityName.length() > 0 ) && ( playerName.length() > 0 ) )
                    {
                        if ( playerName.contains( " " ) )
                        {
                            Toast.makeText( RolesSelectActivity.this,
                                    getString( R.string.playerNameNoSpace ),
                                    Toast.LENGTH_LONG ).show();
                            return;
                        }
                        else if ( cityName.contains( " " ) )
                        {
                            Toast.makeText( RolesSelectActivity.this,
                                    getString( R.string.cityNameNoSpace ),
                                    Toast.LENGTH_LONG ).show();
                            return;
                        }                        
                        KeyWordsFilter filter = KeyWordsFilter.instance();
                        if ( filter.isContentKeyWords( playerName ) )
                        {
                            Toast.makeText( RolesSelectActivity.this,
                                    getString( R.string.sensitivePlayername ),
                                    Toast.LENGTH_LONG ).show();
                            return;
                        }
                        else if ( filter.isContentKeyWords( cityName ) )
                        {
                            Toast.makeText( RolesSelectActivity.this,
                                    getString( R.string.sensitiveCityname ),
                                    Toast.LENGTH_LONG ).show();
                            return;
                        }
                        else
                        {
                            // Gallery position 2 gives role id 3. After the request is sent, the
                            // answer comes back through socketHandleMsg while the progress dialog
                            // stays up.
                            int roleId = mRolesId.get( mCurRolesPos );
                            NetBusiness.createActor( playerName, cityName, Resource.USER_ID , roleId );
                            showNetDialog( getString( R.string.createactor ) );
                        }
                    }
                    else
                    {
                        Toast.makeText( RolesSelectActivity.this,
                                getString( R.string.validplayername ),
                                Toast.LENGTH_LONG ).show();
                        return;
                    }
                    
                }
            });
        }
        
        initGallery();
        
        // Registered last, after the views exist. It is removed in onCityInfoResp and again in
        // MsgHandle before finishing.
        NetBusiness.PutSokcetListener( this );
    }

    protected void initRolesId()
    {
        // Every branch gives i + 1, so the list becomes [1, 2, 3, 4]. It appends without clearing,
        // and initGallery is its only caller, once per onCreate.
        if ( mRolesId != null )
        {
            Integer resId = 0;
            for ( int i = 0; i < ROLES_COUNT; i++ )
            {
                resId = i+1;
                if ( i == 0 )
                {
                    resId = 1;
                }
                else if ( 1 == i )
                {
                    resId = 2;
                }
                else if ( 2 == i )
                {
                    resId = 3;
                }
                else if ( 3 == i )
                {
                    resId = 4;
                }
                mRolesId.add(resId);   
            }
        }
    }
    
    protected void initGallery()
    {
        initRolesId();
     
        // The adapter reads mRolesId, so initRolesId must run before the gallery is bound.
        mImageAdapter = new ImageAdapter(this);  
        mRolesImageItemSelect = new RolesImageItemSelect();

        mRolesGallery = (Gallery)findViewById(R.id.gallery_roles);  
        mRolesGallery.setAdapter(mImageAdapter); 
        // Matches the initial mCurRolesPos of 0, so the selected role and the highlighted
        // indicator agree from the start.
        mRolesGallery.setSelection(0);  
        mRolesGallery.setOnItemSelectedListener( mRolesImageItemSelect );
        // Clicks on a portrait do nothing; the choice changes only through the item-selected
        // listener.
        mRolesGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()  
        {  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)  
            {  
            }
        });
    }
 
    /**
     * Gives the indicator image matching mCurRolesPos the chose_f background and the other three
     * chose_nf; position 1, for example, highlights only iv_chose_2.
     */
    protected void showChoseLight()
    {
        ImageView mageView = (ImageView)findViewById( R.id.iv_chose_1 );
        if ( mCurRolesPos == 0 )
        {
            mageView.setBackgroundResource( R.drawable.chose_f );
        }
        else
        {
            mageView.setBackgroundResource( R.drawable.chose_nf );
        }
        
        mageView = (ImageView)findViewById( R.id.iv_chose_2 );
        if ( mCurRolesPos == 1 )
        {
            mageView.setBackgroundResource( R.drawable.chose_f );
        }
        else
        {
            mageView.setBackgroundResource( R.drawable.chose_nf );
        }

        mageView = (ImageView)findViewById( R.id.iv_chose_3 );
        if ( mCurRolesPos == 2 )
        {
            mageView.setBackgroundResource( R.drawable.chose_f );
        }
        else
        {
            mageView.setBackgroundResource( R.drawable.chose_nf );
        }

        mageView = (ImageView)findViewById( R.id.iv_chose_4 );
        if ( mCurRolesPos == 3 )
        {
            mageView.setBackgroundResource( R.drawable.chose_f );
        }
        else
        {
            mageView.setBackgroundResource( R.drawable.chose_nf );
        }
    }
    
    /**
     * 处理网络消息
     */
    public boolean socketHandleMsg(Message msg) 
    {
        // Sorts by msg.what and then by msg.arg1. Under 61442, arg1 picks the response handler and
        // msg.obj is cast to that handler's answer type, with arg2 passed on as the result code.
        // Under 61441 and 61446, the same arg1 set, except 63, goes to netSendFail or netTimeout.
        switch ( msg.what )
        {
            case 61441:
            {
                // Only a nonzero arg2 is treated as a failure here; a zero arg2 falls through and
                // returns false.
                if ( msg.arg2 != 0 )
                {
                    if ( ( 34 == msg.arg1 ) || ( 44 == msg.arg1 ) || ( 4 == msg.arg1 ) || 
                         ( 7 == msg.arg1 ) || ( 37 == msg.arg1 ))
                    {
                        return netSendFail();
                    }
                }
                break;
            }            
            case 61442:
            {
                // Each handler below sends the next request on success, so the answers arrive in
                // this order: 34, 4, 7, 37, 63, then 44.
                if ( 34 == msg.arg1 )
                {
                    return onCreateActorResp( (ProtoPlayer.ActorCreationAnswer)msg.obj , msg.arg2 );
                }
                else if ( 44 == msg.arg1 )
                {
                    return onCityInfoResp( (ProtoPlayer.CityInfoAnswer)msg.obj , msg.arg2 );
                }
                else if ( 4 == msg.arg1 )
                {
                    return onJoinGameResp( (ProtoBasis.CommonAnswer)msg.obj , msg.arg2 );
                }
                else if ( 7 == msg.arg1 )
                {
                    return onPlayerInfoResp( (ProtoPlayer.PlayerInfoAnswer)msg.obj , msg.arg2 );
                }
                else if ( 37 == msg.arg1 )
                {
                    return onTileDataResp( (ProtoPlayer.TilesAnswer)msg.obj , msg.arg2 );
                }
                else if ( 63 == msg.arg1 )
                { 
                    return onGetJobsResp( (ProtoPlayer.Jobs)msg.obj , msg.arg2 );
                }
                break;
            }
            case 61446:
            {
                if ( ( 34 == msg.arg1 ) || ( 44 == msg.arg1 ) || ( 4 == msg.arg1 ) || 
                     ( 7 == msg.arg1 ) || ( 37 == msg.arg1 ) )
                {
                    return netTimeout();
                }
                break;
            }
            default:
            {
                break;
            }
        }
        // False tells the caller that this activity did not consume the message.
        return false;
    }
 
    /**
     * Copies the new actor's fields into the shared GmPlayer, starts the texture load the first
     * time, and sends joinGame. Any null answer or nonzero result closes the dialog, shows the
     * error for that code and returns false.
     */
    protected boolean onCreateActorResp( ProtoPlayer.ActorCreationAnswer answer , int result )
    {
        boolean ret = false;
        
        if ( answer != null && result == 0 )
        {
            ProtoPlayer.Actor actor = answer.getActor();
            
            Player.GmPlayer player = GmCenter.instance().getPlayer();
            player.mPlayerId = actor.getId();
            player.mPlayerName = actor.getName();
            player.mRoleId = actor.getAvatarId();
            // The role name takes the actor's name, the same value as mPlayerName.
            player.mRoleName = actor.getName();
            player.mCityName = actor.getCityName();
            player.mCityId = actor.getCityId();
            player.mCityCount = actor.getCityNum();
            player.mPeerageId = actor.getPeerage();
            player.mGuideFinish = actor.getIsNewcomerGuideFinished();

            if (  0 == mLoadedComplete )
            {
                TextureRes.instance().setCompleteListener( new AssetManager.CompleteListener()
                {
                    public void complete()
                    {
                        // Posted through the handler instead of changing state here, so the
                        // texture-complete handling runs in MsgHandle together with the
                        // network-complete handling.
                        postMessage( 1 , 0 , 0 , null );
                    }
                });
                TextureRes.instance().loadCommon();
                // City textures are chosen by the role id the server returned, not by the gallery
                // position.
                TextureRes.instance().loadCity( player.mRoleId );
                mLoadedComplete = 10;
            }
            
            NetBusiness.joinGame( player.mPlayerId );
            
            showNetDialog( getString( R.string.updatecityinfo ));
            
            // Clears battle state on the shared platformLogin instance before entering the game.
            platformLogin.instance.mBattleReport = null;
            platformLogin.instance.mIsDramaBattle = false;
            
            ret = true;
        }
        else
        {
            cancelNetDialog();
            showErrorDialog( result );
        }

        return ret;
    }
    
    /**
     * Moves the chain on by requesting player info for the id stored in onCreateActorResp; failure
     * closes the dialog and shows the error.
     */
    protected boolean onJoinGameResp( ProtoBasis.CommonAnswer answer , int result )
    {
        boolean ret = false;
        
        if ( answer != null && result == 0 )
        {
            Player.GmPlayer player = GmCenter.instance().getPlayer();
            NetBusiness.getPlayerInfo( player.mPlayerId );
            
            showNetDialog( getString( R.string.updatecityinfo ));
            
            ret = true;
        }
        else
        {
            cancelNetDialog();
            showErrorDialog( result );
        }
        
        return ret;
    }
    
    /**
     * Asks for tiles at the single position (1, 1). The dialog shown earlier stays open, because
     * the chain continues.
     */
    protected boolean onPlayerInfoResp( ProtoPlayer.PlayerInfoAnswer answer , int result )
    {
        if ( answer != null && result == 0 )
        {
            ArrayList<ProtoPlayer.Position> listPosition = new ArrayList<ProtoPlayer.Position>();
            ProtoPlayer.Position.Builder position = ProtoPlayer.Position.newBuilder();
            position.setX( 1 );
            position.setY( 1 );
            listPosition.add( position.build() );
            NetBusiness.getTiles( listPosition );
            return true;
        }
        else
        {
            cancelNetDialog();
            showErrorDialog( result );
            return false;
        }
    }
        
    /**
     * This is the last network step. The dialog is closed first on both paths, so a failure leaves
     * only the error dialog.
     */
    protected boolean onCityInfoResp( ProtoPlayer.CityInfoAnswer answer , int result )
    {
        boolean ret = false;
        
        cancelNetDialog();
        
        if ( answer != null && result == 0 )
        {
            // Stops listening before posting message 2, so later socket messages no longer reach
            // this activity.
            NetBusiness.RemoveSocketListener( this );
            postMessage( 2 , 0 , 0 , null );
            ret = true;
        }
        else
        {
            showErrorDialog( result );
        }
        
        return ret;
    }

    /**
     * Stores the world bounds from the answer's min and max corners, then asks for jobs of any
     * type. It returns true on both paths, so the message always counts as handled.
     */
    protected boolean onTileDataResp( ProtoPlayer.TilesAnswer answer , int result )
    {
        if ( answer != null && result == 0 )
        {
            GmCenter gameCenter = GmCenter.instance();
            gameCenter.setMinWorldPos( answer.getMin().getX(), answer.getMin().getY() );
            gameCenter.setMaxWorldPos( answer.getMax().getX(), answer.getMax().getY() );
            
            NetBusiness.getEnabledJobs(ProtoBasis.eJobType.JT_ANY);
        }
        else
        {
            cancelNetDialog();

            showErrorDialog( result );
        }
        
        return true;
    }
    
    /**
     * Stores the job list in GmCenter and then requests city info for the player's city, which
     * ends in onCityInfoResp. Like onTileDataResp, it returns true whatever the result.
     */
    protected boolean onGetJobsResp( ProtoPlayer.Jobs answer , int result )
    {
        if ( answer != null && result == 0 )
        {
            List<ProtoPlayer.Job> jobLst = answer.getJobsList();
            Player.GmJobsList gmJobslst = GmCenter.instance().getJobsList();
            gmJobslst.setJobsList( jobLst );
            
            Player.GmPlayer player = GmCenter.instance().getPlayer();
            NetBusiness.getCityinfo( player.mCityId , null );
            
            // On success, also passes the saved mg_prefix_mid value and the game world server id,
            // as a string, to the MGBaseAbstract instance.
            MGBaseAbstract mb = MGBaseAbstract.getInstance(
                Vellalin.class, this,
                "YOUR_APP_ID",
                "YOUR_APP_KEY");
            mb.mgSendCpSid(this, Util
                .getValueFromSharedPreferencesSave("mg_prefix_mid",
                    this), Integer.toString(Resource.GAMEWORLD_SERVERID));
        }
        else
        {
            cancelNetDialog();
            showErrorDialog( result );
        }
        
        return true;
    }
    
    /**
     * Supplies the four role portraits. The item and item id are the role id from mRolesId, not
     * the position.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private Context m_Context;  
        public ImageAdapter(Context c)  
        {  
            m_Context = c;  
        }
     
        public int getCount()
        {  
            return ROLES_COUNT;  
        }  

        public Object getItem(int position)  
        {  
            return mRolesId.get(position);
        }  

        public long getItemId(int position)  
        {  
            return mRolesId.get(position);  
        } 
        
        /**
         * Builds a new ImageView on every call and picks the drawable by position. A position
         * outside 0 to 3 fails earlier at mRolesId.get.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
        {  
            Integer resId = mRolesId.get( position );
            
            ImageView img = new ImageView(m_Context);
            
            if ( position == 0 )
            {
                img.setImageResource( R.drawable.man_powerful );
                img.setScaleType( ImageView.ScaleType.FIT_CENTER );
            }
            else if ( 1 == position )
            {
                img.setImageResource( R.drawable.man_yyah );
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else if ( 2 == position )
            {
                img.setImageResource( R.drawable.man_wisdom );
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else if ( 3 == position )
            {
                img.setImageResource( R.drawable.woman_purity );
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            return img;  
            
        }
    } 
    
    /**
     * Does the handshake between texture loading and the network chain. Each message sets its own
     * flag and checks the other one, so MainActivity starts exactly once, whichever order the
     * messages 1 and 2 arrive in.
     */
    public class MsgHandle extends Handler
    {
        public void handleMessage( Message msg )
        {
            if ( msg.what == 1 )
            {
                // Drops the listener so TextureRes keeps no reference to this activity.
                TextureRes.instance().setCompleteListener( null );
                mLoadedComplete = 11;
                if ( mNetComplete )
                {
                    MainGame.instance().clearMainGame();
                    Intent intent = new Intent();
                    intent.setClass( RolesSelectActivity.this, MainActivity.class );
                    startActivity( intent );
                    NetBusiness.RemoveSocketListener( RolesSelectActivity.this );
                    finish();
                    // After this activity finishes, tells platformLogin to handle its own message
                    // 65547.
                    platformLogin.instance.postMessage( 65547 , 0 , 0 , null );
                }
            }
            else if ( msg.what == 2 )
            {
                // Marks the network side as done even if textures are still loading; message 1
                // then makes the switch when mLoadedComplete reaches 11.
                mNetComplete = true;
                if ( 11 == mLoadedComplete )
                {
                    MainGame.instance().clearMainGame();
                    Intent intent = new Intent();
                    intent.setClass( RolesSelectActivity.this, MainActivity.class );
                    startActivity( intent );
                    NetBusiness.RemoveSocketListener( RolesSelectActivity.this );
                    finish();
                    platformLogin.instance.postMessage( 65547 , 0 , 0 , null );
                }
            }
        }
    }
       
    /**
     * The gallery's selection callback, fired by swipes and by setSelection from the arrow
     * buttons, is the only place the current role position changes.
     */
    public class RolesImageItemSelect implements AdapterView.OnItemSelectedListener
    {
        //选中  
        public void onItemSelected(AdapterView<?> parent,View view,int position,long id)
        {  
            mCurRolesPos = position;
            showChoseLight();
        }  
        
        public void onNothingSelected(AdapterView<?> parent) {  
        }
    }  
    
    /**
     * The arrows only move the gallery's selection, which then updates mCurRolesPos and the
     * highlight through RolesImageItemSelect. At position 0 the left arrow does nothing, and at 3
     * the right arrow does nothing.
     */
    public class SelectClick implements View.OnClickListener
    {
        @Override
        public void onClick( View v ) 
        {
            if ( v.getId() == R.id.roles_btn_left )
            {
                if ( mCurRolesPos > 0 )
                {
                    mRolesGallery.setSelection(mCurRolesPos-1);
                }
            }
            else if ( v.getId() == R.id.roles_btn_right )
            {
                if ( mCurRolesPos < 3 )
                {
                    mRolesGallery.setSelection(mCurRolesPos+1);
                }
            }
        }
    }
    
    /**
     * Back exits the whole application through platformLogin and consumes the key. Every other key
     * goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            platformLogin.SystemExit();
            ret = true;
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Wraps the arguments in a message from mMsgHandle and queues it, so MsgHandle handles them
     * later on the handler's thread instead of inside the caller's callback.
     */
    public void postMessage( int what , int arg1 , int arg2 , Object obj )
    {
        Message msg = mMsgHandle.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj  = obj;
        mMsgHandle.sendMessage( msg ); 
    }
}
