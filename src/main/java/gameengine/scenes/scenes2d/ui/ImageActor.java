/*
 * Draws a texture region into the actor's full box, then an optional single line of text centred
 * inside the box's padding. When the whole-number part of the rotation is nonzero, both are drawn
 * rotated about the rotation point. The text's pixel width is cached in mTextWidth and measured
 * again whenever the text or font size changes, so draw does not measure text. Positions and sizes
 * come from the inherited viewport fields multiplied by the viewport scale. A font of size 18 is
 * created lazily the first time text is measured without one.
 */
package gameengine.scenes.scenes2d.ui;

import gameengine.GmEnter;
import gameengine.graphics.GmCanvas;
import gameengine.graphics.GmFont;
import gameengine.graphics.GmPaint;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.math.RectangleI;
import gameengine.math.Vector2;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.ActorGroup;
import gameengine.utils.Scaling;

public class ImageActor extends Actor {
	/**
	 * Null means draw skips the image and draws only the text.
	 */
	protected GmTextureRegion mRegionSrc;		
	protected int mImgAlign = Align.CENTER;
		
	private int mTextAlign = Align.CENTER;		
	private String mText = null;				
	/**
	 * ARGB colour; the default is opaque black.
	 */
	private int mTextColor = 0xFF000000;		
	/**
	 * Cached pixel width of mText in mTextFont; it is 0 while the text is null.
	 */
	private int mTextWidth = 0;					
	private  GmFont mTextFont = null;			
	
	/**
	 * x holds the left padding and y the top padding; the other vector holds right and bottom.
	 */
	private Vector2 mTextPaddingLeftTop = new Vector2(0.0f, 0.0f);
	private Vector2 mTextPaddingRightBt = new Vector2(0.0f, 0.0f);
	
	protected final Scaling mScaling;
	
	public ImageActor(ActorGroup parent, GmTextureRegion region, Scaling scaling, int imgAlign, String name, Rectangle rect) {
		super(parent, name, rect);
		setImgRegionSrc(region);
		mScaling = scaling;
		mImgAlign = imgAlign;
	}
	
	public ImageActor(ActorGroup parent, GmTextureRegion region, Rectangle rect) {
		this(parent, region, Scaling.none, null, rect);
	}
	
	public ImageActor(GmTextureRegion region, Scaling scaling, Rectangle rect) {
		this(null, region, scaling, null, rect);
	}
	
	public ImageActor(GmTextureRegion region, Scaling scaling, int imgAlign, Rectangle rect) {
		this(null, region, scaling, imgAlign, null, rect);
	}
	
	public ImageActor(ActorGroup parent, GmTextureRegion region, Scaling scaling, String name, Rectangle rect) {
		this(parent, region, scaling, Align.CENTER, name, rect);
	}
	
	/**
	 * Sets the font on the shared paint from GmEnter.graphics, then measures mText with it. Null
	 * text gives 0. The result is truncated to int.
	 */
	protected int mesureTextWidth() {
		if(mTextFont == null) {
			// setTextSize creates the font before it calls back into this method, so the nested
			// call finds a font and does not recurse again.
			setTextSize(18);
		}
		GmPaint paint = GmEnter.graphics.getGmPaint();
		paint.setGmFont(mTextFont);
		int textWidth = 0;
		if(mText != null) {
			textWidth = (int)paint.measureText(mText);
		}
		return textWidth;
	}
	
	public void setTextSize(int textSize) {
		if(mTextFont == null) {
			mTextFont = new GmFont();
		}
		
		mTextFont.setFontWidth(textSize);
		mTextFont.setFontHeight(textSize);
		
		// Text width depends on font size, so the cache is refreshed here as well as in setText.
		mTextWidth = mesureTextWidth();
	}
	
	@Override
	public void setText(String text) {
		mText = text;
		mTextWidth = mesureTextWidth();
	}
	
	
	public void setTextColor(int color) {
		mTextColor = color;
	}
	
	public void setTextAlign(int textAlign) {
		mTextAlign = textAlign;
	}
	
	public int getTextAlign() {
		return mTextAlign;
	}
	
	public int getImgAlign() {
		return mImgAlign;
	}
	
	public int getTextColor() {
		return mTextColor;
	}
	
	public int getTextSize() {
		// Returns 0 until a font exists.
		return mTextFont != null ? (int)mTextFont.fontHeight() : 0;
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
	
	/**
	 * Returns the live vector, so changing it changes the padding used by the next draw.
	 */
	public Vector2 getTextPaddingLeftTop() {
		return mTextPaddingLeftTop;
	}
	
	public Vector2 getTextPaddingRightBt() {
		return mTextPaddingRightBt;
	}
	
	public String getText() {
		return mText;
	}
	
	@Override
	public void contentScaleChange(float scaleX, float scaleY) {

	}

	@Override
	public void viewportScaleChange(float scaleX, float scaleY) {
	}
	
	@Override
	public void draw(GmCanvas canvas, GmPaint paint) {
		super.draw(canvas, paint);
		// 原点在视口缩放前的屏幕位置，所以要乘以缩放后的系数
		float curX = viewportX * viewportScaleX; 
		float curY = viewportY * viewportScaleY;
		float curWidth = viewportW * viewportScaleX;
		float curHeight = viewportH * viewportScaleY;
		
		// The cast truncates, so a rotation of 0.7 draws unrotated. The save here is paired with
		// the restore at the end of draw under the same test.
		if((int)rotation != 0) {
			canvas.save();
			canvas.rotate(rotation, rotationX, rotationY);
		}
		
		// 1.绘制图片
		if(mRegionSrc != null) {
			mScaling.apply(mRegionSrc.getRegionWidth(), mRegionSrc.getRegionHeight(), curWidth, curHeight);
			RectangleI srcR = new RectangleI(0, 0, mRegionSrc.getRegionWidth(), mRegionSrc.getRegionHeight());
			Rectangle dstR = new Rectangle(curX, curY, curWidth, curHeight);
			// If mAlpha is not -1, it replaces the paint alpha for this draw only. The old alpha
			// is put back so later drawing with the shared paint is unaffected.
			if(mAlpha != -1) {
				int old = paint.getAlpha();
				paint.setAlpha(mAlpha);
				canvas.drawTexture(mRegionSrc, srcR, dstR, paint);
				paint.setAlpha(old);
			}else {
				canvas.drawTexture(mRegionSrc, srcR, dstR, paint);
			}
		}

		// 2.绘制文本
		if(mText != null) {
			paint.setGmFont(mTextFont);
			paint.setColor(mTextColor);
			paint.setAntiAlias(true);
			int textPosX, textPosY;
			float curFontH = mTextFont.fontDescent() - mTextFont.fontAscent();
			// Centres the cached text width in the padded width. For example, curWidth 200, text
			// 80 and padding 10 on each side give curX + 10 + (200 - 80 - 20) / 2 = curX + 60.
			textPosX = (int)curX + (int)mTextPaddingLeftTop.x + ((int)curWidth - mTextWidth - (int)mTextPaddingLeftTop.x - (int)mTextPaddingRightBt.x) / 2;
			// Centres the font height, descent minus ascent, vertically between the top and bottom
			// padding, in the same way as x.
			textPosY = (int)curY + (int)mTextPaddingLeftTop.y + (int)(curHeight - mTextPaddingLeftTop.y - mTextPaddingRightBt.y - curFontH) / 2;
			canvas.save();
			// Clips to the text's own box; the save and restore around it undo only this clip.
			canvas.clipRect(textPosX, textPosY, mTextWidth + textPosX, textPosY + curFontH);
			// The baseline sits one font height below the box top, raised by the descent.
			canvas.drawText(mText, textPosX, textPosY + curFontH - mTextFont.fontDescent(), paint);
			canvas.restore();
		}
		
		if((int)rotation != 0) {
			canvas.restore();
		}	
	}

	public void setImgRegionSrc(GmTextureRegion region) {
		mRegionSrc = region;
	}
	
	public GmTextureRegion getImgRegionSrc() {
		return mRegionSrc;
	}
	
	@Override
	public void setKeyFrame(GmTextureRegion keyFrame) {
		// A null key frame leaves the current image in place.
		if(keyFrame != null) {
			setImgRegionSrc(keyFrame);
		}
	}
}
