/*
 * Draws one corps sprite on its own stage and animates it in battle. The constructor calls
 * setCoprsTexture, which replaces all children with a single "corps" image at the given start
 * position and keeps a copy of that region as the resting frame. The other methods cut sprite
 * sheets into frames and queue frame animations, moves or hides on every child. The facing flag
 * decides whether sheet columns are read left to right or right to left.
 */
package com.evnomex.component;

import gameengine.graphics.GmTexture;
import gameengine.graphics.GmTextureRegion;
import gameengine.math.Rectangle;
import gameengine.math.Vector2;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.ActorGroup;
import gameengine.scenes.scenes2d.FrameStage;
import gameengine.scenes.scenes2d.actions.FrameByFrame;
import gameengine.scenes.scenes2d.actions.MoveBy;
import gameengine.scenes.scenes2d.actions.Visibility;
import gameengine.scenes.scenes2d.ui.ImageActor;
import gameengine.utils.Scaling;

import java.util.ArrayList;

/**
 * @brief 用于描述部队动画
 */
public class CompCorps extends FrameStage {
	/**
	 * Each count is the number of equal columns its sheet is cut into; addAdvanceAction picks one
	 * by soldier type.
	 */
	public final static int ATTACK_FRAMES = 3; //部队攻击动画帧数
	public final static int ADVANCE_FOOT_FRAMES = 4; //步兵前进动画帧数
	public final static int ADVANCE_CAVALRY_FRAMES = 3; //骑兵前进动画帧数
	public final static int ADVANCE_ARCHER_FRAMES = 4; //弓兵前进动画帧数
	public final static int ADVANCE_CHARIOT_FRAMES = 2; //战车前进动画帧数
	private float mScale = 1.0f; //描述动画缩放级别，最大为1
	
	private GmTextureRegion gmTextureRegion;
	public CompCorps(ActorGroup parent, String name,
			Rectangle proportion, GmTextureRegion corpsTexture, Vector2 startPosition, boolean isLayoutByLeft, int corpsType, float scale) {
		super(parent, name, proportion);
		setCoprsTexture(corpsTexture, startPosition, isLayoutByLeft, corpsType, scale);
	}
	
	/**
	 * Same viewport update as the arrow tower: pending scroll shifts the origin, and the viewport
	 * takes the content size.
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
	
	/*
	 * 添加部队纹理
	 * @param corpsTexture 描述动画部队纹理
	 * @param startPosition	当前部队开始位置
	 * @param isLayoutByLeft 部队朝向
	 * 
	 */
	public void setCoprsTexture(GmTextureRegion corpsTexture, 
			Vector2 startPosition, boolean isLayoutByLeft, int corpsType, float scale){
		// Values above 1 are capped at 1; smaller values are stored as given.
		mScale = scale;
		if(mScale > 1.0f){
			mScale = 1.0f;
		}
		
		// The image is placed at startPosition, not at the viewport origin.
		float x = startPosition.x, y = startPosition.y;
		
		int blockWidth = corpsTexture.getRegionWidth(); 
		int blockHeight = corpsTexture.getRegionHeight();
		this.clear();
		
		String actorName = "corps";
		ImageActor m = new ImageActor(this, corpsTexture, Scaling.stretch, actorName, 
				new Rectangle(x, y, blockWidth, blockHeight));
		this.addActor(m);
		
		// This copy of the still image is appended by addAdvanceAction as the last frame, so a
		// march ends on the resting pose.
		gmTextureRegion = new GmTextureRegion(corpsTexture);
	}
	
	/**
	 * 动画模拟部队被摧毁效果：延迟后将所有子组件设置为不可见
	 * @param delay 启动延迟时间
	 */
	public void removeCorps(float delay){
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
	public void addAttackAction(GmTexture texture, boolean isLayOutByLeft, float delay,
			float duration) {
		if(null == texture)return;
		
		//1.描述每帧的纹理区域
		ArrayList<GmTextureRegion> frameTextureRegions = new ArrayList<GmTextureRegion>();
		// Facing left reads the three columns left to right; otherwise reading starts at the last
		// column and steps left. E.g. a 90 px sheet gives 30 px frames at x 0, 30, 60, or at x 60,
		// 30, 0.
		int width = texture.getWidth()/ATTACK_FRAMES;
		int height = texture.getHeight(); 
		int x = 0, y = 0;
		GmTextureRegion frameTexture;
		if(isLayOutByLeft)
			for(int i = 0; i < ATTACK_FRAMES; i++){
				frameTexture = new GmTextureRegion(texture, x, y, width, height);
				frameTextureRegions.add(frameTexture);
				x += width;
			}
		else{
			x = texture.getWidth() - width;
			for(int i = 0; i < ATTACK_FRAMES; i++){
				frameTexture = new GmTextureRegion(texture, x, y, width, height);
				frameTextureRegions.add(frameTexture);
				x -= width;
			}
		}
		// The first frame is copied onto the end, so the sequence ends where it began: x 0 when
		// facing left, x 60 in the example otherwise.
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
			actor.action(FrameByFrame.$(delay, duration, false, frameTextureRegions));
		}
		
	}
	
	/**
	 * 描述UI组件在战斗的位移效果
	 * @param delay 动画延迟时间
	 * @param duration 动画持续时间
	 * @param curX 攻打动作时X方向的位移
	 * @param curY 攻打动作时Y方向的位移
	 */
	public void addDefenseAction(float delay, float duration, int curX, int curY){
		int childrenCnt = children.size();
		Actor actor;
		for(int i = 0; i < childrenCnt; i++){
			actor = children.get(i);
			// Each child gets two moves. The first goes out by (curX, curY) starting at delay; the
			// second comes back by the negation, starting when the first ends. The net move is
			// zero, and the child is back in place at delay + 2 * duration.
			actor.action(MoveBy.$(curX, curY, delay, duration));
			actor.action(MoveBy.$(-curX, -curY, delay + duration, duration));
		}
	}
	
	/**
	 * 添加丧失战斗效果，目前为空实现
	 * @param duration 动画持续时间
	 */
	public void addLossPowerAction(float duration){
		
	}
	
	/**
	 *添加部队移动的动画
	 * @param type 部队兵种类型，0：步兵，1：骑兵，2：弓兵，3：战车
	 * @param texture 部队动画纹理
	 * @param isLayOutByLeft 部队朝向
	 * @param delay 移动延迟时间，相对于部队建立时间
	 * @param duration 移动动画持续时间
	 * @param moveX 描述X轴移动距离 
	 * @param actNumber 动作重复次数
	 */
	public void addAdvanceAction(int type, GmTexture texture, boolean isLayOutByLeft, float delay,
			float duration, float moveX, int actNumber) {
		
		if(null == texture)return;

		int advanceFrames = 0; //部队帧数
		// The type picks the frame count: 0 uses 4, 1 uses 3, 2 uses 4, 3 uses 2.
		if(type == 0) 
			advanceFrames = ADVANCE_FOOT_FRAMES;
		else if(2 == type)
				advanceFrames = ADVANCE_ARCHER_FRAMES;
		else if(1 == type)
			advanceFrames = ADVANCE_CAVALRY_FRAMES;
		else if(3 == type)
			advanceFrames = ADVANCE_CHARIOT_FRAMES;
		//1.描述每帧的纹理区域
		ArrayList<GmTextureRegion> frameTextureRegions = new ArrayList<GmTextureRegion>();
		int width = texture.getWidth()/advanceFrames;
		int height = texture.getHeight(); 
		int x = 0, y = 0;
		GmTextureRegion frameTexture;
		// The frame strip is repeated actNumber times, and each pass resets x to the starting
		// column for the facing.
		for(int i = 0; i < actNumber; i++){
				if(isLayOutByLeft){
					x = 0;
					for(int j = 0; j < advanceFrames; j++){
						frameTexture = new GmTextureRegion(texture, x, y, width, height);
						frameTextureRegions.add(frameTexture);
						x += width;
					}
				}else{
					x = texture.getWidth() - width;
					for(int j = 0; j < advanceFrames; j++){
						frameTexture = new GmTextureRegion(texture, x, y, width, height);
						frameTextureRegions.add(frameTexture);
						x -= width;
					}
				}
		}

		//2.为所有子组件添加逐帧动画和移动动作
		int childrenCnt = children.size();
		Actor actor;
		// The resting frame is appended once after all passes, so the list holds advanceFrames *
		// actNumber + 1 regions.
		frameTextureRegions.add(gmTextureRegion);
		
		for(int i = 0; i < childrenCnt; i++){
			actor = children.get(i);
			// Per-frame time is duration divided by the list size, so the frames span the same
			// time as the move. E.g. cavalry with actNumber 2 gives 3 * 2 + 1 = 7 frames, and a
			// duration of 1.4 gives 0.2 s each while the child moves moveX along x only.
			actor.action(FrameByFrame.$(delay, duration/frameTextureRegions.size(), false, frameTextureRegions));
			actor.action(MoveBy.$(moveX, 0, delay, duration));
		}
	}
	
	
	/**
	 * 控制所有子组件的可见性
	 * @param visible
	 */
	public void childrenVisible(boolean visible){
		int childrenCnt = children.size();
		Actor actor;
		for(int i = 0; i < childrenCnt; i++){
			// Takes effect at once, without queueing an action.
			actor = children.get(i);
			actor.setVisible(visible);
		}
	}
}
