/*
 * Creates engine textures from Android bitmaps. It can decode files, byte arrays, streams,
 * descriptors and app resources, or scale, crop, copy, rotate and flip the bitmap inside an
 * existing texture. Every texture passed in is cast to AndroidGmTexture, so it must come from this
 * platform layer. Decoders wrap whatever BitmapFactory returns, so a failed decode yields a
 * texture whose valid() is false rather than null. The cropping, scaling and flipping methods
 * return null when the source has no bitmap.
 */
package androidplatform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import gameengine.GmEnter;
import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureFactory;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * Android Texture Factory 
 * Decode files and create textures from raw color data
 *
 */
public class AndroidGmTextureFactory implements GmTextureFactory
{
  public AndroidGmTextureFactory()
  {
    
  }

  @Override
  public GmTexture decodeFile(String pathName, Option opt)
  {
    Bitmap bitmap = BitmapFactory.decodeFile(pathName);
    AndroidGmTexture texture = new AndroidGmTexture(bitmap);
    return texture;
  }

  @Override
  public GmTexture decodeByteArray(byte[] data, int offset, int length,
      Option opt)
  {
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, null);
    AndroidGmTexture texture = new AndroidGmTexture(bitmap);
    return texture;
  }

  @Override
  public GmTexture decodeStream(InputStream is, Option opt)
  {
    Bitmap bitmap = BitmapFactory.decodeStream(is, null, null);
    AndroidGmTexture texture = new AndroidGmTexture(bitmap);
    return texture;
  }

  @Override
  public GmTexture decodeResource(int id, Option opt)
  {
    // The app object held by GmEnter must be an Activity, because its resources are opened here;
    // any other type makes the cast throw.
    Activity tmpActivity = (Activity) GmEnter.app;
    BitmapFactory.Options tmpOpt = new BitmapFactory.Options();
    // RGB_565 stores 2 bytes per pixel and has no alpha channel. A resource decoded here is
    // therefore opaque and uses half the memory of ARGB_8888: a 100 by 100 image takes 20,000
    // bytes instead of 40,000.
    tmpOpt.inPreferredConfig = Bitmap.Config.RGB_565;
    // inPurgeable lets the system free the pixel memory when memory is low, and inInputShareable
    // lets the bitmap keep a reference to the input instead of a deep copy.
    tmpOpt.inInputShareable = true;
    tmpOpt.inPurgeable = true;
    InputStream is = tmpActivity.getResources().openRawResource(id);
    Bitmap bitmap = BitmapFactory.decodeStream(is, null, tmpOpt);
    AndroidGmTexture texture = new AndroidGmTexture(bitmap);
    // The stream is closed only after decoding; if closing throws, null is returned in place of
    // the decoded texture.
    if (is != null)
      try
      {
        is.close();
      } catch (Exception e)
      {
        texture = null;
      }
    return texture;
  }

  @Override
  public GmTexture decodeFileDescriptor(FileDescriptor fd, Option opt)
  {
    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, null);
    AndroidGmTexture texture = new AndroidGmTexture(bitmap);
    return texture;
  }

  @Override
  public GmTexture createScaledTexture(GmTexture src, int dstWidth,
      int dstHeight, boolean filter)
  {
    AndroidGmTexture tmpTexture = (AndroidGmTexture) src;
    AndroidGmTexture texture;
    // A null source, or one without a bitmap, gives null rather than an empty texture.
    if (tmpTexture != null && tmpTexture.getBitmap() != null)
    {
      Bitmap tmpbit = Bitmap.createScaledBitmap(tmpTexture.getBitmap(),
          dstWidth, dstHeight, filter);
      texture = new AndroidGmTexture(tmpbit);
    } else
    {
      texture = null;
    }
    return texture;
  }

  @Override
  public GmTexture createScaledTexture(GmTexture src, int x, int y,
      int dstWidth, int dstHeight, boolean filter)
  {
    AndroidGmTexture tmpTexture = (AndroidGmTexture) src;
    AndroidGmTexture texture;
    if (tmpTexture != null && tmpTexture.getBitmap() != null)
    {
      int resW = tmpTexture.getBitmap().getWidth();
      int resH = tmpTexture.getBitmap().getHeight();
      // The scale factors map the whole source size to the requested size. For example, a 200 by
      // 100 source with a 100 by 100 target gives sx 0.5 and sy 1.0.
      float sx = (float) dstWidth / (float) resW;
      float sy = (float) dstHeight / (float) resH;
      Matrix m = new Matrix();
      m.setScale(sx, sy);
      // The crop starts at x, y and runs to the source's right and bottom edges, and the scale
      // applies to that cropped region. With x = 50, the 150 pixel wide region from the example
      // above becomes 75 pixels wide.
      Bitmap tmpbit = Bitmap.createBitmap(tmpTexture.getBitmap(), x, y,
          resW - x, resH - y, m, filter);
      texture = new AndroidGmTexture(tmpbit);
    } else
    {
      texture = null;
    }
    return texture;
  }

  @Override
  public GmTexture createTexture(GmTexture src, int x, int y, int width,
      int height)
  {
    AndroidGmTexture tmpTexture = (AndroidGmTexture) src;
    AndroidGmTexture texture;
    if (tmpTexture != null && tmpTexture.getBitmap() != null)
    {
      // width and height give the size of the region cut from x, y, with no scaling.
      Bitmap tmpbit = Bitmap.createBitmap(tmpTexture.getBitmap(), x, y, width,
          height);
      texture = new AndroidGmTexture(tmpbit);
    } else
    {
      texture = null;
    }
    return texture;
  }

  @Override
  public GmTexture createTexture(GmTexture src)
  {
    AndroidGmTexture tmpTexture = (AndroidGmTexture) src;
    // Starts as an empty texture, so a null or empty source gives a texture whose valid() is false
    // instead of null.
    AndroidGmTexture texture = new AndroidGmTexture(null);
    if (tmpTexture != null && tmpTexture.getBitmap() != null)
    {
      // Android may return the source bitmap itself here when it is immutable, so the two textures
      // can share one Bitmap.
      Bitmap tmpbit = Bitmap.createBitmap(tmpTexture.getBitmap());
      texture.setBitmap(tmpbit);
    }
    return texture;
  }

  @Override
  public GmTexture createTexture(int[] colors, int offset, int stride,
      int width, int height)
  {
    // colors is read from offset, with stride entries per row. With width 4 and stride 6, the last
    // two entries of each row are skipped. ARGB_8888 keeps alpha, unlike decodeResource.
    Bitmap bitmap = Bitmap.createBitmap(colors, offset, stride, width, height,
        Bitmap.Config.ARGB_8888);
    AndroidGmTexture texture = new AndroidGmTexture(bitmap);
    return texture;
  }

  /**
   * Returns the source itself when degrees is 0 or memory runs out, and otherwise null when the
   * source has no bitmap.
   */
  @Override
  public GmTexture rotateTexture(GmTexture src, int width, int height,
      int degrees, float px, float py)
  {
    AndroidGmTexture tmpTexture = (AndroidGmTexture) src;
    AndroidGmTexture texture = null;
    if (degrees != 0 && tmpTexture != null && tmpTexture.getBitmap() != null)
    {
      Matrix m = new Matrix();
      // Rotation is about px, py over the region from 0, 0 of the given width and height, with
      // filtering on; Android enlarges the result to fit the rotated bounds.
      m.setRotate(degrees, px, py);
      try
      {
        Bitmap rotatedBit = Bitmap.createBitmap(tmpTexture.getBitmap(), 0, 0,
            width, height, m, true);
        texture = new AndroidGmTexture(rotatedBit);
      } catch (OutOfMemoryError e)
      {
        return src;
      }
    }
    // Running out of memory has already returned src above, so here texture is either the rotated
    // result or null.
    if (degrees != 0)
      src = texture;
    return src;
  }

  @Override
  public GmTexture flipTextureX(GmTexture src, int width, int height)
  {
    AndroidGmTexture tmpTexture = (AndroidGmTexture) src;
    AndroidGmTexture texture = null;
    if (tmpTexture != null && tmpTexture.getBitmap() != null)
    {
      Matrix m = new Matrix();
      // Scaling by -1 mirrors x into the negative range, and translating by width moves it back,
      // so a pixel at x maps to width - x. With width 64, x 0 lands at 64 and x 63 at 1.
      m.setScale(-1, 1);
      m.postTranslate(width, 0);
      try
      {
        Bitmap flipBit = Bitmap.createBitmap(tmpTexture.getBitmap(), 0, 0,
            width, height, m, true);
        texture = new AndroidGmTexture(flipBit);
      } catch (OutOfMemoryError e)
      {
        return src;
      }
    }
    // Unlike rotateTexture there is no shortcut for a no-op: the result is the flipped texture, or
    // null when the source has no bitmap.
    src = texture;
    return src;
  }

}
