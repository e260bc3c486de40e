/*
 * Lets a caller hand an implementer a Rectangle through its single setter, setCullingArea.
 */
package gameengine.scenes;

import gameengine.math.Rectangle;

public interface Cullable {
	public void setCullingArea(Rectangle cullingArea);
}
