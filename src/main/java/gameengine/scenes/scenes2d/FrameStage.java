/*
 * Grows its content bounds as actors are added: each add method first widens the stored scroll
 * offset and content size to cover the new actor's viewport box, then adds the actor as ActorGroup
 * does.
 */
package gameengine.scenes.scenes2d;

import gameengine.math.Rectangle;

public class FrameStage extends ActorGroup {

	public FrameStage(Rectangle rect) {
		this(null, rect);
	}
	
	public FrameStage(String name, Rectangle rect) {
		super(name, rect);
	}
	
	public FrameStage(ActorGroup parent, String name, Rectangle rect) {
		super(parent, name, rect);
	}
	
	public void addActor(Actor actor) {
		compareContentSize(actor.getViewportX(), actor.getViewportY(), 
				actor.getViewportWidth(), actor.getViewportHeight());
		super.addActor(actor);
	}

	public void addActorAt(int index, Actor actor) {
		compareContentSize(actor.getViewportX(), actor.getViewportY(), 
				actor.getViewportWidth(), actor.getViewportHeight());
		super.addActorAt(index, actor);
	}

	public void addActorBefore(Actor actorBefore, Actor actor) {
		compareContentSize(actor.getViewportX(), actor.getViewportY(), 
				actor.getViewportWidth(), actor.getViewportHeight());
		super.addActorBefore(actorBefore, actor);
	}

	public void addActorAfter(Actor actorAfter, Actor actor) {
		compareContentSize(actor.getViewportX(), actor.getViewportY(), 
				actor.getViewportWidth(), actor.getViewportHeight());
		super.addActorAfter(actorAfter, actor);
	}
	
	/**
	 * Joins the current content box, whose origin is viewport plus scroll and whose size is
	 * contentW by contentH, with the given box. With viewportX 0, scrollX 0 and contentW 100, an
	 * actor at x -20 with width 50 gives scrollX -20 and contentW 120.
	 */
	protected void compareContentSize(float x, float y, float width, float height) {
		float tmpX, tmpY, tmpRight, tmpBottom;
		tmpX = scrollX + viewportX;
		tmpY = scrollY + viewportY;
		tmpRight = Math.max(x + width, contentW + tmpX);
		tmpBottom = Math.max(y + height, contentH + tmpY);
		tmpX = Math.min(x, tmpX);
		tmpY = Math.min(y, tmpY);
		contentW = tmpRight - tmpX;
		contentH = tmpBottom - tmpY;
		scrollX = tmpX - viewportX;
		scrollY = tmpY - viewportY;
	}
	
}
