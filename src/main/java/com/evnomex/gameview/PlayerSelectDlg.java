/*
 * Pops up a short list of the current player's contacts, read live from GmCenter's friends list.
 * The window is sized to its background image and placed by the gravity given to createMyDialog.
 * Tapping a row returns that contact's id and name through the select listener and closes the
 * dialog. The friends button closes it and opens FriendsActivity for a result on the host
 * activity.
 */
package com.evnomex.gameview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.activity.FriendsActivity;
import com.evnomex.model.GmCenter;
import com.evnomex.model.Player;
import com.evnomex.vellalin.bltx.R;

public class PlayerSelectDlg extends Dialog {
	
	/**
	 * Screen size is read once at construction from the default display.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	private int mBgWidth = 0;		// 背景图宽度
	private int mBgHeight = 0;		// 背景图高度
	private int mGravity = Gravity.LEFT;
	
	private ListView mPlayerListView;
	private Context mContext;
	private OnResultListener mSelResultListener;		// 存在联系人选择监听
	
	private PlayerSelectDlg(Context context) {
		super(context);
		// 获取窗口管理器
		WindowManager wManager = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕高度
		mScreenHeight = wManager.getDefaultDisplay().getHeight();
		// 获取屏幕宽度
		mScreenWidth = wManager.getDefaultDisplay().getWidth();
	}

	private PlayerSelectDlg(Context context, int theme,int gravity) {
		super(context, theme);
		
		// 获取窗口管理器
		WindowManager wManager = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕高度
		mScreenHeight = wManager.getDefaultDisplay().getHeight();
		// 获取屏幕宽度
		mScreenWidth = wManager.getDefaultDisplay().getWidth();
		
		mGravity = gravity;
		
		mContext = context;
	}

	/**
	 * Builds the dialog with the comdialog theme, lets a touch outside close it and shows it at
	 * once. The context must be an Activity for the friends button to work.
	 */
	public static PlayerSelectDlg createMyDialog(Context context, int gravity) {
		PlayerSelectDlg dialog = new PlayerSelectDlg(context, R.style.comdialog,gravity);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	public void showMyDlg()
	{
		if( false == isShowing() )
		{
			show();
		}
	}

	// 设置结果监听器
	public void setSelectListener(OnResultListener listener)
	{
		mSelResultListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_playerselect);      
		
		// 获取图片大小
		Bitmap bmp;
		// The bitmap is decoded only to learn its pixel size and is recycled right away; the
		// window then takes exactly that width and height.
		bmp = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.bg_playerselect);
		mBgWidth = bmp.getWidth();     
		mBgHeight = bmp.getHeight(); 
	    bmp.recycle(); 
	    
	    Window win;
	    win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.height = mBgHeight;
		params.width = mBgWidth;
		// Anchors the popup according to the gravity passed to the factory.
		params.gravity = mGravity;
		
		//显示玩家数据
		mPlayerListView = (ListView) findViewById(R.id.lv_playerselect);
		
		MyAdapter adapter = new MyAdapter(this.getLayoutInflater());
		mPlayerListView.setAdapter(adapter);
		
		mPlayerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
            	//得到被单击的项
            	Player.GmFriendsList gmFriendsList = GmCenter.instance().getFriendsList();
            	// The row position maps straight to the friends list index, the same index getView
            	// drew from, so the list must keep its order between drawing and the tap.
            	Player.GmFriend gmFriend = gmFriendsList.getFriendByIndex(positon);
            	
            	Intent intent = new Intent();
            	intent.putExtra("playerid", gmFriend.mId);
    			intent.putExtra("playername",gmFriend.mName);
            	if( mSelResultListener != null )
            	{
            		// The result code is always 0, and the extras carry playerid and playername
            		// just as PlayerBaseInfoDlg's callbacks do.
            		mSelResultListener.result(0, intent);
            	}
            	dismiss();
            	
            }
        });
		
		Button btnFriend = (Button)this.findViewById(R.id.btn_friend);
		btnFriend.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Starts FriendsActivity with request code 0 on the host activity; the cast below
				// needs mContext to be an Activity.
				Intent intent = new Intent();
				intent.setClass(mContext, FriendsActivity.class);
				((Activity)PlayerSelectDlg.this.mContext).startActivityForResult(intent, 0);
			}
		} );
		
	}
	
	/**
	 * Reads the friends list on every call instead of holding a copy, so the count and rows match
	 * the list at draw time. getItem and getItemId return fixed values, and the click handler does
	 * not use them.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(LayoutInflater layoutInflater)
		{
			mInflater = layoutInflater;
		}
		
		@Override
		public int getCount() {
			Player.GmFriendsList gmFriendsList = GmCenter.instance().getFriendsList();
			return gmFriendsList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Player.GmFriendsList gmFriendsList = GmCenter.instance().getFriendsList();
			Player.GmFriend gmFriend = gmFriendsList.getFriendByIndex( position );
			
			// Inflates a new row for each call and fills in only the player name.
			View view = mInflater.inflate(R.layout.playerselect_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_playername);  
			tv.setText(gmFriend.mName);
			
            return view;
		}
	}
}
