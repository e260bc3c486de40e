/*
 * Builds GmTexture objects by decoding paths, descriptors, streams, resources or byte ranges, or
 * from an int colour array, and derives new ones from existing textures by scaling, taking
 * sub-areas, flipping, rotating or copying.
 */
package gameengine.graphics;

import java.io.FileDescriptor;
import java.io.InputStream;

public interface GmTextureFactory
{
	/**
	 * Decode options; as a class nested in an interface it is implicitly static, so it is built
	 * without a factory instance, and by default scaling is off with both factors 0.
	 */
	public class Option
	{
		public boolean mIsScale = false;
		public float mScaleX = 0F;
		public float mScaleY = 0F;
	}

	GmTexture decodeFile(String pathName, Option mOption);

	GmTexture decodeFileDescriptor(FileDescriptor fd, Option mOption);

	GmTexture decodeStream(InputStream isw, Option mOption);

	GmTexture decodeResource(int resid, Option mOption);

	GmTexture decodeByteArray(byte[] byteArray, int offset, int length, Option mOption);

	GmTexture createScaledTexture(GmTexture src, int dstW, int dstH,
			boolean filter);

	GmTexture createScaledTexture(GmTexture src, int x, int y, int width,
			int height, boolean filter);

	GmTexture createTexture(int[] colors, int offset, int stride, int width,
			int height);

	GmTexture createTexture(GmTexture src, int x, int y, int width,
			int height);

	GmTexture flipTextureX(GmTexture src, int viewWidth, int viewHeight);

	GmTexture rotateTexture(GmTexture src, int angle, int viewWidth, int viewHeight, float anchorX, float anchorY);

	GmTexture createTexture(GmTexture src);

}
