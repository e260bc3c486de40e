package gameengine.scenes.scenes2d;

import java.util.ArrayList;

/**
 * Base of actions made of child actions.
 */
public abstract class CompositeAction extends Action {
	protected final ArrayList<Action> actions = new ArrayList<Action>();

	public ArrayList<Action> getActions() {
		return actions;
	}

	/**
	 * Finishes every child (which returns pooled children to their pools), empties the list so a
	 * pooled instance starts without children, then notifies the listener.
	 */
	@Override
	public void finish() {
		for (int i = 0; i < actions.size(); i++) {
			actions.get(i).finish();
		}
		actions.clear();
		super.finish();
	}
}
