/*
 * Sets an actor's visibility once after a wait and then reports completion through the
 * action-completed listener.
 */
package gameengine.scenes.scenes2d.actions;

import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;

/**
 * Modifies visibility to a target.
 */
public class Visibility extends Action {

	private static final ActionResetingPool<Visibility> pool = new ActionResetingPool<Visibility>(4, 100) {
		@Override
		protected Visibility newObject () {
			return new Visibility();
		}
	};

	protected Actor target;

	protected float duration;
	protected float taken;

	protected boolean visible = false;
	protected boolean done;

	public static Visibility $ (float duration, boolean visible) {
		Visibility action = pool.obtain();
		// Clears any actor left over from a previous use of this pooled instance until setTarget
		// assigns a new one.
		action.target = null;
		action.duration = duration;
		action.visible = visible;
		return action;
	}

	public void setTarget (Actor actor) {
		this.target = actor;
		taken = 0;
		done = false;
	}

	public void act (float delta) {
		taken += delta;
		// Waits until taken is strictly greater than duration, then applies visibility once; the
		// done flag keeps later calls from repeating it or calling the listener again.
		if (!done && taken > duration) {
			target.setVisible(visible);
			done = true;
			callActionCompletedListener();
		}
	}

	public void reset() {
		super.reset();
		// Clearing taken and done lets the instance wait and apply the change again.
		taken = 0;
		done = false;
	}

	public boolean isDone () {
		return done;
	}

    public Action copy() {
        return $(duration, visible);
    }

    public Actor getTarget () {
        return target;
    }
}
