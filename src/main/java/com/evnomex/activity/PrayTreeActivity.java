/*
 * Shows a reward-tree screen where the player uses, buys and watches a feed of shakes of one item,
 * identified by PRAY_TREE_ITEM_ID. All server traffic goes through NetBusiness, and replies come
 * back through socketHandleMsg, which routes each one to a matching handler. onCreate registers
 * the listener and asks for the item record. getItemResp fills mGeneralGood, builds the view and
 * then asks for the message feed. Shake, buy and feed replies update the shared counters in
 * mGeneralGood and mBuyMoneyTreeNum and then refresh the text or the list.
 */
package com.evnomex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnomex.gmtask.GenerateRes;
import com.evnomex.model.ConsumeRes;
import com.evnomex.model.GmCenter;
import com.evnomex.model.GmGlobal;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.net.NetBusiness;
import com.evnomex.net.SocketMsgListener;
import com.evnomex.newfunction.GetRewardsDialog;
import com.evnomex.newfunction.PrayTreeManage;
import com.evnomex.newfunction.TreeMoney;
import com.evnomex.protocol.ProtoBasis;
import com.evnomex.protocol.ProtoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets server replies through the SocketMsgListener callback, so the listener must be removed from
 * NetBusiness on every exit path.
 */
public class PrayTreeActivity extends CommonActivity implements SocketMsgListener {
	/**
	 * Serves as the item id in the GET_ITEMS and USE_ITEM requests and as the commodity config
	 * number in the purchase request.
	 */
	public static final int PRAY_TREE_ITEM_ID = 2001;
    
	/**
	 * Placeholders inside the feed template string that getView replaces with formatted values.
	 */
	private String KEY_TIME = "[time]";
    private String KEY_WHO = "[who]";
    private String KEY_WHAT = "[what]";
    private String KEY_NUMBER = "[number]";
    
    /**
     * Variant names looked for in each feed message argument list; each one selects which
     * placeholder gets replaced.
     */
    private String KEY_PROTO_TIME = "time";
    private String KEY_PROTO_WHO = "who";
    private String KEY_PROTO_WHAT = "what";
    private String KEY_PROTO_NUMBER = "number";
	
    /**
     * Serves mInformationList; getMsgResp swaps that list, so the adapter reads the field again on
     * each call instead of keeping its own copy.
     */
    private MyAdapter nMyAdapter = new MyAdapter();
	private ListView mListView;
    
    private Dialog mBuyMoneyTreeDlg;
    
    /**
     * Quantity chosen in the buy dialog; it starts at 1 and is set back to 1 after a successful
     * purchase.
     */
    private int mBuyMoneyTreeNum = 1;
    /**
     * Stays 0 until showBuyMoneyTree reads the price from tree config index 2.
     */
    private int mUnitPrice = 0;
    
    /**
     * mAmount is the number the player holds and is shown in the count text; mRation is the most
     * that can still be bought and caps the dialog quantity.
     */
    private Player.GeneralGoods mGeneralGood = new Player.GeneralGoods();
	/**
	 * Replaced as a whole by the server feed in getMsgResp and empty until then.
	 */
	private List<ProtoPlayer.Information> mInformationList = new ArrayList<ProtoPlayer.Information>();

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// When the game has not started, the activity closes without registering a listener or
    	// sending any request.
    	if(!GmGlobal.isGameStart){
    		finish();
    	}else{
    		setContentView(R.layout.layout_praytree);
    		
    		Button btnHelp=(Button)findViewById(R.id.btn_help);
    		btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PrayTreeActivity.this, HelpDocumentActivity.class);
					PrayTreeActivity.this.startActivityForResult(intent, 0);
				}
			});
    		
    		Button btnClose=(Button)findViewById(R.id.btn_close);
    		btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener is removed before finish so that no more replies reach this
					// activity.
					setResult(Activity.RESULT_CANCELED, null);
					NetBusiness.RemoveSocketListener(PrayTreeActivity.this);
					finish();
				}
			 });
    		
    		// Registering before the request below ensures the GET_ITEMS reply can be delivered
    		// here.
    		NetBusiness.PutSokcetListener(this);
    		
    		mListView = (ListView)findViewById(R.id.lv_showColumn);
    		// Stacks from the bottom and always scrolls to the end, so the newest feed entries
    		// stay in view after each notifyDataSetChanged.
    		mListView.setStackFromBottom(true);
    		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    		mListView.setAdapter(nMyAdapter);
		    
    		// 获得摇钱树资料
    		ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
			// First request: the item record. Its reply, getItemResp, drives the rest of the
			// setup.
			cmd.setCmd(ProtoBasis.eCommand.GET_ITEMS);
			
			ProtoPlayer.GetItems.Builder gBuilder = ProtoPlayer.GetItems.newBuilder();
			gBuilder.setCmd(cmd);
            gBuilder.setItemId(PRAY_TREE_ITEM_ID);
            NetBusiness.getItem(gBuilder.build());
			    
		    // The waiting dialog is closed by the reply handler or by the fail and timeout paths
		    // in socketHandleMsg.
		    showNetDialog(getString(R.string.dataRequesting));
    	}
  }
	
	
    /**
     * Runs only after the item record has arrived, because the count text reads
     * mGeneralGood.mAmount. The description comes from tree config index 5 and stays empty when
     * that entry is missing.
     */
    protected void initViewContent() {
    	    	
    	Button prayShake = (Button)findViewById(R.id.btn_prayShake);
    	PrayShakeClick prayShakeListener = new PrayShakeClick();
    	prayShake.setOnClickListener(prayShakeListener);

    	TextView tv_prayNumDesc = (TextView)findViewById(R.id.tv_prayNumDesc);
    	String desc = getString(R.string.prayNumDesc);
    	desc = String.format(desc, mGeneralGood.mAmount);
    	tv_prayNumDesc.setText(desc);
    	
    	Button btn_prayAdd = (Button)findViewById(R.id.btn_prayAdd);
    	PrayAddClick prayAddListenner = new PrayAddClick();
    	btn_prayAdd.setOnClickListener(prayAddListenner);
    	
    	TextView tv_prayDesc = (TextView)findViewById(R.id.tv_prayDesc);
    	// Passing false to getTreeMoney is how every caller in this class reads the tree config.
    	TreeMoney treeMoney = PrayTreeManage.instance().getTreeMoney(false);
    	String prayDesc = "";
	    TreeMoney.TreeMoneyInfos treeMoneyInfos = treeMoney.getTreeMoneyInfosByIndex(5);
	    if(treeMoneyInfos != null) {
	    	prayDesc = treeMoneyInfos.mValue;
	    }
	    tv_prayDesc.setText(prayDesc);	
    }
    
    /**
     * Redraws only the count text; call it after mAmount changes.
     */
    protected void refreshPrayNumDesc() {
    	TextView tv_prayTimeDesc = (TextView)findViewById(R.id.tv_prayNumDesc);
    	String desc = getString(R.string.prayNumDesc);
    	desc = String.format(desc, mGeneralGood.mAmount);
    	tv_prayTimeDesc.setText(desc);
    }
    
    /**
     * The adapter reads mInformationList directly, so a notify is enough after the list is
     * replaced.
     */
    protected void refreshPrayShowColumn() {
    	if(nMyAdapter != null) {
    		nMyAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Asks for the shake message feed; getMsgResp handles the reply. No waiting dialog is shown
     * for this request, and its reply cancels none.
     */
    protected void requestMsgList() {
    	ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
		cmd.setCmd(ProtoBasis.eCommand.GET_SHAKE_MONEY_TREE_MSG);
		ProtoPlayer.Maillist.Builder maillist = ProtoPlayer.Maillist.newBuilder();
		maillist.setCmd(cmd);
		// Task id 0 is sent as given; the feed request sets no other field.
		maillist.setTaskId(0);
		NetBusiness.getShakeMoneyTree(maillist.build());

    }
    
    /**
     * Turns an epoch-millisecond timestamp into a coarse relative label by whole-number division
     * of the elapsed seconds.
     */
    protected String getTimeDesc(long time) {
    	String desc;
    	long curTime = System.currentTimeMillis();
    	// Elapsed seconds; a timestamp in the future gives a negative value, which falls into the
    	// first branch.
    	long offSet = (curTime - time) / 1000;
    	int minute = 60;
    	int hour = 60 * minute;
    	int day = 24 * hour;
    	// Example: 60 s takes the first label; 150 s gives 150/60 = 2 with the minutes suffix;
    	// 3600 s still gives 60 with the minutes suffix; 7200 s gives 2 with the hours suffix;
    	// 90000 s gives 1 with the days suffix.
    	if(offSet <= minute) {
    		desc = "刚刚";
    	} else if((offSet > minute) && (offSet <= hour)) {
    		desc = String.valueOf(offSet/minute) + "分钟前";
    	} else if((offSet > hour) && (offSet <= day)) {
    		desc = String.valueOf(offSet/hour) + "小时前";
    	} else {
    		desc = String.valueOf(offSet/day) + "天前";
    	}
    	return desc;
    }
    
    /**
     * Builds one HTML-formatted line per feed entry from a template whose placeholders are filled
     * from each message's named arguments.
     */
    public class MyAdapter extends BaseAdapter { 
    	
    	public int getCount() {
			return mInformationList.size();
		}

		public Object getItem(int position) {
			ProtoPlayer.Information information = null;
			// Returns null for positions outside the list instead of throwing.
			if((position < mInformationList.size()) && (position >= 0)) {
				information = mInformationList.get(position);
			}
			
			return information;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Recycled views keep their earlier text size and color, so those are set only when a
			// new TextView is created.
			if(convertView != null) {
				view = convertView;
			} else {
				view = new TextView(PrayTreeActivity.this);
				((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				((TextView)view).setTextColor((PrayTreeActivity.this).getResources().getColor(R.color.White));
			}
			
			ProtoPlayer.Information information = mInformationList.get(position);
		    ProtoPlayer.MyMessage myMessage = information.getMyMsg();
		    List<ProtoPlayer.MyVariant> myVariantsList = myMessage.getArgsList();
		    
			// Built-in template, used only when tree config index 4 has no entry.
			String desc = "[time]" + " " + "[who]" + "摇出了" + "[what]" + "[number]" + "。";
			
			TreeMoney treeMoney = PrayTreeManage.instance().getTreeMoney(false);
			// A config template replaces the built-in one completely, so it must contain the same
			// bracketed placeholders to be filled.
			TreeMoney.TreeMoneyInfos treeMoneyInfos = treeMoney.getTreeMoneyInfosByIndex(4);
			if(treeMoneyInfos != null) {
				desc = treeMoneyInfos.mValue;
			}

	        // Each variant replaces every copy of its placeholder; a placeholder with no matching
	        // variant is left as literal text.
	        for(int i = 0; i < myVariantsList.size(); i++) {
	        	ProtoPlayer.MyVariant myVariant = myVariantsList.get(i);
	        	if(myVariant.getName().equals(KEY_PROTO_TIME)) { 
	        		long time = myVariant.getValI8();
	        		// Spaces are added around the relative-time label before it goes into the
	        		// template.
	        		String str = " " + getTimeDesc(time) + " ";
	        		desc = desc.replace(KEY_TIME, str);
	            } else if(myVariant.getName().equals(KEY_PROTO_WHO)) {
	            	// player names are escaped so they cannot inject markup
	            	String who = TextUtils.htmlEncode(myVariant.getValStr());
	            	String str = new StringBuilder(" ").append(who).append(" ").toString();
	            	str = new StringBuilder("<font color = #60ff00>").append(str).append("</font>").toString();
	            	desc = desc.replace(KEY_WHO, str);
	            } else if(myVariant.getName().equals(KEY_PROTO_WHAT)) {
	            	String goodsName = myVariant.getValStr();
	            	String str = new StringBuilder(" ").append(goodsName).append(" ").toString();
	            	str = new StringBuilder("<font color = #ffae00>").append(str).append("</font>").toString();
	            	desc = desc.replace(KEY_WHAT, str);
	            } else if(myVariant.getName().equals(KEY_PROTO_NUMBER)) {
	            	int number = myVariant.getValI4();
	            	String str = new StringBuilder("x").append(number).toString();
	            	str = new StringBuilder("<font color = #ffae00>").append(str).append("</font>").toString();
	            	desc = desc.replace(KEY_NUMBER, str);
	            }
	        }
	        
	        ((TextView)view).setText(Html.fromHtml(desc));
	        
			return view;
		} 
    }
    
    /**
     * Shaking with no trees opens the purchase dialog instead of sending a request.
     */
    public class PrayShakeClick implements View.OnClickListener {
    	public void onClick(View view) { 
    		if(mGeneralGood.mAmount <= 0) {
    			showBuyMoneyTree();
    		} else {
    			// 使用摇钱树
    			ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
    			cmd.setCmd(ProtoBasis.eCommand.USE_ITEM);
    			
    			ProtoPlayer.UseItemReq.Builder uBuilder = ProtoPlayer.UseItemReq.newBuilder();
    			uBuilder.setCmd(cmd);
    			uBuilder.setItemId(PRAY_TREE_ITEM_ID);
    			// The request carries the current city id from GmCenter along with the item id.
    			uBuilder.setCityId(GmCenter.instance().getGmCityInfo().mCityId);
     	    	NetBusiness.useItem(uBuilder.build());
     		    
     		    showNetDialog(getString(R.string.dataRequesting));
    		}
        }
    }
    
    /**
     * Opens the purchase dialog whatever the current count is.
     */
    public class PrayAddClick implements View.OnClickListener {
    	public void onClick(View view) { 
    		showBuyMoneyTree();
    	}
    }
    
    /**
     * Builds the purchase dialog the first time it is needed and reuses it while the field is set.
     * The dismiss listener clears the field, so the next call rebuilds it with fresh counts and
     * price.
     */
    private void showBuyMoneyTree() {
       	if(mBuyMoneyTreeDlg == null) {
       		mBuyMoneyTreeDlg = new Dialog(PrayTreeActivity.this, R.style.comdialog);
       		LayoutInflater inflate = getLayoutInflater();
    	    View DlgView = inflate.inflate(R.layout.buy_money_tree, null);
    	    
         	Button shutDialog = (Button)DlgView.findViewById(R.id.btn_closeDialog);
        	shutDialog.setOnClickListener(new android.view.View.OnClickListener() {
        		 public void onClick(View v) {
        			 mBuyMoneyTreeDlg.dismiss();
        			 // Clearing the field here and in the dismiss listener makes the next open
        			 // build a new dialog.
        			 mBuyMoneyTreeDlg = null;
        		 }
      	     });
        	
        	TreeMoney treeMoney = PrayTreeManage.instance().getTreeMoney(false);
    	    // The limit comes from tree config index 1 and stays 0 when that entry is missing.
    	    int mostNum = 0;
    	    TreeMoney.TreeMoneyInfos treeMoneyInfos = treeMoney.getTreeMoneyInfosByIndex(1);
    	    if(treeMoneyInfos != null) {
    	    	mostNum = Integer.parseInt(treeMoneyInfos.mValue);
    	    }
    	    // Example: a limit of 10 with mRation 3 gives 7, and the result is clamped so it never
    	    // goes below 0.
    	    int haveBuyNum = Math.max(mostNum - mGeneralGood.mRation, 0);
    	    
    	    TextView tv_stateDesc = (TextView)DlgView.findViewById(R.id.tv_stateDesc);
    	    String stateDesc = getString(R.string.moneyTreeDesc);
    	    // The format string takes three values in order: the held count, the limit and the
    	    // derived count.
    	    stateDesc = String.format(stateDesc, mGeneralGood.mAmount, mostNum, haveBuyNum);
    	    tv_stateDesc.setText(stateDesc);
    	    
    	    treeMoneyInfos = treeMoney.getTreeMoneyInfosByIndex(2);
    	    if(treeMoneyInfos != null) {
    	    	mUnitPrice = Integer.parseInt(treeMoneyInfos.mValue);
    	    }
    	    
    	    final TextView tv_buyDesc = (TextView)DlgView.findViewById(R.id.tv_buyDesc);
    	    String buyDesc = getString(R.string.moneyTreeBuyDesc);
    	    // Shows the total cost and the quantity; for example a price of 20 and quantity 3
    	    // shows 60 and 3.
    	    buyDesc = String.format(buyDesc, mUnitPrice * mBuyMoneyTreeNum, mBuyMoneyTreeNum);
    	    tv_buyDesc.setText(buyDesc);
    	    
    	    final EditText et_buyNum = (EditText)DlgView.findViewById(R.id.et_buyNum);
    	    et_buyNum.setText(Integer.toString(mBuyMoneyTreeNum));
    	    // Checks typed input when the keyboard action fires, then writes the corrected value
    	    // back into the field and the cost text.
    	    et_buyNum.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(v != null) {
						// Empty input keeps the previous quantity.
						if(v.getText().toString().length() > 0) {
							mBuyMoneyTreeNum = Integer.parseInt(v.getText().toString());
						}
						
						// Clamping runs in order: first up to at least 1, then down to mRation.
						// When mRation is 0 the result is 0.
						if(mBuyMoneyTreeNum < 1) {
							mBuyMoneyTreeNum = 1;
						}
						
						if(mBuyMoneyTreeNum > mGeneralGood.mRation) {
							mBuyMoneyTreeNum = mGeneralGood.mRation;
						}
						
						v.setText(Integer.toString(mBuyMoneyTreeNum));
						
						String buyDesc = getString(R.string.moneyTreeBuyDesc);
		        	    buyDesc = String.format(buyDesc, mUnitPrice * mBuyMoneyTreeNum, mBuyMoneyTreeNum);
		        	    tv_buyDesc.setText(buyDesc);
					}
					
					// Returning false lets the default editor action run as well.
					return false;
				}
			});
    	    
    		Button btn = (Button)DlgView.findViewById(R.id.btn_confirm);
    		btn.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					
					// Reads the current gold from the "generateres" task so the cost can be
					// checked before any request is sent.
					GenerateRes generateRes = (GenerateRes) GmCenter.instance().getTaskManager().getTask("generateres");
					ConsumeRes curRes = new ConsumeRes();
					generateRes.getGeneratedRes(curRes);
					
					// Example: a price of 20 and quantity 3 needs 60 gold; with less gold only a
					// toast is shown and the dialog stays open.
					if(mUnitPrice * mBuyMoneyTreeNum > curRes.mGold) {
						Toast.makeText(PrayTreeActivity.this,getString(R.string.noEnoughGold) , Toast.LENGTH_SHORT).show();
					} else {
						// Dismissing the dialog fires the dismiss listener, which clears
						// mBuyMoneyTreeDlg before the request goes out.
						mBuyMoneyTreeDlg.dismiss();
						
						// 购买摇钱树
						ProtoPlayer.Buy.Builder buy = ProtoPlayer.Buy.newBuilder();
						ProtoPlayer.Commodity.Builder cBuilder = ProtoPlayer.Commodity.newBuilder();
						cBuilder.setCfgNo(PRAY_TREE_ITEM_ID);
						buy.setGoods(cBuilder);
						buy.setQuantity(mBuyMoneyTreeNum);
						buy.setBuyerCityId(GmCenter.instance().getGmCityInfo().mCityId);
						
						ProtoBasis.Instruction.Builder cmd = ProtoBasis.Instruction.newBuilder();
						cmd.setCmd(ProtoBasis.eCommand.BUY_SHAKE_MONEY_TREE);
						buy.setCmd(cmd);
						// The reply goes to buyShakeMoneyTreeResp, which reads mBuyMoneyTreeNum,
						// so the quantity must not change while the request is pending.
						NetBusiness.buyShakeMoneyTree(buy.build());
						
						showNetDialog(getString(R.string.dataRequesting));
					}
				}
			});
        
        	Button btn1 = (Button)DlgView.findViewById(R.id.btn_sub);
        	btn1.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					
					// The minus button wraps around: at 1 it jumps to mRation.
					if(mBuyMoneyTreeNum > 1) {
						mBuyMoneyTreeNum = mBuyMoneyTreeNum - 1;
					} else {
						mBuyMoneyTreeNum = mGeneralGood.mRation;
					}
									
					String buyDesc = getString(R.string.moneyTreeBuyDesc);
	        	    buyDesc = String.format(buyDesc, mUnitPrice * mBuyMoneyTreeNum, mBuyMoneyTreeNum);
	        	    tv_buyDesc.setText(buyDesc);
	        	    
	        	    et_buyNum.setText(Integer.toString(mBuyMoneyTreeNum));
				}
			});
        	
            Button btn2 = (Button)DlgView.findViewById(R.id.btn_add);
            btn2.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					
					// The plus button wraps around: at mRation it goes back to 1.
					if(mBuyMoneyTreeNum < mGeneralGood.mRation) {
						mBuyMoneyTreeNum = mBuyMoneyTreeNum + 1;
					} else {
						mBuyMoneyTreeNum = 1;
					}
									
					String buyDesc = getString(R.string.moneyTreeBuyDesc);
					buyDesc = String.format(buyDesc, mUnitPrice * mBuyMoneyTreeNum, mBuyMoneyTreeNum);
	        	    tv_buyDesc.setText(buyDesc);
	        	    
	        	    et_buyNum.setText(Integer.toString(mBuyMoneyTreeNum));
				}
			});
            
            // With no purchases left, the quantity and confirm controls are hidden and only the
            // status text is shown.
            if(mGeneralGood.mRation <= 0) {
            	LinearLayout ll_optPart = (LinearLayout)DlgView.findViewById(R.id.ll_optPart);
            	ll_optPart.setVisibility(View.GONE);
            }
            
            // Clears the field on every kind of dismiss, including the confirm path.
            mBuyMoneyTreeDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        	 
				public void onDismiss(DialogInterface dialog) {
					mBuyMoneyTreeDlg = null;
					Log.e("PrayTree", "dlg dismiss");
				}
			});
        
        	mBuyMoneyTreeDlg.setContentView(DlgView);
        	mBuyMoneyTreeDlg.show();

       	} else {
       		// An existing dialog is shown again only when it is hidden, so it is never shown
       		// twice.
       		if(!mBuyMoneyTreeDlg.isShowing()) {
       			mBuyMoneyTreeDlg.show();
       		}
       	}
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		// Removes the listener once more in case the activity is destroyed by a route other than
		// the close or back buttons.
		NetBusiness.RemoveSocketListener(this);
		super.onDestroy();
	}

	/**
	 * Back closes the activity the same way as the close button, then still passes the event to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			NetBusiness.RemoveSocketListener(this);
			setResult(Activity.RESULT_CANCELED, null);
			this.finish();				
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * msg.what selects the kind of event and msg.arg1 selects the request; each handled request
	 * returns its handler's result, and anything else returns false.
	 */
	public boolean socketHandleMsg(Message msg) {
        switch (msg.what) {
            // send result
            case 61441:
                // A nonzero arg2 marks a failed send; only the requests that opened a waiting
                // dialog are routed to netSendFail.
                if (msg.arg2 != 0) {
                    switch (msg.arg1) {
                        case 104:
                        case 108:
                        case 106:
                            return netSendFail();
                        default:
                            break;
                    }
                }
                break;
            // answer received
            case 61442:
                // Casts msg.obj to the reply type expected for each arg1 value.
                switch (msg.arg1) {
                    case 104:
                        return useItemResp((ProtoPlayer.UseItemAns) msg.obj);
                    case 108:
                    	return getItemResp((ProtoPlayer.GetItems) msg.obj);
                    case 107:
                    	return getMsgResp((ProtoPlayer.Maillist) msg.obj);
                    case 106:
                    	return buyShakeMoneyTreeResp((ProtoBasis.CommonAnswer) msg.obj);
                    default:
                        break;
                }
                break;
            // timeout
            case 61446: {
                // Timeouts for the feed request (107) fall through to the default, as it shows no
                // waiting dialog.
                switch (msg.arg1) {
                    case 104:
                    case 108:
                    case 106:
                        return netTimeout();
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        
        return false;
    }
	
	/**
	 * On success the purchased quantity moves from mRation into mAmount and the count text is
	 * refreshed; on an error code the error dialog is shown and false is returned.
	 */
	protected boolean buyShakeMoneyTreeResp(ProtoBasis.CommonAnswer answer) {
		boolean result = true;
		
		cancelNetDialog();
		
		if ( answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode() ) {
			// Example: holding 2 with mRation 5, buying 3 leaves 5 held and mRation 2.
			mGeneralGood.mAmount += mBuyMoneyTreeNum;
			mGeneralGood.mRation -= mBuyMoneyTreeNum;
			// Reset after the counters are updated, because the two lines above read the old
			// quantity.
			mBuyMoneyTreeNum = 1;
			refreshPrayNumDesc();
			// Asks GmCenter to sync data again, since the purchase spent gold.
			GmCenter.instance().SynchroDataRequest();
		} else {
			if (answer != null) {
				showErrorDialog(answer.getErrCode().getNumber());
			}
			
			result = false;
		}
				
		return result;
	}

	/**
	 * A null or failed reply leaves the current list unchanged and returns false without showing
	 * an error.
	 */
	protected boolean getMsgResp(ProtoPlayer.Maillist answer) {
		boolean result = false;
		
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			// Replaces the list as a whole; the adapter reads this field, so the refresh below
			// shows the new entries.
			mInformationList = answer.getMailListList();
			refreshPrayShowColumn();
			result = true;
		}
			
		return result;
	}

	
	/**
	 * Second step of setup: stores the first item in the reply, builds the view and then asks for
	 * the feed. The order matters because initViewContent reads the stored amount.
	 */
	protected boolean getItemResp(ProtoPlayer.GetItems answer) {
		boolean result = false;
		
		cancelNetDialog();
		
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			// Reads index 0 only; the reply is expected to hold the single requested item.
			ProtoPlayer.GeneralItem generalItem = answer.getItems(0);
			mGeneralGood.setGeneralGood(generalItem);
			initViewContent();
			requestMsgList();
			result = true;
		} else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());
		}
		
		return result;
	}
	
	/**
	 * On success shows the reward dialog; the local count and the feed are updated only once that
	 * dialog is dismissed.
	 */
	protected boolean useItemResp(ProtoPlayer.UseItemAns answer) {
		boolean result = false;
		
		cancelNetDialog();
		
		if(answer != null && ProtoBasis.eErrorCode.OK == answer.getErrCode()) {
			// The dialog is built from the whole reply, which it uses to show the rewards.
			GetRewardsDialog prayResultDlg = new GetRewardsDialog(PrayTreeActivity.this, R.style.comdialog, answer);
			prayResultDlg.show();
			prayResultDlg.setTitleString("恭喜你");
			// The listener is attached after show, but it runs on dismiss, so the order does not
			// matter here.
			prayResultDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        	 
				public void onDismiss(DialogInterface dialog) {
					
					// The held count is lowered locally by one per shake instead of being read
					// again from the server.
					mGeneralGood.mAmount -= 1;
					refreshPrayNumDesc();
					
					requestMsgList();
				}
			});
			
	    	// Starts the data sync right away, without waiting for the reward dialog to be
	    	// dismissed.
	    	GmCenter.instance().SynchroDataRequest();
	    	result = true;
		} else if (answer != null) {
			showErrorDialog(answer.getErrCode().getNumber());
		}

		
		return result;
	}

}
