package android.widget;

/**
 * this is listener to check view, if completed to load and draw.
 *
 */
public interface ViewDrawedListener {
	/**
	 * Returns true once the view has finished loading and drawing.
	 */
	public abstract boolean DrawComplete(); 
}
