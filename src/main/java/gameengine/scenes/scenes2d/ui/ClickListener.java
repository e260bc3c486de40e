package gameengine.scenes.scenes2d.ui;

import gameengine.scenes.scenes2d.Actor;

/**
 * Single-method callback; the clicked Actor is passed back as the argument.
 */
public interface ClickListener{
	/**
	 * Called by Actor when click event is dispatched
	 * @param actor
	 */
	public void click(Actor actor);
}
