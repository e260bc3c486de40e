/*
 * Acts as the single game object: it picks the first screen from a start id and forwards input to
 * the current screen. Callers set the start id and any arguments (setArg, setBundle, setIsForward)
 * before create() runs. create() then builds one of five screens: 100 city, 102 battle, 103 union
 * map, 104 union battle, 105 transcript map. It either hands the screen to startScreen from the
 * current screen or installs it with setScreen, and registers this object as the input processor.
 */
package com.evnomex;

import android.os.Bundle;

import com.evnomex.gamescreen.BattleScreen;
import com.evnomex.gamescreen.CityScreen;
import com.evnomex.gamescreen.TranscriptMapScreen;
import com.evnomex.gamescreen.UnionBattleScreen;
import com.evnomex.gamescreen.UnionMapScreen;

import gameengine.Game;
import gameengine.GmEnter;
import gameengine.input.InputProcessor;

public class MainGame extends Game implements InputProcessor
{
	// 主游戏设计为单例
	private static MainGame mMainGame;

	/**
	 * The default of 100 opens the city screen unless setStartScreenId is called first.
	 */
	private int mStartSreenId = 100;
	/**
	 * Report id, used by the 102 and 104 screens.
	 */
	private long mArg1 = 0;
	/**
	 * Used only by the 102 battle screen.
	 */
	private int mArg2 = 0;
	/**
	 * Passed only to the 105 transcript screen. It starts as an empty Bundle.
	 */
	private Bundle mBundle = new Bundle();
	/**
	 * Passed to the 102 battle screen's LoadAsset.
	 */
	private boolean mIsForward = false;
	
	/**
	 * Private, so only instance() creates the object.
	 */
	private MainGame(){}
	public static MainGame instance() 
	{
		if( mMainGame == null )
		{
			mMainGame = new MainGame();
		}

		return mMainGame;
	}
	

	// 清理主游戏对象
	public void clearMainGame()
	{
		// Drops the static reference, so the next instance() builds a new game with default
		// fields: start id 100, zero args and an empty bundle.
		mMainGame = null;
	}
	
	@Override
	public void create()
	{
		// Any start id other than the five handled here leaves the screen and the input processor
		// unchanged.
		if( mStartSreenId == 100 )
		{
			CityScreen _city_screen = new CityScreen();
			_city_screen.initialize();
			// When a screen is already current, it is passed to startScreen with the new one.
			// Otherwise the new screen is installed directly.
			if( mCurScreen != null )
				startScreen( mCurScreen, _city_screen );
			else
				setScreen(_city_screen);
			
			// Registering this object makes the key and touch methods below forward to whatever
			// screen is current.
			GmEnter.input.setInputProcessor(this);
		}
		else if( mStartSreenId == 102 )
		{
			BattleScreen _battle_screen = new BattleScreen();
			_battle_screen.setReportId(mArg1);
			_battle_screen.setArg2(mArg2);
			// The report id and arg2 are set before LoadAsset, which also receives the report id
			// and the forward flag.
			_battle_screen.LoadAsset(mArg1,mIsForward);
			if( mCurScreen != null )
				startScreen( mCurScreen, _battle_screen );
			else
				setScreen(_battle_screen);
			
			GmEnter.input.setInputProcessor(this);
		}
		else if( mStartSreenId == 104 )
		{
			UnionBattleScreen _battle_screen = new UnionBattleScreen();
			_battle_screen.setReportId(mArg1);
			_battle_screen.LoadAsset();
			if( mCurScreen != null )
				startScreen( mCurScreen, _battle_screen );
			else
				setScreen(_battle_screen);
			
			GmEnter.input.setInputProcessor(this);
		}
		else if( mStartSreenId == 103 )
		{
			UnionMapScreen _union_screen = new UnionMapScreen();
			_union_screen.LoadAsset();
			if( mCurScreen != null )
				startScreen( mCurScreen, _union_screen );
			else
				setScreen(_union_screen);
			
			GmEnter.input.setInputProcessor(this);
		}
		else if( mStartSreenId == 105 ){
			TranscriptMapScreen _transcript_screen = new TranscriptMapScreen();
			// The bundle is set before LoadAsset so that loading can use it.
			_transcript_screen.setBundle(mBundle);
			
			_transcript_screen.LoadAsset();
			if( mCurScreen != null )
				startScreen( mCurScreen, _transcript_screen );
			else
				setScreen(_transcript_screen);
			
			GmEnter.input.setInputProcessor(this);
		}
	}
	
	public void setStartScreenId( int _start_screen_id )
	{
		mStartSreenId = _start_screen_id;
	}
	
	public void render()
	{
		super.render();
	}
	
	public void setArg(long arg1,int arg2){
		mArg1 = arg1;
		mArg2 = arg2;
	}
	
	public void setBundle(Bundle bundle){
		mBundle = bundle;
	}
	
	public void setIsForward(boolean bool){
		mIsForward = bool;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		if( mCurScreen != null )
			mCurScreen.keyDown(keycode);
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if( mCurScreen != null )
			return mCurScreen.keyUp(keycode);
		else
		    return false;
	}

	@Override
	public boolean keyTyped(char character) {

		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if( mCurScreen != null )
			return mCurScreen.touchDown(x,y,pointer,button);
		else
		    return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if( mCurScreen != null )
			return mCurScreen.touchUp(x,y,pointer,button);
		else
		    return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if( mCurScreen != null )
			return mCurScreen.touchDragged(x,y,pointer);
		else
		    return false;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {

		return false;
	}
	

	
}
