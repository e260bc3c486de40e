/*
 * Sets an actor's text once after a wait, then reports completion through the action-completed
 * listener.
 */
package gameengine.scenes.scenes2d.actions;

import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;

/**
 * Sets text to a label
 */
public class ModifyText extends Action {

	private static final ActionResetingPool<ModifyText> pool = new ActionResetingPool<ModifyText>(4, 100) {
		@Override
		protected ModifyText newObject () {
			return new ModifyText();
		}
	};

	protected Actor target;

	protected float duration;
	protected float taken;

	protected String mText;

	protected boolean done;

	/**
	 * duration works as a wait: the text is applied on the first act call after more than this
	 * much time has passed.
	 */
	public static ModifyText $ (String text, float duration) {
		ModifyText action = pool.obtain();
		action.mText = text;
		action.duration = duration;
		return action;
	}

	public void setTarget (Actor actor) {
		this.target = actor;
		taken = 0;
		done = false;
	}

	public void act (float delta) {
		taken += delta;
		// The done flag makes the text get set and the listener get called only once, however
		// often act runs afterwards.
		if (!done && taken > duration) {
			target.setText(mText);
			done = true;
			callActionCompletedListener();
		}
	}


	public boolean isDone () {
		return done;
	}

	/**
	 * Clearing taken and done lets the same instance wait and apply its text again.
	 */
	public void reset () {
		super.reset();
		taken = 0;
		done = false;
	}

	public Action copy() {
		return $(mText, duration);
	}

	public Actor getTarget () {
		return target;
	}
}
