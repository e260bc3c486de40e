/*
 * Drawing surface contract covering rectangle clipping, lines, shapes, points, text, textures and
 * colour fills, plus scale, skew, rotate and translate calls and a save/restore pair. Shape, text
 * and texture calls take a GmPaint for their style, while the colour fills take only colour
 * values. Rectangles arrive either as float Rectangle or integer RectangleI.
 */
package gameengine.graphics;

import android.graphics.Typeface;

import gameengine.math.Rectangle;
import gameengine.math.RectangleI;

public interface GmCanvas
{
	/**
	 * Modes for how a clipRect call combines with the current clip, used by the overloads that
	 * take an op; each carries a fixed integer code.
	 */
	enum ClipOpt
	{
		DIFFERENCE(0), INTERSECT(1), UNION(2), XOR(3), REVERSE_DIFFERENCE(4), REPLACE(5);

		/**
		 * Codes run 0 to 5 in declaration order; the field is package-private, so only code in
		 * gameengine.graphics can read it.
		 */
		final int nativeInt;

		ClipOpt(int nativeInt)
		{
			this.nativeInt = nativeInt;
		}
	}

	/**
	 * Float and int overloads take the same four edges; the forms without a ClipOpt leave the
	 * combination mode to the implementation.
	 */
	boolean clipRect(float left, float top, float rigth, float bottom);

	boolean clipRect(float left, float top, float rigth, float bottom, ClipOpt op);

	boolean clipRect(int left, int top, int rigth, int bottom);

	boolean clipRect(int left, int top, int rigth, int bottom, ClipOpt op);

	void drawLine(float startX, float startY, float stopX, float stopY,
			GmPaint mPaint);

	void drawCircle(float cx, float cy, float radius, GmPaint paint);

	void drawRect(float left, float top, float rigth, float bottom,
			GmPaint mPaint);

	void drawRoundRect(Rectangle rect, float rx, float ry, GmPaint paint);

	void drawOval(Rectangle oval, GmPaint mPaint);

	void drawArc(Rectangle oval, float startAngle, float sweepAngle,
			boolean useCenter, GmPaint paint);

	void drawPoint(float x, float y, GmPaint paint);

	void drawPoints(float[] pts, GmPaint paint);

	void drawPoints(float[] pts, int offset, int count, GmPaint mPaint);

	void drawLines(float[] pts, GmPaint paint);

	void drawLines(float[] points, int offset, int count, GmPaint paint);

	void drawText(String text, float x, float y, GmPaint paint);

	void drawText(String text, int start, int end, float x, float y,
			GmPaint paint);

	void drawText(char[] text, int index, int count, float x, float y,
			GmPaint paint);

	/**
	 * The only text overload that takes an Android Typeface alongside the paint.
	 */
	void drawText(String text, int start, int end, float x, float y,
			GmPaint paint, Typeface typeface);

	void drawText(CharSequence text, int start, int end, float x, float y,
			GmPaint paint);

	void drawPosText(String text, float[] pos, GmPaint paint);

	void drawPosText(char[] text, int index, int count, float[] pos,
			GmPaint paint);

	/**
	 * Texture draws accept a whole GmTexture or a GmTextureRegion; src is always an integer
	 * rectangle, while the target is a float or integer rectangle or just a top-left position.
	 */
	void drawTexture(GmTexture texture, RectangleI src, Rectangle dst, GmPaint paint);

	void drawTexture(GmTexture texture, RectangleI src, RectangleI dst, GmPaint paint);

	void drawTexture(GmTexture texture, float left, float top,
			GmPaint paint);

	void drawTexture(GmTextureRegion mTextureRegion, RectangleI src, Rectangle dst,
			GmPaint paint);

	void drawTexture(GmTextureRegion mTextureRegion, RectangleI src, RectangleI dst,
			GmPaint paint);

	void drawTexture(GmTextureRegion mTextureRegion, float left, float top,
			GmPaint paint);

	/**
	 * Colour fills take no paint: either separate channel values or one packed int colour.
	 */
	void drawRGB(int r, int g, int b);

	void drawColor(int color);

	void drawARGB(int a, int r, int g, int b);

	void scale(float sx, float sy);

	void scale(float sx, float sy, float px, float py);

	void skew(float kx, float ky);

	void rotate(float degrees, float px, float py);

	void rotate(float degrees);

	void translate(float dx, float dy);

	void save();

	void restore();
}
