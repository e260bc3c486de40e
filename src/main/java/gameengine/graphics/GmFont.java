/*
 * Mutable holder of font metrics and a style code, storing width, height, ascent, descent, top and
 * bottom; GmPaint takes and returns it through setGmFont and getGmFont. Every setter stores its
 * value as given, with no range checks.
 */
package gameengine.graphics;

public class GmFont
{
	private float mFontWidth = 16F;
	private float mFontHeight = 16F;
	private float mFontAscent = 0F;
	private float mFontDescent = 0F;
	private int mFontStyle = 0;
	private float mFontTop = 0F;
	private float mFontBottom = 0F;

	/**
	 * Style codes; BOLD_ITALIC has the value BOLD | ITALIC, that is 1 | 2 = 3.
	 */
	public static final int NORMAL = 0;
	public static final int BOLD = 1;
	public static final int ITALIC = 2;
	public static final int BOLD_ITALIC = 3;

	public GmFont(float w, float h, int style)
	{
		mFontWidth = w;
		mFontHeight = h;
		mFontStyle = style;
	}

	/**
	 * Copies all seven fields, so later changes to either font do not affect the other; a null
	 * source throws NullPointerException.
	 */
	public GmFont(GmFont mFont)
	{
		mFontWidth = mFont.mFontWidth;
		mFontAscent = mFont.mFontAscent;
		mFontBottom = mFont.mFontBottom;
		mFontDescent = mFont.mFontDescent;
		mFontHeight = mFont.mFontHeight;
		mFontStyle = mFont.mFontStyle;
		mFontTop = mFont.mFontTop;
	}

	/**
	 * Gives width 0, height 0 and style NORMAL; ascent, descent, top and bottom stay at 0.
	 */
	public GmFont()
	{
		this(0, 0, 0);
	}

	public GmFont(float w, float h)
	{
		this(w, h, 0);
	}

	/**
	 * Overwrites every field of this font with the argument's, exactly as the copy constructor
	 * fills a new one.
	 */
	public void setGmFont(GmFont mFont)
	{
		mFontWidth = mFont.mFontWidth;
		mFontAscent = mFont.mFontAscent;
		mFontBottom = mFont.mFontBottom;
		mFontDescent = mFont.mFontDescent;
		mFontHeight = mFont.mFontHeight;
		mFontStyle = mFont.mFontStyle;
		mFontTop = mFont.mFontTop;
	}

	public int fontSytle()
	{
		return mFontStyle;
	}

	/**
	 * Accepts any int; nothing checks it against the style constants.
	 */
	public void setFontStyle(int style)
	{
		mFontStyle = style;
	}

	public void setFontTop(float top)
	{
		mFontTop = top;
	}

	public void setFontBottom(float bottom)
	{
		mFontBottom = bottom;
	}

	public float getFontTop()
	{
		return mFontTop;
	}

	public float getFontBottom()
	{
		return mFontBottom;
	}

	public float fontWidth()
	{
		return mFontWidth;
	}

	public void setFontWidth(float w)
	{
		mFontWidth = w;
	}

	public void setFontHeight(float h)
	{
		mFontHeight = h;
	}

	public float fontHeight()
	{
		return mFontHeight;
	}

	public float fontAscent()
	{
		return mFontAscent;
	}

	public void setFontAscent(float a)
	{
		mFontAscent = a;
	}

	public float fontDescent()
	{
		return mFontDescent;
	}

	public void setFontDescent(float d)
	{
		mFontDescent = d;
	}

}
