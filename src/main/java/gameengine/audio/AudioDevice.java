/*
 * Disposable output device that takes samples as 16-bit shorts or floats, from a span of an array
 * given by offset and count.
 */
package gameengine.audio;

import gameengine.utils.Disposable;

public interface AudioDevice extends Disposable
{
	boolean isMono();

	public void writeSamples(short[] samples, int offset, int numSamples);

	public void writeSamples(float[] samples, int offset, int numSamples);

	public int getLatency();

	public void dispose();
}
