package gameengine.scenes.scenes2d.ui;

import gameengine.math.Rectangle;

/**
 * Cullable is a interface that will be used for those Actor so complex that their mana
 * to draw out can be reduced.It's usually used by some Actor whick use Vecter to draw out
 * and which can be optimized by CullingArea.
 *
 */
public interface Cullable {
	/**
	 * Implementers receive the visible region so drawing outside it can be skipped.
	 */
	public void setCullingArea(Rectangle cullingArea);
}
