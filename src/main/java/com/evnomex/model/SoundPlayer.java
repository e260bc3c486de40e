/*
 * Shared audio player: one MediaPlayer plays music from raw resources, and a SoundPool plays short
 * effects looked up by string key. The musicSt and soundSt switches gate all playback.
 * isMusicPrepare records whether the MediaPlayer was started, so pause, resume and stop act only
 * after a start. A static check also reports whether this app's process is in the foreground.
 */
package com.evnomex.model;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.evnomex.vellalin.bltx.R;
import com.evnomex.platform.platformLogin;

import gameengine.utils.ObjectMap;

import java.util.List;

public class SoundPlayer implements MediaPlayer.OnCompletionListener
{
	public static final int MUSIC_BACKGROUND 		= R.raw.bgmusic;
	public static final int MUSIC_FIGHT				= R.raw.fight;
	
	public static final String SAVE_MUSIC_SWITCH     = "musicswitch";
	/**
	 * Created on the first call to instance() and returned on every later call.
	 */
	private  static SoundPlayer soundPlayer = null;
	
	public static boolean isScreenOff = false;
	/**
	 * Taken from platformLogin when the class loads and replaced by init; startMusic and
	 * isAppOnForeground both read it.
	 */
	private static Context context = platformLogin.instance.getApplicationContext();
	                // AudioManager.STREAM_MUSIC
	private SoundPool soundPool = new SoundPool(10, 3, 0);//最多同时播放10个，音频流为music 
	private MediaPlayer music;
	
	private boolean musicSt = false;
	private boolean soundSt = false;
	
	private ObjectMap<String, Integer> soundMap = new ObjectMap<String, Integer>();	
	private boolean isMusicPrepare = false;
	
	public static SoundPlayer instance(){
		if(soundPlayer == null) soundPlayer = new SoundPlayer();
		return soundPlayer;
	}

	public void init(Context cxt){
		context = cxt;
		initMusic();
		initSound();
	}
	
	private static void initMusic(){
	}
	
	/**
	 * Does nothing while music is switched off; otherwise it stops the current track and starts
	 * the new one.
	 */
	public void changeMusic(int music, boolean loop) {
		if(musicSt) {
			StopMusic();
			startMusic(music, loop);
		}
	}
	
	/**
	 * Releases the old player before creating a new one, so only one is held at a time; any
	 * failure is caught and ignored.
	 */
	public void startMusic(int music, boolean loop)	{
		try {
			if(musicSt) {
				if (this.music != null) this.music.release();
				this.music = MediaPlayer.create(context, music);
				this.music.setLooping(loop);
				this.music.start();
				isMusicPrepare = true;
				Log.e("zeno", "music prepare");
			}
		}catch (Exception e) {
		}
	}
	
	public void pauseMusic() {
		try {
			if(isMusicPrepare && music.isPlaying())
				music.pause();
		}catch (Exception e) {
		}
	}
	
	public void ResumeMusic() {
		try {
			if(isMusicPrepare && musicSt && !music.isPlaying())
				music.start();
		}catch (Exception e) {
		}
	}
	
	/**
	 * Stops and releases a player only while it is playing; a paused player stays held and
	 * isMusicPrepare stays true.
	 */
	public void StopMusic() 
	{
		try {
			if(isMusicPrepare && music.isPlaying() ) {
				music.stop();		//停止播放 
				music.release();	//释放资源
				isMusicPrepare = false;
			}
		} catch (Exception e) {
		}		
	}

	public boolean isMusicSt() {
		return musicSt;
	}

	/**
	 * Switching on restarts the background track from the beginning, looping; switching off stops
	 * it.
	 */
	public void setMusicSt(boolean musicSt) {
		this.musicSt = musicSt;
		try {
			if(musicSt)
				startMusic(MUSIC_BACKGROUND, true);
			else 
				StopMusic();
		} catch (Exception e) {
		}
	}
	
	public void initSound() {
	}
	
	public void playSound(String key) {
		if(soundSt) {
			Integer id = soundMap.get(key);
			if(id != null) {
				try {
					// Plays at full left and right volume, priority 1, with no repeat, at normal
					// rate; a key with no id plays nothing.
					soundPool.play(id, 1, 1, 1, 0, 1);
				} catch (Exception e) {
				}
			}
		}
	}
	
	public boolean isSoundSt() {
		return soundSt;
	}
	public void setSoundSt(boolean soundSt) {
		this.soundSt = soundSt;
	}
	
	@Override
	public void onCompletion(MediaPlayer music) {
		Log.e("zeno", "music play completion");
	}
	/**
	 * Returns true when a running process whose name equals this package has foreground
	 * importance; a null process list gives false.
	 */
	public static boolean isAppOnForeground() 
	{
		
		
	      ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
	          .getSystemService(Context.ACTIVITY_SERVICE);
	      String packageName = context.getApplicationContext().getPackageName();

	      List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	          .getRunningAppProcesses();
	      
	      if(appProcesses  == null)
	      {
	    	  return false;
	      }
	      for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(packageName)
	            && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { 
	          return true;
	        }
	      }
	      return false;
	}
}
