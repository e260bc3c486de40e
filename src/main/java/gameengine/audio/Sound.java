/*
 * Disposable sound whose play and loop calls return a long id; stop(long) and the per-sound
 * setters take a long soundId to address one playing sound.
 */
package gameengine.audio;

import gameengine.utils.Disposable;

public interface Sound extends Disposable
{
	long play(float volume);

	long play();

	long loop(float volume);

	long loop();

	void stop();

	void stop(long soundId);

	void setPitch(long soundId, float pitch);

	void setVolume(long soundId, float volume);

	void setPan(long soundId, float pan, float volume);

	void setLooping(long soundId, boolean looping);

	void dispose();
}
