/*
 * Shows a right-anchored list dialog for picking one item of a given type from the game's item
 * configuration. Creation shows the dialog at once, which runs onCreate to size the window and
 * fill mItemsList. The list adapter and the click handler both index mItemsList by position. A
 * click sends the picked item's id and name to the registered OnResultListener, then closes the
 * dialog.
 */
package com.evnomex.gameview;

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
import android.widget.ListView;
import android.widget.TextView;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.ItemsAttribute;
import com.evnomex.vellalin.bltx.R;
import com.evnomex.newfunction.GeneralFunction;

import java.util.ArrayList;

public class MarketGoodsSelectDlg extends Dialog {
	private int mGoodsType = 0;
	private ArrayList<ItemsAttribute.ItemInfos> mItemsList = new ArrayList<ItemsAttribute.ItemInfos>();
	private ListView mGoodsListView;
	private OnResultListener mSelResultListener;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mBgWidth = 0;
	private int mBgHeight = 0;
	/**
	 * Private: use createMyDialog. The screen size is read once here, before any layout happens.
	 */
	private MarketGoodsSelectDlg(Context context, int theme, int goodsType) {
		super(context, theme);
		WindowManager wManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		mScreenHeight = wManager.getDefaultDisplay().getHeight();
		mScreenWidth = wManager.getDefaultDisplay().getWidth();
		mGoodsType = goodsType;
	}

	/**
	 * Returns an already shown dialog, so onCreate has run by the time the caller holds it. A
	 * listener set afterwards still works, because it is read only when an item is clicked.
	 */
	public static MarketGoodsSelectDlg createMyDialog(Context context, int goodsType) {
		MarketGoodsSelectDlg dlg = new MarketGoodsSelectDlg(context,R.style.comdialog, goodsType);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		return dlg;
	}
	
	public void showMyDlg() {
		if(!isShowing()) {
			this.show();
		}
	}

	public void setSelectListener(OnResultListener listener) {
		mSelResultListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goodsselectdlg);
		// The background bitmap is decoded only to learn its pixel size, then recycled. The window
		// is sized to match it and pinned to the right edge.
		Bitmap bgBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.bg_playerselect);
		mBgWidth = bgBitmap.getWidth();
		mBgHeight = bgBitmap.getHeight();
		bgBitmap.recycle();
		Window win = this.getWindow();  
		WindowManager.LayoutParams params = win.getAttributes();  
		params.height = mBgHeight;
		params.width = mBgWidth;
		params.gravity = Gravity.RIGHT;	
		ItemsAttribute itemsAttribute = ConfigRes.instance().getItemsAttribute(false);
		// Keeps, in configuration order, only the items whose type equals the requested goods
		// type.
		for(int i =0;i<itemsAttribute.size();i++) {
			ItemsAttribute.ItemInfos itemInfos = itemsAttribute.getItemInfosByIndex(i);
			if(itemInfos.mItemType == mGoodsType) {
				// leave out item ids 501 to 999
				if(itemInfos.mItemId<=500 || itemInfos.mItemId>999) {
					mItemsList.add(itemInfos);
				}
			}
		}
		
		mGoodsListView = (ListView)findViewById(R.id.lv_goodsSelect);
		MyAdapter myAdapter = new MyAdapter(getLayoutInflater());
		mGoodsListView.setAdapter(myAdapter);
		mGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Adapter positions match mItemsList order, so the clicked position picks the same
				// item the row displays.
				ItemsAttribute.ItemInfos itemInfos = mItemsList.get(position);
				Intent intent = new Intent();
				intent.putExtra("goodsId", itemInfos.mItemId);
				intent.putExtra("goodsName", itemInfos.mName);
				if(mSelResultListener != null) {
					// The result code is always 0; the picked item travels in the Intent under
					// "goodsId" and "goodsName".
					mSelResultListener.result(0, intent);
				}
				MarketGoodsSelectDlg.this.dismiss();
			}

		});
	}
	
	/**
	 * Exposes mItemsList to the ListView.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public MyAdapter(LayoutInflater layoutInflater) {
			mInflater = layoutInflater;
		}

		@Override
		public int getCount() {
			return mItemsList.size();
		}

		/**
		 * These two return fixed values; the click listener looks items up by position in
		 * mItemsList instead.
		 */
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
			ItemsAttribute.ItemInfos itemInfos = mItemsList.get(position);
			View view = mInflater.inflate(R.layout.goodsselect_item, null);
			TextView textView = (TextView)view.findViewById(R.id.tv_goodsName);
			textView.setText(itemInfos.mName);
			textView.setTextColor(GeneralFunction.getQualityLevelTextColor(itemInfos.mQualityLevel));
			return view;
		}
	}
}
