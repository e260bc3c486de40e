/*
 * Shows a scout report for one map tile passed in the launching intent. onCreate fills the static
 * tile picture and title, hides the rows that do not apply to the tile's type, registers this
 * activity as a socket listener, then sends the scout request and shows a waiting dialog. The
 * server reply comes back through socketHandleMsg to scoutReportResp, which dismisses the dialog
 * and fills in the numbers with setScoutReport. The listener is removed when the close button or
 * back key ends the activity.
 */
package com.evnomex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnomex.model.City;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

// 探测activity，发送探测协议，接受探测回应协议，填充数据
// 地块类型：2森林 3石矿 4农田 5铁矿 6山寨 7主城 8分城 9湖泊
public class DetectActivity extends CommonActivity implements SocketMsgListener{
	
	/**
	 * The tile being scouted, read once in onCreate; every later method takes its type, owner and
	 * coordinates from here.
	 */
	private City.GmTile mGmTile = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Without a running game the activity closes at once and sends no request.
		if(!GmGlobal.isGameStart){
			finish();
		}else{
			
			setContentView(R.layout.layout_detect);
			// Can be null when the extra is missing; the type then stays -1, no image or title is
			// set, and no scout request is sent.
			mGmTile = (City.GmTile)getIntent().getSerializableExtra("tileinfo");
			Button OKButton = (Button)findViewById(R.id.btn_help);
			OKButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent temIntent = new Intent();
					temIntent.setClass(DetectActivity.this, HelpDocumentActivity.class);
					startActivityForResult(temIntent, 0);
				}
			});
			
			Button btnClose = (Button) findViewById(R.id.btn_close);
			ImageView resImg = (ImageView) findViewById(R.id.iv_tileres);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The listener must be removed before finishing, or later socket messages
					// would still be sent to this closed activity.
					setResult(0, null);
					NetBusiness.RemoveSocketListener(DetectActivity.this);
					finish();
				}
			});

			// Sets the picture and title from the tile type alone, before any server data arrives.
			initResImg(resImg);
			int tileResType = -1;
			if(mGmTile != null){
				tileResType = mGmTile.mType;
			}
			// Resource tiles (types 2–5) show a production row and no loyalty or stored-resource
			// rows; every other type hides the production row instead.
			if(4 == tileResType || 2 == tileResType || 3 == tileResType || 5 == tileResType){				
				LinearLayout linearLayout = (LinearLayout)findViewById(R.id.ll_loyalty);
				linearLayout.setVisibility(View.GONE);
				
				LinearLayout ll_resource = (LinearLayout)findViewById(R.id.ll_resource);
				ll_resource.setVisibility(View.GONE);
				
				ImageView iv_product = (ImageView)findViewById(R.id.iv_product);
				TextView tv_product = (TextView) findViewById(R.id.tv_productValue);
				// Shows zero per hour as a placeholder until setScoutReport writes the real rate.
				tv_product.setText(0 + getString(R.string.prehour));
				
				if(4 == tileResType){
					iv_product.setBackgroundResource(R.drawable.res_grain1);
				}else if(2 == tileResType){
					iv_product.setBackgroundResource(R.drawable.res_wood1);
				}else if(5 == tileResType){
					iv_product.setBackgroundResource(R.drawable.res_iron1);
				}else if(3 == tileResType){
					iv_product.setBackgroundResource(R.drawable.res_stone1);
				}
				
				
			}else{
				LinearLayout product = (LinearLayout) findViewById(R.id.ll_product);
				product.setVisibility(View.GONE);
			}
		
			// Registered before the request is sent, so the reply cannot arrive before anyone is
			// listening.
			NetBusiness.PutSokcetListener(this);
			if(mGmTile != null){
				// The tile position is truncated to whole numbers for the request, e.g. (12.0,
				// 34.0) is sent as 12, 34.
				NetBusiness.scout((int)mGmTile.mPos.x,(int)mGmTile.mPos.y);
				showNetDialog(getString(R.string.detecting));
			}
		}
	}
	
	/**
	 * Picks the large tile image and title string from the tile type; an unmatched type leaves
	 * both views as the layout defines them.
	 */
	protected void initResImg(ImageView imageView){
		int tileResType = -1;
		TextView tileTextView = (TextView)findViewById(R.id.tv_title);
		if(mGmTile != null){
			tileResType = mGmTile.mType;
		}
		if(4 == tileResType){
			imageView.setImageResource(R.drawable.w_farmland);
			tileTextView.setText(getString(R.string.t_farmland));
		}else if (7 == tileResType){
			// Main cities take their image from the owner's peerage level 1–8; any other level
			// leaves the image unset while the title is still set.
			int peeragelevel = Player.GmPlayer.CheckPlayerPeerageLevel(mGmTile.mOwnerPeerage);
			switch(peeragelevel){
			case 1:
				imageView.setImageResource(R.drawable.w_maincity1);
				break;
			case 2:
				imageView.setImageResource(R.drawable.w_maincity2);
				break;
			case 3:
				imageView.setImageResource(R.drawable.w_maincity3);
				break;
			case 4:
				imageView.setImageResource(R.drawable.w_maincity4);
				break;
			case 5:
				imageView.setImageResource(R.drawable.w_maincity5);
				break;
			case 6:
				imageView.setImageResource(R.drawable.w_maincity6);
				break;						
			case 7:
				imageView.setImageResource(R.drawable.w_maincity7);
				break;
			case 8:
				imageView.setImageResource(R.drawable.w_maincity8);
				break;
			}
			tileTextView.setText(getString(R.string.t_maincity));
		}else if (3 == tileResType){
			imageView.setImageResource(R.drawable.w_mineral);
			tileTextView.setText(getString(R.string.t_mineral));			
		}else if (5 == tileResType){
			imageView.setImageResource(R.drawable.w_ironmine);
			tileTextView.setText(getString(R.string.t_ironmine));
		}else if (2 == tileResType){
			imageView.setImageResource(R.drawable.w_forest);
			tileTextView.setText(getString(R.string.t_forest));			
		}else if (6 == tileResType){
			imageView.setImageResource(R.drawable.w_mountainfort);
			tileTextView.setText(getString(R.string.t_mountainfort));				
		}else if (8 == tileResType){
			imageView.setImageResource(R.drawable.w_subcity);	
			tileTextView.setText(getString(R.string.t_subcity));				
		}else if (9 == tileResType){
			imageView.setImageResource(R.drawable.w_lakes);		
			tileTextView.setText(getString(R.string.t_lakes));				
	    }    	
	 }
	
	/**
	 * Writes the report into the views; a null report changes nothing.
	 */
	protected void setScoutReport(ProtoPlayer.ScoutReport report){
		if(report != null){
			TextView tv_power = (TextView)findViewById(R.id.tv_power);
			// Owner name followed by the coordinates, e.g. "Name(12,34)".
			String powerfull = mGmTile.mOwerName + "(" + (int)mGmTile.mPos.x + "," + (int)mGmTile.mPos.y + ")";
			tv_power.setText(powerfull);
			TextView tv_level = (TextView)findViewById(R.id.tv_level);
			tv_level.setText(Integer.toString(report.getLevel()));			
			int tileResType = -1;
			if(mGmTile != null){
				tileResType = mGmTile.mType;
			}
			// Loyalty is shown only for non-resource tiles, matching the row hidden in onCreate.
			if(4 != tileResType && 2 != tileResType && 3 != tileResType && 5 != tileResType){
				TextView tv_loyal = (TextView)findViewById(R.id.tv_loyalty);
				tv_loyal.setText(Integer.toString(report.getLoyalty()));
			}else{
				LinearLayout linearLayout = (LinearLayout)findViewById(R.id.ll_loyalty);
				linearLayout.setVisibility(View.GONE);				
			}
			
			// Only the resource types present in the report are written; the other value views
			// keep their layout text.
			for(int i=0; i < report.getReservedCount(); i++){
				ProtoBasis.ResAmount resAmout = report.getReserved(i);
				if(resAmout.getType() == ProtoBasis.eResType.COPPER){
					TextView tv_coppervalue = (TextView)findViewById(R.id.tv_coppervalue);
					tv_coppervalue.setText(Integer.toString(resAmout.getAmount()));
				}else if(resAmout.getType() == ProtoBasis.eResType.FOOD){
					TextView tv_grainvalue = (TextView)findViewById(R.id.tv_grainvalue);
					tv_grainvalue.setText(Integer.toString(resAmout.getAmount()));					
				}else if(resAmout.getType() == ProtoBasis.eResType.IRON){
					TextView tv_ironvalue = (TextView)findViewById(R.id.tv_ironvalue);
					tv_ironvalue.setText(Integer.toString(resAmout.getAmount()));						
				}else if(resAmout.getType() == ProtoBasis.eResType.POPULATION){
					TextView tv_popuvalue = (TextView)findViewById(R.id.tv_popuvalue);
					tv_popuvalue.setText(Integer.toString(resAmout.getAmount()));						
				}else if(resAmout.getType() == ProtoBasis.eResType.STONE){
					TextView tv_stonevalue = (TextView)findViewById(R.id.tv_stonevalue);
					tv_stonevalue.setText(Integer.toString(resAmout.getAmount()));					
				}else if(resAmout.getType() == ProtoBasis.eResType.WOOD){
					TextView tv_woodvalue = (TextView)findViewById(R.id.tv_woodvalue);
					tv_woodvalue.setText(Integer.toString(resAmout.getAmount()));					
				}
			}
			
			// Troop counts per branch; a branch missing from the report leaves its view unchanged.
			ProtoPlayer.Corps corps = report.getCorps();
			if(corps != null){
				for(int i=0; i < corps.getForceCount(); i++){
					ProtoPlayer.ForcesBranch force = corps.getForce(i);
					if(force.getType() == ProtoBasis.eForcesBranch.ARCHER){
						TextView tv_arrow = (TextView)findViewById(R.id.tv_arrowman);
						tv_arrow.setText(Integer.toString(force.getNumber()));
					}else if(force.getType() == ProtoBasis.eForcesBranch.CAVALRY){
						TextView tv_cavalryman = (TextView)findViewById(R.id.tv_cavalryman);
						tv_cavalryman.setText(Integer.toString(force.getNumber()));
					}else if(force.getType() == ProtoBasis.eForcesBranch.FOOTMAN){
						TextView tv_footman = (TextView)findViewById(R.id.tv_footman);
						tv_footman.setText(Integer.toString(force.getNumber()));
					}else if(force.getType() == ProtoBasis.eForcesBranch.TANK){
						TextView tv_tank = (TextView)findViewById(R.id.tv_tank);
						tv_tank.setText(Integer.toString(force.getNumber()));
					}					
				}				
			}
			
			// Towers and traps are counted by the number of defence entries of each type, so a
			// report without defences shows 0 for both.
			int towerNumber = 0;
			int trapNumber = 0;
			for(int i = 0; i < report.getDefencesCount(); i++){
				ProtoPlayer.Building building = report.getDefences(i);
				if(building.getType() == ProtoBasis.eBuildingType.TOWER){
					towerNumber++;
				}else if(building.getType() == ProtoBasis.eBuildingType.PITFALL){
					trapNumber++;
				}
			}	
			TextView tv_tower = (TextView)findViewById(R.id.tv_tower);
			tv_tower.setText(Integer.toString(towerNumber));
			TextView tv_trap = (TextView)findViewById(R.id.tv_trap);
			tv_trap.setText(Integer.toString(trapNumber));
			
			// Production only applies to resource tiles; all other tiles stop here.
			if((mGmTile.mType != 4) && (mGmTile.mType != 2) && (mGmTile.mType != 3) && (mGmTile.mType != 5)){
				return;
			}
			
			TextView tv_product = (TextView) findViewById(R.id.tv_productValue);
			
			// 每秒产量换算为每小时产量
			int productCap = 0;
		    // The per-second rate is multiplied by 3600 and truncated, e.g. 0.5 grain per second
		    // shows as 1800.
		    if(4 == mGmTile.mType){				
				productCap = (int)(mGmTile.mProductivityRes.mGrain * 3600); 
			}else if(2 == mGmTile.mType){
			    productCap = (int)(mGmTile.mProductivityRes.mWood * 3600); 
			}else if(5 == mGmTile.mType){
				productCap = (int)(mGmTile.mProductivityRes.mIron * 3600); 
			}else if(3 == mGmTile.mType){
				productCap = (int)(mGmTile.mProductivityRes.mStone * 3600); 
			}
		    tv_product.setText(productCap + getString(R.string.prehour));
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Clears the result and the listener, then lets the base class handle the key, which
		// normally finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0, null);
			NetBusiness.RemoveSocketListener(this);
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	
	// 19为探测协议号
	@Override
	public boolean socketHandleMsg(Message msg) {
		// Only messages for protocol 19 are handled; the first case reacts only when arg2 is
		// non-zero, and anything unmatched returns false.
		switch(msg.what){
		case 61441:
			if(msg.arg2!=0  && 19 == msg.arg1)
				return netSendFail();
			break;
		case 61446:
			if(19 == msg.arg1)
				return netTimeout();
			break;
		case 61442:
			if(19 == msg.arg1)
				scoutReportResp((ProtoPlayer.ScoutReport)msg.obj, msg.arg2);
			break;
		}
		return false;
	}
	
	/**
	 * The waiting dialog is dismissed first in both cases; a null answer with error 0 also goes to
	 * the error dialog with code 0.
	 */
	protected boolean scoutReportResp(ProtoPlayer.ScoutReport answer, int error){ 
		
		cancelNetDialog();
		if(  null != answer  &&  0 == error ) {
			setScoutReport(answer);
		} else {
			showErrorDialog(error);
		}
	return true;
	}
}
