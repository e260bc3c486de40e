/*
 * Shows the alliance prestige ranking. On creation it registers for socket messages, sends a
 * ranking request and shows a progress dialog. The reply arrives through socketHandleMsg, and
 * onRankInfoResp fills mUnionPrestiges with it. That same list backs MyAdapter and ListItemClick,
 * so the response handler, the rows and the click targets always agree by index. The listener is
 * removed on the back key and again in onDestroy, and tapping a row opens UnionInfoActivity for
 * that alliance.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;

public class SubUnionPrestigeActivity extends CommonActivity implements  SocketMsgListener{
	
	private	 ListView  mListView;
	private MyAdapter	mMyAdapter;
	/**
	 * Filled only by onRankInfoResp; until a valid reply arrives the list stays empty and the
	 * screen shows no rows.
	 */
	private	 ArrayList<ProtoPlayer.RankInfoAnswer.AlliancePrestigeInfo>  mUnionPrestiges;
	



	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Leaving before setContentView means none of the fields are set and no request is sent.
        if(GmGlobal.isGameStart==false)
        {
        	finish();
        	return;
        }
        setContentView(R.layout.layout_subunionprestige);
        
        // Created before the adapter is attached, because setAdapter can call getCount, which
        // reads this list.
        mUnionPrestiges = new ArrayList<ProtoPlayer.RankInfoAnswer.AlliancePrestigeInfo>();
        mListView = (ListView)findViewById(R.id.lv_content);
        mListView.setOnItemClickListener(new ListItemClick());
        
        mMyAdapter = new MyAdapter(this.getLayoutInflater());
        mListView.setAdapter(mMyAdapter);
        // Registration comes before reqRanking so the listener is in place when the request goes
        // out.
        NetBusiness.PutSokcetListener(this);
        reqRanking();
    }
    
    /**
     * Sends ranking request (2, 0) and opens the progress dialog, which onRankInfoResp closes when
     * the answer is handled.
     */
    protected void reqRanking() 
    {
		NetBusiness.getRanking(2, 0);
		
		this.showNetDialog(this.getString(R.string.gettingnetdata));
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) 
    {
        // Every result code from UnionInfoActivity is ignored; the switch only breaks.
        switch(resultCode)
        {
        case 0:
        default:
        	break;      		 		        		 
        } 
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Undoes the registration made in onCreate.
    	NetBusiness.RemoveSocketListener(this);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	// Result 0 is set and the listener dropped before super handles the key.
        	setResult(0,null);
        	NetBusiness.RemoveSocketListener(this);
   		}
        return super.onKeyDown(keyCode, event); 
    }
    
   @Override
	public boolean socketHandleMsg(Message msg) 
   {
		// A message is handled only when arg1 is 14; any other message, or a matching code whose
		// handler does not claim it, returns false. Code 61441 goes to netSendFail only when arg2
		// is non-zero, 61446 goes to netTimeout, and 61442 passes msg.obj as a RankInfoAnswer with
		// arg2 as the result code.
		switch (msg.what) 
		{
			case 61441:
				if(msg.arg2 != 0 && 14 == msg.arg1)	
				{
					return netSendFail();
				}
				break;							
			case 61446:
				if(14 == msg.arg1)	
				{
					return netTimeout();
				}
				break;
			case 61442:
				if(14 == msg.arg1)		{
					return onRankInfoResp((ProtoPlayer.RankInfoAnswer)msg.obj , msg.arg2);
				}
				break;			
			default:				
				break;
		}		
		return false;
	}	
   
   //返回true，表示请求成功，直接结束返回结果即可
   //返回false， 表示请求失败，给出失败复原提示
   protected boolean onRankInfoResp(ProtoPlayer.RankInfoAnswer answ, int result) {
	   	
	   // Closed first so the dialog goes away on both the error and the success path.
	   this.cancelNetDialog();
	   // A null answer or a non-zero result shows showErrorDialog(result), leaves the list
	   // unchanged and returns false.
	   if( answ==null || result!=0)
	   {
	   		showErrorDialog(result);
	   }
	   else
	   {
		   // Answers of any other placard type are ignored and return false.
		   if(answ.getType() == ProtoBasis.ePlacardType.PT_ALLIANCE_PRESTIGE)
		   {
			   // Cleared so a repeated reply replaces the rows instead of appending to them.
			   mUnionPrestiges.clear();
			   int nSize = answ.getFirstNthApCount();
			   for(int i=0;i<nSize;i++)
			   {
				   ProtoPlayer.RankInfoAnswer.AlliancePrestigeInfo info = answ.getFirstNthAp(i);
				   mUnionPrestiges.add(info);
			   }
			   
			   ProtoPlayer.RankInfoAnswer.AlliancePrestigeInfo  mypPrestigeInfo = answ.getMyPosAp();
			   // The caller's own alliance is appended only when it ranks outside the returned top
			   // entries. For example, with 10 entries and order 15 it becomes row 11. With order
			   // 3 it is already among the ten and is not added twice.
			   if (mypPrestigeInfo.getOrder() > nSize)
			   {
				   mUnionPrestiges.add(mypPrestigeInfo);
			   }

			   mMyAdapter.notifyDataSetChanged();
			   return true; 
			 }
	   }
	   return false;
	}

	/**
	 * Row positions map straight to indexes in mUnionPrestiges, the same list the adapter draws
	 * from.
	 */
	public class ListItemClick implements AdapterView.OnItemClickListener
    {
		public ListItemClick()
		{
		}
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ProtoPlayer.RankInfoAnswer.AlliancePrestigeInfo info = mUnionPrestiges.get(position);
			
			Intent selIntent = new Intent();
	        Bundle bd = new Bundle();
	        // UnionInfoActivity receives messagetype 5 and the tapped alliance's id; request code
	        // 0 is ignored in onActivityResult.
	        bd.putInt("messagetype", 5);
	        bd.putLong("allianceid", info.getAllianceId());
	        selIntent.putExtras(bd);
	        selIntent.setClass(SubUnionPrestigeActivity.this, UnionInfoActivity.class);
	        SubUnionPrestigeActivity.this.startActivityForResult(selIntent, 0);
		}
		
    }
    
    /**
     * Reads mUnionPrestiges directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
	    
	    public MyAdapter(LayoutInflater inflater)
	    {
	    	mInflater = inflater; 
	    }

		public int getCount() 
		{
			return mUnionPrestiges.size();
		}

		public Object getItem(int position) 
		{
			return mUnionPrestiges.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}
 
		public View getView(int position, View convertView, ViewGroup parent)
		{
				ProtoPlayer.RankInfoAnswer.AlliancePrestigeInfo info = mUnionPrestiges.get(position);
				
				View view = null;
				// Recycled rows are safe to reuse because both branches below reset every colour,
				// text and VIP visibility.
				if(convertView!=null)
				{
					view = convertView;
				}
				else
				{
					view = mInflater.inflate(R.layout.unionprestige_item, null);	
				}
				
				Player.GmPlayer player = GmCenter.instance().getPlayer();
				// Highlights the player's own alliance. The > 0 test stops a zero or negative
				// mUnionId from matching an entry.
				if( info.getAllianceId() == player.mUnionId && player.mUnionId>0)
				{
					TextView tv_rankingnum = (TextView)view.findViewById(R.id.tv_rankingnum);
					tv_rankingnum.setTextColor(0xFF60FF00);
					// The highlighted row shows the server's order, so the appended own entry
					// (order 15 at row 11) reads 15.
					tv_rankingnum.setText(Integer.toString(info.getOrder()));
					
					TextView tv_unionName = (TextView)view.findViewById(R.id.tv_unionname);
					tv_unionName.setTextColor(0xFF60FF00);
					tv_unionName.setText(info.getName());
					
					TextView tv_levelLable = (TextView)view.findViewById(R.id.tv_levelLabel);
					tv_levelLable.setTextColor(0xFF60FF00);
					
					TextView tv_level = (TextView)view.findViewById(R.id.tv_level);
					tv_level.setTextColor(0xFF60FF00);
					tv_level.setText(Integer.toString(info.getLevel()));
					
					TextView tv_prestige = (TextView)view.findViewById(R.id.tv_prestige);
					tv_prestige.setTextColor(0xFF60FF00);
					tv_prestige.setText(Integer.toString(info.getPrestige()));
					
					TextView tv_unionLeader = (TextView)view.findViewById(R.id.tv_unionLeader);
					tv_unionLeader.setTextColor(0xFF60FF00);
					tv_unionLeader.setText(info.getChieftainName());
					
					TextView tv_vip = (TextView)view.findViewById(R.id.tv_vip);
					tv_vip.setText("VIP");
					if(info.getIsVip())
					{
						tv_vip.setVisibility(View.VISIBLE);
					}
					else
					{
						// INVISIBLE rather than GONE keeps the column width the same on every row.
						tv_vip.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					TextView tv_rankingnum = (TextView)view.findViewById(R.id.tv_rankingnum);
					tv_rankingnum.setTextColor(Color.WHITE);
					// Other rows number themselves from position, so index 0 shows 1.
					tv_rankingnum.setText(Integer.toString(position+1));
					
					TextView tv_unionName = (TextView)view.findViewById(R.id.tv_unionname);
					tv_unionName.setTextColor(Color.WHITE);
					tv_unionName.setText(info.getName());
					
					TextView tv_levelLable = (TextView)view.findViewById(R.id.tv_levelLabel);
					tv_levelLable.setTextColor(Color.WHITE);
					
					TextView tv_level = (TextView)view.findViewById(R.id.tv_level);
					tv_level.setTextColor(Color.WHITE);
					tv_level.setText(Integer.toString(info.getLevel()));
					
					TextView tv_prestige = (TextView)view.findViewById(R.id.tv_prestige);
					tv_prestige.setTextColor(Color.WHITE);
					tv_prestige.setText(Integer.toString(info.getPrestige()));
					
					TextView tv_unionLeader = (TextView)view.findViewById(R.id.tv_unionLeader);
					tv_unionLeader.setTextColor(Color.WHITE);
					tv_unionLeader.setText(info.getChieftainName());
					
					TextView tv_vip = (TextView)view.findViewById(R.id.tv_vip);
					tv_vip.setText("VIP");
					if(info.getIsVip())
					{
						tv_vip.setVisibility(View.VISIBLE);
					}
					else
					{
						tv_vip.setVisibility(View.INVISIBLE);
					}
				}
				return view;
		}
		
	}

}
