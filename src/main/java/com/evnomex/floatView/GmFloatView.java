/*
 * Provides a draggable ImageView overlay that adds itself to the WindowManager when constructed.
 * Touch moves keep it under the finger, and a click starts MiliActionActivity in a new task. The
 * public timer field is read and advanced by FloatViewManager to choose animation frames.
 * removeFloatView detaches the view and drops its window references.
 */
package com.evnomex.floatView;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evnomex.activity.MiliActionActivity;
import com.evnomex.model.Resource;
import com.evnomex.vellalin.bltx.R;

public class GmFloatView extends ImageView{
	/**
	 * Holds the last raw screen coordinates of the touch.
	 */
	private float x;
	private float y;
	/**
	 * Holds the touch offset inside the view at ACTION_DOWN. It is subtracted while dragging so
	 * that the grab point stays under the finger.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	private String FVname = "";
	private WindowManager wm = null; 
	private WindowManager.LayoutParams wmParams = null; 
	private Context mContext = null;
	/**
	 * A tick counter advanced by the manager's handler.
	 */
	public int timer = 0;
	public GmFloatView(Context context, String name) {
		super(context);
		FVname = name;
		// "window" is the value of Context.WINDOW_SERVICE.
		wm = (WindowManager) context.getSystemService("window");
		wmParams = new WindowManager.LayoutParams();
		mContext = context;
		// Adding the view to the window happens here, inside the constructor.
		initParam(context);
		onClicklis clicklis = new onClicklis();
		setOnClickListener(clicklis);
	}

	public void removeFloatView() {
		wm.removeView(this);
		FVname = null;
		wm = null;
		wmParams = null;
	}

	private void initParam(Context context) {
		 setImageResource(R.drawable.mark_freewar);
		 // NOT_TOUCH_MODAL lets touches outside the icon reach the windows behind it, and
		 // NOT_FOCUSABLE keeps key focus away from it.
		 wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		 wmParams.format = 1;
		 wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		 | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		 | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		 // With LEFT|TOP gravity, x and y are offsets from the top-left corner of the screen.
		 wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		 // Places the icon at 18% of the screen width; for example, 720 gives 129.6, truncated to
		 // 129.
		 wmParams.x = (int) (Resource.SCREEN_WIDTH* 0.18);
		 wmParams.y = 0;
		 wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		 wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		 wmParams.format = 1;
		 // Runs last so that every parameter is set before the view is shown.
		 wm.addView(this, wmParams);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// super still detects clicks. Returning true consumes every event, so MOVE and UP keep
		// arriving.
		super.onTouchEvent(event);
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			Log.i("floatview", "startX " + mTouchStartX + "-----> startY "
					+ mTouchStartY);
			break;
		case MotionEvent.ACTION_MOVE:
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			mTouchStartY = mTouchStartX = 0;
			break;
		}
		return true;
	}

	/**
	 * 更新view的位置
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(this, wmParams); // 刷新显示
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("floatview", "home key is clicked ......");
		super.onKeyDown(keyCode, event);
		// Returns false whatever the key.
		return false;
	}

	public class onClicklis implements OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("floatview", "float view is click -----");
			Intent intent = new Intent(mContext, MiliActionActivity.class);
			// NEW_TASK is needed because the stored context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

	}
	
	public class onLongClick implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			Log.e("floatview", "float view is long click -----");
			Intent intent = new Intent(mContext, MiliActionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		}

	}
}
