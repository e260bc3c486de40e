/*
 * Draws its text centred when it fits the view width, and otherwise scrolls it left by redrawing
 * every frame. init() captures the text and paint and schedules MSG_START_MOVE, so scrolling
 * starts only after a 2 s pause; until then offset stays 0. When the text is static, or has
 * scrolled to its end, onDraw posts PublicNotice.MSG_CHANGE_INFO with a delay to PublicNotice's
 * handler.
 */
package com.evnomex.newfunction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoMoveTextView extends TextView
{	
	private static int MSG_START_MOVE = 1;
	private static int TIME_BEFORE_MOVE_SHOW = 2000;
	private static int TIME_STATIC_SHOW = 5000;
	private static int TIME_AFTER_MOVE_SHOW = 2000;
			
	private Paint paint;
	private String text;  
	private float pointX;  
	private float pointY;  
	private double MOVE_SPEED = 1.5;//移动的速度  
	private float offset = 0;  
	private float textLength;
	
	
	private MsgHandle msgHandle = new MsgHandle();
	private boolean isStartMove = false;
	public AutoMoveTextView(Context context)
	{
		super(context);
		this.pointX = 0;  
	}
		
	public AutoMoveTextView(Context context, AttributeSet attrs)
	{
        super(context,attrs);
        this.pointX = 0;
    }
	
	public AutoMoveTextView(Context context, AttributeSet attrs, int defStyle) 
	{
        super(context,attrs,defStyle);
        this.pointX = 0;
    }
	
	public void init()
	{
		paint = this.getPaint();
		text = getText().toString();
		offset = 0;  
		textLength = paint.measureText(text);//测量文本的长度  
		// drawText takes y as the baseline, so the text sits one text size below the top padding.
		pointY = getTextSize() + getPaddingTop();	
		isStartMove = false;
    	
		//使文字在首次显示一段时间后再开始移动
		Message message = msgHandle.obtainMessage();
		message.what = MSG_START_MOVE;
		msgHandle.sendMessageDelayed(message, TIME_BEFORE_MOVE_SHOW);	
		
		startMove();
	}
	
	public void startMove()
	{
	   invalidate();//重画  
	}

	@Override
	protected void onDraw(Canvas canvas)
	{  
    	int length = this.getWidth();
    	// Example: width 300 and text 200 give pointX 50, the static branch; text 500 gives -100,
    	// clamped to 0, the scrolling branch.
    	pointX = (length-textLength)/2.0F;
    	pointX = pointX>0?pointX:0;
    	
    	text = getText().toString();
		paint = this.getPaint();
    	//一屏显示完成后再移动
    	if(pointX > 0)
    	{
    		canvas.drawText(text, pointX, pointY, paint);
    		sendMsgChangeInfo(TIME_STATIC_SHOW);
    	}
    	else//对于不能一行显示完，使用向左移动
    	{
    		canvas.drawText(text, pointX-offset, pointY, paint);  
    		if(isStartMove){
    			offset += MOVE_SPEED;
    		}
    		
    		//文本已滚动到末尾
			if(offset > (textLength-length))
			{
				//文本滚动完后于指定的时间后发送消息更新显示内容
				sendMsgChangeInfo(TIME_AFTER_MOVE_SHOW);
			}
			else
			{
				// Redrawing continues while the text's right end is still past the view; for text
				// 500 in width 300 it stops once offset exceeds 200, after 134 steps of 1.5.
				invalidate();  
			}
    	}
	}  
	
	public void sendMsgChangeInfo(int delay)
	{
    	Message msg = new Message();
    	msg.what = PublicNotice.MSG_CHANGE_INFO;
    	PublicNotice.instance().getMsgHandle().sendMessageDelayed(msg, delay);
	}
	
	public class MsgHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == MSG_START_MOVE)
			{
				isStartMove = true;
			}
		}
	}
}
