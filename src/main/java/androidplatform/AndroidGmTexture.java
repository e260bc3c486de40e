/*
 * Wraps an Android Bitmap as an engine texture, where a null bitmap stands for an empty texture.
 * For an empty texture every query returns zero or false, pixel writes are skipped, and valid
 * reports whether a bitmap is present.
 */
package androidplatform;

import android.graphics.Bitmap;

import gameengine.graphics.GmTexture;

import java.nio.Buffer;

/**
 * The AndroidTexture, wrap android Bitmap
 * 
 */
public class AndroidGmTexture implements GmTexture
{
  /**
   * Null when the texture was built without a bitmap or after dispose has dropped it.
   */
  private Bitmap mBitmap;

  public AndroidGmTexture()
  {
    mBitmap = null;
  }

  public AndroidGmTexture(Bitmap bitmap)
  {
    mBitmap = bitmap;
  }

  public void setBitmap(Bitmap bitmap)
  {
    mBitmap = bitmap;
  }

  public Bitmap getBitmap()
  {
    return mBitmap;
  }

  @Override
  public void dispose()
  {
    // Only a live bitmap is recycled and then dropped, so a second dispose does nothing.
    if (mBitmap != null && !mBitmap.isRecycled()) {
      mBitmap.recycle();
      mBitmap = null;
    }
  }

  @Override
  public int getDensity()
  {
    return mBitmap != null ? mBitmap.getDensity() : 0;
  }

  @Override
  public int getWidth()
  {
    return mBitmap != null ? mBitmap.getWidth() : 0;
  }

  @Override
  public int getHeight()
  {
    return mBitmap != null ? mBitmap.getHeight() : 0;
  }

  @Override
  public boolean hasAlpha()
  {
    return mBitmap != null ? mBitmap.hasAlpha() : false;
  }

  @Override
  public void copyPixelsToBuffer(Buffer dst)
  {
    if(mBitmap != null)
      mBitmap.copyPixelsToBuffer(dst);
  }

  @Override
  public void setPixel(int x, int y, int color)
  {
    if (mBitmap != null)
      mBitmap.setPixel(x, y, color);
  }

  @Override
  public int getPixel(int x, int y)
  {
    // Coordinates go to Bitmap.getPixel as given; 0 comes back only when there is no bitmap.
    if (mBitmap != null)
      return mBitmap.getPixel(x, y);
    return 0;
  }

  @Override
  public boolean valid()
  {
    return mBitmap != null;
  }
}
