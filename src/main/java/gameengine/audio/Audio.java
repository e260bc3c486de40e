/*
 * Factory for sounds and music read from file handles, and for sample output devices and recorders
 * set by sampling rate and mono flag.
 */
package gameengine.audio;

import gameengine.files.FileHandle;

public interface Audio
{
	Sound newSound(FileHandle fileHandle);

	Music newMusic(FileHandle fileHandle);

	AudioDevice newAudioDevice(int samplingRate, boolean isMono);

	AudioRecorder newAudioRecoder(int samplingRate, boolean isMono);
}
