/*
 * Moves an actor's viewport position from a given start point to a given end point. $ stores both
 * points and their difference. Each act call places the actor at start plus difference times the
 * interpolated alpha once the delay has passed, and at the exact end point once done. finish
 * returns the instance to the shared pool.
 */
package gameengine.scenes.scenes2d.actions;

import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.AnimationAction;

/**
 * Moves the actor's {@link Actor#setViewportX(float)} and {@link Actor#setViewportY(float)}
 * to a certain position.
 */
public class LocateMoveTo extends AnimationAction {

	protected float startX, startY;
	protected float deltaX, deltaY;
	protected float x, y;
	private static final ActionResetingPool<LocateMoveTo> pool = new ActionResetingPool<LocateMoveTo>(4, 100) {
		@Override
		protected LocateMoveTo newObject () {
			return new LocateMoveTo();
		}
	};

	/**
	 * The offset is derived as end minus start; for example, startX 10 and x 30 give deltaX 20, so
	 * an alpha of 0.25 places the actor at x 15.
	 */
	public static LocateMoveTo $ (float startX, float startY, float x, float y, float delay, float duration) {
		LocateMoveTo action = pool.obtain();
		action.x = x;
		action.y = y;
		action.startX = startX;
		action.startY = startY;
		action.deltaX = x - startX;
		action.deltaY = y - startY;
		action.duration = duration;
		action.invDuration = 1f / duration;
		action.delay = delay;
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
		float alpha = createInterpolatedAlpha(delta);
		// Writing x and y directly when done lands the actor exactly on the target point.
		if (done) {
			target.setViewportX(x);
			target.setViewportY(y);
		} else if (taken > delay) {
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
		// x and y are passed because $ here expects the end point, unlike LocateMoveBy.
		LocateMoveTo result = $(startX, startY, x, y, delay, duration);
		if (interpolator != null) {
			result.setInterpolator(interpolator.copy());
		}
		return result;
	}
}
