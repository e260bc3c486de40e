/*
 * Draws one arrow-tower image on its own stage and plays battle effects on it. Every constructor
 * calls setArrowtowerTexture, which replaces all children with one image actor named "arrowtower"
 * at the viewport origin. The other methods queue engine actions on the children: frame
 * animations, delayed hides or removal. Some of them work on a separate "atfire" flame actor,
 * which addDamageEffect creates and removeDamEffect removes. mDamLevel is only stored and
 * returned.
 */
package com.evnomex.component;

import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.ActorGroup;
import gameengine.scenes.scenes2d.FrameStage;
import gameengine.scenes.scenes2d.actions.FrameByFrame;
import gameengine.scenes.scenes2d.actions.Remove;
import gameengine.scenes.scenes2d.actions.Visibility;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.utils.PooledLinkedList;
import gameengine.utils.Scaling;

import java.util.ArrayList;

public class CompArrowtower extends FrameStage {
	public int mDamLevel = 0; //箭塔损伤级别
	
	public CompArrowtower(Rectangle proportion, GmTextureRegion arrowtowerTexture){
		super(null, proportion);
		setArrowtowerTexture(arrowtowerTexture);
	}
	
	public CompArrowtower(ActorGroup parent, String name,
			Rectangle proportion, GmTextureRegion arrowtowerTexture) {
		super(parent, name, proportion);
		setArrowtowerTexture(arrowtowerTexture);
	}

	public CompArrowtower(String name, Rectangle proportion, GmTextureRegion arrowtowerTexture) {
		super(name, proportion);
		setArrowtowerTexture(arrowtowerTexture);
	}

	
	public void setDamLevel(int damLevel){
		mDamLevel = damLevel;
	}
	
	public int getDamLevel(){
		return mDamLevel;
	}
	
	/**
	 * Folds any pending scroll into the viewport origin and sizes the viewport to the content,
	 * leaving scroll at zero. E.g. viewportX 10 with scrollX 5 becomes 15, and scrollX becomes 0.
	 */
	@Override
	protected void childrenChanged(){
		viewportX += scrollX;
		viewportY += scrollY;
		viewportW = contentW;
		viewportH = contentH;
		
		scrollX = 0;
		scrollY = 0;
	}
	
	/**
	 * 	设置箭塔纹理，清除原有子组件后重新添加箭塔
	 * @param texture 箭塔纹理
	 */
	public void setArrowtowerTexture(GmTextureRegion texture){
		// The position is read before clear(), so the new image sits at the current viewport
		// origin and matches the region size, e.g. a 64x96 region gives a 64x96 actor.
		float x = viewportX, y = viewportY;
		int blockWidth = texture.getRegionWidth(); 
		int blockHeight = texture.getRegionHeight();
		// Drops every child, including any "atfire" flame actor, so calling this again also resets
		// the effects.
		this.clear();
		String actorName = "arrowtower";
		ImageActor m = (ImageActor)this.findActor(actorName);
		m = new ImageActor(this, texture, Scaling.stretch, actorName, 
				new Rectangle(x, y, blockWidth, blockHeight));
		this.addActor(m);
	}
	
	/**
	 * 动画模拟箭塔被摧毁效果：延迟后将所有子组件设置为不可见
	 * @param delay 启动延迟时间
	 */
	public void removeDestroyed(float delay){
		// The hide is queued as a delayed action, so the children stay visible until delay seconds
		// pass.
		int childrenCnt = children.size();
		Actor actor;
		for(int i = 0; i < childrenCnt; i++){
			actor = children.get(i);
			actor.action(Visibility.$(delay, false));
		}
		
	}
	
	/**
	 * 逐帧动画描述攻击效果
	 * @param texture	动画纹理
	 * @param delay 	动画延迟时间
	 * @param duration	每帧动画持续时间，单位：秒
	 */
	public void addAttackAction(GmTexture texture, float delay,
			float duration) {
		if(null == texture)return;
		
		//1.描述每帧的纹理区域
		ArrayList<GmTextureRegion> frameTextureRegions = new ArrayList<GmTextureRegion>();
		// The sheet is split into three equal columns, and integer division drops any remainder: a
		// 100 px wide sheet gives 33 px frames at x 0, 33 and 66.
		int width = texture.getWidth()/3;
		int height = texture.getHeight(); 
		int x = 0, y = 0;
		GmTextureRegion frameTexture;
		for(int i = 0; i < 3; i++){
			frameTexture = new GmTextureRegion(texture, x, y, width, height);
			frameTextureRegions.add(frameTexture);
			x += width;
		}
		// A copy of the first frame is appended so the animation ends back on the first image,
		// four frames in all.
		if(!frameTextureRegions.isEmpty()){
			GmTextureRegion lastTexture = frameTextureRegions.get(0);
			frameTexture = new GmTextureRegion(lastTexture);
			frameTextureRegions.add(frameTexture);
		}
			
		//2.为所有子组件添加逐帧动画
		int childrenCnt = children.size();
		Actor actor;
		for(int i = 0; i < childrenCnt; i++){
			actor = children.get(i);
			// Every child receives the same region list.
			actor.action(FrameByFrame.$(delay, duration, false, frameTextureRegions));
		}
		
	}
	
	/**
	 * 移除箭塔损坏效果
	 * @param delay	损坏动画延迟时间
	 */
	public void removeDamEffect(float delay){
		ImageActor atFiretower = (ImageActor)findActor("atfire");
		if(atFiretower != null)
			atFiretower.action(Remove.$(delay));
	}
	
	/**
	 * 添加箭塔损坏后的火势效果
	 * @param texture 动画纹理
	 * @param actNumber 动作数
	 * @param aniNumberPerAct 每个动作的动画数
	 * @param delay 动画延迟时间
	 * @param duration 每帧动画的时间
	 */
	public void addDamageEffect(GmTexture texture, int actNumber, int aniNumberPerAct, 
			float delay, float duration){
		// Cells are read row by row: actNumber rows of aniNumberPerAct columns. E.g. a 120x80
		// sheet with 2 acts of 4 frames gives 30x40 cells, 8 regions from (0,0) to (90,40). A zero
		// count leaves that dimension at 0, and the loop over it runs no times.
		int width = 0, height = 0, x = 0, y = 0;
		float startX = viewportX;
		float startY = viewportY;
		ArrayList<GmTextureRegion> textureRegions = new ArrayList<GmTextureRegion>();
		GmTextureRegion firstReg;
		if(0 != aniNumberPerAct)
			width = texture.getWidth()/aniNumberPerAct ;
		if(0 != actNumber)
			height = texture.getHeight()/actNumber;
		for(int i = 0; i < actNumber; i++){
			x = 0;//动作动画初始的X坐标
			for(int j = 0; j < aniNumberPerAct; j++){
				firstReg = new GmTextureRegion(texture, x, y, width, height);//从纹理中获取动画覆盖纹理区域
				textureRegions.add(firstReg);
				x += width;//下次取得区域X坐标
			}
			y += height;//下次取得区域Y坐标
		}
		String actorName = "atfire";
		// The flame actor is created once, with no texture, at the viewport origin and with the
		// cell size; later calls reuse it and queue another animation on it.
		ImageActor atFireActor = (ImageActor)findActor(actorName);
		
		if(null == atFireActor){//添加箭塔火焰效果
			atFireActor = new ImageActor(this, null, Scaling.stretch, 
					actorName, new Rectangle(startX, startY, width, height));
			addActor(atFireActor);
		}
		// Passes true where the attack and destroyed animations pass false.
		atFireActor.action(FrameByFrame.$(delay, duration, true, textureRegions));
	}
	
	public void addDestroyed(GmTexture texture, float delay, float duration){
		ArrayList<GmTextureRegion> destroyedTextures = new ArrayList<GmTextureRegion>();
		// A single frame covering the whole texture, played on every child.
		GmTextureRegion region = new GmTextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
		destroyedTextures.add(region);
		
		int childrenCnt = children.size();
		Actor actor;
		for(int i = 0; i < childrenCnt; i++){
			actor = children.get(i);
			actor.action(FrameByFrame.$(delay, duration, false, destroyedTextures));
		}
		
	}
	
	/**
	 *添加箭塔丧失战斗力效果：若箭塔尚无可见性动作，则延迟后将其隐藏
	 * 
	 * @param duration 隐藏前的延迟时间
	 */
	public void addLossPowerAction(float duration){
		// Only the tower image is checked here; the flame actor is left alone.
		String arrowtowerActorName = "arrowtower";
		ImageActor m = (ImageActor)this.findActor(arrowtowerActorName);
		if(null != m){//存在箭塔
			// Walks the tower's queued actions until next() returns null. If a Visibility action
			// is already queued, for example by removeDestroyed, no second hide is added, so
			// repeated calls do not stack.
			PooledLinkedList<Action> actions = m.getActions();
			actions.iter();
			Action action;
			boolean isAddVisible;
			while(true){//检查是否已存在可见性动作
				isAddVisible = false;
				action = actions.next();//遍历到尽头
				if(null == action) break;
				if(action instanceof Visibility){
					isAddVisible = true;
					break;
				}
			}
			if(!isAddVisible)
				m.action(Visibility.$(duration, false));
		}
	}
	
	/**
	 * 控制所有子组件的可见性
	 * @param visible
	 */
	public void childrenVisible(boolean visible){
		// Takes effect at once, unlike the queued Visibility actions.
		int childrenCnt = children.size();
		Actor actor;
		for(int i = 0; i < childrenCnt; i++){
			actor = children.get(i);
			actor.setVisible(visible);
		}
	}
}
