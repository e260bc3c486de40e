/*
 * Moves an actor's viewport position by a relative offset while tolerating other changes to that
 * position. Each act call reads the actor's current position and adds only the part of the offset
 * gained since the last call. For example, with deltaX 10, alpha 0.3 adds 3, then alpha 0.5 adds 5
 * - 3 = 2, and on completion 10 - 5 = 5 more is added.
 */
package gameengine.scenes.scenes2d.actions;

import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.AnimationAction;

/**
 * Moves the actor's {@link Actor#setViewportX(float)} and {@link Actor#setViewportY(float)}
 * for a certain amount.
 */
public class MoveBy extends AnimationAction {

	private static final ActionResetingPool<MoveBy> pool = new ActionResetingPool<MoveBy>(4, 100) {
		@Override
		protected MoveBy newObject () {
			return new MoveBy();
		}
	};

	protected float startX, startY;
	protected float deltaX, deltaY;
	/**
	 * curDeltaX and curDeltaY hold how much of the offset has already been applied.
	 */
	protected float curDeltaX, curDeltaY;
	protected float x, y;

	public static MoveBy $ (float x, float y, float delay, float duration) {
		MoveBy action = pool.obtain();
		action.x = x;
		action.y = y;
		action.deltaX = x;
		action.deltaY = y;
		action.curDeltaX = 0f;
		action.curDeltaY = 0f;
		action.delay = delay;
		action.duration = duration;
		action.invDuration = 1f / duration;
		return action;
	}

	@Override
	public void setTarget (Actor actor) {
		this.target = actor;
		this.startX = target.getViewportX();
		this.startY = target.getViewportY();
		// deltaX and deltaY are taken from x and y, which still hold the offset given to $ until
		// the next lines replace them with the absolute end point.
		deltaX = x;
		deltaY = y;
		curDeltaX = 0f;
		curDeltaY = 0f;
		x = target.getViewportX() + x;
		y = target.getViewportY() + y;
		
		taken = 0f;
		done = false;
	}

	@Override
	public void act (float delta) {
		float alpha = createInterpolatedAlpha(delta);
		// The start point is re-read every call, so only the increment since the last call is
		// added on top of wherever the actor now is.
		startX = target.getViewportX();
		startY = target.getViewportY();
		if (done) {
			// On completion, the part of the offset not yet applied is added.
			target.setViewportX(startX + deltaX-curDeltaX);
			target.setViewportY(startY + deltaY-curDeltaY);
		}
		else if (taken > delay) {
			float tmpDeltaX = deltaX * alpha;
			float tmpDeltaY = deltaY * alpha;
			target.setViewportX(startX + tmpDeltaX-curDeltaX);
			target.setViewportY(startY + tmpDeltaY-curDeltaY);
			curDeltaX = tmpDeltaX;
			curDeltaY = tmpDeltaY;
		}
	}

	/**
	 * Resets the action for reuse.
	 */
	@Override
	public void reset() {
		// Zeroing the applied amounts keeps a reused action from subtracting movement it never
		// made.
		super.reset();
		taken = 0f;
		curDeltaX = 0;
		curDeltaY = 0;
	}

	@Override
	public void finish () {
		super.finish();
		pool.free(this);
	}

	@Override
	public Action copy() {
		// deltaX and deltaY are passed because, after setTarget, x and y hold the absolute end
		// point rather than the offset.
		MoveBy result = $(deltaX, deltaY, delay, duration);
		if (interpolator!=null) {
			result.setInterpolator(interpolator.copy());
		}
		return result;
	}
}
