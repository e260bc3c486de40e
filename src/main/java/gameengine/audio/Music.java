package gameengine.audio;

import gameengine.utils.Disposable;

/**
 * A long piece of audio streamed from a file, one instance per track.
 */
public interface Music extends Disposable
{
	void play();

	void pause();

	void stop();

	boolean isPlaying();

	void setLooping(boolean isLooping);

	/**
	 * volume runs from 0 (silent) to 1 (full).
	 */
	void setVolume(float volume);

	void dispose();
}
