/*
 * Animates an actor by swapping texture frames over time. The $ factories take a pooled instance
 * and set its timing, frames and looping, and setTarget rewinds it. Once the delay has passed,
 * each act call works out the current frame from the elapsed time and hands it to the target.
 * finish returns the instance to the shared pool.
 */
package gameengine.scenes.scenes2d.actions;

import gameengine.graphics.GmTextureRegion;
import gameengine.scenes.scenes2d.Action;
import gameengine.scenes.scenes2d.Actor;
import gameengine.scenes.scenes2d.AnimationAction;

import java.util.List;

/**
 * Applies a list of animation frames.
 */
public class FrameByFrame extends AnimationAction {

	/**
	 * Shared pool that the $ factories draw from and finish returns to; newObject only builds a
	 * blank instance, so every setting must come from $.
	 */
	private static final ActionResetingPool<FrameByFrame> pool = new ActionResetingPool<FrameByFrame>(4, 100) {
		@Override
		protected FrameByFrame newObject () {
			return new FrameByFrame();
		}
	};

	private GmTextureRegion[] keyFrames;
	private boolean looping = true;

	public static FrameByFrame $ (float delay, float duration, boolean looping, List<GmTextureRegion> frames) {
		FrameByFrame action = pool.obtain();
		action.duration = duration;
		// Caches the reciprocal of duration; a zero duration gives infinity here rather than an
		// exception.
		action.invDuration = 1f / duration;
		action.delay = delay;

		action.setKeyFrames(frames);
		action.setLooping(looping);
		return action;
	}

	public static FrameByFrame $ (float delay, float duration, boolean looping, GmTextureRegion...frames) {
		FrameByFrame action = pool.obtain();
		action.duration = duration;
		action.invDuration = 1f / duration;
		action.delay = delay;

		action.setKeyFrames(frames);
		action.setLooping(looping);
		return action;
	}
	
	public void setLooping (boolean looping) {
		this.looping = looping;
	}

	public boolean getLooping() {
		return looping;
	}
	
	/**
	 * Copies the list into a fresh array, so later edits to the list do not change the frames.
	 */
	public void setKeyFrames (List<GmTextureRegion> frames) {
		keyFrames = new GmTextureRegion[frames.size()];
		for (int i=0, n = frames.size(); i<n; i++) {
			keyFrames[i] = frames.get(i);
		}
	}

	public void setKeyFrames (GmTextureRegion...frames) {
		// Keeps the caller's array itself, so later writes to that array change which frames are
		// shown.
		keyFrames = frames;
	}

	/**
	 * duration is used as the time per frame; for example, delay 0.5, duration 0.1 and taken 0.85
	 * give frame (0.35/0.1) = 3. With three frames, looping wraps that to 3 % 3 = 0, while
	 * non-looping clamps it to frame 2 and sets done because 3 > 2.
	 */
	public GmTextureRegion getKeyFrame () {
		int frameNumber = (int)((taken - delay) / duration);
		if (!looping) {
			if (frameNumber > keyFrames.length-1) {
				done = true;
			}
			frameNumber = Math.min(keyFrames.length-1, frameNumber);
		} else {
			frameNumber = frameNumber % keyFrames.length;
		}
		return keyFrames[frameNumber];
	}

	@Override
	public void setTarget (Actor actor) {
		this.target = actor;
		taken = 0;
		done = false;
	}

	@Override
	public void act (float delta) {
		taken += delta;
		// Strictly greater, so nothing is shown while taken is at or below delay.
		if (taken > delay) {
			GmTextureRegion frame = getKeyFrame();
			target.setKeyFrame(frame);
		}
	}

	@Override
	public void finish () {
		super.finish();
		// After this the instance may be handed out again by $, so the caller must not keep using
		// it.
		pool.free(this);
	}

	@Override
	public Action copy() {
		// Gives the copy its own interpolator copy so the two actions never share one.
		FrameByFrame result = $(delay, duration, looping, keyFrames);
		if (interpolator!=null) {
			result.setInterpolator(interpolator.copy());
		}
		return result;
	}
}
