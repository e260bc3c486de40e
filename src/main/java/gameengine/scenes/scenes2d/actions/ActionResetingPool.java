package gameengine.scenes.scenes2d.actions;

import gameengine.scenes.scenes2d.Action;

import java.util.ArrayList;

/**
 * Pool of reusable actions of one class. obtain() returns a free action, or a new one, after
 * calling its reset(); free() keeps an action for reuse, at most max of them.
 */
public abstract class ActionResetingPool<T extends Action> {
	private final ArrayList<T> freeObjects;
	private final int max;

	public ActionResetingPool(int initialCapacity, int max) {
		freeObjects = new ArrayList<T>(initialCapacity);
		this.max = max;
	}

	protected abstract T newObject();

	public synchronized T obtain() {
		T action = freeObjects.isEmpty() ? newObject() : freeObjects.remove(freeObjects.size() - 1);
		action.reset();
		return action;
	}

	/** Freeing an action that is already free does nothing. */
	public synchronized void free(T action) {
		if (action == null) {
			throw new IllegalArgumentException("action cannot be null.");
		}
		if (freeObjects.size() >= max) {
			return;
		}
		for (int i = 0; i < freeObjects.size(); i++) {
			if (freeObjects.get(i) == action) {
				return;
			}
		}
		freeObjects.add(action);
	}
}
