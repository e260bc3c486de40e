/*
 * Adapts an Android Paint to the engine's GmPaint interface. Each setter forwards to the one Paint
 * held here, and the style and alignment enums are translated both ways between the engine's
 * values and Android's. Code that draws on a Canvas gets that Paint through getPaint, so every
 * setting made here applies to its drawing. Setting a font also sizes the Paint's text and writes
 * the resulting metrics back into the font object.
 */
package androidplatform;

import android.graphics.Paint;

import gameengine.graphics.GmFont;
import gameengine.graphics.GmPaint;

/**
 * The AndroidPaint, wrap Android Java Paint
 *
 */
public class AndroidGmPaint implements GmPaint
{
  /**
   * The single Paint that every setter changes and that getPaint hands out; it is created in the
   * constructor and never replaced.
   */
  private Paint mPaint;
  /**
   * Last font passed to setGmFont; it is null until then, and getGmFont returns it as is.
   */
  private GmFont mFont;
  
  public AndroidGmPaint()
  {
    mFont = null;
    mPaint = new Paint();
  }

  public Paint getPaint() {
    return mPaint;
  }

  @Override
  public void setStyle(GmStyle style) {
    switch (style)
    {
      case GMFILL:
        mPaint.setStyle(android.graphics.Paint.Style.FILL);
        break;
      case GMSTROKE:
        mPaint.setStyle(android.graphics.Paint.Style.STROKE);
        break;
      // Any engine style other than fill or stroke becomes fill-and-stroke.
      default:
        mPaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
        break;
    }
  }

  @Override
  public GmStyle getStyle()
  {
    GmStyle curStyle = GmStyle.GMFILL;
    Paint.Style curSys = mPaint.getStyle();
    switch (curSys)
    {
      case FILL:
        curStyle = GmStyle.GMFILL;
        break;
      case STROKE:
        curStyle = GmStyle.GMSTROKE;
        break;
      // Any Paint style besides FILL and STROKE is reported as fill-and-stroke, which mirrors
      // setStyle.
      default:
        curStyle = GmStyle.GMFILL_AND_STROKE;
        break;
    }
    return curStyle;
  }

  @Override
  public void setStrokeWidth(float width) {
    mPaint.setStrokeWidth(width);
  }

  @Override
  public float getStrokeWidth() {
    return mPaint.getStrokeWidth();
  }

  @Override
  public int getColor() {
    return mPaint.getColor();
  }

  /**
   * Sets only the color; the style and stroke width keep what the caller set, in either order.
   */
  @Override
  public void setColor(int color) {
    mPaint.setColor(color);
  }

  @Override
  public int getAlpha() {
    return mPaint.getAlpha();
  }

  @Override
  public void setAlpha(int a) {
    mPaint.setAlpha(a);
  }

  @Override
  public void setARGB(int a, int r, int g, int b) {
    mPaint.setARGB(a, r, g, b);
  }

  @Override
  public GmFont getGmFont() {
    return mFont;
  }
  
  @Override
  public void setGmFont(GmFont font) {
    mFont = font;
    // The font must be non-null, because its height is read at once. The text size is set before
    // the metrics are read, since getFontMetrics reports values for the Paint's current text size.
    mPaint.setTextSize(mFont.fontHeight());
    Paint.FontMetrics fm = mPaint.getFontMetrics();
    // Android reports ascent and top as negative values above the baseline, and descent and bottom
    // as positive values below it. They are copied into the font so it carries the metrics for its
    // own height.
    font.setFontDescent(fm.descent);
    font.setFontAscent(fm.ascent);
    font.setFontBottom(fm.bottom);
    font.setFontTop(fm.top);
  }

  @Override
  public void setTextAlign(GmAlign align)
  {
    // LEFT is kept for any align value that no case below matches.
    Paint.Align defaultAlign = Paint.Align.LEFT;
    switch (align)
    {
      case GMLEFT:
        defaultAlign = Paint.Align.LEFT;
        break;
      case GMCENTER:
        defaultAlign = Paint.Align.CENTER;
        break;
      case GMRIGHT:
        defaultAlign = Paint.Align.RIGHT;
        break;
    }
    mPaint.setTextAlign(defaultAlign);
  }

  @Override
  public GmAlign getTextAlign()
  {
    Paint.Align paintAlign = mPaint.getTextAlign();
    // LEFT is returned for any Paint alignment that no case below matches.
    GmAlign align = GmAlign.GMLEFT;
    switch (paintAlign)
    {
      case LEFT:
        align = GmAlign.GMLEFT;
        break;
      case CENTER:
        align = GmAlign.GMCENTER;
        break;
      case RIGHT:
        align = GmAlign.GMRIGHT;
        break;
    }
    return align;
  }

  /**
   * Widths depend on the text size set by setGmFont, so set the font before measuring.
   */
  @Override
  public float measureText(String text)
  {
    return mPaint.measureText(text);
  }

  /**
   * start and end are character indexes with end exclusive, while the char[] overload below takes
   * a start index and a count.
   */
  @Override
  public float measureText(String text, int start, int end)
  {
    return mPaint.measureText(text, start, end);
  }

  @Override
  public float measureText(CharSequence text, int start, int end)
  {
    return mPaint.measureText(text, start, end);
  }

  @Override
  public float measureText(char[] text, int index, int count)
  {
    return mPaint.measureText(text, index, count);
  }

  @Override
  public void setAntiAlias(boolean isAa)
  {
    mPaint.setAntiAlias(isAa);
  }

  @Override
  public boolean isAntiAlias()
  {
    return mPaint.isAntiAlias();
  }

  @Override
  public void setShadowLayer(float radius, float dx, float dy, int color)
  {
    mPaint.setShadowLayer(radius, dx, dy, color);
  }
}
