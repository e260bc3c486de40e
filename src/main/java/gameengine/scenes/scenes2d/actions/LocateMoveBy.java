/*
 * Moves an actor's viewport position in a straight line from a fixed start point by a fixed
 * offset. The start point is passed in rather than read from the actor. Each act call places the
 * actor at start plus offset times the interpolated alpha once the delay has passed, and at the
 * exact end point once the action is done.
 */
package gameengine.scenes.scenes2d.actions;

import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.AnimationAction;

/**
 * Moves the actor's {@link Actor#setViewportX(float)} and {@link Actor#setViewportY(float)}
 * of an actor by the given amount.
 */
public class LocateMoveBy extends AnimationAction {
	
	private static final ActionResetingPool<LocateMoveBy> pool = new ActionResetingPool<LocateMoveBy>(4, 100) {
		@Override
		protected LocateMoveBy newObject () {
			return new LocateMoveBy();
		}
	};

	protected float startX, startY;
	protected float deltaX, deltaY;
	protected float x, y;
	
	/**
	 * The end point is start plus offset; for example, startX 10 and x 5 give an end x of 15, and
	 * an alpha of 0.5 puts the actor at 10 + 5 * 0.5 = 12.5.
	 */
	public static LocateMoveBy $ (float startX, float startY, float x, float y, float delay, float duration) {
		LocateMoveBy action = pool.obtain();
		action.startX = startX;
		action.startY = startY;
		action.deltaX = x;
		action.deltaY = y;
		action.x = startX + x;
		action.y = startY + y;
		action.delay = delay;
		action.duration = duration;
		action.invDuration = 1f / duration;
		return action;
	}

	@Override
	public void setTarget (Actor actor) {
		this.target = actor;
		taken = 0f;
		done = false;
	}

	@Override
	public void act (float delta) {
		// Alpha is computed on every call, before the done and delay checks.
		float alpha = createInterpolatedAlpha(delta);
		
		// When done, the stored end point is written directly rather than start plus delta times
		// alpha.
		if (done) {
			target.setViewportX(x);
			target.setViewportY(y);
		}
		else if (taken > delay) {
			target.setViewportX(startX + deltaX * alpha);
			target.setViewportY(startY + deltaY * alpha);
		}
	}

	@Override
	public void finish () {
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		// deltaX and deltaY are passed because $ expects the offset, not the end point stored in x
		// and y.
		LocateMoveBy result = $(startX, startY, deltaX, deltaY, delay, duration);
		if (interpolator!=null) {
			result.setInterpolator(interpolator.copy());
		}
		return result;
	}
}
