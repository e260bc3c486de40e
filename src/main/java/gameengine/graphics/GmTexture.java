/*
 * Disposable pixel image with size, density and per-pixel access; getPixel and setPixel take the
 * row y before the column x.
 */
package gameengine.graphics;

import gameengine.utils.Disposable;

import java.nio.Buffer;

public interface GmTexture extends Disposable
{
	int getWidth();

	int getHeight();

	int getPixel(int y, int x);

	void setPixel(int y, int x, int color);

	boolean hasAlpha();

	boolean valid();

	int getDensity();

	void copyPixelsToBuffer(Buffer buffer);
}
