package gameengine.scenes.scenes2d;

/**
 * Base of actions that run over a span of time: after delay seconds they progress for duration
 * seconds, optionally shaped by an interpolator.
 */
public abstract class AnimationAction extends Action {
	/** Seconds the action runs once the delay has passed. */
	protected float duration;
	/** 1 / duration, set by the factories. */
	protected float invDuration;
	/** Seconds since the target was set, the delay included. */
	protected float taken;
	/** Seconds to wait before progressing. */
	protected float delay;
	protected Actor target;
	protected boolean done;
	protected Interpolator interpolator;

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public Actor getTarget() {
		return target;
	}

	public AnimationAction setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	public Interpolator getInterpolator() {
		return interpolator;
	}

	/**
	 * Adds delta to taken and returns the progress from 0 to 1 of the time after the delay. Once
	 * delay + duration has passed it sets done and returns 1; before the delay it returns 0. For
	 * example, delay 0.5 and duration 2 give 0.25 at taken 1.
	 */
	protected float createInterpolatedAlpha(float delta) {
		taken += delta;
		float time = taken - delay;
		if (time <= 0) {
			return 0;
		}
		if (time >= duration) {
			done = true;
			if (interpolator != null) {
				interpolator.finished();
			}
			return 1;
		}
		float alpha = time * invDuration;
		if (interpolator == null) {
			return alpha;
		}
		return interpolator.getInterpolation(alpha);
	}

	/** Restarts the timing, so a repeating parent can run the action again. */
	@Override
	public void reset() {
		super.reset();
		taken = 0;
		done = false;
	}

	/** Notifies the listener; the action is not used afterwards, so its interpolator is dropped. */
	@Override
	public void finish() {
		super.finish();
		interpolator = null;
	}
}
