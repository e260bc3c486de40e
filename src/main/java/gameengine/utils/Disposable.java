package gameengine.utils;

/**
* Interface for objects that need to release resources.
*/
public interface Disposable {
	
	/** Disposes this object and frees its resources. */
	public void dispose();
}
