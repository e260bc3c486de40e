package gameengine.scenes.scenes2d;

/**
 * Shapes an action's progress over time.
 */
public interface Interpolator {

	/** 
	 * Maps the given progress to an interpolated progress.
	 * @param progress - 0 <= p <= 1
	 */
	public float getInterpolation(float progress);
	
	/** Called when the interpolation is finished. */
	public void finished();

	/** Creates an Interpolator of the same type. */
	public Interpolator copy();
	
}
