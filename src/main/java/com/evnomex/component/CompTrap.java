/*
 * Shows a trap on a FrameStage as an image actor named "trap", and can add a second effect actor
 * named "trapstone". setTrapTexture clears the stage and rebuilds the trap image at the current
 * viewport origin, so any earlier effect actor is dropped. The attack, damage, destroy and hide
 * methods do not change pixels directly. They queue engine Actions (frame-by-frame, visibility,
 * remove) on the children, and those Actions play out over time. The damage level is only stored
 * and returned here.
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

public class CompTrap extends FrameStage
{
	//伤害等级
	private int mDamLevel = 0;
	
	public CompTrap(Rectangle rectangle,GmTextureRegion gmTR)
	{
		// The parent group is null. setTrapTexture runs after super so that it reads
		// viewportX/viewportY once the base stage has set them.
		super(null,rectangle);
		
		setTrapTexture(gmTR);
	}
	
	public CompTrap(ActorGroup actorGroup,String name,Rectangle rectangle,GmTextureRegion gmTR)
	{
		super(actorGroup,name,rectangle);
		
		setTrapTexture(gmTR);
	}
	
	public CompTrap(String name,Rectangle rectangle,GmTextureRegion gmTR)
	{
		super(name,rectangle);
		
		setTrapTexture(gmTR);
	}
	
	public void setDamLevel(int dam)
	{
		mDamLevel = dam;
	}
	
	public int getDamLevel()
	{
		return mDamLevel;
	}
	
	/**
	    重写childrenChanged函数
	*/
	@Override
	protected void childrenChanged()
	{
		// The pending scroll offset is folded into the viewport position, and the viewport is then
		// resized to the content size.
		viewportX += scrollX;
		viewportY += scrollY;

		viewportW = contentW;
		viewportH = contentH;

		/**
		    将scroll设置为0
		*/
		scrollX = 0;
		// Resetting scroll keeps the same offset from being added again on the next children
		// change.
		scrollY = 0;
	}
	
	/**
	 设置陷阱纹理
	*/
	public void setTrapTexture(GmTextureRegion gmTR)
	{
		// The new actor goes at the current viewport origin and takes the region's own pixel size.
		float curX = viewportX;
		float curY = viewportY;
		
		int regionW = gmTR.getRegionWidth();
		int regionH = gmTR.getRegionHeight();
		
		// Every child is removed, including a "trapstone" effect actor, so afterwards only the new
		// "trap" image remains.
		clear();
		
		ImageActor ia = new ImageActor(this,gmTR,Scaling.stretch,"trap",new Rectangle(curX,curY,regionW,regionH));
		addActor(ia);
	}
	
	/**
	 陷阱攻击动作
	 gmTex 攻击动画的纹理
	*/
	public void addAttackAction(GmTexture gmTex,float delay,float duartion)
	{
		// With no texture, no action is queued.
		if(gmTex == null)
			return;
		
		ArrayList<GmTextureRegion> regionList = new ArrayList<GmTextureRegion>(); 

		/**
		    分割纹理
		*/
		int regionW = gmTex.getWidth() / 3;
		// The sheet is split into three frames of equal width using integer division. For example,
		// a width of 200 gives 66 px frames at offsets 0, 66 and 132, and the last 2 px are not
		// covered.
		int regionH = gmTex.getHeight();
		int offsetX = 0;

		for(int i = 0; i < 3; i++)
		{
			GmTextureRegion gmTR = new GmTextureRegion(gmTex,offsetX,0,regionW,regionH);

			regionList.add(gmTR);

			offsetX += regionW;
		}

		/**
		    所有孩子都执行逐帧动作
		*/
		for(int i = 0; i < children.size(); i++)
		{
			Actor ac = children.get(i);

			// Each child gets its own Action, but all of them share the same region list.
			Action ac_anim = FrameByFrame.$(delay,duartion,false,regionList);

			ac.action(ac_anim);
		}
	}
	
	/**
	 移除trapstone特效
	*/
	public void removeDamEffect(float delay)
	{
		// Only the effect actor is affected; if it is absent, nothing happens.
		ImageActor trapstone = (ImageActor)findActor("trapstone");
		if(trapstone != null)
		{
			Action ac = Remove.$(delay);
			trapstone.action(ac);
		}
	}
	
	//--------------------------------------------
	//爆破特效
	
	public void addDamageEffect(GmTexture gmTex,float delay,float duartion)
	{
		float curX = viewportX;
		float curY = viewportY;
		
		int regionW = gmTex.getWidth();
		int regionH = gmTex.getHeight();
		
		ArrayList<GmTextureRegion> regionList = new ArrayList<GmTextureRegion>(); 

		// A single frame covers the whole texture.
		GmTextureRegion gmTR = new GmTextureRegion(gmTex,0,0,gmTex.getWidth(),gmTex.getHeight());
		
		regionList.add(gmTR);
		
		//查找trapstone这个actor
		ImageActor trapstone = (ImageActor)findActor("trapstone");
		// The "trapstone" actor is created once, with no initial region, and reused afterwards, so
		// repeated calls do not stack effect actors. The frame action supplies its image.
		if(trapstone == null)
		{
			//如果找不到，则新建一个
			trapstone = new ImageActor(this,null,Scaling.stretch,"trapstone",new Rectangle(curX,curY,regionW,regionH));
			addActor(trapstone);
		}
		
		Action ac = FrameByFrame.$(delay,duartion,false,regionList);

		trapstone.action(ac);
	}
	
	//--------------------------------------------
	//损毁特效
	
	/**
	 损毁特效
	 gmTex 特效纹理
	 delay 延迟
	 duartion 持续时间
	*/
	public void addDestroyed(GmTexture gmTex,float delay,float duartion)
	{
		ArrayList<GmTextureRegion> regionList = new ArrayList<GmTextureRegion>(); 

		// A single full-texture frame is played on every current child, including "trapstone" if
		// it exists.
		GmTextureRegion gmTR = new GmTextureRegion(gmTex,0,0,gmTex.getWidth(),gmTex.getHeight());
		
		regionList.add(gmTR);

		for(int i = 0; i < children.size(); i++)
		{
			Actor gm = children.get(i);
			
			Action ac = FrameByFrame.$(delay,duartion,false,regionList);
				
			gm.action(ac);
		}
		
	}
	
	public void removeDestroyed(float delay)
	{
		for(int i = 0; i < children.size(); i++)
		{
			Actor gm = children.get(i);
			
			// Children are hidden after the delay, not removed, so childrenVisible(true) can show
			// them again.
			Action ac = Visibility.$(delay,false);
				
			gm.action(ac);
		}
	}
	
	/**
	 +trap的减少动画
	*/
	public void addLossPowerAction(float duartion)
	{
		ImageActor cur_image = (ImageActor)findActor("trap");
		
		if(cur_image != null)
		{
			// This scans the trap image's queued actions; iter() resets the cursor and next()
			// returns null at the end.
			PooledLinkedList<Action> list = cur_image.getActions();
			list.iter();

			boolean isExist = false;
			while(true)
			{
				Action ac = list.next();
				if(ac == null)
					break;

				if(ac instanceof Visibility)
				{
					isExist = true;
					break;
				}
			}

			// A hide action is added only if none is queued yet, so repeated calls do not stack
			// them.
			if(!isExist)
			{
				cur_image.action(Visibility.$(duartion,false));
			}
		}
	}
	
	/**
	 设置所有孩子显形/隐形
	*/
	public void childrenVisible(boolean bVisible)
	{
		// Takes effect immediately, unlike the delayed Visibility actions.
		for(int i = 0; i < children.size(); i++)
		{
			Actor gm = children.get(i);
			gm.setVisible(bVisible);
		}
	}
}
