package gameengine.audio;

import gameengine.utils.Disposable;

public interface AudioRecorder extends Disposable
{
	/** Attempts to read numSamples samples into the array at offset. */
	void read(short[] samples, int offset, int numSamples);

	/**
	 * Redeclared from Disposable; call it once recording is no longer needed.
	 */
	void dispose();
}
