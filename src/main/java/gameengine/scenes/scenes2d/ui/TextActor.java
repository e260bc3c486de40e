/*
 * Draws text laid out by a TextLayout inside the actor's box. setText hands the string, the font
 * and the padded width to the layout, then recalculates the lines; in auto mode the box height
 * grows to fit all of them. draw clips to the box, places each line by the alignment, and steps
 * down using font metrics. The first line advances differently from the lines after it. Changing
 * the size, mode or padding does not relayout by itself; padding reaches the layout only on the
 * next setText.
 */
package gameengine.scenes.scenes2d.ui;

import android.graphics.Typeface;

import gameengine.graphics.GmCanvas;
import gameengine.graphics.GmFont;
import gameengine.graphics.GmPaint;
import gameengine.math.Rectangle;
import gameengine.math.Vector2;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.ActorGroup;

public class TextActor extends Actor {
	/**
	 * The same font object is given to the layout, so setTextSize changes the font the layout
	 * measures with.
	 */
	private GmFont mTextFont;		
	private TextLayout mLayout;			
	private int mTextColor;				
	
	/**
	 * When null, lines are drawn without a typeface argument.
	 */
	private Typeface mTypeface = null;
	private Vector2 mTextPaddingLeftTop = new Vector2();		
	private Vector2 mTextPaddingRightBt = new Vector2();		
	/**
	 * Only CENTER and RIGHT move the line start in draw; any other value keeps the left-padded
	 * start.
	 */
	private int mTextAlign = Align.LEFT;
	
	public TextActor(ActorGroup parent, String name, String text, int textMode, int textSize, int textColor, Rectangle rect) {
		super(parent, name, rect);
		// The layout must exist before setText uses it. setTextSize runs first so that setText
		// does not fall back to size 16.
		mLayout = new TextLayout(textMode);
		mTextColor = textColor;
		setTextSize(textSize);
		setText(text);
	}
	
	public TextActor(Rectangle rect) {
		// No text, auto wrapping, size 18, opaque black.
		this(null, TextLayout.TEXTMODE_AUTO, 18, 0xFF000000, rect);
	}
	
	public TextActor(String text, int textMode, int textSize, int textColor,Rectangle rect) {
		this(null, null, text, textMode, textSize, textColor, rect);
	}
	
	public void setTextAlign(int textAlign) {
		mTextAlign = textAlign;
	}
	
	public int getTextAlign() {
		return mTextAlign;
	}
	
	public void setTextMode(int textMode) {
		mLayout.setTextMode(textMode);
	}
	
	public int getTextMode() {
		return mLayout.getTextMode();
	}
	
	/**
	 * Lines already laid out keep their old widths until the layout is calculated again.
	 */
	public void setTextSize(int textSize) {
		if(mTextFont == null) {
			mTextFont = new GmFont();
		}
		mTextFont.setFontWidth(textSize);
		mTextFont.setFontHeight(textSize);
	}
	
	public GmFont getTextFont() {
		return mTextFont;
	}
	
	public void setTextColor(int color) {
		mTextColor = color;
	}
	
	public int getTextColor() {
		return mTextColor;
	}
	
	public void setTypeface(Typeface typeface) {
		mTypeface = typeface;
	}
	
	public void setTextPadding(float left, float top, float right, float bottom) {
		mTextPaddingLeftTop.set(left, top);
		mTextPaddingRightBt.set(right, bottom);		
	}
	
	public void setTextPaddingLeftTop(float left, float top) {
		mTextPaddingLeftTop.set(left, top);	
	}
	
	public void setTextPaddingRightBt(float right, float bottom) {
		mTextPaddingRightBt.set(right, bottom);		
	}
	
	public Vector2 getTextPaddingLeftTop() {
		return mTextPaddingLeftTop;
	}
	
	public Vector2 getTextPaddingRightBt() {
		return mTextPaddingRightBt;
	}
	
	public void calculateLayout() {
		mLayout.calculate();
		
		if(TextLayout.TEXTMODE_AUTO == mLayout.getTextMode()) {
			// Example: a font height of 20.4 is rounded up to 21, plus 2, plus the font's bottom
			// minus its top.
			float rowHeight = (float)Math.ceil(mTextFont.fontDescent() - mTextFont.fontAscent()) + 2 + mTextFont.getFontBottom() - mTextFont.getFontTop();
			float tmpH = mLayout.getLineCount() * rowHeight;
			// The height only grows. For example, 3 lines at 24 give 72, which replaces a
			// viewportH of 50, while a taller box is kept.
			if(tmpH > viewportH) {	
				viewportH = tmpH;
			}
		}
	}
	
	@Override
	public void setText(String text) {
		if(mTextFont == null) {
			// Gives the layout a font even when no size has been set.
			setTextSize(16);
		}
		
		mLayout.setText(text);
		mLayout.setGmFont(mTextFont);
		// The wrap width is the unscaled box width less the horizontal padding; for example, 200 -
		// 10 - 10 = 180.
		mLayout.setDiaplayWidth(viewportW - mTextPaddingLeftTop.x - mTextPaddingRightBt.x);
		calculateLayout();	
	}
	
	
	public String getText() {
		return mLayout.getText();
	}
	
	@Override
	public void draw(GmCanvas canvas, GmPaint paint) {
		super.draw(canvas, paint);
		
		int lineCount = mLayout.getLineCount();
		// 原点在视口缩放前的屏幕位置，所以要乘以缩放后的系数
		float curX = viewportX * viewportScaleX; 
		float curY = viewportY * viewportScaleY;
		float curWidth = viewportW * viewportScaleX;
		float curHeight = viewportH * viewportScaleY;	
		float x = curX + mTextPaddingLeftTop.x * viewportScaleX;
		float y = curY + mTextPaddingLeftTop.y * viewportScaleY;		

		paint.setGmFont(mTextFont);
		paint.setColor(mTextColor);
		paint.setAntiAlias(true);
		
		String text = mLayout.getText();
		float curFontH = mTextFont.fontDescent() - mTextFont.fontAscent();
		// Step used after each line other than the first.
		float rowHeight = curFontH - mTextFont.getFontTop() + mTextFont.getFontBottom();
		
		if(mLayout.getTextMode() == TextLayout.TEXTMODE_SINGLE) {
			// Single-line mode centres the font height vertically in the scaled box.
			y +=  (curHeight - curFontH) / 2;
		}
		
		canvas.save();
		// Lines that run past the box are cut off at its edges.
		canvas.clipRect(curX, curY, curX + curWidth, curY + curHeight);
		for(int i = 0; i < lineCount; ++i) {
			TextLayout.LineText lineText = mLayout.getLineText(i);
			if(lineText != null) {
				if(Align.CENTER == mTextAlign) {
					// Centring uses the full box width and ignores both paddings.
					x = curX + (curWidth - lineText.mWidth * viewportScaleX) / 2.0f;
				}else if(Align.RIGHT == mTextAlign) {
					// Right alignment ends each line at the right padding.
					x = curX + curWidth - mTextPaddingRightBt.x * viewportScaleX - lineText.mWidth * viewportScaleX;
				}
				
				// Lines after the first are drawn fontBottom higher and then advance by rowHeight.
				if(i > 0) {
					if(mTypeface != null) {
						// 字体的上下左右都会多出一些未使用的像素，要去先掉，避免行间距太大
						canvas.drawText(text, lineText.mStart, lineText.mEnd, x, y + curFontH - mTextFont.fontDescent() - mTextFont.getFontBottom(), paint, mTypeface);
					}else {
						canvas.drawText(text, lineText.mStart, lineText.mEnd, x, y + curFontH - mTextFont.fontDescent() - mTextFont.getFontBottom(), paint);
					}
					y += rowHeight;
				}else{
					if(mTypeface != null) {
						// First line: the baseline is one font height below y, raised by the
						// descent.
						canvas.drawText(text, lineText.mStart, lineText.mEnd, x, y + curFontH - mTextFont.fontDescent(), paint, mTypeface);
					}else {
						canvas.drawText(text, lineText.mStart, lineText.mEnd, x, y + curFontH - mTextFont.fontDescent(), paint);
					}
					y += curFontH + mTextFont.getFontBottom();  //!< 首行需要多画bottom段，这样卷动的时候，能让文字完整显示
				}	
			}
		}
		canvas.restore();
	}
		
	@Override
	public void contentScaleChange(float scaleX, float scaleY) {
	
	}

	@Override
	public void viewportScaleChange(float scaleX, float scaleY) {
	
	}
}
