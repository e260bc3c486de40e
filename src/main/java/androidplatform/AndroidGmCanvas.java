/*
 * Adapts the engine's GmCanvas drawing calls onto an Android Canvas kept in one field. Callers
 * hand in the target canvas with setCanvas before drawing. Each call then forwards to the matching
 * Canvas method, and does nothing (or returns false for clipRect) while no canvas is set. Engine
 * paints and textures are cast to their Android classes to reach the underlying Paint and Bitmap.
 * Engine rectangles given as x, y, width and height become Android left, top, right and bottom
 * rectangles. Texture-region draws shift region-relative source rectangles into whole-texture
 * coordinates, then call the plain texture overloads.
 */
package androidplatform;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import gameengine.graphics.GmCanvas;
import gameengine.graphics.GmPaint;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.math.RectangleI;

public class AndroidGmCanvas implements GmCanvas {
	/**
	 * Stays null until setCanvas is called, and every method below checks it before touching the
	 * Android canvas.
	 */
	private Canvas mCanvas = null;

	/**
	 * Can be swapped at any time, for example once per frame; passing null makes every draw a
	 * no-op.
	 */
	public void setCanvas(Canvas canvas) {
		mCanvas = canvas;
	}
	
	public Canvas getCanvas() {
		return mCanvas;
	}

	public void translate(float dx, float dy) {
		if(mCanvas!=null)
			mCanvas.translate(dx, dy);
	};

	public void scale(float sx, float sy) {
		if(mCanvas!=null)
			mCanvas.scale(sx, sy);
	};

	public void scale(float sx, float sy, float px, float py) {
		if(mCanvas!=null)
			mCanvas.scale(sx, sy, px, py);
	};

	public void rotate(float degrees) {
		if(mCanvas!=null)
			mCanvas.rotate(degrees);
	};

	public void rotate(float degrees, float px, float py) {
		if(mCanvas!=null)
			mCanvas.rotate(degrees, px, py);
	};

	public void skew(float sx, float sy) {
		if(mCanvas!=null)
			mCanvas.skew(sx, sy);
	};

	public boolean clipRect(float left, float top, float right, float bottom,
			ClipOpt op) {
		// INTERSECT is the default, so any ClipOpt value not listed in the switch keeps it. A null
		// op throws from the switch itself, even when no canvas is set.
		Region.Op rgOp = Region.Op.INTERSECT;
		switch(op) {
		case DIFFERENCE:
			rgOp = Region.Op.DIFFERENCE;
			break;
		case UNION:
			rgOp = Region.Op.UNION;
			break;
		case XOR:
			rgOp = Region.Op.XOR;
			break;
		case REVERSE_DIFFERENCE:
			rgOp = Region.Op.REVERSE_DIFFERENCE;
			break;
		case REPLACE:
			rgOp = Region.Op.REPLACE;
			break;
		}

		// Returns false while no canvas is set; otherwise returns the Android result, which tells
		// whether the resulting clip is non-empty.
		return (mCanvas!=null)?mCanvas.clipRect(left, top, right, bottom, rgOp):false;
	};

	public boolean clipRect(int left, int top, int right, int bottom, ClipOpt op) {
		// Same mapping as the float overload; a new ClipOpt value must be added to both switches.
		Region.Op rgOp = Region.Op.INTERSECT;
		switch(op) {
		case DIFFERENCE:
			rgOp = Region.Op.DIFFERENCE;
			break;
		case UNION:
			rgOp = Region.Op.UNION;
			break;
		case XOR:
			rgOp = Region.Op.XOR;
			break;
		case REVERSE_DIFFERENCE:
			rgOp = Region.Op.REVERSE_DIFFERENCE;
			break;
		case REPLACE:
			rgOp = Region.Op.REPLACE;
			break;
		}
		
		return (mCanvas!=null)?mCanvas.clipRect(left, top, right, bottom, rgOp):false;
	};

	public boolean clipRect(float left, float top, float right, float bottom) {
		return (mCanvas!=null)?mCanvas.clipRect(left, top, right, bottom):false;
	};

	public boolean clipRect(int left, int top, int right, int bottom) {
		return (mCanvas!=null)?mCanvas.clipRect(left, top, right, bottom):false;
	};

	public void drawRGB(int r, int g, int b) {
		if(mCanvas!=null)
			mCanvas.drawRGB(r, g, b);
	};

	public void drawARGB(int a, int r, int g, int b) {
		if(mCanvas!=null)
			mCanvas.drawARGB(a, r, g, b);
	};

	public void drawColor(int color) {
		if(mCanvas!=null)
			mCanvas.drawColor(color);	
	};

	public void drawPoints(float[] pts, int offset, int count, GmPaint paint) {
		// The cast happens before the canvas check, so the paint must be an AndroidGmPaint and
		// non-null even when nothing will be drawn. This holds for every shape and text method
		// here, unlike the texture methods, which accept a null paint.
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null)
			mCanvas.drawPoints(pts, offset, count, pt);
	};

	public void drawPoints(float[] pts, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null)
			mCanvas.drawPoints(pts, pt);
	};

	public void drawPoint(float x, float y, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null)
			mCanvas.drawPoint(x, y, pt);
	};

	public void drawLine(float startX, float startY, float stopX, float stopY,
			GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null)
			mCanvas.drawLine(startX, startY, stopX, stopY, pt);
	};

	public void drawLines(float[] pts, int offset, int count, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null)
			mCanvas.drawLines(pts, offset, count, pt);
	};

	public void drawLines(float[] pts, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null)
			mCanvas.drawLines(pts, pt);
	};

	public void drawRect(float left, float top, float right, float bottom,
			GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null)
			mCanvas.drawRect(left, top, right, bottom, pt);
	};

	public void drawRect(int left, int top, int right, int bottom, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			// Integer edges go through an Android Rect, the integer form Canvas.drawRect accepts.
			Rect rect = new Rect(left, top, right, bottom);
			mCanvas.drawRect(rect, pt);
		}
		
	};

	public void drawOval(Rectangle rect, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			// Converts width and height to right and bottom edges: x=10, y=20, width=30, height=40
			// gives RectF(10, 20, 40, 60).
			RectF rectF = new RectF(rect.x, rect.y, rect.x+rect.width, rect.y+rect.height);
			mCanvas.drawOval(rectF, pt);
		}
	};

	public void drawCircle(float cx, float cy, float radius, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			mCanvas.drawCircle(cx, cy, radius, pt);
		}
	};

	public void drawArc(Rectangle oval, float startAngle, float sweepAngle,
			boolean useCenter, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			RectF rectF = new RectF(oval.x, oval.y, oval.x+oval.width, oval.y+oval.height);
			mCanvas.drawArc(rectF, startAngle, sweepAngle, useCenter, pt);
		}
	};

	public void drawRoundRect(Rectangle rect, float rx, float ry, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			RectF rectF = new RectF(rect.x, rect.y, rect.x+rect.width, rect.y+rect.height);
			mCanvas.drawRoundRect(rectF, rx, ry, pt);
		}
	};

	public void drawTexture(GmTexture texture, float left, float top,
			GmPaint paint) {
		AndroidGmTexture gmTexture = (AndroidGmTexture) texture;
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		
		// A null engine paint is allowed here and passes a null Paint to drawBitmap.
		Paint sysPaint = null;
		if(gmPaint!=null)
			sysPaint = gmPaint.getPaint();
		
		// A texture with no bitmap is skipped instead of drawn.
		if(mCanvas!=null && gmTexture.getBitmap()!=null)
			mCanvas.drawBitmap(gmTexture.getBitmap(), left, top, sysPaint);
	};

	public void drawTexture(GmTextureRegion texture, float left, float top,
			GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		
		// The destination is given the region's own size, so the region is drawn unscaled.
		// Example: a 16x16 region at (64,32) drawn at (100,50) copies source (64,32)-(80,48) to
		// (100,50)-(116,66).
		Rectangle dst = new Rectangle(left, top, texture.getRegionWidth(), texture.getRegionHeight());
		int srcX = texture.getRegionX();
		int srcY = texture.getRegionY();
		RectangleI src = new RectangleI(srcX, srcY, texture.getRegionWidth(), texture.getRegionHeight());
		drawTexture(texture.getGmTexture(), src, dst, gmPaint);
	};

	public void drawTexture(GmTexture texture, RectangleI src, Rectangle dst,
			GmPaint paint) {
		AndroidGmTexture gmTexture = (AndroidGmTexture) texture;
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		
		Paint sysPaint = null;
		if(gmPaint!=null)
			sysPaint = gmPaint.getPaint();
		
		// The float destination lets the bitmap stretch to any size; drawBitmap scales the source
		// rectangle to fill it.
		RectF dstR = new RectF(dst.getX(), dst.getY(), dst.getX()+dst.getWidth(), dst.getY()+dst.getHeight());
		Rect srcR = new Rect(src.getX(), src.getY(), src.getX()+src.getWidth(), src.getY()+src.getHeight());
		if(mCanvas!=null && gmTexture.getBitmap()!=null)
			mCanvas.drawBitmap(gmTexture.getBitmap(), srcR, dstR, sysPaint);
	};

	public void drawTexture(GmTexture texture, RectangleI src, RectangleI dst,
			GmPaint paint) {
		AndroidGmTexture gmTexture = (AndroidGmTexture) texture;
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		
		Paint sysPaint = null;
		if(gmPaint!=null)
			sysPaint = gmPaint.getPaint();
		
		// Same conversion as above but with an integer destination, using the Rect form of
		// drawBitmap.
		Rect dstR = new Rect(dst.getX(), dst.getY(), dst.getX()+dst.getWidth(), dst.getY()+dst.getHeight());
		Rect srcR = new Rect(src.getX(), src.getY(), src.getX()+src.getWidth(), src.getY()+src.getHeight());
		if(mCanvas!=null && gmTexture.getBitmap()!=null)
			mCanvas.drawBitmap(gmTexture.getBitmap(), srcR, dstR, sysPaint);
	}

	public void drawTexture(GmTextureRegion texture, RectangleI src, Rectangle dst,
			GmPaint paint) {
		// src is relative to the region; shift it into texture coordinates
		RectangleI tmpSrc = new RectangleI(src);
		// Only the origin moves; width and height stay as in src. Example: a region at (64,32)
		// with src (4,4,8,8) reads texture pixels from (68,36) to (76,44).
		tmpSrc.setX(texture.getRegionX() + src.getX());
		tmpSrc.setY(texture.getRegionY() + src.getY());
		
		drawTexture(texture.getGmTexture(), tmpSrc, dst, paint);
	}

	public void drawTexture(GmTextureRegion texture, RectangleI src, RectangleI dst,
			GmPaint paint) {
		// Same shift as the overload above, here paired with an integer destination.
		RectangleI tmpSrc = new RectangleI(src);
		tmpSrc.setX(texture.getRegionX() + src.getX());
		tmpSrc.setY(texture.getRegionY() + src.getY());
		
		drawTexture(texture.getGmTexture(), tmpSrc, dst, paint);
	}

	public void drawText(char[] text, int index, int count, float x, float y,
			GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			mCanvas.drawText(text, index, count, x, y, pt);
		}
	};

	public void drawText(String text, float x, float y, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			mCanvas.drawText(text, x, y, pt);
		}
	};

	/**
	 * start and end are character indexes into text, with end exclusive, as Android's drawText
	 * expects.
	 */
	public void drawText(String text, int start, int end, float x, float y,
			GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			mCanvas.drawText(text, start, end, x, y, pt);
		}
	};
	
	public void drawText(String text, int start, int end, float x, float y,
			GmPaint paint, Typeface typeface) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		// Paint.set copies every setting into a fresh Paint, so the typeface change applies only
		// to this call and leaves the shared paint as it was. A new Paint is created on each call.
		Paint tempPt = new Paint();
		
		tempPt.set(pt);
		tempPt.setTypeface(typeface);
		
		if(mCanvas!=null) {
			mCanvas.drawText(text, start, end, x, y, tempPt);
		}
	}

	public void drawText(CharSequence text, int start, int end, float x,
			float y, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			mCanvas.drawText(text, start, end, x, y, pt);
		}
	};

	/**
	 * pos holds one x,y pair per drawn character, so it needs at least 2 * count floats.
	 */
	public void drawPosText(char[] text, int index, int count, float[] pos,
			GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			mCanvas.drawPosText(text, index, count, pos, pt);
		}
	};

	/**
	 * Every character of text is drawn, so pos needs two floats per character of the string.
	 */
	public void drawPosText(String text, float[] pos, GmPaint paint) {
		AndroidGmPaint gmPaint = (AndroidGmPaint) paint;
		Paint pt = gmPaint.getPaint();
		
		if(mCanvas!=null) {
			mCanvas.drawPosText(text, pos, pt);
		}
	};

	/**
	 * Each save should be matched by a later restore, which undoes the translate, scale, rotate,
	 * skew and clip changes made after that save.
	 */
	public void save() {
		if(mCanvas!=null)
			mCanvas.save();
	};

	/**
	 * Skipped while no canvas is set. A save and its restore should therefore happen on the same
	 * canvas, without a setCanvas call between them.
	 */
	public void restore() {
		if(mCanvas!=null)
			mCanvas.restore();
	};
}
