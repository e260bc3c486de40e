/*
 * Style settings read by GmCanvas draw calls: colour and alpha, anti-aliasing, stroke width and
 * fill mode, shadow, text alignment and a GmFont, with getters and text width measurement.
 */
package gameengine.graphics;

public interface GmPaint
{

	/**
	 * Additional options used in setTextAlign.
	 */
	public enum GmAlign
	{
		/**
		 * Alignment codes 0 to 2 in declaration order, readable only within gameengine.graphics.
		 */
		GMLEFT(0), GMCENTER(1), GMRIGHT(2);

		GmAlign(int ni)
		{
			alignInt = ni;
		}

		final int alignInt;
	}

	public enum GmStyle
	{
		/**
		 * Fill and stroke mode codes 0 to 2 in declaration order, package-private like alignInt.
		 */
		GMFILL(0), GMSTROKE(1), GMFILL_AND_STROKE(2);

		final int nativeInt;

		GmStyle(int ni)
		{
			nativeInt = ni;
		}
	}

	/**
	 * Set the paint's color.
	 *
	 * @param color
	 *            The new color (including alpha) to set in the paint.
	 */
	void setColor(int color);

	void setARGB(int a, int r, int g, int b);

	void setAlpha(int a);

	void setAntiAlias(boolean aa);

	void setTextAlign(GmAlign mGmAlign);

	void setStrokeWidth(float width);

	void setShadowLayer(float radius, float dx, float dy, int shadowColor);

	void setStyle(GmStyle mStyle);

	GmStyle getStyle();

	void setGmFont(GmFont mFont);

	GmFont getGmFont();

	boolean isAntiAlias();

	int getColor();

	float getStrokeWidth();

	GmAlign getTextAlign();

	int getAlpha();

	float measureText(String text);

	float measureText(String text, int start, int end);

	float measureText(CharSequence text, int start, int end);

	float measureText(char[] text, int index, int count);
}
