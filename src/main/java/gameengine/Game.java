/*
 * Runs one Screen at a time and forwards each lifecycle callback to it, doing nothing when no
 * screen is set. startScreen saves a root screen on a stack before switching, and finishScreen
 * disposes the current screen and returns to the last saved one.
 */
package gameengine;

import java.util.ArrayList;

public abstract class Game implements ApplicationListener {
	protected Screen  mCurScreen;
	protected ArrayList<Screen>		 mScreenStack = new ArrayList<Screen>();
	
	
	@Override
	public void dispose () {
		if (mCurScreen != null) mCurScreen.hide();
	}

	@Override
	public void pause () {
		if (mCurScreen != null) mCurScreen.pause();
	}

	@Override
	public void resume () {
		if (mCurScreen != null) mCurScreen.resume();
	}

	@Override
	public void render () {
		if (mCurScreen != null) mCurScreen.render(GmEnter.graphics.getDeltaTime());
	}

	@Override
	public void resize (int width, int height) {
		if (mCurScreen != null) mCurScreen.resize(width, height);
	}

	public void setScreen (Screen screen) {
		if (mCurScreen != null) mCurScreen.hide();
		mCurScreen = screen;
		// show runs before resize, so the new screen is set up before it receives the current
		// graphics width and height.
		screen.show();
		screen.resize(GmEnter.graphics.getWidth(), GmEnter.graphics.getHeight());
	}
	
	//在rootScreen中启动某一级界面，某一级页面释放后，回退到rootScreen
	public void startScreen (Screen rootScreen,Screen showScreen) {
		mScreenStack.add(rootScreen);
		setScreen(showScreen);
	}
	public  void finishScreen(){
		if( mScreenStack.size()>0 ){
			mCurScreen.dispose();
			Screen screen = mScreenStack.remove(mScreenStack.size()-1);
			setScreen(screen);
		}else{
			mCurScreen.dispose();
		}
		
	}

	/** 返回当前显示的屏幕界面 */
	public Screen getScreen () {
		return mCurScreen;
	}
	
	/**
	 * Out-of-range positions, such as -1 or the stack size, return the current screen instead of
	 * throwing.
	 */
	public Screen getScreen(int pos){
		if( pos < 0 || pos>=mScreenStack.size() ){
			return mCurScreen;
		}
		return mScreenStack.get(pos);
	}
}
